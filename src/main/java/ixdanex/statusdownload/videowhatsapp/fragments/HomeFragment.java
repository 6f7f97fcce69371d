/*
 * Shows a paged feed of items fetched from a server in a one-column grid, loading the next page
 * when the user scrolls to the end and starting over on swipe-to-refresh. onAttach supplies
 * activity, which onCreateView and every request use, so the fragment must be attached first.
 * onCreateView reads the user id, builds the views and asks for page 1; fetchItems posts the page
 * number, user id, category, saved languages and keyword, and appends each page's data to the
 * shared items array that FeedAdapter displays. page, isLoadingMore and lastPageReached are shared
 * by the scroll listener, fetchItems and pageFailed, and together decide whether another request
 * may start. The options menu opens the privacy page, the store listing or a share sheet, and a
 * chosen report reason is sent as a multipart upload.
 */
package ixdanex.statusdownload.videowhatsapp.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.HashMap;
import java.util.Map;

import ixdanex.statusdownload.videowhatsapp.Privacy;
import ixdanex.statusdownload.videowhatsapp.R;
import ixdanex.statusdownload.videowhatsapp.ReportDialogFragment;
import ixdanex.statusdownload.videowhatsapp.posts.FeedAdapter;
import ixdanex.statusdownload.videowhatsapp.util.AppConfig;
import ixdanex.statusdownload.videowhatsapp.util.ReportReasons;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,ReportDialogFragment.OnReasonSelectedListener{
    /**
     * Static, so it outlives any one fragment instance; it is set to the attached activity on each
     * onCreateView.
     */
    public static Activity currentActivity;

    private static String TAG = HomeFragment.class.getName();
    GridLayoutManager layoutManager;
    Activity activity;
    public static String uploadUrl = AppConfig.BASE_URL + "/fileupload";
    private static final String userInfoUrl = AppConfig.BASE_URL + "/get_userinfo/";
    private static final String reportUrl = AppConfig.BASE_URL + "/send_report";
    /**
     * Keys into the MyPref shared preferences; onCreateView reads USER_ID_KEY as the fallback user
     * id.
     */
    public static String USER_ID_KEY = "user_id";
    public static String USER_NAME_KEY = "user_name";
    public static String USER_IMAGE_KEY = "user_image";
    public static String USER_MOBILE_KEY = "user_mobile";
    /**
     * Filled by onReasonSelected just before sendReport reads them.
     */
    String reportText, itemId;
    TextView emptyView;
    SharedPreferences prefs;
private RecyclerView recyclerView;
    String userId;
    private FeedAdapter adapter;
    TextView userNameView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Every item loaded so far across pages; FeedAdapter is built on this same array, so appending
     * to it and calling notifyDataSetChanged updates the list. onRefresh replaces it, so a new
     * adapter must then be built, which the page-1 branch of fetchItems does.
     */
    JSONArray items;
    String itemsUrl = AppConfig.BASE_URL+"/get_items/";
    /**
     * Stays true until the first response parses; while it is true the scroll listener does not
     * show loadingBar.
     */
    boolean isInitialLoad = true;
    /**
     * Set when the server answers with a status other than 1; it stops the scroll listener from
     * asking for more until onRefresh clears it.
     */
    private boolean lastPageReached = false;
    /**
     * True from a scroll-triggered request until it ends; pageFailed uses it to tell a failed next
     * page from a failed first page.
     */
    private boolean isLoadingMore = false;
    /**
     * One-based; the scroll listener increments it before fetching and pageFailed steps it back.
     */
    int page=1;
    int selectedIndex =0;
    ProgressBar progressBar,loadingBar;
    boolean wasVisibleToUser = false;

    /**
     * Adds spacing around each cell, with the column taken as the adapter position modulo
     * spanCount.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position %spanCount; // item column

            if (includeEdge) {

                // Example with spanCount 3 and spacing 9: column 0 gets left 9 and right 3, column
                // 1 gets 6 and 6, column 2 gets 3 and 9, so each gap between cells totals 9 and
                // every cell loses 12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing and every row gets bottom spacing, so rows
                // are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0 and each inner gap still totals spacing;
                // with spanCount 1 both sides are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Goes through getActivity; returns false when there is no active network or it is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private void sendReport() {
        Log.d("TEXT REPORT..."+reportText,"Okkkk");
        Log.d("ITEM ID..."+itemId,"Okkkk");
        Log.d("USER ID..."+userId,"Okkkk");

        Intent intent = getActivity().getIntent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);

        try {
            // Posts user_id, item_id and reason as a multipart upload run by the upload service,
            // retried up to three times. Exceptions from building or starting the request are
            // caught with no further action.
            new MultipartUploadRequest(activity, null, reportUrl)
                        .setMethod("POST")
                        .setUtf8Charset()
                        .addParameter("user_id", userId)
                        .addParameter("item_id", itemId)
                        .addParameter("reason", reportText)
                        .setMaxRetries(3)
                        .setUsesFixedLengthStreamingMode(true)
                        .startUpload();

        } catch (Exception exc) {
        }

    }


    /**
     * Requests the current page. A status of 1 appends the returned objects to items; any other
     * status marks the last page, and on page 1 it also shows the empty view. Without a network
     * a toast is shown and the page is asked for again on a later scroll.
     */
    private void fetchItems(){
        // For example, page 2 asks BASE_URL plus "/get_items/2".
        String url = itemsUrl+page;
        Log.d("Asd","Api Caleed---"+url+" user id--"+userId);
// Comma-separated names saved by LanguageFragment, or an empty string when none were saved; read
// once here and captured by getParams.
String languages = prefs.getString("langs","");

        if (isNetworkAvailable()) {

            StringRequest itemsRequest = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                int status = obj.getInt("status");
                                Log.d("asd","Home Resposne---"+obj);
                                if (status == 1) {
                                    JSONArray array = obj.getJSONArray("data");
                                    for (int i =0;i<array.length();i++){
                                        items.put(array.getJSONObject(i));
                                    }

                                    // A later page reuses the adapter, which already holds items,
                                    // and only notifies it; page 1, including after onRefresh
                                    // replaced items, needs a new adapter on the new array.
                                    if (adapter != null&&page!=1) {
                                        Log.d(TAG, "Array Size==" + items.length());
                                        Log.d(TAG, "Update REcyclerView Data");
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter=new FeedAdapter(getActivity(),items,userId);
                                        recyclerView.setAdapter(adapter);
                                    }
                                    emptyView.setVisibility(View.GONE);


                                }else{
                                    // On page 1 an adapter is still set, so a refresh with no
                                    // results clears the old list.
                                    if (page==1){
                                        emptyView.setVisibility(View.VISIBLE);
                                        adapter=new FeedAdapter(getActivity(),items,userId);
                                        recyclerView.setAdapter(adapter);
                                    }
                                    Log.d(TAG,"Last Page");
                                    lastPageReached=true;
                                }
                                // Reached only when parsing succeeds; a JSON error gives up the
                                // page as a network error does.
                                progressBar.setVisibility(View.GONE);
                                isInitialLoad=false;
                                isLoadingMore = false;
                                loadingBar.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                pageFailed();
                            }
                            // Runs after both the success path and the JSON-error path.
                            swipeRefresh.setRefreshing(false);

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("volley", "Error: " + error.getMessage());
                    error.printStackTrace();
                    pageFailed();
                    swipeRefresh.setRefreshing(false);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();


                    return headers;
                }
                // Form parameters of the POST body; the languages value may be an empty string.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", userId);
                    params.put("categories_id", activity.getString(R.string.cat_id));
                    params.put("languges", languages);
                    params.put("keyword", HomeFragment.this.getString(R.string.keyword));
                    return params;
                }

            };

        // A new request queue is created on each call.
        Volley.newRequestQueue(activity).add(itemsRequest);
        } else {
            Toast.makeText(activity,"Check Internet Connection",Toast.LENGTH_LONG).show();
            pageFailed();
        }
    }

    /**
     * A next page that did not arrive is asked for again on the next scroll.
     */
    private void pageFailed() {
        // Only a scroll-triggered load was counted in page, so a failed first page or refresh
        // keeps page at 1.
        if (isLoadingMore) {
            page--;
            isLoadingMore = false;
        }
        progressBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }


    /**
     * Converts dp to pixels using the display density; at density 2.0, 3 dp gives 6 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ASD"   , "Edrt==Arrived at home onCreate");
        View view =  inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        // The same MyPref file that LanguageFragment writes langs into.
        prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
currentActivity = activity;
        // An id passed in the arguments takes precedence; the stored id is the fallback, and an
        // empty string if none was stored.
        if (getArguments()!=null){
            userId = getArguments().getString("user_id");
        }
        if (userId==null){
            userId = prefs.getString(USER_ID_KEY, "");
        }
        Log.d("USer ID...."+userId,"okkkk");
        items = new JSONArray();

        loadingBar = (ProgressBar) view.findViewById(R.id.tv_loading);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_app);
        progressBar = (ProgressBar) view.findViewById(R.id.cpv_cvideos);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_videos);
        emptyView = (TextView) view.findViewById(R.id.no_found);
        userNameView = (TextView) view.findViewById(R.id.tv_uname);

        // One span, so the grid shows one item per row.
        layoutManager = new GridLayoutManager(activity,1);
        recyclerView.setLayoutManager(layoutManager);

                // With one span and includeEdge, every item gets 3 dp on the left, right and
                // bottom, and the first item also 3 dp on top.
                recyclerView.addItemDecoration(new GridSpacingDecoration(1, dpToPx(3), true));

        swipeRefresh.setOnRefreshListener(this);

        // Posted so it runs after layout; it turns the spinner on and off at once, leaving it off.
        swipeRefresh.post(new Runnable() {
                              @Override
                              public void run() {
                                  swipeRefresh.setRefreshing(true);
                                  swipeRefresh.setRefreshing(false);

                              }
                          }
        );
        loadingBar.setVisibility(View.GONE);
        // Loads page 1; items must already exist, because each response appends to it.
        fetchItems();

        // endless scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                JZVideoPlayer.releaseAllVideos();
                super.onScrolled(recyclerView, dx, dy);


                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Load more if we have reach the end to the recyclerView
                if (!isLoadingMore&&!lastPageReached) {
                    // True when the last visible position reaches the end, e.g. first visible 7
                    // with 3 visible and 10 items; pastVisibleItems is -1 when nothing is shown.
                    if ((pastVisibleItems + visibleItemCount) >= totalItemCount
                            && pastVisibleItems >= 0
                            && totalItemCount >= adapter.getItemCount()) {
                        // The page is advanced before the request. isLoadingMore then blocks
                        // further scroll events from starting a second request until the request
                        // ends.
                        page+=1;
                        if (!isInitialLoad){
                            loadingBar.setVisibility(View.VISIBLE);

                        }
                        if (lastPageReached){
                            loadingBar.setVisibility(View.GONE);

                        }
                        isLoadingMore = true;
                        //Do pagination.. i.e. fetch new data
                        fetchItems();
                    }
                }
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        if (ctx instanceof Activity){
            activity =(Activity) ctx;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ASD"   , "Oncreate---");
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 1 to 3 match the numbered cases in onOptionsItemSelected.
        menu.add(0, 1, 0, "Privacy Policy");
        menu.add(0, 2, 0, "Rate");
        menu.add(0, 3, 0, "Share");
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        int id = item.getItemId();
        switch (id) {
            // Stops the upload whose id is held in AppConfig.uploadId.
            case R.id.cancel:
                UploadService.stopUpload(AppConfig.uploadId);

                break;
            case 1:
                i = new Intent(activity,Privacy.class);
                i.putExtra("main", true);
                startActivity(i);

                break;
            case 2:
                // The market scheme opens a store app; without one, the ActivityNotFoundException
                // is caught and a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity," unable to find Market app",Toast.LENGTH_LONG).show();
                }

                break;
            case 3:
                String shareBody = "StatusWall - Whatsapp Status Download https://play.google.com/store/apps/details?id="
                        +activity.getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                i= Intent.createChooser(sharingIntent, "Share link using");
                startActivity(i);
                break;

            // Returning false leaves the item unconsumed, so other handlers can process it.
            default:
                return false;
        }

        // Handled cases end here and return the base-class result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReasonSelected(int position) {
        selectedIndex=position;
        reportText= ReportReasons.reasons[selectedIndex];
        itemId = FeedAdapter.selectedItemId;
        sendReport();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onAttach sets it again.
        activity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("ASD","Visible to user"+activity);
        if (isVisibleToUser && !wasVisibleToUser) {
            wasVisibleToUser = true;
        }
    }

    @Override
    public void onRefresh () {
        swipeRefresh.setRefreshing(true);
        // Resets all paging state and replaces items, so fetchItems takes the page-1 path and
        // builds a new adapter.
        page = 1;
        lastPageReached = false;
        isLoadingMore = false;
        items = new JSONArray();

        fetchItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume Called");
    }
}
