/*
 * Binds a JSON array of posts to a RecyclerView, each row showing an author, a caption, a relative
 * post time, like and share counts and either an image or GIF or a video player. Row clicks open
 * the media full screen, save it to a folder on external storage, share it, toggle a like or
 * delete the post, and like, share and delete are reported to server endpoints through Volley
 * requests on the app's shared queue. Saving and sharing go through DownloadManager: the adapter
 * keeps the id, path and name of the latest download in fields, and a receiver registered in the
 * constructor shares the finished file unless skipShareOnComplete marks it as a save. The holders'
 * click listeners find their post through the position that bindPost stores as each button's view
 * tag, so a row must be bound before its buttons are used.
 */
package ixdanex.statusdownload.videowhatsapp.posts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import com.android.volley.VolleyLog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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

import ixdanex.statusdownload.videowhatsapp.R;
import ixdanex.statusdownload.videowhatsapp.ViewImageFullScreen;
import ixdanex.statusdownload.videowhatsapp.util.AppConfig;
import ixdanex.statusdownload.videowhatsapp.util.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a single holder class, PostViewHolder, for both view types; onBindViewHolder can cast to it
 * because createPostViewHolder builds nothing else.
 */
public class PostAdapter2 extends RecyclerView.Adapter {

    /**
     * Endpoints for like, share and delete, each made by appending a path to AppConfig.BASE_URL;
     * all three are sent as form POSTs carrying user_id and item_id, and deletePost receives
     * DELETE_URL as an argument from the delete dialog.
     */
    public static String LIKE_URL = AppConfig.BASE_URL + "/give_like";
    public static String SHARE_URL = AppConfig.BASE_URL + "/give_share";
    public static String DELETE_URL = AppConfig.BASE_URL + "/delete_post";
    private static final String TAG = PostAdapter2.class.getName();
    /**
     * Receives DownloadManager completion broadcasts; it is created and registered in the
     * constructor and unregistered in onDetachedFromRecyclerView.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Context for inflation, Glide, toasts, system services, the receiver registration and every
     * activity start, so each feature of the adapter goes through it.
     */
    Activity activity;
    /**
     * Sent as user_id with every server request and passed to the full-screen viewer.
     */
    String userId;

    /**
     * The data set; each element is a post object read by key (id, image, likes, shares, islike,
     * title, created_at, name, photo, thumbnail, user_id). A delete removes the element here,
     * which getItemCount then reflects.
     */
    JSONArray posts;

    /**
     * Scratch values for the row being bound: bindPost overwrites them from the post's JSON on
     * each call, so they hold the most recently bound row, not any particular one; postId is also
     * logged by the share click.
     */
    String imageUrl;
    String title;
    String createdAt;
    String userName;
    String thumbnail;
    String userPhoto;

    String postId;
    int likeCount;
    int shareCount;
    int isLiked;
    /**
     * One flag for the whole adapter, written by bindPost from the bound post's islike and flipped
     * by the like click, so it reflects whichever row touched it last.
     */
    boolean liked = false;
    File mediaFile ;

    /**
     * State of the most recent download: both download methods write the id on enqueue and the
     * path and file name just after, and the receiver shares only a completion whose id matches.
     * If a second download starts before the first finishes, only the second is scanned and
     * shared.
     */
    long downloadId;
    String downloadPath;
    String downloadFileName;
    /**
     * Scratch state for the save and share clicks: each click lists the folder again into
     * downloadedNames and checks whether the post's file name is already there.
     */
    File downloadDir;
    File listedFile;
    File[] downloadedFiles;
    List<String> downloadedNames;
    String downloadDirPath;
    String lastFileName;




    // Set when a download was started from the save button, so the finished file is not shared
    boolean skipShareOnComplete = false;



