/*
 * Exercises the downloads page of the main screen against files written into the download folder
 * before each test. The tests cover listing order, opening a row in the image pager, refresh and
 * the empty state, share, delete, and repost to the upload page. The @Before step writes one photo
 * and one video with fixed modification times, so every test knows which file is newer. Each test
 * opens the main activity through openMain as user "5" with "English", finds the list through
 * list(), then drives rows by clicks and checks the started intents, toasts and adapter counts.
 */
package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ixdanex.statusdownload.videowhatsapp.fragments.DownloadedFilesFragment;
import ixdanex.statusdownload.videowhatsapp.fragments.UploadFragment;
import ixdanex.statusdownload.videowhatsapp.fragments.VideoPreviewFragment;
import ixdanex.statusdownload.videowhatsapp.posts.StatusAdapter;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppTestSupport {
    /**
     * Kept so tests can check each seeded file's existence or path after a UI action has run.
     */
    private File older, newer;

    @Before
    public void putDownloadsOnTheDevice() throws Exception {
        // The folder must exist before the photo and video helpers write into it.
        downloadDir().mkdirs();
        older = UploadTest.photo(downloadDir(), "1_beach.jpg");
        // Times are milliseconds since the epoch; the photo gets the smaller value, so with
        // newest-first order the mp4 is row 0 and the jpg is row 1, which every test here assumes.
        older.setLastModified(1_000_000_000_000L);
        newer = UploadTest.video(downloadDir(), "2_song.mp4");
        newer.setLastModified(1_100_000_000_000L);
    }

    private RecyclerView list(Main_Activity_Page main) throws Exception {
        // page() returns null until the fragment exists, so reading getView() before this wait
        // could throw NullPointerException.
        waitFor(() -> page(main, DownloadedFilesFragment.class) != null);
        return page(main, DownloadedFilesFragment.class).getView().findViewById(R.id.recycler_downloaded);
    }

    @Test
    public void downloadsAreListedNewestFirstAndOpenInThePager() throws Exception {
        Main_Activity_Page main = openMain("5", "English", null);
        RecyclerView list = list(main);
        // Two seeded files give two rows, and row 0 must be the video row because the mp4 is
        // newer.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).findViewById(R.id.videoView) != null);
        // Clicking the photo row's image must start the viewer with that row's index, 1, as
        // "Position".
        row(list, 1).findViewById(R.id.main_img).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("Position", -1));

        // The viewer is built from the exact intent the click produced, so its pager should hold
        // both files and open on page 1.
        Activity_viewimage viewer = Robolectric.buildActivity(Activity_viewimage.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> true);
        int pages = 0;
        // Counts the VideoPreviewFragments among all fragments the viewer holds. The page with
        // EXTRA_POSITION 1 is the photo and must show single_save_img and hide evp_media; the
        // other page must do the opposite. Exactly two pages are expected.
        for (Fragment shown : viewer.getSupportFragmentManager().getFragments()) {
            if (shown instanceof VideoPreviewFragment) {
                boolean photo = shown.getArguments().getInt("EXTRA_POSITION") == 1;
                assertEquals(photo ? View.VISIBLE : View.GONE, shown.getView().findViewById(R.id.single_save_img).getVisibility());
                assertEquals(photo ? View.GONE : View.VISIBLE, shown.getView().findViewById(R.id.evp_media).getVisibility());
                pages++;
            }
        }
        assertEquals(2, pages);
    }

    @Test
    public void refreshShowsNewFilesAndAnEmptyFolderShowsTheEmptyView() throws Exception {
        Main_Activity_Page main = openMain("5", "English", null);
        DownloadedFilesFragment downloads = page(main, DownloadedFilesFragment.class);
        // This third file is newest and appears on disk after the list was built, so only the
        // explicit onRefresh should bring the count to 3.
        UploadTest.photo(downloadDir(), "3_new.jpg").setLastModified(1_200_000_000_000L);
        downloads.onRefresh();
        assertEquals(3, list(main).getAdapter().getItemCount());

        // Emptying the folder means the next refresh finds zero files, so the adapter is empty and
        // no_found must be visible.
        for (File file : downloadDir().listFiles()) {
            file.delete();
        }
        downloads.onRefresh();
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, downloads.getView().findViewById(R.id.no_found).getVisibility());
    }

    @Test
    public void shareOpensTheChooserAndDeleteAsksThenRemovesTheFile() throws Exception {
        Main_Activity_Page main = openMain("5", "English", null);
        RecyclerView list = list(main);
        row(list, 0).findViewById(R.id.share_v).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());

        row(list, 0).findViewById(R.id.delete_v).performClick();
        // The delete click only opens a confirm dialog; the file goes and the row drops only after
        // the positive button, leaving one row.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(newer.exists());
        assertEquals("Deleted Successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingAFileThatIsAlreadyGoneStillDropsItsRow() throws Exception {
        Main_Activity_Page main = openMain("5", "English", null);
        StatusAdapter adapter = (StatusAdapter) list(main).getAdapter();
        // The photo is removed from disk first, so deleteItem(1) acts on a missing file; the row
        // must still drop to 1 and the success toast must still show.
        older.delete();
        adapter.deleteItem(1);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Deleted Successfully..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repostOpensTheUploadPageWithTheFile() throws Exception {
        Main_Activity_Page main = openMain("5", "English", null);
        // Repost on row 1, the photo, must pass that file's path as "filepath".
        row(list(main), 1).findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(main).getNextStartedActivity();
        assertEquals(older.getPath(), repost.getStringExtra("filepath"));

        // Reopening the main activity with the repost intent must land on pager page 2, where the
        // upload fragment shows the preview with done enabled.
        Main_Activity_Page again = Robolectric.buildActivity(Main_Activity_Page.class, repost).setup().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        waitFor(() -> page(again, UploadFragment.class) != null);
        View upload = page(again, UploadFragment.class).getView();
        assertEquals(View.VISIBLE, upload.findViewById(R.id.iv_preview).getVisibility());
        assertTrue(upload.findViewById(R.id.rl_done).isEnabled());

        // An empty .gif passed as openMain's third argument must also leave the upload page's done
        // button enabled.
        File gif = new File(downloadDir(), "3_fun.gif");
        gif.createNewFile();
        Main_Activity_Page withGif = openMain("5", "English", gif.getPath());
        waitFor(() -> page(withGif, UploadFragment.class) != null);
        assertTrue(page(withGif, UploadFragment.class).getView().findViewById(R.id.rl_done).isEnabled());
    }
}
