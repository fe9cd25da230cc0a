/*
 * Inflated page that the pager adapter fills through setData and later queries for its video view
 * and controller. The file type decides which child stays visible; the other is set to GONE and
 * this class never shows it again, so one instance serves one status. mediaController stays null
 * for images, and updateMusicControl checks for that.
 */
package com.taltelin.sdownloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.taltelin.sdownloader.entity.StatusEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * One page of the detail screen: a jpg in the ImageView, an mp4 in the VideoView with a
 * MediaController. A video does not start by itself.
 */
public class StatusDetailView extends FrameLayout {

    private ImageView statusImageView;
    private VideoView statusVideoView;
    private MediaController mediaController;

    public StatusDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation because the children do not exist in the constructor; calling
        // setData earlier would hit null fields.
        statusImageView = findViewById(R.id.status_image_view);
        statusVideoView = findViewById(R.id.status_video_view);
    }

    public void setData(ArrayList<StatusEntity> statusList, int position) {
        StatusEntity statusEntity = statusList.get(position);

        // Exact match on "mp4", so "MP4" or any other type takes the image branch, and a null type
        // throws.
        if (statusEntity.getFileType().equals("mp4")) {
            statusImageView.setVisibility(GONE);
            mediaController = new MediaController(getContext());
            mediaController.setAnchorView(statusVideoView);
            mediaController.setMediaPlayer(statusVideoView);
            statusVideoView.setMediaController(mediaController);
            statusVideoView.setVideoPath(statusEntity.getFilePath());
        } else {
            statusVideoView.setVisibility(GONE);
            Picasso.with(getContext()).load(new File(statusEntity.getFilePath())).into(statusImageView);
        }
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public VideoView getStatusVideoView() {
        return statusVideoView;
    }

    /**
     * The video's controls show with the system bars and hide with them.
     */
    public void updateMusicControl(boolean isVideo, boolean isSystemViewShown) {
        if (isVideo && mediaController != null) {
            if (isSystemViewShown) {
                // A timeout of 0 keeps the controls showing until hide is called.
                mediaController.show(0);
            } else {
                mediaController.hide();
            }
        }
    }
}
