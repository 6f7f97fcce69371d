/*
 * Shows another user's name, photo, mobile and gender in a view that cannot be edited. All values
 * come from intent extras written by Other_User_Profile, so the screen makes no network request
 * and shows exactly what the profile screen last received. The gender and mobile are read under
 * the literal keys "user_gen" and "user_mob", because those are the keys the sender uses, not
 * EXTRA_USER_MOBILE.
 */
package ixdanex.statusdownload.videowhatsapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ixdanex.statusdownload.videowhatsapp.util.AppConfig;

import org.json.JSONArray;

public class Other_User_Profile_Details extends AppCompatActivity {

    private static final String USER_INFO_URL = AppConfig.BASE_URL + "/get_userinfo/";
    private static final String EDIT_USER_URL = AppConfig.BASE_URL + "/edit_userinfo";

    TextView titleText;

    RelativeLayout backLayout;

    ImageView photoView;
    TextView nameText, genderText, mobileText;;

    public static String EXTRA_USER_ID = "user_id";
    public static String EXTRA_USER_NAME = "user_name";
    public static String EXTRA_USER_IMAGE = "user_image";
    public static String EXTRA_USER_MOBILE = "user_mobile";

    SharedPreferences prefs;
    String userId, userName, userImage, userGender, userMobile;

    JSONArray postsArray;
    public boolean hasChanges = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_profile_view);

        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        if (getIntent() != null) {
            // Any extra that is missing stays null; Glide then shows only the placeholder, and the
            // text views are given null.
            userId = getIntent().getStringExtra(EXTRA_USER_ID);
            userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            userImage = getIntent().getStringExtra(EXTRA_USER_IMAGE);
            userGender = getIntent().getStringExtra("user_gen");
            userMobile = getIntent().getStringExtra("user_mob");
        }

        postsArray = new JSONArray();

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);

        titleText = (TextView) findViewById(R.id.rltv_username);



        photoView = (ImageView) findViewById(R.id.iv_photo);
        nameText = (TextView) findViewById(R.id.et_name);
        mobileText = (TextView) findViewById(R.id.et_mobile);
        genderText = (TextView) findViewById(R.id.et_gender);

        // The back control in the layout behaves like the system back button.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Caches both the downloaded image and the resized bitmap on disk, so reopening the same
        // profile photo needs no fresh download.
        Glide.with(this)
                .load(userImage).asBitmap()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.user_profile)
                .into(photoView);
        titleText.setText(userName);
        nameText.setText(userName);
        mobileText.setText(userMobile);
        genderText.setText(userGender);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Closes the screen for the toolbar's home button; every other menu item goes to the
        // default handling.
        if (id == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
