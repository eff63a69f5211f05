/*
 * Shows one event fetched from the server and lets the user answer its invitation, cool or uncool
 * it, open its comments, map and photo screens, add photos to it, and print a QR code that points
 * at it. onCreate reads the intent extras and wires the fixed controls, then onStart sends a
 * GetEvent_Request while isFirstRequest is still true, after InitializeFiels has bound the detail
 * views into the ViewHolder. Every server reply lands in OnWSRequestComplete, which routes by
 * action name: the event detail is drawn by CreateView and buttonHandling, an RSVP reply triggers
 * a fresh fetch, and any other action is handled as a cool toggle. The fields option and do_type
 * hold the current RSVP answer and cool state, shared by the listeners, the drawing code and the
 * reply handler. When a list position was passed in, view, participant and cool counts are also
 * written back into the shared flow list data.
 */
package com.jalrorix.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import com.jalrorix.camera.SM_CameraActivity;
import com.jalrorix.comments.FlowCommentsActivity;
import com.jalrorix.flow.FlowRecyclerAdapter;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.gallery.SMGallery;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Event;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.listeners.PhotoActionListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.maps.MapFlowActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.tools.QRCodeEncoder;
import com.jalrorix.user.User;
import com.jalrorix.utilities.QuotesUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.photoview.PhotoViewAttacher;

/*
 * Activity used to show all data about an event.
 * item_id != null is the value that permits the call to server GetEvent_Request, in this way there is only one query
 */
