/*
 * Runs the app's main screen, which has a toolbar, a navigation drawer holding profile data, and a
 * tabbed pager. In onCreate the profile comes from values stored on the device when a user id is
 * stored; otherwise GetUserData asks the web service for it. A request for the unread notification
 * counts also goes out. Every web response returns through OnWSRequestComplete, which routes on
 * its action string to CreateNavigationContent or updateNotificationsBadge.
 * CreateNavigationContent only stores fields and calls invalidateOptionsMenu, and
 * onPrepareOptionsMenu then builds the drawer adapter from those fields. Static fields expose the
 * instance, the drawer and the three badges to other classes such as ResetNotifications.
 */
package com.jalrorix.socialmatic_mob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalrorix.adapters.MainTabPagerAdapter;
import com.jalrorix.adapters.NavigationDrawerAdapter;
import com.jalrorix.authentication.EditProfileActivity;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.interfaces.UserInfo;
import com.jalrorix.listeners.OnBackPressedListener;
import com.jalrorix.services.WebService;
import com.jalrorix.tools.Generics;
import com.jalrorix.tools.UpdateIconNotificationsReceiver;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stops lint from flagging calls above the minimum API level anywhere in this class.
 */
@SuppressLint("NewApi")
public class MainActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface {

    private static final boolean DEBUG = true;
    private static final String TAG = "MainActivity";
    /**
     * Set in the constructor, so it holds the most recently built instance; it supplies the
     * context for stored-value lookups and web calls.
     */
    public static Activity activity;
    /**
     * When set, back presses go to this listener instead of the close-app dialog.
     */
    protected OnBackPressedListener onBackPressedListener = null;

    private String email;
    private String image_url;
    private String image_flow_url;
    private String displayName;
    /**
     * Drawable id of the default avatar chosen in CreateNavigationContent when the profile photo
     * URL is empty; 0 means the remote photo is shown.
     */
    private int avatar_locale = 0;
    /**
     * Drawable id of the empty top photo when the flow photo URL is empty, otherwise 0.
     */
    private int avatar_flow_locale;

    private LinearLayout item_menu_navigation_drawer;
    private RelativeLayout container_info_img_progress;
    private RelativeLayout progressBarCircleView;
    private RelativeLayout cont_progressImgFlow;
    private ProgressBar progressImgFlow;

    private Toolbar my_toolbar;

    private CharSequence mTitle;
    // used to store app title
    private CharSequence mDrawerTitle;
    // ListItems titles
    private String[] mTitles = new String[7];

    // ListItems icons
    private int[] mIconsNavigationDrawer = new int[7];

    /**
     * Static so the drawer adapter can be given the current status text; CreateNavigationContent
     * overwrites it.
     */
    public static String status_msg;
    /**
     * The three badges are static so updateNotificationsBadge and ResetNotifications can show or
     * hide them directly.
     */
    public static TextView message_notify_badge;
    public static TextView photo_notify_badge;
    public static TextView follow_notify_badge;

    /**
     * Local broadcast action that onResume registers UpdateIconNotificationsReceiver for.
     */
    public static final String UPDATE_NOTIFICATIONS_COUNTERS_BROADCAST ="UPDATE_NOTIFICATIONS_COUNTERS_BROADCAST";
    public static final String UPDATE_NOTIFICATIONS_ICONS_INTENTEXTRA = "UPDATE_NOTIFICATIONS_ICONS_INTENTEXTRA";

    private LinearLayout headerView;
    private ListView mDrawerList;
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private SearchView searchview;

    public static ImageButton imagebutton_smlist = null;
    public static ImageButton imagebutton_smlist_scroll = null;

