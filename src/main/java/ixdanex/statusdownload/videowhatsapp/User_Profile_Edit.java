/*
 * Lets the signed-in user edit their own name, mobile, gender and photo. Fields are filled from
 * intent extras, and a new photo path comes from Activity_Crop_image through its static
 * savedImagePath after the crop screen returns. On done, the name is checked and one multipart
 * POST is started in the background upload service. The screen then closes without waiting, and
 * progress and result show as a system notification. While the screen is open, a local broadcast
 * receiver turns "BROADCAST_RANDOM_NUMBER" messages into toasts.
 */
package ixdanex.statusdownload.videowhatsapp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ixdanex.statusdownload.videowhatsapp.util.AppConfig;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.json.JSONArray;

public class User_Profile_Edit extends AppCompatActivity {

    private static final String USER_INFO_URL = AppConfig.BASE_URL + "/get_userinfo/";
    private static final String EDIT_USER_URL = AppConfig.BASE_URL + "/edit_userinfo";

    RelativeLayout backLayout, doneLayout;

    ImageView photoView;
    EditText nameEdit, mobileEdit;
    TextView genderText;
    CircleImageView takePicButton;

    SharedPreferences prefs;
    Spinner genderSpinner;
    String userId, userName, userImage, userGender, userMobile;
    String nameInput, mobileInput;

    JSONArray dataArray;

