/*
 * Shows a paged list of the user's photo notifications, loaded from a web service and extended
 * with pushed notifications. getPhotoNotificationsData sends a request with a page size and an
 * offset, and OnWSRequestComplete appends the returned page to the shared list behind the adapter.
 * onScroll asks for the next page when the list end comes into view. A local broadcast receiver,
 * registered only between onResume and onPause, inserts live notifications at the top. The scroll
 * callbacks slide the activity's header with the list, within the toolbar's height.
 */
package com.jalrorix.photonotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.adapters.PhotoNotificationAdapter;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.PhotoNotification;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.socialmatic_mob.ResetNotifications;
import com.jalrorix.utilities.WebServiceUtilities;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * Fragment which lists the photo notifications of the user.
 */
public class PhotoNotificationFragment extends Fragment implements WebService.WebServiceCallbackInterface, AbsListView.OnScrollListener, ObservableScrollViewCallbacks {

    /**
     * Static, so it is shared by every instance. refreshNotificationsListIfUpdate reads it and
     * clears it before reloading.
     */
    public static boolean newNotification = false;
    /**
     * Page size, kept as a string because it is joined straight into the query parameters.
     */
    private static final String NUMBER_NOTIFICATIONS_SHOWED = "10";
    /**
     * Intent extra key whose value is a JSON-encoded PhotoNotification, read by
     * PhotoNotificationReceiver.
     */
    public static String PHOTO_UPDATES = "PHOTO_UPDATES";
    private final String TAG = "PhotoNotification";
    public Activity mActivity;
    PhotoNotificationAdapter mPhotoNotificationAdapter = null;
    TextView mTitleTextView;
    private boolean isFirstRequest = true;
    private TextView noNotificationTextView;
    private Button update_notificationsPhoto;
    private ObservableListView mPhotoNotificationListView;
    private TextView mUserNameLab;
    private ImageView mUserPhotoImageView;
    private View mView;
    /**
     * Paging offset sent as numOfReceived. It grows by each page's length and by each pushed
     * notification, so the next page starts after everything already shown.
     */
    private int photoNotificationsReceived = 0;
    /**
     * Set once the server returns an empty page; while true, onScroll stops asking for more.
     */
    private boolean mEndFlagphotoNotifications = false;
    private boolean mIsGetDataStatus = false;
    /**
     * In-flight guard: false from the moment a request is sent until OnWSRequestComplete runs, so
     * overlapping calls are ignored.
     */
    private boolean canLoadFlag = true;
    private View footer;
    /**
     * Most recent page returned by the server, read by createPhotoNotificationsListView.
     */
    private PhotoNotification[] arr;
    private RelativeLayout progressBarMain;
    private PhotoNotificationReceiver receiverUpdates;

    ArrayList<PhotoNotification> mAryPhotoNotificationList = new ArrayList<PhotoNotification>();
    private View mHeaderView = null;
    /**
     * Scroll position the header offset is measured from, set on a first scroll and reset to 0
     * when the touch ends.
     */
    private int mBaseTranslationY;

    /**
     * Hides the update button and resets all paging state (offset 0, end flag cleared, list
     * emptied) before refetching, so the fresh first page replaces the old entries rather than
     * being appended after them. Does nothing unless newNotification is set.
     */
    private void refreshNotificationsListIfUpdate() {
        if (newNotification) {
            update_notificationsPhoto.setVisibility(View.GONE);
            newNotification = false;
            photoNotificationsReceived = 0;
            mAryPhotoNotificationList.clear();
            mPhotoNotificationAdapter.notifyDataSetChanged();
            mEndFlagphotoNotifications = false;
            getPhotoNotificationsData();
            manageBadgeNotifications();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registration here is paired with unregistration in onPause, so pushed items only
            // arrive while the fragment is resumed. Any exception in this method is logged and
            // swallowed.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiverUpdates, new IntentFilter("NOTIFICATIONS_RECEIVER"));
            refreshNotificationsListIfUpdate();
            mPhotoNotificationAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel onResume (" + e.toString() + ")");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiverUpdates);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        manageBadgeNotifications();

        // When the fragment becomes visible, it rebinds the shared retry view to reload this list
        // and fetches data only if the list is empty and a network is connected or connecting. It
        // then cancels any header animation and sets the header's offset to 0 so the header is
        // fully shown.
        boolean isVisible = this.getUserVisibleHint();
        if (isVisible) {

            MainActivity.noInternetData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPhotoNotificationsData();
                }
            });

            ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if(this.mAryPhotoNotificationList.size() == 0 && isConnected) {
                getPhotoNotificationsData();
                SMListFragment.can_update_data = true;
            }

