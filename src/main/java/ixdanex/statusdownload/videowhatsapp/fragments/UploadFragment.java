/*
 * Lets the user choose an image, video or gif from a picker, take a photo with the camera, or
 * receive a file path in the fragment arguments, previews that media, and sends it with a caption,
 * a language and ids as a multipart POST through the upload service. Images are first re-encoded
 * by compressImage into a size-capped JPEG on external storage, and videos get a 400-pixel JPEG
 * frame saved as a separate thumbnail. The fields filePath, fileType, thumbnailPath and userId are
 * filled by onCreateView or onActivityResult and read by the done button's click handler, which
 * calls uploadFile and then clears the form. onAttach must store the activity before onCreateView
 * runs, because onCreateView reads preferences through it and registers a local broadcast receiver
 * that onDestroyView unregisters.
 */
package ixdanex.statusdownload.videowhatsapp.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ixdanex.statusdownload.videowhatsapp.Main_Activity_Page;
import ixdanex.statusdownload.videowhatsapp.R;
import ixdanex.statusdownload.videowhatsapp.util.AppConfig;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

/**
 * The fragment is also the click listener for the four media buttons, and onClick tells them apart
 * by view id.
 */
public class UploadFragment extends Fragment implements View.OnClickListener {

    /**
     * Static and built from AppConfig.BASE_URL when the class loads; both request builders in
     * uploadFile read it each time an upload starts.
     */
    public static String uploadUrl = AppConfig.BASE_URL + "/fileupload";
    public static String defaultUploadUrl = "http://203.0.113.10/ImagesAPI/public/fileupload";

    ImageView videoView, gifView, imageView, previewView, cameraView;
    Activity activity;
    /**
     * filePath is the local file sent as the "file" part. fileType is "image", "video" or "gif"
     * and is sent as "filetype". thumbnailPath is only attached when filePath has a video
     * extension.
     */
    String filePath, fileType, postText, uploadId, userId, thumbnailPath;

    RelativeLayout doneLayout;
    /**
     * Tells the camera result apart from the picker results, which all use request code 1 in
     * onClick and onActivityResult.
     */
    private int cameraRequestCode = 111;
    private final int pickRequestCode = 2;
    /**
     * Stays empty until the done button copies the spinner text into it, and an empty value stops
     * the upload.
     */
    String language = "";

    LinearLayout optionsLayout;
    SharedPreferences prefs;
    ProgressBar progressBar;

