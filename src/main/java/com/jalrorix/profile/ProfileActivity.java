/*
 * Shows one user's profile: a header with photo, counts, follow, message and tag buttons above a
 * paged grid of that user's album photos. onCreate reads the target from the intent extra "UserID"
 * and starts the user info request; OnWSRequestComplete handles both reply kinds, switching on the
 * action name set on each WebService. A public or own profile gets its header filled by
 * createProfileView, and then the first album page is requested. Further pages are requested from
 * onScroll when the grid nears its end. The numOfReceived, fine_flusso, getDataStatus and
 * isfirstTime fields carry the paging state between these calls.
 */
package com.jalrorix.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.adapters.AlbumProfileAdapter;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.graphics.GridViewWithHeaderAndFooter;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Photo;
import com.jalrorix.interfaces.Result;
import com.jalrorix.interfaces.UserInfo;
import com.jalrorix.listeners.FollowUnfollowListener;
import com.jalrorix.listeners.TagsListener;
import com.jalrorix.messages.NewMessageView;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as the WebService callback for its own requests and as the grid's scroll listener, which
 * drives album paging.
 */
public class ProfileActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface, AbsListView.OnScrollListener
{
    private static final boolean DEBUG = true;
    private static final String TAG = "ProfileActivity";

    private Context contx = null;

    /**
     * Separate instance for the user info request, so the album request in wsAlbum never reuses
     * it.
     */
    private WebService ws = null;
    private WebService wsAlbum = null;

    /**
     * Starts as the intent extra, which may be a numeric id or a display name; the user info reply
     * overwrites it with the resolved id, and later album requests from onScroll use that value.
     */
    private String userID;
    private ActionBar actionBar;

    /**
     * Resolved id from the user info reply; the album reply compares it with the logged-in id to
     * pick the owner or visitor empty text.
     */
    private String user_id;
    private RelativeLayout progressBarMain;

    private GridViewWithHeaderAndFooter gridview_Photo_Album;
    private LinearLayout container;
    private LinearLayout box_profile_private;
    private TextView profile_private_txt;
    private Activity activity;
    private AlbumProfileAdapter adapter;

    /**
     * The adapter is built on this same list, so CreatePhotoListView only appends to it and
     * notifies the adapter.
     */
    private ArrayList<Photo> items = new ArrayList<Photo>();

    /**
     * True while an album page request started from onScroll is in flight; each album reply clears
     * it, so at most one scroll-driven request runs at a time.
     */
    private boolean getDataStatus = false;
    /**
     * True once paging must stop: after an empty page, or when the album has no photos at all;
     * onScroll requests nothing while it is set.
     */
    private boolean fine_flusso = false;
    /**
     * Paging offset sent as numOfReceived; it grows by each page size, e.g. 40 then 12 gives 52
     * for the next request.
     */
    private int numOfReceived = 0;
    /**
     * Page size, kept as a string because it is concatenated straight into the query.
     */
    private static final String NUMBER_PHOTO_SHOWED = "40";

    /**
     * Photos of the most recent album page only; CreatePhotoListView copies them into items.
     */
    private Photo[] photoArr;
    /**
     * While true, onScroll forces fine_flusso to true, so scroll events fired before the user info
     * reply cannot start paging.
     */
    private boolean isfirstTime = true;


    //VIEW DEL PROFILE
    private ProgressBar user_photo_progressbar, header_flowimage_progressbar;
    private ImageView header_flowimage, photo_image, miles_image;
    private TextView display_name, status, Followers, Following, Miles, Followers_count, Following_count, Miles_count;
    private ImageButton follow_btn, message_btn, button_cities, button_interests;
    private View mHeader; //Header della Grid View
    private float density;
    private Transformation mTransformation;

    private Bundle bundle;
    private Drawable button_cities_tag_disabled;

    private String label_all_cities, label_all_interests;


    /**
     * Dialog type strings handed to TagsListener for the cities and interests buttons.
     */
    private String cities_type_dialog = "cities";
    private String interests_type_dialog = "interests";

    //TOOLBAR
    private Toolbar my_toolbar;

    //FONT
    private Graphics graph;
    private Typeface  lucidaRegular, lucidaBold;

