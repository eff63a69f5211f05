/*
 * Supplies the rows of a navigation drawer list: position 0 is a header with the user's name,
 * email, an editable status and two images, and every later position is a menu row with a title
 * and icon. RecyclerView calls getItemViewType, then onCreateViewHolder inflates the matching
 * layout and the ViewHolder looks up that layout's views, then onBindViewHolder fills them and
 * attaches listeners that open other screens or send requests. The adapter is also its own
 * web-service callback: status edits and logout are posted through WebServiceUtilities, and
 * OnWSRequestComplete tells the replies apart by their action string. Its replies either refresh
 * the header holder kept in vhHeader or clear the stored user data and go to login, so the header
 * must have been created before a status reply arrives.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.authentication.EditProfileActivity;
import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.profile.ProfileActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.settings.DeleteAccountActivity;
import com.jalrorix.settings.NotificationSettingsActivity;
import com.jalrorix.settings.PrivacyActivity;
import com.jalrorix.socialmatic_mob.AboutActivity;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.CommonUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as both the drawer's list adapter and the receiver of web-service replies for the
 * requests its rows start.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> implements WebService.WebServiceCallbackInterface {

    private String mNavTitles[]; // String Array to store the passed titles
    private int mIcons[]; // Int Array to store the passed icons resource values

    private String name;        //String Resource for header View Name
    private String email;       //String Resource for header view email
    private String status_msg;
    /**
     * Drawable resource id for the flow picture; like profile, 0 makes binding use
     * profile_flow_url instead.
     */
    private int profile_flow;
    private String profile_flow_url;
    /**
     * Drawable resource id for the profile picture; 0 means none, and binding then falls back to
     * profile_url.
     */
    private int profile;        //int Resource for header view profile picture
    private String profile_url;
    private static final String TAG = "NavigationDrawer";
    private Graphics graph;
    private SocialmaticProgressDialog progress_dialog;
    /**
     * Set when the header holder is created, so the reply to a status update can write into the
     * header's status field.
     */
    private ViewHolder vhHeader;
    /**
     * The logout row last tapped, kept so a failed logout reply can enable it again.
     */
    private View logoutRow;

    //lucida fonts
    private Typeface lucidaRegular;
    private Typeface lucidaBold;

    /**
     * Always this adapter; it is the callback passed to every request posted from here, so replies
     * reach OnWSRequestComplete.
     */
    private WebService.WebServiceCallbackInterface callback = this;

    private Activity activity;

    private LinearLayout item_menu_navigation_drawer;
    private RelativeLayout container_info_img_progress;
    private RelativeLayout progressBarCircleView;
    private RelativeLayout cont_progressImgFlow;
    private ProgressBar progressImgFlow;

    /**
     * Returned by getItemViewType and checked in onCreateViewHolder and the ViewHolder constructor
     * to pick the header or row layout.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    /**
     * Holds the views of one row; which fields are filled depends on the view type, and the rest
     * stay null, so code must check Holderid before using them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * 1 for a menu row and 0 for the header; onBindViewHolder branches on this rather than on
         * the position.
         */
        int Holderid;
        TextView textView;
        TextView Name;
        TextView email;
        EditText status_msg;
        ImageView rowIcon;
        ImageButton profile_flow;
        ImageButton profile;
        ImageButton circleView_flow_Overlay;
        ImageButton circleViewOverlay;
        ImageView reflex_effect;
        LinearLayout item_menu_navigation_drawer;
        RelativeLayout container_info_img_progress;
        RelativeLayout progressBarCircleView;
        RelativeLayout cont_progressImgFlow;
        ProgressBar progressImgFlow;

        public ViewHolder(View itemView, int ViewType) { // Creating ViewHolder Constructor with View and viewType As a parameter
            super(itemView);

            // Here we set the appropriate view in accordance with the the view type as passed when the holder object is created

            if (ViewType == TYPE_ITEM) {
                // Row fields only exist in item_navigation_drawer; the header branch below never
                // sets them.
                item_menu_navigation_drawer = (LinearLayout) itemView.findViewById(R.id.item_menu_navigation_drawer);
                textView = (TextView) itemView.findViewById(R.id.rowText); // Row title
                rowIcon = (ImageView) itemView.findViewById(R.id.rowIcon);// Row icon
                Holderid = 1;                                               // setting holder id as 1 as the object being populated are of type item row
            } else {

                // The header layout holds two image buttons, each with its own progress container
                // and spinner, which are handed to PicassoCallback when the image loads.
                cont_progressImgFlow = (RelativeLayout) itemView.findViewById(R.id.cont_progressImgFlow);
                progressImgFlow = (ProgressBar) itemView.findViewById(R.id.progressImgFlow);
                container_info_img_progress = (RelativeLayout) itemView.findViewById(R.id.container_info_img_progress);
                progressBarCircleView = (RelativeLayout) itemView.findViewById(R.id.progressBarCircleView);
                Name = (TextView) itemView.findViewById(R.id.name);         // Header name
                email = (TextView) itemView.findViewById(R.id.email);       // Header email
                status_msg = (EditText) itemView.findViewById(R.id.msg_status_user);       // Header status message
                circleView_flow_Overlay = (ImageButton) itemView.findViewById(R.id.circleView_flow_Overlay);
                circleViewOverlay = (ImageButton) itemView.findViewById(R.id.circleViewOverlay);
                reflex_effect = (ImageView) itemView.findViewById(R.id.reflex_effect);
                profile_flow = (ImageButton) itemView.findViewById(R.id.circleView_flow);           // Header flow picture
                profile = (ImageButton) itemView.findViewById(R.id.circleView);           // Header profile picture
                Holderid = 0;                                                // Setting holder id = 0 as the object being populated are of type header view
            }


        }


    }

    public NavigationDrawerAdapter(Activity activity, String Titles[], int Icons[], String Name, String Email, String status_msg, int profile_flow, String profile_flow_url, int Profile, String profile_url,
                                   LinearLayout item_menu_navigation_drawer, RelativeLayout container_info_img_progress, RelativeLayout progressBarCircleView, RelativeLayout cont_progressImgFlow, ProgressBar progressImgFlow) {
        this.activity = activity;
        mNavTitles = Titles;
        mIcons = Icons;
        name = Name;
        email = Email;
        this.status_msg = status_msg;
        this.profile_flow = profile_flow;
        this.profile_flow_url = profile_flow_url;
        profile = Profile;
        this.profile_url = profile_url;
        this.item_menu_navigation_drawer = item_menu_navigation_drawer;
        this.container_info_img_progress = container_info_img_progress;
        this.progressBarCircleView = progressBarCircleView;
        this.cont_progressImgFlow = cont_progressImgFlow;
        this.progressImgFlow = progressImgFlow;

        // The dialog is created once here and shared by every logout request; OnWSRequestComplete
        // hides it.
        progress_dialog = new SocialmaticProgressDialog(activity);
    }

    // Inflates item_navigation_drawer if the viewType is TYPE_ITEM or header_navigation_drawer
    // if the viewType is TYPE_HEADER, and passes it to the view holder

    @Override
    public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { //Inflating the layout

        // Stays null if viewType is neither TYPE_ITEM nor TYPE_HEADER, but getItemViewType only
        // returns those two.
        ViewHolder vhItem = null;

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_drawer, parent, false); //Inflating the layout

            ViewHolder vhItem1 = new ViewHolder(v, viewType); //Creating ViewHolder and passing the object of type view

            vhItem = vhItem1;

        } else if (viewType == TYPE_HEADER) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_navigation_drawer, parent, false); //Inflating the layout

            // The header holder is also saved in vhHeader so later replies can update it outside
            // of binding.
            vhHeader = new ViewHolder(v, viewType); //Creating ViewHolder and passing the object of type view

            vhItem = vhHeader;

        }

        return vhItem;

    }

    /**
     * Reads the header's status text, stores it in the field and in MainActivity's static copy,
     * and posts it as a one-element JSON array with no progress dialog; the reply comes back as
     * action "Update Status".
     */
    private void UpdateStatusData(ViewHolder holder) {

        String url = activity.getString(R.string.socialmatic_base_url) + activity.getString(R.string.update_user_info_url);

        status_msg = holder.status_msg.getText().toString();
        MainActivity.status_msg = status_msg;
        StringBuffer json_string = new StringBuffer();
        json_string.append("[{");
        // JSONObject.quote escapes the text, so a status of Hi "you" becomes
        // [{"personal_status":"Hi \"you\""}].
        json_string.append("\"personal_status\":" + JSONObject.quote(status_msg));
        json_string.append("}]");
        ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
        // The whole JSON string travels as the single form field updated_fields.
        name_value_pairs.add(new BasicNameValuePair("updated_fields", json_string.toString()));

        WebServiceUtilities.callClassicalPostMethod(callback, null, "Update Status", activity, url, name_value_pairs);

    }

    // Binds the header (Holderid = 0) or a list item (Holderid = 1) to the holder.
    // position is the index of the element in the RecyclerView; the header has index 0

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) { // Setting the contents of the item rows

        // A new Graphics object and both typefaces are built on every bind, for rows and header
        // alike.
        graph = new Graphics(activity);

        //lucida fonts
        lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
        lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");

        if (holder.Holderid == 1) {
            // Titles are indexed by adapter position, so mNavTitles[0] falls on the header slot
            // and is not shown; the first visible title is mNavTitles[1].
            holder.textView.setText(mNavTitles[position]); // Setting the Text with the array of our Titles
            graph.SetFontRunOnce(holder.textView, -1, lucidaRegular, "setpaint");

            // Each position from 1 to 6 gets its own icon and click action; a row at any other
            // position keeps only its title, with no icon or listener set here.
            switch (position) {
                case 1:
                    // mIcons is also indexed by position, so it needs at least seven entries for
                    // case 6 to stay in range.
                    holder.rowIcon.setImageResource(mIcons[1]);// Settimg the image with array of our icons
                    holder.item_menu_navigation_drawer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, ProfileActivity.class);
                            // Opens the profile of the signed-in user by passing the stored id
                            // under the key SocialMatic_userId, the same key cleared on logout.
                            i.putExtra("UserID", User.GetDataWithKeyAndEncrypt(activity.getBaseContext(), "SocialMatic_userId"));

                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                    break;
                case 2:
                    holder.rowIcon.setImageResource(mIcons[2]);
                    holder.item_menu_navigation_drawer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, PrivacyActivity.class);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                    break;
                case 3:
                    holder.rowIcon.setImageResource(mIcons[3]);
                    holder.item_menu_navigation_drawer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, NotificationSettingsActivity.class);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                    break;
                case 4:
                    holder.rowIcon.setImageResource(mIcons[4]);
                    holder.item_menu_navigation_drawer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(activity, AboutActivity.class);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                    break;
                case 5:
                    holder.rowIcon.setImageResource(mIcons[5]);
                    holder.item_menu_navigation_drawer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "Button logout click");

                            // Disabling the row stops repeated taps from sending more logout
                            // requests while one is in flight. It is enabled again if the logout
                            // does not succeed.
                            v.setEnabled(false);
                            logoutRow = v;

                            // The logout request carries no form fields; its reply is handled
                            // under the action string Logout_Request.
                            String url = activity.getString(R.string.socialmatic_base_url) + activity.getString(R.string.logout_url);

                            ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();

                            // The adapter's shared progress_dialog is handed to the request. It is
                            // hidden in OnWSRequestComplete when the reply arrives.
                            WebServiceUtilities.callClassicalPostMethod(callback, progress_dialog, "Logout_Request", activity, url, name_value_pairs);

                        }
                    });
                    break;
                case 6:
                    holder.rowIcon.setImageResource(mIcons[6]);
                    // Only the sixth row gets this separate pressed-state background.
                    holder.item_menu_navigation_drawer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.style_onpress_delete_account_withstroke_selector));
                    holder.item_menu_navigation_drawer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, DeleteAccountActivity.class);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                    break;
            }

        } else {

            // Prefers the bundled drawable; the URL is only loaded when the resource id is 0 and
            // the URL is not null, otherwise no image is loaded.
            if (profile_flow != 0)
                Picasso.with(activity).load(profile_flow).noFade()
                        .into(holder.profile_flow, new PicassoCallback(holder.cont_progressImgFlow, holder.progressImgFlow));
            else if (profile_flow_url != null) {
                profile_flow_url.replace("https:", "http:");
                Picasso.with(activity).load(profile_flow_url).noFade()
                        .into(holder.profile_flow, new PicassoCallback(holder.cont_progressImgFlow, holder.progressImgFlow));

            }

            // Returning false lets the button's own touch handling still run, which is what lets
            // the ACTION_UP below reach this listener and hide the overlay.
            holder.profile_flow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        // The drawer is closed and the edit screen is started as soon as the
                        // finger goes down, not on release.
                        case MotionEvent.ACTION_DOWN:

                            MainActivity.mDrawerLayout.closeDrawer(Gravity.LEFT);
                            holder.circleView_flow_Overlay.setVisibility(View.VISIBLE);

                            Intent i = new Intent(activity, EditProfileActivity.class);
                            activity.startActivity(i);
                            // Passing 0 for both animations starts the edit screen with no
                            // transition.
                            activity.overridePendingTransition(0, 0);

                            break;
                        case MotionEvent.ACTION_UP:
                            holder.circleView_flow_Overlay.setVisibility(View.GONE);
                            break;

                    }
                    return false;
                }
            });

            // Builds a fresh rounded-corner transformation on every header bind; corners are 80 dp
            // and oval is off.
            mTransformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(80)
                    .oval(false)
                    .build();

            // Same choice as for the flow image: resource first, then URL, loaded with fit and the
            // rounded transformation.
            if (profile != 0)
                Picasso.with(activity).load(profile).noFade().fit().transform(mTransformation)
                        .into(holder.profile, new PicassoCallback(holder.container_info_img_progress, holder.progressBarCircleView));
            else if (profile_url != null) {
                profile_url.replace("https:", "http:");
                Picasso.with(activity).load(profile_url).noFade().fit().transform(mTransformation)
                        .into(holder.profile, new PicassoCallback(holder.container_info_img_progress, holder.progressBarCircleView));

            }
            // Behaves like the flow image listener, but shows and hides the profile overlay
            // instead.
            holder.profile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            MainActivity.mDrawerLayout.closeDrawer(Gravity.LEFT);

                            holder.circleViewOverlay.setVisibility(View.VISIBLE);

                            Intent i = new Intent(activity, EditProfileActivity.class);
                            activity.startActivity(i);
                            activity.overridePendingTransition(0, 0);


                            break;
                        case MotionEvent.ACTION_UP:
                            holder.circleViewOverlay.setVisibility(View.GONE);
                            break;

                    }
                    return false;
                }
            });

            // Name uses the bold face, while email and status use the regular one.
            holder.Name.setText(name);          // Similarly we set the resources for header view
            graph.SetFontRunOnce(holder.Name, -1, lucidaBold, "setpaint");

            holder.email.setText(email);
            graph.SetFontRunOnce(holder.email, -1, lucidaRegular, "setpaint");

            // The field starts from the adapter's status_msg, which UpdateStatusData overwrites
            // with whatever the user typed.
            holder.status_msg.setText(status_msg);
            holder.status_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's Send action posts the status; any other action returns
                    // false so the default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {

                        UpdateStatusData(holder);
                        handled = true;
                    }
                    return handled;
                }
            });
            graph.SetFontRunOnce(holder.status_msg, -1, lucidaRegular, "setpaint");


        }
    }

    // This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        // The count includes the header, so seven titles give the header at 0 and menu rows at
        // positions 1 to 6.
        return mNavTitles.length; // the titles include the header view
    }


    // With the following method we check what type of view is being passed
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a menu row.
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private ImageButton circleViewOverlay;
    private ImageButton circleView_flow_Overlay;
    private Transformation mTransformation;
    private ImageView reflex_effect;

    /**
     * Replies are told apart by the action string passed when the request was posted: "Update
     * Status" or "Logout_Request".
     */
    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        // Only an HTTP 200 with the exact expected response text has any effect. A failed logout
        // hides the dialog and enables the row again; every other outcome is ignored here.
        if (action.equals("Logout_Request") && !(status == 200 && res != null && "Logout OK".equals(res.response))) {
            Generics.HideProgressDialog(progress_dialog);
            if (logoutRow != null)
                logoutRow.setEnabled(true);
            return;
        }
        // From here on only successful HTTP replies count; a status update that fails is dropped
        // without any message.
        if (status == 200) {
            if (action.equals("Update Status")) {
                // Success needs the exact text Request OK; the header then shows the status kept
                // in the field, not one re-read from the server.
                if (res.response.equals("Request OK")) {
                    vhHeader.status_msg.setText(status_msg);
                    Toast.makeText(activity, "Status edited succesfully", Toast.LENGTH_SHORT).show();
                    CommonUtilities.hideSoftKeyboard(activity);
                }
            } else if (action.equals("Logout_Request")) {
                // Reached only after the check above has already confirmed status 200 and the text
                // Logout OK.
                if (res.response.equals("Logout OK")) {

                    // hide the progress dialog
                    Generics.HideProgressDialog(progress_dialog);

                    // Clears every stored sign-in value and sets the login flag to "0" before
                    // going to login, so the next screen sees a signed-out user.
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_AuthToken", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_userId", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_isLogin", "0");
                    User.SetDataWithKeyAndEncrypt(activity, "", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_Account_type", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_Flow_Photo", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_Profile_Photo", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_Gender", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_Display_Name", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_Email", "");
                    User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_Status", "");

                    // Leaves this screen for the login flow once the stored data is cleared.
                    Generics.GoToLogin(activity);

                }
            }

        }

    }

    /**
     * Required by the callback interface; this adapter never asks for flow data, so the method
     * does nothing.
     */
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {

    }
}
