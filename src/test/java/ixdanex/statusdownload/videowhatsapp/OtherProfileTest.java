/*
 * Tests another user's profile screen, reached by tapping the author name on the viewer's first
 * feed row. It covers paged posts, the details screen, asking again for a page that failed,
 * refresh, the empty state and reporting. openAuthorOfFirstPost opens the main page as the viewer,
 * waits for the feed adapter, clicks the username and builds Other_User_Profile from the started
 * intent. posts() waits on the profile's recycler until it shows the given number of rows.
 */
package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import ixdanex.statusdownload.videowhatsapp.fragments.HomeFragment;
import ixdanex.statusdownload.videowhatsapp.util.ReportReasons;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherProfileTest extends AppTestSupport {

    private Other_User_Profile openAuthorOfFirstPost(String viewer) throws Exception {
        Main_Activity_Page main = openMain(viewer, "English", null);
        waitFor(() -> page(main, HomeFragment.class) != null);
        RecyclerView feed = page(main, HomeFragment.class).getView().findViewById(R.id.recyclerView_videos);
        waitFor(() -> feed.getAdapter() != null);
        row(feed, 0).findViewById(R.id.tv_username).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Other_User_Profile.class, intent).setup().get();
    }

    private static RecyclerView posts(Other_User_Profile profile, int count) throws Exception {
        return rows(profile.getWindow().getDecorView(), R.id.recycler_view, count);
    }

    @Test
    public void authorOpensTheirProfileWithPagedPostsAndDetails() throws Exception {
        String author = api.register("Kavya", "9000000201");
        postMany(author, 12);
        Other_User_Profile profile = openAuthorOfFirstPost(api.register("Meera", "9000000202"));
        // The "uid" extra must carry the author's id as returned by register.
        assertEquals(author, profile.getIntent().getStringExtra("uid"));
        RecyclerView list = posts(profile, 10);
        assertEquals("Kavya", ((TextView) profile.findViewById(R.id.bigTitle)).getText().toString());
        // Scrolling to row 9 of the first page of 10 must load the remaining two of the 12 posts.
        row(list, 9);
        posts(profile, 12);

        // Tapping the photo opens the details screen, which must show the author's name and phone
        // number.
        profile.findViewById(R.id.iv_photo).performClick();
        Intent details = shadowOf(profile).getNextStartedActivity();
        Other_User_Profile_Details shown = Robolectric.buildActivity(Other_User_Profile_Details.class, details).setup().get();
        String texts = texts(shown.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Kavya") && texts.contains("9000000201"));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndRefreshPagesFromTheStart() throws Exception {
        String author = api.register("Kavya", "9000000205");
        postMany(author, 12);
        String viewer = api.register("Meera", "9000000206");
        Other_User_Profile profile = openAuthorOfFirstPost(viewer);
        RecyclerView list = posts(profile, 10);
        // A page that fails to arrive is asked for again once the server is back (same ids)
        backend.stop();
        // The server is down, so the scroll's request fails, and the loading view must hide again
        // instead of staying up.
        row(list, 9);
        View more = profile.findViewById(R.id.tv_loading);
        waitFor(() -> more.getVisibility() == View.GONE);
        // A new folder starts an empty store on the same port, so the author is registered again
        // and the 12 posts are posted again in the same order.
        backend = BackendServer.start(8765, temp.newFolder());
        api.register("Kavya", "9000000205");
        postMany(author, 12);
        // Scrolling to the top and back to row 9 must trigger the failed page request again.
        row(list, 0);
        row(list, 9);
        posts(profile, 12);
        row(list, 11);
        waitFor(() -> more.getVisibility() == View.GONE); // page 3 was the last

        // The refresh must drop back to the first 10 rows, and a scroll must reach all 12 again.
        profile.onRefresh();
        posts(profile, 10).scrollToPosition(9);
        posts(profile, 12);
    }

    @Test
    public void anAuthorWithNoPostsLeftShowsTheEmptyMessage() throws Exception {
        String author = api.register("Kavya", "9000000207");
        api.upload(author, "one", "English", "one.jpg", new byte[] {1});
        Other_User_Profile profile = openAuthorOfFirstPost(api.register("Meera", "9000000208"));
        posts(profile, 1);
        // Deleting the only post on the server and refreshing must leave zero rows and show
        // no_post.
        api.form("/delete_post", "user_id", author, "item_id", "1");
        profile.onRefresh();
        posts(profile, 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_post).getVisibility());
    }

    @Test
    public void reportFromTheProfileSendsTheReasonAndIgnoresAnIndexPastTheList() throws Exception {
        String author = api.register("Kavya", "9000000203");
        api.upload(author, "one", "English", "one.jpg", new byte[] {1});
        Other_User_Profile profile = openAuthorOfFirstPost(api.register("Meera", "9000000204"));
        View post = row(posts(profile, 1), 0);
        report(post, 0);
        waitFor(() -> backend.reports().size() == 1);
        assertEquals(ReportReasons.reasons[0], backend.reports().get(0)[2]);

        // An index one past the last reason must send nothing. The sleep and wait give any stray
        // request time to arrive before the count is checked to still be 1.
        profile.onReasonSelected(ReportReasons.reasons.length);
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, backend.reports().size());
    }
}
