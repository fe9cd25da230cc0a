/*
 * Feeds a RecyclerView with StatusEntity rows, one per file in the list given to setData.
 * onBindViewHolder loads each thumbnail through one Picasso shared by all instances, picks a type
 * icon from the file extension, and shows either a delete icon (saved mode) or the modified-time
 * text. The holder routes clicks by view id: the download or delete icon goes to the OnStatusSave
 * callback, the share icon goes to Utils.shareStatus, and any other tap on the row opens
 * StatusDetailPagerActivity with the whole list and the tapped position. The private file helpers
 * work on the wsdownloader folder on external storage.
 */
package com.taltelin.sdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltelin.sdownloader.entity.StatusEntity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DashBoadMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity mActivity;
    /**
     * True when the rows are files already saved to wsdownloader. It swaps the download icon for a
     * delete icon, and it is sent inverted as the callback's isSaveClicked flag and as-is as the
     * "source" extra.
     */
    private final boolean mIsSavedFile;

    /**
     * Receives taps on the download or delete icon. It is also passed through Serializer.serialize
     * into the detail intent.
     */
    private RecentStatusFragment.OnStatusSave mOnStatusSave = null;

    /**
     * Stays null until setData gets a non-null list; getItemCount reports 0 until then, so no row
     * is bound or clicked before a list exists.
     */
    private ArrayList<StatusEntity> menuList;
    private final VideoRequestHandler videoRequestHandler;
    /**
     * Static and built from the application context, so it outlives any single adapter or
     * activity.
     */
    private static Picasso picassoInstance;

    private boolean isFavoriteBankListFragment;

    /**
     * The adapters share one Picasso, built by the first with VideoRequestHandler added, so video
     * paths can be loaded as thumbnails as well as images.
     */
    public DashBoadMenuAdapter(Activity activity, boolean isSavedFile, RecentStatusFragment.OnStatusSave onStatusSave) {
        this.mActivity = activity;
        this.mIsSavedFile = isSavedFile;
        this.mOnStatusSave = onStatusSave;

        // Each adapter makes its own handler, but only the first adapter's handler is registered
        // in the shared Picasso.
        videoRequestHandler = new VideoRequestHandler();

        if (picassoInstance == null) {
            picassoInstance = new Picasso.Builder(this.mActivity.getApplicationContext())
                    .addRequestHandler(videoRequestHandler)
                    .build();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_menu_row_inflate_view, parent, false);

        return new DashBoardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        DashBoardViewHolder holder = (DashBoardViewHolder) viewHolder;
        StatusEntity statusEntity = menuList.get(position);

        // Only "jpg" and "mp4" set a thumbnail and a type icon. Any other extension clears these
        // views, so a recycled holder shows nothing of its last file.
        if (statusEntity.getFileType().equals("jpg")) {
            picassoInstance.load("file://" + statusEntity.getFilePath())
                    .into(holder.statusImageView);
            holder.statusImageType.setImageResource(R.drawable.ic_photo_white_36dp);
        } else if (statusEntity.getFileType().equals("mp4")) {
            // The SCHEME_VIDEO prefix routes this request to the VideoRequestHandler registered in
            // the constructor, so the thumbnail comes from the video file itself.
            picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + statusEntity.getFilePath())
                    .into(holder.statusImageView);
            holder.statusImageType.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);

        } else {
            // Cancelling first keeps a still-running load from this holder's earlier jpg or mp4
            // from landing after the clear.
            picassoInstance.cancelRequest(holder.statusImageView);
            holder.statusImageView.setImageDrawable(null);
            holder.statusImageType.setImageDrawable(null);
        }

        // In saved mode the icon becomes a delete icon and the time text is not set. Only the
        // recent mode writes the modified time.
        if (mIsSavedFile) {
            holder.statusImageDownload.setImageResource(R.drawable.ic_delete_forever_white_24dp);
        } else {
            holder.timeAgoTextView.setText(statusEntity.getFileModifiedTime());
        }
    }

    @Override
    public int getItemCount() {
        return (menuList != null ? menuList.size() : 0);
    }

    public void setData(ArrayList<StatusEntity> menuList) {
        // A null list is ignored and keeps the previous list and count. An empty list is stored
        // and clears all rows.
        if (menuList != null) {
            this.menuList = menuList;
            notifyDataSetChanged();
        }
    }

    /**
     * An inner, non-static class, so its click handler reads the adapter's list, mode, callback
     * and activity directly.
     */
    class DashBoardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private Button menuButton;
        private ImageView statusImageView, statusImageDownload, statusImageShare, statusImageType;
        private TextView timeAgoTextView;

        public DashBoardViewHolder(View itemView) {
            super(itemView);

            // The row and two icons share this listener. onClick tells them apart by view id, so
            // any id other than the two icons falls to the open-detail branch.
            itemView.setOnClickListener(this);

            statusImageView = itemView.findViewById(R.id.status_image_view);
            statusImageDownload = itemView.findViewById(R.id.image_download);
            statusImageShare = itemView.findViewById(R.id.image_share);
            statusImageType = itemView.findViewById(R.id.image_type);
            timeAgoTextView = itemView.findViewById(R.id.time_ago_text);

            statusImageDownload.setOnClickListener(this);
            statusImageShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getLayoutPosition();

            if (v.getId() == R.id.image_download) {
                // Passes !mIsSavedFile: true from the recent list, meaning save, and false from
                // the saved list, where the callback deletes.
                mOnStatusSave.OnSaveClicked(menuList.get(pos), !mIsSavedFile);
            } else if (v.getId() == R.id.image_share) {
                Utils.shareStatus(mActivity, menuList.get(pos));
            } else {

                Intent intent = new Intent(mActivity, StatusDetailPagerActivity.class);
                // Sends the full list and the tapped index, plus the mode as "source" and the
                // serialized callback, as extras of the detail intent.
                intent.putParcelableArrayListExtra("status_list", menuList);
                intent.putExtra("selected_pos", pos);
                intent.putExtra("source", mIsSavedFile);
                intent.putExtra("save_listener", Serializer.serialize(mOnStatusSave));

                // The thumbnail is the shared element named "imageTransition". The target screen
                // needs a view with the same transition name for the animation to pair them.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(mActivity, statusImageView, "imageTransition");
                mActivity.startActivity(intent, options.toBundle());
            }
        }
    }

    /**
     * Deletes the file with this row's name from wsdownloader if it exists, then rescans that
     * folder through Utils.getStatusList and hands the result to setData. A null scan result
     * leaves the old rows shown.
     */
    private void deleteFile(int pos) {
        String sdCard = Environment.getExternalStorageDirectory().toString();
        StatusEntity statusEntity = menuList.get(pos);
        File targetLocation = new File(sdCard + "/wsdownloader/" + statusEntity.getFileName());
        if (targetLocation.exists()) {
            targetLocation.delete();
        }
        setData(Utils.getStatusList(mActivity,
                Environment.getExternalStorageDirectory() + File.separator + "wsdownloader"));
    }

    /**
     * Copies only when the folder exists or could be made; the View argument is not read.
     */
    private void saveStatusLocally(View v, int pos) {
        if (isFolderCreated()) {
            moveFilesToLocally(pos);
        }
    }

    /**
     * Copies the row's file into wsdownloader under the same file name. With actionChoice fixed at
     * 2, the rename branch is not taken.
     */
    private void moveFilesToLocally(int pos) {
        // 1 moves the file, anything else copies it
        int actionChoice = 2;
        String sdCard = Environment.getExternalStorageDirectory().toString();
        StatusEntity statusEntity = menuList.get(pos);

        File sourceLocation = new File(statusEntity.getFilePath());
        File targetLocation = new File(sdCard + "/wsdownloader/" + statusEntity.getFileName());

        Log.v("ContentValues", "sourceLocation: " + sourceLocation);
        Log.v("ContentValues", "targetLocation: " + targetLocation);

        InputStream in = null;
        OutputStream out = null;
        try {
            if (actionChoice == 1) {
                // renameTo reports failure by returning false rather than throwing.
                if (sourceLocation.renameTo(targetLocation)) {
                    Log.v("ContentValues", "Move file successful.");
                } else {
                    Log.v("ContentValues", "Move file failed.");
                }
            } else {
                if (sourceLocation.exists()) {
                    in = new FileInputStream(sourceLocation);
                    // FileOutputStream creates or truncates the target, so saving the same name
                    // twice overwrites the earlier copy.
                    out = new FileOutputStream(targetLocation);

                    // Copies in 1024-byte chunks until read returns -1 at end of file. For
                    // example, a 2500-byte file takes reads of 1024, 1024 and 452 bytes.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();

                    Log.v("ContentValues", "Copy file successful.");
                    Toast.makeText(mActivity, "Saved Locally", Toast.LENGTH_SHORT).show();
                } else {
                    Log.v("ContentValues", "Copy file failed. Source file missing.");
                    Toast.makeText(mActivity, "Failed to saved Locally", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if wsdownloader already exists or mkdir made it. mkdir creates no missing parent
     * folders and returns false on failure.
     */
    private boolean isFolderCreated() {
        File direct = new File(Environment.getExternalStorageDirectory() + "/wsdownloader");

        if (direct.exists()) {
            return true;
        } else {
            return direct.mkdir();
        }
    }

}
