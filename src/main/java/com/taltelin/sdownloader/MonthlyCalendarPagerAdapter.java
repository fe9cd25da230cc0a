/*
 * Pages through a list of StatusEntity items, inflating one layout per page whose StatusDetailView
 * gets the whole list and its own index. pageMap holds the StatusDetailView of each page currently
 * instantiated, keyed by position. destroyItem drops the entry, so lookups for pages the pager has
 * released return null. updateCurrentView and updateMusicControl reach a page's view through that
 * map; updateCurrentView first hides the media controller and pauses video on the page held in
 * currentView, then moves currentView to the new page.
 */
package com.taltelin.sdownloader;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.taltelin.sdownloader.entity.StatusEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MonthlyCalendarPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private ArrayList<StatusEntity> mStatusList;
    private final LayoutInflater mLayoutInflater;
    private Map<Integer, StatusDetailView> pageMap;
    private StatusDetailView currentView;

    public MonthlyCalendarPagerAdapter(final Context context) {
        this.mContext = context;

        pageMap = new HashMap<>();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mStatusList != null ? mStatusList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the inflated root view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_montly_calendar_layout, container, false);

        StatusDetailView statusDetailView = itemView.findViewById(R.id.status_detail_view);
        pageMap.put(position, statusDetailView);
        statusDetailView.setData(mStatusList, position);
        statusDetailView.setTag("" + position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts to LinearLayout, so the page layout's root must be a LinearLayout or this throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
        pageMap.remove(position);
    }

    public void setData(ArrayList<StatusEntity> statusList) {
        this.mStatusList = statusList;
        notifyDataSetChanged();
    }

    public void updateCurrentView(int currentPosition) {
        // currentView is seeded from the target position only when it is null; otherwise the call
        // acts on the page recorded by the previous call.
        if (currentView == null) {
            currentView = pageMap.get(currentPosition);
        }

        if (currentView != null) {
            // Stop playback on the page being left before switching to the new one
            MediaController mediaController = currentView.getMediaController();
            if (mediaController != null) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                }
                VideoView statusVideoView = currentView.getStatusVideoView();
                if(statusVideoView != null) {
                    if (statusVideoView.isPlaying()) {
                        statusVideoView.pause();
                    }
                }
            }
            // currentView can become null if the new position has no entry in pageMap; the next
            // call then seeds it again.
            currentView = pageMap.get(currentPosition);
        }
    }

    public StatusEntity getItemByPosition(int currentPosition) {
        // Returns null before setData. An out-of-range position throws from ArrayList.get.
        return mStatusList != null ? mStatusList.get(currentPosition):null;
    }

    public void updateMusicControl(boolean isSystemViewShown, int currentPosition) {
        currentView = pageMap.get(currentPosition);
        if(currentView != null){
            // Any type other than "jpg" counts as playable here, so mp4 and unknown extensions
            // alike get the control.
            currentView.updateMusicControl(!mStatusList.get(currentPosition).getFileType().equals("jpg"), isSystemViewShown);
        }
    }
}
