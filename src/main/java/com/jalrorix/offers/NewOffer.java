/*
 * Runs the screen where a user fills in and posts a new offer: title, type, photo, description,
 * price, currency, location, a limited-time choice and, for one limitation type, an expiration
 * date. The photo comes in as intent extras read by onNewIntent, either a local image URI or a
 * remote URL with a photo id, and onResume shows it with Picasso and records the local path. The
 * done button's listener checks every field, builds a one-object JSON array by string
 * concatenation, optionally reads, rotates and Base64-encodes the local photo, and posts it
 * through WebServiceUtilities. The reply comes back in OnWSRequestComplete, which shows a success
 * dialog leading to MainActivity or a retry dialog. The spinner listeners, onNewIntent and
 * onResume share state with the submit path through the m-prefixed fields.
 */
package com.jalrorix.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.adapters.PlacesAutoCompleteAdapter;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.gallery.SMGallery;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewOffer extends ActionBarActivity implements WebService.WebServiceCallbackInterface, 
															AdapterView.OnItemClickListener{

	/**
	 * Tag used for debug logging in the date picker listener.
	 */
	public static final String TAG="NewOffer";

	/**
	 * Extra key telling the gallery activities what kind of crop to do; the value differs between
	 * the two gallery choices.
	 */
	public static final String TYPE_TO_CROP="TYPE_TO_CROP";
	/**
	 * Extra key naming the calling screen, always sent as "NewOffer".
	 */
	public static final String ACTIVITY="ACTIVITY";

	public static final Boolean flag=true;

	/**
	 * Extra key sent with the value "ok" only to SMGallery.
	 */
	private final String CAN_AVIARY="CanAviary";	

	private Typeface lucidaRegular, lucidaBold;

	private Activity activity;
	private NewOffer contx;
	private Toolbar my_toolbar;
	private ActionBar actionBar;
	private SocialmaticProgressDialog smpd;
	private Graphics graph;
	private String strAlertMsg;

	/**
	 * Crop coordinates taken from the COORD extra, sent as crop_coord when no photo id is present;
	 * null when the extra is absent.
	 */
	private String coord;
	/**
	 * Remote image URL from the ImageURL extra, loaded into the photo view only when no local URI
	 * is set.
	 */
	private String s_url;
	/**
	 * Gallery photo id; set only together with s_url, and when non-empty it replaces the Base64
	 * image in the request.
	 */
	private String mPhotoID = null;
	/**
	 * Non-empty only after onResume has loaded a local URI; together with mPhotoID it decides
	 * whether a photo counts as chosen.
	 */
	private String mPhotoFilePath = "";
	/**
	 * Holds "Yes", "No", or "" for no choice, matching spinner positions 1, 2 and anything else.
	 */
	private String mLimitedTimeOffer = "";
	private Uri mUri = null;
	/**
	 * Time of the last accepted done click on the elapsedRealtime clock, used to drop clicks less
	 * than 1000 ms apart.
	 */
	private long mLastClickTime = 0;
	/**
	 * The three spinner values use -1 for "nothing chosen" (position 0); otherwise they hold the
	 * spinner position, or position + 6 for the limitation type.
	 */
	private int mCurrencyType = -1;	
	private int mOfferType = -1;
	private int mLimitationType = -1;

	private EditText mOfferTitleEditText;
	private EditText mDescriptionEditText;
	private EditText mPriceEditText;
	private EditText mExpirationEditText;
	private AutoCompleteTextView mLocationEditText;

	private TextView mOfferTitleLab;
	private TextView mPhotoImageLab;
	private TextView mDescriptionLab;
	private TextView mPriceLab;
	private TextView mCurrencyLab;
	private TextView mLocationLab;
	private TextView mOfferTypeLab;
	private TextView mLimitedTimeOfferLab;
	private TextView mLimitationTypeLab;
	private TextView mExpirationDateLab;

	private ImageView mPhotoImageView;

	private Spinner mCurrencySpinner;
	private Spinner mOfferTypeSpinner;
	private Spinner mLimitedTimeOfferSpinner;
	private Spinner mLimitationTypeSpinner;

	private Button btn_done;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_offer);

		contx = this;
		activity = this;

		// Title string for the toolbar, applied only if the layout contains the toolbar.
		String titolo = getResources().getString(R.string.head_create_offer_str);

		my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(my_toolbar);

		if (my_toolbar != null){
			my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);

			getSupportActionBar().setTitle(titolo);
		}

		actionBar = (ActionBar) getSupportActionBar();

		smpd = new SocialmaticProgressDialog(this);
		graph = new Graphics(activity);

		lucidaRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/LucidaGrandeRegular.ttf");
		lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");

		btn_done = (Button)findViewById(R.id.done);
		btn_done.setOnClickListener(new ConfirmBtnListener());

		//OFFER TITLE
		mOfferTitleLab = (TextView)findViewById(R.id.offer_title_lab);
		mOfferTitleEditText =(EditText)findViewById(R.id.offer_title_text);

		//OFFER TYPE
		mOfferTypeLab = (TextView) findViewById(R.id.offer_type_lab);
		// Position 0 of each spinner here is treated as a placeholder, so it maps to -1 and fails
		// validation; e.g. picking position 3 stores 3 and it is sent as "3".
		mOfferTypeSpinner = (Spinner)findViewById(R.id.offer_type_spinner);
		ArrayAdapter<CharSequence> adapter_type = ArrayAdapter.createFromResource(this,
				R.array.OfferTypeItems, R.layout.spinner_items);
		adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mOfferTypeSpinner.setAdapter(adapter_type);
		mOfferTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0)
					mOfferType = -1;
				else
					mOfferType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});

		//PHOTO TITLE
		mPhotoImageLab = (TextView)findViewById(R.id.photo_image_lab);

		//DESCRIPTION
		mDescriptionEditText = (EditText)findViewById(R.id.description_edittext);
		mDescriptionLab = (TextView)findViewById(R.id.description_lab);

		//PRICE
		mPriceLab = (TextView) findViewById(R.id.price_lab);
		mPriceEditText = (EditText) findViewById(R.id.price_text);

		//CURRENCY SPINNER
		mCurrencyLab = (TextView) findViewById(R.id.currency_lab);
		mCurrencySpinner = (Spinner)findViewById(R.id.currency_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.currencyItems, R.layout.spinner_items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCurrencySpinner.setAdapter(adapter);
		mCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0)
					mCurrencyType = -1;
				else
					mCurrencyType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});

		// LOCATION
		mLocationLab = (TextView) findViewById(R.id.location_lab);
		mLocationEditText = (AutoCompleteTextView) findViewById(R.id.location_text);
		// The raw input type combines the text class with an email variation, changing how the
		// keyboard behaves without changing what the field holds.
		mLocationEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Suggestions come from PlacesAutoCompleteAdapter and a tap on one reaches onItemClick;
		// threshold 1 asks for suggestions after the first typed character.
		mLocationEditText.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.list_item, this));
		mLocationEditText.setOnItemClickListener(this);
		mLocationEditText.setThreshold(1);

		//LIMITED TIME OFFER
		mLimitedTimeOfferLab = (TextView) findViewById(R.id.limited_time_offer_lab);
		mLimitedTimeOfferSpinner = (Spinner)findViewById(R.id.limited_time_offer_spinner);
		ArrayAdapter<CharSequence> adapter_limited = ArrayAdapter.createFromResource(this,
				R.array.LimitedTimeOfferItems, R.layout.spinner_items);
		adapter_limited.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLimitedTimeOfferSpinner.setAdapter(adapter_limited);
		// This listener touches the limitation and expiration views that are looked up further
		// down in onCreate, so it relies on selection callbacks not running before onCreate ends.
		mLimitedTimeOfferSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// "Yes" shows the limitation spinner reset to its first entry and keeps the date
				// hidden until a limitation type asks for it; "No" or the placeholder hides and
				// resets everything below.
				if (position == 1) {
					mLimitedTimeOffer = "Yes";
					mLimitationTypeLab.setVisibility(View.VISIBLE);
					mLimitationTypeSpinner.setVisibility(View.VISIBLE);
					mLimitationTypeSpinner.setSelection(0);
					mExpirationEditText.setVisibility(View.GONE);
				}
				else {
					if (position == 2)
						mLimitedTimeOffer = "No";
					else
						mLimitedTimeOffer = "";

					mLimitationTypeLab.setVisibility(View.GONE);
					mExpirationDateLab.setVisibility(View.GONE);
					mLimitationTypeSpinner.setSelection(0);
					mLimitationTypeSpinner.setVisibility(View.GONE);
					mExpirationEditText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});

		//LIMITATION TYPE	
		mLimitationTypeLab = (TextView) findViewById(R.id.limitation_type_lab);
		mLimitationTypeLab.setVisibility(View.GONE);
		mLimitationTypeSpinner = (Spinner)findViewById(R.id.limitation_type_spinner);
		mLimitationTypeSpinner.setVisibility(View.GONE);
		ArrayAdapter<CharSequence> adapter_limitation = ArrayAdapter.createFromResource(this,
				R.array.LimitationTypeItems, R.layout.spinner_items);
		adapter_limitation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLimitationTypeSpinner.setAdapter(adapter_limitation);
		// Position 1 gives 1 + 6 = 7, the only value that shows the date field and later requires
		// and sends expiration_date; position 2 gives 8, and position 0 gives -1, which fails
		// validation when the offer is limited.
		mLimitationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 1)
				{
					mLimitationType = position + 6;
					mExpirationDateLab.setVisibility(View.VISIBLE);
					mExpirationEditText.setVisibility(View.VISIBLE);
				}
				else 
				{
					if (position == 0)
						mLimitationType = -1;
					else
						mLimitationType = position + 6;

					mExpirationDateLab.setVisibility(View.GONE);
					mExpirationEditText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});

		// EXPIRATION DATE
		mExpirationDateLab = (TextView) findViewById(R.id.expiration_date_lab);
		mExpirationDateLab.setVisibility(View.GONE);
		mExpirationEditText = (EditText) findViewById(R.id.expiration_date_text);
		mExpirationEditText.setVisibility(View.GONE);
		// TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
		// picker; on Honeycomb and later the text is made selectable instead.
		mExpirationEditText.setInputType(InputType.TYPE_NULL);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
		{
			mExpirationEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			mExpirationEditText.setTextIsSelectable(true);
		}

		// Both a click and gaining focus open the date picker, so a first tap that focuses the
		// field still opens it.
		mExpirationEditText.setOnClickListener(new DataListenerClick());
		mExpirationEditText.setOnFocusChangeListener(new DataListener());

		// Every label, input and the done button receive the regular typeface in one call to
		// Graphics.
		View[] itemRegularCreate = { mLimitationTypeLab, mExpirationDateLab, 
				mOfferTitleLab, mOfferTypeLab, mPhotoImageLab, mDescriptionLab, mPriceLab, mCurrencyLab, mLocationLab, mLimitedTimeOfferLab,
				mOfferTitleEditText, mOfferTypeSpinner, mDescriptionEditText, mPriceEditText, mCurrencySpinner, mLocationEditText, mLimitedTimeOfferSpinner, mLimitationTypeSpinner, mExpirationEditText, btn_done};

		graph.SetFontRunOnce(itemRegularCreate,-1, lucidaRegular, "setpaint");
	}

	/**
	 * The toolbar's home button closes the screen with no transition animation; other items go to
	 * the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retValue;
		int id = item.getItemId();

		switch (id)
		{
		case android.R.id.home:
			finish();
			activity.overridePendingTransition(0, 0);
			retValue=true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	/**
	 * Called when this activity is brought back with a new intent; setIntent makes getIntent
	 * return it. Nothing changes when the intent carries no extras at all.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		String tmpUri = null;
		String tmpUrl = null;
		String tmpCoord = null;

		super.onNewIntent(intent);
		setIntent(intent);

		final Bundle extras = intent.getExtras();
		if (extras != null) 
		{
			tmpUri = intent.getStringExtra("ImageURI");

			if (tmpUri != null)
			{
				if (tmpUri.startsWith("file://"))
					this.mUri = Uri.parse(tmpUri);
				else 
				{
					final String uri = "file://" + tmpUri;
					this.mUri = Uri.parse(uri);
				}
			}
			else
				this.mUri = null;

			tmpCoord = intent.getStringExtra("COORD");

			if (tmpCoord != null)
				this.coord = tmpCoord;			
			else 
				this.coord = null;


			tmpUrl = intent.getStringExtra("ImageURL");

			// The URL and the photo id are set or cleared together, so a URL without a PhotoID
			// extra leaves mPhotoID null.
			if (tmpUrl != null)
			{
				this.s_url = tmpUrl;
				this.mPhotoID = intent.getStringExtra("PhotoID");
			}
			else {
				this.s_url = null;
				this.mPhotoID = null;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the extra finish is followed by
		// turning off the close animation.
		super.onBackPressed();
		finish();

		activity.overridePendingTransition(0, 0);
	}

	/**
	 * The photo view and its touch listener are set up again on each resume, and the photo is
	 * reloaded from whatever onNewIntent last stored.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mPhotoImageView = null;
		mPhotoImageView = (ImageView) findViewById(R.id.photo_imageview);

		mPhotoImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction()){

				// The dialog opens on the first touch-down, and returning true consumes every
				// touch event on the image.
				case MotionEvent.ACTION_DOWN:
					ShowAlertDialogAnd3Button();
					break;
				}

				return true;
			}
		});


		try
		{
			// A local URI wins over a remote URL. Only the local case sets mPhotoFilePath, so a
			// remote image counts as chosen only through mPhotoID.
			if (mUri != null)
			{ 
				Picasso.with(contx).load(mUri.toString()).noFade().fit().centerCrop().into(mPhotoImageView);
				mPhotoFilePath = mUri.toString();
			}
			else 
			{
				if (s_url != null) {
					Picasso.with(contx).load(s_url).fit().centerCrop().noFade().into(mPhotoImageView);
				}
				
				mPhotoFilePath = "";
			}
		}
		catch (Exception e)
		{
			// Picasso failures are only printed; the form stays usable with no photo shown.
			e.printStackTrace();
		}
	}

	/**
	 * Offers three choices: the positive button only closes the dialog, the negative one opens
	 * SMGallery and the neutral one opens SocialmaticLocaleGallery, each without a transition
	 * animation.
	 */
	private void ShowAlertDialogAnd3Button() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				contx).create();

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.socialmatic));

		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.load_photo_message));

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.camera_gallery_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.socialmatic_gallery_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {								
				Intent intentActivity = new Intent(contx, SMGallery.class);

				intentActivity.putExtra(TYPE_TO_CROP, "event");
				intentActivity.putExtra(ACTIVITY, "NewOffer");
				intentActivity.putExtra(CAN_AVIARY, "ok");

				startActivity(intentActivity);
				overridePendingTransition(0, 0);
			}
		});


		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.camera_gallery_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {								
				Intent intentActivity = new Intent(contx, SocialmaticLocaleGallery.class);
				intentActivity.putExtra(TYPE_TO_CROP, "offer");
				intentActivity.putExtra(ACTIVITY, "NewOffer");

				startActivity(intentActivity);
				overridePendingTransition(0, 0);
			}
		});


		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Success dialog; its continue button resets the stored index and top values to "0", opens
	 * MainActivity with CLEAR_TOP and closes this screen.
	 */
	private void showMsgDialogSocialmaticSuccess(String msg)
	{
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

		MyAlertDialog.setTitle("SocialMatic");
		MyAlertDialog.setMessage(msg).setPositiveButton(getResources().getString(R.string.continue_to_flow),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){

				Intent i = new Intent(NewOffer.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				User.SetDataWithKeyAndEncrypt(activity, "index", String.valueOf(0));
				User.SetDataWithKeyAndEncrypt(activity, "top", String.valueOf(0));

				startActivity(i);
				contx.finish();

				activity.overridePendingTransition(0, 0);
			}});

		MyAlertDialog.show();
		// The done button is enabled again as soon as the dialog shows, before the user taps
		// continue.
		btn_done.setClickable(true);
	}

	// Escapes a value so it can be placed inside a JSON string literal
	private static String escapeJson(String value)
	{
		// quote adds surrounding quotes and escapes the content, so only the quotes are cut off;
		// e.g. a"b becomes "a\"b" and then a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Submits the form. Each exit path (validation error, photo read error, request start, failed
	 * retry) hides the progress dialog or leaves it for the web service callback, and makes the
	 * button clickable again.
	 */
	private class ConfirmBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) 
		{
			// Double click prevention, using threshold of 1000 ms
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
				return;
			else 
				mLastClickTime = SystemClock.elapsedRealtime();

			// The button is disabled and the progress dialog shown before validation, so every
			// early exit below has to undo both.
			btn_done.setClickable(false);
			smpd.show();

			// Every failed check appends its message with no separator, so one toast lists all
			// problems at once.
			strAlertMsg = "";

			String offerTitle = mOfferTitleEditText.getText().toString();

			if (offerTitle.equals(""))
				strAlertMsg +=getString(R.string.offer_title_noempty_str);

			if (mOfferType == -1)				
				strAlertMsg +=getString(R.string.offer_type_noselected_str);

			// A photo counts as chosen with either a photo id or a local path; a remote URL alone
			// without an id does not count.
			if (mPhotoID==null && mPhotoFilePath.equals(""))
				strAlertMsg +=getString(R.string.offer_photo_noselected_str);


			String description = mDescriptionEditText.getText().toString();

			if (description.equals("") )
				strAlertMsg +=getString(R.string.description_cantbe_empty_str);


			String price = mPriceEditText.getText().toString();

			if (price.equals("") )
				strAlertMsg +=getString(R.string.price_cantbe_empty_str); 

			if (mCurrencyType == -1)
				strAlertMsg +=getString(R.string.currency_cantbe_empty_str);

			String location = mLocationEditText.getText().toString();

			if (location.equals("") )
				strAlertMsg +=getString(R.string.location_cantbe_empty_str);

			String expiration = mExpirationEditText.getText().toString();

			if (mLimitedTimeOffer.equals(""))
				strAlertMsg +=getString(R.string.limited_cantbe_empty_str);

			// The limitation checks apply only to a limited offer; e.g. limitation type 7 with an
			// empty date adds the expiration message, while type 8 needs no date.
			if (mLimitedTimeOffer.equals("Yes"))
			{
				if (mLimitationType == -1)
					strAlertMsg +=getString(R.string.limitation_cantbe_empty_str);
				else if ((mLimitationType == 7) && expiration.equals(""))
					strAlertMsg +=getString(R.string.expiration_cantbe_empty_str);
			}


			if (!strAlertMsg.equals(""))
			{
				Generics.HideProgressDialog(smpd);

				Toast.makeText(activity, strAlertMsg, Toast.LENGTH_SHORT).show();

				btn_done.setClickable(true);
			}

			else
			{ 		
				// When the stored device id comes back empty, DeviceSM is asked for one, and its
				// device_id is used only if GetDeviceID returns true.
				String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");

				if(deviceId.equals("")){
					DeviceSM dev=new DeviceSM(contx);
					if (dev.GetDeviceID())
						deviceId=dev.device_id;						
				}

				String authToken = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
				String userId = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

				String queryUrl = getString(R.string.socialmatic_base_url)+getString(R.string.post_offer_url);

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("deviceID",deviceId));
				nameValuePairs.add(new BasicNameValuePair("userID",userId));
				nameValuePairs.add(new BasicNameValuePair("authtoken",authToken));

				// The JSON is built by hand: each fragment ends with a comma and location closes
				// the object without one, so a new field has to keep that pattern. Free-text
				// values pass through escapeJson; the numeric codes and the Yes/No value need no
				// escaping.
				String jsonString = "[{\"offer_title\":\"" + escapeJson(offerTitle) + "\"," +
						"\"offer_type\":\"" + String.valueOf(mOfferType) + "\"," +
						"\"description\":\"" + escapeJson(description) + "\"," +
						"\"price\":\"" + escapeJson(price) + "\"," +
						"\"currency\":\"" + String.valueOf(mCurrencyType) + "\"," +
						"\"limited_time_offer\":\"" + mLimitedTimeOffer + "\"," ;

				if (mLimitedTimeOffer.equals("Yes"))	{

					jsonString += "\"limitation_type\":\"" + String.valueOf(mLimitationType) + "\",";

					if (mLimitationType == 7)
						jsonString+= "\"expiration_date\":\"" + escapeJson(expiration) + "\",";
				}

				String photoBase64String = "";

				if (!mPhotoFilePath.equals("")) 
				{  //This read the photo as byte array.
					ContentResolver cr = getContentResolver();

					try {

						InputStream in = cr.openInputStream(Uri.parse("file://" + mPhotoFilePath));

						final BitmapFactory.Options options = new BitmapFactory.Options();

						// First pass reads only the image size, which CalculateInSampleSize uses
						// to choose a power-of-two reduction toward 1024x768; the stream is closed
						// and reopened because that pass used it up.
						options.inJustDecodeBounds = true;

						BitmapFactory.decodeStream(in, null, options);
						options.inSampleSize = Graphics.CalculateInSampleSize(options, 1024, 768);

						options.inPurgeable = true;
						options.inInputShareable = true;
						options.inJustDecodeBounds = false;

						in.close();

						in = cr.openInputStream(Uri.parse("file://" + mPhotoFilePath));

						Bitmap bitmap1 =  BitmapFactory.decodeStream(in, null, options);
						in.close();

						ExifInterface exif = new ExifInterface(Uri.parse("file://" + mPhotoFilePath).getPath());

						// The EXIF orientation defaults to -1 when missing; only the 90, 180 and
						// 270 degree cases are rotated, and any other value leaves the bitmap as
						// decoded.
						int orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								-1);

						// fix our orientation if jpeg
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
								orientation ==ExifInterface.ORIENTATION_ROTATE_270	||
								orientation ==ExifInterface.ORIENTATION_ROTATE_180)
						{
							Matrix matrix = new Matrix();

							if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
								matrix.postRotate(180f);
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) 
								matrix.postRotate(90f);
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
								matrix.postRotate(270f);

							// createBitmap with the matrix returns a new rotated bitmap, which
							// replaces the reference to the decoded one.
							bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(),bitmap1.getHeight(), matrix, true);
						}


						ByteArrayOutputStream full_stream = new ByteArrayOutputStream();
						// The photo is re-encoded as JPEG at quality 100 whatever its source
						// format. Base64.DEFAULT puts line breaks in the output.
						bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, full_stream);

						byte[] full_bytes = full_stream.toByteArray();

						photoBase64String = Base64.encodeToString(full_bytes, Base64.DEFAULT);

						full_stream.flush();
						full_stream.close();

						// The bitmap is released once its bytes are encoded, since only the Base64
						// string is needed from here on.
						bitmap1.recycle();

					} 
					catch (Exception e) 
					{
						// Any failure while reading or encoding the photo aborts the submission
						// with the photo message, and nothing is posted.
						e.printStackTrace();
						Generics.HideProgressDialog(smpd);
						Toast.makeText(activity, getString(R.string.offer_photo_noselected_str), Toast.LENGTH_SHORT).show();
						btn_done.setClickable(true);
						return;
					}
				}

				// A non-empty gallery photo id is sent on its own. Otherwise the crop coordinates
				// and the Base64 image are sent, and the image is empty if no file path was set.
				if (mPhotoID != null && mPhotoID.length() > 0)
					jsonString += "\"photo_id\":\"" + mPhotoID + "\",";

				else //If we are in create or take a photo case
					jsonString += "\"crop_coord\":\"" + coord + "\",\"photo_base64\":\""+escapeJson(photoBase64String)+"\","; 

				jsonString +="\"location\":\""+escapeJson(location)+"\"";
				jsonString +="}]"; //close the object		

				// The whole offer, photo included, goes out as one form field next to the device,
				// user and token fields.
				nameValuePairs.add(new BasicNameValuePair("offerParameters", jsonString));

				// Try to call WebService in POST method
				try
				{
					// This activity is passed as the callback and "post_offer" as the action,
					// which is the name OnWSRequestComplete checks for.
					WebServiceUtilities.callClassicalPostMethod(NewOffer.this, null, "post_offer", activity, queryUrl, nameValuePairs);
				} 
				catch (OutOfMemoryError e) 
				{ 
					// On OutOfMemoryError the garbage collector is requested and the call is tried
					// once more; a second failure of any kind only shows a connection toast and
					// enables the button again.
					System.gc(); 
					try
					{
						WebServiceUtilities.callClassicalPostMethod(NewOffer.this, null, "post_offer", activity, queryUrl, nameValuePairs);
					} 
					catch (Throwable e1) 
					{   
						e1.printStackTrace(); 

						System.gc();
						Generics.HideProgressDialog(smpd);
						Toast.makeText(activity, getString(R.string.riprova_conn), Toast.LENGTH_SHORT).show();
						btn_done.setClickable(true);
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The chosen place suggestion is only echoed in a toast; the text field itself is filled
		// by AutoCompleteTextView.
		String str = (String) adapterView.getItemAtPosition(position);

		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnWSRequestComplete(Result res, int status, String action) 
	{

		// On status 200 only the "post_offer" action is handled, and only the exact response
		// "Request OK" opens the success dialog; any other 200 reply just hides the progress
		// dialog.
		if (status == 200){ 

			if (action.equals("post_offer"))
			{
				String response = res.response;

				Generics.HideProgressDialog(smpd);

				if(response.equals("Request OK"))
					showMsgDialogSocialmaticSuccess(getString(R.string.create_offer_success_str));
			}
		}
		else{
			// Any other status offers a retry, which replays the done button click and runs the
			// whole validation and upload again.
			Generics.HideProgressDialog(smpd);

			new AlertDialog.Builder(contx)
			.setMessage(contx.getString(R.string.riprova_conn))
			.setPositiveButton(R.string.riprova, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					btn_done.performClick();
				}
			})
			.setNegativeButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		}

		// Runs on every outcome so the form can always be submitted again.
		btn_done.setClickable(true);
	}

	/**
	 * Marks the stored data as updated, resets index and top, and starts MainActivity as a fresh
	 * task, clearing the existing one.
	 */
	public void ReturnToMain()
	{
		//save some data in user defaults
		User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_isUpdated", "1");
		User.SetDataWithKeyAndEncrypt(activity, "index", "0");
		User.SetDataWithKeyAndEncrypt(activity, "top", "0");

		Intent intent = new Intent(activity, MainActivity.class); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);	
		overridePendingTransition(0, 0);
	}

	/**
	 * Required by WebService.WebServiceCallbackInterface; this screen has nothing to do on flow
	 * results.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id)
	{		
	}

	/**
	 * Both the focus and the click listeners open the same picker. The field is disabled while the
	 * picker is open and enabled again when the picker closes.
	 */
	private class DataListener implements View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange(final View v, boolean hasFocus)
		{
			// Checks the view's own focus, not the hasFocus argument, and disabling the view first
			// keeps further events from opening a second picker.
			if (v.hasFocus()) 
			{
				Log.d(TAG, "onFocusChange");
				v.setEnabled(false);

				final Calendar c = Calendar.getInstance();

				DatePickerDialog dpd = new DatePickerDialog(NewOffer.this,
						new DatePickerDialog.OnDateSetListener() 
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear
							, int dayOfMonth) 
					{

						((EditText) v).setText(year + "-"
								+ String.format("%02d", (monthOfYear + 1)) + "-"
								+ String.format("%02d", (dayOfMonth)));

						v.setEnabled(true);

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

				// The minimum date is one second before now, so today can still be picked but
				// earlier days cannot.
				Long tsLong = System.currentTimeMillis() - 1000;
				dpd.getDatePicker().setMinDate(tsLong);

				// Dismissing without choosing a date also enables the field again, so it never
				// stays disabled.
				dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						v.setEnabled(true);
					}
				});

				dpd.show();
			}
		}
	}	

	/**
	 * Same picker as the focus listener, started by a click on a field that already has focus.
	 */
	private class DataListenerClick implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			// Disabled while the picker is open; both onDateSet and onDismiss enable it again.
			v.setEnabled(false);

			final Calendar c = Calendar.getInstance();

			DatePickerDialog dpd = new DatePickerDialog(NewOffer.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear
								, int dayOfMonth) 
						{

							((EditText) v).setText(year + "-" 
									+ String.format("%02d", (monthOfYear + 1)) + "-"
									+ String.format("%02d", (dayOfMonth)));
							
							v.setEnabled(true);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));

			// Today remains selectable because the limit is set one second in the past.
			Long tsLong = System.currentTimeMillis() - 1000;
			dpd.getDatePicker().setMinDate(tsLong);

			dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					v.setEnabled(true);
				}
			});

			dpd.show();
		}
	}
	/**
	 * Adds nothing beyond the default teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

}