            LinearLayout mHeaderView = (LinearLayout) mActivity.findViewById(R.id.header);
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, 0);
        }
    }

    private void manageBadgeNotifications() {
        boolean isVisible = this.getUserVisibleHint();
        if(isVisible) {
            String notificationPhotoValue = MainActivity.photo_notify_badge.getText().toString();
            // Short-circuit order matters: a badge text such as "9+" matches on "+" before
            // Integer.parseInt runs, so parsing is reached only for text without "+". An empty
            // badge skips the reset entirely.
            if(!notificationPhotoValue.isEmpty() && (notificationPhotoValue.contains("+") || ( Integer.parseInt(notificationPhotoValue) > 0) )) {
                //Reset notifications
                ResetNotifications mResetNotifications = new ResetNotifications(getActivity(), "com.beta80gruop.socialmatic.constants.PHOTO_TYPE");
                mResetNotifications.ResetNotificationsByType();
            }

            // Sets the action bar title and up button on every visible call, even when no reset
            // was needed.
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.label_notification_navigation);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The receiver is created here, so onResume registers an instance made for the current
        // view.
        receiverUpdates = new PhotoNotificationReceiver();
        mView = inflater.inflate(R.layout.fragment_notifications_list, container, false);
        noNotificationTextView = (TextView) mView.findViewById(R.id.noNotificationTextView);
        mPhotoNotificationListView = (ObservableListView) mView.findViewById(R.id.photonotification_listview);
        progressBarMain = (RelativeLayout) mView.findViewById(R.id.progressBarMain);
        update_notificationsPhoto = (Button) mView.findViewById(R.id.update_btn);
        update_notificationsPhoto.setOnClickListener(new RefreshListenerPhoto());

        // The footer is inflated once and added and removed around each request in
        // getPhotoNotificationsData and OnWSRequestComplete.
        footer = inflater.inflate(R.layout.footer_loading_layout, null);
        // The adapter wraps mAryPhotoNotificationList itself, so every change to that list must be
        // followed by notifyDataSetChanged.
        mPhotoNotificationAdapter = new PhotoNotificationAdapter(mActivity, mAryPhotoNotificationList, getFragmentManager());
        mHeaderView = inflater.inflate(R.layout._loader_header, null);
        // The header is added before setAdapter, the order ListView requires on older platform
        // versions.
        mPhotoNotificationListView.addHeaderView(mHeaderView);
        mPhotoNotificationListView.setAdapter(mPhotoNotificationAdapter);

        mPhotoNotificationListView.setOnScrollListener(this);
        mPhotoNotificationListView.setVisibility(View.VISIBLE);

        mPhotoNotificationListView.setScrollViewCallbacks(this);

        refreshNotificationsListIfUpdate();

        return mView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Until the first response arrives, isFirstRequest forces the end flag on, so scrolling
        // cannot start a second request alongside the initial load.
        boolean endFlag = mEndFlagphotoNotifications;
        if (isFirstRequest == true)
            endFlag = true;

            // Fires when the last visible row reaches the total row count, which includes the
            // header and footer. For example, first=5, visible=8, total=13 gives 13 >= 13, so the
            // next page loads. mIsGetDataStatus blocks repeats until the response clears it.
            if (view.getAdapter() != null && ((firstVisibleItem + visibleItemCount) >= totalItemCount)   && !endFlag && !mIsGetDataStatus) {
                mIsGetDataStatus = true;
                getPhotoNotificationsData();
            }
    }



    @Override
    public void onStart() {
        super.onStart();

        // isFirstRequest only turns false after a non-null 200 response, so every onStart before
        // that clears the list and tries the first page again; canLoadFlag drops the call if a
        // request is already pending.
        if(isFirstRequest == true) {
            mAryPhotoNotificationList.clear();
            mEndFlagphotoNotifications = false;
            getPhotoNotificationsData();
        }

    }

    /**
     * Create PhotoNotificationsListView
     *
     * @param dim number of notifications of arr to add to the list
     */
    private void createPhotoNotificationsListView(int dim) {
        try {

            // An exception part-way through is only logged, leaving the entries added before it in
            // the list.
            for (int i = 0; i < dim; i++) {
                mAryPhotoNotificationList.add(arr[i]);
            }
            mPhotoNotificationAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e(TAG, "Errore in CreatePersonListView " + ex.toString());
        }
    }

    /**
     * Make Request for photo notification data. After the data are loaded, the method
     * OnWSRequestComplete will be called.
     */
    public void getPhotoNotificationsData() {

        if (canLoadFlag) {
            canLoadFlag = false;
            mPhotoNotificationListView.addFooterView(footer);
            // Offset example: after one full page, photoNotificationsReceived is 10, so the next
            // query carries numOfNotifications=10 and numOfReceived=10.
            String queryUrl = mActivity.getString(R.string.socialmatic_base_url) + mActivity.getString(R.string.get_photo_notifications_url);
            String parameter = "&numOfNotifications=" + NUMBER_NOTIFICATIONS_SHOWED + "&numOfReceived=" + photoNotificationsReceived;
            WebServiceUtilities.callClassicalGetMethod(PhotoNotificationFragment.this, null, "get_photonotifications", mActivity, queryUrl, parameter);
        }
    }


    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        try {
            if (status == 200) {

                if (res != null) {

                    // An empty page marks the end of the data. If it is the first response, the
                    // empty-state text is shown instead of the list.
                    if (res.photoNotification.length != 0) {
                        arr = res.photoNotification;
                        int dim = arr.length;
                        mPhotoNotificationListView.setVisibility(View.VISIBLE);
                        if (dim > 0) {
                            createPhotoNotificationsListView(dim);
                            photoNotificationsReceived = photoNotificationsReceived + dim;
                            noNotificationTextView.setVisibility(View.GONE);
                        } else {
                            noNotificationTextView.setVisibility(View.VISIBLE);
                        }
                        progressBarMain.setVisibility(View.GONE);
                    } else {
                        mEndFlagphotoNotifications = true;
                        if (isFirstRequest == true) {
                            noNotificationTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Hides the main progress bar when nothing has been received, which covers an
                    // empty first page that skipped the branch above.
                    if (photoNotificationsReceived == 0) {
                        progressBarMain.setVisibility(View.GONE);
                    }

                    isFirstRequest = false;
                }
                SMListFragment.can_update_data = true;
                MainActivity.noInternetData.setVisibility(View.GONE);
            } else {
                // Any non-200 status clears the shared update flag and shows the retry view, which
                // setUserVisibleHint binds to reload this list.
                SMListFragment.can_update_data = false;
                MainActivity.noInternetData.setVisibility(View.VISIBLE);
            }

            // The footer is removed and both request guards are reset on every path, including the
            // catch below, so a failed or malformed response never blocks later requests.
            mPhotoNotificationListView.removeFooterView(footer);
            canLoadFlag = true;
            mIsGetDataStatus = false;

        } catch (Exception e) {
            Log.e(TAG, "Errore in OnWSRequestComplete (" + e.toString() + ")");
            mPhotoNotificationListView.removeFooterView(footer);
            canLoadFlag = true;
            mIsGetDataStatus = false;
        }
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {}

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        LinearLayout mHeaderView = (LinearLayout) mActivity.findViewById(R.id.header);
        Toolbar mToolbarView = (Toolbar) mActivity.findViewById(R.id.my_toolbar);
        RelativeLayout box_btn_update = (RelativeLayout) mActivity.findViewById(R.id.box_btn_update);



        int toolbarHeight = mToolbarView.getHeight();
        int box_btn_update_height = mToolbarView.getHeight();

        // Once scrolled beyond one toolbar height without dragging, for example during a fling,
        // the header is left where it is.
        if (!dragging && scrollY >= toolbarHeight) {
            return;
        }

        // On the first scroll event of a gesture, if the header is partly visible and the list is
        // already past one toolbar height, the current position becomes the base. Example: toolbar
        // 56 and scrollY 200 set the base to 200, so scrolling to 230 moves the header by -30
        // rather than jumping it fully hidden.
        if (firstScroll) {
            final float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
            if (-toolbarHeight < currentHeaderTranslationY
                    && toolbarHeight < scrollY) {
                mBaseTranslationY = scrollY;
            }
        }
        // The offset is clamped to [-toolbarHeight, 0]. With toolbar 56 and base 0, scrollY 30
        // gives -30 and scrollY 100 gives -56.
        float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
        float headerTranslationY_box_btn_update = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -box_btn_update_height, 0);
        ViewPropertyAnimator.animate(mHeaderView).cancel();
        ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
        ViewHelper.setTranslationY(box_btn_update, headerTranslationY_box_btn_update);

    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Resets the base so the next gesture measures from scratch. The header is then snapped
        // fully hidden (UP) or fully shown (DOWN) over 200 ms, but only when the list is scrolled
        // past one toolbar height and the header is not already at that end.
        mBaseTranslationY = 0;
        LinearLayout mHeaderView = (LinearLayout) mActivity.findViewById(R.id.header);
        Toolbar mToolbarView = (Toolbar) mActivity.findViewById(R.id.my_toolbar);

        float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
        int toolbarHeight = mToolbarView.getHeight();

        if (scrollState == ScrollState.UP) {
            if(toolbarHeight < mPhotoNotificationListView.getCurrentScrollY() && headerTranslationY != -toolbarHeight) {
                ViewPropertyAnimator.animate(mHeaderView).cancel();
                ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (toolbarHeight < mPhotoNotificationListView.getCurrentScrollY() && headerTranslationY != 0) {
                ViewPropertyAnimator.animate(mHeaderView).cancel();
                ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
            }
        }

    }

    private class RefreshListenerPhoto implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Jumps to the top before reloading. The reload only happens if newNotification is
            // set.
            mPhotoNotificationListView.setSelection(0);
            refreshNotificationsListIfUpdate();
        }
    }


    private class PhotoNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the PHOTO_UPDATES extra are ignored. A matching one is parsed from
            // JSON and placed at the top, and the offset is incremented so the next page does not
            // return it again.
            if (intent.hasExtra(PHOTO_UPDATES)) {
                Gson mGson = new Gson();
                PhotoNotification newNotification = mGson.fromJson(intent.getStringExtra(PHOTO_UPDATES), PhotoNotification.class);
                mAryPhotoNotificationList.add(0, newNotification);
                photoNotificationsReceived++;
                mPhotoNotificationAdapter.notifyDataSetChanged();

                // The null check covers a broadcast arriving before the view is created.
                if(noNotificationTextView !=null && noNotificationTextView.getVisibility() == View.VISIBLE) {
                    noNotificationTextView.setVisibility(View.GONE);
                }
            }
        }

    }


}