    /**
     * Builds and registers the completion receiver at once, so downloads started by any click can
     * be picked up later; the receiver reads downloadId, downloadPath, downloadFileName and
     * skipShareOnComplete when a broadcast arrives, not when it is created.
     */
    public PostAdapter2(Activity activity, JSONArray posts, String userId) {
        this.activity = activity;
        this.posts = posts;
        this.userId = userId;
        setHasStableIds(true);
        // Only completion broadcasts are delivered; there is no receiver for notification clicks
        // or progress.
        final IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Completions of other downloads, including ones queued elsewhere on the device,
                // carry different ids and fall through without any action.
                long lastDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == lastDownloadId) {
                    // Registers the finished file with the media scanner so gallery apps can list
                    // it; the scan result is only logged, and this step runs for saves and shares
                    // alike.
                    MediaScannerConnection.scanFile(activity, new String[]{downloadPath}, null, new MediaScannerConnection.OnScanCompletedListener()
                    {

                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
                    // A save leaves the flag true, so its file is kept without opening the
                    // chooser; the flag is cleared after a share here and again in startDownload.
                    if(!skipShareOnComplete) {
                        Log.d(TAG, "Stype==" + downloadPath);
                        // String.valueOf keeps a null result from getMimeType from throwing in the
                        // equals calls below.
                        String downloadPathMimeType = String.valueOf(getMimeType(downloadPath));

                        String downloadMType = "";
                        // The receiver's mapping is wider than the one in the share click. Listed
                        // image and video types get a wildcard, and everything else, an unknown type
                        // included, is shared as image/gif.
                        if (downloadPathMimeType.equals("image/jpeg")
                                || downloadPathMimeType.equals("image/jpg")
                                || downloadPathMimeType.equals("image/png")) {
                            downloadMType = "image/*";
                        } else if (downloadPathMimeType.equals("video/mp4")
                                || downloadPathMimeType.equals("video/x-matroska")
                                || downloadPathMimeType.equals("video/m4v")
                                || downloadPathMimeType.equals("video/mpeg")
                                || downloadPathMimeType.equals("video/mpg")) {
                            downloadMType = "video/*";
                        } else {
                            downloadMType = "image/gif";
                        }

                        // Shares under the stored file name and path, which belong to whichever
                        // download was started last.
                        shareFile(downloadFileName, downloadPath, downloadMType);
                        skipShareOnComplete = false;
                    }
                }
            }
        };
        // setHasStableIds(false) runs only when registration returns normally; if a
        // NullPointerException is thrown it is only printed and stable ids stay on.
        try {
            activity.registerReceiver(downloadReceiver, filter);
            setHasStableIds(false);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }
    /**
     * Turns the path into a file URI, takes the extension from it and maps that through the
     * platform MIME table. Example: a path ending in clip.mp4 gives extension mp4 and video/mp4;
     * an extension the table does not know gives null. It is also called with download URLs, where
     * only the text after the last dot matters.
     */
    public static String getMimeType(String url) {
        String extension= Uri.fromFile(new File(url)).toString();
        extension = MimeTypeMap.getFileExtensionFromUrl(extension);
        Log.d("ASD","Extenstionr---"+extension);
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }


    /**
     * Queues a download into the app's folder under fileName and records it as the current
     * download; used by the share click, so the receiver opens the chooser when it completes.
     * Returns right after queueing, with a toast saying which kind of media started.
     */
    private void startDownload(String url,String titleFile,String fileName) {
        Log.d(TAG,"DOWNLOAD URL MIME TYPE=="+getMimeType(url));
        // Target folder on external storage named by the download_file string; mkdirs leaves an
        // existing folder as it is and its result is not checked.
        File rootDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+activity.getResources().getString(R.string.download_file));
        rootDir.mkdirs();
        String msgToastShow = "";
        // The checks are case-sensitive, except for GIF. The file keeps the given name; only the
        // toast text differs.
        if (url.endsWith(".jpg")||url.endsWith(".png")||url.endsWith("jpeg")){
            msgToastShow = "Image Download Started";
        }
        else  if(url.endsWith(".gif")||url.endsWith(".GIF")){
            msgToastShow = "Gif Download Started";
        }
        else{
            msgToastShow = "Video Download Started";
        }