public class EventDetailActivity  extends ActionBarActivity implements
		WebService.WebServiceCallbackInterface, PicassoExtCallback.PicassoExtCallbackInterface,
        View.OnClickListener {

	// Debugging
	private static final String TAG = "EventDetailActivity";
	/**
	 * Per instance, so each activity keeps its own context.
	 */
	private Context contx = null;
	/**
	 * Gates the Log.d calls only; Log.i and Log.e calls are not affected.
	 */
	private static final boolean DEBUG = true;
	private Typeface LucidaRegular;

    /**
     * Static, so it is shared by every instance of this activity; CreateView sets it from the
     * reply and OnWSRequestComplete copies it into the flow list entry.
     */
    static private int participant_number;
    /**
     * Event id from the intent extras; it is sent as eventID in every request, built into the QR
     * url and handed to the photo, map and comments screens, and onStart fetches only while it is
     * non-null.
     */
    private String item_id = "";
		
	private String object_type = "";
	private String titolo="";
	private String updated="false";
	/**
	 * Set by CreateView and passed to the map screen together with orientation.
	 */
	private String url_photo="";
	private String orientation="";

    private ImageButton buttonBack;

    private FloatingActionButton buttonPrint;
    private FloatingActionButton galleryBtn;
    private FloatingActionButton localGalleryBtn;
    private FloatingActionButton newphotoBtn;
    private FloatingActionButton smGalleryBtn;
    private FloatingActionMenu menu;
    private PrintHelper photoPrinter;
    /**
     * Text encoded into the printed QR code, built once in onCreate from the URL prefix resource,
     * "event/" and item_id.
     */
    private String qrEvent;

	private Activity activity;
	private AnimationDrawable animation;
	private Configuration config;
	private DisplayMetrics metrics;
	private SimpleDateFormat dateFormat;
	private RelativeLayout mainContainer;
	private ImageView loading;
	private ImageView photo;
	private TextView label_private_photo;
	private Button cool_button;
	/**
	 * "0" while the user has not cooled the event and "1" once they have; MakeCool picks the cool
	 * or uncool URL from it, and only the server reply flips it.
	 */
	private String do_type;
	private int index;
	/**
	 * Index of this event in FlowRecyclerAdapter.data, or -1 when the caller passed none; every
	 * write-back to the list is skipped at -1.
	 */
	private int position;

	private String label_participant_singular;
	private String label_participant_plural;
	private String cools_label;
	private String view_label_singular;
	private String view_label_plural;
	private String comments_label;
	private String comment_label;

	private Drawable genericStyle;
	private Drawable acceptRes;
	private Drawable maybeRes;
	private Drawable noacceptsRes;
	
	//Pointer to player
	private MediaPlayer mp;
	/**
	 * Always this activity, handed to PicassoExtCallback so the image load can call
	 * OnRequestComplete.
	 */
	private PicassoExtCallback.PicassoExtCallbackInterface callback_picasso;
	//Internal state
	private boolean isFirstRequest=true;
			
	private SocialmaticProgressDialog smpd;
		
	private Animation myAnimation;
	
	private Toolbar my_toolbar;

	/**
	 * Zoom and tap handler on the event photo, replaced on every CreateView.
	 */
	private PhotoViewAttacher m_attacher;

    /**
     * Holds the detail views looked up by InitializeFiels, so CreateView and the listeners reach
     * them without repeated findViewById calls.
     */
    private static class ViewHolder {
        public TextView autore;
        public TextView titleItem;
        public TextView start_date;
        public TextView end_date;
        public TextView start_date_txt;
        public TextView end_date_txt;
        public TextView body;
        public TextView category;
        public TextView category_type;
        public TextView hashtag_label;
        public TextView hashtag_text;
        public TextView partecipanti;
        public TextView cools;
        public TextView commenti;
        public TextView views;
        public Button btn_cool;
        public Button btn_map;
        public Button btn_accept;
        public Button btn_maybe;
        public Button btn_refuse;
        public Button btn_comment;
        public ImageView imgPlaceholder;
        public RelativeLayout header;
    }
	
	private ViewHolder holder;
		
	//Extra keys
	public final static String ACTIVITY = "ACTIVITY";
	/**
	 * Value put under ACTIVITY when opening the gallery picker, so the picker knows it was started
	 * from here.
	 */
	public final static String EVENT_DETAILS_ACTIVITY = "EVENT_DETAILS_ACTIVITY";

    /**
     * Extra key that carries item_id to the camera, gallery and event photo screens.
     */
    public final static String EVENT_ID_UPLOAD_PHOTO = "EVENT_ID_UPLOAD_PHOTO";
    /**
     * Request code for the gallery picker; onActivityResult acts only on this code with RESULT_OK.
     */
    public static final int ACTIVITY_RESULT = 199;
    public static final String EVENT_TITLE = "EVENT_TITLE";
    private Graphics graph;
	
	/**
	 * Local avatar images used when the owner has no profile photo; CreateView picks one by
	 * gender.
	 */
	private int acc_ph1;
	private int acc_ph2;
	private int acc_ph3;
	
	/**
	 * RSVP answer as a string: "0" no, "1" perhaps, "2" yes, or null before the first reply;
	 * EventListener sets it before posting and CreateView resets it from the server.
	 */
	private String option;

	/**
	 * Rounded-corner transform applied to the owner avatar.
	 */
	private Transformation mTransformation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup runs in one try block: an exception is only logged, and every field
		// after the failing step stays null for the later callbacks.
		try {
			if (DEBUG)
				Log.d(TAG, "onCreate ");
			super.onCreate(savedInstanceState);
			// contx, activity and callback_picasso all point at this instance; the different names
			// only serve the different call sites.
			this.contx = this;			
			activity = this;
			callback_picasso = this;
			//Set this View
			setContentView(R.layout.activity_event_detail);
			
			//set full screen for the current window
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			graph = new Graphics(activity);

			LucidaRegular = Typeface.createFromAsset(activity.getAssets(),
					"fonts/LucidaGrandeRegular.ttf");

			acc_ph1 = R.drawable.account_photo_1;
			acc_ph2 = R.drawable.account_photo_2;
			acc_ph3 = R.drawable.account_photo_3;

            // 60 dp corners with oval off, so the avatar gets rounded corners instead of being cut
            // to an ellipse.
            mTransformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(60)
                    .oval(false)
                    .build();

			mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
			// creates spinner
			smpd = new SocialmaticProgressDialog(this);

            buttonBack =(ImageButton) findViewById(R.id.buttonBack);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BackFunction();
                }
            });

            menu = (FloatingActionMenu) findViewById(R.id.menu);
            newphotoBtn = (FloatingActionButton) findViewById(R.id.upload_photo);
            newphotoBtn.setOnClickListener(this);

            localGalleryBtn = (FloatingActionButton) findViewById(R.id.local_gallery);
            localGalleryBtn.setOnClickListener(this);

            smGalleryBtn = (FloatingActionButton) findViewById(R.id.socialmatic_gallery);
            smGalleryBtn.setOnClickListener(this);

            photoPrinter = new PrintHelper(contx);
            buttonPrint = (FloatingActionButton) findViewById(R.id.buttonPrint);
            // The print button is shown and wired only where the system supports printing;
            // otherwise its visibility is left as the layout sets it.
            if (PrintHelper.systemSupportsPrint()) {
                buttonPrint.setVisibility(View.VISIBLE);

                //button Print
                buttonPrint.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The spinner is shown before the QR task starts, and onPostExecute hides
                        // it whether or not a bitmap was made.
                        smpd.show();
                        new GetBitmapQRCode().execute();
                    }
                });
            }

            // Only looked up here; CreateView attaches its click listener once the event album has
            // at least one photo.
            galleryBtn = (FloatingActionButton) findViewById(R.id.galleryBtn);

            //retrieve info
			Bundle extras = getIntent().getExtras();		
			item_id = extras.getString("item_id");	
			object_type = extras.getString("object_type");
			titolo=extras.getString("titolo");
            index=extras.getInt("index");
			// Defaults to -1 when the caller does not pass a position, which turns off the flow
			// list write-backs.
			position = extras.getInt("position", -1);

            // For example, item_id "42" gives the URL prefix followed by "event/42".
            qrEvent = getString(R.string.socialmatic_prefix_url) + "event/" + item_id;


			holder = new ViewHolder();
			metrics = new DisplayMetrics();
			config = getResources().getConfiguration();

			label_participant_singular = contx.getResources().getString(R.string.partecipante);
			label_participant_plural = contx.getResources().getString(R.string.partecipanti);
			cools_label = contx.getResources().getString(R.string.cool_lowercase);
			view_label_singular = contx.getResources().getString(R.string.visualizzazione);
			view_label_plural = contx.getResources().getString(R.string.visualizzazioni);
			comments_label = contx.getResources().getString(R.string.comments);
			comment_label = contx.getResources().getString(R.string.one_comment);

			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Start and end times are shown in this pattern, for example "2020-01-31 18:30" style
			// text, in the device's default time zone.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Stores "0" under this key through User before any data is loaded.
			User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isUpdated", "0");

			genericStyle = getResources().getDrawable( R.drawable.style_button_bottom_detail );
			acceptRes = getResources().getDrawable( R.drawable.style_button_bottom_accepts );
			maybeRes = getResources().getDrawable( R.drawable.style_button_bottom_maybe );
			noacceptsRes = getResources().getDrawable( R.drawable.style_button_bottom_noaccepts );

			loading = (ImageView) findViewById(R.id.placeholder_detail_view);
			label_private_photo = (TextView) findViewById(R.id.label_private_photo);
						
			loading.setBackgroundResource(R.drawable.socialmatic_loading_detail);
			// The loading placeholder plays its frame animation until a reply replaces its
			// background (the private-photo icon on status 500 or 0).
			animation = (AnimationDrawable) loading.getBackground();
			animation.start();
			
			myAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.textview_cool_animation);
			
			// Played on every successful cool or uncool reply; released in onDestroy.
			mp = MediaPlayer.create(activity, R.raw.buttoncool);

			Bundle b = getIntent().getExtras();
			// When opened from a notification that carries a commentID, the comments screen is
			// started right away on top of this one, with request code 100 and the comment to
			// select.
			if (b != null && b.getString("activityCall").equalsIgnoreCase("MarkNotificationAsReadListener")) {
				String commentID = b.getString("commentID");
				if (commentID != null) {
					//APRE COMMENTS
					FlowCommentsActivity.m_photo_id = item_id;
					FlowCommentsActivity.comment_type = object_type;
					Intent i = new Intent(activity, FlowCommentsActivity.class);
					i.putExtra("photo_id", "" + item_id);
					i.putExtra("temp_photo_id", item_id);
					i.putExtra("from", "EventDetailActivity");
					i.putExtra("titolo", titolo);
                    i.putExtra("position", position);
					if (b.getString("commentID") != null)
						i.putExtra("selectedCommentID", b.getString("commentID"));
					activity.startActivityForResult(i, 100);
					activity.overridePendingTransition(0, 0);
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, "Errore nel metodo onCreate (" + ex.toString() + ")");
		}
	}

    @Override
    public void onClick(View view) {
        try {
            Intent intentActivity;
            if(view == newphotoBtn) {
                // The camera opens in a new task from the context; the gallery pickers below use
                // startActivity on this activity instead.
                intentActivity = new Intent(contx, SM_CameraActivity.class);
                intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentActivity.putExtra(EVENT_ID_UPLOAD_PHOTO, item_id);
                contx.startActivity(intentActivity);
                activity.overridePendingTransition(0, 0);
            } else if(view == localGalleryBtn) {
                intentActivity = new Intent(contx, SocialmaticLocaleGallery.class);
                intentActivity.putExtra("TYPE_TO_CROP", "");
                intentActivity.putExtra("CanAviary", "ok");
                intentActivity.putExtra(ACTIVITY, "EventDetail");
                intentActivity.putExtra(EVENT_ID_UPLOAD_PHOTO, item_id);
                startActivity(intentActivity);
                activity.overridePendingTransition(0, 0);
            } else if(view == smGalleryBtn) {
                intentActivity = new Intent(contx, SMGallery.class);
                intentActivity.putExtra(ACTIVITY, EVENT_DETAILS_ACTIVITY);
                intentActivity.putExtra(EVENT_ID_UPLOAD_PHOTO, item_id);
                // Started for a result so the picked photo comes back to onActivityResult and gets
                // attached to this event.
                startActivityForResult(intentActivity, ACTIVITY_RESULT);
                activity.overridePendingTransition(0, 0);
            } else if(view == galleryBtn) {
                intentActivity = new Intent(contx, EventPhotoGallery.class);
                intentActivity.putExtra(EVENT_ID_UPLOAD_PHOTO, item_id);
                // Reads the title from the header view, which is filled by CreateView; the gallery
                // button is wired only after CreateView has run.
                intentActivity.putExtra(EVENT_TITLE, holder.titleItem.getText());
                startActivity(intentActivity);
                activity.overridePendingTransition(0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the gallery picker is handled; other request codes,
        // including 100 from the comments screen, are ignored.
        if (requestCode == ACTIVITY_RESULT && resultCode == RESULT_OK) {
            String photoID = data.getExtras().getString("PhotoID");

            String queryUrl = getString(R.string.socialmatic_base_url) + getString(R.string.uploadphoto_url);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("photoID", photoID));
            nameValuePairs.add(new BasicNameValuePair("eventID", item_id));
            // Tells the server to link the already uploaded photo to the event instead of
            // expecting a new upload; the "upload_photo" reply hides the spinner.
            nameValuePairs.add(new BasicNameValuePair("useExistingPhotoForEvent", "1"));

            WebServiceUtilities.callClassicalPostMethod(this, smpd,
                    "upload_photo", activity,
                    queryUrl, nameValuePairs);
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		if (DEBUG)
			Log.d(TAG, "onResume");
		
		// The intent extras are re-read each time the activity comes back into view.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			updated = extras.getString("updated");
		}
		// holder.btn_accept is bound by InitializeFiels during onStart, which runs before
		// onResume; with option still null the button stays enabled.
		holder.btn_accept.setEnabled(!"2".equals(option));
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		// isFirstRequest turns false only after a GetEvent_Request reply with status 200, so each
		// return to this screen fetches again until one succeeds.
		if (item_id != null && isFirstRequest) {
			GetDetailEvent(item_id);
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}
	
	/**
	 * Set the response related with the event
	 * @param option can be one of the following:
	 * 0:no, 1:perhaps, 2:yes
	 */
	private void setEventResponse(String option){
		// No progress dialog is passed; the "event_response" reply makes OnWSRequestComplete fetch
		// the event again so the buttons reflect the server's state.
		String queryUrl = getString(R.string.socialmatic_base_url)+getString(R.string.event_response_url);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("eventID", String.valueOf(item_id)));
		nameValuePairs.add(new BasicNameValuePair("option", option));
		WebServiceUtilities.callClassicalPostMethod(this, null,
				"event_response", activity,
				queryUrl, nameValuePairs);
	}

	private void BackFunction() {
		// Passing 0, 0 removes the exit animation.
		finish();
		overridePendingTransition(0, 0);
	}

	private void GetDetailEvent(String event_id) {
		try {
			Log.i(TAG, "GedDetailOffer " + event_id);
			// The views are bound before the request goes out so they exist when
			// OnWSRequestComplete hands the reply to CreateView.
			InitializeFiels();
			String url = contx.getString(R.string.socialmatic_base_url)
					+ contx.getString(R.string.get_event_info_url);
			// Sent as a query string, e.g. "eventID=42".
			String s = "eventID=" + event_id;
			if (DEBUG)
				Log.d(TAG, url);
			WebServiceUtilities.callClassicalGetMethod(this,
					null, "GetEvent_Request",
					this, url, s);

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo GetEvent_Request (" + e.toString()
					+ ")");
		}
	}

	private void InitializeFiels() {
		// Re-runs the lookups on every fetch, including the photo field that CreateView loads
		// into.
		if (holder != null) {
			// variables
			holder.header = (RelativeLayout) findViewById(R.id.header);
			holder.imgPlaceholder = (ImageView) findViewById(R.id.imgPlaceholder);
			holder.autore = (TextView) findViewById(R.id.autore);
			holder.titleItem = (TextView) findViewById(R.id.titleItem);
			photo = (ImageView) findViewById(R.id.photo_image);
			holder.start_date = (TextView) findViewById(R.id.start_date);
			holder.start_date_txt = (TextView) findViewById(R.id.start_date_txt);
			holder.end_date = (TextView) findViewById(R.id.end_date);
			holder.end_date_txt = (TextView) findViewById(R.id.end_date_txt);
			holder.body = (TextView) findViewById(R.id.body_event);
			holder.category = (TextView) findViewById(R.id.category);
            holder.hashtag_label = (TextView) findViewById(R.id.hashtag_label);
            holder.hashtag_text = (TextView) findViewById(R.id.hashtag_text);
			holder.category_type = (TextView) findViewById(R.id.category_type);
			holder.partecipanti = (TextView) findViewById(R.id.partecipanti);
			holder.views = (TextView) findViewById(R.id.views);
			holder.commenti = (TextView) findViewById(R.id.commenti);
			holder.cools = (TextView) findViewById(R.id.cools);

			//buttons
			holder.btn_accept = (Button) findViewById(R.id.button_accept);
			holder.btn_cool = (Button) findViewById(R.id.button_cool_foto);
			holder.btn_map = (Button) findViewById(R.id.button_map);
			holder.btn_maybe = (Button) findViewById(R.id.button_maybe);
			holder.btn_refuse = (Button) findViewById(R.id.button_refuse);
			holder.btn_comment = (Button) findViewById(R.id.button_comment);


			View[] itemTextDetailEvent = {
					holder.autore, holder.titleItem, holder.start_date, holder.start_date_txt, holder.end_date, holder.end_date_txt,
                    holder.body, holder.category, holder.category_type, holder.btn_map, holder.partecipanti,
					holder.cools, holder.commenti, holder.views,holder.btn_accept, holder.btn_cool, holder.btn_map, holder.btn_maybe,
					holder.btn_refuse, holder.btn_comment
			};

			// Applies the Lucida typeface to the text views and buttons gathered in the array
			// above.
			graph.SetFontRunOnce(itemTextDetailEvent, -1, LucidaRegular, "setpaint");

		}
	}

	private void CreateView(Event item) {

		String image_url=item.photo_url;

        String hashtag = item.hashtag;
        // An empty hashtag hides both the label and its text; a null hashtag throws here and the
        // reply handler logs it.
        if(hashtag.isEmpty()){
            holder.hashtag_label.setVisibility(View.GONE);
            holder.hashtag_text.setVisibility(View.GONE);
        } else {
            holder.hashtag_label.setVisibility(View.VISIBLE);
            holder.hashtag_text.setVisibility(View.VISIBLE);
            // For the tag "party" this builds <a href="/search?query=party">#party</a>, which
            // QuotesUtilities turns into a tappable link.
            String hashtag_ = "<a href=\"/search?query=" + hashtag + "\">#" + hashtag + "</a>";
            QuotesUtilities.setupMentionsHashtagsLinkIntentAndDisplayEmoticon(hashtag_, holder.hashtag_text, activity);
        }

		User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");
		// A participants_number that is not a number throws NumberFormatException, which
		// OnWSRequestComplete catches, leaving the rest of the view unfilled.
		participant_number = Integer.parseInt(item.participants_number);
		String views= item.views.toString();

		holder.autore.setText(item.owner.nickname);

		// Html.fromHtml decodes entities and drops markup. For example, "Rock &amp; Roll" is shown
		// as "Rock & Roll".
		holder.titleItem.setText(Html.fromHtml( item.title ).toString());

		String avatar_url = item.owner.photo_profile_url;
        // With no profile photo URL a local avatar is chosen: "M" gives account_photo_3, "W" gives
        // account_photo_1, and anything else, including null, gives account_photo_2.
        if (avatar_url.equals("")) {
            String gender = item.owner.user_gender;
            int avatar_locale = acc_ph2;
            if (gender != null) {
              if (gender.equalsIgnoreCase("M")) {
                    avatar_locale = acc_ph3;
                } else if (gender.equalsIgnoreCase("W")) {
                    avatar_locale = acc_ph1;
              }
            }
            Picasso.with(activity)
                    .load(avatar_locale)
                    .noFade()
                    .transform(mTransformation)
                    .into(holder.imgPlaceholder, new PicassoCallbackOne(holder.imgPlaceholder));
        } else {
            Picasso.with(activity)
                    .load(avatar_url)
                    .noFade()
                    .transform(mTransformation)
                    .into(holder.imgPlaceholder, new PicassoCallbackOne(holder.imgPlaceholder));
        }

		// Tapping the author name opens that user's info through UserInfoListener.
		holder.autore.setOnClickListener(new UserInfoListener(activity,
				String.valueOf(item.owner.user_id), null, null));
				
		String partecipanti;
		// The singular label is used for 1 and, by this test, for negative counts; 0 and anything
		// above 1 take the plural, e.g. 0 gives "0" plus the plural label.
		if (participant_number != 0 && participant_number <= 1) {
			partecipanti = graph.manageNum(String.valueOf(participant_number)) + " " + label_participant_singular;
		} else {
			partecipanti = graph.manageNum(String.valueOf(participant_number)) + " " + label_participant_plural;
		}

        //cools
        String cools = graph.manageNum(item.event_cools.toString()) + " "+ cools_label;

		//views
		String views_label;
		// Same rule as for participants: 1 gives the singular label, 0 and larger counts the
		// plural.
		if (item.views != 0 && item.views <= 1) {
			views_label = graph.manageNum(views) + " " + view_label_singular;
		} else {
			views_label = graph.manageNum(views) + " " + view_label_plural;
		}

		//comments
		String commenti = graph.manageNum(item.comment_counter.toString()) + " " + comments_label;
		// Comments use the singular label only when the counter is exactly 1.
		if (item.comment_counter == 1) {
			commenti = graph.manageNum(item.comment_counter.toString()) + " " + comment_label;
		}

		//views
		if( FlowAdapter.curr_visualizzazioni != null) {
			// The static view counter shared with FlowAdapter receives the raw number, without the
			// label.
			FlowAdapter.curr_visualizzazioni.setText(views);
		}
		
		//dates
		Date time = new Date(Long.parseLong(item.starttime) * 1000);
        Date time1 = new Date(Long.parseLong(item.endtime) * 1000);
        String startdata = dateFormat.format(time);
        String enddata = dateFormat.format(time1);

		//set data on View
		holder.start_date_txt.setText(startdata);
		holder.end_date_txt.setText(enddata);
		holder.body.setText(item.description);
		holder.partecipanti.setText(partecipanti);
		holder.views.setText(views_label);

		if( position > -1 ) {
            // Keeps the flow list entry's view count in step with what the server just returned,
            // then redraws the list.
            FlowRecyclerAdapter.data.get(position).views = String.valueOf(views);
            SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
		}

		holder.commenti.setText(commenti);

		// The counter and the comment button both open the comments screen with the same list
		// position.
		holder.commenti.setOnClickListener(new CommentsListener(position));

        String category = item.category;
        // Spaces become underscores and the lowercased name is looked up as a string resource,
        // e.g. "Live Music" looks for live_music; with no such resource the text shown is
        // "Live_Music".
        category = category.replace(" ","_");
        int id = activity.getResources().getIdentifier(category.toLowerCase(), "string", getPackageName());
        if(id != 0){
            category = activity.getResources().getString(id);
        }
        holder.category_type.setText(category);
		
		// PhotoActionListener receives this view; its tag joins the object type, event id, the
		// participant-list action and the view's own text form with "<>".
		holder.partecipanti.setTag("event<>" + item_id + "<>get-participant-users<>" + holder.partecipanti);
		holder.partecipanti.setOnClickListener(new PhotoActionListener(this));
		
		holder.cools.setText(cools);
				
		orientation = item.image_orientation;
		url_photo=image_url;
		image_url.replace("https:", "http:");
		// The photo loads into the image view while PicassoExtCallback manages the progress bar
		// and calls back into this activity when done.
		Picasso.with(contx).load(image_url).into(photo, new PicassoExtCallback(photo,(RelativeLayout) findViewById(R.id.progressBar), callback_picasso));
		holder.header.setVisibility(View.VISIBLE);
		mainContainer.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
        buttonBack.setVisibility(View.VISIBLE);
		// A new attacher is made on every CreateView; the previous one is cleaned up first, so only
		// one zoom handler and tap listener stay on the photo.
		if (m_attacher != null) {
			m_attacher.cleanup();
		}
		m_attacher = new PhotoViewAttacher(photo);
	  	m_attacher.setOnViewTapListener(new PhotoListener());
	  	
		String object_id=String.valueOf(item.event_id);
		// The user's current RSVP from the server replaces any value a button click set before the
		// fetch.
		option = item.userlogged_rsvp;

		//Manage the listeners for every button
		holder.btn_accept.setOnClickListener(new EventListener(object_type, object_id, "accept"));
		holder.btn_maybe.setOnClickListener(new EventListener(object_type, object_id, "maybe") );
		holder.btn_refuse.setOnClickListener(new EventListener(object_type, object_id, "refuse"));
		holder.btn_map.setOnClickListener(new EventListener(object_type, object_id, "map"));
		holder.btn_comment.setOnClickListener(new CommentsListener(position));
		
		// Manage existence or not of a cool : the button is up or down regarding this
        String testo_cool;
		// A user_cool of 1 shows the pressed style with the uncool label and sets do_type to "1";
		// any other value shows the normal style, the cool label and "0".
		if( item.user_cool == 1){
			holder.btn_cool.setBackgroundDrawable(getResources().getDrawable( R.drawable.style_button_bottom_detail_press ));
			testo_cool=contx.getResources().getString(R.string.uncool);
			do_type="1";
		}
		else{
			holder.btn_cool.setBackgroundDrawable(getResources().getDrawable( R.drawable.style_button_bottom_detail_selector ));
			testo_cool =contx.getResources().getString(R.string.cool);		
			do_type="0";
		}
		holder.btn_cool.setText(testo_cool);		
		holder.btn_cool.setOnClickListener(new EventListener(object_type, object_id, "cool"));
		// Runs after option has been set from the reply, so the RSVP buttons match the server's
		// answer.
		buttonHandling();

		// The gallery shortcut is shown and wired only when the event album has photos. It joins
		// the menu once: a reload leaves it hidden with the others while the menu is closed.
		if(item.album_photo_counter > 0){
            galleryBtn.setOnClickListener(this);
            if (galleryBtn.getVisibility() == View.GONE)
                galleryBtn.setVisibility(View.VISIBLE);
        }

	}

	private void buttonHandling(){

		// With option null the three buttons keep their current look; a value that is not a number
		// throws NumberFormatException.
		if(option!= null){
			// The current answer's button gets its color and is disabled so the same answer cannot
			// be sent twice, while the other two get the generic style and stay enabled; for
			// example "1" colors and disables maybe.
			switch (Integer.parseInt(option)){
			case 0:
				holder.btn_refuse.setBackgroundDrawable(noacceptsRes);
				holder.btn_refuse.setEnabled(false);
				holder.btn_maybe.setBackgroundDrawable( genericStyle );
				holder.btn_maybe.setEnabled(true);
				holder.btn_accept.setBackgroundDrawable( genericStyle );
				holder.btn_accept.setEnabled(true);
				break;
			case 1:
				holder.btn_refuse.setBackgroundDrawable(genericStyle);
				holder.btn_refuse.setEnabled(true);
				holder.btn_maybe.setBackgroundDrawable( maybeRes );
				holder.btn_maybe.setEnabled(false);
				holder.btn_accept.setBackgroundDrawable( genericStyle );
				holder.btn_accept.setEnabled(true);
				break;
			case 2:
				holder.btn_refuse.setBackgroundDrawable(genericStyle);
				holder.btn_refuse.setEnabled(true);
				holder.btn_maybe.setBackgroundDrawable( genericStyle );
				holder.btn_maybe.setEnabled(true);
				holder.btn_accept.setBackgroundDrawable( acceptRes );
				holder.btn_accept.setEnabled(false);
				break;
			// Any other number, e.g. "3", resets all three buttons to generic and enabled.
			default:
				holder.btn_refuse.setBackgroundDrawable(genericStyle);
				holder.btn_refuse.setEnabled(true);
				holder.btn_maybe.setBackgroundDrawable( genericStyle );
				holder.btn_maybe.setEnabled(true);
				holder.btn_accept.setBackgroundDrawable( genericStyle );
				holder.btn_accept.setEnabled(true);
				break;
			}
		}
	}

	@Override
	public void OnWSRequestComplete(com.jalrorix.interfaces.Result result, int status,
			String action) {
		// Status 200 is routed by action name; 500 and 0 show the private-photo state; any other
		// status offers a retry of the event fetch.
		Event event_result_item = null;
		try {
			Log.i(TAG, "OnWSRequestComplete");
			if (status == 200) {
				if (action.equals("GetEvent_Request")) {
					event_result_item = result.event_detail;			
					// Set data in views
					CreateView(event_result_item);							
					// Listeners created inside CreateView already captured the earlier object_type
					// value; only later uses see "event".
					object_type = "event";			
					
					// if I have cools is available the listener otherwise not
					if (result.event_detail.event_cools > 0) 					{
						holder.cools.setTag(object_type + "<>"+result.event_detail.event_id+"<>get-coolers<>" + holder.cools);
						holder.cools.setOnClickListener(new PhotoActionListener(this));			
					} else {
						holder.cools.setOnClickListener(null);
					}
					if( position > -1 ) {
						// Copies the participant count set by CreateView into the flow list entry.
						FlowRecyclerAdapter.data.get(position).attended_users = String.valueOf(participant_number);
                        SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
					}

					// Stops onStart from fetching again on later returns to this screen.
					isFirstRequest = false;

				} else if(action.equals("upload_photo")) {
                    Generics.HideProgressDialog(smpd);
                } else if(action.equals("event_response")){
					// After an RSVP is saved the whole event is fetched again, refreshing the
					// counts and buttons.
					GetDetailEvent(item_id);
				} else { 	
					// Any other action is the reply to MakeCool: the new count comes from
					// numOfCool, do_type flips and the button label swaps, e.g. "0" becomes "1"
					// with the uncool label after a successful cool.
					int cools_number = Integer.parseInt(result.numOfCool);
			
					if( do_type.equalsIgnoreCase("1") ){
						do_type="0";
						// cool_button is the field set by EventListener on click, not the holder's
						// button reference.
						cool_button.setText(R.string.cool);

					}
					else{
						do_type="1";
						cool_button.setText(R.string.uncool);

					}
					String cools= String.valueOf(cools_number) +" "+cools_label;
                    holder.cools.setText(cools);
					holder.cools.startAnimation(myAnimation);
					if (mp != null)
						mp.start();

					// The flow list entry receives the new cool count and the flipped do_type so
					// the list shows the same cool state.
					if( position > -1 ) {
						FlowRecyclerAdapter.data.get(position).object_cools = String.valueOf(cools_number);
						FlowRecyclerAdapter.data.get(position).user_cool = do_type;
                        SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
					}


				}
			} else if (status == 500 || status == 0) {
				// Status 500 or 0 replaces the loading animation with the private-photo icon and
				// shows its label.
				label_private_photo.setVisibility(View.VISIBLE);
				loading.setBackgroundResource(R.drawable.icon_private_photo);
			} else {
				// The retry button repeats the event fetch; the close button only dismisses the
				// dialog.
				new AlertDialog.Builder(contx)
						.setMessage(contx.getString(R.string.riprova_conn))
						.setPositiveButton(R.string.riprova,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										GetDetailEvent(item_id);
										dialog.cancel();
									}
								})
						.setNegativeButton(R.string.close,
								new DialogInterface.OnClickListener() {

									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								}).show();
			}

			// The cool listener disables the button on click; it is re-enabled after any reply,
			// including errors.
			if( cool_button != null) {
				cool_button.setEnabled(true); //re-enable the cool button once the request has completed
			}

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo OnWSRequestComplete ("
					+ e.toString() + ")");
			
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (DEBUG)
				Log.d(TAG, "onDestroy");

			// Releases the sound player and clears the field so it is not used again.
			if (mp != null) {
				mp.release();
				mp = null;
			}
			System.gc();
			super.onDestroy();

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onDestroy (" + e.toString() + ")");
		}
	}

	/**
	 * Part of the web service callback interface; flow list replies do not reach this screen.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// Only logs; no layout is rebuilt on configuration changes here.
			Log.i(TAG, "onConfigurationChanged " + orientation);
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onConfigurationChanged ("
					+ e.toString() + ")");
		}
	}

	private void MakeCool(String objectType, String objectID,
			Button cool_button) {
		try {

			Log.i(TAG, "objectType:" + objectType + ",objectID:"+ objectID);
			String url = activity.getString( R.string.socialmatic_base_url );

			// Metodo post (con i parametri)
			if (do_type.equals("0")) {
				cool_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_press));
				url += activity.getString(R.string.make_cool_url);
			} else {
				cool_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_bottom_detail_selector));
				url += activity.getString(R.string.make_uncool_url);
			}
			Log.i(TAG, "do_type:" + do_type + ", url:" + url);
			new WebService(this,contx);
			ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
			name_value_pairs.add(new BasicNameValuePair("objectType",
					objectType));
			name_value_pairs.add(new BasicNameValuePair("objectID", objectID));
			// The "Cool_Request" action is not matched by name in OnWSRequestComplete; it falls
			// into the last branch there, which handles cool replies.
			WebServiceUtilities.callClassicalPostMethod(this,
					null, "Cool_Request",activity,
					url, name_value_pairs);

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo MakeCool (" + e.toString() + ")");
		}
	}

    /**
     * Builds the printable QR bitmap off the main thread, then hands it to PrintHelper on the main
     * thread.
     */
    private class GetBitmapQRCode extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                if (qrEvent != null) {
                    // Encodes qrEvent as a 250 px QR code.
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrEvent, null, "TEXT_TYPE",
                            BarcodeFormat.QR_CODE.toString(), 250);
                    Bitmap qrCode = qrCodeEncoder.encodeAsBitmap();
                    // The logo keeps its 32 px at every density: scaled up, it hides too much of the code.
                    BitmapFactory.Options unscaled = new BitmapFactory.Options();
                    unscaled.inScaled = false;
                    Bitmap logoSM = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo_white, unscaled);
                    // Matching the QR bitmap's density keeps drawBitmap from rescaling the logo
                    // when it is drawn onto the code.
                    logoSM.setDensity(qrCode.getDensity());

                    bitmap = Bitmap.createBitmap(qrCode.getWidth(), qrCode.getHeight(), qrCode.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(qrCode, new Matrix(), null);
                    // Centers the logo, e.g. for a 250 px code and a 32 px logo the offset is 125
                    // - 16 = 109 on each axis.
                    canvas.drawBitmap(logoSM, bitmap.getWidth()/2 - logoSM.getWidth()/2, bitmap.getHeight()/2 - logoSM.getHeight()/2, null);
                }

            } catch (WriterException e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // Fit mode scales the whole code onto the page, using the event title as the print
                // job name.
                photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                photoPrinter.printBitmap(titolo, bitmap);

            }
            // Hides the spinner shown by the print button even when no bitmap was made.
            Generics.HideProgressDialog(smpd);
        }
    }

	@Override
	public void OnRequestComplete() {
		// Called through PicassoExtCallbackInterface; shows the detail panel, menu and back button
		// again.
		mainContainer.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
        buttonBack.setVisibility(View.VISIBLE);
	}


	/**
	 * A single tap on the photo toggles the header, detail panel, menu and back button together,
	 * keyed on whether the detail panel is visible.
	 */
	private class PhotoListener implements PhotoViewAttacher.OnViewTapListener {

		public PhotoListener() {
		}

		@Override
		public void onViewTap(View view, float x, float y) {
			try {
				if (DEBUG)
					Log.d(TAG, "onClick PhotoListener");
				
				if (mainContainer.getVisibility() == View.VISIBLE ){
					holder.header.setVisibility(View.GONE);
					mainContainer.setVisibility(View.GONE);
					menu.setVisibility(View.GONE);
                    buttonBack.setVisibility(View.GONE);
				} else {
					holder.header.setVisibility(View.VISIBLE);
					mainContainer.setVisibility(View.VISIBLE);
					menu.setVisibility(View.VISIBLE);
                    buttonBack.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				Log.e(TAG, "Errore nel metodo PhotoListener (" + e.toString() + ")");
			}
		}

	}

	/**
	 * Opens the comments screen for this event and passes the list position so that screen can
	 * update the matching flow entry.
	 */
	private class CommentsListener implements View.OnClickListener {
		
		private int pos;
		
		/**
		 * Leaves pos at 0.
		 */
		public CommentsListener( ) {}

		public CommentsListener( int pos ) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			try {
				if (DEBUG)
					Log.d(TAG, "onClick");
				FlowCommentsActivity.m_photo_id = item_id;
                FlowCommentsActivity.comment_type = object_type;
				Intent i = new Intent(activity, FlowCommentsActivity.class);
                i.putExtra("photo_id", "" + item_id);
				i.putExtra("temp_photo_id", item_id);
				i.putExtra("from", "EventDetailActivity");
                i.putExtra("titolo", titolo);
                i.putExtra("position", pos);
				// Uses request code 100, the same code as the notification path in onCreate;
				// onActivityResult ignores it.
				activity.startActivityForResult(i, 100);
				activity.overridePendingTransition(0, 0);

			} catch (Exception e) {
				Log.e(TAG, "Errore nel metodo CommentsListener ("+ e.toString() + ")");
			}
		}
	}

	/**
	 * One listener per button; the type string chosen in CreateView decides whether it opens the
	 * map, toggles the cool or posts an RSVP answer.
	 */
	public class EventListener implements View.OnClickListener {

		private  String object_type="";
		private  String object_id="";
		private  String type="";

		public EventListener(String _object_type, String _object_id,
				String _type) {
			object_type = _object_type;
			object_id = _object_id;
			type = _type;
		}

		@Override
		public void onClick(View vista) {
			if (DEBUG)
				Log.d(TAG, "onClick");
			// In case of click on map
			if (type.equals("map")){
				// Opens the map in a new task with the event's ids, title, photo URL and
				// orientation.
				Intent intent = new Intent(contx, MapFlowActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("item_id", item_id);
				bundle.putString("object_type", object_type);
				bundle.putString("object_id", object_id);
				bundle.putString("titolo", titolo);
				bundle.putString("photo_url", url_photo);
				bundle.putString("orientation", orientation);
				intent.putExtras(bundle);
				contx.startActivity(intent);
				activity.overridePendingTransition(0, 0);										
			} else if (type.equals("cool")) {
				// In case of click on cool
				cool_button = (Button) vista;
				cool_button.setEnabled(false);
				TextView tag = (TextView) ((Button) vista).getTag();
				MakeCool(object_type, object_id, cool_button);
			} else{
				// for the rest of buttons
				if(type.equals("accept")){
					option ="2";
				} else if(type.equals("maybe")){
					option ="1";
				}else if(type.equals("refuse")){
					option ="0";
				}
				setEventResponse(option);

			}				
		}
	}

}
