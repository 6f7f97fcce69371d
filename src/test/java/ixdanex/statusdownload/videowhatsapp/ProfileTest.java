/*
 * Tests the signed-in user's own profile, page 3 of the main pager, and the screens reached from
 * it. It covers paging with a page that fails, actions on the user's own posts, download and save
 * behaviour, editing the name and photo through the crop screen, the crop screen when nothing is
 * picked, and logging out. Each test creates its user and posts through the api, opens the main
 * page and switches to the profile with openPage. posts() waits on the profile's recycler for a
 * given row count.
 */
package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendClient;
import backend.BackendServer;

import ixdanex.statusdownload.videowhatsapp.fragments.UserProfileFragment;
import ixdanex.statusdownload.videowhatsapp.posts.PostAdapter2;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestSupport {

    private UserProfileFragment openProfile(Main_Activity_Page main) throws Exception {
        return openPage(main, 3, UserProfileFragment.class);
    }

    private static RecyclerView posts(UserProfileFragment profile, int count) throws Exception {
        return rows(profile.getView(), R.id.recycler_view, count);
    }

    @Test
    public void myProfileShowsMyNameAndPagesMyPosts() throws Exception {
        String me = api.register("Meera", "9000000401");
        postMany(me, 12);
        Main_Activity_Page main = openMain(me, "English", null);
        UserProfileFragment profile = openProfile(main);
        RecyclerView list = posts(profile, 10);
        assertEquals("Meera", ((TextView) profile.getView().findViewById(R.id.et_name)).getText().toString());
        // A page that fails to arrive is asked for again once the server is back (same ids)
        backend.stop();
        row(list, 9);
        // cpv_cvideos is the loading view for further pages here; it must hide after the failed
        // request.
        View more = profile.getView().findViewById(R.id.cpv_cvideos);
        waitFor(() -> more.getVisibility() == View.GONE);
        // A new folder starts an empty store on the same port, so the user and the 12 posts are
        // created again before the retry scroll.
        backend = BackendServer.start(8765, temp.newFolder());
        api.register("Meera", "9000000401");
        postMany(me, 12);
        row(list, 0);
        row(list, 9);
        posts(profile, 12);
        row(list, 11);
        waitFor(() -> more.getVisibility() == View.GONE); // page 3 was the last

        // A 13th post added after the last page must appear first after refresh, and paging must
        // then reach 13 rows.
        api.upload(me, "post 13", "English", "p13.jpg", new byte[] {1});
        profile.onRefresh();
        assertEquals("post 13", ((TextView) row(posts(profile, 10), 0).findViewById(R.id.tv_caption)).getText().toString());
        row(list, 9);
        posts(profile, 13);
    }

    @Test
    public void myPostsCanBeLikedSharedSavedViewedAndDeleted() throws Exception {
        String me = api.register("Meera", "9000000402");
        api.upload(me, "keep", "English", "keep.jpg", new byte[] {1});
        api.upload(me, "remove", "English", "remove.jpg", new byte[] {2});
        Main_Activity_Page main = openMain(me, "English", null);
        UserProfileFragment profile = openProfile(main);
        RecyclerView list = posts(profile, 2);
        // Uploads come back newest first, so row 1 is "keep" and row 0 is "remove".
        View post = row(list, 1);

        post.findViewById(R.id.rl_like).performClick();
        waitFor(() -> "1".equals(((TextView) post.findViewById(R.id.tv_like)).getText().toString()));
        post.findViewById(R.id.rl_share).performClick();
        waitFor(() -> "1".equals(((TextView) post.findViewById(R.id.tv_share)).getText().toString()));
        completeDownloads();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // The share already downloaded this post's file, so save must only report it as
        // downloaded.
        post.findViewById(R.id.rl_save).performClick();
        assertEquals("Already Downloded...", ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.image).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("image").endsWith("_keep.jpg"));

        // Deletes row 0 ("remove") through its row menu and the confirm dialog. The list must fall
        // to one row and the server must list only "keep".
        chooseFromRowMenu(row(list, 0), R.id.delete_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        waitFor(() -> BackendClient.all(api.form("/get_userinfo/1", "user_id", me), "title").equals(List.of("keep")));

        // Deleting the remaining post on the server and refreshing must leave the list empty.
        api.form("/delete_post", "user_id", me, "item_id", "1");
        profile.onRefresh();
        posts(profile, 0);
    }

    @Test
    public void myDownloadsAreWatchedUntilDoneAndASaveNeverOpensTheChooser() throws Exception {
        String me = api.register("Meera", "9000000405");
        api.upload(me, "", "English", "dance.gif", new byte[] {1});
        api.upload(me, "", "English", "notes.zzz", new byte[] {2});
        api.upload(me, "", "English", "sky.jpeg", Files.readAllBytes(UploadTest.photo(temp.getRoot(), "sky.jpeg").toPath()));
        Main_Activity_Page main = openMain(me, "English", null);
        RecyclerView list = posts(openProfile(main), 3);
        ImageView sky = row(list, 0).findViewById(R.id.iv_main);
        waitFor(() -> Color.blue(color(sky)) > 200 && Color.red(color(sky)) < 60);
        // PostAdapter2 must also give view type 0 to a post object with no fields.
        assertEquals(0, new PostAdapter2(main, new JSONArray("[{}]"), me).getItemViewType(0));
        saveThenShare(main, list, PostAdapter2.class);
    }

    @Test
    public void editProfileChangesNameAndPhoto() throws Exception {
        String me = api.register("Meera", "9000000403");
        Main_Activity_Page main = openMain(me, "English", null);
        UserProfileFragment profile = openProfile(main);
        TextView name = profile.getView().findViewById(R.id.et_name);
        // Waits for the profile to load the name before opening the editor, which must show the
        // same name and phone.
        waitFor(() -> "Meera".equals(name.getText().toString()));
        profile.getView().findViewById(R.id.iv_photo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<User_Profile_Edit> editing = Robolectric.buildActivity(User_Profile_Edit.class, intent).setup();
        User_Profile_Edit edit = editing.get();
        EditText nameEdit = edit.findViewById(R.id.et_name);
        assertEquals("Meera", nameEdit.getText().toString());
        assertEquals("9000000403", ((EditText) edit.findViewById(R.id.et_mobile)).getText().toString());

        // An empty name must set the field error and keep the editor open.
        nameEdit.setText("");
        edit.findViewById(R.id.rl_done).performClick();
        assertEquals("Please Enter Name", nameEdit.getError().toString());
        assertFalse(edit.isFinishing());

        // take-pic starts the crop screen for a result, and the crop screen starts its own picker.
        // Answering the picker with a file URI must finish the crop and save a 900 by 900 image,
        // checked here by decoding only the bounds.
        edit.findViewById(R.id.iv_take_pic).performClick();
        Activity_Crop_image crop = Robolectric.buildActivity(Activity_Crop_image.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        File picked = UploadTest.photo(temp.getRoot(), "me.jpg");
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(crop.isFinishing());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Activity_Crop_image.savedImagePath, size);
        assertEquals(900, size.outWidth);
        assertEquals(900, size.outHeight);

        // The editor is given RESULT_OK from the crop with no data; the later server check that
        // the photo name ends in ".jpg" shows the cropped picture was sent.
        shadowOf(edit).receiveResult(new Intent(edit, Activity_Crop_image.class), Activity.RESULT_OK, null);
        nameEdit.setText("Meera K");
        ((Spinner) edit.findViewById(R.id.spinner)).setSelection(0);
        edit.findViewById(R.id.rl_done).performClick();
        waitFor(() -> BackendClient.all(api.form("/get_userinfo/1", "user_id", me), "photo").get(0).endsWith(".jpg"));
        String info = api.form("/get_userinfo/1", "user_id", me);
        assertEquals("Meera K", BackendClient.all(info, "name").get(0));
        assertEquals("Male", BackendClient.all(info, "gender").get(0));
        // The profile upload must leave exactly one notification posted.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        profile.onRefresh();
        waitFor(() -> "Meera K".equals(name.getText().toString()));

        // A closed edit screen no longer toasts upload messages
        int toasts = toastsOnUploadMessage();
        // Destroying the editor must cut the toasts shown per broadcast by exactly one.
        editing.pause().stop().destroy();
        assertEquals(toasts - 1, toastsOnUploadMessage());
    }

    /**
     * Sends one "BROADCAST_RANDOM_NUMBER" broadcast with a success message and returns how many
     * toasts it caused.
     */
    private int toastsOnUploadMessage() throws Exception {
        int before = ShadowToast.shownToastCount();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BROADCAST_RANDOM_NUMBER").putExtra("SuccessMessege", "Profile updated"));
        waitFor(() -> true);
        return ShadowToast.shownToastCount() - before;
    }

    @Test
    public void cropWithNothingPickedLeavesNoPath() {
        // Built with no intent; a canceled picker result must finish the crop screen and leave
        // savedImagePath null.
        Activity_Crop_image crop = Robolectric.buildActivity(Activity_Crop_image.class).setup().get();
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertNull(Activity_Crop_image.savedImagePath);
    }

    @Test
    public void logOutClearsTheUserAndReturnsToSignIn() throws Exception {
        String me = api.register("Meera", "9000000404");
        Main_Activity_Page main = openMain(me, "English", null);
        // A file placed in the cache directory before logout must be gone afterwards.
        File cached = new File(app.getCacheDir(), "glide.tmp");
        cached.createNewFile();
        openProfile(main).getView().findViewById(R.id.logout_ic).performClick();
        // The default "x" tells a removed key apart from an empty one; logout must leave user_id
        // as "".
        assertEquals("", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("user_id", "x"));
        assertFalse(cached.exists());
        assertEquals(Activity_login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With no user stored, a fresh launcher must stay on the sign-in screen and start nothing.
        Activity_login relaunch = Robolectric.buildActivity(Activity_login.class).setup().get();
        assertNull(shadowOf(relaunch).getNextStartedActivity());
        assertTrue(texts(relaunch.getWindow().getDecorView()).contains("Continue"));
    }
}
