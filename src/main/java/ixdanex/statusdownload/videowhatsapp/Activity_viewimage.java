package ixdanex.statusdownload.videowhatsapp;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixdanex.statusdownload.videowhatsapp.posts.FileListPagerAdapter;

/**
 * Pages through the downloaded files, newest first as the downloads list shows them, starting at
 * the "Position" the list was tapped at.
 */
public class Activity_viewimage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewimage);
        int position = getIntent().getIntExtra("Position", 0);

        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.download_file)).listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : files) {
                names.add(file.getName());
            }
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FileListPagerAdapter(getSupportFragmentManager(), position, names, names.size()));
        pager.setCurrentItem(position);
    }
}
