/*
 * Reads from the intent the status list, start position, saved-list flag and a listener key, feeds
 * the list to the pager adapter, and routes taps and icon clicks back through that adapter. The
 * listener comes from Serializer, so it is the object the opening list registered; save and delete
 * both go to it, and a boolean tells which. isSystemViewShown is the only record of the bars'
 * state, and setSystemViewShown keeps the window flags and the current page's video controls in
 * step with it.
 */
package com.taltelin.sdownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taltelin.sdownloader.entity.StatusEntity;

import java.util.ArrayList;

/**
 * Full screen pager over the list that a row tap opened, starting on the tapped status. A tap on
 * a page shows or hides the system bars and a video's controls; the icons save (or, opened from
 * the saved list, delete) and share the status shown.
 */
public class StatusDetailPagerActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager statusViewPager;
    private MonthlyCalendarPagerAdapter mAdapter;
    private RecentStatusFragment.OnStatusSave mOnStatusSave;
    private boolean mIsSavedFile;
    private boolean isSystemViewShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail_pager);

        Intent intent = getIntent();
        ArrayList<StatusEntity> statusList = intent.getParcelableArrayListExtra("status_list");
        // True when the opening list was the saved one; it swaps the icon to delete and inverts
        // the flag passed to OnSaveClicked.
        mIsSavedFile = intent.getBooleanExtra("source", false);
        mOnStatusSave = Serializer.deserialize(intent.getStringExtra("save_listener"));

        mAdapter = new MonthlyCalendarPagerAdapter(this);
        mAdapter.setData(statusList);

        statusViewPager = findViewById(R.id.status_view_pager);
        statusViewPager.setAdapter(mAdapter);
        // Runs before the page listener is added, so the start page does not pass through
        // updateCurrentView; with no "selected_pos" extra the pager opens at 0.
        statusViewPager.setCurrentItem(intent.getIntExtra("selected_pos", 0));
        statusViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.updateCurrentView(position);
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Both this and the touch listener return false, so the pager still gets every
                // event and swiping keeps working.
                setSystemViewShown(!isSystemViewShown);
                return false;
            }
        });
        statusViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        ImageView statusImageDownload = findViewById(R.id.image_download);
        if (mIsSavedFile) {
            statusImageDownload.setImageResource(R.drawable.ic_delete_forever_white_24dp);
        }
        statusImageDownload.setOnClickListener(this);
        findViewById(R.id.image_share).setOnClickListener(this);

        // Must follow setAdapter, since setSystemViewShown reads mAdapter; the screen opens with
        // bars and controls hidden.
        setSystemViewShown(false);
    }

    private void setSystemViewShown(boolean shown) {
        isSystemViewShown = shown;
        getWindow().getDecorView().setSystemUiVisibility(shown ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mAdapter.updateMusicControl(shown, statusViewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        StatusEntity statusEntity = mAdapter.getItemByPosition(statusViewPager.getCurrentItem());
        if (v.getId() == R.id.image_download) {
            // Passes true from a recent list, meaning save, and false from the saved list, meaning
            // delete.
            mOnStatusSave.OnSaveClicked(statusEntity, !mIsSavedFile);
        } else {
            Utils.shareStatus(this, statusEntity);
        }
    }
}
