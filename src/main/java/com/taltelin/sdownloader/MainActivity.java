/*
 * Builds a single-screen list of status files. onCreate sets the layout, then setStatusData
 * attaches a DashBoadMenuAdapter in recent (not saved) mode to the RecyclerView and fills it from
 * getStatusList. getStatusList scans the folder directly rather than through Utils, turning each
 * file into a StatusEntity with its extension as type and a relative modified-time string. The
 * save callback ignores its flag and copies whenever Utils.isFolderCreated succeeds.
 */
package com.taltelin.sdownloader;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.taltelin.sdownloader.entity.StatusEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity that lists statuses from the .Statuses folder. Its download icon copies the status into
 * wsdownloader.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView statusListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        setStatusData();
    }

    private void setStatusData() {

        DashBoadMenuAdapter dashBoardMenuAdapter = new DashBoadMenuAdapter(this, false, new RecentStatusFragment.OnStatusSave() {
            @Override
            public void OnSaveClicked(StatusEntity statusEntity, boolean isSaveClicked) {
                if (Utils.isFolderCreated()) {
                    Utils.moveFilesToLocally(MainActivity.this, statusEntity);
                }
            }
        });

        statusListView = findViewById(R.id.status_list_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        statusListView.setLayoutManager(mLayoutManager);
        statusListView.setAdapter(dashBoardMenuAdapter);

        dashBoardMenuAdapter.setData(getStatusList());
    }

    /**
     * Has an empty body; onCreate calls it before setStatusData.
     */
    private void initViews() {

    }

    private ArrayList<StatusEntity> getStatusList() {

        ArrayList<StatusEntity> statusArray = new ArrayList<>();
        Log.v("Test", "Start File search : ");

        String path = Environment.getExternalStorageDirectory() + File.separator + "WhatsApp/Media/.Statuses";
        Log.v("Test", "Pathe: "+ path);
        File directory = new File(path);
        Log.v("Test", "directory: "+ directory.exists());
        // listFiles returns null when the path is missing or not a directory, and the null check
        // below turns that into an empty list.
        File[] files = directory.listFiles();
        Log.v("Test", "files: "+ files);

        if(files != null) {

            // Walks the array backwards, so the list reverses the listFiles order. listFiles
            // promises no order, so this is not a sort by date.
            for (int i = files.length - 1; i > -1; i--) {
                StatusEntity statusEntity = new StatusEntity();
                File file = files[i];

                Uri selectedUri = Uri.fromFile(file);
                // Takes the text after the last dot of the file: URI, e.g. ".../a.mp4" gives
                // "mp4", the value the adapter tests for its video thumbnail. The mimeType below
                // is only logged.
                String fileExtension
                        = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
                String mimeType
                        = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                String fileName = file.getName();
                statusEntity.setFileName(fileName);
                statusEntity.setFilePath(file.getAbsolutePath());
                statusEntity.setFileType(fileExtension);
                statusEntity.setFileModifiedTime(getFileModifiedTime(file.lastModified()));

                statusArray.add(statusEntity);

                System.out.println("file_name : " + fileName + " :: " + fileExtension + " :: " + mimeType);
                System.out.println("file_path : " + file.getAbsolutePath());

            }
        }

        return statusArray;

    }

    /**
     * Produces text such as "5 minutes ago". MINUTE_IN_MILLIS as minimum resolution means spans
     * under a minute are counted in minutes rather than seconds.
     */
    private String getFileModifiedTime(long time) {
        long now = System.currentTimeMillis();

        CharSequence ago =
                DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);

        return ago.toString();
    }

}