    private View mFooterGrid;
    private TextView empty_album_owner, empty_album_user;
    /**
     * Set on each album reply to either the owner or the visitor empty text; it stays null until
     * the first album reply, which setEmptyState guards against.
     */
    private TextView selectTextView = null;
    private View mFooterGridAlways;
    private View noPhotoFound;
    private LinearLayout box_follower_btn, box_message_btn;
    /**
     * Running total over all pages; unlike dim it tells an empty album (0 overall) from a later
     * empty page that merely ends paging.
     */
    private int totalPhotoReceived = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_container);

        contx = this;
        activity = this;

        my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);

        // Navigation icon and title are set only when the layout has the toolbar; the title is
        // emptied here and set later by createProfileView.
        if(my_toolbar != null){

            my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);

            getSupportActionBar().setTitle("");
        }

        actionBar = getSupportActionBar();

        box_profile_private = (LinearLayout) activity.findViewById(R.id.box_profile_private);
        profile_private_txt = (TextView) activity.findViewById(R.id.profile_private_txt);
        // Re-parses the text the layout put in this view as HTML, so markup in the string resource
        // renders as styling.
        profile_private_txt.setText(Html.fromHtml((String) profile_private_txt.getText()));

        gridview_Photo_Album = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_Photo_Album);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        // Header la grid view
        mHeader = layoutInflater.inflate(R.layout._header_gridview_profile, null);
        // All profile widgets looked up below live in this header, so they scroll together with
        // the photo grid.
        gridview_Photo_Album.addHeaderView(mHeader);

        //Footer della grid view
        noPhotoFound = layoutInflater.inflate(R.layout._footer_no_photo_found, null);
        gridview_Photo_Album.addFooterView(noPhotoFound);
        // Hidden until an album reply reports zero photos in total.
        noPhotoFound.setVisibility(View.GONE);

        empty_album_owner = (TextView) noPhotoFound.findViewById(R.id.empty_album_owner);
        empty_album_owner.setText(Html.fromHtml((String) empty_album_owner.getText()));

        // Which of the two empty texts is shown is decided per album reply by comparing user_id
        // with the logged-in id.
        empty_album_user = (TextView) noPhotoFound.findViewById(R.id.empty_album_user);

        //Estraggo informazioni dal bundle
        bundle = getIntent().getExtras();
        // Both the stored id and the stored display name are compared with this value below, so
        // callers may pass either.
        userID = bundle.getString("UserID"); //Ricevo user id dalla vista chiamate
        density = activity.getResources().getDisplayMetrics().density;

        label_all_cities = activity.getResources().getString(R.string.all_cities);
        label_all_interests = activity.getResources().getString(R.string.all_interests);

        graph = new Graphics(activity);

        //Font
        lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
        lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");

        //Parametri per lo stile arrotondato dei tag immagine
        mTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(80) //angolo 80dp
                .oval(false)
                .build();

        //View della Grid views
        header_flowimage = (ImageView)  mHeader.findViewById(R.id.header_flowimage);
        display_name = (TextView) mHeader.findViewById(R.id.display_name);
        status = (TextView)  mHeader.findViewById(R.id.status);

        header_flowimage_progressbar = (ProgressBar) mHeader.findViewById(R.id.header_flowimage_progressbar);
        follow_btn = (ImageButton) mHeader.findViewById(R.id.follow_btn);
        message_btn = (ImageButton) mHeader.findViewById(R.id.message_btn);

        //Progress bar: recupero dalla view di appoggio activivity_profile
        progressBarMain = (RelativeLayout) activity.findViewById(R.id.progressBarMain);
        container = (LinearLayout) activity.findViewById(R.id.container);

        //Buttons section follower and message
        box_follower_btn = (LinearLayout) mHeader.findViewById(R.id.box_follower_btn);
        box_message_btn = (LinearLayout) mHeader.findViewById(R.id.box_message_btn);
        String my_auth = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

        String my_displayName = User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_Display_Name");
        // Own profile, matched by id or display name: follow and message are hidden.
        // createProfileView makes them visible again only when the resolved id differs from the
        // logged-in id.
        if(userID.equals(my_auth) || userID.equals(my_displayName)){
            //visto che mostro il mio account levo i buttons
            box_follower_btn.setVisibility(View.GONE);
            box_message_btn.setVisibility(View.GONE);
        }else{
            //è un altro account
            box_follower_btn.setVisibility(View.VISIBLE);
            box_message_btn.setVisibility(View.VISIBLE);
        }


        photo_image = (ImageView)  mHeader.findViewById(R.id.photo_image);
        user_photo_progressbar = (ProgressBar) mHeader.findViewById(R.id.user_photo_progressbar);

        Followers = (TextView) mHeader.findViewById(R.id.Followers);
        Followers_count = (TextView) mHeader.findViewById(R.id.Followers_count);
        Following = (TextView)  mHeader.findViewById(R.id.Following);
        Following_count = (TextView) mHeader.findViewById(R.id.Following_count);

        miles_image = (ImageView)  mHeader.findViewById(R.id.miles_image);

        Miles = (TextView) mHeader.findViewById(R.id.Miles);
        Miles_count = (TextView) mHeader.findViewById(R.id.Miles_count);

        //Buttons note
        button_cities = (ImageButton)  mHeader.findViewById(R.id.button_cities);
        button_interests = (ImageButton)  mHeader.findViewById(R.id.button_interests);

        //Recupero lo stile disabilitato dei tag
        button_cities_tag_disabled =  mHeader.getResources().getDrawable(R.drawable.style_profile_btn_blue_disabled);

        //inizializzo adapter della grid view
        if(userID.equals(my_auth))
        {
            // Owner mode is chosen only on an id match; a display-name match at this point gets
            // the visitor adapter until the user info reply resolves the id.
            adapter = new AlbumProfileAdapter(this, items, getIntent().getStringExtra("TYPE_TO_CROP"), true); //propietario album
        }
        else
        {
            adapter = new AlbumProfileAdapter(this, items, getIntent().getStringExtra("TYPE_TO_CROP")); //visitatore
        }

        // The listener is registered before any data arrives; isfirstTime and the missing adapter
        // keep it from requesting pages early.
        gridview_Photo_Album.setOnScrollListener(this);
        // Starts the chain: user info reply, then createProfileView, then the first album page.
        getViewData(userID);
    }

    /**
     * Builds the user info GET request for the given key and runs it; the result comes back
     * through OnWSRequestComplete.
     */
    private void getViewData(String userID) {
        try
        {
            Log.i(TAG, "GetUserInformation "+userID);

            // When the stored device id comes back empty, DeviceSM is asked for one; if that also
            // fails, the empty value is sent as is.
            String device_id = User.GetDataWithKeyAndEncrypt(contx,"");

            if (device_id.equals("")) //non ho registrato il device nelle settings sf
            {
                DeviceSM dev = new DeviceSM(contx);
                if (dev.GetDeviceID()) //recupero device id-IMEI
                {
                    device_id = dev.device_id;
                }
            }

            String req = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_user_info_url);

            String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
            String my_user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            // Only subjectKey is URL-encoded, since it may be a display name; the other values are
            // concatenated raw.
            req += "?deviceID=" + device_id + "&userID=" + my_user_id + "&authtoken=" + auth_token + "&subjectKey=" + URLEncoder.encode(userID, "UTF-8");

            ws = new WebService(this, contx);
            // Must match "UserInfo_Request" in OnWSRequestComplete, and be set before the request
            // runs: the reply is parsed by it.
            ws.SetActionType("UserInfo_Request");
            ws.execute(new String[] { req, "GET" });

        }
        catch (Exception ex)
        {
            // On any exception no request is sent, and the loading overlay stays visible because
            // only the reply handler hides it.
            Log.e(TAG, "Errore nel metodo GetProfile (" + ex.toString() + ")");
        }
    }

    /**
     * Requests one page of up to NUMBER_PHOTO_SHOWED photos of the album owned by userID, starting
     * at offset numOfReceived; it is called once after the user info reply and then from onScroll.
     */
    private void GetPhotoAlbum(String userID)
    {
        try
        {
            Log.d(TAG,"GetPhotoAlbum");

            String device_id = User.GetDataWithKeyAndEncrypt(activity,"");
            String my_user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            if (device_id.equals("")) //non ho registrato il device nelle settings sf
            {
                DeviceSM dev = new DeviceSM(contx);
                if (dev.GetDeviceID()) //recupero device id-IMEI
                {
                    device_id = dev.device_id;
                }
            }

            String req = contx.getString(R.string.socialmatic_base_url) + getString(R.string.get_album_url);

            String auth_token = User.GetDataWithKeyAndEncrypt(this, "SocialMatic_AuthToken");

            // Example: after pages of 40 and 40, numOfReceived is 80, so this request asks for
            // photos from position 80 on.
            req += "?deviceID=" + device_id + "&userID=" + my_user_id + "&authtoken=" + auth_token + "&albumOwnerID=" + userID +"&numOfPhoto=" + NUMBER_PHOTO_SHOWED + "&numOfReceived=" + numOfReceived;

            wsAlbum = new WebService(this, contx);
            // This action string is what OnWSRequestComplete matches to route the reply to the
            // album branch.
            wsAlbum.SetActionType("Get_AlbumPhoto_Request");
            wsAlbum.execute(new String[] { req, "GET" });

            // Solo l'indirizzo base: la query contiene il token di autenticazione
            Log.d(TAG,req.substring(0, req.indexOf('?')));

        }
        catch (Exception ex)
        {
            Log.e(TAG,ex.toString());
        }
    }

    @Override
    public void onBackPressed()
    {
        // Images are released before leaving; recycleBitmap nulls the fields, so the later call
        // from onDestroy skips them.
        this.recycleBitmap();

        // finish comes first because overridePendingTransition applies to the transition that
        // finish starts.
        this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        super.onBackPressed();
    }

    /**
     * Detaches both header bitmaps and drops the view references; the null checks make repeated
     * calls harmless.
     */
    private void recycleBitmap()
    {
        if(this.header_flowimage != null )
        {
            this.header_flowimage.setImageBitmap(null);
            this.header_flowimage = null;
        }

        if(this.photo_image != null )
        {
            this.photo_image.setImageBitmap(null);
            this.photo_image = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        this.recycleBitmap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean value;

        switch (id)
        {
            // The toolbar navigation icon closes the screen with the same slide animation as the
            // back key; the images are released later by onDestroy.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    /**
     * Handles both request kinds for status 200, routing by action; status 401 shows the not-found
     * message in the private box, and any other status, or a null result without 401, goes to
     * Generics.ManageConnect with this class and the intent bundle.
     */
    @Override
    public void OnWSRequestComplete(Result res, int status, String action)
    {
        try
        {
            Log.i(TAG, "OnWSRequestComplete");

            if(res != null)
            {
                if (status == 200)
                {
                    if (action.equalsIgnoreCase("UserInfo_Request"))
                    {
                        // From here on userID holds the server's id, even when the screen was
                        // opened with a display name.
                        user_id = res.user_info.userinfo_id.toString();
                        userID = user_id;

                        String my_auth = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

                        // Own profile or public profile: the header is built and the album is
                        // fetched; otherwise only the private box is shown and no album request is
                        // made.
                        if(my_auth.equals(user_id) || res.user_info.is_public)
                        {
                            //visto che il mio account non mi devo controllare e poi uno apre altri account se essi sono innremmente pubblici mi rendo visibile
                            if(my_auth.equals(user_id))
                                adapter = new AlbumProfileAdapter(this, items, getIntent().getStringExtra("TYPE_TO_CROP"), true); //propietario album
                            // The owner adapter is swapped in just above, before this call,
                            // because createProfileView is what attaches the adapter to the grid.
                            createProfileView(res.user_info);

                            // Cleared before the first album request, but fine_flusso may still be
                            // true from earlier scroll events until the album reply resets it.
                            isfirstTime = false;
                            GetPhotoAlbum(user_id);


                        }
                        else
                        {

                            // Private profile: the content container is hidden in favour of the
                            // private box, and the overlay is dropped because no further request
                            // follows.
                            this.container.setVisibility(View.GONE);
                            this.box_profile_private.setVisibility(View.VISIBLE);

                            progressBarMain.setVisibility(View.GONE);

                        }
                    }
                    else
                        if (action.equalsIgnoreCase("Get_AlbumPhoto_Request"))
                        {
                            // dim is this page's size and is also what CreatePhotoListView copies.
                            photoArr = res.photos_detail.photo;
                            int dim = photoArr.length;
                            totalPhotoReceived+=dim;
                            Log.d(TAG,"dim: " + dim);

                            String userId = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");

                            // Chooses the empty text: the owner text when the album is the
                            // logged-in user's, the visitor text otherwise.
                            if(user_id.equals(userId)){
                                selectTextView = empty_album_owner;
                            }
                            else
                            {
                                selectTextView = empty_album_user;
                            }

                            // Example: pages of 40, 12, 0 append 40 and 12, then the empty page
                            // sets fine_flusso; if the very first page is 0, the total is 0 and
                            // the empty footer is shown instead.
                            if(totalPhotoReceived > 0){

                                //costruisco lista
                                CreatePhotoListView(dim);
                                //fine costruizione lista

                                //INCREMENTO IL NUMERO DELLE FOTO RICEVUTE
                                numOfReceived+=dim;

                                // Any non-empty page keeps paging open, even a short one, so the
                                // end is only known after a request returns nothing.
                                if(dim > 0)
                                {
                                    fine_flusso = false;
                                }else
                                    fine_flusso = true;
                            }else{
                                // Empty album: paging stops and the footer with the chosen empty
                                // text becomes visible.
                                fine_flusso = true;
                                noPhotoFound.setVisibility(View.VISIBLE);
                                selectTextView.setVisibility(View.VISIBLE);
                            }
                            // Cleared on every album reply, so onScroll may request the next page.
                            getDataStatus = false;

                            progressBarMain.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);

                        }
                }
                else
                    if (status == 401) //utente non trovato
                    {
                        profile_private_txt.setText(Html.fromHtml(getResources().getString(R.string.user_notfound)));

                        this.container.setVisibility(View.GONE);
                        this.box_profile_private.setVisibility(View.VISIBLE);

                        progressBarMain.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Statuses other than 200 and 401 are passed on with this activity's class
                        // and bundle.
                        Generics.ManageConnect(contx, activity, status, this, ProfileActivity.class,bundle);
                    }
            }
            else
                if (status == 401) //utente non trovato
                {
                    // A null result with 401 is treated the same as a 401 with a result.
                    profile_private_txt.setText(Html.fromHtml(getResources().getString(R.string.user_notfound)));

                    this.container.setVisibility(View.GONE);
                    this.box_profile_private.setVisibility(View.VISIBLE);

                    progressBarMain.setVisibility(View.GONE);
                }
                else
                {
                    Generics.ManageConnect(contx, activity, status, this, ProfileActivity.class,bundle);
                }
        }
        catch(Exception ex)
        {
            // Failures while handling a reply are only logged; the screen keeps whatever state it
            // had reached.
            Log.e(TAG,"Errore nel metodo OnWSRequestComplete ("+ex.toString()+")");
            ex.printStackTrace();
        }
    }
    /**
     * Shows the empty footer and, if an album reply has already chosen one, the matching empty
     * text; before that reply only the footer appears.
     */
    public void setEmptyState(){

        if(noPhotoFound != null){
            noPhotoFound.setVisibility(View.VISIBLE);
        }
        if(selectTextView != null){
            selectTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the first dim photos of photoArr to the list shared with the adapter and refreshes
     * the grid once for the whole page.
     */
    private void CreatePhotoListView(int dim)
    {
        try
        {
            Log.d(TAG,"CreatePhotoListView (dim: " + dim + ")");

            for(int i = 0; i < dim; i++)
                items.add(photoArr[i]);

            adapter.notifyDataSetChanged();

        }
        catch(Exception ex)
        {
            Log.e(TAG,"Errore in CreatePhotoListView "+ex.toString());
        }
    }


    /**
     * Fills the header from a user info reply and wires its buttons, then attaches the adapter to
     * the grid; it runs only after userID has been replaced by the resolved id.
     */
    private void createProfileView(UserInfo user_info)
    {
        try
        {
            bundle = getIntent().getExtras();
            String user_id = User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_userId");

            // userID is the resolved id here, so this is an id-to-id comparison even when the
            // screen was opened by display name.
            if (userID.equals(user_id)) //se visualizzo il mio profilo
            {
                actionBar.setTitle(getResources().getString(R.string.my_profile_str));
            }
            else
            {
                // The nickname is wrapped in bold tags and the whole title is parsed as HTML.
                actionBar.setTitle(Html.fromHtml(getResources().getString(R.string.other_profile_str)+" <b>"+user_info.nickname+"</b>"));
            }


            // An empty flow photo URL loads the local placeholder; the progress bar is hidden
            // before the load in both branches.
            if(!user_info.flow_photo_url.equals(""))
            {
                header_flowimage_progressbar.setVisibility(View.GONE);

                String url = user_info.flow_photo_url;
                url.replace("https:", "http:");
                Picasso.with(contx)
                        .load(url)
                        .noFade()
                        .into(header_flowimage);
            }
            else
            {
                header_flowimage_progressbar.setVisibility(View.GONE);

                Picasso.with(contx)
                        .load(R.drawable.profile_top_photo_empty)
                        .noFade()
                        .into(header_flowimage);
            }

            display_name.setText(user_info.nickname);
            status.setText(user_info.status_msg);

            //Assegnare i font

            //Font del label
            View[] itemLabelProfile = {status, Followers, Following, miles_image, Miles};
            // Labels get the regular font and the name and counts get the bold one.
            graph.SetFontRunOnce(itemLabelProfile, -1, lucidaRegular, "setpaint");

            //Font del button
            View[] itemButtonProfile = {display_name, Followers_count, Following_count, Miles_count};
            graph.SetFontRunOnce(itemButtonProfile, -1, lucidaBold, "setpaint");


            String userIDShowed = user_info.userinfo_id.toString();

            int typeServiceToCall ;
            int toTransform ;

            int complementTypeServiceToCall;
            int complementToTransform;

            String wsFollowUnFollowParameter;
            String wsComplementFollowUnFollowParameter;

            // Both the action for the current state and its complement go to
            // FollowUnfollowListener; for an already followed user the first set is the unfollow
            // URL, the blue selector and "userIDToUnfollow", and the complement is the follow URL,
            // the active style and "userIDToFollow".
            if(user_info.already_followed)
            {
                follow_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_menu_profile_btn_actived));
                typeServiceToCall = R.string.unfollow_url;
                toTransform = R.drawable.style_button_blue_selector;

                complementTypeServiceToCall = R.string.add_follow_url;
                complementToTransform = R.drawable.style_menu_profile_btn_actived;

                wsFollowUnFollowParameter = "userIDToUnfollow";
                wsComplementFollowUnFollowParameter = "userIDToFollow";
            }
            else
            {
                follow_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_blue_selector));
                typeServiceToCall = R.string.add_follow_url;
                complementTypeServiceToCall = R.string.unfollow_url;
                toTransform = R.drawable.style_menu_profile_btn_actived;
                complementToTransform = R.drawable.style_button_blue_selector;

                wsFollowUnFollowParameter = "userIDToFollow";
                wsComplementFollowUnFollowParameter = "userIDToUnfollow";
            }

            follow_btn.setOnClickListener(new FollowUnfollowListener(activity,
                    typeServiceToCall,
                    userIDShowed,
                    follow_btn,
                    toTransform,
                    complementTypeServiceToCall,
                    complementToTransform,
                    wsFollowUnFollowParameter,
                    wsComplementFollowUnFollowParameter));

            if(user_info.profile_photo_url.equals(""))
            {
                // With no photo URL, a local avatar is picked by gender, case-insensitively: "M"
                // gives account_photo_3, "W" gives account_photo_1, and null, empty or anything
                // else gives account_photo_2.
                int avatar_locale ;

                if (user_info.gender == null || user_info.gender.equalsIgnoreCase(""))
                    avatar_locale = R.drawable.account_photo_2;
                else if (user_info.gender.equalsIgnoreCase("M"))
                    avatar_locale = R.drawable.account_photo_3;
                else if (user_info.gender.equalsIgnoreCase("W"))
                    avatar_locale = R.drawable.account_photo_1;
                else
                    avatar_locale = R.drawable.account_photo_2;

                Picasso.with(contx)
                        .load(avatar_locale)
                        .noFade()
                        .transform(mTransformation)
                        .into(photo_image, new com.squareup.picasso.Callback() {
                            // The spinner is hidden whether the image loads or fails, so it never
                            // stays on screen.
                            @Override
                            public void onError() {
                                user_photo_progressbar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                user_photo_progressbar.setVisibility(View.GONE);
                            }
                        });

            }
            else
            {
                String url = user_info.profile_photo_url;
                url.replace("https:", "http:");
                Picasso.with(contx)
                        .load(url)
                        .noFade()
                        .transform(mTransformation)
                        .into(photo_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onError() {
                                user_photo_progressbar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                user_photo_progressbar.setVisibility(View.GONE);
                            }
                        });
            }

            // The list order is fixed: 0 id, 1 name and surname, 2 nickname, 3 gender, 4 photo
            // URL; the click handler reads by these indices, so both must change together.
            ArrayList<String> parametersTag = new ArrayList<String>();
            parametersTag.add(String.valueOf(user_info.userinfo_id));
            parametersTag.add(user_info.name +" " + user_info.surname); //display Name
            parametersTag.add(user_info.nickname); // nickName
            parametersTag.add(user_info.gender); //user gender
            parametersTag.add(user_info.profile_photo_url); //photo

            message_btn.setTag(parametersTag);
            message_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Values are read back from the clicked view's tag, not from the enclosing
                    // UserInfo.
                    ArrayList<String> parametri = (ArrayList<String>) v.getTag();
                    Intent intent = new Intent(activity, NewMessageView.class);

                    // A new Bundle local to the click, separate from the activity's bundle field.
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", parametri.get(0));
                    bundle.putString("display_name", parametri.get(1));
                    bundle.putString("nickName", parametri.get(2));
                    bundle.putString("user_gender", parametri.get(3));
                    bundle.putString("photo_profile_url", parametri.get(4));


                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });


            // The leading space separates each count from its label.
            Followers_count.setText(" " + String.valueOf(user_info.follower_number));
            Following_count.setText(" "+ String.valueOf(user_info.following_number));

            miles_image.setBackgroundResource(R.drawable.miles_icon);
            Miles.setText(getResources().getString(R.string.miles)+":"); //Sistemare ancora la stringa

            // A miles value that is null or the literal string "null" is shown as 0.
            if(user_info.miles != null && !user_info.miles.equals("null"))
            {
                Miles_count.setText(String.valueOf(user_info.miles));
            }
            else
            {
                Miles_count.setText("0");
            }

            // Cities are taken from cities when present, else from user_cities, which may itself
            // be null; the button check below covers that.
            String[] cities;

            if(user_info.cities != null)
                cities = user_info.cities;
            else
                cities = user_info.user_cities;


            // TAGS
            TagsListener cityTagListener = new TagsListener(this, cities_type_dialog, cities, label_all_cities);
            // Both listeners are created up front, but each is attached only when its list has
            // entries.
            TagsListener interestTagListener = new TagsListener(this, interests_type_dialog, user_info.interessi, label_all_interests);

            // TAGS BUTTONS
            if (cities!= null && cities.length > 0)
            {
                button_cities.setOnClickListener(cityTagListener);
            }
            else
            {
                button_cities.setOnClickListener(null);
                button_cities.setBackgroundDrawable(button_cities_tag_disabled);
            }

            // With no interests, the button loses its listener and takes the same disabled
            // drawable as the cities button.
            if (user_info.interessi.length > 0)
            {
                button_interests.setOnClickListener(interestTagListener);
            }
            else
            {
                button_interests.setOnClickListener(null);
                button_interests.setBackgroundDrawable(button_cities_tag_disabled);
            }

            String my_user_id = User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_userId");

            // Buttons are only ever shown here; hiding them for the own profile is left to
            // onCreate.
            if(!my_user_id.equals(String.valueOf(user_info.userinfo_id))){
                box_follower_btn.setVisibility(View.VISIBLE);
                box_message_btn.setVisibility(View.VISIBLE);
            }

            // Attached last, after the header is filled; this also allows onScroll's adapter check
            // to pass.
            gridview_Photo_Album.setAdapter(adapter);

        }
        catch(Exception exp)
        {
            // A failure part way leaves the rest of the header unfilled, but the caller still goes
            // on to request the album.
            Log.e(TAG, exp.toString());
        }
    }

    /**
     * This activity issues only user info and album requests, so flow replies are ignored.
     */
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

        // Until the user info reply clears isfirstTime, every scroll event forces paging off.
        if(isfirstTime) fine_flusso = true;

        // Skips the check while the grid reports no adapter.
        if (view.getAdapter() != null)
        {
            // Loads more when the last visible row reaches the item count, e.g. first 30 plus 10
            // visible against 40 total, and only if paging is open and no request is pending.
            if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (!fine_flusso) && (!getDataStatus))
            {
                // Set before the request so further scroll events cannot send duplicate page
                // requests.
                getDataStatus = true;
                GetPhotoAlbum(userID);
            }
        }

    }
}
