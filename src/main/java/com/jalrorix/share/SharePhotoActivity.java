/*
 * Lets a logged-in user pick up one photo, add a description with hashtags and an optional
 * location, and upload it. onCreate reads the photo URI from a share intent or the
 * "externalPhotoUri" extra, sends users who are not logged in to BootActivity, wires the views and
 * starts location lookup. onResume then either previews the intent's data URI as is, or
 * center-crops the external photo to 900x600 or 600x900, saves it under DCIM/Socialmatic/ and
 * previews that copy. The share button builds form fields on a worker thread and posts them
 * through WebServiceUtilities, which reports back to OnWSRequestComplete. mUri, fileIn,
 * mLastLocation and mLocationFlag carry state between these steps, so onResume must have set
 * fileIn and mUri before a share.
 */
package com.jalrorix.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.adapters.CustomArrayAdapter;
import com.jalrorix.adapters.PlacesAutoCompleteAdapter;
import com.jalrorix.adapters.ShareAuthAdapter;
import com.jalrorix.beans.GeoPoint;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.BootActivity;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.BehanceClickListener;
import com.jalrorix.utilities.FacebookOnClickListener;
import com.jalrorix.utilities.GeoUtilities;
import com.jalrorix.utilities.HashTagQueue;
import com.jalrorix.utilities.QuotesUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.TwitterOnClickListener;
import com.jalrorix.utilities.WebServiceUtilities;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.brickred.socialauth.android.SocialAuthAdapter;

public class SharePhotoActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface, android.widget.AdapterView.OnItemClickListener, LocationListener{
	
	
	//fields
	private final String TAG = "SharePhotoActivity";
	/**
	 * Tag labels shown in the grid; texts longer than 9 characters are kept here cut to 9 plus
	 * "...".
	 */
	private ArrayList<String> mListTags = new ArrayList<String>();
	/**
	 * Full tag texts as typed, added in step with mListTags by the tag-adding listener.
	 */
	private ArrayList<String> mListTagComplete = new ArrayList<String>();
	/**
	 * Whether the device location should be attached; the location button toggles it, and
	 * setLocationStatus clears it when no fix is available.
	 */
	private boolean mLocationFlag = true;
	LocationManager mLocationManager = null;
	LocationListener mLocationListener = null;
	Location mLastLocation = null;
	private String bestProvider = null;
	private boolean isAlreadyShared = false;
	/**
	 * Static, so the social share listeners and the upload read the same photo URI; onResume sets
	 * it either from the intent data or from the cropped copy.
	 */
	public static Uri mUri = null;
	/**
	 * Photo handed in from outside the app, either through ACTION_SEND or through the
	 * "externalPhotoUri" extra; it is only used when the intent carries no data URI.
	 */
	private Uri externalPhotoUri = null; 

	/**
	 * Cropped copies are written to this public DCIM directory, inside the path_camera subfolder.
	 */
	private final File pathPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	private final String path_camera = "Socialmatic/";
	/**
	 * URI of the cropped copy once cropImage has succeeded; onResume checks it so that a later
	 * resume reuses the copy instead of writing another one.
	 */
	private Uri externalCroppedYet = null;

	private Bundle extras;
	private Graphics graph;
	private Activity activity ;
	private Toolbar my_toolbar;

	private Typeface LucidaRegular; 
	private Typeface LucidaBold;
	private MultiAutoCompleteTextView mDescriptionEditText;
	private GridView grid;
	private ImageButton mLocationBtn, mShareBehanceImage, mShareTwitterImage, mShareFacebookImage, marker_modify_location, mDeleteModifyLocation;
	private EditText mTagEditText;
	private Button mShareBtn;
	private TextView noLocationText, mCityTxt;
	private LinearLayout mBoxTagElement;
	private AutoCompleteTextView customLocationText;
	private ShareAuthAdapter mSocialAuthAdapter;
	TableRow mSharToSocialmatic, mSharToFacebook, mSharToTwitter, mSharToBehance;

	AutoCompleteTextView mPostcardEditText;
	TextView mPostcardTextView;

	private ImageView mImageViewSocialmatic;
	private File fileIn;
	private SocialmaticProgressDialog smpd;
	/**
	 * Optional event id passed in by the caller and sent as the "eventID" field with the upload.
	 */
	private String eventID = null;

	private TextView head_box_tag;

	private TextView shareText;

	private TextView label_share;

	private TextView facebook_share_label;

	private TextView twitter_share_label;

	private TextView behance_share_label;

	private TextView socialmatic_share_label;

	private SharePhotoActivity contx;
	
	//methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.activity_share_photo);
		contx = this;

		my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(my_toolbar);
		if( my_toolbar != null ) {
			my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
			getSupportActionBar().setTitle(getString(R.string.share_to_title));
		}

		Intent in = getIntent();
		extras = in.getExtras();
		
		if ( in.hasExtra("EVENT_ID_UPLOAD_PHOTO") )
			eventID = in.getStringExtra("EVENT_ID_UPLOAD_PHOTO");

		graph = new Graphics(this);

