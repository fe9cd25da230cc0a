/*
 * Robolectric tests that drive DashBoardActivity on real files in the emulated external storage;
 * the other test classes reuse its static helpers. addStatus writes a file whose content is its
 * own name, so a share test can read that name back through the URI. Every screen change is
 * followed by idle, so the main looper runs posted list loads before anything is asserted. The
 * tests cover ordering and labels, the empty view, save and delete across pages, the permission
 * round trip, sharing through FileProvider, and recreation without extra Picasso dispatcher
 * threads.
 */
package com.taltelin.sdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    /**
     * Backdates the file by minutesAgo minutes; for example 120 gives 7,200,000 ms earlier, which
     * the list shows as "2 hours ago".
     */
    static File addStatus(String name, long minutesAgo) throws IOException {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        File file = new File(statuses, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        // Done after the stream has closed, since writing later would move the modified time back
        // to now.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000);
        return file;
    }

    /**
     * Where a save puts its copy: folder "wsdownloader" at the root of external storage, under the
     * same file name.
     */
    static File savedCopy(String name) {
        return new File(Environment.getExternalStorageDirectory(), "wsdownloader/" + name);
    }

    static void idle() {
        // Runs main-looper tasks due within the next second of virtual time, so delayed posts
        // finish before the UI is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(RecyclerView list, int row, int id) {
        // Uses the laid-out child at that index, so row 0 is the top row on screen.
        list.getChildAt(row).findViewById(id).performClick();
        idle();
    }

    static void grantStorage() {
        // Granted on the application, so every activity's check sees it; without it a save asks
        // for permission instead of copying.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * FileProvider keeps the roots it first resolved in a static cache, and each test here has its
     * own external storage folder.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reached by reflection because the field is private; clearing it drops cached roots for
        // every authority in the process.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static DashBoardActivity start() {
        DashBoardActivity activity = Robolectric.setupActivity(DashBoardActivity.class);
        idle();
        return activity;
    }

    private static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.time_ago_text)).getText().toString();
    }

    @Test
    public void recentPageListsStatusesNewestFirst() throws IOException {
        addStatus("old.jpg", 120);
        addStatus("new.jpg", 5);
        RecyclerView list = (RecyclerView) start().findViewById(R.id.status_list_view);

        assertEquals(2, list.getChildCount());
        // The newer file heads the list, and its label reads "5 minutes ago".
        assertEquals("5 minutes ago", label(list, 0));
        assertEquals("2 hours ago", label(list, 1));
    }

    @Test
    public void emptyStatusFolderShowsEmptyView() {
        // The folder exists but holds nothing, so the case tested is an empty folder rather than a
        // missing one.
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        View list = start().findViewById(R.id.status_list_view);

        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void savedStatusShowsOnSavedPageAndDeleteEmptiesIt() throws IOException {
        grantStorage();
        addStatus("a.jpg", 5);
        DashBoardActivity activity = start();

        click((RecyclerView) activity.findViewById(R.id.status_list_view), 0, R.id.image_download);
        assertTrue(savedCopy("a.jpg").exists());
        assertEquals("Saved Locally", ShadowToast.getTextOfLatestToast());

        ((ViewPager) activity.findViewById(R.id.status_view_pager)).setCurrentItem(1);
        idle();
        RecyclerView saved = (RecyclerView) activity.findViewById(R.id.saved_status_list_view);
        assertEquals(1, saved.getChildCount());

        // On the saved list the same icon id deletes the copy.
        click(saved, 0, R.id.image_download);
        assertFalse(savedCopy("a.jpg").exists());
        TextView empty = (TextView) ((View) saved.getParent()).findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No status has been downloaded yet.", empty.getText().toString());
    }

    @Test
    public void saveWaitsForPermissionResult() throws IOException {
        addStatus("a.jpg", 5);
        DashBoardActivity activity = start();

        click((RecyclerView) activity.findViewById(R.id.status_list_view), 0, R.id.image_download);
        assertFalse(savedCopy("a.jpg").exists());
        // Without the grant, the save issues a runtime request with code 102 and copies nothing
        // yet.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        // -1 is PackageManager.PERMISSION_DENIED; a denied result must not copy.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertFalse(savedCopy("a.jpg").exists());

        grantStorage();
        // 0 is PERMISSION_GRANTED; the pending save then runs from the result alone, with no
        // second tap.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(savedCopy("a.jpg").exists());
    }

    @Test
    public void shareStartsChooserWithTheFile() throws Exception {
        // Called before this test's storage exists, so the share URI resolves against this test's
        // folder.
        forgetFileProviderRoots();
        File file = addStatus("a.jpg", 5);
        DashBoardActivity activity = start();

        click((RecyclerView) activity.findViewById(R.id.status_list_view), 0, R.id.image_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver proves the URI leads back to the same file, whose
        // bytes are the name addStatus wrote.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            byte[] read = new byte[(int) file.length()];
            assertEquals(read.length, in.read(read));
            assertEquals(file.getName(), new String(read));
        }
    }

    @Test
    public void recreatedScreenStartsNoNewPicassoThreads() throws IOException {
        addStatus("a.jpg", 5);
        // Keeps the controller so that the same activity can be recreated.
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        idle();
        int threads = picassoThreads();

        controller.recreate();
        controller.recreate();
        idle();
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.status_list_view)).getChildCount());
        // Equal counts after two recreations show that no further dispatcher thread was started.
        assertEquals(threads, picassoThreads());
    }

    private static int picassoThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Picasso-Dispatcher")) count++;
        }
        return count;
    }
}
