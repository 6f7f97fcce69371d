/*
 * Shows one user's profile header and a paged list of that user's posts, both taken from the same
 * Volley POST, whose posts are appended to one shared JSONArray that a PostAdapter2 displays. The
 * user id comes from the fragment arguments or, when absent, from the "MyPref" preferences. The
 * first page is requested once the fragment is visible and has a view; scrolling to the last item
 * raises page and requests the next one, and pull-to-refresh starts again from page 1 with an
 * empty array. The fields page, lastPage, loadingMore and initialLoad are shared by these paths
 * and by the response and error handlers, and keep scroll-triggered requests from overlapping or
 * running past the end. The header also opens the profile editor, and a logout icon clears login
 * state, stored user fields and the cache before opening the login screen.
 */
package ixdanex.statusdownload.videowhatsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ixdanex.statusdownload.videowhatsapp.Activity_Crop_image;
import ixdanex.statusdownload.videowhatsapp.Activity_login;
import ixdanex.statusdownload.videowhatsapp.R;
import ixdanex.statusdownload.videowhatsapp.User_Profile_Edit;
import ixdanex.statusdownload.videowhatsapp.posts.PostAdapter2;
import ixdanex.statusdownload.videowhatsapp.util.AppConfig;
import ixdanex.statusdownload.videowhatsapp.util.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ProgressBar loadingBar, moreLoadingBar;
    TextView emptyText;
    ImageView editIcon, logoutIcon;
    CircleImageView photoView;
    TextView nameText;
    /**
     * Preference keys used by the logout handler to blank the stored user; "user_id" is also read
     * directly in onCreateView.
     */
    public static String userIdKey = "user_id";
    public static String userNameKey = "user_name";
    public static String userImageKey = "user_image";
    public static String userMobileKey = "user_mobile";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    Activity activity;
    /**
     * Every post received so far, across pages; the adapter is built over this same array, so
     * appending to it and notifying is enough to show a later page.
     */
    JSONArray posts;
    GridLayoutManager gridLayout;
    SharedPreferences prefs;
    private PostAdapter2 postsAdapter;
    private CollapsingToolbarLayout expandedTitleLayout;
    String userId, userName, userPhoto, userGender, userMobile;
    private FirebaseAuth firebaseAuth;

    /**
     * Static, set in onCreateView to the attached activity, so it outlives this fragment's view.
     */
    public static Activity currentActivity;
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingLayout;
    /**
     * Stays true until the first response is handled, so the bottom progress bar is not shown for
     * the first scroll-triggered page.
     */
    boolean initialLoad = true;
    /**
     * Set once a page comes back empty or with a non-1 status; after that, scrolling no longer
     * requests pages until onRefresh clears it.
     */
    private boolean lastPage = false;
    /**
     * True while a scroll-triggered request is in flight; cleared by the response handler or by
     * pageFailed.
     */
    private boolean loadingMore = false;
    int page = 1, postOffset = 0;

    private static final String userInfoUrl = AppConfig.BASE_URL + "/get_userinfo/";
    private static final String selfItemUrl = AppConfig.BASE_URL + "/get_self_item";

    private void loadProfile() {
        // The page number goes into the path, so page 2 requests BASE_URL + "/get_userinfo/2",
        // while the user id travels as a form parameter.
        String url = userInfoUrl + page;
        StringRequest profileRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    Log.d("Asd", "Profile Response---" + mainObject);
                    // Any status other than 1 is treated as the end of the list rather than as an
                    // error.
                    if (mainObject.getInt("status") == 1) {
                        JSONObject userObject = mainObject.getJSONObject("data");
                        userName = userObject.getString("name");
                        userPhoto = userObject.getString("photo");
                        userGender = userObject.getString("gender");
                        userMobile = userObject.getString("mobile");
                        // Name and photo are rewritten from every page's response, not only from
                        // page 1.
                        Glide.with(activity.getApplicationContext())
                                .load(userPhoto)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.user_profile)
                                .into(photoView);
                        nameText.setText(userName);

                        JSONArray newPosts = userObject.getJSONArray("posts_list");
                        if (newPosts.length() > 0) {
                            for (int i = 0; i < newPosts.length(); i++)
                                posts.put(newPosts.getJSONObject(i));

                            // A later page only needs a notify because the adapter already wraps
                            // posts; page 1 (first load or after onRefresh, which replaced posts
                            // with a new array) needs a new adapter bound to the current array.
                            if (postsAdapter != null && page != 1) {
                                emptyText.setVisibility(View.GONE);
                                Log.d("UserProfile", "Array Size==" + posts.length());
                                Log.d("UserProfile", "Update REcyclerView Data");
                                postsAdapter.notifyDataSetChanged();
                                loadingBar.setVisibility(View.GONE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                                postsAdapter = new PostAdapter2(activity, posts, userId);
                                recyclerView.setAdapter(postsAdapter);
                            }
                        } else {
                            Log.d("UserProfile", "Last Page");
                            // An empty page ends paging; on later pages the posts already shown
                            // stay in place.
                            lastPage = true;
                            if (page == 1) {
                                // Nothing to show: the list is emptied and says so
                                emptyText.setVisibility(View.VISIBLE);
                                postsAdapter = new PostAdapter2(activity, posts, userId);
                                recyclerView.setAdapter(postsAdapter);
                            }
                        }
                    } else {
                        Log.d("UserProfile", "Last Page");
                        lastPage = true;
                    }
                    // Reached only when the JSON parsed, so a parse failure leaves these flags to
                    // pageFailed instead.
                    initialLoad = false;
                    loadingMore = false;
                    moreLoadingBar.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled like a network failure, so a next-page request can
                    // be repeated.
                    pageFailed();
                }
                // Runs on both the success and the parse-failure path, so the pull-to-refresh
                // spinner never stays on after a response.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("volley", "Error: " + error.getMessage());
                refreshLayout.setRefreshing(false);
                error.printStackTrace();
                pageFailed();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                // Sent as the POST body; an empty id is sent as an empty string when neither the
                // arguments nor the preferences held one.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                return params;
            }
        };

        profileRequest.setRetryPolicy(new RetryPolicy() {
            // Counts failures for this one request: retry passes while it is 0, 1 or 2 and throws
            // when it reaches 3, so at most four attempts are made, each with a fixed 50-second
            // timeout.
            int retries = 0;

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 3;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Gives up after three retries, and the error listener runs
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(profileRequest);
    }

    /**
     * A next page that did not arrive is asked for again on the next scroll.
     */
    private void pageFailed() {
        // Undoes the increment made by the scroll listener: with page raised from 2 to 3 and the
        // request failing, page returns to 2, so the next scroll to the end asks for page 3 again;
        // a failed first load leaves page unchanged.
        if (loadingMore) {
            page--;
            loadingMore = false;
        }
        moreLoadingBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Deletes depth-first, children before their directory, and stops at the first child that
     * cannot be deleted, returning false and leaving the rest in place; a null or nonexistent path
     * also returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                    if (!success) {
                        return false;
                    }
                }
                return fileOrDirectory.delete();
            } else if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            } else return false;
        } else return false;

    }

    public static void clearCache(Context context) {
        try {

            // Deletes the app cache directory itself as well as its contents; the result and any
            // exception are ignored, so logout continues either way.
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Registers a listener that resets the collapsing-layout and action-bar titles from userName
     * whenever the app bar reaches or leaves its fully collapsed position.
     */
    private void setupCollapsingToolbar() {
        collapsingLayout.setTitle(userName);
        appBar.setExpanded(true);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            // -1 marks the scroll range as not yet known; it is read on the first offset callback,
            // once the layout has been measured.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                    ((AppCompatActivity) activity).getSupportActionBar().setTitle(userName);
                }

                // Fully collapsed when the offset equals minus the scroll range, for example range
                // 300 and offset -300; isCollapsed ensures the leaving branch runs only once per
                // collapse.
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingLayout.setTitle(userName);
                    ((AppCompatActivity) activity).getSupportActionBar().setTitle(userName);
                    isCollapsed = true;

                } else if (isCollapsed) {
                    collapsingLayout.setTitle(userName);
                    ((AppCompatActivity) activity).getSupportActionBar().setTitle(userName);
                    isCollapsed = false;
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels for this screen, rounding; for example 3dp on
     * a density-2.0 display gives 6px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Guards the first profile load, which can be started either from onCreateView or from
     * setUserVisibleHint, so it runs only once.
     */
    boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Needs activity, so onAttach must already have run with an Activity context.
        prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Log.d("ASD", "Profile Frag OncreateView");
        if (getArguments() != null)
            userId = getArguments().getString("user_id");
        // Arguments take precedence, which lets the fragment show another user; otherwise the
        // stored login id is used, with "" when none was saved.
        if (userId == null)
            userId =
                    prefs.getString("user_id", "");

        firebaseAuth = FirebaseAuth.getInstance();
        collapsingLayout = view.findViewById(R.id.collapsing_toolbar);
        appBar = view.findViewById(R.id.appbar);
        setupCollapsingToolbar();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(userName);
        expandedTitleLayout = view.findViewById(R.id.collapsing_toolbar);
        expandedTitleLayout.setTitle(userName);
        // Hides the large expanded title so the name shows only in the collapsed bar.
        expandedTitleLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        photoView = view.findViewById(R.id.iv_photo);
        nameText = view.findViewById(R.id.et_name);
        editIcon = view.findViewById(R.id.edit_ic);

        // Starts each new view with an empty post list; a new adapter is built over it by the
        // first page response.
        posts = new JSONArray();
        loadingBar = view.findViewById(R.id.tv_loading);
        emptyText = view.findViewById(R.id.no_post);
        moreLoadingBar = view.findViewById(R.id.cpv_cvideos);
        refreshLayout = view.findViewById(R.id.swipe_refresh_app);
        recyclerView = view.findViewById(R.id.recycler_view);
        // A one-column grid, so the list behaves as a single vertical list of posts.
        gridLayout = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(gridLayout);

        // With one column and edges included, every post gets 3dp of spacing on left, right and
        // bottom, and the first post also on top.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(3), true));
        refreshLayout.setOnRefreshListener(this);
        prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        currentActivity = activity;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshLayout.setRefreshing(false);
            }
        });
        loadingBar.setVisibility(View.GONE);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // userName is set only by a successful response, so it doubles as the sign that
                // the profile has loaded and can be passed to the editor.
                if (userName != null) {
                    Intent i = new Intent(activity, User_Profile_Edit.class);
                    i.putExtra("user_id", userId);
                    i.putExtra("user_name", userName);
                    i.putExtra("user_gender", userGender);
                    i.putExtra("user_mobile", userMobile);
                    i.putExtra("user_image", userPhoto);
                    startActivity(i);
                } else
                    Toast.makeText(activity, "Please wait ...", Toast.LENGTH_SHORT).show();
            }
        });


        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userName != null) {
                    Intent i = new Intent(activity, User_Profile_Edit.class);
                    i.putExtra("user_id", userId);
                    i.putExtra("user_name", userName);
                    i.putExtra("user_gender", userGender);
                    i.putExtra("user_mobile", userMobile);
                    i.putExtra("user_image", userPhoto);
                    startActivity(i);
                } else
                    Toast.makeText(activity, "Please wait ...", Toast.LENGTH_SHORT).show();
            }
        });
        logoutIcon = view.findViewById(R.id.logout_ic);
        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signs out of the Facebook login and clears the shared cropped-image path before
                // the stored user fields are blanked.
                LoginManager.getInstance().logOut();
                Activity_Crop_image.savedImagePath = "";
                // Blanks the stored id, name and image so a later onCreateView without arguments
                // reads an empty user id.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(userIdKey, "");
                editor.putString(userNameKey, "");
                editor.putString(userImageKey, "");
                editor.apply();
                Intent i = new Intent(activity, Activity_login.class);
                firebaseAuth.signOut();
                clearCache(activity);
                startActivity(i);
            }
        });
        // Drives paging: each scroll checks whether the last item is in view and, if so, requests
        // the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                // Any scroll stops every playing video and hides the empty-list message.
                JZVideoPlayer.releaseAllVideos();
                emptyText.setVisibility(View.GONE);
                super.onScrolled(recyclerView, dx, dy);
                final int visibleItemCount = gridLayout.getChildCount();
                int totalItemCount = gridLayout.getItemCount();
                int firstVisibleItem = gridLayout.findFirstVisibleItemPosition();
                // No new request while one is pending or after the last page has been reached.
                if (!loadingMore) {
                    if (!lastPage) {
                        // The last item is in view when visible plus first-visible reaches the
                        // total; for example 10 items with the first visible at 7 and 3 on screen
                        // gives 10 >= 10, so page 2 is requested.
                        if ((visibleItemCount + firstVisibleItem >= totalItemCount) && firstVisibleItem >= 0 && totalItemCount >= postsAdapter.getItemCount()) {
                            page++;
                            // The bottom progress bar is shown only for pages after the first load
                            // has been answered.
                            if (!initialLoad)
                                moreLoadingBar.setVisibility(View.VISIBLE);
                            if (lastPage)
                                moreLoadingBar.setVisibility(View.GONE);

                            // Set before the request starts so further scroll events during the
                            // load are ignored.
                            loadingMore = true;
                            loadProfile();

                        }
                    }
                }
            }
        });
        // Covers a fragment that is already visible when its view is created; setUserVisibleHint
        // covers the case where it becomes visible later.
        if (getUserVisibleHint() && !dataLoaded) {
            loadProfile();
            dataLoaded = true;
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null for a non-Activity context, and later code that calls methods on it
        // would then fail.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        Log.d("ASD", "Profile Frag Attached");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("ASD", "Visible to user" + isVisibleToUser);
        // Loads the profile the first time this is called with true once the view exists (a page
        // opened directly is made visible before its view; onCreateView loads it then). dataLoaded
        // keeps later calls from loading it again.
        if (isVisibleToUser && getView() != null) {
            if (!dataLoaded) {
                loadProfile();
                dataLoaded = true;
            }
        }
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns, the gap in pixels, and whether outer edges also get the gap.
         */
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
            // The adapter position decides the column and whether the item is in the first row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With edges included, each row starts and ends with a full gap and the inner gaps are
            // shared; for 3 columns and a 6px gap, integer division gives left/right offsets of
            // 6/2, 4/4 and 2/6.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, only the gaps between columns are filled; for 3 columns and 6px
                // the offsets are 0/4, 2/2 and 4/0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Items past the first row get a top gap; the first row sits flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Starts over from page 1 with a new, empty array; the page 1 response then builds a new
        // adapter over it, and lastPage is cleared so scrolling can load pages again.
        refreshLayout.setRefreshing(true);
        page = 1;
        lastPage = false;
        posts = new JSONArray();
        loadProfile();
    }
}
