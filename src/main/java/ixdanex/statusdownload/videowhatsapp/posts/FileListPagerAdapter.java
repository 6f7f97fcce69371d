/*
 * Feeds a ViewPager with video preview pages by giving each page index a fresh
 * VideoPreviewFragment. Its arguments carry that index under "EXTRA_POSITION" and the whole file
 * list under "Filelist", so every page gets the same list and picks its own entry by index. The
 * page count is set by the caller and is not read from the list.
 */
package ixdanex.statusdownload.videowhatsapp.posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ixdanex.statusdownload.videowhatsapp.fragments.VideoPreviewFragment;

public class FileListPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each adapter keeps the count it was made with.
     */
    private int pageCount;
    int position;
    private static final String TAG = FileListPagerAdapter.class.getName();
    List<String> files;

    public FileListPagerAdapter(FragmentManager fm, int pos, List<String> filelist, int filecount) {
        super(fm);
        position = pos;
        files = filelist;
        pageCount = filecount;
    }

    @Override
    public Fragment getItem(int index) {
        Bundle args = new Bundle();
        VideoPreviewFragment videofrag = new VideoPreviewFragment();
        args.putInt("EXTRA_POSITION", index);
        // The cast requires the caller's list to be an ArrayList; any other List implementation
        // throws ClassCastException here.
        args.putStringArrayList("Filelist", (ArrayList<String>) files);
        videofrag.setArguments(args);
        return videofrag;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
