/*
 * Builds the contents of a navigation drawer from the user's profile and wires its buttons to
 * profile editing, follow lists, conversations, a QR reader and logout. onCreateView inflates the
 * layout and sends a GET through WebService. The reply reaches OnWSRequestComplete, which either
 * fills the view through CreateNavigationContent or, for a logout reply, clears the stored account
 * values and opens LoginActivity. The host activity must implement NavigationDrawerCallbacks and
 * must call setUp with its DrawerLayout before any drawer button is pressed, because the click
 * handlers close mDrawerLayout. The selected position survives recreation, and a preference
 * records whether the user has opened the drawer by hand.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.authentication.EditProfileActivity;
import com.jalrorix.authentication.LoginActivity;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.follow.FollowListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.interfaces.UserInfo;
import com.jalrorix.messages.ConversationsListFragment;
import com.jalrorix.qrreader.QRCodeReaderView;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Both the profile request and the logout request report back to this same instance. Each request
 * tags itself with an action string, and OnWSRequestComplete switches on that string.
 */
public class NavigationFragment extends Fragment implements WebService.WebServiceCallbackInterface {

    /**
     * Bundle key: onSaveInstanceState stores mCurrentSelectedPosition under it and onCreate reads
     * it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Preference key read in onCreate with a default of true and only ever written as true here,
     * so the auto-open in setUp runs only if false was stored under this key.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String TAG = "NavigationFragment";
    /**
     * Static, so it holds whichever activity was assigned last; onCreate and GetViewData both
     * reassign it, and every click handler and the web service callback read it.
     */
    private static Context contx ;
    /**
     * Guards only the info and debug logs wrapped in if(DEBUG); the error logs and the Log.d calls
     * in OnWSRequestComplete, CreateNavigationContent and onOptionsItemSelected run regardless.
     */
    private static final boolean DEBUG = true; // Set this to false to disable logs.
    /**
     * Position passed to the host by selectItem; restored from the saved Bundle, otherwise 0.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Never assigned in this class; it is only handed on to each WebService and to User.Logout.
     */
    private SocialmaticProgressDialog progress_dialog;
    /**
     * Assigned twice: once for the profile GET, then again in CreateNavigationContent, where the
     * new instance is the one the logout button executes.
     */
    private WebService ws;
    /**
     * Root of the inflated drawer layout. CreateNavigationContent looks up every child view here,
     * so it must be set before the profile reply is handled.
     */
    private RelativeLayout container_view;
    /**
     * Holds this fragment so the dialog listener, an anonymous class where this means the
     * listener, can pass the fragment to User.Logout.
     */
    private NavigationFragment callback;
    /**
     * Starts true and turns false after the first OnWSRequestComplete, whatever its status or
     * action. Until then onOptionsItemSelected returns false without consulting the drawer toggle.
     */
    private boolean is_running = true;

    /**
     * Groups the views found in container_view; a fresh holder is built for each profile reply and
     * is not kept afterwards.
     */
    static class ViewHolder {
        public TextView user;
        public TextView email;
        public Button btn_logout;
        public Button btn_edit;
        public Button btn_follow;
        public Button btn_messages;
        public Button btn_QrCodeReader;
        public ImageView avatar;
    }

    /**
     * The host activity, cast in onAttach and cleared in onDetach; selectItem skips the
     * notification while it is null.
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Created in setUp. onConfigurationChanged and onOptionsItemSelected both dereference it, so
     * setUp must run before either is reached.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Never assigned in this class, so selectItem's list step is always skipped.
     */
    private ListView mDrawerListView;
    /**
     * Drawer view found by id in setUp; isDrawerOpen and selectItem act on it.
     */
    private View mFragmentContainerView;