    EditText postEditText;
    Uri selectedUri;
    JZVideoPlayerStandard videoPlayer;

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "" + intent.getStringExtra("SuccessMessege"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Fits the bitmap inside maxWidth by maxHeight and keeps its aspect ratio. For example, a
     * 640x480 frame in a 400x400 box has f1 = 1.333 and f2 = 1.0, so the else branch keeps width
     * 400 and sets height to 400 / 1.333 = 300, giving 400x300. If either bound is zero or
     * negative, the same bitmap comes back unscaled.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            float f1 = (float) bitmap.getWidth() / bitmap.getHeight();
            float f2 = (float) maxWidth / maxHeight;
            if (f2 > f1) {
                maxWidth = (int) (maxHeight * f1);
            } else {
                maxHeight = (int) (maxWidth / f1);
            }
            return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        }
        return bitmap;
    }

    /**
     * Reads the MediaStore DATA column of the first row that the resolver returns for the picked
     * URI. onActivityResult uses this to turn a picker result into a file path.
     */
    private String getPathFromUri(Uri uri, ContentResolver contentResolver) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return path;
    }

    /**
     * Starts one background upload and returns false only when building or starting the request
     * throws, in which case the caller keeps the form. Each call makes a new random UUID, stored
     * both here and in AppConfig.uploadId, so the service sees every attempt as a distinct upload.
     */
    private boolean uploadFile() {
        String id = UUID.randomUUID().toString();
        this.uploadId = id;
        AppConfig.uploadId = id;
        Log.d("TAG", "Upload ID==" + id);
        Log.d("USER ID..." + this.userId, "Okkkk");
        Log.d("TEXT UPLOAD..." + this.postText, "Okkkk");
        Log.d("FILE TYPE UPLOAD..." + this.fileType, "Okkkk");
        Log.d("IMAGE UPLOAD..." + this.thumbnailPath, "Okkkk");
        Log.d("Image Load..." + this.imageView, "okkkk");
        Log.d("Filepath..." + filePath, "");


        // The file type is chosen by extension, not by fileType. Paths that do not end in one of
        // these video extensions are sent as a single file part with no thumbnail. This includes
        // .3gp, which onCreateView previews as a video.
        if (!filePath.endsWith(".mp4") && !filePath.endsWith(".mkv") && !filePath.endsWith(".m4v") &&
                !filePath.endsWith(".webm") && !filePath.endsWith(".wmv") && !filePath.endsWith(".mpeg") &&
                !filePath.endsWith(".mpg")) {
            // Changes the host activity's own intent object in place by adding the launcher
            // category and the main action.
            Intent launchIntent = this.activity.getIntent();
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setAction(Intent.ACTION_MAIN);

            try {
                // The parameter values come from string resources, the stored user id, the caption
                // and the language read on the done click. "description" is always passed as null.
                // Only one retry is allowed, and the body is streamed in fixed-length mode.
                new MultipartUploadRequest(this.activity, this.uploadId, uploadUrl).setMethod("POST").setUtf8Charset().
                        addParameter("app_id", getString(R.string.app_id)).
                        addParameter("categories_id", getString(R.string.cat_id)).
                        addParameter("user_id", this.userId).
                        addParameter("title", this.postText).
                        addParameter("languge", this.language).
                        addParameter("description", null).
                        addParameter("filetype", this.fileType).addParameter("keyword", getString(R.string.keyword)).addFileToUpload(filePath, "file").
                        setNotificationConfig(createNotification(this.uploadId, R.string.app_name)).
                        setMaxRetries(1).
                        setUsesFixedLengthStreamingMode(true).
                        setDelegate(new UploadStatusDelegate() {

                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                Log.d("ASD", "Progress--" + uploadInfo.getProgressPercent());
                                // Each progress callback shows the bar at the current percentage.
                                // At 100 the bar is reset to 0 and hidden, so the next upload
                                // starts from an empty bar.
                                int percent = uploadInfo.getProgressPercent();
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(percent);
                                if (percent == 100) {
                                    progressBar.setProgress(0);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            // The completed, error and cancelled callbacks do nothing here. Those
                            // states are shown to the user only through the notification built by
                            // createNotification.
                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {
                            }

                        }).startUpload();
            } catch (Exception e) {
                // Any exception thrown while building or starting the request is shown as a toast
                // with its message, and the form is kept.
                Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }

        } else {
            Intent launchIntent = this.activity.getIntent();
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setAction(Intent.ACTION_MAIN);
            try {
                // Same request as the other branch, plus a second part named "thumbnail". It holds
                // whatever thumbnailPath the last video selection stored.
                new MultipartUploadRequest(this.activity, this.uploadId, uploadUrl).setMethod("POST").setUtf8Charset().
                        addParameter("app_id", getString(R.string.app_id)).
                        addParameter("categories_id", getString(R.string.cat_id)).
                        addParameter("user_id", this.userId).
                        addParameter("title", this.postText).
                        addParameter("description", null).
                        addParameter("filetype", this.fileType).
                        addParameter("languge", this.language).
                        addParameter("keyword", getString(R.string.keyword)).
                        addFileToUpload(filePath, "file").
                        addFileToUpload(thumbnailPath, "thumbnail").
                        setNotificationConfig(createNotification(this.uploadId, R.string.app_name)).
                        setMaxRetries(1).
                        setUsesFixedLengthStreamingMode(true).
                        setDelegate(new UploadStatusDelegate() {

                            @Override
                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                Log.d("ASD", "Progress--" + uploadInfo.getProgressPercent());
                                int percent = uploadInfo.getProgressPercent();
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(percent);
                                if (percent == 100) {
                                    progressBar.setProgress(0);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            }

                            @Override
                            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            }

                            @Override
                            public void onCancelled(Context context, UploadInfo uploadInfo) {
                            }

                        }).startUpload();
            } catch (Exception e) {
                Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Runs after the camera returns RESULT_OK. It looks for the temp.jpg that onClick told the
     * camera to write, compresses it into a new JPEG, marks the post as an image, previews it and
     * enables the done button.
     */
    private void handleCameraResult(Intent intent) {

        // The same folder that onClick creates and passes to the camera as its output location.
        File temp = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_folder_camera));
        for (File f : temp.listFiles()) {
            if (f.getName().equals("temp.jpg")) {
                temp = f;
                break;
            }
        }
        Log.d("Asd", "print data---" + temp.getAbsolutePath());
        if (temp != null) {
            // filePath becomes the compressed copy, so the upload never sends the full-size camera
            // file.
            filePath = compressImage(temp.getAbsolutePath());
            fileType = "image";
            previewView.setVisibility(View.VISIBLE);

            Glide.with(activity).
                    load(filePath).
                    placeholder(R.drawable.loading).
                    fitCenter().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(previewView);
            doneLayout.setEnabled(true);
        }

    }

    /**
     * Finds the MIME type from the file extension alone. For example, "/sdcard/a.gif" gives
     * extension "gif" and then "image/gif". An unknown or missing extension gives null.
     * onActivityResult uses this only to recognise gifs.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(url)).toString());
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Checks only that an active network is reported as connected, not that the server can be
     * reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected());
    }

    /**
     * When the resolver returns no cursor for the URI, the URI's own path is used as it is.
     * Otherwise the DATA column of the first row is read.
     */
    private String resolveFilePath(String uriString) {
        Uri uri = Uri.parse(uriString);
        Cursor cursor = this.activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Picks the decode subsampling factor for compressImage. For a 4000x3000 image with a 612x459
     * target, both ratios round to 7 (3000/459 and 4000/612 are about 6.54), and the smaller ratio
     * is taken, so neither side falls below the target. The loop then raises the factor until the
     * sampled pixel count is at most twice the target's: 12,000,000 / 49 = 244,898 is already
     * below 2 x 280,908 = 561,816, so 7 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize;

        // An image already within the target in both dimensions is decoded at full size unless the
        // pixel cap below forces sampling.
        if ((height > reqHeight) || (width > reqWidth)) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            inSampleSize = 1;
        }

        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight;
        totalReqPixelsCap *= 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // AppConfig.uploadId is cleared whenever the view is created, so no earlier upload's id
        // stays visible to other code. The activity field must already be set by onAttach here.
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_upload, viewGroup, false);
        AppConfig.uploadId = "";
        this.prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        this.doneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_done);
        this.postEditText = (EditText) rootView.findViewById(R.id.et_post);
        this.videoView = (ImageView) rootView.findViewById(R.id.iv_video);
        this.gifView = (ImageView) rootView.findViewById(R.id.iv_gif);
        this.imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        this.previewView = (ImageView) rootView.findViewById(R.id.iv_preview);
        this.videoPlayer = (JZVideoPlayerStandard) rootView.findViewById(R.id.video);
        this.cameraView = (ImageView) rootView.findViewById(R.id.iv_camera);
        this.optionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_opt);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        final BetterSpinner languageSpinner = (BetterSpinner) rootView.findViewById(R.id.select_language);
        // Stays disabled until a supported file has been previewed, so the click handler only runs
        // with filePath and fileType set.
        this.doneLayout.setEnabled(false);

        // The chosen entry's display text is what gets saved as "ulang" and sent as the language
        // parameter.
        List<String> languagesList = new ArrayList<>();
        languagesList.add("हिन्दी");
        languagesList.add("English");
        languagesList.add("Indonesian");
        languagesList.add("தமிழ்");
        languagesList.add("తెలుగు");
        languagesList.add("ਪੰਜਾਬੀ");
        languagesList.add("मराठी");
        languagesList.add("മലയാളം");
        languagesList.add("ગુજરાતી");
        languagesList.add("Português");
        languagesList.add("français");
        languagesList.add("русский");
        languagesList.add("Azərbaycan");
        languagesList.add("عربى");
        languagesList.add("ಕನ್ನಡ");
        ArrayAdapter<String> languagesAdapter = new ArrayAdapter<>(activity,
                R.layout.item_dropdown, languagesList);
        languageSpinner.setAdapter(languagesAdapter);

        // Restores the language chosen on the last done click.
        String ulang = prefs.getString("ulang", "");
        if (!ulang.equals("")) {
            languageSpinner.setText(ulang);
        }

        // Registered while the view exists. Each matching broadcast toasts its "SuccessMessege"
        // extra, and a missing extra shows as "null".
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.uploadReceiver, new IntentFilter("BROADCAST_RANDOM_NUMBER"));
        // A caller can hand over a file directly. The extension picks the preview, and unmatched
        // extensions leave the done button disabled.
        if (getArguments() != null) {
            this.userId = getArguments().getString("user_id");
            filePath = getArguments().getString("filepath");

            if (filePath != null && !filePath.equals("")) {
                Log.d("FILE PATH....." + filePath, "Okkkk");

                // Images are re-encoded before preview, so the preview and the upload both use the
                // compressed JPEG.
                if (filePath.endsWith(".jpg") || filePath.endsWith(".png") || filePath.endsWith(".jpeg")) {
                    fileType = "image";
                    previewView.setVisibility(View.VISIBLE);
                    filePath = compressImage(filePath);


                    Glide.with(activity).
                            load(filePath).
                            placeholder(R.drawable.loading).
                            fitCenter().
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(previewView);

                    doneLayout.setEnabled(true);
                }
                else if (filePath.endsWith(".mp4") || filePath.endsWith(".mkv") || filePath.endsWith(".m4v")
                        || filePath.endsWith(".webm") || filePath.endsWith(".wmv") || filePath.endsWith(".mpeg")
                        || filePath.endsWith(".mpg") || filePath.endsWith(".3gp")) {
                    videoPlayer.setVisibility(View.VISIBLE);
                    fileType = "video";
                    // createVideoThumbnail returns null when no frame can be read, which the null
                    // check below handles.
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePath,
                            MediaStore.Video.Thumbnails.MINI_KIND);

                    videoPlayer.setUp(filePath, 1, new Object[]{""});
                    videoPlayer.thumbImageView.setImageBitmap(thumbnail);
                    doneLayout.setEnabled(true);

                    // Save a scaled JPEG of the video frame to upload as the thumbnail; a video
                    // whose frame cannot be read has none
                    thumbnailPath = null;
                    if (thumbnail != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap bitmap = scaleBitmap(thumbnail, 400, 400);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        File temp = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_folder_camera));
                        temp.mkdirs();

                        // The millisecond timestamp name keeps each saved thumbnail in a new file
                        // instead of overwriting the last one.
                        File dest = new File(temp, System.currentTimeMillis() + ".jpg");
                        try {
                            dest.createNewFile();
                            FileOutputStream fo = new FileOutputStream(dest);
                            fo.write(stream.toByteArray());
                            fo.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The path is recorded even when writing failed, since both exceptions are
                        // only printed.
                        thumbnailPath = dest.getPath();
                    }
                } else if (filePath.endsWith(".gif")) {
                    fileType = "gif";
                    previewView.setVisibility(View.VISIBLE);
                    Glide.with(activity).
                            load(filePath).
                            asGif().
                            placeholder(R.drawable.loading).
                            crossFade().
                            into(previewView);
                    doneLayout.setEnabled(true);
                }
            }
        }

        // When no user id came in the arguments, the id stored in preferences is used, and an
        // empty string if none is stored.
        if (this.userId == null) {
            this.userId = this.prefs.getString("user_id", "");
        }

        // Handles the done button: reads the caption and language, checks the network and the
        // language, starts the upload, and clears the form.
        this.doneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UploadFragment.this.postText = UploadFragment.this.postEditText.getText().toString();
                UploadFragment.this.language = languageSpinner.getText().toString();

                // The language is saved before the checks, so it is remembered even when the
                // upload is refused for lack of a network.
                SharedPreferences.Editor ed = UploadFragment.this.prefs.edit();
                ed.putString("ulang", UploadFragment.this.language);
                ed.apply();

                Toast toast;
                if (!UploadFragment.this.isNetworkAvailable()) {
                    toast = Toast.makeText(UploadFragment.this.activity, "There is no internet connection..",
                            Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else {
                    if (!UploadFragment.this.language.equals("")) {
                        // An empty fileType is sent as "video".
                        if (UploadFragment.this.fileType.equals(""))
                            UploadFragment.this.fileType = "video";
                        // On failure uploadFile has already shown the error, and returning here
                        // keeps the caption and preview so the user can retry.
                        if (!UploadFragment.this.uploadFile()) {
                            return;
                        }
                        Toast.makeText(UploadFragment.this.activity, "Upload Starting...", Toast.LENGTH_LONG)
                                .show();
                        // The reset hides and clears the preview and player and disables done, but
                        // leaves filePath, fileType and thumbnailPath in place. A new selection
                        // must re-enable the button before anything can be sent again.
                        JZVideoPlayer.releaseAllVideos();
                        UploadFragment.this.postEditText.setText("");
                        UploadFragment.this.optionsLayout.setVisibility(View.VISIBLE);
                        UploadFragment.this.doneLayout.setEnabled(false);
                        UploadFragment.this.previewView.invalidate();
                        UploadFragment.this.previewView.setImageBitmap(null);
                        UploadFragment.this.previewView.setVisibility(View.GONE);
                        UploadFragment.this.videoPlayer.setUp(null, 1, new Object[]{""});
                        UploadFragment.this.videoPlayer.thumbImageView.setImageBitmap(null);
                        UploadFragment.this.videoPlayer.setVisibility(View.GONE);
                        return;

                    } else {
                        toast = Toast.makeText(UploadFragment.this.activity, "Please, Select Language",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }

                }
            }

        });
        this.gifView.setOnClickListener(this);
        this.imageView.setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.cameraView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView so the receiver does not outlive the view.
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.uploadReceiver);
        super.onDestroyView();
    }

    /**
     * Builds one notification for every upload state, each with its own message and icon, all
     * titled with the given string resource. Tapping the notification in any state opens
     * Main_Activity_Page and clears it. Because request code 1 and FLAG_UPDATE_CURRENT are used
     * every time, all uploads share one PendingIntent.
     */
    protected UploadNotificationConfig createNotification(String uploadId, int title) {
        Intent mainIntent = new Intent(this.activity, Main_Activity_Page.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, 1, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
        notificationConfig.setTitleForAllStatuses(getString(title)).setRingToneEnabled(true).setClickIntentForAllStatuses(pendingIntent).setClearOnActionForAllStatuses(true);
        notificationConfig.getProgress().message = getString(R.string.uploading);
        notificationConfig.getProgress().iconResourceID = R.drawable.ic_upload;
        notificationConfig.getProgress().iconColorResourceID = Color.GREEN;
        notificationConfig.getCompleted().message = getString(R.string.upload_success);
        notificationConfig.getCompleted().iconResourceID = R.drawable.ic_upload_success;
        notificationConfig.getCompleted().iconColorResourceID = Color.GREEN;
        notificationConfig.getError().message = getString(R.string.upload_error);
        notificationConfig.getError().iconResourceID = R.drawable.ic_upload_error;
        notificationConfig.getError().iconColorResourceID = Color.RED;
        notificationConfig.getCancelled().message = getString(R.string.upload_cancelled);
        notificationConfig.getCancelled().iconResourceID = R.drawable.ic_cancelled;
        notificationConfig.getCancelled().iconColorResourceID = Color.YELLOW;
        return notificationConfig;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 covers the image, video and gif pickers, and cameraRequestCode covers the
        // camera, whose photo is in its output file. Any other code, a picker result with no data
        // or a cancelled camera only shows "Select Correct Media".
        if ((requestCode == 1 && data != null) || (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK)) {

            Toast toast;
            if (requestCode == 1) {

                // Paths come only from the MediaStore DATA column, and a missing value is turned
                // into an empty string below.
                selectedUri = data.getData();
                filePath = getPathFromUri(selectedUri, activity.getContentResolver());
                // An item with no file path is refused as another format
                if (filePath == null) {
                    filePath = "";
                }
                // Used only for the gif branch; images and videos are matched by extension.
                final String mime = getMimeType(filePath);

                Log.d("FILE PATH....." + filePath, "Okkkk");

                // fileType is not set in this branch. It keeps the value onClick stored when the
                // picker was opened.
                if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
                    previewView.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.GONE);
                    filePath = compressImage(filePath);
                    Glide.with(activity).
                            load(filePath).
                            placeholder(R.drawable.loading).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            fitCenter().
                            into(previewView);
                    doneLayout.setEnabled(true);
                } else if (filePath.endsWith(".mp4") || filePath.endsWith(".mkv") || filePath.endsWith(".m4v")
                        || filePath.endsWith(".webm") || filePath.endsWith(".wmv") || filePath.endsWith(".mpeg") ||
                        filePath.endsWith(".mpg")) {
                    previewView.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                    fileType = "video";
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePath,
                            MediaStore.Video.Thumbnails.MINI_KIND);

                    videoPlayer.setUp(filePath, 1, new Object[]{""});
                    videoPlayer.thumbImageView.setImageBitmap(thumbnail);
                    doneLayout.setEnabled(true);

                    // Save a scaled JPEG of the video frame to upload as the thumbnail; a video
                    // whose frame cannot be read has none
                    thumbnailPath = null;
                    if (thumbnail != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap bitmap = scaleBitmap(thumbnail, 400, 400);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        File temp = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_folder_camera));
                        temp.mkdirs();

                        // Same thumbnail step as in onCreateView: a new timestamp-named JPEG,
                        // scaled to fit 400x400.
                        File dest = new File(temp, System.currentTimeMillis() + ".jpg");
                        try {
                            dest.createNewFile();
                            FileOutputStream fo = new FileOutputStream(dest);
                            fo.write(stream.toByteArray());
                            fo.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        thumbnailPath = dest.getPath();
                    }
                } else if ("image/gif".equals(mime)) {
                    videoPlayer.setVisibility(View.GONE);
                    previewView.setVisibility(View.VISIBLE);
                    fileType = "gif";

                    Glide.with(activity).
                            load(filePath).
                            asGif().
                            placeholder(R.drawable.loading).
                            crossFade().
                            into(previewView);
                    doneLayout.setEnabled(true);
                } else {
                    toast = Toast.makeText(activity, "You Can not Upload other format.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            // Handled separately from the picker branch because the camera returns no data URI;
            // its photo is read from the file named in onClick.
            if (requestCode == cameraRequestCode) {
                handleCameraResult(data);
            }

        } else {
            Toast toast = Toast.makeText(activity, "Select Correct Media", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity field is set only when the context is an Activity. All other methods rely
        // on it for system services, toasts and Glide.
        if ((context instanceof Activity))
            this.activity = ((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes a new JPEG path under MyFolder/Images on external storage, creating the folder first,
     * and names the file by the current time in milliseconds.
     */
    public String createImageFilePath() {
        File storageDir = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return storageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Decodes the image at reduced size, draws it onto a bitmap no larger than 612x816, turns it
     * upright using the EXIF orientation, and writes it to a new JPEG from createImageFilePath.
     * The path of the new file is returned and the source file is left unchanged.
     */
    public String compressImage(String path) {
        String filePath = this.resolveFilePath(path);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // First pass only reads the image bounds
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // loaded.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;


        // Target bounds are 612 wide by 816 high, a 0.75 width-to-height ratio.
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;


        // Only larger images are resized, and the aspect ratio is kept. A 4000x3000 image has
        // ratio 1.333 > 0.75, so it is scaled by 612/4000 to 612x459. A 1000x3000 image has ratio
        // 0.333 < 0.75, so it is scaled by 816/3000 to 272x816. A 3000x4000 image matches 0.75
        // exactly and becomes 612x816.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // The sample size is computed against the final target size. The decoder rounds it down to
        // a power of two, so the 4000x3000 example asks for 7 and decodes at 4, giving 1000x750.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the second decode, outWidth and outHeight hold the sampled size. For the example,
        // 612/1000 and 459/750 both give 0.612, which shrinks the decoded bitmap exactly onto the
        // target.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centered on the canvas middle, and the matrix scales it about that
        // same point so it fills the target.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // Values 6, 3 and 8 are the EXIF codes for rotating 90, 180 and 270 degrees. Any other
            // value, including the default 0, leaves the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);

            Matrix rotateMatrix = new Matrix();
            if (orientation == 6) {
                rotateMatrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                rotateMatrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                rotateMatrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);

            }

            // A 90 or 270 degree turn swaps the dimensions, so a 612x459 bitmap becomes 459x612.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    rotateMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The JPEG is written at quality 100. The path is returned even if writing failed, because
        // the exception is only printed.
        String compressedPath = createImageFilePath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(compressedPath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }


        return compressedPath;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d("TAG", "ID==" + id);
        switch (view.getId()) {
            case R.id.iv_image:
                Intent imageIntent = new Intent();
                String[] imageMimeTypes = {"image/jpeg", "image/png", "image/jpg"};
                imageIntent.setType("image/*");
                imageIntent.setAction(Intent.ACTION_PICK);
                imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, imageMimeTypes);
                startActivityForResult(imageIntent, 1);
                this.fileType = "image";
                return;
            case R.id.iv_video:
                Intent videoIntent = new Intent();
                videoIntent.setType("video/*");
                videoIntent.setAction(Intent.ACTION_PICK);
                this.fileType = "video";
                videoIntent = Intent.createChooser(videoIntent, "Select Picture");
                startActivityForResult(videoIntent, 1);
                return;
            case R.id.iv_gif:
                Intent gifIntent = new Intent();
                String[] gifMimeTypes = {"image/gif"};
                gifIntent.setType("image/gif");
                gifIntent.setAction(Intent.ACTION_PICK);
                gifIntent.putExtra(Intent.EXTRA_MIME_TYPES, gifMimeTypes);
                this.fileType = "gif";
                gifIntent = Intent.createChooser(gifIntent, "Select Picture");
                startActivityForResult(gifIntent, 1);
                return;
            case R.id.iv_camera:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                File temp = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_folder_camera));
                temp.mkdirs();

                // The file name is fixed, so each new photo overwrites the previous temp.jpg.
                File dest = new File(temp, "temp.jpg");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dest));
                startActivityForResult(cameraIntent, cameraRequestCode);
                return;
            default:
                return;
        }
    }
}
