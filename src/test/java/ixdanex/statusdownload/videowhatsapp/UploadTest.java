package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import backend.BackendClient;

import com.weiwangcn.betterspinner.library.BetterSpinner;

import ixdanex.statusdownload.videowhatsapp.fragments.UploadFragment;
import ixdanex.statusdownload.videowhatsapp.util.AppConfig;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends AppTestSupport {
    private String me;
    private Main_Activity_Page main;
    private UploadFragment upload;

    @Before
    public void openUploadPage() throws Exception {
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        me = api.register("Meera", "9000000301");
        main = openMain(me, "English", null);
        upload = openPage(main, 2, UploadFragment.class);
    }

    static File photo(File dir, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File video(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1000000, frame);
        return file;
    }

    /** Taps a picker (image, video or GIF) and returns that file from the gallery. */
    private void pick(int picker, File file) {
        upload.getView().findViewById(picker).performClick();
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult() != null);
        upload.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(GalleryProvider.uriOf(file.getPath())));
    }

    private List<String> feedTitles() throws Exception {
        return BackendClient.all(api.form("/get_items/1", "user_id", me, "languges", "English"), "title");
    }

    private void done(String caption, String language) {
        ((EditText) upload.getView().findViewById(R.id.et_post)).setText(caption);
        ((BetterSpinner) upload.getView().findViewById(R.id.select_language)).setText(language);
        upload.getView().findViewById(R.id.rl_done).performClick();
    }

    @Test
    public void pickedPhotoIsCompressedPreviewedAndUploaded() throws Exception {
        pick(R.id.iv_image, photo(temp.getRoot(), "holiday.jpg"));
        assertEquals(View.VISIBLE, upload.getView().findViewById(R.id.iv_preview).getVisibility());
        assertTrue(upload.getView().findViewById(R.id.rl_done).isEnabled());
        done("At the beach", "English");
        assertEquals("Upload Starting...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "File uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("At the beach"), feedTitles());
        String info = api.form("/get_userinfo/1", "user_id", me);
        assertTrue(info, BackendClient.all(info, "image").get(0).endsWith(".jpg"));
    }

    @Test
    public void pickedVideoIsUploadedWithItsThumbnail() throws Exception {
        pick(R.id.iv_video, video(temp.getRoot(), "dance.mp4"));
        assertEquals(View.VISIBLE, upload.getView().findViewById(R.id.video).getVisibility());
        done("Dance", "English");
        waitFor(() -> "File uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        String feed = api.form("/get_items/1", "user_id", me, "languges", "English");
        assertTrue(feed, BackendClient.all(feed, "image").get(0).endsWith("_dance.mp4"));
        assertTrue(feed, BackendClient.all(feed, "thumbnail").get(0).endsWith(".jpg"));
    }

    @Test
    public void gifIsPreviewedAndOtherFormatsAreRefused() throws Exception {
        File gif = new File(temp.getRoot(), "fun.gif");
        new FileOutputStream(gif).close();
        pick(R.id.iv_gif, gif);
        assertEquals(View.VISIBLE, upload.getView().findViewById(R.id.iv_preview).getVisibility());
        assertTrue(upload.getView().findViewById(R.id.rl_done).isEnabled());

        File doc = new File(temp.getRoot(), "notes.txt");
        new FileOutputStream(doc).close();
        pick(R.id.iv_image, doc);
        assertEquals("You Can not Upload other format.", ShadowToast.getTextOfLatestToast());
        upload.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("Select Correct Media", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsUsedAndUnreadablePicksAreHandled() throws Exception {
        // The camera app writes its photo to the output file set by the camera button
        File camera = new File(Environment.getExternalStorageDirectory(), "StatusWall/Camera");
        camera.mkdirs();
        photo(camera, "temp.jpg");
        upload.onActivityResult(111, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, upload.getView().findViewById(R.id.iv_preview).getVisibility());
        assertTrue(upload.getView().findViewById(R.id.rl_done).isEnabled());

        File noFrame = new File(temp.getRoot(), "blank.mp4");
        new FileOutputStream(noFrame).close();
        pick(R.id.iv_video, noFrame);
        assertEquals(View.VISIBLE, upload.getView().findViewById(R.id.video).getVisibility());

        upload.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/cloud/x.jpg")));
        assertEquals("You Can not Upload other format.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noLanguageOrNoNetworkStartsNoUpload() throws Exception {
        pick(R.id.iv_image, photo(temp.getRoot(), "holiday.jpg"));
        done("x", "");
        assertEquals("Please, Select Language", ShadowToast.getTextOfLatestToast());
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        done("x", "English");
        assertEquals("There is no internet connection..", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(feedTitles().isEmpty());
        assertFalse(upload.getView().findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancelUploadFromTheMainMenuStopsTheUpload() throws Exception {
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new MultipartUploadRequest(app, "earlier", "http://127.0.0.1:" + busy.getLocalPort() + "/").setMethod("POST").addParameter("x", "y").startUpload();
            pick(R.id.iv_image, photo(temp.getRoot(), "holiday.jpg"));
            done("never sent", "English");
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
            waitFor(() -> true);
            org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.cancel);
            UploadService.stopUpload("earlier");
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> {
            Notification shown = org.robolectric.Shadows.shadowOf(notifications).getNotification(AppConfig.uploadId.hashCode());
            return shown != null && "Upload cancelled".equals(shown.extras.getString(Notification.EXTRA_TEXT));
        });
        Thread.sleep(300);
        assertTrue(feedTitles().isEmpty());
    }
}
