package ixdanex.statusdownload.videowhatsapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import ixdanex.statusdownload.videowhatsapp.fragments.HomeFragment;
import ixdanex.statusdownload.videowhatsapp.posts.MainPagerAdapter;

/**
 * The main page: home feed, downloads, upload and profile in a ViewPager with tabs. A "filepath"
 * extra opens the upload page with that file.
 */
public class Main_Activity_Page extends AppCompatActivity implements ReportDialogFragment.OnReasonSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.app_toolbar));

        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        String userId = getIntent().getStringExtra("user_id");
        if (userId == null) {
            userId = prefs.getString("user_id", "");
        }
        String filePath = getIntent().getStringExtra("filepath");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        for (String title : new String[]{"Home", "Downloads", "Upload", "Profile"}) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), userId, filePath,
                prefs.getString("langs", "")));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        if (filePath != null && !filePath.equals("")) {
            pager.setCurrentItem(2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The report dialog calls its host activity; the choice belongs to the home feed.
     */
    @Override
    public void onReasonSelected(int reasonIndex) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).onReasonSelected(reasonIndex);
            }
        }
    }
}
