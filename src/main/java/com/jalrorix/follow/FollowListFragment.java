/*
 * Shows two paged lists in one tab pair: the users who follow the current user and the users that
 * user follows. A web service fills both lists. Each list loads 15 rows at a time:
 * GetViewDataFollowers or GetViewDataFollowing builds a GET URL that carries the count already
 * received, and OnWSFollowRequestComplete appends the batch, advances that count and marks the
 * list complete once the server total is reached. Loads start from onStart, onResume, a pager page
 * becoming visible, the retry view, tab switches, and scroll listeners that fire when the last row
 * comes into view. Two flag pairs per list keep a second request of the same kind from starting
 * while one is pending. A local broadcast receiver, live only between onResume and onPause, adds
 * followers that arrive by push, and scrolling slides the activity's shared header out of view and
 * back.
 */
package com.jalrorix.follow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Follower;
import com.jalrorix.interfaces.Following;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.HidingScrollListener;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.socialmatic_mob.ResetNotifications;
import com.jalrorix.user.User;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FollowListFragment extends Fragment implements WebService.WebServiceCallbackInterface, WebService.WebServiceCallbackInterface2, ObservableScrollViewCallbacks {
    private static final String TAG = "FollowListFragment";
    /**
     * Gates the debug and error log lines; exceptions are still printed when it is false.
     */
    private static final boolean DEBUG = true;
    /**
     * Page size: sent as the limit parameter of every list request and used as the starting
     * capacity of both lists.
     */
    private static final int num_istanze = 15;
    /**
     * @var flag aggiornamento flusso
     */
    public static boolean update = false;
    /**
     * @var flag aggiornamento following
     */
    public static boolean updateFollowing = false;
    /**
     * @var stringa followers updates
     */
    public static String FOLLOWERS_UPDATES = "FOLLOWERS_UPDATES";
    /**
     * @var radiobutton follower
     */
    public static RadioButton btn_follower;
    /**
     * @var radiobutton following
     */
    public static RadioButton btn_following;
    /**
     * @var stato visibile follower
     */
    private static boolean isVisibleFollower = true;
    /**
     * @var istanza per il callback
     */
    private FollowListFragment callback = this;
    /**
     * Each call to GetViewDataFollowers or GetViewDataFollowing replaces this with a new
     * WebService, so it refers only to the latest request; the callback tells the two kinds apart
     * by action type, not by this reference.
     */
    private WebService ws;
    private LinearLayoutManager linearLayoutManagerFollower;
    private LinearLayoutManager linearLayoutManagerFollowing;
    private RecyclerFollowerAdapter recyclerFollowerAdapter;
    private RecyclerView recyclerViewFollower;
    /**
     * The same list object is handed to recyclerFollowerAdapter, so it is changed in place
     * (cleared, appended, deduplicated, prepended) and the adapter notified afterwards; assigning
     * a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Follower> array_followers = new ArrayList<Follower>(num_istanze);
    /**
     * Shared with recyclerFollowingAdapter in the same way as the follower list, and likewise only
     * changed in place.
     */
    private ArrayList<Following> array_followings = new ArrayList<Following>(num_istanze);
    /**
     * One view used by both lists: the callback shows it when a list reaches its end and hides it
     * while more data is arriving.
     */
    private View mFooterListView = null;
    private RecyclerView recyclerViewFollowing;
    private RecyclerFollowingAdapter recyclerFollowingAdapter;
    /**
     * End-of-list flag for followers. Once true, the scroll listener stops asking for pages. It is
     * set when the local size reaches the server total or a batch comes back empty, and cleared by
     * onStart when both lists are empty or by a tab switch while update is set.
     */
    private boolean fine_flusso_follower = false;
    /**
     * End-of-list flag for followings, with the same rules; onResume also clears it when
     * updateFollowing is set.
     */
    private boolean fine_flusso_following = false;
    /**
     * @var contenitore recycler view follower
     */
    private RelativeLayout container_recyclerView_follower;
    /**
     * @var contenitore recycler view following
     */
    private RelativeLayout container_recyclerView_following;
    /**
     * @var num risultati ricevuti followers
     */
    private int numOfReceivedFollower = -1;
    /**
     * @var num risultati ricevuti following
     */
    private int numOfReceivedFollowing = -1;
    /**
     * @var flag se è la prima richiesta followers
     */
    private boolean isFirstRequest_follower = true;
    /**
     * @var flag se è la prima richiesta following
     */
    private boolean isFirstRequest_following = true;
    /**
     * @var flag richiesta followers in corso
     */
    private boolean get_data_status_followers = false;
    /**
     * @var flag richiesta following in corso
     */
    private boolean get_data_status_following = false;
    /**
     * @var flag se ci sono followers processing
     */
    private boolean is_running_follower = false;
    /**
     * @var flag se ci sono following processing
     */
    private boolean is_running_following = false;
    /**
     * @var View progresso follower
     */
    private ProgressBar progressFollower;
    /**
     * @var View progresso following
     */
    private ProgressBar progressFollowing;
    /**
     * @var View (testo)non ci sono follower
     */
    private TextView noItemsTextViewFollower;
    /**
     * @var View (testo)non ci sono following
     */
    private TextView noItemsTextViewFollowing;
    /**
     * @var oggetto actionBar
     */
    private ActionBar actionBar;
    /**
     * @var RadioGroup follow
     */
    private RadioGroup radiogroup_follow;
    private View mHeaderListView = null;

    private FragmentManager fragment_manager;

    /**
     * Cached in onCreateView and used by the scroll, tab and receiver code to look up the
     * activity's header and toolbar views.
     */
    private Activity activity;

    /**
     * @var oggetto receiver updates
     */
    private FollowersNotificationReceiver receiverUpdates;

    /**
     * @var Graphics
     */
    private Graphics graph;

    /**
     * @var Typeface
     */
    private Typeface LucidaGrande;

    /**
     * Scroll position from which the current drag measures the header offset; onScrollChanged may
     * move it on the first scroll of a gesture, and onUpOrCancelMotionEvent resets it to 0.
     */
    private int mBaseTranslationY;

    private View footer;

    /**
     * A public no-argument constructor, as the framework uses to recreate fragments; it stores
     * section number 1 in the arguments bundle.
     */
    public FollowListFragment() {
        Bundle args = new Bundle ();
        args.putInt ("section_number", 1);
        setArguments (args);
    }

    /**
     * Runs when the pager shows or hides this page. When shown, it clears the follow badge, takes
     * over the retry view, starts the first load of any empty list if the device is online, and
     * puts the header fully back in view. It relies on activity and the progress bars having been
     * set in onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called before the visibility test because the method checks visibility itself and does
        // nothing while hidden.
        manageBadgeNotifications();

        boolean isVisible = this.getUserVisibleHint();

        if (isVisible) {

            // The retry view belongs to the activity, not to this page, so each time this page
            // becomes visible it installs its own click handler.
            MainActivity.noInternetData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the visible tab's progress bar is shown, but both lists are requested;
                    // a list whose request is still pending ignores the call because of its
                    // running flag.
                    if (container_recyclerView_following.getVisibility() == View.VISIBLE) {
                        progressFollowing.setVisibility(View.VISIBLE);
                    }
                    else if (container_recyclerView_follower.getVisibility() == View.VISIBLE) {
                        progressFollower.setVisibility(View.VISIBLE);
                    }

                    GetViewDataFollowers();
                    GetViewDataFollowing();
                }
            });

            boolean isConnected;

            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means no connection; a network that is still connecting counts
            // as connected.
            isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            // Only an empty list is fetched, so returning to a page that already has rows does not
            // reload it.
            if (array_followers.size() == 0 && isConnected) {
                progressFollower.setVisibility(View.VISIBLE);
                GetViewDataFollowers();
                SMListFragment.can_update_data = true;
            }

            if (array_followings.size() == 0 && isConnected) {
                progressFollowing.setVisibility(View.VISIBLE);
                GetViewDataFollowing();
                SMListFragment.can_update_data = true;
            }

            // The header is shared with other pages, so its translation is reset whenever this
            // page comes into view.
            LinearLayout mHeaderView = (LinearLayout) activity.findViewById(R.id.header);

            // Cancelling first keeps a running hide or show animation from overriding the reset to
            // 0.
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, 0);
        }
    }

    /**
     * Inflates the layout and sets up both lists, their adapters, scroll listeners and the tab
     * listener. Any exception is logged and null is returned, so the fragment then has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        try {
            // Created here but registered only in onResume and unregistered in onPause.
            this.receiverUpdates = new FollowersNotificationReceiver();

            activity = getActivity();
            graph = new Graphics(activity);
            fragment_manager = getActivity().getSupportFragmentManager();

            v = inflater.inflate(R.layout._fragment_follow, container, false);

            View[] itemArrayLabelFollow = new View[]{v.findViewById(R.id.btn_follower), v.findViewById(R.id.btn_following)};
            LucidaGrande = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            // Applies the bundled font to both tab buttons in one pass.
            graph.SetFontRunOnce(itemArrayLabelFollow, -1, LucidaGrande, "setpaint");

            // Inflated with no parent, so these views are not attached to any layout at this
            // point.
            mFooterListView = inflater.inflate(R.layout._empty_space_menu_bottom_app, null);

            mHeaderListView = inflater.inflate(R.layout._loader_header, null);

            footer = inflater.inflate(R.layout.footer_loading_layout, null);

            radiogroup_follow = (RadioGroup) v.findViewById(R.id.radiogroup_follow);
            container_recyclerView_follower = (RelativeLayout) v.findViewById(R.id.container_recyclerView_follower);
            container_recyclerView_following = (RelativeLayout) v.findViewById(R.id.container_recyclerView_following);

            progressFollower = (ProgressBar) v.findViewById(R.id.progressFollower);
            progressFollowing = (ProgressBar) v.findViewById(R.id.progressFollowing);
            noItemsTextViewFollower = (TextView) v.findViewById(R.id.noItemsTextViewFollower);
            noItemsTextViewFollowing = (TextView) v.findViewById(R.id.noItemsTextViewFollowing);

            // These buttons are static fields, so the views of the most recently created instance
            // are the ones every instance relabels and restyles.
            btn_follower = (RadioButton) v.findViewById(R.id.btn_follower);
            btn_following = (RadioButton) v.findViewById(R.id.btn_following);

            recyclerViewFollowing = (RecyclerView) v.findViewById(R.id.recyclerView_following);
            // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions,
            // so it can skip a full relayout on each change.
            recyclerViewFollowing.setHasFixedSize(true);

            linearLayoutManagerFollowing = new LinearLayoutManager(activity);
            recyclerViewFollowing.setLayoutManager(linearLayoutManagerFollowing);

            // The adapter receives the same list object that the callback later appends to.
            recyclerFollowingAdapter = new RecyclerFollowingAdapter(activity, array_followings);
            recyclerViewFollowing.setAdapter(recyclerFollowingAdapter);

            // Scroll listener for the following list: it hides or shows the header after enough
            // scrolling in one direction, and loads the next page once the last row is visible.
            recyclerViewFollowing.setOnScrollListener(new HidingScrollListener() {
                // Pixels of scroll in one direction needed before the header changes state.
                private static final int HIDE_THRESHOLD = 20;
                private int scrolledDistance = 0;
                private boolean controlsVisible = true;

                @Override
                public void onHide() {
                    hideViews();
                }

                @Override
                public void onShow() {
                    showViews();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = linearLayoutManagerFollowing.getChildCount();
                    int totalItemCount = linearLayoutManagerFollowing.getItemCount();
                    int firstVisibleItem = linearLayoutManagerFollowing.findFirstVisibleItemPosition();

                    // The threshold is checked before this event's dy is added, so the switch
                    // happens on the event after the threshold is crossed. Example with the header
                    // shown and dy of 8 per event: the distance goes 8, 16, 24, and on the fourth
                    // event 24 > 20 hides the header and resets the distance to 0.
                    if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                        onHide();
                        controlsVisible = false;
                        scrolledDistance = 0;
                    } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                        onShow();
                        controlsVisible = true;
                        scrolledDistance = 0;
                    }

                    // Only motion toward the other state is counted: downward while shown, upward
                    // while hidden. Motion the other way leaves the count unchanged.
                    if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                        scrolledDistance += dy;
                    }

                    try {
                        boolean endFlag = fine_flusso_following;

                        // More rows are requested when the last item is on screen. Example: first
                        // visible 10 plus 5 visible children reaches a total of 15. The end flag
                        // stops requests once the list is complete, and the status flag blocks
                        // repeats from later scroll events until the callback clears it.
                        if (recyclerViewFollowing.getAdapter() != null && (((firstVisibleItem + visibleItemCount) >= totalItemCount) && !endFlag && !get_data_status_following)) {
                            // Set before the call so that scroll events arriving while the request
                            // is pending do not start another.
                            get_data_status_following = true;
                            GetViewDataFollowing();
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.e(TAG, "Errore nel metodo onScroll (" + e.toString() + ")");
                        }
                        e.printStackTrace();
                    }
                }
            });

            recyclerViewFollower = (RecyclerView) v.findViewById(R.id.recyclerView_follower);
            recyclerViewFollower.setHasFixedSize(true);

            linearLayoutManagerFollower = new LinearLayoutManager(activity);
            recyclerViewFollower.setLayoutManager(linearLayoutManagerFollower);

            recyclerFollowerAdapter = new RecyclerFollowerAdapter(activity, array_followers);
            recyclerViewFollower.setAdapter(recyclerFollowerAdapter);

            // Same header and paging logic as the following list, bound to the follower list, its
            // layout manager and its flags.
            recyclerViewFollower.setOnScrollListener(new HidingScrollListener() {
                private static final int HIDE_THRESHOLD = 20;
                private int scrolledDistance = 0;
                private boolean controlsVisible = true;

                @Override
                public void onHide() {
                    hideViews();
                }

                @Override
                public void onShow() {
                    showViews();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = linearLayoutManagerFollower.getChildCount();
                    int totalItemCount = linearLayoutManagerFollower.getItemCount();
                    int firstVisibleItem = linearLayoutManagerFollower.findFirstVisibleItemPosition();

                    if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                        onHide();
                        controlsVisible = false;
                        scrolledDistance = 0;
                    } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                        onShow();
                        controlsVisible = true;
                        scrolledDistance = 0;
                    }

                    if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                        scrolledDistance += dy;
                    }

                    try {
                        boolean endFlag = fine_flusso_follower;

                        if (recyclerViewFollower.getAdapter() != null && (((firstVisibleItem + visibleItemCount) >= totalItemCount) && !endFlag && !get_data_status_followers)) {
                            get_data_status_followers = true;
                            GetViewDataFollowers();
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.e(TAG, "Errore nel metodo onScroll (" + e.toString() + ")");
                        }
                        e.printStackTrace();
                    }
                }
            });

            // Tab switches between the two lists are handled by TabChange.
            radiogroup_follow.setOnCheckedChangeListener(new TabChange());

        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Errore nel onCreateView (" + e.toString() + ")");
            }
            e.printStackTrace();
            v = null;
        }

        return v;
    }

    /**
     * Slides the activity header up by the toolbar height, moving the toolbar out of view; the
     * accelerate interpolator starts slowly and speeds up.
     */
    private void hideViews() {
        LinearLayout mHeaderView = (LinearLayout) activity.findViewById(R.id.header);
        Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);

        mHeaderView.animate().translationY(-mToolbarView.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    /**
     * Returns the header to translation 0 with a decelerating slide.
     */
    private void showViews() {
        LinearLayout mHeaderView = (LinearLayout) activity.findViewById(R.id.header);

        mHeaderView.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Registers the push receiver for the local broadcast action. If updateFollowing is set, it
     * also reloads the following list from its first page; the callback clears that flag after the
     * response.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            LocalBroadcastManager.getInstance(activity).registerReceiver(this.receiverUpdates, new IntentFilter("NOTIFICATIONS_RECEIVER"));

            if (updateFollowing) {
                array_followings.clear();
                recyclerFollowingAdapter.notifyDataSetChanged();

                fine_flusso_following = false;
                // At zero no offset parameter is sent, so the request starts from the first page.
                numOfReceivedFollowing = 0;

                container_recyclerView_following.setVisibility(View.VISIBLE);

                noItemsTextViewFollowing.setVisibility(View.GONE);
                progressFollowing.setVisibility(View.VISIBLE);

                GetViewDataFollowing();
            }

        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Errore nel onResume (" + e.toString() + ")");
            }
            e.printStackTrace();
        }
    }

    /**
     * Pairs with the registration in onResume, so pushes that arrive while the fragment is paused
     * are not handled.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.receiverUpdates);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * If both lists are empty, resets all paging state to its initial values and selects the
     * follower tab. It then shows the tab recorded in isVisibleFollower. If no follower request
     * has been sent since the last reset, it clears both lists and requests the first page of
     * each.
     */
    @Override
    public void onStart() {
        if (DEBUG) {
            Log.d(TAG, "   onStart()" + numOfReceivedFollower);
        }
        super.onStart();

        // When either list has rows, the paging state is kept across stop and start, so scrolling
        // continues from the page already reached.
        if ((array_followers.size() == 0) && (array_followings.size() == 0)) {
            FollowListFragment.isVisibleFollower = true;

            FollowListFragment.btn_follower.setChecked(true);
            FollowListFragment.btn_following.setChecked(false);

            isFirstRequest_follower = true;
            isFirstRequest_following = true;
            fine_flusso_follower = false;
            fine_flusso_following = false;
            numOfReceivedFollower = -1;
            numOfReceivedFollowing = -1;
            get_data_status_followers = false;
            get_data_status_following = false;
            is_running_follower = false;
            is_running_following = false;

            recyclerViewFollower.smoothScrollToPosition(0);
            recyclerViewFollowing.smoothScrollToPosition(0);

            FollowListFragment.btn_follower.setText(getResources().getString(R.string.label_followers));
            FollowListFragment.btn_following.setText(getResources().getString(R.string.label_following));
        }

        // isVisibleFollower is static, so the tab chosen last, on any instance, is the one
        // restored here.
        if (isVisibleFollower) {

            container_recyclerView_follower.setVisibility(View.VISIBLE);
            container_recyclerView_following.setVisibility(View.GONE);

            FollowListFragment.btn_follower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom_actived));
            FollowListFragment.btn_following.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom));
        } else {
            container_recyclerView_following.setVisibility(View.VISIBLE);
            container_recyclerView_follower.setVisibility(View.GONE);

            FollowListFragment.btn_follower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom));
            FollowListFragment.btn_following.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom_actived));
        }

        // GetViewDataFollowers sets isFirstRequest_follower to false as soon as it sends, so this
        // block runs once per reset. The two status flags are set true so the scroll listeners
        // treat the loads as already in progress.
        if (isFirstRequest_follower) {
            array_followers.clear();
            array_followings.clear();
            recyclerFollowerAdapter.notifyDataSetChanged();
            recyclerFollowingAdapter.notifyDataSetChanged();
            // The counts move from -1 to 0; neither value adds an offset to the URL.
            numOfReceivedFollower = 0;
            numOfReceivedFollowing = 0;
            get_data_status_followers = true;
            GetViewDataFollowers();
            get_data_status_following = true;
            GetViewDataFollowing();
        }
    }

    /**
     * Rimuove i follower duplicati (stesso user_id) mantenendo l'ordine.
     */
    public void removeDuplicates() {
        // A LinkedHashMap keyed by user_id keeps each key at the position where it first appeared,
        // but put replaces the value, so the object kept is the last one seen. Example: A(id 1),
        // B(id 2), A2(id 1) becomes A2, B.
        LinkedHashMap<String, Follower> map = new LinkedHashMap<String, Follower>();

        for (Follower follower : array_followers) {
            map.put(follower.user_id, follower);
        }

        // Clears and refills the same list object instead of assigning a new one, because the
        // adapter holds this reference.
        array_followers.clear();
        array_followers.addAll(map.values());
    }

    /**
     * Starts one GET request for the next page of followers. The URL carries the stored auth
     * token, a device id, the user id, numOfReceived only when it is above zero, and limit 15.
     * Nothing is sent while is_running_follower is set; the callback clears it.
     */
    public void GetViewDataFollowers() {
        try {
            if (DEBUG) {
                Log.d(TAG, "GetViewData");
            }

            // If the lookup yields an empty string, DeviceSM is asked for the id; if GetDeviceID
            // returns false, the empty string goes into the URL.
            String deviceId = User.GetDataWithKeyAndEncrypt(this.activity, "");

            if (deviceId.equals("")) {
                DeviceSM dev = new DeviceSM(this.activity);
                if (dev.GetDeviceID()) {
                    deviceId = dev.device_id;
                }
            }

            // The device id lookup above runs even when this guard then skips the request.
            if (!is_running_follower) {
                is_running_follower = true;

                String auth_token = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_AuthToken");
                String user_id = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_userId");
                String url = this.activity.getString(R.string.socialmatic_base_url) + this.activity.getString(R.string.get_follower_list_url);
                ws = new WebService(this, this.activity, null, false, true);
                url = url + "?authtoken=" + auth_token + "&deviceID=" + deviceId + "&userID=" + user_id;

                // Example: after a first page of 15, numOfReceivedFollower is 15 and the next URL
                // ends with numOfReceived=15&limit=15.
                if (this.numOfReceivedFollower > 0) {
                    url = url + "&numOfReceived=" + String.valueOf(this.numOfReceivedFollower);
                }

                // Cleared when the request is sent, not when it succeeds, so onStart will not
                // start a second first load for this reset.
                if (this.isFirstRequest_follower) {
                    this.isFirstRequest_follower = false;
                }

                url = url + "&limit=" + String.valueOf(num_istanze);
                ws.SetActionType("Get_Follower_Request");
                ws.execute(new String[]{url, "GET"});
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Errore nel metodo GetViewData (" + e.toString() + ")");
            }
            e.printStackTrace();
        }
    }

    /**
     * Does the same as GetViewDataFollowers for the following list, with its own running flag,
     * offset, URL resource and action type.
     */
    public void GetViewDataFollowing() {
        try {
            if (DEBUG) {
                Log.d(TAG, "GetViewData");
            }

            String deviceId = User.GetDataWithKeyAndEncrypt(this.activity, "");

            if (deviceId.equals("")) {
                DeviceSM dev = new DeviceSM(this.activity);
                if (dev.GetDeviceID()) {
                    deviceId = dev.device_id;
                }
            }

            if (!is_running_following) {
                is_running_following = true;

                String auth_token = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_AuthToken");
                String user_id = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_userId");
                String url = this.activity.getString(R.string.socialmatic_base_url) + this.activity.getString(R.string.get_following_list_url);
                ws = new WebService(this, this.activity, null, false, true);
                url = url + "?authtoken=" + auth_token + "&deviceID=" + deviceId + "&userID=" + user_id;

                if (this.numOfReceivedFollowing > 0) {
                    url = url + "&numOfReceived=" + String.valueOf(this.numOfReceivedFollowing);
                }

                if (this.isFirstRequest_following) {
                    this.isFirstRequest_following = false;
                }

                url = url + "&limit=" + String.valueOf(num_istanze);
                ws.SetActionType("Get_Following_Request");
                ws.execute(new String[]{url, "GET"});
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Errore nel metodo GetViewData (" + e.toString() + ")");
            }
            e.printStackTrace();
        }
    }

    /**
     * Controlla se l'utente è già presente tra i follower.
     * @param userIDToSearch
     *        Ricevuto dalla lettura delle notifiche
     */
    private boolean userIDIsPresentInFollowerArray(String userIDToSearch) {
        // Linear scan of the follower list by user_id, stopping at the first match.
        boolean found = false;
        Iterator<Follower> it =  array_followers.iterator();


        while (it.hasNext()) {
            Follower curr = it.next();
            if (curr.user_id.equals(userIDToSearch)) {
                found=true;
                break;
            }
        }

        return found;
    }

    /**
     * Acts only while this page is visible. If the follow badge shows text containing a plus sign,
     * or a count above zero, it resets that notification type. It then sets the follow title and
     * an up button on the action bar.
     */
    private void manageBadgeNotifications() {
        boolean isVisible = this.getUserVisibleHint();

        if (isVisible) {
            String notificationFollowValue = MainActivity.follow_notify_badge.getText().toString();

            if (!notificationFollowValue.equalsIgnoreCase("")) {
                // The plus test comes first, so text containing a plus sign is never passed to
                // parseInt.
                if (notificationFollowValue.contains("+") || Integer.parseInt(notificationFollowValue) > 0) {
                    ResetNotifications resetNotifications = new ResetNotifications(activity, "com.beta80gruop.socialmatic.constants.FRIENDS_TYPE");

                    resetNotifications.ResetNotificationsByType();
                }
            }

            actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.follow);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Not used here; list results arrive in OnWSFollowRequestComplete.
     */
    @Override
    public void OnWSRequestComplete(Result result, int status, String actionType) { }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String actionType, String action_id) { }

    /**
     * Callback delle richieste follower/following.
     * @param result
     * 				risultato della richiesta
     * @param status
     * 				status httpresult
     * @param actionType
     * 				azione eseguita
     */
    @Override
    public void OnWSFollowRequestComplete(Result result, int status, String actionType, String action_id) {
        // Handles both list responses. On status 200, it appends the batch to the list named by
        // actionType, checks whether the list is complete by comparing its size with the server
        // total, clears that list's pending flags, and relabels both tab buttons with the totals.
        // Any other status shows the retry view and clears both running flags. Exceptions are only
        // logged.
        try {

            if (DEBUG) {
                Log.d(TAG, "OnWSFlowRequestComplete " + actionType + "," + status + ", action_id=" + action_id);
            }

            int numOfReceived = 0;

            if (status == 200) {

                if (actionType.equals("Get_Follower_Request")) {
                    // This is the raw batch length, taken before the duplicates are removed below.
                    numOfReceived = result.followers.length;
                    array_followers.addAll(Arrays.asList(result.followers));
                    removeDuplicates();
                    mFooterListView.setVisibility(View.GONE);

                    if (array_followers.size() > 0) {

                        // The server has more rows while the local size is below its total.
                        // Example: total 20 and a first batch of 15 gives 15 < 20, so the offset
                        // becomes 15. A second batch of 5 makes 20, which is not below 20, so the
                        // list is marked complete.
                        if (array_followers.size() < Integer.parseInt(result.total_follower)) {
                            //						Notifico all'adapter che i dati sono cambiati ed aggiorno la listview

                            if (numOfReceived > 0) {
                                numOfReceivedFollower += numOfReceived;

                                recyclerFollowerAdapter.notifyDataSetChanged();
                            } else {
                                //						Setto la fine del flusso a true
                                fine_flusso_follower = true;
                                mFooterListView.setVisibility(View.VISIBLE);
                                recyclerFollowerAdapter.removeFooter();
                                update = false;
                            }
                        } else {
                            //						Setto la fine del flusso a true
                            fine_flusso_follower = true;
                            mFooterListView.setVisibility(View.VISIBLE);
                            recyclerFollowerAdapter.removeFooter();
                            update = false;
                            recyclerFollowerAdapter.notifyDataSetChanged();
                        }

                        noItemsTextViewFollower.setVisibility(View.GONE);
                    } else {
                        // The list is still empty after the response, so it is marked complete and
                        // the empty-state text is shown.
                        fine_flusso_follower = true;
                        update = false;
                        recyclerFollowerAdapter.removeFooter();
                        progressFollower.setVisibility(View.GONE);
                        noItemsTextViewFollower.setVisibility(View.VISIBLE);
                    }

                    // Cleared on every successful follower response so that scrolling can trigger
                    // the next page.
                    get_data_status_followers = false;
                    is_running_follower = false;
                } else {
                    // Any action type other than Get_Follower_Request is handled as a following
                    // response; this branch does not remove duplicates.
                    progressFollowing.setVisibility(View.VISIBLE);
                    noItemsTextViewFollowing.setVisibility(View.GONE);
                    numOfReceived = result.followings.length;
                    array_followings.addAll(Arrays.asList(result.followings));
                    mFooterListView.setVisibility(View.GONE);

                    if (array_followings.size() > 0) {

                        if (array_followings.size() < Integer.parseInt(result.total_following)) {
                            if (numOfReceived > 0) {
                                numOfReceivedFollowing += numOfReceived;

                                recyclerFollowingAdapter.notifyDataSetChanged();
                            } else {
                                //						Setto la fine del flusso a true
                                fine_flusso_following = true;
                                mFooterListView.setVisibility(View.VISIBLE);
                                recyclerFollowingAdapter.removeFooter();
                                update = false;
                            }
                        } else {
                            recyclerFollowingAdapter.notifyDataSetChanged();
                            //						Setto la fine del flusso a true
                            fine_flusso_following = true;
                            mFooterListView.setVisibility(View.VISIBLE);
                            recyclerFollowingAdapter.removeFooter();
                            update = false;
                        }

                        noItemsTextViewFollowing.setVisibility(View.GONE);
                    } else {
                        fine_flusso_following = true;
                        update = false;
                        recyclerFollowingAdapter.removeFooter();
                        progressFollowing.setVisibility(View.GONE);
                        noItemsTextViewFollowing.setVisibility(View.VISIBLE);
                    }

                    get_data_status_following = false;
                    is_running_following = false;
                    // Clears the refresh request for the following list, so onResume and the tab
                    // switch stop reloading it.
                    updateFollowing = false;
                }

                // Both totals are read from every successful response, whichever list it was for,
                // so both buttons show current counts; a total of zero or below is shown as 0.
                if (Integer.parseInt(result.total_follower) <= 0) {
                    FollowListFragment.btn_follower.setText(getString(R.string.label_followers) + ": 0");
                } else {
                    FollowListFragment.btn_follower.setText(getString(R.string.label_followers) + ": " + Integer.parseInt(result.total_follower));
                }

                if (Integer.parseInt(result.total_following) <= 0) {
                    FollowListFragment.btn_following.setText(getString(R.string.label_following) + ": 0");
                } else {
                    FollowListFragment.btn_following.setText(getString(R.string.label_following) + ": " + Integer.parseInt(result.total_following));
                }

                // The following total is also stored as the button's tag.
                FollowListFragment.btn_following.setTag(result.total_following);
                SMListFragment.can_update_data = true;
                MainActivity.noInternetData.setVisibility(View.GONE);

            } else {
                // On failure the list fragment's flag goes false and the retry view is shown.
                // Clearing both running flags lets the retry view's click send requests again.
                SMListFragment.can_update_data = false;
                MainActivity.noInternetData.setVisibility(View.VISIBLE);
                is_running_follower = false;
                is_running_following = false;
            }

            // Reached after both outcomes, so the progress bars are hidden once a response has
            // been handled.
            progressFollower.setVisibility(View.GONE);
            progressFollowing.setVisibility(View.GONE);

        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Errore nel metodo OnWSFlowRequestComplete (" + e.toString() + ")");
            }
        }
    }

    /**
     * Moves the header with the finger. While dragging, or while still within the toolbar height
     * of the top, its translation is minus the distance scrolled since mBaseTranslationY, clamped
     * between minus the toolbar height and 0. Example with a toolbar height of 56 and base 0:
     * scrollY 30 gives -30, and scrollY 100 gives -56.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        LinearLayout mHeaderView = (LinearLayout) activity.findViewById(R.id.header);
        Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);
        final int toolbarHeight = mToolbarView.getHeight();

        if (dragging || scrollY < toolbarHeight) {
            int toolbarHeightFloat = toolbarHeight;
            float currentHeaderTranslationY;

            // On the first scroll of a gesture, if the header is not fully hidden and the content
            // is already past the toolbar height, the base moves to this scrollY. The offset is
            // then measured from here and starts again at 0.
            if (firstScroll) {
                currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);

                if (-toolbarHeightFloat < currentHeaderTranslationY && toolbarHeightFloat < scrollY) {
                    mBaseTranslationY = scrollY;
                }
            }

            float headerTranslationY = ScrollUtils.getFloat(
                    -(scrollY - mBaseTranslationY), -toolbarHeightFloat, 0);

            // Cancelling any running animation keeps it from overwriting the translation set
            // directly below.
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() { }

    /**
     * Resets the drag base so the next gesture measures from zero.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        mBaseTranslationY = 0;

        LinearLayout mHeaderView = (LinearLayout) activity.findViewById(R.id.header);
        Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);

        float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
        int toolbarHeight = mToolbarView.getHeight();

        if (scrollState == ScrollState.UP) {
            if (toolbarHeight < currentHeaderTranslationY) {} else if (currentHeaderTranslationY < -toolbarHeight) {}

        } else if (scrollState == ScrollState.DOWN) {}
    }

    /**
     * Switches the visible list when a tab button is checked. The header is put back in place, the
     * button backgrounds and containers swap, and the list reloads from its first page if a
     * refresh flag is set. isVisibleFollower records the choice for onStart.
     */
    private class TabChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radiogroup_follow, int checkedId) {
            switch (checkedId) {
                case R.id.btn_follower:
                    LinearLayout mHeaderViewCloseSwitchFollower = (LinearLayout) activity.findViewById(R.id.header);

                    ViewPropertyAnimator.animate(mHeaderViewCloseSwitchFollower).cancel();
                    ViewHelper.setTranslationY(mHeaderViewCloseSwitchFollower, 0);

                    FollowListFragment.btn_follower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom_actived));
                    FollowListFragment.btn_following.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom));
                    container_recyclerView_following.setVisibility(View.GONE);
                    container_recyclerView_follower.setVisibility(View.VISIBLE);

                    // When update is set, the follower list restarts: it is cleared, the offset
                    // goes to 0, the end flag is cleared and the first page is requested.
                    if (update) {
                        array_followers.clear();
                        recyclerFollowerAdapter.notifyDataSetChanged();

                        fine_flusso_follower = false;
                        numOfReceivedFollower = 0;

                        container_recyclerView_follower.setVisibility(View.VISIBLE);

                        progressFollower.setVisibility(View.VISIBLE);
                        noItemsTextViewFollower.setVisibility(View.GONE);

                        GetViewDataFollowers();
                    }

                    if (!isFirstRequest_follower) {
                        if (array_followers.size() > 0) {
                            container_recyclerView_follower.setVisibility(View.VISIBLE);
                        } else {
                            container_recyclerView_follower.setVisibility(View.VISIBLE);
                        }
                    }

                    isVisibleFollower = true;

                    break;
                case R.id.btn_following:
                    LinearLayout mHeaderViewCloseSwitchFollowing = (LinearLayout) activity.findViewById(R.id.header);

                    ViewPropertyAnimator.animate(mHeaderViewCloseSwitchFollowing).cancel();
                    ViewHelper.setTranslationY(mHeaderViewCloseSwitchFollowing, 0);

                    FollowListFragment.btn_follower.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom));
                    FollowListFragment.btn_following.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_menu_bottom_actived));
                    container_recyclerView_follower.setVisibility(View.GONE);
                    container_recyclerView_following.setVisibility(View.VISIBLE);

                    // The following list reloads on either flag; the callback clears
                    // updateFollowing after a following response.
                    if (update || updateFollowing) {
                        array_followings.clear();
                        recyclerFollowingAdapter.notifyDataSetChanged();

                        fine_flusso_following = false;
                        numOfReceivedFollowing = 0;

                        container_recyclerView_following.setVisibility(View.VISIBLE);

                        noItemsTextViewFollowing.setVisibility(View.GONE);

                        progressFollowing.setVisibility(View.VISIBLE);

                        GetViewDataFollowing();
                    }

                    if (!isFirstRequest_following) {
                        if (array_followings.size() > 0) {
                            container_recyclerView_following.setVisibility(View.VISIBLE);
                        } else {
                            container_recyclerView_following.setVisibility(View.VISIBLE);
                        }
                    }

                    isVisibleFollower = false;

                    break;
            }
        }
    }

    /**
     * Handles follower pushes sent by local broadcast while the fragment is resumed. The extra is
     * a JSON Follower parsed with Gson. A user not already in the list is inserted at the top and
     * the badge is handled. In every case the loading and empty views are hidden and the follower
     * button shows the total carried in the push.
     */
    private class FollowersNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(FOLLOWERS_UPDATES)) {
                String intentExtra = intent.getStringExtra(FOLLOWERS_UPDATES);

                Gson gson = new Gson();
                Follower currentFollowerFromPush = gson.fromJson(intentExtra, Follower.class);

                //then i check if the follower is already present in the listview
                if (!userIDIsPresentInFollowerArray(currentFollowerFromPush.user_id)) {
                    // The offset grows by one for the inserted row, so the next page request
                    // counts it as received.
                    numOfReceivedFollower++;

                    // Index 0 puts the newest follower first in the list.
                    array_followers.add(0, currentFollowerFromPush);

                    recyclerFollowerAdapter.notifyDataSetChanged();

                    manageBadgeNotifications();
                }

                progressFollower.setVisibility(View.GONE);
                noItemsTextViewFollower.setVisibility(View.GONE);
                mFooterListView.setVisibility(View.GONE);

                // Runs even when the follower was already listed, so the label follows the latest
                // push.
                FollowListFragment.btn_follower.setText(getString(R.string.label_followers) + ": " + currentFollowerFromPush.total_follower);
            }
        }
    }
}
