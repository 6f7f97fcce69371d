/*
 * Lists the files in a download folder on external storage, newest first, in a vertical
 * RecyclerView through StatusAdapter, and shows an empty-state text when there are none. onAttach
 * stores the host activity, which loadFiles later hands to the layout manager, the adapter and the
 * toast, so the fragment must be attached before onCreateView runs. onCreateView finds the views
 * and loads once, and each swipe-to-refresh calls loadFiles again, which rebuilds the name list
 * and sets a fresh adapter. Any scroll of the list stops every video player through JZVideoPlayer.
 */
package ixdanex.statusdownload.videowhatsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ixdanex.statusdownload.videowhatsapp.R;
import ixdanex.statusdownload.videowhatsapp.posts.StatusAdapter;

public class DownloadedFilesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Directory listing from the latest loadFiles, sorted in place with the newest first and read
     * only there.
     */
    File[] files;
    /**
     * Names only, in the same order as files; StatusAdapter receives this list together with
     * downloadPath.
     */
    List<String> fileNames;
    RecyclerView recyclerView;
    TextView emptyView;
    Activity hostActivity;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    int selectedPosition=0;
    private File downloadDir;

    String downloadPath;
File currentFile;
    private String[] menuItems = {"Open", "Share", "Delete"};


    public DownloadedFilesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_download, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_downloaded);
        emptyView = (TextView) view.findViewById(R.id.no_found);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_app);
        // Any scroll, even by one pixel, releases all videos, so playback stops as soon as the
        // list moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                JZVideoPlayer.releaseAllVideos();

                super.onScrolled(recyclerView, dx, dy);
            }
        });
        swipeRefresh.setOnRefreshListener(this);

        // Runs before the view is returned, so the list is filled on first display; it needs
        // hostActivity from onAttach and the three views found above.
        loadFiles();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            hostActivity =(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * fileNames is recreated on each call, so a refresh never keeps names of files deleted since.
     * If storage is not mounted or the folder does not exist, the list stays empty, with the empty
     * view shown, but an adapter is still set. The refresh spinner is switched off on every path.
     */
    public void loadFiles(){
        // The path is the external storage root, then "/", then the folder name from the
        // download_file string resource; VideoPreviewFragment builds the same path, so both see
        // the same folder.
        downloadDir = new File(
                Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.download_file));
        downloadPath = downloadDir.getAbsolutePath();
        if (downloadDir!=null) {
            String state = Environment.getExternalStorageState();
            fileNames = new ArrayList<>();
            // When storage is not mounted, or the path is not a directory, no branch below sets
            // the empty view, and the check after this block shows it.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (downloadDir.isDirectory()) {
                    files = downloadDir.listFiles();
                    // listFiles gives null when the path cannot be listed; that case is reported
                    // to the user by a toast as an empty folder.
                    if (files != null) {
                        if (files.length>0) {
                            // newest files first
                            Arrays.sort(files, new Comparator() {
                                public int compare(final Object o1, final Object o2) {


                                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                                        return -1;
                                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                                        return +1;
                                    } else {
                                        return 0;
                                    }
                                }

                            });
                            // Copies names in sorted order, so position i in fileNames matches
                            // files[i].
                            for (int i = 0; i < files.length; i++) {
                                currentFile = files[i];
                                fileNames.add(currentFile.getName());
                            }
                            // INVISIBLE keeps the empty view's space in the layout, unlike GONE.
                            emptyView.setVisibility(View.INVISIBLE);
                        }else{
                            Log.d("ASD","Item is Zero");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Log.d("ASD","Folder is empty----");
                        Toast.makeText(hostActivity,"No Items in Downloads",Toast.LENGTH_LONG).show();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Covers the unmounted and non-directory cases, which set no visibility above.
            if (fileNames.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // A new layout manager and adapter are made on every load, so a refresh replaces the
            // list instead of updating it.
            recyclerView.setHasFixedSize(true);

            // use a linear layout manager
            layoutManager = new LinearLayoutManager(hostActivity);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new StatusAdapter(hostActivity, downloadPath, fileNames);
            recyclerView.setAdapter(adapter);

        }else{
            Log.d("ASD","Array is null");
            emptyView.setVisibility(View.VISIBLE);
        }
        swipeRefresh.setRefreshing(false);
    }
    @Override
    public void onRefresh () {
        // The spinner is turned on here, but loadFiles runs on this thread and turns it off again
        // before returning.
        swipeRefresh.setRefreshing(true);
        loadFiles();
    }

}
