package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import backend.BackendClient;
import backend.BackendServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on the address the app is built
 * with, with storage mounted and the permissions the app asks for granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ScanningMediaScanner.class)
public abstract class AppTestSupport {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    protected BackendServer backend;
    protected BackendClient api;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        System.setProperty("http.keepAlive", "false");
        backend = BackendServer.start(8765, temp.newFolder("backend"));
        api = new BackendClient(8765);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // A finished download from before, so that ids start at 1 as on a device.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long earlier = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:8765/")));
        shadowOf(shadowOf(downloads).getRequest(earlier)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; network answers arrive meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void login(String userId) {
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
    }

    /** The main page as a signed-in user with these feed languages ("" = not chosen yet) opens it. */
    protected Main_Activity_Page openMain(String userId, String langs, String filePath) {
        login(userId);
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("langs", langs).commit();
        Intent intent = new Intent(app, Main_Activity_Page.class).putExtra("user_id", userId);
        if (filePath != null) {
            intent.putExtra("filepath", filePath);
        }
        return Robolectric.buildActivity(Main_Activity_Page.class, intent).setup().get();
    }

    /** The page's fragment of that class, once the pager has made it. */
    protected static <T> T page(Main_Activity_Page main, Class<T> type) {
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Turns the main page's pager to that page and returns its fragment once its view exists. */
    protected static <T extends Fragment> T openPage(Main_Activity_Page main, int index, Class<T> type) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index);
        waitFor(() -> page(main, type) != null && page(main, type).getView() != null);
        return page(main, type);
    }

    /** Uploads count English photo posts titled "post 1" to "post <count>" for the user. */
    protected void postMany(String userId, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            api.upload(userId, "post " + i, "English", "p" + i + ".jpg", new byte[] {1});
        }
    }

    /** The list with that id under root, once its adapter holds that many rows. */
    protected static RecyclerView rows(View root, int listId, int count) throws Exception {
        RecyclerView list = root.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Picks a menu item of the post row's popup menu, as a tap on it would. */
    protected static void chooseFromRowMenu(View post, int itemId) {
        post.findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** Reports the post with the reason at that index of the report dialog. */
    protected static void report(View post, int reason) throws Exception {
        chooseFromRowMenu(post, R.id.report_item);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, reason, reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Does what the device's download manager does: fetches each queued file, marks it done, broadcasts. */
    protected void completeDownloads() throws Exception {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id <= manager.getRequestCount(); id++) {
            DownloadManager.Request queued = manager.getRequest(id);
            ShadowDownloadManager.ShadowRequest request = queued == null ? null : shadowOf(queued);
            if (request == null || request.getStatus() != 0) { // done, failed or stalled already
                continue;
            }
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With an older stalled download listed first: saves row 2, which opens no chooser even after
     * the list binds again and the download fails, then shares row 1 (of a type with no MIME
     * entry) before and after it is downloaded. No download stays watched.
     */
    protected void saveThenShare(Activity main, RecyclerView list, Class<?> adapter) throws Exception {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        shadowOf(manager.getRequest(0)).setStatus(DownloadManager.STATUS_PAUSED);
        row(list, 2).findViewById(R.id.rl_save).performClick();
        list.getAdapter().notifyDataSetChanged();
        waitFor(() -> true);
        long saving = manager.getRequestCount() - 1;
        shadowOf(manager.getRequest(saving)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, saving));
        waitFor(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
        for (int share = 0; share < 2; share++) {
            row(list, 1).findViewById(R.id.rl_share).performClick();
            completeDownloads();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals("image/gif", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        }
        waitFor(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(adapter.getName() + "$")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    protected static File downloadDir() {
        return new File(Environment.getExternalStorageDirectory(), "StatusWall/Download");
    }

    /** The colour at the middle of what the image view shows. */
    protected static int color(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The texts of the shown TextViews under a view, joined with " | ". */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
