/*
 * Shows one photo full screen with its description, upload date, miles, owner, cool and comment
 * counts, and lets the user cool or uncool it, open its comments or its map, zoom it and print it.
 * onCreate reads the photo id and caller details from the intent. Each onStart sends a GET through
 * WebService, and OnWSRequestComplete then fills the ViewHolder views, loads the avatar and image
 * with Picasso and wires the buttons. A cool click disables the button and posts through MakeCool;
 * the reply returns to the same OnWSRequestComplete, which flips do_type and copies the new state
 * onto FlowAdapter's static list views and the shared recycler data. Printing downloads the image
 * again on a background task and hands the bitmap to PrintHelper.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.adapters.FlowAdapter;
import com.jalrorix.callbacks.PicassoCallbackOne;
import com.jalrorix.callbacks.PicassoExtCallback;
import com.jalrorix.comments.FlowCommentsActivity;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Photo;
import com.jalrorix.interfaces.PhotoDetail;
import com.jalrorix.listeners.PhotoActionListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.maps.MapFlowActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as the callback both for its own web requests and for the main image load, so replies for
 * every action arrive in OnWSRequestComplete and are told apart by their action string.
 */
public class PhotoDetailActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface, PicassoExtCallback.PicassoExtCallbackInterface {

    private static final String TAG = "PhotoDetailActivity";
    private static final boolean DEBUG = true;

    /**
     * Holds the GET request for the photo detail; MakeCool builds its own local WebService
     * instead.
     */
    private WebService ws = null;
    private Activity activity;

    private ImageView photo, loading;

    private RelativeLayout mainContainer;

    private ForegroundColorSpan orangeColor, whiteColor;
    private SpannableStringBuilder sb;

    /**
     * Set to the comments count view when the comments screen is opened, so that view can be
     * reached statically from outside this activity.
     */
    public static TextView text_comments;
    private Calendar calend;
    private DateFormat formatter;
    private Configuration config;
    private ViewHolder holder;
    private DisplayMetrics metrics;
    private Graphics graph;
    /**
     * Per instance, so each activity keeps its own context.
     */
    private Context contx = null;

    private ActionBar actionBar;

    /**
     * Drawable ids for the local avatars used when the owner has no profile image;
     * OnWSRequestComplete picks one by gender.
     */
    private int acc_ph1, acc_ph2, acc_ph3;

    private TextView label_private_photo;

    /**
     * do_type is the current user's cool state: "1" once they have cooled the photo, "0"
     * otherwise. MakeCool reads it to choose the endpoint, and the cool reply flips it.
     */
    private String item_id = "", orientation = "", object_type = "", titolo = "", do_type = "0", updated="false", url_photo="",
            activityCall = "";

    private PrintHelper photoPrinter;
    /**
     * Bitmap downloaded by GetBitmapFromURL for printing; onResume recycles it.
     */
    private Bitmap ph_uri;
    private ImageButton buttonBack, buttonPrint;
    /**
     * Filled from the photo detail reply and empty until then, in which case a print request
     * downloads nothing.
     */
    private String image_url = "";
    private AnimationDrawable animation;

    /**
     * The button last clicked for a cool, kept so the reply can change its text and enable it
     * again.
     */
    private Button cool_button;

    private Animation myAnimation;
    private MediaPlayer mp;

    private WebService.WebServiceCallbackInterface callback;
    private PicassoExtCallback.PicassoExtCallbackInterface callback_picasso;

    private String cools_label;
    /**
     * Static so other classes can read the localized plural and singular comment labels; both are
     * reloaded from resources on each onCreate.
     */
    public static String comments_label = "";
    public static String comment_label = "";

    private Bundle bundle;

    private Transformation mTransformation;
    /**
     * Row index in the calling list, or -1 when the caller passes none; a cool reply updates the
     * shared recycler data only when it is 0 or more.
     */
    private int position;

    private SocialmaticProgressDialog smpd;

    private Toolbar my_toolbar;

    /**
     * PhotoView helper on the main image, replaced on each successful load.
     */
    private PhotoViewAttacher m_attacher;

    private Typeface LucidaRegular;

