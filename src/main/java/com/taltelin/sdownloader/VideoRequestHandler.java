/*
 * Claims any request whose URI scheme is "video" and uses only the URI's path. For example,
 * "video:/sdcard/x.mp4" loads a mini-kind frame of /sdcard/x.mp4 and reports it as loaded from
 * disk.
 */
package com.taltelin.sdownloader;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Picasso handler for "video:" + path requests: it answers with a frame of that video, so video
 * rows get a thumbnail.
 */
public class VideoRequestHandler extends RequestHandler {

    public static final String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_VIDEO.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
