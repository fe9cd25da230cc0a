/*
 * Checks MainActivity's download icon. A first tap copies a status into the saved folder and shows
 * the success toast. A tap for a file already removed from disk shows the failure toast and leaves
 * the folder unchanged. The test assumes nothing about which row holds which file; it works out
 * the file still present from the name of the first copy.
 */
package com.taltelin.sdownloader;

import static com.taltelin.sdownloader.DashBoardActivityTest.addStatus;
import static com.taltelin.sdownloader.DashBoardActivityTest.click;
import static com.taltelin.sdownloader.DashBoardActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void downloadIconCopiesStatusUnlessItIsGone() throws IOException {
        File first = addStatus("a.jpg", 5);
        File second = addStatus("b.jpg", 10);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.status_list_view);
        assertEquals(2, list.getChildCount());
        File saved = new File(Environment.getExternalStorageDirectory(), "wsdownloader");

        click(list, 0, R.id.image_download);
        assertEquals("Saved Locally", ShadowToast.getTextOfLatestToast());
        String[] copied = saved.list();
        assertEquals(1, copied.length);

        // The other row's file is removed before its icon is tapped.
        (copied[0].equals(first.getName()) ? second : first).delete();
        click(list, 1, R.id.image_download);
        assertEquals("Failed to saved Locally", ShadowToast.getTextOfLatestToast());
        // The same listing as before shows the failed save wrote nothing, not even an empty file.
        assertArrayEquals(copied, saved.list());
    }
}
