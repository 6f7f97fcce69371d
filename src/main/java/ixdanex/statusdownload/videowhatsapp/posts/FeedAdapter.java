/*
 * Feeds a RecyclerView from a JSONArray of posts, each row showing the author, caption, post age,
 * like and share counts, and either a Glide-loaded picture or a video player fed through a shared
 * caching proxy. getItemViewType picks the row kind from the media link's ending, buildViewHolder
 * inflates the matching layout, and bindItem fills the row and tags each clickable view with its
 * position, which the click handlers read back to find their post. Save and share copy the media
 * into one folder on external storage through DownloadManager; a receiver registered in the
 * constructor waits for the completion broadcast and, unless skipShareOnComplete marks the
 * download as a save, hands the finished file to shareMedia. Likes and shares are also posted to
 * the server with Volley, and the count in each reply replaces the shown one. The download id,
 * path, name and flags live in adapter fields, so only the most recent download is tracked at a
 * time.
 */
package ixdanex.statusdownload.videowhatsapp.posts;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import ixdanex.statusdownload.videowhatsapp.Other_User_Profile;
import ixdanex.statusdownload.videowhatsapp.R;
import ixdanex.statusdownload.videowhatsapp.ReportDialogFragment;
import ixdanex.statusdownload.videowhatsapp.ViewImageFullScreen;
import ixdanex.statusdownload.videowhatsapp.util.AppConfig;
import ixdanex.statusdownload.videowhatsapp.util.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter {
    private static final String TAG = FeedAdapter.class.getName();
    /**
     * The like and share endpoints are both posted to with user_id and item_id form fields, and
     * each reply is read as a JSON object carrying an integer count.
     */
    public static String giveLikeUrl = AppConfig.BASE_URL + "/give_like";
    public static String giveShareUrl = AppConfig.BASE_URL + "/give_share";
    public static String deletePostUrl = AppConfig.BASE_URL + "/delete_post";
    /**
     * Written with the reported post's id just before the report dialog is shown; being static,
     * one value is shared by every adapter instance and outlives any single adapter.
     */
    public static String selectedItemId;
    /**
     * Built lazily by videoProxy() and shared by all instances, so every video row in the process
     * goes through the same local proxy and its cache.
     */
    private static com.danikula.videocache.HttpProxyCacheServer videoProxy;
    /**
     * Id returned by the latest enqueue; the completion receiver acts only on a broadcast carrying
     * this id, so once a newer download starts, an earlier one still in flight finishes without
     * being scanned or shared.
     */
    long downloadId;
    /**
     * True after a save and false after startDownload; the receiver reads it to decide whether the
     * finished file is shared. downloadWithDefaultName leaves it untouched, and the save handlers
     * set it to true right after calling that method.
     */
    boolean skipShareOnComplete = false;
    /**
     * Scratch state written by the save and share handlers while they list the download folder;
     * downloadDirPath is the folder's absolute path, used to build the local path of a file that
     * is already there.
     */
    File[] files;
    String imageUrl;
    /**
     * One flag for the whole adapter, not one per row: each bindItem sets it to that row's islike,
     * and the like handler flips it, so after several rows bind it holds the state of the last one
     * bound.
     */
    boolean liked = false;
    File currentFile;
    String fileName;
    File pendingFile;
    File downloadDir;
    String downloadDirPath;
    Activity activity;
    /**
     * Backing data read by position; each element is a post object with keys including id, image,
     * likes, shares, islike, title, name, photo, thumbnail, created_at and user_id.
     */
    JSONArray items;
    /**
     * Per-row values copied out of the JSON by bindItem; every bind overwrites them, so they
     * describe only the row bound most recently and are not tied to any holder.
     */
    int likeCount;
    String thumbnailUrl;
    String photoUrl;
    String title;
    int shareCount;
    String postId;
    String userName;
    String createdAt;
    /**
     * The viewing user's id from the constructor, sent as user_id with every like and share and
     * passed to the full-screen viewer.
     */
    String userId;
    /**
     * Listens for DownloadManager completion broadcasts; registered in the constructor and
     * unregistered in onDetachedFromRecyclerView.
     */
    BroadcastReceiver downloadReceiver;
    /**
     * Absolute destination path and file name of the latest enqueue, read by the receiver when it
     * scans and shares the finished file.
     */
    String downloadedPath;
    String downloadFileName;
    /**
     * Rebuilt from the folder listing on every save or share tap and used only for the by-name
     * duplicate check.
     */
    List<String> downloadedFileNames;
    int isLike;

    /**
     * One holder type serves both row layouts, and its constructor attaches listeners to
     * imageContainer, userImage, usernameView, moreButton, saveLayout, shareLayout and likeLayout,
     * so every layout handed to it must contain all of those views; mainImage is used only by
     * picture rows and videoPlayer only by video rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout saveLayout;
        LinearLayout shareLayout;
        LinearLayout likeLayout;
        JZVideoPlayerStandard videoPlayer;

        TextView captionView;
        RelativeLayout imageContainer;
        ImageView likeIcon;
        ImageView mainImage;
        ImageView moreButton;
        TextView shareCountView;
        TextView likeCountView;
        CircleImageView userImage;
        TextView usernameView;
        TextView postTimeView;


        /**
         * Listeners are attached once, when the holder is created, and find their post only at
         * click time, through the view tag bindItem sets or through getAdapterPosition, so a
         * recycled holder acts on the row it currently shows rather than the one it was built for.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.mainImage = (ImageView) itemView.findViewById(R.id.iv_main);
            this.saveLayout = (LinearLayout) itemView.findViewById(R.id.rl_save);
            this.shareLayout = (LinearLayout) itemView.findViewById(R.id.rl_share);
            this.likeLayout = (LinearLayout) itemView.findViewById(R.id.rl_like);
            this.videoPlayer = (JZVideoPlayerStandard) itemView.findViewById(R.id.video);
            this.captionView = (TextView) itemView.findViewById(R.id.tv_caption);
            this.imageContainer = (RelativeLayout) itemView.findViewById(R.id.image);
            this.moreButton = (ImageView) itemView.findViewById(R.id.more);
            this.shareCountView = (TextView) itemView.findViewById(R.id.tv_share);
            this.likeCountView = (TextView) itemView.findViewById(R.id.tv_like);
            this.likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            this.usernameView = (TextView) itemView.findViewById(R.id.tv_username);
            this.userImage = (CircleImageView) itemView.findViewById(R.id.cv_userimage);
            this.postTimeView = (TextView) itemView.findViewById(R.id.posttime);

            this.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The tag on imageContainer is the position bindItem stored; the viewer
                        // gets that post's image link and the viewing user's id, not the author's.
                        JSONObject json = FeedAdapter.this.items.getJSONObject((Integer) view.getTag());
                        String itemId = json.getString("id");
                        String imageUrl = json.getString("image");
                        Log.i("Item Id....." + itemId, "Okkkkk");
                        Intent fullscreenIntent = new Intent(FeedAdapter.this.activity, ViewImageFullScreen.class);
                        fullscreenIntent.putExtra("user_id", FeedAdapter.this.userId);
                        fullscreenIntent.putExtra("image", imageUrl);
                        FeedAdapter.this.activity.startActivity(fullscreenIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The author's photo and name open that user's profile.
            View.OnClickListener openAuthor = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reads the holder's current adapter position instead of a view tag, so
                        // the author's user_id comes from whichever post this holder is bound to
                        // at the moment of the tap.
                        String uid = FeedAdapter.this.items.getJSONObject(getAdapterPosition()).getString("user_id");
                        FeedAdapter.this.activity.startActivity(new Intent(FeedAdapter.this.activity, Other_User_Profile.class).putExtra("uid", uid));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            this.userImage.setOnClickListener(openAuthor);
            this.usernameView.setOnClickListener(openAuthor);
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The popup is built anew on each tap and anchored to this row's moreButton.
                    PopupMenu popup = new PopupMenu(FeedAdapter.this.activity, ViewHolder.this.moreButton);
                    popup.getMenuInflater().inflate(R.menu.item_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the report entry has an action; any other menu item falls
                            // through and does nothing.
                            if (item.getItemId() == R.id.report_item) {
                                try {
                                    // view is the tapped moreButton, whose tag bindItem set to the
                                    // row position.
                                    String itemId = FeedAdapter.this.items.getJSONObject((Integer) view.getTag()).getString("id");
                                    Log.i("Item Id....." + itemId, "Okkkkk");
                                    FeedAdapter.selectedItemId = itemId;
                                    FragmentManager fm = FeedAdapter.this.activity.getFragmentManager();
                                    ReportDialogFragment alertDialog = new ReportDialogFragment();
                                    Bundle args = new Bundle();
                                    // The dialog receives the post id parsed as an int under the
                                    // key position, e.g. id "57" gives 57; a non-numeric id makes
                                    // parseInt throw NumberFormatException, which is not a
                                    // JSONException and so is not caught here.
                                    args.putInt("position", Integer.parseInt(itemId));
                                    alertDialog.setArguments(args);
                                    alertDialog.show(fm, "alert_dialog_radio");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Returning false tells PopupMenu the click was not consumed by this
                            // listener.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
            this.saveLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Below API 23 permissions are granted at install time, so the save runs at
                    // once; from 23 on it runs only when checkPermissions finds all five held, and
                    // otherwise that call asks the user and this tap does nothing more.
                    if (Build.VERSION.SDK_INT < 23) {
                        try {

                            // The row is found by the position tag on saveLayout; the media name
                            // is the text after the last slash, e.g. a link ending in
                            // /media/clip.mp4 gives clip.mp4, and that name is also the file name
                            // the download is saved under.
                            String url = FeedAdapter.this.items.getJSONObject((Integer) v.getTag()).getString("image");
                            final String mediaName = url.substring(url.lastIndexOf('/') + 1);
                            Log.d("URL...." + mediaName, "");
                            // The folder sits at the root of external storage and is named by the
                            // download_file string resource; mkdirs also creates any missing
                            // parents.
                            File downloadFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                            if (!downloadFolder.exists()) {
                                downloadFolder.mkdirs();
                            }
                            FeedAdapter.this.downloadDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                            FeedAdapter.this.downloadDirPath = FeedAdapter.this.downloadDir.getAbsolutePath();
                            if (FeedAdapter.this.downloadDir != null) {
                                // The listing and the download happen only when storage reports
                                // MEDIA_MOUNTED and the folder is a directory; otherwise the tap
                                // ends with no toast and no download.
                                String state = Environment.getExternalStorageState();
                                FeedAdapter.this.downloadedFileNames = new ArrayList();
                                // Make sure it's available
                                if (Environment.MEDIA_MOUNTED.equals(state)) {
                                    if (FeedAdapter.this.downloadDir.isDirectory()) {


                                        FeedAdapter.this.files = FeedAdapter.this.downloadDir.listFiles();


                                        // Every name now in the folder is collected, so a file
                                        // already saved under the same name is not fetched a
                                        // second time.
                                        for (File file : FeedAdapter.this.files) {
                                            FeedAdapter.this.currentFile = file;
                                            FeedAdapter.this.fileName = FeedAdapter.this.currentFile.getName();
                                            FeedAdapter.this.downloadedFileNames.add(FeedAdapter.this.currentFile.getName());


                                        }
                                        Log.d("Filename..." + FeedAdapter.this.downloadedFileNames, "okk");

                                        // The duplicate check is by exact file name only: a
                                        // different post whose link ends in the same name counts
                                        // as already downloaded, and nothing is fetched for it.
                                        if (FeedAdapter.this.downloadedFileNames.contains(mediaName)) {
                                            Toast.makeText(FeedAdapter.this.activity, "Already Downloded...", Toast.LENGTH_SHORT).show();
                                        } else if (FeedAdapter.this.isNetworkAvailable()) {
                                            // The flag is set right after the enqueue; the
                                            // completion broadcast is delivered on the main
                                            // thread, which this handler is still using, so the
                                            // receiver sees true and treats the download as a save
                                            // rather than sharing it.
                                            FeedAdapter.this.downloadWithDefaultName(url, FeedAdapter.this.activity.getString(R.string.app_name), mediaName);
                                            FeedAdapter.this.skipShareOnComplete = true;
                                        } else {
                                            Toast.makeText(FeedAdapter.this.activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!FeedAdapter.this.checkPermissions()) {

                    } else {
                        try {

                            // Same steps as the branch above, reached only once checkPermissions
                            // has confirmed every permission is held.
                            String url = FeedAdapter.this.items.getJSONObject((Integer) v.getTag()).getString("image");
                            final String mediaName = url.substring(url.lastIndexOf('/') + 1);
                            Log.d("URL...." + mediaName, "");
                            File downloadFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                            if (!downloadFolder.exists()) {
                                downloadFolder.mkdirs();
                            }
                            FeedAdapter.this.downloadDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                            FeedAdapter.this.downloadDirPath = FeedAdapter.this.downloadDir.getAbsolutePath();
                            if (FeedAdapter.this.downloadDir != null) {
                                String state = Environment.getExternalStorageState();
                                FeedAdapter.this.downloadedFileNames = new ArrayList();
                                // Make sure it's available
                                if (Environment.MEDIA_MOUNTED.equals(state)) {
                                    if (FeedAdapter.this.downloadDir.isDirectory()) {


                                        FeedAdapter.this.files = FeedAdapter.this.downloadDir.listFiles();


                                        for (File file : FeedAdapter.this.files) {
                                            FeedAdapter.this.currentFile = file;
                                            FeedAdapter.this.fileName = FeedAdapter.this.currentFile.getName();
                                            FeedAdapter.this.downloadedFileNames.add(FeedAdapter.this.currentFile.getName());


                                        }
                                        Log.d("Filename..." + FeedAdapter.this.downloadedFileNames, "okk");

                                        if (FeedAdapter.this.downloadedFileNames.contains(mediaName)) {
                                            Toast.makeText(FeedAdapter.this.activity, "Already Downloded...", Toast.LENGTH_SHORT).show();
                                        } else if (FeedAdapter.this.isNetworkAvailable()) {
                                            // As above, the flag set after the enqueue keeps the
                                            // receiver from sharing the saved file.
                                            FeedAdapter.this.downloadWithDefaultName(url, FeedAdapter.this.activity.getString(R.string.app_name), mediaName);
                                            FeedAdapter.this.skipShareOnComplete = true;
                                        } else {
                                            Toast.makeText(FeedAdapter.this.activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same API 23 gate as saving: on newer systems the share proceeds only when
                    // every permission is already held, and a missing one turns this tap into a
                    // permission request.
                    if (Build.VERSION.SDK_INT < 23) {


                        // postId holds the id of the row bound last, not necessarily this row; the
                        // row's own id is read from the JSON below.
                        Log.i("Item Id....." + FeedAdapter.this.postId, "Okkkkk");
                        try {
                            // The position tag on shareLayout selects the post, and the same JSON
                            // object supplies the id, the media link and the shares value.
                            JSONObject json = FeedAdapter.this.items.getJSONObject((Integer) v.getTag());
                            final String id = json.getString("id");
                            String mediaLink = json.getString("image");
                            // The shares value is read and dropped; a missing or non-numeric
                            // shares key throws here and ends the tap before anything is
                            // downloaded or posted to the server.
                            json.getInt("shares");
                            Log.d("ID...." + id, "Okkkk");

                            final String mediaName = mediaLink.substring(mediaLink.lastIndexOf('/') + 1);
                            Log.d("URL...." + mediaName, "");
                            // extension is the link from its last dot to the end, e.g. a link
                            // ending in /b.mp4 gives .mp4.
                            final String extension = mediaLink.substring(mediaLink.lastIndexOf("."));
                            Log.d(FeedAdapter.TAG, "Extension=" + extension);

                            final String type;
                            // type is used only to build the generated Sharing- name: a link
                            // ending in .jpg, .png or jpeg gives .jpg, one ending in .gif or .GIF
                            // gives .gif, and every other ending gives .mp4.
                            if (mediaLink.endsWith(".jpg") || mediaLink.endsWith(".png") || mediaLink.endsWith("jpeg")) {
                                type = ".jpg";

                            } else if (mediaLink.endsWith(".gif") || mediaLink.endsWith(".GIF"))
                                type = ".gif";
                            else
                                type = ".mp4";

                            Random r = new Random();
                            // code is a random number from 0 to 9999 inclusive.
                            int code = r.nextInt(10000);
                            if (extension.equals("") && extension.length() == 0) {
                                // Example: code 42 with type .mp4 gives Sharing-42.mp4.
                                String fileName = "Sharing-" + code + type;
                                // startDownload resets skipShareOnComplete to false, so the
                                // receiver shares this file once it completes.
                                startDownload(mediaLink, FeedAdapter.this.activity.getString(R.string.app_name), fileName);

                            } else {
                                // The folder is created if missing and then listed, just as in the
                                // save handler, so an earlier save or share of the same name is
                                // reused instead of fetched again.
                                File downloadFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                                if (!downloadFolder.exists()) {
                                    downloadFolder.mkdirs();
                                }

                                FeedAdapter.this.downloadDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                                FeedAdapter.this.downloadDirPath = FeedAdapter.this.downloadDir.getAbsolutePath();
                                if (FeedAdapter.this.downloadDir != null) {
                                    String state = Environment.getExternalStorageState();
                                    FeedAdapter.this.downloadedFileNames = new ArrayList();
                                    // Make sure it's available
                                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                                        if (FeedAdapter.this.downloadDir.isDirectory()) {


                                            FeedAdapter.this.files = FeedAdapter.this.downloadDir.listFiles();


                                            for (File file : FeedAdapter.this.files) {
                                                FeedAdapter.this.currentFile = file;
                                                FeedAdapter.this.pendingFile = new File(mediaName);
                                                FeedAdapter.this.fileName = FeedAdapter.this.currentFile.getName();
                                                FeedAdapter.this.downloadedFileNames.add(FeedAdapter.this.currentFile.getName());


                                            }
                                            Log.d("Filename..." + FeedAdapter.this.downloadedFileNames, "okk");

                                            // A file of the same name already in the folder is
                                            // shared straight from disk, so this path works
                                            // without a network connection.
                                            if (FeedAdapter.this.downloadedFileNames.contains(mediaName)) {
                                                // already downloaded: share the existing file
                                                String mimeType = String.valueOf(FeedAdapter.getMimeType(FeedAdapter.this.downloadDirPath + "/" + mediaName));
                                                // JPEG and PNG are shared as images, MP4 and MKV
                                                // as videos; every other type, an unknown one
                                                // included, is shared as image/gif.
                                                String shareType = "image/gif";
                                                if (mimeType.equals("image/jpeg") || mimeType.equals("image/png"))
                                                    shareType = "image/*";
                                                else if (mimeType.equals("video/mp4") || mimeType.equals("video/x-matroska"))
                                                    shareType = "video/*";

                                                // The local path is the folder path plus the media
                                                // name, e.g. the folder path followed by /clip.mp4.
                                                FeedAdapter.this.shareMedia(mediaName, FeedAdapter.this.downloadDirPath + "/" + mediaName, shareType);


                                            } else if (FeedAdapter.this.isNetworkAvailable()) {
                                                // Shared only later, when the receiver sees the
                                                // completion broadcast for this download.
                                                startDownload(mediaLink, FeedAdapter.this.activity.getString(R.string.app_name), mediaName);
                                            } else {
                                                // With no network and no local copy nothing is
                                                // shared, but the server request below is still
                                                // sent.
                                                Toast.makeText(FeedAdapter.this.activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }


                            // The share is posted to the server on every tap that gets this far,
                            // whether the file was shared from disk, downloaded or not fetched at
                            // all; the reply's count replaces the shown value.
                            StringRequest strRequest = new StringRequest(Request.Method.POST, FeedAdapter.giveShareUrl, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);

                                        // Only this holder's counter changes; items is not
                                        // modified, so a later bind of this row shows the shares
                                        // value from the JSON.
                                        ViewHolder.this.shareCountView.setText(String.valueOf(jsonObj.getInt("count")));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {


                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.e("volley", "Error: " + error.getMessage());
                                    error.printStackTrace();
                                }
                            }) {


                                // No extra headers are added to the request.
                                @Override
                                public Map<String, String> getHeaders() {
                                    return new HashMap<>();
                                }

                                @Override
                                protected Map<String, String> getParams() {
                                    // Volley sends these as a form-encoded POST body: the viewing
                                    // user's id and the post's id.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("user_id", FeedAdapter.this.userId);
                                    params.put("item_id", id);
                                    return params;
                                }
                            };

                            // The request goes on the app-wide Volley queue held by AppController,
                            // so the reply arrives on the main thread after this handler returns.
                            AppController.getInstance().addToRequestQueue(strRequest);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (!FeedAdapter.this.checkPermissions()) {


                    } else {

                        Log.i("Item Id....." + FeedAdapter.this.postId, "Okkkkk");
                        try {
                            // Same steps as the pre-23 branch, run once checkPermissions confirms
                            // every permission is held.
                            JSONObject json = FeedAdapter.this.items.getJSONObject((Integer) v.getTag());
                            final String id = json.getString("id");
                            String mediaLink = json.getString("image");
                            json.getInt("shares");
                            Log.d("ID...." + id, "Okkkk");

                            final String mediaName = mediaLink.substring(mediaLink.lastIndexOf('/') + 1);
                            Log.d("URL...." + mediaName, "");
                            final String extension = mediaLink.substring(mediaLink.lastIndexOf("."));
                            Log.d(FeedAdapter.TAG, "Extension=" + extension);

                            final String type;
                            if (mediaLink.endsWith(".jpg") || mediaLink.endsWith(".png") || mediaLink.endsWith("jpeg")) {
                                type = ".jpg";

                            } else if (mediaLink.endsWith(".gif") || mediaLink.endsWith(".GIF"))
                                type = ".gif";
                            else
                                type = ".mp4";

                            Random r = new Random();
                            int code = r.nextInt(10000);
                            if (extension.equals("") && extension.length() == 0) {
                                String fileName = "Sharing-" + code + type;
                                startDownload(mediaLink, FeedAdapter.this.activity.getString(R.string.app_name), fileName);

                            } else {
                                File downloadFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                                if (!downloadFolder.exists()) {
                                    downloadFolder.mkdirs();
                                }

                                FeedAdapter.this.downloadDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + FeedAdapter.this.activity.getResources().getString(R.string.download_file));
                                FeedAdapter.this.downloadDirPath = FeedAdapter.this.downloadDir.getAbsolutePath();
                                if (FeedAdapter.this.downloadDir != null) {
                                    String state = Environment.getExternalStorageState();
                                    FeedAdapter.this.downloadedFileNames = new ArrayList();
                                    // Make sure it's available
                                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                                        if (FeedAdapter.this.downloadDir.isDirectory()) {


                                            FeedAdapter.this.files = FeedAdapter.this.downloadDir.listFiles();


                                            for (File file : FeedAdapter.this.files) {
                                                FeedAdapter.this.currentFile = file;
                                                FeedAdapter.this.pendingFile = new File(mediaName);
                                                FeedAdapter.this.fileName = FeedAdapter.this.currentFile.getName();
                                                FeedAdapter.this.downloadedFileNames.add(FeedAdapter.this.currentFile.getName());


                                            }
                                            Log.d("Filename..." + FeedAdapter.this.downloadedFileNames, "okk");

                                            if (FeedAdapter.this.downloadedFileNames.contains(mediaName)) {
                                                // already downloaded: share the existing file
                                                String mimeType = String.valueOf(FeedAdapter.getMimeType(FeedAdapter.this.downloadDirPath + "/" + mediaName));
                                                // Same mapping as the pre-23 branch: JPEG and PNG
                                                // share as images, MP4 and MKV as videos, and every
                                                // other type, an unknown one included, as image/gif.
                                                String shareType = "image/gif";
                                                if (mimeType.equals("image/jpeg") || mimeType.equals("image/png"))
                                                    shareType = "image/*";
                                                else if (mimeType.equals("video/mp4") || mimeType.equals("video/x-matroska"))
                                                    shareType = "video/*";

                                                FeedAdapter.this.shareMedia(mediaName, FeedAdapter.this.downloadDirPath + "/" + mediaName, shareType);


                                            } else if (FeedAdapter.this.isNetworkAvailable()) {
                                                // startDownload resets skipShareOnComplete, so the
                                                // receiver shares this file when it completes.
                                                startDownload(mediaLink, FeedAdapter.this.activity.getString(R.string.app_name), mediaName);
                                            } else {
                                                Toast.makeText(FeedAdapter.this.activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }


                            // As in the pre-23 branch, the share is counted on the server on every
                            // tap, and the reply's count replaces the shown value.
                            StringRequest strRequest = new StringRequest(Request.Method.POST, FeedAdapter.giveShareUrl, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);

                                        ViewHolder.this.shareCountView.setText(String.valueOf(jsonObj.getInt("count")));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {


                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.e("volley", "Error: " + error.getMessage());
                                    error.printStackTrace();
                                }
                            }) {


                                @Override
                                public Map<String, String> getHeaders() {
                                    return new HashMap<>();
                                }

                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("user_id", FeedAdapter.this.userId);
                                    params.put("item_id", id);
                                    return params;
                                }
                            };

                            AppController.getInstance().addToRequestQueue(strRequest);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            this.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the tap only shows a toast: neither the screen nor the
                    // server changes.
                    if (FeedAdapter.this.isNetworkAvailable()) {
                        try {
                            final JSONObject json = FeedAdapter.this.items.getJSONObject((Integer) v.getTag());
                            final String id = json.getString("id");
                            // islike is the row's state from the JSON, 1 when liked and 0 when
                            // not; it is never updated here, so repeated taps read the same value.
                            int isLike = json.getInt("islike");
                            int likes = json.getInt("likes");
                            Log.d("LIKE...." + FeedAdapter.this.liked, "okkkk");
                            Log.d("ISLIKE...." + isLike, "okkkk");
                            Log.d("LIKES...." + likes, "okkkk");
                            // The instant update needs both the shared liked flag and the row's
                            // islike: liked false with islike 0 shows likes + 1 and the filled
                            // icon, and liked true with islike 1 shows likes - 1 and the empty
                            // icon; any other pairing leaves the screen as it is until the server
                            // replies. Example: likes 5, islike 0, liked false shows 6.
                            if (!FeedAdapter.this.liked) {
                                if (isLike == 0) {
                                    ViewHolder.this.likeCountView.setText(String.valueOf(likes + 1));
                                    Glide.with(FeedAdapter.this.activity).load(R.drawable.item_like).diskCacheStrategy(DiskCacheStrategy.ALL).into(ViewHolder.this.likeIcon);
                                    FeedAdapter.this.liked = true;
                                }
                            } else if (isLike == 1) {
                                ViewHolder.this.likeCountView.setText(String.valueOf(likes - 1));
                                Glide.with(FeedAdapter.this.activity).load(R.drawable.item_dislike).diskCacheStrategy(DiskCacheStrategy.ALL).into(ViewHolder.this.likeIcon);
                                FeedAdapter.this.liked = false;

                            }
                            // The server request is sent on every tap with network, whichever
                            // branch above ran, and its reply decides the final icon and count.
                            StringRequest strRequest = new StringRequest(Request.Method.POST, FeedAdapter.giveLikeUrl, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        Log.d("RETURNSTATUS..." + jsonObj.getString("islike"), "okk");
                                        // islike is compared as the strings "true" and "false";
                                        // any other value keeps the current icon but still sets
                                        // the count.
                                        if (jsonObj.getString("islike").equals("true")) {
                                            Glide.with(FeedAdapter.this.activity).load(R.drawable.item_like).diskCacheStrategy(DiskCacheStrategy.ALL).into(ViewHolder.this.likeIcon);

                                        } else if (jsonObj.getString("islike").equals("false")) {
                                            Glide.with(FeedAdapter.this.activity).load(R.drawable.item_dislike).diskCacheStrategy(DiskCacheStrategy.ALL).into(ViewHolder.this.likeIcon);
                                        }
                                        // The count from the server replaces the instant guess,
                                        // e.g. a guess of 6 becomes 5 if the server reports 5.
                                        ViewHolder.this.likeCountView.setText(String.valueOf(jsonObj.getInt("count")));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.e("volley", "Error: " + error.getMessage());
                                    error.printStackTrace();
                                }
                            }) {


                                @Override
                                public Map<String, String> getHeaders() {
                                    return new HashMap<>();
                                }

                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    // The viewing user's id and this post's id; the reply decides
                                    // whether the post ends up liked.
                                    params.put("user_id", FeedAdapter.this.userId);
                                    params.put("item_id", id);
                                    return params;
                                }
                            };

                            AppController.getInstance().addToRequestQueue(strRequest);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(FeedAdapter.this.activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

    /**
     * Registers the download-complete receiver on the activity, and it stays registered until the
     * onDetachedFromRecyclerView override unregisters it. A null activity makes registration throw
     * NullPointerException, which is caught, and setHasStableIds(false) is then skipped.
     */
    public FeedAdapter(Activity activity, JSONArray items, String userId) {
        this.activity = activity;
        this.items = items;
        this.userId = userId;
        setHasStableIds(true);
        // DownloadManager broadcasts this action for every completed download, not only this
        // adapter's, so onReceive filters by id.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // Broadcasts for other downloads, including earlier ones from this adapter, are
                // ignored because downloadId holds only the latest id.
                if (FeedAdapter.this.downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                    // Scanning adds the finished file to the media store; here the result is only
                    // logged, while shareMedia runs its own scan for the uri it needs.
                    MediaScannerConnection.scanFile(FeedAdapter.this.activity, new String[]{FeedAdapter.this.downloadedPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
                    // downloads started for sharing are shared once complete; saved ones are not
                    if (!FeedAdapter.this.skipShareOnComplete) {

                        Log.d(FeedAdapter.TAG, "Stype==" + FeedAdapter.this.downloadedPath);
                        // The type comes from the path's extension; a null type becomes the string
                        // "null" through String.valueOf, so the comparisons below do not throw and
                        // the default image/gif is used.
                        String mimeType = String.valueOf(FeedAdapter.getMimeType(FeedAdapter.this.downloadedPath));
                        String shareType = "image/gif";

                        // This list is wider than the one used for files already on disk: it also
                        // accepts image/jpg, video/m4v, video/mpeg and video/mpg.
                        if (mimeType.equals("image/jpeg") || mimeType.equals("image/jpg") || mimeType.equals("image/png"))
                            shareType = "image/*";
                        else if (mimeType.equals("video/mp4") || mimeType.equals("video/x-matroska") || mimeType.equals("video/m4v") || mimeType.equals("video/mpeg") || mimeType.equals("video/mpg"))
                            shareType = "video/*";


                        // After sharing, the flag is reset to false, the same value startDownload
                        // sets, so the next completion is shared unless a save sets the flag
                        // again.
                        FeedAdapter.this.shareMedia(FeedAdapter.this.downloadFileName, FeedAdapter.this.downloadedPath, shareType);
                        FeedAdapter.this.skipShareOnComplete = false;

                    }
                }
            }
        };
        try {
            // Registered without a handler, so onReceive runs on the main thread, the same thread
            // as the click handlers that set downloadId and downloadedPath.
            this.activity.registerReceiver(this.downloadReceiver, filter);
            setHasStableIds(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The one caching proxy that serves the video rows of every post list, made on first use.
     */
    static com.danikula.videocache.HttpProxyCacheServer videoProxy() {
        // Later calls return the same proxy, so every video row's proxied link goes through one
        // local server and its cache.
        if (videoProxy == null) {
            videoProxy = new com.danikula.videocache.HttpProxyCacheServer(FacebookSdk.getApplicationContext());
        }
        return videoProxy;
    }

    public static String getMimeType(String url) {
        String type = null;
        // The path is turned into a file URI before its extension is taken, e.g.
        // /storage/App/clip.mp4 gives extension mp4, which the platform table maps to video/mp4;
        // an unknown or missing extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(url)).toString());
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Enqueues mediaUrl into the download folder as fileName and records the id and path for the
     * completion receiver. The toast wording follows the URL ending: .jpg, .png or ...jpeg give
     * "Image", .gif or .GIF give "Gif", and anything else gives "Video".
     */
    private void startDownload(String mediaUrl, String notificationTitle, String fileName) {
        // Logged only; the type of the remote link does not affect the download.
        Log.d(TAG, "DOWNLOAD URL MIME TYPE==" + FeedAdapter.getMimeType(mediaUrl));
        File downloadFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + this.activity.getResources().getString(R.string.download_file));

        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }

        String toastMsg = "Video Download Started";
        if (!mediaUrl.endsWith(".jpg") && !mediaUrl.endsWith(".png") && !mediaUrl.endsWith("jpeg")) {
            if (mediaUrl.endsWith(".gif") || mediaUrl.endsWith(".GIF"))
                toastMsg = "Gif Download Started";
        } else
            toastMsg = "Image Download Started";
        // The file is saved under fileName in the download folder, e.g. fileName clip.mp4 gives
        // that folder followed by /clip.mp4.
        File destinationFile = new File(downloadFolder, fileName);

        Uri downloadUri = Uri.parse(mediaUrl);

        DownloadManager.Request req = new DownloadManager.Request(downloadUri);

        // The notification shows notificationTitle, not the saved name. Callers pass the app name
        // here and the real name in fileName.
        req.setTitle(notificationTitle);
        req.setDestinationUri(Uri.fromFile(destinationFile));
        // The notification shows during the download and stays once it completes.
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The returned id is the one the completion broadcast carries in EXTRA_DOWNLOAD_ID.
        this.downloadId = ((DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(req);
        // Downloads started here are for sharing, so the finished file opens the share sheet.
        this.skipShareOnComplete = false;
        // polls this download until it succeeds, fails or is removed; the progress is computed but
        // not shown
        final long queuedId = this.downloadId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                DownloadManager mgr = (DownloadManager) FeedAdapter.this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                while (downloading) {
                    // Each pass queries the row again and closes its cursor; there is no pause
                    // between passes, so the thread queries continuously until it reads a final
                    // status.
                    Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(queuedId));
                    // An empty cursor means the download no longer exists, so the thread closes
                    // the cursor and ends.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // STATUS_SUCCESSFUL and the higher STATUS_FAILED are the two final states; the
                    // loop keeps querying until it reads one of them.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) >= DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    }
                    if (bytes_total != 0) {
                        // progress is a whole percentage, e.g. 512 of 2048 bytes gives 25;
                        // multiplying by 100L does the sum in long, so the product of two int byte
                        // counts cannot overflow.
                        long progress = bytes_downloaded * 100L / bytes_total;
                        FeedAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    cursor.close();
                }
            }
        }).start();
        // The path and name are recorded after the enqueue, but the completion broadcast is
        // delivered on the main thread that is running this method, so the receiver always reads
        // these values rather than the previous download's.
        this.downloadedPath = destinationFile.getAbsolutePath();
        this.downloadFileName = fileName;
        // The toast reports only that the download started; completion is shown by the system
        // notification.
        Toast.makeText(this.activity, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same enqueue, polling and bookkeeping as startDownload, but it uses Download_ plus a random
     * number from 0 to 9999 when fileName is null and leaves skipShareOnComplete as it is; the
     * save handlers set that flag to true right after calling it.
     */
    private void downloadWithDefaultName(String mediaUrl, String notificationTitle, String fileName) {
        Log.d(TAG, "DOWNLOAD URL MIME TYPE==" + FeedAdapter.getMimeType(mediaUrl));
        if (fileName == null) {
            // Example: a random value of 731 gives Download_731, a name with no extension.
            fileName = "Download_" + new Random().nextInt(10000);
        }

        File downloadFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + this.activity.getResources().getString(R.string.download_file));
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        String toastMsg = "Video Download Started";
        // Same toast choice as startDownload: .jpg, .png or ...jpeg give "Image", .gif or .GIF
        // give "Gif", and anything else gives "Video".
        if (!mediaUrl.endsWith(".jpg") && !mediaUrl.endsWith(".png") && !mediaUrl.endsWith("jpeg")) {
            if (mediaUrl.endsWith(".gif") || mediaUrl.endsWith(".GIF"))
                toastMsg = "Gif Download Started";
        } else
            toastMsg = "Image Download Started";
        File destinationFile = new File(downloadFolder, fileName);

        Uri downloadUri = Uri.parse(mediaUrl);
        DownloadManager.Request req = new DownloadManager.Request(downloadUri);
        req.setTitle(notificationTitle);
        req.setDestinationUri(Uri.fromFile(destinationFile));
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Replaces downloadId, so from now on only this download's completion reaches the
        // receiver's scan and share step.
        this.downloadId = ((DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(req);
        // polls this download until it succeeds, fails or is removed; the progress is computed but
        // not shown
        final long queuedId = this.downloadId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                DownloadManager mgr = (DownloadManager) FeedAdapter.this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                while (downloading) {
                    Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(queuedId));
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Stops at the first success or failure status, as in startDownload.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) >= DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    }
                    if (bytes_total != 0) {
                        long progress = bytes_downloaded * 100L / bytes_total;
                        FeedAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    cursor.close();
                }
            }
        }).start();
        // Read by the receiver for its media scan; since the save handlers set skipShareOnComplete
        // to true, the file is scanned but not shared.
        this.downloadedPath = destinationFile.getAbsolutePath();
        this.downloadFileName = fileName;
        Toast.makeText(this.activity, toastMsg, Toast.LENGTH_SHORT).show();
    }

    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected; no active
        // network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true when all five permissions are held; any other check result counts as missing.
     * Otherwise it passes the missing names and the code 1 to the request call and returns false
     * at once, without waiting for the user's answer.
     */
    private boolean checkPermissions() {
        int internetPermissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this.activity, Manifest.permission.INTERNET);
        int networkstatePermissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_NETWORK_STATE);
        int readPermissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int wakelockPermissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WAKE_LOCK);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (internetPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (networkstatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (wakelockPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WAKE_LOCK);
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        // The user's answer reaches the activity's permission callback with request code 1.
        android.support.v4.app.ActivityCompat.requestPermissions(this.activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        return false;
    }

    @Override
    public int getItemCount() {
        // One row per array element.
        return this.items.length();
    }

    @Override
    public int getItemViewType(int position) {

        // 0 picks the picture layout and 1 the video layout; only links ending in lowercase .mkv
        // or .mp4 count as video, so a link ending in .MP4 is shown as type 0.
        String url = null;
        try {
            url = this.items.getJSONObject(position).getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A post with no image key leaves url null; the NullPointerException raised in getMimeType
        // is caught and the row falls back to type 0.
        try {
            // The returned type is not used; with url null, this call throws the
            // NullPointerException handled below.
            FeedAdapter.getMimeType(url);
            if (url.endsWith(".mkv") || url.endsWith(".mp4")) {
                return 1;
            }
            return 0;

        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType selects the layout.
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this adapter's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Scans the file first so the media store gives it a content uri, and only then, from the scan
     * callback, builds the ACTION_SEND chooser with that uri as the stream; the chooser opens once
     * the scan finishes, not when this method returns.
     */
    public void shareMedia(final String fileTitle, String decodedPath, final String shareType) {
        MediaScannerConnection.scanFile(this.activity, new String[]{decodedPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(shareType);
                intent.putExtra(Intent.EXTRA_SUBJECT, fileTitle);
                intent.putExtra(Intent.EXTRA_TITLE, fileTitle);
                // uri is null when the scan fails, and the share then carries no file.
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                FeedAdapter.this.activity.startActivity(Intent.createChooser(intent, "share"));
            }
        });
    }

    /**
     * Copies the post's fields into adapter fields and then fills the holder from them. If a key
     * is missing, the JSONException stops the copying partway, and the fields not yet reached keep
     * the values of the row bound before.
     */
    public void bindItem(final ViewHolder holder, int position) {

        try {
            JSONObject json = this.items.getJSONObject(position);
            this.imageUrl = json.getString("image");
            this.postId = json.getString("id");
            this.likeCount = json.getInt("likes");
            this.shareCount = json.getInt("shares");
            this.isLike = json.getInt("islike");
            this.title = json.getString("title");
            this.userName = json.getString("name");
            this.photoUrl = json.getString("photo");
            this.thumbnailUrl = json.getString("thumbnail");

            this.createdAt = json.getString("created_at");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("URLiS.....", "okkkk---" + this.thumbnailUrl);
        holder.usernameView.setText(this.userName);
        // An empty title takes up no space.
        if (this.title.equals("")) {
            holder.captionView.setVisibility(View.GONE);
        } else {
            holder.captionView.setVisibility(View.VISIBLE);
            holder.captionView.setText(this.title);
        }
        holder.likeCountView.setText(String.valueOf(this.likeCount));
        holder.shareCountView.setText(String.valueOf(this.shareCount));


        // created_at is read as yyyy-MM-dd HH:mm:ss in UTC, so the relative time is right whatever
        // the device's time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If parsing fails, date stays at the current time, so the row reads as just posted.
        Date date = new Date();
        try {
            date = fmt.parse(this.createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // TimeAgo turns the post time in milliseconds into relative wording for the row.
        String ago = com.github.marlonlom.utilities.timeago.TimeAgo.using(date.getTime());
        holder.postTimeView.setText(ago);
        Log.d("POSTTIME.." + ago, "okkkk");
        // The avatar shows the user_profile drawable until the photo loads, and the source image
        // is cached on disk.
        Glide.with(this.activity).load(this.photoUrl).asBitmap().placeholder(R.drawable.user_profile).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.userImage);
        // Sets the adapter-wide liked flag to this row's state, which the like handler reads on
        // its next tap, whichever row is tapped.
        if (this.isLike == 1) {
            Glide.with(this.activity).load(R.drawable.item_like).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.likeIcon);
            this.liked = true;
        } else {
            Glide.with(this.activity).load(R.drawable.item_dislike).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.likeIcon);
            this.liked = false;
        }
        // Picture rows load into mainImage; video rows hand the player a proxied link and load the
        // thumbnail.
        if (getItemViewType(position) == 0) {


            // Only .jpg, .jpeg, .png and .gif links load into mainImage. Other endings load nothing
            // here.
            if (this.imageUrl.endsWith(".jpg") || this.imageUrl.endsWith(".jpeg") || this.imageUrl.endsWith(".png")) {
                Glide.with(this.activity).load(this.imageUrl).centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mainImage);
            }
            // GIF links are loaded as animated GIFs with a cross-fade and their source data cached
            // on disk.
            if (this.imageUrl.endsWith(".gif")) {
                Log.d("GIF IMAGE IS....." + this.imageUrl, "Okkkkk");
                Glide.with(this.activity).load(this.imageUrl).asGif().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(holder.mainImage);
            }


        } else {
            // The player is given the proxy's local address instead of the remote link, so the
            // proxy fetches the video and caches it as it is played.
            String proxyUrl = FeedAdapter.videoProxy().getProxyUrl(this.imageUrl);


            holder.videoPlayer.setUp(proxyUrl, 1, new Object[]{""});


            // The thumbnail link is loaded into the player's own thumbnail view and shows until
            // playback starts.
            Glide.with(this.activity).load(this.thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.videoPlayer.thumbImageView);


        }


        // Positions are stored as boxed Integers that the click handlers cast back; they are fixed
        // at bind time, so if items shift without a rebind, a tag can point at a different post.
        holder.shareLayout.setTag(position);
        holder.saveLayout.setTag(position);
        holder.likeLayout.setTag(position);
        holder.imageContainer.setTag(position);
        holder.moreButton.setTag(position);

    }

    @Override
    public long getItemId(int position) {
        // The inherited method returns RecyclerView.NO_ID for every position.
        return super.getItemId(position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration in the constructor; unregistering a receiver that is not
        // registered makes the platform throw IllegalArgumentException, so this must run at most
        // once per adapter.
        this.activity.unregisterReceiver(this.downloadReceiver);
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1; any other type would leave layout at 0, which names
        // no layout resource, and inflation would fail.
        int layout = 0;
        switch (viewType) {
            case 0:
                layout = R.layout.display_data_image;
                break;
            case 1:
                layout = R.layout.display_data_video;
                break;
        }
        // Inflated without attaching to parent, so the RecyclerView adds the row itself when it
        // places it.
        View view = LayoutInflater.from(this.activity).inflate(layout, parent, false);
        return new ViewHolder(view);
    }
}
