/*
 * Lists a status folder's files newest first as StatusEntity records with relative modified times,
 * shares one through a FileProvider chooser, and copies one into a wsdownloader folder on external
 * storage. isFolderCreated makes that folder; the copy in moveFilesToLocally opens its target
 * inside it, so the copy fails into the catch path when the folder is absent. A successful copy
 * sets the public static flag isSavedStatusUpdateRequired to true.
 */
package com.taltelin.sdownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.taltelin.sdownloader.entity.StatusEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Utils {

    private static final String TAG = "ContentValues";

    /**
     * Set to true after each successful copy; no method here sets it back to false.
     */
    public static boolean isSavedStatusUpdateRequired;

    /**
     * Returns an empty list when the path is not a readable directory, because listFiles then
     * gives null and both the sort and the loop are skipped. Each entry's type is only the
     * extension from the file URI; mimeType is just logged.
     */
    public static ArrayList<StatusEntity> getStatusList(Context context, String path) {
        ArrayList<StatusEntity> statusArray = new ArrayList<>();
        Log.v("Test", "Start File search : ");
        Log.v("Test", "Pathe: "+path);
        File directory = new File(path);
        Log.v("Test", "directory: "+directory.exists());
        File[] files = directory.listFiles();
        Log.v("Test", "files: "+files);

        // Newest files first
        if (files!=null && files.length>1)
            Collections.sort(Arrays.asList(files), new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {

                    // Sorts by lastModified descending: a file stamped 2000 ms comes before one
                    // stamped 1000 ms, because time2 < time1 returns -1.
                    long time1 = object1.lastModified();
                    long time2 = object2.lastModified();

                    if (time2 < time1) {
                        return -1;
                    } else if (time1 < time2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        // Arrays.asList is backed by the files array, so the sort above reordered files itself and
        // this loop adds entries newest first.
        if (files!=null)
            for (File file : files) {
                StatusEntity statusEntity = new StatusEntity();
                Uri selectedUri = Uri.fromFile(file);

                // For a file named a.jpg the stored type is jpg, with no leading dot.
                String fileExtension
                        = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
                String mimeType
                        = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                String fileName = file.getName();

                statusEntity.setFileName(fileName);
                statusEntity.setFileType(fileExtension);
                statusEntity.setFilePath(file.getAbsolutePath());
                statusEntity.setFileModifiedTime(getFileModifiedTime(file.lastModified()));

                statusArray.add(statusEntity);
                System.out.println("file_name : "+fileName+" :: "+fileExtension+" :: "+mimeType);
                System.out.println("file_path : "+file.exists()+" :: "+new File(file.getAbsolutePath()).exists()+"::"+file.getAbsolutePath());
            }
        return statusArray;
    }

    /**
     * Makes a mini video thumbnail, inserts it into the device image store under the title
     * "Title", and returns the new item's content URI string. If no frame can be read,
     * createVideoThumbnail returns null and the compress call throws.
     */
    public static String getImageUri(Context inContext, String videoPath) {
        Bitmap bitmapThumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return MediaStore.Images.Media.insertImage(inContext.getContentResolver(), bitmapThumb, "Title", null);
    }

    /**
     * Formats relative to the current time at minute resolution, so a file changed three minutes
     * ago reads like "3 minutes ago".
     */
    public static String getFileModifiedTime(long date) {
        long now = System.currentTimeMillis();
        CharSequence ago = DateUtils.getRelativeTimeSpanString(date, now, DateUtils.MINUTE_IN_MILLIS);
        return ago.toString();
    }

    /**
     * Does nothing for a null entity. The authority is the package name plus ".fileprovider" and
     * has to match a provider the app declares, or getUriForFile throws. The type is always
     * image/png, whatever the file holds.
     */
    public static void shareStatus(Activity activity, StatusEntity statusEntity) {
        if (statusEntity != null){
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // A content URI from the FileProvider, with read access granted, so the receiving app
            // can open the file.
            Uri statusUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", new File(statusEntity.getFilePath()));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            sharingIntent.setType("image/png");
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, statusUri);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share image using"));
        }
    }

    /**
     * True when the folder already exists or mkdir creates it; mkdir makes only the last level, so
     * a missing parent gives false.
     */
    public static boolean isFolderCreated(){
        File direct = new File(Environment.getExternalStorageDirectory() + "/wsdownloader");

        if(!direct.exists())
            return direct.mkdir();
        else
            return true;
    }

    /**
     * A failed copy closes both files, removes the partial copy and shows a toast; a file of the
     * same name in wsdownloader is overwritten.
     */
    public static void moveFilesToLocally(final Activity activity, StatusEntity statusEntity) {
        String SDCardRoot = Environment.getExternalStorageDirectory().toString();
        File sourceLocation= new File (statusEntity.getFilePath());
        File targetLocation= new File (SDCardRoot+"/wsdownloader/"+statusEntity.getFileName());
        Log.v(TAG, "sourceLocation: " + sourceLocation);
        Log.v(TAG, "targetLocation: " + targetLocation);

        InputStream in = null;
        OutputStream out = null;
        try {
            // The value 2 selects the copy branch below; 1 would rename the source instead, which
            // removes it from the status folder.
            int actionChoice=2;
            if(actionChoice==1){
                // 1 = move the file
                if (sourceLocation.renameTo(targetLocation)){
                    Log.v(TAG, "Move file successful.");
                }else{
                    Log.v(TAG, "Move file failed.");
                }
            }else{
                // 2 = copy the file
                if (sourceLocation.exists()) {

                    in = new FileInputStream(sourceLocation);
                    out = new FileOutputStream(targetLocation);

                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file, which ends the loop; a 2500-byte file is
                    // copied in chunks of 1024, 1024 and 452 bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();

                    Log.v(TAG, "Copy file successful.");
                    Toast.makeText(activity, "Saved Locally", Toast.LENGTH_SHORT).show();
                    // Reached only after both streams closed without an exception.
                    isSavedStatusUpdateRequired = true;

                } else {
                    Log.v(TAG, "Copy file failed. Source file missing.");
                    Toast.makeText(activity, "Failed to saved Locally", Toast.LENGTH_SHORT).show();
                }
            }
        }  catch (NullPointerException nu){
            nu.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) in.close();
                // Deleting only when out was opened means a failure while opening either stream
                // leaves any existing target file in place.
                if (out != null) {
                    out.close();
                    targetLocation.delete();
                }
            } catch (IOException ignored) {
            }
            Toast.makeText(activity, "Failed to saved Locally", Toast.LENGTH_SHORT).show();
        }
    }

}
