/*
 * Checks the two ways a video becomes a picture. One is a row thumbnail loaded through Picasso;
 * the other is Utils.getImageUri storing a frame through MediaStore. Robolectric decodes no real
 * video, so addVideo registers a size, a duration and one frame for the path. MediaProvider takes
 * the media provider's place at MediaStore.AUTHORITY and keeps the last inserted image as a plain
 * file in the cache folder.
 */
package com.taltelin.sdownloader;

import static com.taltelin.sdownloader.DashBoardActivityTest.addStatus;
import static com.taltelin.sdownloader.DashBoardActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Stands in for the device's media provider: each inserted image is one file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that the test can read the file the provider wrote; each insert replaces it.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            image = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Always answers with id 1, which the expected URI in the test relies on.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens in the caller's mode, so the written frame lands in the file named at insert
            // time.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A 64x48 video of two seconds, with a frame at one second. */
    private static void addVideo(File video) {
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds: 1,000,000 is one second into the two-second video.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void videoRowThumbnailIsAFrameOfTheVideo() throws Exception {
        addVideo(addStatus("b.mp4", 5));
        DashBoardActivity activity = Robolectric.setupActivity(DashBoardActivity.class);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.status_list_view);
        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.status_image_view);

        // Picasso decodes on its own threads and hands the result on after a delay.
        for (int i = 0; i < 250 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // 64 by 48 matches the registered frame, so the thumbnail came from the video.
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }

    @Test
    public void getImageUriPutsAVideoFrameIntoTheMediaStore() throws IOException {
        // Registered before getImageUri runs, so the insert reaches the fake.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File video = addStatus("b.mp4", 5);
        addVideo(video);

        String uri = Utils.getImageUri(RuntimeEnvironment.getApplication(), video.getAbsolutePath());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1).toString(), uri);
        // A non-empty file shows the bitmap was actually written through openFile.
        assertTrue(MediaProvider.image.length() > 0);
    }
}
