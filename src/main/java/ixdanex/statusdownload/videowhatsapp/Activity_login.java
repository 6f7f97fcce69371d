package ixdanex.statusdownload.videowhatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Sign-in screen: name, mobile, country code and gender, then the phone check in Verification.
 * A saved user goes straight to the main page.
 */
public class Activity_login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getSharedPreferences("MyPref", MODE_PRIVATE).getString("user_id", "").equals("")) {
            startActivity(new Intent(this, Main_Activity_Page.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText nameEdit = (EditText) findViewById(R.id.et_name);
        final EditText mobileEdit = (EditText) findViewById(R.id.et_mobile);
        final EditText codeEdit = (EditText) findViewById(R.id.et_code);
        final RadioGroup genderGroup = (RadioGroup) findViewById(R.id.rg_gender);

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    nameEdit.setError("Please Enter Name");
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    mobileEdit.setError("Please Enter Mobile Number");
                    return;
                }
                Intent intent = new Intent(Activity_login.this, Verification.class);
                intent.putExtra("phone", mobile);
                intent.putExtra("code", codeEdit.getText().toString().trim());
                intent.putExtra("name", name);
                intent.putExtra("mobile", mobile);
                intent.putExtra("prefix", genderGroup.getCheckedRadioButtonId() == R.id.rb_female ? "Female" : "Male");
                startActivity(intent);
                finish();
            }
        });
    }
}