    public static DrawerLayout mDrawerLayout;
    /**
     * Hidden after any response with status 200 and shown after any other status; tapping it
     * repeats the profile load and the count request.
     */
    public static Button noInternetData;
    private NavigationDrawerAdapter navigationAdapter;
    public Context contx = this;
    /**
     * Read from an integer resource in onCreate; a count above it is shown as the limit followed
     * by a plus sign.
     */
    private int limitValueBadge;
    public static SocialmaticProgressDialog progress_dialog;
    private Bundle extras;
    private WebService ws;

    private String gender;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private ActionBarDrawerToggle mDrawerToggle;
    private MainActivity callback;

    private ViewPager viewPager;
    private MainTabPagerAdapter mAdapter;
    public static PagerSlidingTabStrip tabs;

    /**
     * Reset to null on every response with status 200.
     */
    public static AlertDialog staticAlertDialog = null;

    /**
     * Publishes the instance statically before onCreate runs; a later instance replaces it.
     */
    public MainActivity() {
        MainActivity.activity = this;
    }

    /**
     * The order matters: the layout must be set before any findViewById, and setSupportActionBar
     * before getSupportActionBar. The toggle needs both the toolbar and the drawer layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();

        setContentView(R.layout.activity_main);

        progress_dialog = new SocialmaticProgressDialog(contx);

        this.callback = this;
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // destroy their fragments.
        viewPager.setOffscreenPageLimit(5);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);

        MainActivity.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Ties the toolbar's drawer icon to the drawer; each open or close invalidates the menu,
        // so onPrepareOptionsMenu rebuilds the drawer adapter and sets the search item again.
        mDrawerToggle = new ActionBarDrawerToggle(this, MainActivity.mDrawerLayout, my_toolbar, R.string.drawer_open, R.string.drawer_close) {

            // Called when a drawer has settled in a completely closed state
            public void onDrawerClosed(View view) {
                MainActivity.this.invalidateOptionsMenu();
            }

            // Called when a drawer has settled in a completely open state
            public void onDrawerOpened(View drawerView) {
                MainActivity.this.invalidateOptionsMenu();
            };
        };
        // Registers the toggle so its icon follows the drawer's slide state.
        MainActivity.mDrawerLayout.setDrawerListener(mDrawerToggle);

            mDrawerToggle.syncState();

        headerView = (LinearLayout)findViewById(R.id.header);
            // Setup the new pager in the fragment
            mAdapter = new MainTabPagerAdapter(getSupportFragmentManager(), contx, activity, getLayoutInflater());

        viewPager.setAdapter(mAdapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter is set first.
        tabs.setViewPager(viewPager);

        // A stored user id means the whole profile is read from the device without a network call.
        // Otherwise GetUserData fetches it, and the reply arrives in OnWSRequestComplete as
        // UserInfo_Request.
        if((User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                "SocialMatic_userId")!=null)){
            UserInfo info = new UserInfo();

            info.userinfo_id = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_userId");
            info.account_type = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_Account_type");
            info.flow_photo_url = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_Flow_Photo");
            info.profile_photo_url = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_Profile_Photo");
            info.gender = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_Gender");
            info.nickname = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_Display_Name");
            info.email = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_Email");
            info.status_msg = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                    "SocialMatic_Status");
            CreateNavigationContent(info);
        }
        else
            GetUserData();

        // The saved title and the drawer title both start as the activity title.
        mTitle = mDrawerTitle = getTitle();
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setHasFixedSize(true);
        MainActivity.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        limitValueBadge = getResources().getInteger(R.integer.limit_value_badge);
        noInternetData = (Button)findViewById(R.id.noInternetData);
        // Treats the button's layout text as HTML so markup in the string renders; the cast needs
        // getText to return a String.
        noInternetData.setText(Html.fromHtml(
                (String) noInternetData.getText()));
        // Retry: runs the same profile load as onCreate, then asks again for the notification
        // counts.
        noInternetData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                        "SocialMatic_userId")!=null)){
                    UserInfo info = new UserInfo();

                    info.userinfo_id = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_userId");
                    info.account_type = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_Account_type");
                    info.flow_photo_url = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_Flow_Photo");
                    info.profile_photo_url = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_Profile_Photo");
                    info.gender = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_Gender");
                    info.nickname = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_Display_Name");
                    info.email = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_Email");
                    info.status_msg = User.GetDataWithKeyAndEncrypt(MainActivity.activity.getBaseContext(),
                            "SocialMatic_Status");
                    CreateNavigationContent(info);
                }
                else
                    GetUserData();
                getNotifications();
            }
        });
        // Unread counts are always requested at startup, whichever way the profile was loaded.
        getNotifications();
    }

    /**
     * When EditProfileActivity.aggiornato is true, the profile is fetched again so the drawer
     * shows the edits. The receiver is registered only while the shared static reference is null,
     * so repeated resumes don't register it twice; any exception during registration is ignored.
     */
    public void onResume(){
        super.onResume();
        if(EditProfileActivity.aggiornato)
            GetUserData();
        try {
            if(UpdateIconNotificationsReceiver.mMessageReceiver ==null)
                LocalBroadcastManager.getInstance(this).registerReceiver(UpdateIconNotificationsReceiver.getReceiver(this),
                        new IntentFilter(MainActivity.UPDATE_NOTIFICATIONS_COUNTERS_BROADCAST));
        }
        catch(Exception e){}

    }

