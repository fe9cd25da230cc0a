/*
 * Opens the detail screen the way the app does. A dashboard row is clicked, the intent it would
 * start is captured, and that intent builds a fresh StatusDetailPagerActivity, so the extras and
 * the serialized listener are the real ones. startDashBoard adds statuses that are 5, 10 and 15
 * minutes old, giving rows a.jpg, b.mp4 and c.jpg in that order; b.mp4 is the only video.
 */
package com.taltelin.sdownloader;

import static com.taltelin.sdownloader.DashBoardActivityTest.addStatus;
import static com.taltelin.sdownloader.DashBoardActivityTest.grantStorage;
import static com.taltelin.sdownloader.DashBoardActivityTest.idle;
import static com.taltelin.sdownloader.DashBoardActivityTest.savedCopy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StatusDetailPagerActivityTest {

    private DashBoardActivity dashBoard;
    private File videoFile;

    /** Taps a row of the dashboard's list and starts the detail screen with the intent it sends. */
    private StatusDetailPagerActivity openRow(int listId, int row) {
        ((RecyclerView) dashBoard.findViewById(listId)).getChildAt(row).performClick();
        Intent intent = shadowOf(dashBoard).getNextStartedActivity();
        assertEquals(StatusDetailPagerActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the dashboard's own intent, so its listener key resolves to the dashboard's
        // fragment still alive in this process.
        StatusDetailPagerActivity detail = Robolectric.buildActivity(StatusDetailPagerActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    private void startDashBoard() throws IOException {
        addStatus("a.jpg", 5);
        videoFile = addStatus("b.mp4", 10);
        addStatus("c.jpg", 15);
        dashBoard = Robolectric.setupActivity(DashBoardActivity.class);
        idle();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, make a single tap for the GestureDetector;
        // dispatchTouchEvent routes both through the pager's touch listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    @Test
    public void rowTapOpensItsStatusAndLeavingAVideoPausesIt() throws IOException {
        startDashBoard();
        StatusDetailPagerActivity detail = openRow(R.id.status_list_view, 1);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.status_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The page for position 1, the video, is found by the tag "1".
        StatusDetailView video = (StatusDetailView) pager.findViewWithTag("1");
        assertEquals(View.VISIBLE, video.getStatusVideoView().getVisibility());
        assertEquals(videoFile.getAbsolutePath(), shadowOf(video.getStatusVideoView()).getVideoPath());

        // A tap shows the bars and the video's controls, a second one hides them.
        tap(pager);
        assertTrue(video.getMediaController().isShowing());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, detail.getWindow().getDecorView().getSystemUiVisibility());
        tap(pager);
        assertFalse(video.getMediaController().isShowing());

        // Started by hand so that the page switch below has a playing video to pause.
        video.getStatusVideoView().start();
        pager.setCurrentItem(2);
        idle();
        assertFalse(video.getStatusVideoView().isPlaying());
        // Position 2 is c.jpg, so its video view is hidden.
        assertEquals(View.GONE, ((StatusDetailView) pager.findViewWithTag("2")).getStatusVideoView().getVisibility());
    }

    @Test
    public void saveIconCopiesTheStatusShown() throws IOException {
        grantStorage();
        startDashBoard();
        // Row 2 is c.jpg, the oldest, so the screen opens on its last page and the save must copy
        // that file.
        StatusDetailPagerActivity detail = openRow(R.id.status_list_view, 2);

        detail.findViewById(R.id.image_download).performClick();
        assertTrue(savedCopy("c.jpg").exists());
        assertEquals("Saved Locally", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteIconRemovesTheSavedCopyFromTheSavedPage() throws IOException {
        grantStorage();
        startDashBoard();
        // Saves a.jpg first, so the saved list has a row to open.
        DashBoardActivityTest.click((RecyclerView) dashBoard.findViewById(R.id.status_list_view), 0, R.id.image_download);
        ((ViewPager) dashBoard.findViewById(R.id.status_view_pager)).setCurrentItem(1);
        idle();
        StatusDetailPagerActivity detail = openRow(R.id.saved_status_list_view, 0);

        detail.findViewById(R.id.image_download).performClick();
        // The assertions read the dashboard, so its saved page must have handled the delete before
        // they run.
        idle();
        assertFalse(savedCopy("a.jpg").exists());
        View saved = dashBoard.findViewById(R.id.saved_status_list_view);
        assertEquals(View.GONE, saved.getVisibility());
        assertEquals("No status has been downloaded yet.",
                ((TextView) ((View) saved.getParent()).findViewById(R.id.empty_view)).getText().toString());
    }

    @Test
    public void shareIconStartsChooserForTheStatusShown() throws Exception {
        DashBoardActivityTest.forgetFileProviderRoots();
        startDashBoard();
        StatusDetailPagerActivity detail = openRow(R.id.status_list_view, 0);

        detail.findViewById(R.id.image_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the URI's last path part is checked: a.jpg, from row 0.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.jpg"));
    }
}