        // DownloadManager writes straight to this file URI; the name is used as given, and whether
        // a file with that name already exists is checked by the callers, not here.
        File file = new File(rootDir, fileName);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(titleFile);
        request.setDestinationUri(Uri.fromFile(file));
        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the transfer runs in the system service and its end arrives as
        // the broadcast handled by downloadReceiver.
        downloadId = downloadManager.enqueue(request);
        // Downloads started here are for sharing, so the finished file opens the chooser.
        skipShareOnComplete = false;
        // Polls the download manager until this download succeeds, fails or is removed
        final long queuedId = downloadId;
        // The thread polls with its own copy of the id in queuedId, so a later download
        // overwriting downloadId does not redirect it; it reads status only and writes none of the
        // adapter's fields.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query().setFilterById(queuedId);
                    // The query is filtered to this download's id, so its row is the only one.
                    Cursor cursor = downloadManager.query(q);
                    // A missing row means no download with this id exists any longer; the cursor
                    // is closed before leaving the thread.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // The loop ends when the row reports STATUS_SUCCESSFUL or STATUS_FAILED.
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }
                    // A zero total is skipped so the percentage below never divides by zero.
                    if(bytes_total == 0){}else{

                    // Multiplying by 100L does the arithmetic in long: at 30,000,000 of 60,000,000
                    // bytes, 30,000,000 × 100 would pass the int limit of 2,147,483,647, while the
                    // long product 3,000,000,000 divided by 60,000,000 gives 50.
                    final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    }
                    // Closed on every round, so each query's cursor is released before the next
                    // query.
                    cursor.close();
                }
            }

        });
        thread.start();
        // Written after enqueue on the UI thread; the receiver also runs on the UI thread, so it
        // cannot handle the completion before these fields are set.
        downloadPath=file.getAbsolutePath();
        downloadFileName=fileName;
        Toast.makeText(activity, msgToastShow, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same download steps as startDownload, used by the save click; it differs in giving a null
     * name a random default and in leaving skipShareOnComplete alone, so the caller sets the flag
     * itself afterwards.
     */
    private void startDownloadWithDefaultName(String url,String titleFile,String fileName) {
        Log.d(TAG,"DOWNLOAD URL MIME TYPE=="+getMimeType(url));
        if(fileName==null){
            // nextInt(10000) yields 0 to 9999, giving names such as Download_4821; the default
            // name has no extension and is not checked against the folder.
            fileName="Download_"+new Random().nextInt(10000);
        }
        File rootDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+activity.getResources().getString(R.string.download_file));
        rootDir.mkdirs();
        String msgToastShow = "";
        if (url.endsWith(".jpg")||url.endsWith(".png")||url.endsWith("jpeg")){
            msgToastShow = "Image Download Started";
        }
        else  if(url.endsWith(".gif")||url.endsWith(".GIF")){
            msgToastShow = "Gif Download Started";
        }
        else{
            msgToastShow = "Video Download Started";
        }

        File file = new File(rootDir, fileName);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(titleFile);
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The save click sets skipShareOnComplete right after this method returns; both run in the
        // same click on the UI thread, so the flag is set before the completion broadcast can be
        // handled.
        downloadId = downloadManager.enqueue(request);
        // Polls the download manager until this download succeeds, fails or is removed
        final long queuedId = downloadId;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query().setFilterById(queuedId);
                    Cursor cursor = downloadManager.query(q);
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }
                    if(bytes_total == 0){}else{

                        final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    cursor.close();
                }
            }

        });
        thread.start();
        downloadPath=file.getAbsolutePath();
        downloadFileName=fileName;
        Toast.makeText(activity, msgToastShow, Toast.LENGTH_SHORT).show();
    }


    /**
     * Asks the connectivity service for the active network; no active network (null) or one that
     * is not connected gives false. Clicks use the answer only to choose between starting work and
     * an offline toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Checks five permissions and, when any is missing, asks for all missing ones at once with
     * request code 1 and returns false; callers then do nothing, so the user has to tap again
     * after granting. True means all five are already granted.
     */
    private boolean requestPermissions(){
        int networkCheck =
                ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.INTERNET);
        int networkStateCheck =
                ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_NETWORK_STATE);
        int readCheck =
                ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        int storageCheck =
                ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int wakeCheck =
                ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WAKE_LOCK);

        // The request array follows the order of the checks below: INTERNET, read storage, write
        // storage, network state, wake lock.
        List<String> permissionsNeeded = new ArrayList<>();

        if (networkCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.INTERNET);
        }

        if (readCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (storageCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (networkStateCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (wakeCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WAKE_LOCK);
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    activity,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    1);
            return false;
        }
        return true;
    }



    /**
     * Picks the layout from the image URL: a URL ending in .mkv or .mp4 gives 1 (video), anything
     * else 0 (image). The test is case-sensitive, so clip.MP4 gives 0. A missing image key leaves
     * imageUrl null; the NullPointerException from getMimeType or endsWith is caught and the row
     * falls back to 0.
     */
    @Override
    public int getItemViewType(int position) {
        String imageUrl = null;
        try {
            JSONObject currentPost = posts.getJSONObject(position);
            imageUrl = currentPost.getString("image");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try {
            String mimeTypeExt = getMimeType(imageUrl);
            if (imageUrl.endsWith(".mkv")
                    || imageUrl.endsWith(".mp4") ) {
                return 1;
            } else {
                return 0;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Delegates to createPostViewHolder, which maps the view type to a layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    /**
     * Returns RecyclerView's default value, NO_ID, so items are not identified by id.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Fills the holder from the post at this position; the cast holds because every holder comes
     * from createPostViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPost((PostViewHolder) holder, position);

    }

    /**
     * Counts the posts still in the array, so a delete shrinks it at once.
     */
    @Override
    public int getItemCount() {
        return posts.length();
    }

    /**
     * Pairs with the registration in the constructor; after detaching no completion broadcast
     * reaches this adapter, and attaching it again does not register the receiver anew.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        activity.unregisterReceiver(downloadReceiver);
    }

    /**
     * Views are found by id in whichever layout was inflated, so a view absent from that layout
     * stays null; bindPost touches mainImage only for type 0 and videoPlayer only for type 1.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        ImageView mainImage;
        RelativeLayout mediaLayout;
        ImageView moreButton;

        LinearLayout shareLayout;
        LinearLayout likeLayout;
        LinearLayout saveLayout;

        TextView shareCountText;
        TextView likeCountText;
        TextView captionText;
        TextView postTimeText;
        ImageView likeIcon;
        TextView usernameText;
        CircleImageView userImage;
        JZVideoPlayerStandard videoPlayer;

        public PostViewHolder(View itemView) {
            super(itemView);
            mainImage = (ImageView) itemView.findViewById(R.id.iv_main);
            saveLayout = (LinearLayout) itemView.findViewById(R.id.rl_save);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.rl_share);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.rl_like);
            videoPlayer = (JZVideoPlayerStandard) itemView.findViewById(R.id.video);

            captionText = (TextView) itemView.findViewById(R.id.tv_caption);
            mediaLayout = (RelativeLayout) itemView.findViewById(R.id.image);
            moreButton = (ImageView) itemView.findViewById(R.id.more);
            shareCountText = (TextView) itemView.findViewById(R.id.tv_share);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            usernameText = (TextView) itemView.findViewById(R.id.tv_username);
            userImage = (CircleImageView) itemView.findViewById(R.id.cv_userimage);
            postTimeText = (TextView) itemView.findViewById(R.id.posttime);
            // These listeners are attached once per holder, not per bind; each reads its row from
            // the clicked view's tag, which bindPost sets, so a recycled holder acts on the post
            // it currently shows.
            mediaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The tag is the position boxed as an Integer by bindPost; the cast
                        // unboxes it.
                        JSONObject currentPost = posts.getJSONObject((int)v.getTag());
                        String itemid=currentPost.getString("id");
                        String fullImage=currentPost.getString("image");
                        Log.i("Item Id....."+itemid,"Okkkkk");
                        // The viewer receives only the user id and the image URL; itemid is just
                        // logged.
                        Intent intent = new Intent(activity, ViewImageFullScreen.class);
                        intent.putExtra("user_id",userId);
                        intent.putExtra("image",fullImage);
                        activity.startActivity(intent);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below API 23 storage permission is granted at install, so the save runs at
                    // once; from 23 on the same steps run only after requestPermissions confirms
                    // every permission is granted.
                    if (Build.VERSION.SDK_INT < 23) {
                        try{
                            JSONObject currentPost = posts.getJSONObject((int)v.getTag());
                            String urlVal = currentPost.getString("image");
                            // The file name is the text after the last slash: a URL ending in
                            // /media/a1.jpg gives a1.jpg, and a URL without a slash keeps the
                            // whole string, because lastIndexOf returns -1 and substring(0) keeps
                            // all of it.
                            String fileVal = urlVal.substring(
                                    urlVal.lastIndexOf('/') + 1);
                            Log.d("URL...." + fileVal, "");
                            // rootDirFile and downloadDir point at the same folder; mkdirs makes
                            // sure it exists before it is listed below.
                            File rootDirFile = new File(
                                    Environment.getExternalStorageDirectory()
                                            .toString()
                                            + "/"
                                            + activity.getResources()
                                            .getString(R.string.download_file));
                            rootDirFile.mkdirs();

                            downloadDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+activity.getResources().getString(R.string.download_file));
                            downloadDirPath = downloadDir.getAbsolutePath();
                            if (downloadDir != null) {
                                String downloadDirState = Environment
                                        .getExternalStorageState();
                                downloadedNames = new ArrayList<>();
                                // When external storage is not mounted or the path is not a
                                // directory, nothing happens, not even a toast.
                                if (Environment.MEDIA_MOUNTED.equals(downloadDirState)
                                        && downloadDir.isDirectory()) {
                                    // Collects every entry name in the folder, files and
                                    // subfolders alike; lastFileName ends up holding the last
                                    // entry listed.
                                    downloadedFiles = downloadDir.listFiles();

                                    int count = downloadedFiles.length;
                                    for (int i = 0; i < count; i++) {
                                        listedFile = downloadedFiles[i];
                                        lastFileName = listedFile.getName();
                                        downloadedNames.add(listedFile.getName());
                                    }

                                    Log.d("Filename..." + downloadedNames, "okk");

                                    // Only the file name is compared, not size or content, so any
                                    // earlier file with that name, whether saved or shared, counts
                                    // as already downloaded.
                                    if(downloadedNames.contains(fileVal)){
                                        Toast.makeText(activity, "Already Downloded...", Toast.LENGTH_SHORT).show();
                                    }else{
                                        if (isNetworkAvailable()) {
                                            // Downloads under the URL's own file name with the app
                                            // name as the notification title; the flag set on the
                                            // next line keeps the receiver from sharing the
                                            // result.
                                            startDownloadWithDefaultName(urlVal,activity.getString(R.string.app_name),fileVal);
                                            skipShareOnComplete=true;
                                        } else
                                            Toast.makeText(activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }


                        }catch (JSONException jE){
                            jE.printStackTrace();
                        }
                    }
                    else {
                        if (requestPermissions()) {
                            try{
                                // Same steps as the branch for older platforms, reached only once
                                // all permissions are granted.
                                JSONObject currentPost = posts.getJSONObject((int)v.getTag());
                                String urlVal = currentPost.getString("image");
                                String fileVal = urlVal.substring(
                                        urlVal.lastIndexOf('/') + 1);
                                Log.d("URL...." + fileVal, "");
                                File rootDirFile = new File(
                                        Environment.getExternalStorageDirectory()
                                                .toString()
                                                + "/"
                                                + activity.getResources()
                                                .getString(R.string.download_file));
                                rootDirFile.mkdirs();

                                downloadDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+activity.getResources().getString(R.string.download_file));
                                downloadDirPath = downloadDir.getAbsolutePath();
                                if (downloadDir != null) {
                                    String downloadDirState = Environment
                                            .getExternalStorageState();
                                    downloadedNames = new ArrayList<>();
                                    if (Environment.MEDIA_MOUNTED.equals(downloadDirState)
                                            && downloadDir.isDirectory()) {
                                        downloadedFiles = downloadDir.listFiles();

                                        int count = downloadedFiles.length;
                                        for (int i = 0; i < count; i++) {
                                            listedFile = downloadedFiles[i];
                                            lastFileName = listedFile.getName();
                                            downloadedNames.add(listedFile.getName());
                                        }

                                        Log.d("Filename..." + downloadedNames, "okk");

                                        if(downloadedNames.contains(fileVal)){
                                            Toast.makeText(activity, "Already Downloded...", Toast.LENGTH_SHORT).show();
                                        }else{
                                            if (isNetworkAvailable()) {
                                                startDownloadWithDefaultName(urlVal,activity.getString(R.string.app_name),fileVal);
                                                skipShareOnComplete=true;
                                            } else
                                                Toast.makeText(activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }


                            }catch (JSONException jE){
                                jE.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Shares the post's file: a copy already in the folder is shared at once, otherwise it
            // is downloaded and the receiver shares it on completion; in either case the share is
            // then reported to SHARE_URL.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT < 23) {
                        Log.i("Item Id....."+postId,"Okkkkk");
                        try {
                            JSONObject currentPost = posts.getJSONObject((int)v.getTag());
                            String itemid=currentPost.getString("id");
                            String urlVal = currentPost.getString("image");
                            int shareCount=currentPost.getInt("shares");
                            Log.d("ID...." + itemid, "Okkkk");

                            String fileVal = urlVal.substring(
                                    urlVal.lastIndexOf('/') + 1);
                            Log.d("URL...." + fileVal, "");

                            // extVal is the text from the last dot on, such as .mp4 for a URL
                            // ending in clip.mp4; it is only logged and tested for emptiness.
                            String extVal = urlVal.substring(
                                    urlVal.lastIndexOf("."));
                            Log.d(TAG, "Extension=" + extVal);
                            // splitExt is used only for the generated Sharing- name: .jpg for jpg,
                            // jpeg and png URLs, .gif for gif, otherwise .mp4, so a png URL would
                            // be saved as Sharing-512.jpg.
                            String splitExt = ".mp4";
                            if (urlVal.endsWith(".jpg")
                                    || urlVal.endsWith(".png")
                                    || urlVal.endsWith("jpeg")) {
                                splitExt = ".jpg";
                            } else if (urlVal.endsWith(".gif")
                                    || urlVal.endsWith(".GIF")) {
                                splitExt = ".gif";
                            }

                            // A number from 0 to 9999; with 512 the generated name is Sharing-512
                            // plus splitExt, and that name is not checked against the folder.
                            int fileIds = new Random()
                                    .nextInt(10000);
                            // With an empty extension the generated name is used and the folder is
                            // not searched; otherwise the URL's own file name is looked up in the
                            // folder.
                            if (extVal.equals("") && extVal.length() == 0) {
                                startDownload(urlVal,activity.getString(R.string.app_name),"Sharing-"+fileIds+splitExt);
                            } else {


                                File rootDirFile = new File(
                                        Environment.getExternalStorageDirectory()
                                                .toString()
                                                + "/"
                                                + activity.getResources()
                                                .getString(R.string.download_file));
                                rootDirFile.mkdirs();

                                downloadDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+activity.getResources().getString(R.string.download_file));
                                downloadDirPath = downloadDir.getAbsolutePath();
                                if (downloadDir != null) {
                                    String downloadDirState = Environment
                                            .getExternalStorageState();
                                    downloadedNames = new ArrayList<>();
                                    if (Environment.MEDIA_MOUNTED.equals(downloadDirState)
                                            && downloadDir.isDirectory()) {
                                        downloadedFiles = downloadDir.listFiles();

                                        int count = downloadedFiles.length;
                                        for (int i = 0; i < count; i++) {
                                            listedFile = downloadedFiles[i];
                                            mediaFile = new File(fileVal);
                                            lastFileName = listedFile.getName();
                                            downloadedNames.add(listedFile.getName());
                                        }
                                        Log.d("Filename..." + downloadedNames, "okk");


                                        // A name already in the folder is shared straight away
                                        // with no download; its MIME type comes from the local
                                        // path's extension, not from the server.
                                        if (downloadedNames.contains(fileVal)) {
                                            String downloadPathMimeType = String.valueOf(getMimeType(downloadDirPath + "/"
                                                    + fileVal));

                                            String downloadMType = "";
                                            // jpeg and png are shared as images, mp4 and mkv as
                                            // videos. Any other type is shared as image/gif.
                                            if (downloadPathMimeType.equals("image/jpeg")
                                                    || downloadPathMimeType.equals("image/png")) {
                                                downloadMType = "image/*";
                                            } else if (downloadPathMimeType.equals("video/mp4")
                                                    || downloadPathMimeType.equals("video/x-matroska")) {
                                                downloadMType = "video/*";
                                            } else {
                                                downloadMType = "image/gif";
                                            }
                                            shareFile(fileVal,downloadDirPath + "/"
                                                    + fileVal,downloadMType);
                                            skipShareOnComplete = false;
                                        } else {
                                            if (isNetworkAvailable()) {
                                                // startDownload clears skipShareOnComplete, so the
                                                // receiver opens the chooser once the file arrives.
                                                startDownload(urlVal,activity.getString(R.string.app_name),fileVal);
                                            } else
                                                Toast.makeText(activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            }


                            // Sent whether the file was shared now, queued for download, or
                            // neither; the server's count then replaces the share count shown in
                            // this holder.
                            StringRequest shareApiRequest = new StringRequest(
                                    Request.Method.POST, SHARE_URL, new Response.Listener<String>() {


                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        // A reply without a numeric count throws JSONException,
                                        // which is only printed, and the old count stays.
                                        shareCountText.setText(
                                                String.valueOf(json.getInt("count")));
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

                                // No extra headers are added; getParams supplies the form body.
                                @Override
                                public Map<String, String> getHeaders()  {
                                    HashMap<String, String> headers = new HashMap<>();
                                    return headers;
                                }


                                // The form fields user_id and item_id tell the server who shared
                                // which post.
                                @Override
                                protected Map<String, String> getParams() {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("user_id", userId);
                                    params.put("item_id", itemid);
                                    return params;
                                }
                            };
                            // Queued on the app's shared Volley queue from AppController; the
                            // listeners are delivered on the UI thread, which lets them set text
                            // views directly.
                            AppController.getInstance().addToRequestQueue(shareApiRequest);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Same steps as the branch for older platforms, reached only once
                        // requestPermissions reports all permissions granted.
                        if (requestPermissions()) {
                            Log.i("Item Id....."+postId,"Okkkkk");
                            try {
                                JSONObject currentPost = posts.getJSONObject((int)v.getTag());
                                String itemid=currentPost.getString("id");
                                String urlVal = currentPost.getString("image");
                                int shareCount=currentPost.getInt("shares");
                                Log.d("ID...." + itemid, "Okkkk");

                                String fileVal = urlVal.substring(
                                        urlVal.lastIndexOf('/') + 1);
                                Log.d("URL...." + fileVal, "");

                                String extVal = urlVal.substring(
                                        urlVal.lastIndexOf("."));
                                Log.d(TAG, "Extension=" + extVal);
                                String splitExt = ".mp4";
                                if (urlVal.endsWith(".jpg")
                                        || urlVal.endsWith(".png")
                                        || urlVal.endsWith("jpeg")) {
                                    splitExt = ".jpg";
                                } else if (urlVal.endsWith(".gif")
                                        || urlVal.endsWith(".GIF")) {
                                    splitExt = ".gif";
                                }

                                int fileIds = new Random()
                                        .nextInt(10000);
                                if (extVal.equals("") && extVal.length() == 0) {
                                    startDownload(urlVal,activity.getString(R.string.app_name),"Sharing-"+fileIds+splitExt);
                                } else {


                                    File rootDirFile = new File(
                                            Environment.getExternalStorageDirectory()
                                                    .toString()
                                                    + "/"
                                                    + activity.getResources()
                                                    .getString(R.string.download_file));
                                    rootDirFile.mkdirs();

                                    downloadDir = new File(Environment.getExternalStorageDirectory().toString()+"/"+activity.getResources().getString(R.string.download_file));
                                    downloadDirPath = downloadDir.getAbsolutePath();
                                    if (downloadDir != null) {
                                        String downloadDirState = Environment
                                                .getExternalStorageState();
                                        downloadedNames = new ArrayList<>();
                                        if (Environment.MEDIA_MOUNTED.equals(downloadDirState)
                                                && downloadDir.isDirectory()) {
                                            downloadedFiles = downloadDir.listFiles();

                                            int count = downloadedFiles.length;
                                            for (int i = 0; i < count; i++) {
                                                listedFile = downloadedFiles[i];
                                                mediaFile = new File(fileVal);
                                                lastFileName = listedFile.getName();
                                                downloadedNames.add(listedFile.getName());
                                            }
                                            Log.d("Filename..." + downloadedNames, "okk");


                                            if (downloadedNames.contains(fileVal)) {
                                                String downloadPathMimeType = String.valueOf(getMimeType(downloadDirPath + "/"
                                                        + fileVal));

                                                String downloadMType = "";
                                                if (downloadPathMimeType.equals("image/jpeg")
                                                        || downloadPathMimeType.equals("image/png")) {
                                                    downloadMType = "image/*";
                                                } else if (downloadPathMimeType.equals("video/mp4")
                                                        || downloadPathMimeType.equals("video/x-matroska")) {
                                                    downloadMType = "video/*";
                                                } else {
                                                    downloadMType = "image/gif";
                                                }
                                                shareFile(fileVal,downloadDirPath + "/"
                                                        + fileVal,downloadMType);
                                                skipShareOnComplete = false;
                                            } else {
                                                if (isNetworkAvailable()) {
                                                    startDownload(urlVal,activity.getString(R.string.app_name),fileVal);
                                                } else
                                                    Toast.makeText(activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }
                                }


                                StringRequest shareApiRequest = new StringRequest(
                                        Request.Method.POST, SHARE_URL, new Response.Listener<String>() {


                                    @Override
                                    public void onResponse(String s) {
                                        try {
                                            JSONObject json = new JSONObject(s);
                                            shareCountText.setText(
                                                    String.valueOf(json.getInt("count")));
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
                                    public Map<String, String> getHeaders()  {
                                        HashMap<String, String> headers = new HashMap<>();
                                        return headers;
                                    }


                                    @Override
                                    protected Map<String, String> getParams() {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("user_id", userId);
                                        params.put("item_id", itemid);
                                        return params;
                                    }
                                };
                                AppController.getInstance().addToRequestQueue(shareApiRequest);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });

            // Toggles the like for the clicked post: the icon and count change locally first, then
            // the server's reply sets the final state. Offline, only a toast is shown and nothing
            // changes.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isNetworkAvailable()) {
                        try {
                            // islike and likes come from the post JSON as it was loaded; this
                            // click never writes them back, so repeated clicks start from the same
                            // values.
                            final JSONObject currentPost = posts.getJSONObject((int) v.getTag());
                            final String itemid = currentPost.getString("id");
                            final int islikeval = currentPost.getInt("islike");
                            final int likeCount = currentPost.getInt("likes");
                            Log.d("LIKE...." + liked, "okkkk");
                            Log.d("ISLIKE...." + islikeval, "okkkk");
                            Log.d("LIKES...." + likeCount, "okkkk");

                            // Local update before the server answers: with likes 7 and islike 0
                            // while liked is false, the liked icon and 8 are shown; with islike 1
                            // while liked is true, the unliked icon and 6. Any other mix leaves
                            // the icon and count to the server's reply.
                            if (!liked && (islikeval == 0)) {
                                Glide.with(activity)
                                        .load(R.drawable.item_like)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(likeIcon);
                                likeCountText.setText(String.valueOf(likeCount + 1));
                                liked = true;
                            } else if (liked && (islikeval == 1)) {
                                Glide.with(activity)
                                        .load(R.drawable.item_dislike)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(likeIcon);
                                likeCountText.setText(String.valueOf(likeCount - 1));
                                liked = false;
                            }


                            // The server decides the final state: its islike text switches the
                            // icon and its count replaces the number, overriding the local guess
                            // above.
                            StringRequest likeRequest = new StringRequest(Request.Method.POST,
                                    LIKE_URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        Log.d("RETURNSTATUS..." + jsonObject.getString("islike"), "okk");
                                        // islike is compared as the text true or false; any other
                                        // value leaves the icon as it is, but the count is still
                                        // applied.
                                        if (jsonObject.getString("islike").equals("true")) {
                                            Glide.with(activity)
                                                    .load(R.drawable.item_like)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(likeIcon);
                                        } else if (jsonObject.getString("islike").equals("false")) {
                                            Glide.with(activity)
                                                    .load(R.drawable.item_dislike)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(likeIcon);
                                        }
                                        likeCountText.setText(
                                                String.valueOf(jsonObject.getInt("count")));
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
                                    HashMap<String, String> headers = new HashMap<>();
                                    return headers;
                                }

                                @Override
                                protected Map<String, String> getParams() {
                                    HashMap<String, String> params = new HashMap<>();
                                    // The same two fields as the share request, identifying the
                                    // user and the post.
                                    params.put("user_id", userId);
                                    params.put("item_id", itemid);
                                    return params;
                                }

                            };

                            AppController.getInstance().addToRequestQueue(likeRequest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // No request is sent and no local change is made when there is no
                        // connection.
                        Toast.makeText(activity, "There is no internet connection..", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }

    /**
     * Posts a delete for item_id with the user id and the keyword string resource; the parameter
     * DELETE_URL hides the static field of the same name, and the delete dialog passes that field.
     * The reply is only logged, so the caller learns nothing about success or failure.
     */
    public void deletePost( String DELETE_URL , final String item_id){
        StringRequest deleteRequest = new StringRequest(Request.Method.POST,DELETE_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
            try {
                        JSONObject responseObj = new JSONObject(s);
                        Log.d("AASd","Delete Item Caledd res---"+(responseObj));
                    } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }) {

            @Override
            public Map<String, String> getHeaders()  {
                HashMap<String, String> headers = new HashMap<>();
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("item_id", item_id);
                // The keyword comes from the app's string resources and is sent only with deletes.
                params.put("keyword", activity.getString(R.string.keyword));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(deleteRequest);
    }

    /**
     * Type 0 inflates the image layout and type 1 the video layout; these are the only two values
     * getItemViewType returns.
     */
    public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(activity).inflate(R.layout.display_data_image, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.display_data_video, parent, false);
                break;
        }

        return new PostViewHolder(view);
    }

    /**
     * Scans the file first and builds the share intent inside the scan callback, because the
     * EXTRA_STREAM it attaches is the content URI the scanner hands back, not the file path.
     */
    public void shareFile(final String titleofshare, final String urlval, final String mimetype) {


        MediaScannerConnection.scanFile(activity,
                new String[] {urlval}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(
                                Intent.ACTION_SEND);
                        shareIntent.setType(mimetype);
                        shareIntent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                titleofshare);
                        shareIntent.putExtra(Intent.EXTRA_TITLE,
                                titleofshare);
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                uri);
                        shareIntent
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        // titleofshare goes into both the subject and title extras; the chooser
                        // itself is titled share.
                        activity.startActivity(Intent.createChooser(
                                shareIntent, "share"));

                    }
                });

    }

    /**
     * Reads the post into the adapter's scratch fields, then fills the holder's texts, icons and
     * media and tags the buttons with the position. Called for every bind, so every view it sets
     * may still show a previous post when it starts.
     */
    public void bindPost(final PostViewHolder holder, final int position) {

        try {

            // A missing key throws and skips the reads after it, so the later fields keep the
            // previous row's values; a post without thumbnail, for example, shows the thumbnail of
            // the row bound before it.
            JSONObject post = posts.getJSONObject(position);
            imageUrl = post.getString("image");
            postId = post.getString("id");
            likeCount = post.getInt("likes");
            shareCount = post.getInt("shares");
            isLiked = post.getInt("islike");
            title = post.getString("title");
            createdAt = post.getString("created_at");
            userName = post.getString("name");
            userPhoto = post.getString("photo");
            thumbnail = post.getString("thumbnail");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("URLiS.....","okkkk---"+thumbnail);



        holder.usernameText.setText(userName);
        // An empty title hides the caption; VISIBLE is set again in the other branch because a
        // recycled holder may have been hidden by an earlier post.
        if(title.equals("")){
            holder.captionText.setVisibility(View.GONE);
        }else{
            holder.captionText.setVisibility(View.VISIBLE);
            holder.captionText.setText(title);
        }


        // Counts come straight from the JSON; a later like or share reply overwrites these views
        // directly.
        holder.likeCountText.setText(String.valueOf(likeCount));
        holder.shareCountText.setText(String.valueOf(shareCount));

        // created_at is parsed as UTC in yyyy-MM-dd HH:mm:ss; Locale.US keeps parsing independent
        // of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If parsing fails, date stays at the moment of binding, so the label shows the time
        // elapsed since then.
        Date date = new Date();
        try {
            date = sdf.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // TimeAgo turns the epoch milliseconds into a relative label for the post time view.
        String timeAgo = com.github.marlonlom.utilities.timeago.TimeAgo.using(date.getTime());
        holder.postTimeText.setText(timeAgo);
        Log.d("POSTTIME.."+timeAgo,"okkkk");



        // The user photo shows the user_profile placeholder while it loads.
        Glide.with(activity)
                .load(userPhoto)
                .asBitmap()
                .placeholder(R.drawable.user_profile)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.userImage);
        // Both branches load an icon and set liked, so a recycled holder never keeps the previous
        // post's like icon.
        if(isLiked == 1) {
            Glide.with(activity)
                    .load(R.drawable.item_like)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.likeIcon);
            liked = true;
        }else{
            Glide.with(activity)
                    .load(R.drawable.item_dislike)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.likeIcon);
            liked = false;
        }
        // Recomputing the type from posts matches the layout this holder was built with, because
        // the type depends only on the image URL at this position.
        if(getItemViewType(position) == 0) {
            // Only URLs ending in .jpg, .jpeg, .png or .gif are loaded into mainImage.
            if (imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg") || imageUrl.endsWith(".png")) {
                Glide.with(activity)
                        .load(imageUrl)
                        .placeholder(R.drawable.loading)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(holder.mainImage);

            }
            // A .gif URL loads as an animated GIF with the SOURCE cache; other endings, such as
            // upper-case .JPG, load nothing, and mainImage keeps whatever a recycled holder showed
            // before.
            if (imageUrl.endsWith(".gif")) {
                Log.d("GIF IMAGE IS....."+imageUrl,"Okkkkk");
                Glide.with(activity)
                        .load(imageUrl)
                        .asGif()
                        .centerCrop()
                        .placeholder(R.drawable.loading)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(holder.mainImage);
            }


        }else{

            // The post's thumbnail field supplies the still image for video rows.
            String imageUrlVideo =  thumbnail;
            // Videos are played through the app's one local caching proxy. The player is given the
            // proxy's local URL, not the original one.
            String proxyUrl = FeedAdapter.videoProxy().getProxyUrl(imageUrl);
            holder.videoPlayer.setUp(proxyUrl, 1, "");



            // The thumbnail is loaded into the player's own thumbImageView.
            Glide.with(activity)
                    .load(imageUrlVideo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.videoPlayer.thumbImageView);

        }

        // Tags carry the position for the holder's click listeners; they are reset on every bind,
        // so after a removal the rebind from notifyItemRangeChanged points them at the new
        // positions.
        holder.shareLayout.setTag(position);
        holder.saveLayout.setTag(position);
        holder.likeLayout.setTag(position);
        holder.mediaLayout.setTag(position);



        // Unlike the other buttons, this listener is attached on every bind and captures position
        // directly instead of reading a tag.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(activity, holder.moreButton);
                popup.getMenuInflater().inflate(R.menu.delete_item_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Only the delete_item entry does anything; returning false reports the
                        // menu click as not consumed.
                        if (item.getItemId() == R.id.delete_item) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Alert!!");
                            builder.setMessage("Are you sure to delete this Post!");
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The post is removed locally right after the request is
                                    // queued, before the server answers, and the success toast is
                                    // shown regardless of the reply.
                                    try {
                                        JSONObject post = posts.getJSONObject(position);
                                        String item_id = post.getString("id");
                                        String userVal = post.getString("user_id");
                                        Log.i("Item Id....." + item_id, "Okkkkk");
                                        deletePost(DELETE_URL, item_id);
                                        // JSONArray.remove exists from API level 19; on older
                                        // platforms the NoSuchMethodError caught below leaves the
                                        // row in place even though the delete request was already
                                        // sent.
                                        posts.remove(position);
                                        notifyItemRemoved(position);
                                        // Rebinding every row from this position on refreshes the
                                        // positions captured in their tags and delete listeners,
                                        // which shifted down by one: after removing row 2 of 5,
                                        // the old rows 3 and 4 become 2 and 3.
                                        notifyItemRangeChanged(position, getItemCount());


                                        Toast.makeText(activity, "Deleted Successfully...", Toast.LENGTH_LONG).show();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NoSuchMethodError e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }
}
