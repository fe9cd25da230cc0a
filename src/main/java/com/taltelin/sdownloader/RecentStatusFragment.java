/*
 * Shows the files in the .Statuses media folder and saves one to wsdownloader when its download
 * icon is tapped. The adapter callback passes only true save flags on to saveStatusLocally, which
 * stores the entity and copies it at once if write permission is already held. Otherwise
 * checkPermission starts a request, possibly after a rationale dialog. onRequestPermissionsResult
 * copies the stored entity when it gets a grant for this request code. refreshStatus rescans the
 * folder and toggles between the list and the empty view. The nested OnStatusSave type is also
 * used by MainActivity and SaveStatusFragment.
 */
package com.taltelin.sdownloader;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltelin.sdownloader.entity.StatusEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class RecentStatusFragment extends Fragment {

    private RecyclerView statusListView;
    private View view, emptyView;
    private DashBoadMenuAdapter dashBoardMenuAdapter;

    /**
     * Request code that onRequestPermissionsResult matches to resume a pending save.
     */
    private static final int STORAGE_PERMISSIONS_REQUEST_WRITE = 102;
    /**
     * The entity from the latest save tap, kept so the copy can run once permission is granted
     * after the prompt.
     */
    private StatusEntity mStatusEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.recent_status_view, container, false);

        initViews(view);
        return view;

    }

    private void initViews(View view) {
        setStatusData(view);
    }

    private void setStatusData(View view) {

        dashBoardMenuAdapter = new DashBoadMenuAdapter(getActivity(), false, new OnStatusSave() {
            @Override
            public void OnSaveClicked(StatusEntity statusEntity, boolean isSaveClicked) {
                // Only a true flag saves. This adapter is built in recent mode, so its download
                // icon always sends true.
                if(isSaveClicked) {
                    saveStatusLocally(statusEntity);
                }
            }
        });

        statusListView = view.findViewById(R.id.status_list_view);
        emptyView = view.findViewById(R.id.empty_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        statusListView.setLayoutManager(mLayoutManager);
        statusListView.setAdapter(dashBoardMenuAdapter);

        setRecentStatusData();

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        statusListView.addItemDecoration(itemDecorator);

    }

    /**
     * Rescans on each call. A null or empty result hides the list and shows emptyView, but the
     * adapter keeps its previous rows.
     */
    private void setRecentStatusData() {
        ArrayList<StatusEntity> statusList = Utils.getStatusList(getActivity(),
                Environment.getExternalStorageDirectory()+  File.separator +"WhatsApp/Media/.Statuses");

        if(statusList != null && statusList.size() > 0)  {
            statusListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if(dashBoardMenuAdapter != null)
                dashBoardMenuAdapter.setData(statusList);
        }
        else {
            statusListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void saveStatusLocally(StatusEntity statusEntity) {
        mStatusEntity = statusEntity;

        // checkPermission runs first, so a missing grant starts the prompt and the folder is only
        // made once permission exists. While permission is pending, the copy runs later from
        // onRequestPermissionsResult.
        if(checkPermission() && Utils.isFolderCreated()) {
            Utils.moveFilesToLocally(getActivity(), statusEntity);
        }
    }

    public void refreshStatus() {
        setRecentStatusData();
    }

    /**
     * Returns true at once below API 23, where storage permission is granted at install. From API
     * 23 it returns true only if already granted; on false it starts a request whose answer
     * arrives asynchronously.
     */
    public boolean checkPermission() {
        boolean hasPermission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")
                    == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                // No permission yet
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    // Cancelling the dialog sends no request, so the save is dropped until the
                    // next tap.
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Write storage permission is necessary to save the status!!!");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, STORAGE_PERMISSIONS_REQUEST_WRITE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, STORAGE_PERMISSIONS_REQUEST_WRITE);
                }
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case STORAGE_PERMISSIONS_REQUEST_WRITE:
                // An empty grantResults means the request was cancelled.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                   if(Utils.isFolderCreated()){
                       Utils.moveFilesToLocally(getActivity(), mStatusEntity);
                   }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Extends Serializable so implementations can go through Serializer.serialize into the detail
     * intent extra.
     */
    public interface OnStatusSave extends Serializable {
        void OnSaveClicked(StatusEntity statusEntity, boolean isSaveClicked);
    }
}