    /**
     * Read only once in onCreate while still true; a later 401 sets it false and hides the print
     * button directly.
     */
    private boolean enabledViewPrintBtn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All setup runs inside one try, so any exception is logged and the remaining steps of
        // onCreate are skipped.
        try {
            Log.d(TAG, "onCreate ");

            super.onCreate(savedInstanceState);

            contx = this;
            activity = this;

            // Both callbacks are this activity, kept in fields so inner listeners and MakeCool can
            // pass them on.
            callback = this;
            callback_picasso = this;

            setContentView(R.layout.activity_photo_detail);

            graph = new Graphics(activity);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            smpd = new SocialmaticProgressDialog(this);

            calend = Calendar.getInstance();
            // Short date style in the device locale, used for the upload date line.
            formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

            mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);

            buttonBack = (ImageButton) findViewById(R.id.buttonBack);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackFunction();
                }
            });

            photoPrinter = new PrintHelper(contx);

            buttonPrint = (ImageButton) findViewById(R.id.buttonPrint);

            // The print button is shown and wired only where PrintHelper reports that the system
            // can print; otherwise it keeps its layout visibility.
            if (enabledViewPrintBtn == true) {

                if (photoPrinter.systemSupportsPrint()) {

                    buttonPrint.setVisibility(View.VISIBLE);

                    buttonPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The progress dialog stays up until GetBitmapFromURL finishes; its
                            // onPostExecute hides it on every path.
                            smpd.show();

                            new GetBitmapFromURL().execute();

                        }
                    });
                }
            }

            // getString returns null for a missing key, so item_id may be null; onStart then sends
            // no request.
            bundle = getIntent().getExtras();
            item_id = bundle.getString("item_id");
            object_type = bundle.getString("object_type");
            titolo = bundle.getString("titolo");

            // -1 is the default when the caller gives no list position.
            position = bundle.getInt("position", -1);

            activityCall = bundle.getString("activityCall", "");

            holder = new ViewHolder();
            metrics = new DisplayMetrics();
            config = getResources().getConfiguration();

            cools_label = contx.getResources().getString(R.string.cool_lowercase);
            comments_label = contx.getResources().getString(R.string.comments);
            comment_label = contx.getResources().getString(R.string.one_comment);

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            label_private_photo = (TextView) findViewById(R.id.label_private_photo);

            loading = (ImageView) findViewById(R.id.placeholder_detail_view);
            loading.setBackgroundResource(R.drawable.socialmatic_loading_detail);

            // Get the background, which has been compiled to an AnimationDrawable object.
            animation = (AnimationDrawable) loading.getBackground();

            // Start the animation.
            animation.start();

            acc_ph1 = R.drawable.account_photo_1;
            acc_ph2 = R.drawable.account_photo_2;
            acc_ph3 = R.drawable.account_photo_3;

            // Rounded corners of 60 dp with oval off, applied to the owner avatar.
            mTransformation = new RoundedTransformationBuilder().cornerRadiusDp(60).oval(false).build();

            myAnimation = AnimationUtils.loadAnimation(activity, R.anim.textview_cool_animation);

            // Sound played when a cool reply arrives; released in onDestroy.
            mp = MediaPlayer.create(activity, R.raw.buttoncool);

            final Bundle extras = this.getIntent().getExtras();

            // When opened from a notification that names a comment, the comments screen starts at
            // once on top of this one, with that comment preselected and request code 100, the
            // same code the comments listener uses.
            if (extras != null)
            {
                // apro il commento...
                if (extras.getString("activityCall").equalsIgnoreCase("MarkNotificationAsReadListener") && extras.getString("commentID") != null) {

                    // The comments screen's photo id and type are also set through its static
                    // fields before it starts.
                    FlowCommentsActivity.m_photo_id = item_id;
                    FlowCommentsActivity.comment_type = object_type;

                    Intent i = new Intent(activity, FlowCommentsActivity.class);
                    i.putExtra("photo_id", ""+item_id);
                    i.putExtra("temp_photo_id", item_id);
                    i.putExtra("from", "EventDetailActivity");
                    i.putExtra("titolo", titolo);
                    i.putExtra("position", position);

                    if (extras.getString("commentID") != null)
                        i.putExtra("selectedCommentID", extras.getString("commentID"));

                    activity.startActivityForResult(i, 100);
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
        catch (Exception ex) {

            if (DEBUG) Log.e(TAG, "Errore nel metodo onCreate (" + ex.toString() + ")");
            ex.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Frees the bitmap downloaded for the last print once the activity is back in the
        // foreground.
        if (ph_uri != null)
            ph_uri.recycle();

        if (DEBUG) Log.d(TAG, "onResume");

        // Resets a stored flag to "0" in the encrypted User store on every resume.
        User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isUpdated", "0");
    }

    public void onStart() {

        Log.i(TAG, "onStart()");

        // Runs on every start, including a return from the comments or map screen, so the counts
        // are fetched again each time; a null id sends nothing.
        if (item_id != null)
            GetDetailPhoto(item_id);

        super.onStart();
    }

    public void onPause() {

        Log.i(TAG, "onPause()");

        super.onPause();
    }

    public void onStop() {

        Log.i(TAG, "onStop()");

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Releases the cool sound player and clears the field so it is not started again.
        if (mp != null) {
            mp.release();
            mp = null;
        }

        super.onDestroy();
    }

    private void BackFunction() {

        // overridePendingTransition(0, 0) right after finish replaces the default exit animation
        // with none.
        finish();
        activity.overridePendingTransition(0, 0);
    }

    private void GetDetailPhoto(String photo_id) {

        try {

            Log.i(TAG, "GedDetailPhoto " + photo_id);

            // The device id comes from the encrypted User store; only when that is empty is it
            // read from DeviceSM, and if that also fails the empty id is sent as it is.
            String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");

            if (deviceId.equals("")) {

                DeviceSM dev = new DeviceSM(contx);

                if (dev.GetDeviceID())
                    deviceId = dev.device_id;
            }

            // Views are bound before the request so they are ready when the reply reaches
            // OnWSRequestComplete.
            InitializeFiels();

            String params = "";

            String url = "";

            url = contx.getString(R.string.socialmatic_base_url);

            url += contx.getString(R.string.get_photo_url);

            String authToken = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");

            String userId = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            // Parameters are joined into the query by plain concatenation; for photo 42 the tail
            // is ?deviceID=d&userID=u&authtoken=t&photoID=42.
            params = "?deviceID=" + deviceId
                    + "&userID=" + userId
                    + "&authtoken=" + authToken
                    + "&photoID=" + photo_id;

            url += params;

            ws = new WebService(this, contx);
            // This action name routes the reply in OnWSRequestComplete to the branch that fills
            // the screen.
            ws.SetActionType("GetPhoto_Request");
            ws.execute(url, "GET");
        }
        catch (Exception ex) {

            Log.e(TAG, "Errore nel metodo GetDetailPhoto (" + ex.toString() + ")");
        }
    }

    /**
     * Finds every detail view into the holder and passes them with the Lucida typeface to
     * Graphics.SetFontRunOnce; the holder is created in onCreate, so the null check passes after
     * that.
     */
    private void InitializeFiels(){

        if (this.holder != null) {

            // Inizio gestione giusta dimensione del font...
            this.holder.header = (RelativeLayout)findViewById(R.id.header);

            this.holder.titleItem = (TextView)findViewById(R.id.titleItem);
            this.holder.shot_on = (TextView)findViewById(R.id.shot_on);
            this.holder.milesTxt = (TextView)findViewById(R.id.milesTxt);

            this.photo = (ImageView)findViewById(R.id.photo_image);

            this.holder.cools = (TextView)findViewById(R.id.cools);
            this.holder.comments = (TextView)findViewById(R.id.comments);

            this.holder.btn_cool = (Button)findViewById(R.id.button_cool_foto);
            this.holder.btn_map = (Button)findViewById(R.id.button_see_the_path);
            this.holder.btn_commenta = (Button)findViewById(R.id.button_commenta);

            this.holder.imgPlaceholder = (ImageView)findViewById(R.id.imgPlaceholder);
            this.holder.autore = (TextView)findViewById(R.id.autore);

            graph.SetFontRunOnce(new View[] { this.holder.titleItem, this.holder.shot_on, this.holder.milesTxt, this.holder.cools,
                    this.holder.comments, this.holder.btn_cool, this.holder.btn_map, this.holder.btn_commenta, this.holder.autore},
                    -1, LucidaRegular, "setpaint");
        }
    }

    @Override
    public void OnWSRequestComplete(com.jalrorix.interfaces.Result result, int status, String action) {

        try {

            Log.i(TAG, "OnWSRequestComplete");

            if (status == 200) {

                if (action.equals("GetPhoto_Request")) {

                    PhotoDetail res = result.photo_detail;

                    Photo photo_istance = res.photo;

                    // Html.fromHtml drops the markup and decodes entities, leaving plain text for
                    // the title.
                    holder.titleItem.setText(Html.fromHtml(res.photo.photo_description).toString());

                    image_url = (String) res.photo.photo_url;

                    Long photo_upload_date = photo_istance.photo_upload_date;

                    // Miles arrive as an object and are parsed through toString; a value that is
                    // not a number throws, and the rest of the screen stays unfilled.
                    double milesNum = Double.parseDouble(photo_istance.photo_miles.toString());

                    int cools_number = photo_istance.cool_counter;
                    int comments_number = photo_istance.comment_counter;

                    String cools = graph.manageNum(String.valueOf(cools_number)) + " " + cools_label;
                    String comments = graph.manageNum(String.valueOf(comments_number)) + " " + comments_label;

                    // The singular label is used only for exactly one comment; 0 or 2 and more
                    // keep the plural.
                    if (comments_number == 1) {

                        comments = graph.manageNum(String.valueOf(comments_number)) + " " + comment_label;
                    }

                    orientation = (String) photo_istance.image_orientation;

                    url_photo = image_url;

                    // The type is forced to album_photo here, so the cool, map and comment
                    // listeners below use it whatever the intent passed.
                    object_type = "album_photo";

                    // The upload date arrives in seconds; appending "000" turns it into
                    // milliseconds, so 1500 becomes 1500000.
                    calend.setTimeInMillis(Long.valueOf(photo_upload_date + "000"));

                    // Shot On...
                    String dateString = getResources().getString(R.string.data_shoot) + ": " + formatter.format(calend.getTime());

                    // The label is the text before the first colon.
                    String onlyLabel = dateString.split(":")[0];

                    // For a text such as "Abcd: value" the label length is 4, so the white span
                    // covers 0 to 5 (the label and its colon) and the orange span covers 5 to the
                    // end (the space and the value).
                    sb = new SpannableStringBuilder(dateString);
                    orangeColor = new ForegroundColorSpan(Color.rgb(242, 162, 21));
                    whiteColor = new ForegroundColorSpan(Color.rgb(255, 255, 255));

                    // label in bianco, valore in arancione
                    sb.setSpan(whiteColor, 0, onlyLabel.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(orangeColor, onlyLabel.length() + 1, dateString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    holder.shot_on.setText(sb);

                    // accountName
                    holder.autore.setText(res.owner.nickname);

                    String avatar_url = res.owner.photo_profile_url;

                    // With an empty profile image URL a local avatar is used: "M" picks acc_ph3,
                    // "W" picks acc_ph1, and any other or missing gender keeps acc_ph2; case is
                    // ignored.
                    if (avatar_url.equals(""))
                    {
                        int avatar_locale = acc_ph2;

                        String gender = res.owner.user_gender;

                        if (gender != null) {
                            if (gender.equalsIgnoreCase("M")) {
                                avatar_locale = acc_ph3;
                            }
                            else if (gender.equalsIgnoreCase("W"))
                                avatar_locale = acc_ph1;
                        }

                        Picasso.with(activity)
                                .load(avatar_locale)
                                .noFade()
                                .transform(mTransformation)
                                .into(holder.imgPlaceholder, new PicassoCallbackOne(holder.imgPlaceholder));
                    }
                    else {

                        Picasso.with(activity)
                                .load(avatar_url)
                                .noFade()
                                .transform(mTransformation)
                                .into(holder.imgPlaceholder, new PicassoCallbackOne(holder.imgPlaceholder));
                    }

                    // Tapping the nickname opens the owner's info through UserInfoListener with
                    // the owner id.
                    holder.autore.setOnClickListener(new UserInfoListener(activity, String.valueOf(res.owner.user_id), null, null));

                    // Uses the same white label and orange value split as the date, with the
                    // number as Double prints it, e.g. 12.0.
                    String milesString = getResources().getString(R.string.miles) + ": " + milesNum;
                    String milesLabel = milesString.split(":")[0];

                    sb = new SpannableStringBuilder(milesString);
                    orangeColor = new ForegroundColorSpan(Color.rgb(242, 162, 21));
                    whiteColor = new ForegroundColorSpan(Color.rgb(255, 255, 255));

                    sb.setSpan(whiteColor, 0, milesLabel.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(orangeColor, milesLabel.length() + 1, milesString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    holder.milesTxt.setText(sb);

                    holder.cools.setText(cools);
                    holder.comments.setText(comments);

                    orientation = (String) photo_istance.image_orientation;

                    String url_optimized = image_url.replace("https:", "http:");

                    // The image loads into photo; PicassoExtCallback receives the progress bar
                    // layout and this activity as callback_picasso.
                    Picasso.with(contx)
                            .load(image_url)
                            .noFade()
                            .into(photo,
                                    new PicassoExtCallback(photo, (RelativeLayout) findViewById(R.id.progressBar), callback_picasso));

                    holder.header.setVisibility(View.VISIBLE);

                    mainContainer.setVisibility(View.VISIBLE);

                    // Each successful load attaches a new PhotoViewAttacher, after the previous one
                    // is cleaned up; a tap on the photo shows or hides the overlay.
                    if (m_attacher != null)
                        m_attacher.cleanup();
                    m_attacher = new PhotoViewAttacher(photo);

                    m_attacher.setOnViewTapListener(new PhotoListener());

                    // Photo id from the reply, used by every listener wired below.
                    String object_id = String.valueOf(photo_istance.photo_id);

                    // CoolButton...
                    String testo_cool = "";

                    // A user_cool of 1 means the user has already cooled this photo, so the button
                    // offers uncool and do_type becomes "1" for MakeCool.
                    if (photo_istance.user_cool == 1) {

                        holder.btn_cool.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_press));
                        testo_cool = contx.getResources().getString(R.string.uncool);

                        do_type = "1";
                    }
                    else {

                        holder.btn_cool.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_selector));
                        testo_cool = contx.getResources().getString(R.string.cool);

                        do_type = "0";
                    }

                    holder.btn_cool.setText(testo_cool);
                    // Both buttons use EventListener and differ only in their type string.
                    holder.btn_cool.setOnClickListener(new EventListener(object_type, object_id, "cool"));

                    holder.btn_map.setOnClickListener(new EventListener(object_type, object_id, "map"));

                    // One CommentHolder with the type and id is set as the tag of both the count
                    // and the comment button; CommentsListener reads it back from the clicked
                    // view.
                    FlowAdapter.CommentHolder obj_comment = new FlowAdapter.CommentHolder();

                    obj_comment.temp_object_type = object_type;
                    obj_comment.temp_photo_id = object_id;

                    // The cool count is clickable only with at least one cool. Its tag packs type,
                    // id and the get-coolers action separated by "<>" for PhotoActionListener,
                    // e.g. album_photo<>42<>get-coolers<> followed by the view's toString.
                    if (photo_istance.cool_counter > 0) {

                        holder.cools.setTag(object_type + "<>" + object_id.toString() + "<>get-coolers<>" + holder.cools);
                        holder.cools.setOnClickListener(new PhotoActionListener(this));
                    }
                    else {

                        holder.cools.setOnClickListener(null);
                    }

                    holder.comments.setTag(obj_comment);
                    holder.comments.setOnClickListener(new CommentsListener(position));

                    holder.btn_commenta.setTag(obj_comment);
                    holder.btn_commenta.setOnClickListener(new CommentsListener(position));
                }
                else {

                    // Any other action with status 200 is taken as the reply to MakeCool.
                    // numOfCool holds the new total as text, and a non-numeric value throws before
                    // anything changes.
                    int cools_number = Integer.parseInt(result.numOfCool);

                    // do_type still holds the state the request was sent with. "1" meant an uncool
                    // was sent, so the state becomes "0" and the button offers cool again;
                    // otherwise it becomes "1" and offers uncool.
                    if (do_type.equalsIgnoreCase("1")) {

                        do_type = "0";

                        cool_button.setText(R.string.cool);
                        cool_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_selector));

                        Drawable res = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item_selector);

                        // FlowAdapter's static row views are updated too when set, so the list
                        // shows the same state on return.
                        if (FlowAdapter.btn_cool_flow != null) {

                            FlowAdapter.btn_cool_flow.setText(R.string.cool);
                            FlowAdapter.btn_cool_flow.setBackgroundDrawable(res);
                        }
                    }
                    else {

                        do_type = "1";

                        cool_button.setText(R.string.uncool);
                        cool_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_press));

                        Drawable res_orange = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);

                        if (FlowAdapter.btn_cool_flow != null) {

                            FlowAdapter.btn_cool_flow.setText(R.string.uncool);
                            FlowAdapter.btn_cool_flow.setBackgroundDrawable(res_orange);
                        }
                    }

                    // The row button's tag, keyed by its own id, keeps the new do_type.
                    if (FlowAdapter.btn_cool_flow != null)
                        FlowAdapter.btn_cool_flow.setTag(FlowAdapter.btn_cool_flow.getId(), do_type);


                    if (FlowAdapter.text_cools_flow != null)
                        FlowAdapter.text_cools_flow.setText(graph.manageNum(String.valueOf(cools_number)));


                    String cools = String.valueOf(cools_number) + " " + cools_label;

                    holder.cools.setText(cools);

                    // Startiamo l'animazione sulla text_cools...
                    holder.cools.startAnimation(myAnimation);

                    if (mp != null)
                        mp.start();

                    // aggiornamento dell'item corrispondente nella RecyclerView
                    if (position > -1) {

                        // The shared recycler item at this position gets the new count and state,
                        // and the list fragment's adapter is told to redraw.
                        FlowRecyclerAdapter.data.get(position).object_cools = String.valueOf(cools_number);
                        FlowRecyclerAdapter.data.get(position).user_cool = do_type;

                        SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
                    }

                    // Same rule as on load: the count is clickable only when it is above zero.
                    if (cools_number > 0) {

                        holder.cools.setTag(object_type + "<>" + item_id + "<>get-coolers<>" + holder.cools);
                        holder.cools.setOnClickListener(new PhotoActionListener(this));

                        if (FlowAdapter.btn_cool_flow != null)
                            FlowAdapter.box_cools_flow.setOnClickListener(new PhotoActionListener(activity));
                    }
                    else {

                        holder.cools.setOnClickListener(null);

                        if (FlowAdapter.btn_cool_flow != null)
                            FlowAdapter.box_cools_flow.setOnClickListener(null);
                    }
                }
            }
            else if (status == 401) {

                // Status 401 is shown as a private photo: the label appears, the loading image
                // becomes the private icon and printing is turned off.
                label_private_photo.setVisibility(View.VISIBLE);

                loading.setBackgroundResource(R.drawable.icon_private_photo);

                enabledViewPrintBtn = false;

                buttonPrint.setVisibility(View.GONE);
            }
            else {
                // Any other status offers a retry that sends GetDetailPhoto again for the same
                // item.
                new AlertDialog.Builder(contx)
                        .setMessage(contx.getString(R.string.riprova_conn))
                        .setPositiveButton(R.string.riprova,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int whichButton) {

                                        GetDetailPhoto(item_id);
                                        dialog.cancel();
                                    }
                                }
                        )
                        .setNegativeButton(R.string.close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }
                        ).show();
            }

            // Enables the cool button again after any handled reply, undoing the disable done in
            // EventListener.
            if (cool_button != null)
                cool_button.setEnabled(true);
        }
        catch (Exception ex) {

            Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + ex.toString() + ")");
            ex.printStackTrace();
        }
    }

    /**
     * No-op; this screen sends only GetPhoto_Request and Cool_Request.
     */
    public void OnWSFlowRequestComplete(final Flow[] array_flow, int status, String action, String action_id) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only logs the stored orientation; the layout is not rebuilt here.
        try {

            super.onConfigurationChanged(newConfig);

            Log.i(TAG, "onConfigurationChanged " + orientation);
        }
        catch (Exception ex) {

            Log.e(TAG, "Errore nel metodo onConfigurationChanged (" + ex.toString() + ")");
        }
    }

    // cool...
    private void MakeCool(String objectType, String objectID, Button cool_button) {

        // Posts a cool or uncool for the given object: a do_type of "0" selects make_cool_url and
        // any other value selects make_uncool_url. The form fields travel UTF-8 url-encoded as the
        // request body, and the reply returns to OnWSRequestComplete through callback.
        try {

            Log.i(TAG, "objectType:" + objectType + ",objectID:" + objectID);

            String deviceId;

            deviceId = User.GetDataWithKeyAndEncrypt(activity, "");

            if (deviceId.equals("")) {

                DeviceSM dev = new DeviceSM(contx);

                if (dev.GetDeviceID())
                    deviceId = dev.device_id;
            }

            String authToken = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_AuthToken");

            String userId = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");

            String url = activity.getString(R.string.socialmatic_base_url);

            if (do_type.equals("0"))
                url += activity.getString(R.string.make_cool_url);
            else
                url += activity.getString(R.string.make_uncool_url);

            Log.i(TAG, "do_type:" + do_type + ", url:" + url);

            WebService ws = new WebService(callback, contx);

            ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();

            name_value_pairs.add(new BasicNameValuePair("authtoken",authToken));
            name_value_pairs.add(new BasicNameValuePair("deviceID",deviceId));
            name_value_pairs.add(new BasicNameValuePair("userID",userId));
            name_value_pairs.add(new BasicNameValuePair("objectType",objectType));
            name_value_pairs.add(new BasicNameValuePair("objectID",objectID));

            // do_type and the action name travel with the request; the action name routes the
            // reply to the cool branch.
            ws.SetDoType(do_type);
            ws.SetActionType("Cool_Request");

            try {

                ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, HTTP.UTF_8));
            }
            catch (UnsupportedEncodingException e) {

                Log.d(TAG, "SetEntity");
            }

            ws.execute(url, "POST");
        }
        catch (Exception ex) {

            Log.e(TAG, "Errore nel metodo MakeCool (" + ex.toString() + ")");
        }
    }

    @Override
    public void OnRequestComplete() {

        // Shows the overlay container; this activity is handed to PicassoExtCallback as
        // callback_picasso for the main image load.
        mainContainer.setVisibility(View.VISIBLE);
    }

    /**
     *  Classe handler che gestisce la pressione sul comando dei commenti
     */
    private class CommentsListener implements View.OnClickListener {

        /**
         * List position passed on to the comments screen; the no-argument constructor leaves it at
         * 0.
         */
        private int pos;

        public CommentsListener() {

        }

        public CommentsListener(int position) {

            pos = position;
        }

        /**
         * Reads the CommentHolder tagged on the clicked view, publishes the comments count view as
         * text_comments, sets the comments screen's static photo id and type, and starts it for
         * result with code 100 and no transition. photo_id carries the tagged id and temp_photo_id
         * carries this screen's item_id.
         */
        public void onClick(View v) {

            try {

                Log.d(TAG, "onClick");

                text_comments = holder.comments;
                FlowAdapter.CommentHolder comments_holder  = (FlowAdapter.CommentHolder) v.getTag();

                FlowCommentsActivity.m_photo_id = comments_holder.temp_photo_id;
                FlowCommentsActivity.comment_type = "album_photo";

                Intent i = new Intent(activity, FlowCommentsActivity.class);
                i.putExtra("photo_id", ""+comments_holder.temp_photo_id);
                i.putExtra("temp_photo_id", item_id);

                i.putExtra("activityCall", activityCall);

                i.putExtra("from", "PhotoDetailActivity");
                i.putExtra("titolo", titolo);
                i.putExtra("position", pos);

                activity.startActivityForResult(i, 100);
                activity.overridePendingTransition(0, 0);
            }
            catch (Exception ex) {

                Log.e(TAG, "Errore nel metodo CommentsListener ("+ ex.toString()+")");
            }
        }
    }

    /**
     * Click handler for the cool and map buttons, holding the object type and id captured when the
     * photo loaded; the type "cool" or "map" chooses the action, and any other type does nothing.
     */
    public class EventListener implements View.OnClickListener {

        private String object_type = "", object_id = "", type = "";

        public EventListener(String _object_type, String _object_id, String _type) {

            object_type = _object_type;
            object_id = _object_id;
            type = _type;
        }

        public void onClick(View vista) {

            Log.d(TAG, "onClick");

            if (type.equals("cool") == true) {

                // The clicked button is stored and disabled until the reply comes, so a second tap
                // is ignored in the meantime.
                cool_button = (Button) vista;

                cool_button.setEnabled(false);

                Object o = ((Button) vista).getTag();
                MakeCool(object_type, object_id, cool_button);
            }
            else if (type.equals("map")) {

                // Opens the map with the photo's id, type, title, URL and orientation; the bundle
                // field is replaced by this new bundle.
                Intent intent = new Intent(contx, MapFlowActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                bundle = new Bundle();

                bundle.putString("item_id", object_id);
                bundle.putString("object_type", object_type);
                bundle.putString("titolo", titolo);
                bundle.putString("photo_url", url_photo);
                bundle.putString("orientation", orientation);

                intent.putExtras(bundle);

                contx.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }

        }
    }

    /**
     * Holds the detail views bound by InitializeFiels. The four static fields are shared by every
     * holder, while the rest belong to each instance.
     */
    private static class ViewHolder {

        public static RelativeLayout header;
        public static TextView titleItem;
        public static TextView shot_on;
        public static TextView milesTxt;

        public TextView cools;
        public TextView comments;

        public Button btn_cool;
        public Button btn_map;
        public Button btn_commenta;

        public ImageView imgPlaceholder;
        public TextView autore;
    }

    /**
     * Class that listen the click on the media shown.
     *
     */
    private class PhotoListener implements PhotoViewAttacher.OnViewTapListener{

        public PhotoListener() {

        }

        /**
         * The container's current visibility decides the direction, and the header always follows
         * it.
         */
        @Override
        public void onViewTap(View view, float x, float y) {

            try {

                if (DEBUG) Log.d(TAG, "onClick PhotoListener");

                if (mainContainer.getVisibility() == View.VISIBLE) {

                    holder.header.setVisibility(View.GONE);

                    mainContainer.setVisibility(View.GONE);
                }
                else {

                    holder.header.setVisibility(View.VISIBLE);

                    mainContainer.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception ex) {

                Log.e(TAG, "Errore nel metodo PhotoListener ("+ ex.toString() +")");
            }
        }
    }

    /**
     * Downloads image_url on a background thread for printing and ignores its parameters. The
     * decoded bitmap is also kept in ph_uri, which onPostExecute prints scaled to fit with titolo
     * as the job name. An empty URL or a failed decode gives null, and then nothing is printed.
     */
    private class GetBitmapFromURL extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... _params) {

            Bitmap ph = null;

            try {

                if (!image_url.equals("")) {

                    URL url = new URL(image_url);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    ph = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();

                    ph_uri = ph;
                }

            }
            catch (IOException e) {
                // On a network error null is returned, and the dialog is hidden here as well as in
                // onPostExecute.
                Generics.HideProgressDialog(smpd);
            }

            return ph;
        }

        protected void onPostExecute(Bitmap photo) {

            if (photo != null && !image_url.equals("") && ph_uri != null) {

                photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);

                photoPrinter.printBitmap(titolo, ph_uri);
            }

            Generics.HideProgressDialog(smpd);
        }
    }
}