    /**
     * Unregisters the receiver and clears the static reference so the next instance's onResume
     * registers it again; the order keeps the reference valid for the unregister call.
     */
    public void onDestroy(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UpdateIconNotificationsReceiver.getReceiver(this));
        UpdateIconNotificationsReceiver.mMessageReceiver =null;
        super.onDestroy();
    }

    /**
     * The URL is the base URL joined with the unread-count endpoint, with no parameters; the
     * action tag routes the reply to updateNotificationsBadge.
     */
    public void getNotifications(){
        String wsBaseUrl = getString(R.string.socialmatic_base_url);
        String getNumberNotificationsUread = getString(R.string.get_number_notifications_unread);
        String wsURL = wsBaseUrl + getNumberNotificationsUread;
        WebServiceUtilities.callClassicalGetMethod(MainActivity.this, null, "get-notifications-number", activity, wsURL, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its icon after a rotation or other configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        }
        else{
            // With no listener set, back opens the close-app dialog instead of finishing the
            // activity.
            Generics.CloseAppDialog(contx,this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        switch(item.getItemId()) {
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.options_menu_search, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);

            if (searchview != null) {
                searchview.removeView(searchview);
                MenuItemCompat.setActionView(searchItem, searchview);
            } else {
                searchview = (SearchView) MenuItemCompat.getActionView(searchItem);
                if (searchview == null) {
                    MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    searchview = new SearchView(this);
                    MenuItemCompat.setActionView(searchItem, searchview);
                }
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                searchview.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            return super.onCreateOptionsMenu(menu);
        }
        catch(Exception e){
            Log.e(TAG,"Errore nel onCreateOptionsMenu (" +e.toString() + ")");
            return false;
        }
    }

    /**
     * Restyles the SearchView's inner widgets, which it finds through framework ids looked up by
     * name, then uses reflection to put a lens icon into the hint text.
     */
    private void customSearchView(){
        try {
            // getIdentifier takes a full "package:type/name" and returns 0 when no such resource
            // exists.
            int searchPlateId = searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchEditText = (EditText) searchview.findViewById(searchPlateId);
            View autoComplete = searchview.findViewById(searchPlateId);
            searchEditText.setTextColor(activity.getResources().getColor(R.color.sm_bianco));
            searchEditText.setHintTextColor(activity.getResources().getColor(R.color.sm_bianco));
            searchEditText.setBackgroundResource(R.color.transparent);
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButtonImage = (ImageView) searchview.findViewById(closeButtonId);
            closeButtonImage.setImageResource(R.drawable.ic_searchview_delete);

            int plateID = getResources().getIdentifier("android:id/search_plate", null, null);
            View plate = searchview.findViewById(plateID);
            plate.setBackgroundResource(R.drawable.abc_textfield_search_material);

            Class<?> clazz = Class.forName("android.widget.SearchView$SearchAutoComplete");
            // Three spaces come before the hint text; the span below replaces the second space
            // with the icon.
            SpannableStringBuilder stopHint = new SpannableStringBuilder("   ");
            stopHint.append(getString(R.string.search));

            Drawable searchIcon = getResources().getDrawable(R.drawable.icon_searchview_lens);
            Method textSizeMethod = clazz.getMethod("getTextSize");
            Float rawTextSize = (Float) textSizeMethod.invoke(autoComplete);
            // The icon is a square a quarter larger than the text: 40px text gives a 50px icon.
            int textSize = (int) (rawTextSize * 1.25);
            searchIcon.setBounds(0, 0, textSize, textSize);
            stopHint.setSpan(new ImageSpan(searchIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Method setHintMethod = clazz.getMethod("setHint",
                    CharSequence.class);
            setHintMethod.invoke(autoComplete, stopHint);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs after every invalidateOptionsMenu, including the one from CreateNavigationContent. It
     * rebuilds the drawer adapter from the current fields, so new profile data only reaches the
     * drawer through here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        navigationAdapter = new NavigationDrawerAdapter(this,mTitles, mIconsNavigationDrawer, displayName, email, status_msg,
                avatar_flow_locale, image_flow_url, avatar_locale, image_url,
                item_menu_navigation_drawer, container_info_img_progress, progressBarCircleView, cont_progressImgFlow,
                progressImgFlow);
        mRecyclerView.setAdapter(navigationAdapter);
        mRecyclerView.invalidate();

        // While the drawer is closed, show the search action
        boolean drawerOpen = MainActivity.mDrawerLayout.isDrawerOpen(mRecyclerView);
        if (!drawerOpen) {
            MenuItem searchItem = menu.findItem(R.id.action_search);

            MenuItemCompat.setShowAsAction(searchItem,
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                            | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Keeps the title in mTitle and shows it on the support action bar.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * A status of 200 clears staticAlertDialog, runs the handler for the action and hides the
     * retry button; any other status only shows the retry button. For example, action
     * get-notifications-number with status 500 leaves the badges unchanged. Exceptions, such as a
     * missing field in res, are logged.
     */
    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        try {
            Log.d(TAG, "OnWSRequestComplete " + action + "," + status);
            if (status == 200) {
                staticAlertDialog = null;
                if (action.equals("UserInfo_Request")) {
                    CreateNavigationContent(res.user_info);
                }
                else if (action.equals("get-notifications-number")) {
                    updateNotificationsBadge(res.message_notifications_unread, res.friend_notifications_unread, res.photo_notifications_unread);
                }
                noInternetData.setVisibility(View.GONE);
            }
            else{
                noInternetData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
        }
    }

    /**
     * Each count is handled alike. With a limit of 99, a count of 150 shows "99+", 7 shows "7",
     * and 0 or less hides the badge. The badge views must already be assigned.
     */
    private void updateNotificationsBadge(int message_notifications_unread, int friend_notifications_unread, int photo_notifications_unread) {
        String s;
        if (message_notifications_unread > 0) {
            MainActivity.message_notify_badge.setVisibility(View.VISIBLE);

            if (message_notifications_unread > limitValueBadge) {
                s = limitValueBadge + "+";
            } else {
                s = Integer.toString(message_notifications_unread);
            }
            MainActivity.message_notify_badge.setText(s);
        }
        else {
            MainActivity.message_notify_badge.setVisibility(View.GONE);
        }

        if (friend_notifications_unread > 0) {
            MainActivity.follow_notify_badge.setVisibility(View.VISIBLE);

            if (friend_notifications_unread > limitValueBadge) {
                s = limitValueBadge + "+";
            } else {
                s = Integer.toString(friend_notifications_unread);
            }
            MainActivity.follow_notify_badge.setText(s);
        }
        else {
            MainActivity.follow_notify_badge.setVisibility(View.GONE);
        }

        if (photo_notifications_unread > 0) {
            MainActivity.photo_notify_badge.setVisibility(View.VISIBLE);

            if (photo_notifications_unread > limitValueBadge) {
                s = limitValueBadge + "+";
            } else {
                s = Integer.toString(photo_notifications_unread);
            }
            MainActivity.photo_notify_badge.setText(s);
        }
        else {
            MainActivity.photo_notify_badge.setVisibility(View.GONE);
        }
    }

    /**
     * Flow results are ignored here.
     */
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
    }

    /**
     * Sends the stored user id as the subjectKey parameter. When no id is stored, string
     * concatenation puts the text null into the parameter. The reply comes back as
     * UserInfo_Request.
     */
    private void GetUserData(){
        try{
            String user_id = User.GetDataWithKeyAndEncrypt(MainActivity.this.contx, "SocialMatic_userId");
            String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_user_info_url);
            String parameters = "&subjectKey=" + user_id;
            WebServiceUtilities.callClassicalGetMethod(MainActivity.this, null, "UserInfo_Request", MainActivity.activity, url, parameters);
        }
        catch(Exception e){
            Log.e(TAG, "Errore nel metodo GetViewData (" + e.toString() + ")");
        }
    }

    /**
     * Both URLs in result must be non-null because equals is called on them. An empty profile URL
     * picks a default avatar by gender, ignoring case: M gives account_photo_3, W gives
     * account_photo_1, and anything else account_photo_2; a non-empty URL sets 0 so the remote
     * photo is used.
     */
    private void CreateNavigationContent(UserInfo result){
        this.image_flow_url = result.flow_photo_url;
        this.image_url = result.profile_photo_url;

        if (this.image_flow_url.equals("")) {
            this.avatar_flow_locale = R.drawable.profile_top_photo_empty;
        }
        else {
            this.avatar_flow_locale = 0;
        }

        if (this.image_url.equals("")) {
            gender = result.gender;
            if (gender.equalsIgnoreCase("M")) {
                this.avatar_locale = R.drawable.account_photo_3;
            } else if (gender.equalsIgnoreCase("W")) {
                this.avatar_locale = R.drawable.account_photo_1;
            } else {
                this.avatar_locale = R.drawable.account_photo_2;
            }
        }
        else{
            this.avatar_locale = 0;
        }



        this.displayName = result.nickname;
        this.email = result.email;
        // Written to the static field shared with the drawer adapter, not to an instance field.
        status_msg = result.status_msg;

        mTitles[1] = getResources().getString(R.string.label_profile_navigation);
        mIconsNavigationDrawer[1] = R.drawable.icon_tab_profile;

        mTitles[2] = getResources().getString(R.string.label_privacy_navigation);
        mIconsNavigationDrawer[2] = R.drawable.icon_tab_profile_privacy;

        mTitles[3] = getResources().getString(R.string.label_notification_navigation);
        mIconsNavigationDrawer[3] = R.drawable.icon_tab_profile_notify;

        mTitles[4] = getResources().getString(R.string.label_about_navigation);
        mIconsNavigationDrawer[4] = R.drawable.icon_tab_about;

        mTitles[5] = getResources().getString(R.string.label_signout_navigation);
        mIconsNavigationDrawer[5] = R.drawable.icon_tab_profile_signout;

        mTitles[6] = getResources().getString(R.string.label_delete_navigation);
        mIconsNavigationDrawer[6] = R.drawable.icon_tab_profile_delete;
        // Triggers onPrepareOptionsMenu, which builds the drawer adapter from the values stored
        // above.
        invalidateOptionsMenu();
    }
}