    /**
     * Stays null unless the crop screen returned a path; submitProfile uses it to choose between
     * sending the old photo URL and uploading a file.
     */
    String newPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_view);

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        doneLayout = (RelativeLayout) findViewById(R.id.rl_done);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        nameEdit = (EditText) findViewById(R.id.et_name);
        genderSpinner = (Spinner) findViewById(R.id.spinner);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        genderText = (TextView) findViewById(R.id.et_gender);
        takePicButton = (CircleImageView) findViewById(R.id.iv_take_pic);

        // Registered for the whole life of the activity and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver,
                new IntentFilter("BROADCAST_RANDOM_NUMBER"));
        // The order sets the spinner indexes: 0 is "Male" and 1 is "Female", and both the
        // preselection below and the submitted gender rely on this.
        List<String> genders = new ArrayList<String>();
        genders.add("Male");
        genders.add("Female");


        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genders);

        // Drop down layout style
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        genderSpinner.setAdapter(genderAdapter);
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
            userName = getIntent().getStringExtra("user_name");
            userImage = getIntent().getStringExtra("user_image");
            userMobile = getIntent().getStringExtra("user_mobile");
            userGender = getIntent().getStringExtra("user_gender");
            // Skips starting an image load for an activity that is already closing.
            if (!isFinishing()) {
                Glide.with(this)
                        .load(userImage).asBitmap()
                        .placeholder(R.drawable.user_profile)
                        .into(photoView);
            }
            nameEdit.setText(userName);
            mobileEdit.setText(userMobile);

            Log.d("Asd", "My GENDER---  " + userGender);
            // Only "Male" or "male" selects index 0; any other value, such as "MALE" or an empty
            // string, selects "Female".
            if (userGender.equals("Male") | userGender.equals("male")) {

                genderSpinner.setSelection(0);
                Log.d("Asd", "Found Male---  " + userGender);
            } else {
                genderSpinner.setSelection(1);
                Log.d("Asd", "Found Female --  " + userGender);
            }

        }

        dataArray = new JSONArray();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nameInput = nameEdit.getText().toString();
                mobileInput = mobileEdit.getText().toString();


                // An empty name stops here with an error on the field, and nothing is sent.
                if (!validateName()) {
                    return;
                }
                submitProfile();

                // Closes the screen right after starting the upload, so the result reaches the
                // user through the notification and not through this screen.
                onBackPressed();
            }
        });
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nameEdit.setCursorVisible(true);
            }
        });
        mobileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobileEdit.setCursorVisible(true);
            }
        });

        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent cropIntent = new Intent(User_Profile_Edit.this, Activity_Crop_image.class);
                // Request code 2 is the one onActivityResult checks for.
                startActivityForResult(cropIntent, 2);
            }
        });


    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, the string concatenation makes the toast read "null".
            String message = intent.getStringExtra("SuccessMessege");
            Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    /**
     * Rejects only an empty name; a name made only of spaces passes, and the mobile number is not
     * checked.
     */
    private boolean validateName() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            nameEdit.setError("Please Enter Name");
            return false;
        }
        return true;
    }

    private void submitProfile() {

        // Exactly one of the two branches runs. Both send the same fields; only the "photo" part
        // differs.
        String uploadId;
        // One request: the kept photo's address, or the newly picked photo as a file
        if (newPhotoPath == null) {
            // Each submission gets a new random id, which is also stored in AppConfig.uploadId so
            // other code can tell which upload is the current one.
            uploadId = UUID.randomUUID().toString();

            AppConfig.uploadId = uploadId;

            Intent intent = getIntent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            // Sends the spinner's text, "Male" or "Female", not the gender originally passed in.
            userGender = genderSpinner.getSelectedItem().toString();

            try {
                new MultipartUploadRequest(this, uploadId, EDIT_USER_URL)
                        .setMethod("POST")
                        .setUtf8Charset()
                        .addParameter("user_id", userId)
                        .addParameter("name", nameEdit.getText().toString())
                        .addParameter("gender", userGender)
                        .addParameter("mobile", mobileEdit.getText().toString())
                        .addParameter("photo", userImage)
                        .setNotificationConfig(buildUploadNotification(uploadId, R.string.app_name))
                        .setMaxRetries(3)
                        .setUsesFixedLengthStreamingMode(true)
                        .startUpload();
            } catch (Exception exc) {
                // A failure to build or start the upload is shown as a toast, but the screen still
                // closes right after.
                Toast.makeText(this, exc.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


        if (newPhotoPath != null) {
            uploadId = UUID.randomUUID().toString();

            AppConfig.uploadId = uploadId;

            Intent intent = getIntent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            userGender = genderSpinner.getSelectedItem().toString();

            try {
                new MultipartUploadRequest(this, uploadId, EDIT_USER_URL)
                        .setMethod("POST")
                        .setUtf8Charset()
                        .addParameter("user_id", userId)
                        .addParameter("name", nameEdit.getText().toString())
                        .addParameter("gender", userGender)
                        .addParameter("mobile", mobileEdit.getText().toString())
                        .addFileToUpload(newPhotoPath, "photo")
                        .setNotificationConfig(buildUploadNotification(uploadId, R.string.app_name))
                        .setMaxRetries(3)
                        .setUsesFixedLengthStreamingMode(true)
                        .startUpload();
            } catch (Exception exc) {
                Toast.makeText(this, exc.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * The same title and tap action are used for every status. Request code 1 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent that opens Main_Activity_Page, and the
     * notification is cleared when it is tapped.
     */
    protected UploadNotificationConfig buildUploadNotification(String uploadId, int titleResourceId) {
        UploadNotificationConfig notification = new UploadNotificationConfig();

        Intent homeIntent = new Intent(getApplicationContext(), Main_Activity_Page.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setTitleForAllStatuses(getString(titleResourceId)).setRingToneEnabled(true).setClickIntentForAllStatuses(pendingIntent).setClearOnActionForAllStatuses(true);

        notification.getProgress().message = getString(R.string.uploading);
        notification.getProgress().iconResourceID = R.drawable.ic_upload;
        notification.getProgress().iconColorResourceID = 0xFF00FF00;

        notification.getCompleted().message = getString(R.string.upload_success);
        notification.getCompleted().iconResourceID = R.drawable.ic_upload_success;
        notification.getCompleted().iconColorResourceID = 0xFF00FF00;

        notification.getError().message = getString(R.string.upload_error);
        notification.getError().iconResourceID = R.drawable.ic_upload_error;
        notification.getError().iconColorResourceID = 0xFFFF0000;

        notification.getCancelled().message = getString(R.string.upload_cancelled);
        notification.getCancelled().iconResourceID = R.drawable.ic_cancelled;
        notification.getCancelled().iconColorResourceID = 0xFFFFFF00;

        return notification;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so a cancelled crop still reads savedImagePath; if that
        // is null, the original photo is shown again and no file upload happens.
        if (requestCode == 2) {

            newPhotoPath = Activity_Crop_image.savedImagePath;
            if (newPhotoPath != null) {
                Glide.with(this)
                        .load(newPhotoPath).asBitmap()
                        .placeholder(R.drawable.user_profile)
                        .into(photoView);
            } else {
                Glide.with(this)
                        .load(userImage).asBitmap()
                        .placeholder(R.drawable.user_profile)
                        .into(photoView);
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