    private boolean mUserLearnedDrawer;
    /**
     * True when onCreate received a saved Bundle; setUp then never auto-opens the drawer.
     */
    private boolean mFromSavedInstanceState;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public NavigationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = this;
        contx = getActivity();

        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, true);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }


        // Runs after onAttach, so mCallbacks is already set and the host receives the restored
        // position (0 on first creation). mDrawerLayout is still null at this point, so no drawer
        // is closed.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu below, which adds the global menu while the drawer is open.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            if(DEBUG) Log.i(TAG, "onCreateView");
            // attachToRoot is false because the framework adds the returned view to container
            // itself.
            container_view = (RelativeLayout)inflater.inflate(R.layout._fragment_navigation, container, false);
            // Request the user info that fills the view
            GetViewData();
            return container_view;
        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo GetViewData (" + e.toString() + ")");
            // GetViewData catches its own errors, so only the inflate or the cast can land here.
            // In that case no profile request is sent and no view is returned.
            return null;
        }
    }

    private void GetViewData ()
    {
        try
        {
            if(DEBUG) Log.i(TAG, "GetViewData");

            // Reassigned from getActivity because the static field is shared by every instance.
            contx = getActivity();
            // When the stored value for device_id comes back empty, DeviceSM is asked for it. If
            // GetDeviceID returns false, the id stays empty and is still sent.
            String device_id = User.GetDataWithKeyAndEncrypt(contx, "");

            // Try to get again the device id on the device
            if(device_id.equals("")) {
                DeviceSM dev = new DeviceSM(contx);
                if(dev.GetDeviceID())
                    device_id = dev.device_id;
            }

            String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
            String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            // The query is built by plain concatenation onto the base and endpoint strings. For
            // example, user 42 with token abc gives
            // ?deviceID=<id>&userID=42&authtoken=abc&subjectKey=42; subjectKey repeats user_id.
            String url_api = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_user_info_url);
            if(DEBUG) Log.d(TAG, "user_id=" + user_id + ", device_id=" + device_id);

            ws = new WebService(this, contx ,progress_dialog, false);
            url_api = url_api + "?deviceID=" + device_id + "&userID=" + user_id + "&authtoken=" + auth_token + "&subjectKey=" + user_id;
            // OnWSRequestComplete receives this action type back and uses it to tell this reply
            // apart from a logout reply.
            ws.SetActionType("UserInfo_Request");
            ws.execute(new String[] {url_api, "GET"});


        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo GetViewData (" + e.toString() + ")");
        }
    }

    /**
     * Acts only on status 200. Any other status, or an unknown action, just clears is_running. A
     * 200 profile reply passes res, possibly null, to CreateNavigationContent.
     */
    @Override
    public void OnWSRequestComplete(Result res, int status, String action)
    {
        try
        {
            Log.d(TAG, "OnWSRequestComplete " + action + "," + status);
            if(status == 200)
            {
                if(action.equals("UserInfo_Request"))
                {
                    CreateNavigationContent(res);
                }
                else if(action.equals("Logout_Request"))
                {
                    // Clear the preferneces parameters
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken", "");
                    // Every stored account value is overwritten with an empty string, and the
                    // login flag with 0, before LoginActivity starts, so none of the old account
                    // remains under these keys.
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId", "");
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type", "");
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isLogin", "0");
                    User.SetDataWithKeyAndEncrypt(contx, "", ""); //Cancella un eventuale Id device su shared preference

                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo", "");
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo", "");
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender", "");
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name", "");
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email", "");
                    User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status", "");

                    // Start Login 
                    Generics.StartActivity(contx, LoginActivity.class);
                }
            }
            // Set after the status check, so a failed request also lets later options menu taps
            // reach the drawer toggle.
            is_running = false ;
        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
        }
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
    }


    /**
     * Fills the drawer from the profile reply and attaches every click handler. With a null result
     * it instead shows a dialog whose button passes this fragment to User.Logout.
     */
    private void CreateNavigationContent(Result result)
    {
        try
        {
            Log.d(TAG, "CreateNavigationContent ");
            if(result != null) {

                ViewHolder holder = new ViewHolder();
                Graphics graph = new Graphics(contx);

                // Find the views
                holder.avatar = (ImageView) container_view.findViewById(R.id.avatar);
                holder.btn_messages = (Button) container_view.findViewById(R.id.button_messages);
                holder.btn_edit = (Button) container_view.findViewById(R.id.button_edit);
                holder.btn_logout = (Button) container_view.findViewById(R.id.button_logout_sm);
                holder.btn_follow = (Button) container_view.findViewById(R.id.button_follow);
                holder.btn_QrCodeReader = (Button) container_view.findViewById(R.id.button_QrCodeReader);
                holder.user = (TextView) container_view.findViewById(R.id.utente);
                holder.email = (TextView) container_view.findViewById(R.id.email);

                // Only the edit, follow and logout buttons get the cyan background and the font;
                // the messages and QR buttons keep their layout styling.
                graph.SetBackGroundXml(holder.btn_edit, R.drawable.bg_button_cyan_selector);
                graph.SetBackGroundXml(holder.btn_follow, R.drawable.bg_button_cyan_selector);
                graph.SetBackGroundXml(holder.btn_logout, R.drawable.bg_button_cyan_selector);

                graph.SetFont(holder.btn_edit, R.color.sm_bianco, "Rockwel.ttf", "setpaint");
                graph.SetFont(holder.btn_follow, R.color.sm_bianco, "Rockwel.ttf", "setpaint");
                graph.SetFont(holder.btn_logout, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

                //Try to get the profile photo
                UserInfo res = result.user_info;
                // An empty URL picks a bundled avatar by gender, compared ignoring case: M or m
                // gives account_photo_3, W gives account_photo_1, and any other value gives
                // account_photo_2.
                String image_url = res.profile_photo_url;
                if (image_url.equals("")) {
                    // Use default photo by gender
                    int avatar_locale = 0;
                    String gender = res.gender;
                    if (gender.equalsIgnoreCase("M")) {
                        avatar_locale = R.drawable.account_photo_3;
                    } else {
                        if (gender.equalsIgnoreCase("W")) {
                            avatar_locale = R.drawable.account_photo_1;
                        } else {
                            avatar_locale = R.drawable.account_photo_2;
                        }
                    }
                    Picasso.with(contx).load(avatar_locale).noFade().into(holder.avatar);
                } else {
                    // Download image from website
                    try {
                        // Loads the remote image only when both the context and the ImageView
                        // exist. A load error is logged, and the rest of the drawer is still
                        // filled in.
                        if( (contx != null)  && (holder.avatar != null) ) {
                            Picasso.with(contx).load(image_url).noFade().into(holder.avatar);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                // Set the fonts of user name and email
                graph.SetFont(holder.user, R.color.sm_bianco, "Rockwel.ttf", "setpaint");
                graph.SetFont(holder.email, R.color.sm_grigio, "Rockwel.ttf", "setpaint");

                //Set user name and email
                holder.user.setText(res.name + " " + res.surname);
                holder.email.setText(res.email);
                // A new instance is created for each profile reply; only the logout button below
                // uses it.
                ws = new WebService(this, contx, progress_dialog, true);

                // Check the avatar click: open the profile editing
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(DEBUG) Log.d(TAG, "Button impostazioni click");
                        // Closes the drawer before opening profile editing; mDrawerLayout is set
                        // in setUp, which must have run by then.
                        mDrawerLayout.closeDrawer(Gravity.LEFT);

                        Generics.StartActivity(contx, EditProfileActivity.class);

                    }
                });

                // Check the button Logout click
                holder.btn_logout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(DEBUG) Log.d(TAG, "Button logout click");
                        // Disabled first so a second tap cannot send another logout; nothing in
                        // this class re-enables it.
                        v.setEnabled(false);

                        // Same device id, token and user lookups as GetViewData, but here they are
                        // sent as a form body in a POST rather than in the URL.
                        String device_id = User.GetDataWithKeyAndEncrypt(contx, "");

                        // Try to get again the device id on the device
                        if(device_id.equals("")) {
                            DeviceSM dev = new DeviceSM(contx);
                            if(dev.GetDeviceID())
                                device_id = dev.device_id;
                        }

                        String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
                        String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

                        String url_api = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.logout_url);
                        if(DEBUG) Log.i(TAG, "user_id=" + user_id + ", device_id=" + device_id);

                        ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
                        name_value_pairs.add(new BasicNameValuePair("deviceID", device_id));
                        name_value_pairs.add(new BasicNameValuePair("userID", user_id));
                        name_value_pairs.add(new BasicNameValuePair("authtoken", auth_token));

                        ws.SetActionType("Logout_Request");
                        try {
                            // UTF-8 is always supported by the Java platform, so the catch below
                            // is not expected to run.
                            ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            if(DEBUG) Log.d(TAG, "SetEntity");
                        }
                        // The reply comes back as Logout_Request, which clears the stored account
                        // and opens login.
                        ws.execute(new String[] {url_api, "POST"});

                    }
                });

                // Check the button Settings click
                holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(DEBUG) Log.d(TAG, "Button impostazioni click");
                        // This button only closes the drawer; profile editing is opened from the
                        // avatar.
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                });



                // Check the button Follower/Following click
                holder.btn_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(DEBUG) Log.d(TAG, "Button follower/following click");
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        Generics.StartActivity(contx, FollowListFragment.class);
                    }
                });

                //Check conversation click
                holder.btn_messages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(DEBUG) Log.d(TAG, "Conversation click");
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Replaces the host's R.id.container content with a new conversation list.
                        // With no addToBackStack, the back key does not return to the previous
                        // content.
                        fragmentManager.beginTransaction().replace(R.id.container, new ConversationsListFragment()).commit();
                    }
                });

                //Check QR code reader click
                holder.btn_QrCodeReader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(DEBUG) Log.d(TAG, "Conversation click");
                        mDrawerLayout.closeDrawer(Gravity.LEFT);

                        Generics.StartActivity(contx, QRCodeReaderView.class);
                    }
                });


            }
            else
            {
                // No user info: ask to log in again
                new AlertDialog.Builder(contx)
                    .setMessage(getString(R.string.goto_login))
                    .setPositiveButton(R.string.ok_login, new DialogInterface.OnClickListener() {
                        // Only a positive button is offered; callback is used because inside this
                        // listener this refers to the listener.
                        public void onClick(DialogInterface dialog, int whichButt) {

                            // GotoLogout
                            User.Logout(contx, progress_dialog, callback );

                        }})
                    .show();
            }
        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo CreateNavigationContent (" + e.toString() + ")");
        }

    }

    /**
     * Returns false until setUp has assigned mDrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }


    /**
     * The host must call this after attach, passing the drawer view id and its DrawerLayout. It
     * creates the toggle, may open the drawer once, and registers the toggle as the drawer
     * listener.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can close after the fragment has been removed, when getActivity may
                // be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // On the first manual opening, the flag is stored both in memory and in
                // preferences, so setUp will not auto-open the drawer again.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that syncState runs after the layout pass, once the drawer's restored
                // open or closed state is in place.
                mDrawerToggle.syncState();
            }
        });

        // Without this registration the toggle receives no drawer events, so the onDrawerOpened
        // and onDrawerClosed overrides above would not run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Records the position, marks the list item and closes the drawer, then notifies the host;
     * each step is skipped while its target is null.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host cannot receive drawer selections.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem does not call into an activity the fragment has left.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back and also sets mFromSavedInstanceState when it finds it.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The next step uses mDrawerToggle, so setUp must have been called before a configuration
        // change reaches here.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            // Global actions appear only while the drawer is open, and the action bar title
            // switches to the app name.
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try
        {
            Log.d(TAG, "onOptionsItemSelected ");
            // Until the first web service reply, every item is declined with false, including the
            // home button that would toggle the drawer. After that reply, the toggle gets first
            // chance at each item.
            if(is_running == false) {
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
            return false;
        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo onOptionsItemSelected (" + e.toString() + ")");
            return false;
        }
    }

    /**
     * Called only from onCreateOptionsMenu, and only while the drawer is open.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getSupportActionBar() {
        // Requires the host to be an ActionBarActivity; any other host throws ClassCastException
        // here.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Contract checked in onAttach; selectItem calls it with the chosen position.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
