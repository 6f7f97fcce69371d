/*
 * Shows another user's profile header and their posts, loading both from a paged server endpoint
 * and appending each page as the list nears its end. fetchUserInfo posts the viewed user's id to
 * the URL for the current page. Each reply refills the name and photo and appends its posts to
 * postsArray, which FeedAdapter reads directly. The scroll listener raises page and sets
 * loadingMore before each request; the reply or pageFailed clears it again. Pull-to-refresh starts
 * over from page 1. App bar scrolling fades between the large and small titles, and a reason
 * picked in ReportDialogFragment is sent as a report on FeedAdapter.selectedItemId.
 */
package ixdanex.statusdownload.videowhatsapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZVideoPlayer;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import ixdanex.statusdownload.videowhatsapp.posts.FeedAdapter;
import ixdanex.statusdownload.videowhatsapp.util.AppConfig;
import ixdanex.statusdownload.videowhatsapp.util.AppController;
import ixdanex.statusdownload.videowhatsapp.util.ReportReasons;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Other_User_Profile extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener, ReportDialogFragment.OnReasonSelectedListener {

    /**
     * Ends in a slash because fetchUserInfo appends the page number, giving for example
     * "/get_userinfo/2".
     */
    private static final String USER_INFO_URL = AppConfig.BASE_URL + "/get_userinfo/";
    private static final String REPORT_URL = AppConfig.BASE_URL + "/send_report";

    private RecyclerView recyclerView;

    private FeedAdapter adapter;

    GridLayoutManager layoutManager;

    private TextView titleText;
    /**
     * Stays true until the first reply is handled; while it is true, scrolling to the end does not
     * show the bottom loading spinner.
     */
    boolean firstLoad = true;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private LinearLayout titleLayout;
    private TextView bigTitleText;
    private SwipeRefreshLayout swipeRefresh;
    ProgressBar loadingProgress, pageProgress;

    CircleImageView profileImage;
    TextView nameText;

    public static String userIdKey = "user_id";
    SharedPreferences prefs;

    /**
     * Set once a reply has no posts or a non-1 status; it stops further page requests until
     * onRefresh clears it.
     */
    private boolean lastPage = false;
    /**
     * True while a next-page request is in flight, so repeated scroll callbacks near the end do
     * not send the same page twice.
     */
    private boolean loadingMore = false;
    /**
     * The page to request next; it starts at 1, rises before each next-page request and drops back
     * in pageFailed when that request fails.
     */
    int page = 1;

    /**
     * The name, mobile, photo and gender are filled from every reply and passed on when the photo
     * is tapped; they stay null until the first reply arrives.
     */
    String userId, userName, userMobile, userPhoto, userGender, currentUserId;

    int reasonIndex = 0;
    public static Activity activity;

    /**
     * Shared with FeedAdapter, which reads this array, so appending posts here and calling
     * notifyDataSetChanged updates the list; onRefresh swaps in a new array.
     */
    JSONArray postsArray;

    TextView noPostsText;

    String reportReason, reportItemId;

    /**
     * Track the state each fade last moved to, so a fade only starts when the state actually
     * changes and not on every offset callback.
     */
    private boolean titleVisible = false;
    private boolean titleLayoutVisible = true;

    /**
     * Fractions of the app bar's scroll range: the small title shows from 60% collapsed and the
     * large title block hides from 30%, so between the two neither is shown.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE = 0.6f;
    private static final float PERCENTAGE_TO_HIDE_TITLE = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    CollapsingToolbarLayout collapsingToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_profile);

        if (getIntent() != null) {
            // Without the "uid" extra userId stays null, and the requests and adapter are given
            // null as the user id.
            userId = getIntent().getStringExtra("uid");
        }

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        this.titleText = (TextView) findViewById(R.id.main_textview_title);
        this.titleLayout = (LinearLayout) findViewById(R.id.main_linearlayout_title);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        this.bigTitleText = (TextView) findViewById(R.id.bigTitle);

        appBarLayout.addOnOffsetChangedListener(this);
        // A zero-length fade hides the small title at once, which matches titleVisible starting
        // out false.
        fadeView(this.titleText, 0, View.INVISIBLE);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);


        profileImage = (CircleImageView) findViewById(R.id.iv_photo);
        nameText = (TextView) findViewById(R.id.et_name);

        postsArray = new JSONArray();

        loadingProgress = (ProgressBar) findViewById(R.id.tv_loading);
        noPostsText = (TextView) findViewById(R.id.no_post);

        pageProgress = (ProgressBar) findViewById(R.id.cpv_cvideos);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_app);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // One span makes the grid a single-column list.
        layoutManager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(layoutManager);
        // The 3dp gap is converted to pixels for this screen's density; includeEdge adds the gap
        // at the outer edges as well.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(3), true));
        swipeRefresh.setOnRefreshListener(this);

        activity = this;


        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Falls back to an empty string when no id is stored; this value is sent as the reporting
        // user.
        currentUserId = prefs.getString(userIdKey, "");

        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setRefreshing(false);
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the photo is tapped before the first reply arrives, the details screen gets
                // null for everything except the id.
                Intent intent = new Intent(Other_User_Profile.this, Other_User_Profile_Details.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_name", userName);
                intent.putExtra("user_mob", userMobile);
                intent.putExtra("user_image", userPhoto);
                intent.putExtra("user_gen", userGender);
                startActivity(intent);
            }
        });
        // Requests page 1; later pages are requested only from the scroll listener.
        fetchUserInfo();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Stops any playing video on every scroll step, so a video never keeps playing as
                // it moves out of view.
                JZVideoPlayer.releaseAllVideos();

                noPostsText.setVisibility(View.GONE);
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                Log.d("Asd", "Is last Page--" + lastPage);

                // Example: 3 rows visible, the first at position 7, 10 items in all gives 3 + 7 >=
                // 10, so the next page is requested; firstVisibleItem is -1 when nothing is laid
                // out, which the second test rules out.
                if (!loadingMore && !lastPage) {
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount
                            && firstVisibleItem >= 0
                            && totalItemCount >= adapter.getItemCount()) {


                        // Raised before the request so that fetchUserInfo asks for the next page;
                        // pageFailed lowers it again if the request fails.
                        page++;

                        if (!firstLoad) {
                            loadingProgress.setVisibility(View.VISIBLE);
                        }

                        if (lastPage) {

                            loadingProgress.setVisibility(View.GONE);
                        }

                        // Must be set before the request so that further scroll callbacks are
                        // ignored until the reply or pageFailed clears it.
                        loadingMore = true;
                        fetchUserInfo();

                    }

                }
            }

        });

    }

    /**
     * The small toolbar title fades in once collapse reaches 60% and fades out below that.
     */
    private void updateTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE) {

            // Check that visibility is not visible, if its not then fade into view.
            if (!this.titleVisible) {
                fadeView(this.titleText, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                this.titleVisible = true;
            }

        } else {

            // Check that visibility is not invisible, if its not then fade into invisibility.
            if (this.titleVisible) {
                fadeView(this.titleText, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                this.titleVisible = false;
            }

        }
    }

    /**
     * Only the view's drawn alpha changes and its visibility property is left as it is; fill-after
     * keeps the end alpha once the animation is over, so the view stays hidden or shown.
     */
    public static void fadeView(View view, long duration, int visibility) {

        AlphaAnimation alphaAnimation;
        if (visibility == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0f, 1f);
        } else {
            alphaAnimation = new AlphaAnimation(1f, 0f);
        }

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);

        view.startAnimation(alphaAnimation);

    }


    /**
     * Works the opposite way to the title: the large title block fades out once collapse reaches
     * 30% and fades back in below that.
     */
    private void updateTitleLayoutVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE) {

            // Check that visibility is not invisible, if its not then fade into invisibility.
            if (this.titleLayoutVisible) {
                fadeView(this.titleLayout, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                this.titleLayoutVisible = false;
            }

        } else {

            // Check that visibility is not visible, if its not then fade into view.
            if (!this.titleLayoutVisible) {
                fadeView(this.titleLayout, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                this.titleLayoutVisible = true;
            }
        }
    }

    /**
     * Splits the gap so that every column ends up the same width. With 3 columns and a 9px gap and
     * edges included, column 0 gets left 9 and right 3, column 1 gets 6 and 6, and column 2 gets 3
     * and 9, so every gap between columns adds up to 9.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division keeps the sums whole: in a one-column list, column 0 gets the
                // full gap on both sides.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only items in the first row get a top gap; every row gets a bottom gap, so gaps
                // never double up between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no gap, and a top gap is added from the second
                // row on.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Example: at a density of 2.0, 3dp comes out as 6px after rounding.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void fetchUserInfo() {

        // The page number is part of the URL, while the user id goes in the POST body from
        // getParams.
        String reqUrl = USER_INFO_URL + page;

        Log.d("Asd", "Api User Info Called--" + page + " user id--" + userId);


        StringRequest req = new StringRequest(Request.Method.POST, reqUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject responseObj = new JSONObject(response);

                            int status = responseObj.getInt("status");

                            Log.d("Asd", "Api --" + responseObj);

                            // Any status other than 1 is treated as the end of the list and leaves
                            // the header and posts as they are.
                            if (status == 1) {

                                JSONObject userObj = responseObj.getJSONObject("data");

                                // getString throws if a key is missing, and the catch below then
                                // treats the whole reply as a failed page.
                                userName = userObj.getString("name");
                                userPhoto = userObj.getString("photo");
                                userMobile = userObj.getString("mobile");
                                userGender = userObj.getString("gender");
                                Glide.with(Other_User_Profile.this)
                                        .load(userPhoto).asBitmap()
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.user_profile)
                                        .into(profileImage);
                                titleText.setText(userName);
                                bigTitleText.setText(userName);


                                // The header fields are re-read from every page's reply, not only
                                // from the first page.
                                JSONArray dataArray = userObj.getJSONArray("posts_list");

                                if (dataArray.length() > 0) {


                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject obj = dataArray.getJSONObject(i);
                                        postsArray.put(obj);
                                    }


                                    // Page 1 always gets a new adapter, even if one already
                                    // exists. After a refresh, postsArray is a new array that the
                                    // old adapter does not hold, so only a new adapter shows it.
                                    if (adapter != null && page != 1) {

                                        noPostsText.setVisibility(View.GONE);

                                        Log.d("UserProfile", "Array Size==" + postsArray.length());
                                        Log.d("UserProfile", "Update REcyclerView Data");

                                        adapter.notifyDataSetChanged();
                                        loadingProgress.setVisibility(View.GONE);
                                    } else {

                                        noPostsText.setVisibility(View.GONE);

                                        adapter = new FeedAdapter(Other_User_Profile.this, postsArray, userId);
                                        recyclerView.setAdapter(adapter);

                                    }
                                } else {
                                    // An empty page ends paging; on page 1 this also means the
                                    // user has no posts, so the list is set to the empty array.
                                    lastPage = true;
                                    if (page == 1) {
                                        // Nothing to show: the list is emptied and says so
                                        noPostsText.setVisibility(View.VISIBLE);
                                        adapter = new FeedAdapter(Other_User_Profile.this, postsArray, userId);
                                        recyclerView.setAdapter(adapter);
                                    }
                                    Log.d("Asd", "Api last page is true");
                                }

                            } else {


                                Log.d("UserProfile", "Last Page");

                                // This sets lastPage but leaves the empty-posts message and the
                                // adapter as they are.
                                lastPage = true;
                            }


                            // Runs on every handled reply, even an empty one, so the next scroll
                            // can trigger another request unless lastPage is now set.
                            firstLoad = false;
                            loadingMore = false;
                            pageProgress.setVisibility(View.GONE);
                            loadingProgress.setVisibility(View.GONE);


                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse error or missing key undoes the page increase in the same
                            // way as a network error.
                            pageFailed();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("volley", "Error: " + error.getMessage());
                error.printStackTrace();
                pageFailed();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The profile being viewed is picked by this id, not by the stored id of the
                // current user.
                params.put("user_id", userId);
                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * A next page that did not arrive is asked for again on the next scroll.
     */
    private void pageFailed() {
        // Only a next-page request is rolled back. Example: page 3 fails, page goes back to 2, and
        // the next scroll asks for 3 again. A failed first load or refresh leaves page at 1.
        if (loadingMore) {
            page--;
            loadingMore = false;
        }
        pageProgress.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Calculate percentage.
        float maxScroll = appBarLayout.getTotalScrollRange();
        float currentScroll = Math.abs(verticalOffset);
        // This is float division, so a zero scroll range gives NaN or infinity instead of an
        // exception. NaN fails both threshold tests, which shows the large title and hides the
        // small one. Example: range 400 and offset -260 give 0.65, which shows the small title and
        // hides the large one.
        float percentage = currentScroll / maxScroll;

        // Check whether the title should be visible.
        updateTitleLayoutVisibility(percentage);
        updateTitleVisibility(percentage);
    }

    /**
     * Reports from the signed-in user, read from preferences, not from the viewed profile's user
     * id.
     */
    private void sendReport() {

        Log.d("TEXT REPORT..." + reportReason, "Okkkk");
        Log.d("ITEM ID..." + reportItemId, "Okkkk");
        Log.d("USER ID..." + currentUserId, "Okkkk");

        Intent intent = getIntent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);

        try {
            // Runs as a background multipart upload with up to 3 retries; an exception while
            // starting it is caught and nothing else is done.
            new MultipartUploadRequest(this, null, REPORT_URL)
                    .setMethod("POST")
                    .setUtf8Charset()
                    .addParameter("user_id", currentUserId)
                    .addParameter("item_id", reportItemId)
                    .addParameter("reason", reportReason)
                    .setMaxRetries(3)
                    .setUsesFixedLengthStreamingMode(true)
                    .startUpload();
        } catch (Exception exc) {

        }
    }

    @Override
    public void onReasonSelected(int index) {
        reasonIndex = index;
        // An index past the end of the reasons list sends nothing.
        if (reasonIndex < ReportReasons.reasons.length) {
            reportReason = ReportReasons.reasons[reasonIndex];
            // The item is whatever FeedAdapter.selectedItemId holds at the moment the reason is
            // picked.
            reportItemId = FeedAdapter.selectedItemId;
            sendReport();
        }
    }


    @Override
    public void onRefresh() {

        swipeRefresh.setRefreshing(true);
        swipeRefresh.setRefreshing(false);
        // lastPage must be reset as well, or paging would stay stopped after a refresh.
        page = 1;
        lastPage = false;


        // The old adapter still holds the previous array; the page 1 reply builds a new adapter
        // around this one.
        postsArray = new JSONArray();

        fetchUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this instance, so a newer
        // instance's reference is kept.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onBackPressed() {

        // The video player gets the back event first; the screen is then closed either way.
        JZVideoPlayer.backPress();
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
