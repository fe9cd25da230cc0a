/*
 * Lists the files already saved in wsdownloader, using the adapter in saved mode so each row's
 * icon deletes instead of saving. The callback deletes the file by name and then calls
 * setSavedStatusData. setSavedStatusData also runs on creation and from refreshStatus, and it
 * rescans the folder each time. An empty or missing folder switches to a text empty view with a
 * fixed message.
 */
package com.taltelin.sdownloader;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltelin.sdownloader.entity.StatusEntity;

import java.io.File;
import java.util.ArrayList;

public class SaveStatusFragment extends Fragment {
    private RecyclerView statusListView;
    private View view;
    private DashBoadMenuAdapter dashBoardMenuAdapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.saved_status_view, container, false);

        initViews(view);
        return view;

    }

    private void initViews(View view) {
        statusListView = view.findViewById(R.id.saved_status_list_view);
        emptyView = view.findViewById(R.id.empty_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // The layout manager is set here, before setStatusData attaches the adapter.
        statusListView.setLayoutManager(mLayoutManager);

        setStatusData(view);
    }

    private void setStatusData(View view) {

        dashBoardMenuAdapter = new DashBoadMenuAdapter(getActivity(), true, new RecentStatusFragment.OnStatusSave() {
            @Override
            public void OnSaveClicked(StatusEntity statusEntity, boolean isSaveClicked) {
                // The flag is ignored. In saved mode the adapter sends false, and every tap
                // deletes.
                deleteFile(statusEntity);
            }
        });
        statusListView.setAdapter(dashBoardMenuAdapter);

        setSavedStatusData();

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        statusListView.addItemDecoration(itemDecorator);
    }

    /**
     * Rescans the folder on each call, so the list reflects files deleted or saved since the last
     * scan.
     */
    private void setSavedStatusData() {
        ArrayList<StatusEntity> statusList = Utils.getStatusList(getActivity(),
                Environment.getExternalStorageDirectory()+  File.separator +"wsdownloader");

        if(statusList != null && statusList.size() > 0) {
            statusListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if(dashBoardMenuAdapter != null) {
                dashBoardMenuAdapter.setData(statusList);
            }
        }
        else {
            // Passing the empty list here clears the old rows when the last file is deleted. A
            // null result is ignored by setData and leaves the old rows.
            dashBoardMenuAdapter.setData(statusList);
            emptyView.setText("No status has been downloaded yet.");
            statusListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes by file name inside wsdownloader, not by the entity's stored path. A missing file is
     * skipped, and the list is rescanned anyway.
     */
    private void deleteFile(StatusEntity statusEntity) {
        String sdCard = Environment.getExternalStorageDirectory().toString();
        File targetLocation = new File(sdCard + "/wsdownloader/" + statusEntity.getFileName());
        if (targetLocation.exists()) {
            targetLocation.delete();
        }
        setSavedStatusData();
    }

    public void refreshStatus() {
        setSavedStatusData();
    }
}
