/*
 * Supplies the four main pages of a ViewPager: a first page, downloaded files, upload and user
 * profile, where the last two get the constructor's user id and file path as "user_id" and
 * "filepath" arguments. With an empty homeFilter the first page is a LanguageFragment until its
 * ReadyCallback fires. The callback removes it, caches a HomeFragment in homeFragment and calls
 * notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, the pager then asks
 * getItem(0) again and receives the cached HomeFragment.
 */
package ixdanex.statusdownload.videowhatsapp.posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ixdanex.statusdownload.videowhatsapp.fragments.DownloadedFilesFragment;
import ixdanex.statusdownload.videowhatsapp.fragments.HomeFragment;
import ixdanex.statusdownload.videowhatsapp.fragments.LanguageFragment;
import ixdanex.statusdownload.videowhatsapp.fragments.UploadFragment;
import ixdanex.statusdownload.videowhatsapp.fragments.UserProfileFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Cached first page: null until getItem(0) runs with an empty filter, then the
     * LanguageFragment, then the HomeFragment set by the callback.
     */
    private Fragment homeFragment;
    List<Fragment> fragments = new ArrayList<>();
    String userId;
    String filePath;
    String homeFilter;
    /**
     * Kept so the ReadyCallback can run its fragment transaction after the constructor has
     * returned.
     */
    FragmentManager fragmentManager;

    public MainPagerAdapter(FragmentManager fm, String userId, String filePath, String homeFilter) {
        super(fm);
        this.userId = userId;
        this.filePath = filePath;
        fragmentManager = fm;
        this.homeFilter = homeFilter;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are recreated whenever the data set changes
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int index) {
        Log.d("ASD", "Getitem called--" + index);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("filepath", filePath);

        switch (index) {
            case 0:
                if (homeFilter.equals("")) {
                    // Only the first call builds the LanguageFragment; later calls reuse whatever
                    // is cached, which after onReady is the HomeFragment.
                    if (homeFragment == null) {
                        Log.d("ASD", "Mira--- null");
                        homeFragment = LanguageFragment.newInstance(new ReadyCallback() {
                            @Override
                            public void onReady() {
                                // Replace the first page with the home page
                                fragmentManager.beginTransaction()
                                        .remove(homeFragment)
                                        .addToBackStack(null)
                                        .commit();

                                homeFragment = new HomeFragment();
                                
                                notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // With a non-empty filter a new HomeFragment is built on every call, replacing
                    // any cached page.
                    homeFragment = new HomeFragment();
                }
                Log.d("ASD", "Mira--- Home--" + (homeFragment instanceof HomeFragment));
                return homeFragment;

            case 1:
                return (new DownloadedFilesFragment());
            case 2:
                UploadFragment upload = new UploadFragment();
                upload.setArguments(bundle);
                return upload;
            case 3:
                UserProfileFragment userProfile = new UserProfileFragment();
                userProfile.setArguments(bundle);
                return userProfile;
            default:
                return fragments.get(index);
        }
    }

    @Override
    public int getCount() {
        // Fixed at four, so the pager only asks for indexes 0 to 3.
        return 4;
    }

    /**
     * Handed to LanguageFragment.newInstance; its onReady is what switches the first page to the
     * home page.
     */
    public interface ReadyCallback {
        void onReady();
    }
}
