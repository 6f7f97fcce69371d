/*
 * Covers the home feed against the test backend: the language choice on a first visit, photo, gif
 * and video rows, paging on scroll, the empty and offline states, like, share, save, full-screen
 * viewing, reporting and the home options menu. Posts are created through api calls before the
 * main page opens. feed() then waits for HomeFragment and for its list to reach an expected row
 * count, and tests call it again with larger counts to wait for later pages. Several tests switch
 * the shadow network off and back on to reach the offline toast paths.
 */
package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.ImageView;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import ixdanex.statusdownload.videowhatsapp.fragments.HomeFragment;
import ixdanex.statusdownload.videowhatsapp.fragments.LanguageFragment;
import ixdanex.statusdownload.videowhatsapp.posts.FeedAdapter;
import ixdanex.statusdownload.videowhatsapp.util.ReportReasons;

import backend.BackendClient;

import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTestSupport {

    /**
     * rows() is handed the expected count, so callers use feed(main, n) both to get the list and
     * to wait until n rows are shown.
     */
    private RecyclerView feed(Main_Activity_Page main, int rows) throws Exception {
        waitFor(() -> page(main, HomeFragment.class) != null);
        return rows(page(main, HomeFragment.class).getView(), R.id.recyclerView_videos, rows);
    }

    /**
     * One author posts three English items and one item in another language, then a second viewer
     * is registered and returned. That viewer's English feed should hold exactly three rows,
     * newest first: "song" video at 0, the captionless gif at 1, and the beach photo at 2.
     */
    private String seed() throws Exception {
        String other = api.register("Kavya", "9000000101");
        api.upload(other, "sunset", "English", "beach.jpg", new byte[] {1, 2, 3});
        api.upload(other, "", "English", "dance.gif", new byte[] {4});
        api.upload(other, "song", "English", "song.mp4", new byte[] {5});
        api.upload(other, "tamil", "தமிழ்", "other.jpg", new byte[] {6});
        return api.register("Meera", "9000000102");
    }

    @Test
    public void firstVisitChoosesLanguagesThenShowsTheFeed() throws Exception {
        // An empty language string makes the page open on LanguageFragment instead of the feed.
        Main_Activity_Page main = openMain(seed(), "", null);
        LanguageFragment languages = page(main, LanguageFragment.class);
        View go = languages.getView().findViewById(R.id.go);
        // With nothing selected, go must only toast and stay on the language page.
        go.performClick();
        assertEquals("Select Languages", ShadowToast.getTextOfLatestToast());

        GridView grid = languages.getView().findViewById(R.id.gridd);
        // Grid item 1 is the English entry here; once it is picked, go saves "English" under
        // "langs" in MyPref and the feed loads its three rows.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        go.performClick();
        assertEquals("English", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("langs", ""));
        RecyclerView list = feed(main, 3);
        assertEquals("song", ((TextView) row(list, 0).findViewById(R.id.tv_caption)).getText().toString());
    }

    @Test
    public void languagesChosenAfterThePageIsRecreatedOpenTheFeed() throws Exception {
        login(seed());
        ActivityController<Main_Activity_Page> controller = Robolectric.buildActivity(Main_Activity_Page.class,
                new Intent(app, Main_Activity_Page.class)).setup();
        // recreate() rebuilds the activity before the choice is made, so the pick happens on the
        // new LanguageFragment. Confirming then finishes this activity and starts a new one, which
        // is built from that intent and must show the feed.
        Main_Activity_Page main = controller.recreate().get();
        View languages = page(main, LanguageFragment.class).getView();
        GridView grid = languages.findViewById(R.id.gridd);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        languages.findViewById(R.id.go).performClick();
        assertTrue(main.isFinishing());
        Main_Activity_Page again = Robolectric.buildActivity(Main_Activity_Page.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        feed(again, 3);
    }

    @Test
    public void feedShowsImageGifAndVideoRowsInTheChosenLanguage() throws Exception {
        RecyclerView list = feed(openMain(seed(), "English", null), 3);
        // Row 0 is the video, row 1 the gif with its empty caption hidden, and row 2 the photo
        // credited to its author.
        assertNotNull(row(list, 0).findViewById(R.id.video));
        assertNotNull(row(list, 1).findViewById(R.id.iv_main));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_caption).getVisibility());
        assertEquals("Kavya", ((TextView) row(list, 2).findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void feedPagesOnScrollUntilTheLastPage() throws Exception {
        String user = api.register("Meera", "9000000103");
        // With 12 posts the first page shows 10, and scrolling to row 9 must ask for the remaining
        // two.
        postMany(user, 12);
        Main_Activity_Page main = openMain(user, "English", null);
        RecyclerView list = feed(main, 10);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A page not asked for while offline is asked for on a later scroll
        shadowOf(network).setActiveNetworkInfo(null);
        list.scrollToPosition(9);
        // While offline the scroll only toasts. After the network returns, scrolling back to the
        // top and down to row 9 again must request the same page and bring the list to 12.
        waitFor(() -> "Check Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(network).setActiveNetworkInfo(online);
        row(list, 0);
        list.scrollToPosition(9);
        feed(main, 12);
        row(list, 11);
        // tv_loading must hide once the last page is in, and the count must stay at 12.
        View more = page(main, HomeFragment.class).getView().findViewById(R.id.tv_loading);
        waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(12, list.getAdapter().getItemCount());

        // Refresh after the last page pages again
        page(main, HomeFragment.class).onRefresh();
        // After the refresh the list is back to its first 10 rows, and the scroll must load the
        // second page again.
        feed(main, 10).scrollToPosition(9);
        feed(main, 12);
    }

    @Test
    public void emptyFeedShowsEmptyViewAndOfflineShowsToast() throws Exception {
        String me = api.register("Meera", "9000000104");
        api.upload(me, "gone soon", "English", "a.jpg", new byte[] {1});
        Main_Activity_Page main = openMain(me, "English", null);
        feed(main, 1);
        // Deleting the only post on the server and then refreshing must empty the list and make
        // no_found visible.
        api.form("/delete_post", "user_id", me, "item_id", "1");
        page(main, HomeFragment.class).onRefresh();
        feed(main, 0);
        View empty = page(main, HomeFragment.class).getView().findViewById(R.id.no_found);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // With no active network, onRefresh must toast instead of loading.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page(main, HomeFragment.class).onRefresh();
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeFollowsTheAnswerAndTogglesBack() throws Exception {
        String me = seed();
        View post = row(feed(openMain(me, "English", null), 3), 2);
        TextView count = post.findViewById(R.id.tv_like);
        ImageView icon = post.findViewById(R.id.iv_like);
        // Grey is the unliked tint and red the liked one in these checks; the click only counts
        // once both the count and the tint have changed.
        waitFor(() -> color(icon) == Color.rgb(176, 176, 176));
        post.findViewById(R.id.rl_like).performClick();
        waitFor(() -> "1".equals(count.getText().toString()) && color(icon) == Color.rgb(229, 57, 53));
        // The server must report islike "1" for the third item in this viewer's list, which is the
        // liked photo.
        assertEquals("1", BackendClient.all(api.form("/get_items/1", "user_id", me, "languges", "English"), "islike").get(2));
        post.findViewById(R.id.rl_like).performClick();
        waitFor(() -> "0".equals(count.getText().toString()) && color(icon) == Color.rgb(176, 176, 176));
    }

    @Test
    public void shareDownloadsThenOpensChooserAndCountsTheShare() throws Exception {
        View post = row(feed(openMain(seed(), "English", null), 3), 2);
        // The share count must rise first; the chooser appears only after completeDownloads, with
        // a stream that ends in the photo's "_beach.jpg" name.
        post.findViewById(R.id.rl_share).performClick();
        TextView count = post.findViewById(R.id.tv_share);
        waitFor(() -> "1".equals(count.getText().toString()));
        completeDownloads();
        Intent chooser = shadowOf(main(post)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("_beach.jpg"));

        // The second share gets its chooser without another completeDownloads and must still raise
        // the count to 2.
        post.findViewById(R.id.rl_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main(post)).getNextStartedActivity().getAction());
        waitFor(() -> "2".equals(count.getText().toString()));
    }

    @Test
    public void saveDownloadsOnceThenSaysAlreadyDownloaded() throws Exception {
        View post = row(feed(openMain(seed(), "English", null), 3), 1);
        // Save on the gif row must toast, store exactly one file ending in "_dance.gif" once
        // downloads complete, and never start a chooser.
        post.findViewById(R.id.rl_save).performClick();
        assertEquals("Gif Download Started", ShadowToast.getTextOfLatestToast());
        completeDownloads();
        String[] saved = downloadDir().list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith("_dance.gif"));
        assertEquals(null, shadowOf(main(post)).getNextStartedActivity());

        // The file already exists, so a second save must only show this toast, spelled as the app
        // shows it.
        post.findViewById(R.id.rl_save).performClick();
        assertEquals("Already Downloded...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAPhotoOrGifOpensItFullScreen() throws Exception {
        RecyclerView list = feed(openMain(seed(), "English", null), 3);
        View post = row(list, 2);
        // The photo's "image" extra must end in "_beach.jpg". The full-screen page shows
        // ivImageView for it, and shows ivImageViewgif for the gif in row 1.
        post.findViewById(R.id.image).performClick();
        Intent intent = shadowOf(main(post)).getNextStartedActivity();
        assertTrue(intent.getStringExtra("image").endsWith("_beach.jpg"));
        ViewImageFullScreen full = Robolectric.buildActivity(ViewImageFullScreen.class, intent).setup().get();
        assertEquals(View.VISIBLE, full.findViewById(R.id.ivImageView).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.ivImageViewgif).getVisibility());

        row(list, 1).findViewById(R.id.image).performClick();
        ViewImageFullScreen gif = Robolectric.buildActivity(ViewImageFullScreen.class, shadowOf(main(post)).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, gif.findViewById(R.id.ivImageViewgif).getVisibility());
    }

    @Test
    public void reportSendsTheChosenReasonForThePost() throws Exception {
        View post = row(feed(openMain(seed(), "English", null), 3), 0);
        // Reason index 3 is chosen on the video row; the backend must record that index as "3" and
        // the matching ReportReasons text.
        report(post, 3);
        waitFor(() -> backend.reports().size() == 1);
        assertEquals("3", backend.reports().get(0)[1]);
        assertEquals(ReportReasons.reasons[3], backend.reports().get(0)[2]);
    }

    @Test
    public void homeMenuOpensPrivacyRateAndShare() throws Exception {
        Main_Activity_Page main = openMain(seed(), "English", null);
        waitFor(() -> page(main, HomeFragment.class) != null);
        // The menu must hold the cancel item. Items 1, 2 and 3 open the privacy page, the market
        // rating page and a share chooser.
        Menu menu = shadowOf(main).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.cancel));
        shadowOf(main).clickMenuItem(1);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Privacy.class.getName(), privacy.getComponent().getClassName());
        Privacy policy = Robolectric.buildActivity(Privacy.class, privacy).setup().get();
        assertTrue(texts(policy.getWindow().getDecorView()).contains("StatusWall keeps"));

        shadowOf(main).clickMenuItem(2);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an intent no activity handles fails, so the rate item
        // must fall back to its toast. It is turned off again before the share item is clicked.
        shadowOf(app).checkActivities(true);
        shadowOf(main).clickMenuItem(2);
        assertEquals(" unable to find Market app", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        shadowOf(main).clickMenuItem(3);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void downloadsAreWatchedUntilDoneAndASaveNeverOpensTheChooser() throws Exception {
        // Three posts: a gif, a file with an unknown "zzz" extension, and a real jpeg, which is
        // newest and so sits in row 0.
        String other = api.register("Kavya", "9000000105");
        api.upload(other, "", "English", "dance.gif", new byte[] {1});
        api.upload(other, "", "English", "notes.zzz", new byte[] {2});
        api.upload(other, "", "English", "sky.jpeg", Files.readAllBytes(UploadTest.photo(temp.getRoot(), "sky.jpeg").toPath()));
        Main_Activity_Page main = openMain(api.register("Meera", "9000000106"), "English", null);
        RecyclerView list = feed(main, 3);
        ImageView sky = row(list, 0).findViewById(R.id.iv_main);
        // Waits until the jpeg row shows the decoded picture's colour instead of an empty image.
        waitFor(() -> Color.blue(color(sky)) > 200 && Color.red(color(sky)) < 60);
        // A post object with no fields must get view type 0.
        assertEquals(0, new FeedAdapter(main, new JSONArray("[{}]"), "2").getItemViewType(0));
        saveThenShare(main, list, FeedAdapter.class);
    }

    /**
     * Rows are inflated with the hosting activity as their context, so this recovers the activity
     * whose started intents the test reads.
     */
    private static Activity main(View view) {
        return (Activity) view.getContext();
    }
}
