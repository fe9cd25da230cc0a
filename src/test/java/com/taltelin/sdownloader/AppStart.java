/*
 * Runs under Robolectric, so the copies land in the emulated external storage that the activity
 * reads when it starts. Each page is printed row by row. Each row is clicked and the intent it
 * would start is read, which shows the file name the detail screen would open on, beside the row's
 * time label.
 */
package com.taltelin.sdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltelin.sdownloader.entity.StatusEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The app's start here, not a test: copies the files of -Dstatuses into the emulated
 * WhatsApp/Media/.Statuses, starts DashBoardActivity (MainActivity with -Dscreen=main) as a
 * launcher does and prints what each page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws IOException {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // With no -Dstatuses the current directory is used; listFiles gives null for a missing
        // folder, which becomes an empty loop.
        File[] files = new File(System.getProperty("statuses", ".")).listFiles();
        for (File file : files != null ? files : new File[0]) {
            // Subfolders are skipped; Files.copy throws if a file of that name is already in the
            // status folder.
            if (file.isFile()) {
                File copy = new File(statuses, file.getName());
                Files.copy(file.toPath(), copy.toPath());
                // Keeps the source's modified time, because the rows' time-ago labels come from
                // it.
                copy.setLastModified(file.lastModified());
            }
        }

        if ("main".equals(System.getProperty("screen"))) {
            Activity activity = Robolectric.setupActivity(MainActivity.class);
            DashBoardActivityTest.idle();
            print(activity, "Main", R.id.status_list_view);
        } else {
            Activity activity = Robolectric.setupActivity(DashBoardActivity.class);
            DashBoardActivityTest.idle();
            print(activity, "Recent", R.id.status_list_view);
            print(activity, "Saved", R.id.saved_status_list_view);
        }
    }

    /** A row's file name is the one its tap hands the detail screen. */
    private static void print(Activity activity, String page, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        System.out.println("== " + page);
        // A hidden list means the page shows its empty view, whose text is printed in place of
        // rows.
        if (list.getVisibility() != View.VISIBLE) {
            System.out.println(((TextView) ((View) list.getParent()).findViewById(R.id.empty_view)).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.performClick();
            // Each call takes the next started intent off the queue, so every row reads the intent
            // its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            ArrayList<StatusEntity> statusList = intent.getParcelableArrayListExtra("status_list");
            // The -1 default would make get throw if a row sent no position.
            StatusEntity statusEntity = statusList.get(intent.getIntExtra("selected_pos", -1));
            System.out.println(statusEntity.getFileName() + "  "
                    + ((TextView) row.findViewById(R.id.time_ago_text)).getText());
        }
    }
}
