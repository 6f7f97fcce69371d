package ixdanex.statusdownload.videowhatsapp.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import ixdanex.statusdownload.videowhatsapp.Main_Activity_Page;
import ixdanex.statusdownload.videowhatsapp.Verification;

import net.gotev.uploadservice.UploadService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: one Volley queue for the whole app, and the listener for finished uploads. Each
 * completed upload's message is broadcast as BROADCAST_RANDOM_NUMBER; an answer that carries a
 * user (the /register answer) signs that user in.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("completed".equals(intent.getStringExtra("status"))) {
                    onUploadCompleted(intent.getStringExtra("response"));
                }
            }
        }, new IntentFilter(UploadService.BROADCAST_ACTION));
    }

    void onUploadCompleted(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BROADCAST_RANDOM_NUMBER")
                    .putExtra("SuccessMessege", answer.optString("message")));
            JSONObject user = answer.optJSONObject("data");
            if (user == null || !user.has("user_id")) {
                return;
            }
            getSharedPreferences("MyPref", MODE_PRIVATE).edit()
                    .putString("user_id", user.getString("user_id"))
                    .putString("user_name", user.getString("name"))
                    .putString("user_image", user.getString("photo"))
                    .apply();
            Activity signIn = Verification.currentActivity;
            if (signIn != null) {
                signIn.startActivity(new Intent(signIn, Main_Activity_Page.class)
                        .putExtra("user_id", user.getString("user_id")));
                signIn.finishAffinity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