		//setup possible external URI
		if(Intent.ACTION_SEND.equals(in.getAction())){

			Uri shareUri = (Uri) extras.get(Intent.EXTRA_STREAM);

			String inputfilename = getRealPathFromURI(shareUri);

			externalPhotoUri = Uri.parse("file://"+inputfilename);
		}

		// A non-blank "externalPhotoUri" extra wins over a URI found in a share intent;
		// BootActivity gets the same key when the user must log in first.
		if(extras != null && extras.getString("externalPhotoUri") != null && !extras.getString("externalPhotoUri").trim().equals("")){
			externalPhotoUri = Uri.parse(extras.getString("externalPhotoUri"));
		}

		String is_logged = User.GetDataWithKeyAndEncrypt(this, "SocialMatic_isLogin");

		// Only the stored value "1" counts as logged in; any other value sends the user to
		// BootActivity instead of building the screen.
		if( is_logged.equals("1")){

			LucidaRegular = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeRegular.ttf");
			LucidaBold = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeBold.ttf");

			mImageViewSocialmatic = (ImageView) findViewById(R.id.photo_imageview_socialmatic);

			label_share = (TextView)findViewById(R.id.label_share);
			// The label's layout text is treated as HTML source and re-rendered, so markup in the
			// string resource shows as formatting.
			label_share.setText(Html.fromHtml((String) label_share.getText()));
			head_box_tag = (TextView)findViewById(R.id.head_box_tag);
			
			shareText = (TextView)findViewById(R.id.shareText);

			facebook_share_label = (TextView)findViewById(R.id.facebook_share_label);
			twitter_share_label = (TextView)findViewById(R.id.twitter_share_label);
			behance_share_label = (TextView)findViewById(R.id.behance_share_label);

			mLocationBtn = (ImageButton) findViewById(R.id.add_location_button);
			mTagEditText = (EditText) findViewById(R.id.tag_edittext);
			mDescriptionEditText = (MultiAutoCompleteTextView) findViewById(R.id.description_edittext);
			QuotesUtilities.setupHashTagForHashTagSuggestions(mDescriptionEditText, this);
			grid = (GridView) findViewById(R.id.gridTagsUser);
			mBoxTagElement = (LinearLayout) findViewById(R.id.box_tag_element);
			mCityTxt = (TextView) findViewById(R.id.cityText);
			mDescriptionEditText.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			mDescriptionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			graph.SetFontRunOnce(mDescriptionEditText, -1,  LucidaRegular, "setpaint");

			mDeleteModifyLocation = (ImageButton) findViewById(R.id.delete_modify_location);
			// Leaves typed-place mode: the detected city text comes back and the custom place
			// field is hidden, so the upload uses the device location again.
			mDeleteModifyLocation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					marker_modify_location.setVisibility(View.VISIBLE);
					mDeleteModifyLocation.setVisibility(View.GONE);

					mCityTxt.setText(mCityTxt.getText().toString());
					mCityTxt.setVisibility(View.VISIBLE);
					customLocationText.setVisibility(View.GONE);
				}
			});


			mTagEditText.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			customLocationText = (AutoCompleteTextView) findViewById(R.id.customlocation_text);
			customLocationText.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// Place suggestions start after one typed character; picking one shows it in a toast
			// through onItemClick.
			customLocationText.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.list_item, this));
			customLocationText.setOnItemClickListener(this);
			customLocationText.setThreshold(1);


			marker_modify_location = (ImageButton) findViewById(R.id.marker_modify_location);
			// Switches to typed-place mode; while mCityTxt is hidden the upload geocodes the typed
			// text instead of sending mLastLocation.
			marker_modify_location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					marker_modify_location.setVisibility(View.GONE);
					mDeleteModifyLocation.setVisibility(View.VISIBLE);

					mCityTxt.setVisibility(View.GONE);
					customLocationText.setVisibility(View.VISIBLE);
					customLocationText.requestFocus();

					getSystemService(Context.INPUT_METHOD_SERVICE);
				}
			});

			mLocationBtn.setOnClickListener(new locationBtnClickListener());
			mShareBtn = (Button)findViewById(R.id.share_button);
			mShareBtn.setOnClickListener(new ShareBtnClickListener());
			mLocationListener = new myLocationListener();

			mSocialAuthAdapter = ShareAuthAdapter.getInstance(this);
			mSocialAuthAdapter.getResponseListener().setAdapter(mSocialAuthAdapter);
			// The auth adapter is obtained through getInstance, so providers are only added while
			// it has none; recreating the activity does not register them twice.
			if(mSocialAuthAdapter.providerCount() <= 0){
				mSocialAuthAdapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
				mSocialAuthAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
			}

			mSharToFacebook = (TableRow) findViewById(R.id.share_to_facebook);
			mSharToFacebook.setTag("facebook");
			mShareFacebookImage = (ImageButton) findViewById(R.id.facebook_button);

			mSharToTwitter = (TableRow) findViewById(R.id.share_to_twitter);
			mSharToTwitter.setTag("twitter");
			mShareTwitterImage = (ImageButton) findViewById(R.id.twitter_button);

			mSharToBehance = (TableRow) findViewById(R.id.share_to_behance);
			mSharToBehance.setTag("behance");
			mShareBehanceImage = (ImageButton) findViewById(R.id.behance_button);


			View[] itemsHeadShareBold = { head_box_tag, shareText, mShareBtn };
			graph.SetFontRunOnce(itemsHeadShareBold, -1, LucidaBold,"setpaint");
			View []itemsHeadShareRegular = { mDescriptionEditText, mCityTxt, customLocationText, noLocationText, label_share, facebook_share_label, twitter_share_label, behance_share_label };
			graph.SetFontRunOnce(itemsHeadShareRegular, -1, LucidaRegular,"setpaint");

			this.smpd = new SocialmaticProgressDialog(this);
			this.activity = this;
			
			// mLocationManager is still null on this path, so the manager is fetched here; the
			// removeUpdates branch only runs if it was already set.
			try { 
				if (mLocationManager != null)
					mLocationManager.removeUpdates(mLocationListener);
				else
					mLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
			} catch (Exception exc) { }

			Criteria criteria = new Criteria();
			// Passing true asks only for an enabled provider, so the result is null when location
			// is switched off.
			this.bestProvider = mLocationManager.getBestProvider(criteria, true);
			Log.d(TAG, String.valueOf(this.bestProvider));
			
			// Registers the activity itself, whose own listener methods do nothing, and uses the
			// last known fix straight away; a null provider makes requestLocationUpdates throw,
			// which the catch turns into the "no location" state.
			try { 
				mLocationManager.requestLocationUpdates(this.bestProvider, 0, 0, this);
				Location location = mLocationManager.getLastKnownLocation(bestProvider);
				getLocation(location);
			} catch( Exception e ) {
				// No location provider match the criteria
				mLocationFlag = false;
				setLocationStatus(null);
			}
			
		}else{
			Log.d(TAG, "Utente non loggato: " + is_logged);
			// CLEAR_TOP plus the forwarded photo URI lets BootActivity continue with the same
			// photo after login.
			Intent intentActivity = new Intent(contx, BootActivity.class);
			intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			if (externalPhotoUri != null)
				intentActivity.putExtra("externalPhotoUri",externalPhotoUri.toString());
			contx.startActivity(intentActivity);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items; the toolbar's navigation icon still reaches
		// onOptionsItemSelected as android.R.id.home.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean return_ = true;

		switch (id) {
		// The toolbar back arrow closes the screen with a slide animation.
		case android.R.id.home: 
			finish();
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			return_ = true;
			break;
		default:
			return_ = super.onOptionsItemSelected(item);
			break;
		}

		return return_;
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent i = getIntent();
		// A data URI in the launching intent is previewed directly and never cropped.
		mUri = i.getData();

		if ( mUri != null ) {

			try {
				resizeBitmapAndWireToView();
			} catch (FileNotFoundException e) {
				Log.d(TAG, "Error in SharePhotoActivity " + e.toString());
				e.printStackTrace();
			} 
		} else {

			if(externalPhotoUri != null)
			{
				fileIn = new File(externalPhotoUri.getPath());
				ContentResolver cr = getContentResolver();

				InputStream in;
				try {
					in = cr.openInputStream(externalPhotoUri);

					// inJustDecodeBounds reads only the image size without allocating pixels,
					// which is all the crop decision needs.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null, options);

					int height = options.outHeight;
					int width = options.outWidth;

					// EXIF orientation is read from the file path; when the tag is absent the
					// default of -1 matches no rotation case.
					ExifInterface ei = new ExifInterface(externalPhotoUri.getPath());
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

					// onResume also runs after dialogs or the settings screen, so without this
					// check each resume would crop again and write a new timestamped file.
					if ( externalCroppedYet == null ) {
						Uri newPhotoPath = cropImage(width, height, orientation);
						if ( newPhotoPath != null ) {
							fileIn = new File(newPhotoPath.getPath());
							mUri = newPhotoPath;
							// The saved copy is already rotated upright, so for 90 and 270 degree
							// photos the raw sizes are swapped to pick the preview shape; a square
							// image gets the landscape thumbnail.
							if ( orientation == ExifInterface.ORIENTATION_ROTATE_90||orientation==ExifInterface.ORIENTATION_ROTATE_270){
								width=options.outHeight;
								height=options.outWidth;
							}

							if ( width >= height ) {
								Picasso.with(contx)
								.load(newPhotoPath)
								.resize(130, 86)
								.into(mImageViewSocialmatic);
							} else {
								Picasso.with(contx)
								.load(newPhotoPath)
								.resize(86, 130)
								.into(mImageViewSocialmatic);
							}
						} else {
							// cropImage returns null both for photos below 900x600 or 600x900 and
							// when writing the copy fails; in either case a placeholder is shown
							// and OK closes the screen.
							Picasso.with(contx)
							.load(R.drawable.icon_private_photo)
							.into(mImageViewSocialmatic);

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(R.string.photo_too_small)
							.setTitle(R.string.app_name);

							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// User clicked OK button
									dialog.dismiss();
									finish();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					} else {
						fileIn = new File(externalCroppedYet.getPath());
						mUri = externalCroppedYet;
					}

				}catch (Exception e) {
					// Any failure opening or reading the external photo ends the activity, since
					// nothing could be uploaded.
					e.printStackTrace();
					Toast.makeText(this, "Can't continue without image to share.", Toast.LENGTH_LONG).show();
					finish();
				}
			}else {
				Toast.makeText(this, "Can't continue without image to share.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Crops the centre of fileIn to a 3:2 or 2:3 box that is a whole multiple of 900x600 or
	 * 600x900, scales it down to that size, applies the EXIF rotation, writes a JPEG under
	 * DCIM/Socialmatic/ and returns its file URI, or null if the photo is too small or any step
	 * throws. fileIn must already point at the source file, and width, height and orientation must
	 * come from that file before rotation.
	 */
	private Uri cropImage(int width, int height, int orientation) {
		Uri uri = null;
		// A photo is accepted if either orientation reaches the minimum; for example 900x700
		// passes while 800x600 does not.
		if ( (width >= 900 && height >= 600) || (width >= 600 && height >= 900) ) {

			int scale = 1;
			int pos_x = 0;
			int pos_y = 0;
			// Example 4000x3000: scale_x 4, scale_y 5, scale 4, pos_x (4000-3600)/2 = 200, pos_y
			// (3000-2400)/2 = 300, giving a 3600x2400 region. Example 900x700: scale 1, pos_x 0,
			// pos_y 50, giving 900x600.
			if ( width >= height ) {
				int scale_x = width / 900;
				int scale_y = height / 600;
				scale = Math.min(scale_x, scale_y);
	
				pos_x = ( width - ( scale * 900 ) ) / 2;
				pos_y = ( height - ( scale * 600 ) ) / 2;
			} else {
				int scale_x = width / 600;
				int scale_y = height / 900;
				scale = Math.min(scale_x, scale_y);
	
				pos_x = ( width - ( scale * 600 ) ) / 2;
				pos_y = ( height - ( scale * 900 ) ) / 2;
			}

			// The same inset is cut from both sides, so the region stays centred.
			Rect rect = new Rect(pos_x, pos_y, width - pos_x, height - pos_y);

			// The whole file is loaded into memory because the region decoder here is created from
			// a byte array.
			byte[] full_bytes = new byte[(int)fileIn.length()];

			try {

				FileInputStream fileInputStream = new FileInputStream(fileIn);
				fileInputStream.read(full_bytes);
				fileInputStream.close();

				BitmapRegionDecoder mDecoder = BitmapRegionDecoder.newInstance(full_bytes, 0, full_bytes.length, false);

				// Only the cropped region is decoded, which keeps the bitmap at scale times the
				// target size rather than the full photo.
				Bitmap bitmap = mDecoder.decodeRegion(rect, null);

				// With scale 1 the region is already at target size; otherwise it is shrunk, for
				// example 3600x2400 down to 900x600.
				if ( scale > 1 ) {
					if ( width >= height )
						bitmap = Bitmap.createScaledBitmap(bitmap, 900, 600, false);
					else
						bitmap = Bitmap.createScaledBitmap(bitmap, 600, 900, false);
				}

				// Rotation comes after crop and scaling, so a 90 degree photo cropped to 900x600
				// is stored upright as 600x900, and viewers need no EXIF tag for it.
				if ( orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_180 ) {
					Matrix matrix = new Matrix();

					if ( orientation == ExifInterface.ORIENTATION_ROTATE_180 )
						matrix.postRotate(180);
					else if ( orientation == ExifInterface.ORIENTATION_ROTATE_90 )
						matrix.postRotate(90);
					else if ( orientation == ExifInterface.ORIENTATION_ROTATE_270 )
						matrix.postRotate(270);

					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}

				DateFormat.format("yyyyMMddHHmmss", new Date().getTime());
				// The millisecond timestamp name, for example 12345.jpg, later becomes the
				// upload's photoID by taking the part before the first dot.
				String fileName = System.currentTimeMillis()+".jpg";

				//write to the public DCIM dir
				File mOutputFilePath = new File(pathPictures, path_camera + fileName);
				mOutputFilePath.getParentFile().mkdirs();

				uri = Uri.fromFile(mOutputFilePath);

				//apply level of compression
				int quality = 100;
				// Quality 100 keeps an unscaled crop at full quality; a downscaled one is saved at
				// 90.
				if ( scale != 1 ) quality = 90;

				//prepare bytearray of bitmap
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				byte[] bitmapArray = baos.toByteArray();

				// The compressed bytes are already held in bitmapArray, so the pixels can be freed
				// before the file is written.
				bitmap.recycle();

				//write bitmap onto the filesystem
				OutputStream imageFileOS = getContentResolver().openOutputStream(uri);
				imageFileOS.write(bitmapArray);
				imageFileOS.flush();
				imageFileOS.close();

				//clean up
				baos.flush();
				baos.close();

				//trigger scanner for media refresh
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
				// The media scanner broadcast makes the new file show up in gallery apps.
				mediaScanIntent.setData(uri);
				sendBroadcast(mediaScanIntent);

				// Recorded only after the write succeeded, so a failed crop is tried again on the
				// next onResume.
				externalCroppedYet = uri;

			} catch (Exception e) {
				e.printStackTrace();
				uri = null;
			}
		}
		return uri;
	}

	/**
	 * Returns the text after the last "/", for example "a/b/c.jpg" gives "c.jpg"; an input without
	 * "/" comes back whole.
	 */
	public String getFileNameFromPath(String input) {

		String delimeter = "/";

		String [] temp = input.split(delimeter);

		String result = temp[temp.length-1];

		return result;
	}

	/**
	 * Looks up the file path stored in the MediaStore DATA column for a content URI; the managed
	 * cursor follows the activity lifecycle. getColumnIndexOrThrow throws if the provider has no
	 * such column.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the forwarding listener while paused; the exception is ignored so a null manager
		// from the logged-out path does no harm.
		try { 
			mLocationManager.removeUpdates(mLocationListener);
		} catch (Exception exc) { }
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		try { 
			mLocationManager.removeUpdates(this);
		} catch (Exception exc) { }
		System.gc();
	}

	/**
	 * Previews mUri without cropping: only its bounds are decoded to choose a 130x86 or 86x130
	 * thumbnail, and fileIn is pointed at the same path for the upload. A square image gets the
	 * portrait thumbnail here because the test is strict.
	 */
	private void resizeBitmapAndWireToView() throws FileNotFoundException {

		fileIn = new File(mUri.getPath());
		ContentResolver cr = getContentResolver();
		InputStream in = cr.openInputStream(mUri);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		int height = options.outHeight;
		int width = options.outWidth;

		if ( width > height ) {
			Picasso.with(contx)
			.load(mUri)
			.resize(130, 86)
			.into(mImageViewSocialmatic);
		} else {
			Picasso.with(contx)
			.load(mUri)
			.resize(86, 130)
			.into(mImageViewSocialmatic);
		}

	}

	/**
	 * Shows the location state: with mLocationFlag set and a fix, the pin is selected and the city
	 * name is reverse-geocoded into mCityTxt; otherwise the flag is cleared, the pin deselected
	 * and the "no location" text shown. A null location always takes the second branch.
	 */
	private void setLocationStatus(Location location) {

		if ( mLocationFlag == true && location != null ) {
			mLocationFlag = true;

			Drawable bgImg = getResources().getDrawable(R.drawable.pin_share_btn_selector);

			mLocationBtn.setSelected(true);
			mLocationBtn.setBackgroundDrawable(bgImg);
			
			// The geocoded city only overwrites the text while the detected-city view is in use,
			// so it does not replace the view while the user is typing a place.
			if ( mCityTxt.getVisibility() != View.GONE ||
					customLocationText.getVisibility() == View.GONE ) {
				Geocoder gcd = new Geocoder(this, Locale.getDefault());
				List<Address> addresses;
				try {
					addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					// Asks for one result; if the geocoder has nothing, the previous text stays.
					if (addresses.size() > 0) {
						String adress = addresses.get(0).getLocality();
						mCityTxt.setText(adress);
						mCityTxt.setVisibility(View.VISIBLE);
					} 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			mLocationFlag = false;

			Drawable bgImg = getResources().getDrawable(R.drawable.pin_share_btn_selector);

			mLocationBtn.setSelected(false);
			mLocationBtn.setBackgroundDrawable(bgImg);

			mCityTxt.setText(getString(R.string.no_location_share));
		}

		// Clears the busy indicator that GPStStatusReceiver turns on while it waits for a
		// provider.
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Stores a non-null fix as mLastLocation for the upload and re-enables the flag; a null fix
	 * leaves mLastLocation unchanged and shows the no-location state.
	 */
	private void getLocation(Location location) {

		if ( location != null ) {
			Double longitude = location.getLongitude();
			Double latitude = location.getLatitude();
			mLocationFlag = true;
			mLastLocation = location;
		}

		setLocationStatus(location);
	}

	/**
	 * Rebuilds the tag grid with a bold font and tag frame on each cell; tapping a cell removes
	 * that tag through textViewClickListener.
	 */
	@SuppressLint("NewApi")
	private void createListView(int type) {

		int selectedLayout=android.R.layout.simple_dropdown_item_1line;        
		ArrayList<String> aryList = new ArrayList<String>();
		// The adapter gets mListTags itself rather than a copy, so it shows later changes to that
		// list once the grid is rebuilt.
		aryList = mListTags;

		CustomArrayAdapter<String> adp; 

		adp = new CustomArrayAdapter<String>(this, selectedLayout, aryList,"fonts/LucidaGrandeBold.ttf", 0, R.drawable.tag_frame_new);

		grid.setAdapter(adp);

		grid.setOnItemClickListener(new textViewClickListener());
	}

	/**
	 * Shows a message with one OK button; with goCameraFlag set, OK goes to MainActivity with
	 * NEW_TASK and CLEAR_TOP, otherwise it only closes the dialog. Each call in this class passes
	 * false.
	 */
	private void showMsgDialog(String Msg, final boolean goCameraFlag) {

		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

		MyAlertDialog.setTitle("SocialMatic"); 
		MyAlertDialog.setMessage(Msg); 

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 

			public void onClick(DialogInterface dialog, int which)  { 

				if ( goCameraFlag ) {
					Intent intent = new Intent(SharePhotoActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			} 
		}; 

		MyAlertDialog.setNeutralButton("OK", OkClick); 
		MyAlertDialog.show(); 
	}

	/**
	 * Success dialog whose button resets the stored "index" and "top" values to 0 and restarts
	 * MainActivity in a cleared task with no transition.
	 */
	private void showMsgDialogSocialmaticSuccess(String msg) {

		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

		MyAlertDialog.setTitle("SocialMatic"); 
		MyAlertDialog.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.continue_to_flow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(SharePhotoActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				User.SetDataWithKeyAndEncrypt(activity, "index", String.valueOf(0));
				User.SetDataWithKeyAndEncrypt(activity, "top", String.valueOf(0));
				startActivity(i);
				contx.finish();

				//no transition animation
				activity.overridePendingTransition(0, 0);
			}
		});

		MyAlertDialog.show(); 
	}

	/**
	 * Registered by the location button when no usable provider is enabled; on PROVIDERS_CHANGED
	 * it picks the best enabled provider again and, unless none or only "passive" is left, starts
	 * updates and applies the last known fix.
	 */
	public class GPStStatusReceiver extends BroadcastReceiver {
		public static final String GPS_ENABLED_CHANGE_ACTION = "android.location.PROVIDERS_CHANGED";

		@Override
		public void onReceive( Context context, Intent intent ) {
			Log.d(TAG, "GPS Status onReceive");

			setProgressBarIndeterminateVisibility(true);

			// Make an action or refresh an already managed state.
			if (intent.getAction().equals(GPS_ENABLED_CHANGE_ACTION)) {
				Log.d(TAG, "GPS Status Changed");
				bestProvider = mLocationManager.getBestProvider(new Criteria(), true);
				if (null != bestProvider && !bestProvider.equals("passive")){
					mLocationManager.requestLocationUpdates(bestProvider, 0, 0, mLocationListener);
					Location location = mLocationManager.getLastKnownLocation(bestProvider);
					getLocation(location);
				}
			}
		}
	}

	/**
	 * Handles the "upload_photo" response: on 200 a non-null message means the server refused, a
	 * null message with upload "OK" means success; 400 is checked for the duplicate-photo text;
	 * any other status offers a retry. Every branch shown hides the progress dialog, except a 200
	 * reply for some other action.
	 */
	@Override
	public void OnWSRequestComplete(Result res, int resultstatus, String action)  {

		if ( resultstatus == 200 ) {

			if(action.equals("upload_photo")){
				
				String upload = res.upload;
				String message = res.message;
				
				// The server's English message text picks the dialog, so these strings must match
				// it exactly apart from letter case; unknown texts fall back to the generic error.
				if ( message != null ) {
					if ( message.equalsIgnoreCase("A photo with specified photoID and deviceID already exists")) {
						showMsgDialog(getResources().getString(R.string.photo_already_posted), false);
						Generics.HideProgressDialog(smpd);
					} else if ( message.equalsIgnoreCase("authtoken or userID or deviceID o triple containing authtoken-userID-deviceID not found")) {
						showMsgDialog(getResources().getString(R.string.share_triple_not_found), false);
						Generics.HideProgressDialog(smpd);
					} else if ( message.equalsIgnoreCase("An error occurred while handling photo's data") ) {
						showMsgDialog(getResources().getString(R.string.error_photo_data_share), false);
						Generics.HideProgressDialog(smpd);
					} else {
						showMsgDialog(getResources().getString(R.string.error_photo_data_share), false);
						Generics.HideProgressDialog(smpd);
					}
				} else {

					// After a successful upload the social rows become clickable, with listeners
					// that share the same mUri.
					if("OK".equals(upload)){

						Toast.makeText(this, getResources().getString(R.string.upload_photo_succesfully), Toast.LENGTH_SHORT).show();
						isAlreadyShared = true;
						Generics.HideProgressDialog(smpd);

						mSharToFacebook.setClickable(true);
						mShareFacebookImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_facebook_share));
						mSharToTwitter.setClickable(true);
						mShareTwitterImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_twitter_share));
						mSharToBehance.setClickable(true);
						mShareBehanceImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_behance_share));

						mSharToTwitter.setOnClickListener(new TwitterOnClickListener(activity, mUri));
						mSharToFacebook.setOnClickListener(new FacebookOnClickListener(activity, mUri));
						mSharToBehance.setOnClickListener(new BehanceClickListener(activity, mUri));

						// The share button is reused as "back to flow": it resets the stored
						// "index" and "top" to 0 and restarts MainActivity in a cleared task, so
						// the photo cannot be sent a second time from this screen.
						mShareBtn.setText(getResources().getString(R.string.back_to_flow));
						mShareBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent i = new Intent(SharePhotoActivity.this, MainActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								User.SetDataWithKeyAndEncrypt(activity, "index", String.valueOf(0));
								User.SetDataWithKeyAndEncrypt(activity, "top", String.valueOf(0));
								startActivity(i);
								contx.finish();

								//no transition animation
								activity.overridePendingTransition(0, 0);
							}
						});
					} else {
						showMsgDialog(getResources().getString(R.string.error_photo_data_share), false);
						Generics.HideProgressDialog(smpd);
					}

				}
			}

		} 
		else if ( resultstatus == 400 ) {

			// A 400 reply repeats the duplicate-photo check, since the server may send that text
			// with either status.
			String message = res.message;

			if ( message != null && message.equalsIgnoreCase("A photo with specified photoID and deviceID already exists")) {
				showMsgDialog(getResources().getString(R.string.photo_already_posted), false);
				Generics.HideProgressDialog(smpd);
			} else {
				showMsgDialog(getResources().getString(R.string.error_photo_data_share), false);
				Generics.HideProgressDialog(smpd);
			}

		} else {

			Generics.HideProgressDialog(smpd);

			new AlertDialog.Builder(contx)
			.setMessage(contx.getString(R.string.riprova_conn))
			.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Retry clicks the share button again, which runs whatever listener it holds
					// at that moment.
					mShareBtn.performClick();
					dialog.cancel();
				}
			})
			.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			})
			.show();
		}

		// Set after every response, whatever its status or action.
		SMListFragment.can_update_data = false;
	}

	/**
	 * Collects the text after each "#" into a comma-separated list, for example "Sunset #beach
	 * #sea" gives "beach,sea". Text with no "#" gives "", and the last comma is trimmed off.
	 */
	public String ExtractHashTagFromTextIntoStringHashTag(String text) {
		String str = "";

		// Group 1 is either a run of word characters or a run of non-word characters, so each
		// match stops where the character class changes.
		String MY_PATTERN = "#(\\w+|\\W+)";
		Pattern p = Pattern.compile(MY_PATTERN);
		Matcher m = p.matcher(text);
		while(m.find()) {
			str += m.group(1) + ",";
		}

		if( str.equals("") == false) {
			str = str.substring(0, str.length()-1);
		}
		return str;
	}

	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int resultstatus, String action, String action_id) {
	}

	/**
	 * Called when a place suggestion is tapped; the AutoCompleteTextView fills in the text itself,
	 * and this only echoes it in a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String str = (String) parent.getItemAtPosition(position);
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toggles location: switching on hides the typed-place field and restarts updates on the best
	 * enabled provider; switching off clears the flag and shows the "no location" text.
	 */
	private class locationBtnClickListener implements ImageButton.OnClickListener {
		@Override
		public void onClick(View v) {

			if (! mLocationFlag) {
				customLocationText.setVisibility(View.GONE);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) marker_modify_location.getLayoutParams();
				marker_modify_location.setLayoutParams(params);

				mLocationFlag = true;
				
				try { 
					mLocationManager.removeUpdates(mLocationListener);
				} catch (Exception exc) { }

				Criteria criteria = new Criteria();
				bestProvider = mLocationManager.getBestProvider(criteria, true);
				try {
					// "passive" only relays fixes that other apps request, so it is treated like
					// no provider here.
					if (null != bestProvider && !bestProvider.equals("passive")){
						mLocationManager.requestLocationUpdates(bestProvider, 0, 0, mLocationListener);
						Location location = mLocationManager.getLastKnownLocation(bestProvider);
						getLocation(location);
					} else {
						// With no usable provider, a receiver is registered to react when
						// providers change and the system location settings are opened.
						GPStStatusReceiver m_gpsChangeReceiver;
						m_gpsChangeReceiver = new GPStStatusReceiver();
						contx.registerReceiver(m_gpsChangeReceiver, new IntentFilter(GPStStatusReceiver.GPS_ENABLED_CHANGE_ACTION));
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				} catch (Exception e) {
					// If registering for updates throws, the no-location state is shown and the
					// user is sent to the location settings.
					setLocationStatus(null);
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			} else {
				// Turning location off goes through setLocationStatus(null), which also deselects
				// the pin.
				mLocationFlag = false;
				setLocationStatus(null);
				mCityTxt.setText(getString(R.string.no_location_share));
			}
		}
	} 

	/**
	 * Adds the typed tag: empty input is ignored, the text is compared with existing grid labels,
	 * the full text goes to mListTagComplete and a label of at most 9 characters plus "..." goes
	 * to mListTags, for example "photography" becomes "photograp...".
	 */
	private class addTagBtnClickListener implements ImageButton.OnClickListener {
		@Override
		public void onClick(View v) {

			if(mTagEditText.getText().toString().equals(""))
				return;

			boolean isExistFlag = false;
			for (String str : mListTags) {
				if (str.equals(mTagEditText.getText().toString())) {
					isExistFlag = true;
					break;
				}
			}

			if (! isExistFlag) {

				String strAddText = mTagEditText.getText().toString();
				mListTagComplete.add(strAddText);
				if(strAddText.length()>9)
					strAddText = strAddText.substring(0, 9) + "...";
				mListTags.add(strAddText);

				createListView(1);

				mTagEditText.setText("");
			}
		}
	} 

	/**
	 * Removes the tapped label from mListTags by its grid position and rebuilds the grid.
	 */
	private class textViewClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			mListTags.remove(position);
			createListView(1);
		}
	}

	/**
	 * Marks the Socialmatic row as chosen and disabled, shows the tag box, and resets the share
	 * button to the upload listener.
	 */
	private class UploadBtnClickListener implements ImageButton.OnClickListener  {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			
			mSharToSocialmatic.setSelected(true);
			mSharToSocialmatic.setEnabled(false);
			
			mBoxTagElement.setVisibility(View.VISIBLE);
			mShareBtn.setOnClickListener(new ShareBtnClickListener());
		}
	}



	/**
	 * Shows the progress dialog, then validates and builds the upload on a worker thread so that
	 * reading and encoding the file stays off the UI thread; the post and keyboard hiding go back
	 * to the UI thread.
	 */
	private class ShareBtnClickListener implements ImageButton.OnClickListener  {
		@Override
		public void onClick(final View tView) {
			
			SharePhotoActivity.this.smpd.show();
			
			new Thread() {
				
				@Override
				public void run() {
					
					boolean makeCall = true;
					final String description = mDescriptionEditText.getText().toString();
					// An empty or whitespace-only description stops the upload; the trim test
					// alone covers both cases.
					if ( description.equals("") || description.trim().length() == 0 ) {
						makeCall = false;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								smpd.dismiss();
								Toast.makeText(activity, R.string.mandatory_photo_descriptions, Toast.LENGTH_SHORT).show();
							}
						});
					}

					if( makeCall ){
						final String queryUrl = getString(R.string.socialmatic_base_url) + getString(R.string.uploadphoto_url);
						final String strTags = ExtractHashTagFromTextIntoStringHashTag(description);

						// Hashtags from the description are added to the stored suggestion queue
						// and saved back, so later descriptions can suggest them.
						String hashtagString = User.GetDataWithKeyAndEncrypt(activity, "HashTagQueue");
						HashTagQueue hashTagQueue = new HashTagQueue();
						hashTagQueue.convertStringToArraylist(hashtagString);

						StringTokenizer strTkn = new StringTokenizer(strTags, ",");
						while (strTkn.hasMoreTokens()) {
							hashTagQueue.addSuggest(strTkn.nextToken());
						}

						User.SetDataWithKeyAndEncrypt(activity,"HashTagQueue",hashTagQueue.toString());


						// photoID is the last path segment up to its first dot, for example
						// ".../Socialmatic/12345.jpg" gives "12345".
						String photoIDToken = "";
						StringTokenizer tokenizer = new StringTokenizer(mUri.getPath(), "/");
						while(tokenizer.hasMoreTokens())
							photoIDToken = tokenizer.nextToken();
						String photoName = new StringTokenizer(photoIDToken, ".").nextToken();

						final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

						nameValuePairs.add(new BasicNameValuePair("photoID", photoName));
						nameValuePairs.add(new BasicNameValuePair("description", mDescriptionEditText.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("freeTags", strTags));

						// While mCityTxt is visible the last device fix is sent as
						// "latitude,longitude", but only if location is enabled; otherwise the
						// typed place is geocoded, and it is left out if that finds nothing.
						if(mCityTxt.getVisibility() == TextView.VISIBLE)
						{
							if ( mLastLocation != null && mLocationFlag ) {
								Double longitude = mLastLocation.getLongitude();
								Double latitude = mLastLocation.getLatitude();
								String strLocation = latitude + "," + longitude;
								nameValuePairs.add(new BasicNameValuePair("geo-localization", strLocation));
							}
						}
						else
						{
							if(customLocationText.getText()!=null && !customLocationText.getText().toString().equalsIgnoreCase("")){
								GeoPoint customGeo = GeoUtilities.getLocationByAddress(customLocationText.getText().toString());
								if(customGeo != null)
									nameValuePairs.add(new BasicNameValuePair("geo-localization", customGeo.getLatitude() + "," + customGeo.getLongitude()));
							}
						}

						// The whole photo file is sent inline; the array length is the file size
						// cast to int.
						byte[] full_bytes = new byte[(int)fileIn.length()];
						try {
							FileInputStream fileInputStream = new FileInputStream(fileIn);
							fileInputStream.read(full_bytes);
							fileInputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							// Nothing is sent without the photo's bytes.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									smpd.dismiss();
									showMsgDialog(getResources().getString(R.string.error_photo_data_share), false);
								}
							});
							return;
						}
						// Base64.DEFAULT inserts line breaks into the encoded text.
						String img_full = Base64.encodeToString(full_bytes, Base64.DEFAULT);

						nameValuePairs.add(new BasicNameValuePair("byte", img_full));

						// The event id is sent only when the activity was started with
						// EVENT_ID_UPLOAD_PHOTO.
						if ( eventID != null )
							nameValuePairs.add(new BasicNameValuePair("eventID", eventID));

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								// The "upload_photo" action name is what OnWSRequestComplete
								// matches on when the reply arrives.
								WebServiceUtilities.callClassicalPostMethod(SharePhotoActivity.this,
										smpd, "upload_photo",
										activity, queryUrl, nameValuePairs);
								
								InputMethodManager inputManager = (InputMethodManager) contx.
										getSystemService(Context.INPUT_METHOD_SERVICE);

								inputManager.hideSoftInputFromWindow(tView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								
							}
						});

					}
				}
			}.start();
		}
	}

	/**
	 * The activity is registered as a listener in onCreate, but its callbacks do nothing; fixes
	 * reach getLocation only through myLocationListener.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Forwards each non-null fix to getLocation, which stores it and refreshes the city text; the
	 * location button and GPStStatusReceiver register it, and onPause removes it.
	 */
	private class myLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if ( location != null ) {
				getLocation(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

}
