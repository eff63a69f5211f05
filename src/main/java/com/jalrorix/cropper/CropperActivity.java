/*
 * Lets the user crop a photo and then sends the result to the right place for the screen that
 * opened it. onCreate reads the intent extras (image path or URL, caller name, crop type and
 * editor flag) and sets up the ratio buttons. onResume either decodes a file image at a reduced
 * sample size or starts DownloadImageTask, then sets the starting aspect ratio on cropImageView.
 * successListener either writes a scaled JPEG under DCIM and hands it to the editor or share
 * screen, or passes the source Uri with the crop rectangle back to the caller. Editor results
 * arrive in onActivityResult, and profile uploads finish in OnWSRequestComplete; activity_call,
 * type_crop, canAviary, position and the two bitmap fields are the state these steps share.
 */
package com.jalrorix.cropper;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.behance.sdk.edmodo.cropper.CropImageView;
import com.jalrorix.authentication.EditProfileActivity;
import com.jalrorix.authentication.RegisterActivity;
import com.jalrorix.camera.PreviewActivity;
import com.jalrorix.camera.SM_CameraActivity;
import com.jalrorix.event.NewEvent;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.offers.NewOffer;
import com.jalrorix.services.WebService;
import com.jalrorix.share.SharePhotoActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.utilities.CommonUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the web-service callback interface so the upload started in UpdateProfilePhotoFromWS
 * reports back to OnWSRequestComplete on this activity.
 */
public class CropperActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface{
	/** TAG for debug */
	private static final String TAG = "CropperActivity";
	/** debug */
	private static final boolean DEBUG = true;
	public static final String KEY_DATA = "data";

	/**
	 * Intent extra names read in onCreate; for IS_URL and CAN_AVIARY only the presence of a string
	 * value matters, never its content.
	 */
	private final String TYPE_TO_CROP = "TYPE_TO_CROP";
	private final String ACTIVITY = "ACTIVITY";
	private final String IS_URL = "IS_URL";
	private final String CAN_AVIARY = "CanAviary";
	/**
	 * Crop types with a fixed ratio: avatar gives a square crop and flow a 5:1 band, and with the
	 * editor on both also hide the ratio toggles.
	 */
	private final String PROFILE_PHOTO_TYPE = "avatar";
	private final String FLOW_PHOTO_TYPE = "flow";
	/**
	 * Request code for the editor launch, matched in onActivityResult for both the success and the
	 * cancel case.
	 */
	private static final int ACTION_REQUEST_FEATHER = 100;

	/**
	 * Subfolder under the public DCIM directory where successListener writes the cropped JPEG.
	 */
	private static String path_camera = "Socialmatic/";
	private static String path_temp = "Camera/";

	/**
	 * Bundle keys under which onSaveInstanceState keeps the two ratio fields across recreation.
	 */
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

	/**
	 * Filled by onResume or DownloadImageTask and passed together with the bitmap to
	 * cropImageView.setImageBitmap.
	 */
	private ExifInterface exif;
	private int mAspectRatioX = 3;

	private int mAspectRatioY = 2;

	private Uri mUri = null;
	private String sUrl = "";
	private CropImageView cropImageView;
	private Bitmap croppedImage;
	private LinearLayout cropp_container, container_action;
	private Toolbar my_toolbar;
	private ImageButton undoneBtn, successBtn, crop2x3Btn, crop3x2Btn;
	/**
	 * Uri read by UpdateProfilePhotoFromWS; set from mUri before an upload, or to the edited file
	 * after the editor returns.
	 */
	private Uri sUri = null;
	private ActionBar actionBar;
	private CropperActivity contx;
	/**
	 * Caller name from the ACTIVITY extra; null selects the camera-flow routes (share screen on
	 * success, camera screen on back).
	 */
	private String activity_call, fileName;
	/**
	 * is3x2enabled records which toggle is active, so a tap on the ratio already in use does
	 * nothing; canAviary adds the editor step after cropping.
	 */
	private boolean is3x2enabled = true, canAviary = false;
	/**
	 * urlImage is set only when no ImageURI extra came, and then onResume loads nothing at all.
	 */
	private String type_crop = "", urlImage;
	private boolean is_url = false; // determina se usare l'url come sorgente o
									// il path stesso
	private Bitmap loadedImage;
	/**
	 * Holds "h", "v" or empty; it picks the 900x600 or 600x900 output scaling in successListener,
	 * and empty leaves the crop at its own size.
	 */
	private String position = "";
	/**
	 * Progress dialog passed to the upload call and hidden again in OnWSRequestComplete.
	 */
	private SocialmaticProgressDialog pd;
	/**
	 * Forwarded to the share or preview screen after the editor returns.
	 */
	private String eventID = null;
	private File pathPictures;
	/**
	 * JPEG written in successListener and also the editor's output target; onActivityResult sends
	 * it on, or deletes it when editing is cancelled.
	 */
	private File mOutputFilePath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is only logged; the activity stays open with whatever views
		// were bound before the exception.
		try {
			Log.d(TAG,"onCreate");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_cropper);
			String mtitle = getResources().getString(R.string.cropper);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				Intent i = getIntent();
				if(i.hasExtra("EVENT_ID_UPLOAD_PHOTO"))
				{
					eventID = i.getStringExtra("EVENT_ID_UPLOAD_PHOTO");
				}
				String strImageUri = i.getStringExtra("ImageURI");
				Log.d("Socialmatic Mobile App","fileUri received from Cropper path" + strImageUri);
				activity_call = i.getStringExtra(ACTIVITY);
				
				String tmp_aviary = i.getStringExtra(CAN_AVIARY);
				// Any non-null string turns the editor on, whatever its value.
				if (tmp_aviary != null)
					canAviary = true;
				
				String tmp_is_url = i.getStringExtra(IS_URL);
				if (tmp_is_url != null)
					is_url = true;

				String tmp_crop = i.getStringExtra(TYPE_TO_CROP);
				if (tmp_crop != null) {
					type_crop = tmp_crop;
					// Avatar crops never go to the editor, even when CAN_AVIARY was sent.
					if (type_crop.equals(PROFILE_PHOTO_TYPE))
						canAviary = false;
				}
				String mLocaleData = i.getStringExtra("titolo");
				if (strImageUri != null) {
					Log.i(TAG,strImageUri);
					if (is_url) {
						sUrl = strImageUri;
					} else {
						if (strImageUri.startsWith("file://")) {
							mUri = Uri.parse(strImageUri);
						} else {
							String uri = "file://" + strImageUri;
							mUri = Uri.parse(uri);
						}
					}
				} else
					urlImage = i.getStringExtra("urlImage");
			}

			contx = this;
			pd = new SocialmaticProgressDialog(contx);
			my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
			setSupportActionBar(my_toolbar);
			if (my_toolbar != null) {
				my_toolbar
						.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
				getSupportActionBar().setTitle(R.string.crop_your_photo);
			}

			cropp_container = (LinearLayout) findViewById(R.id.cropper_centerLayout);
			container_action = (LinearLayout) findViewById(R.id.container_action);
			undoneBtn = (ImageButton) findViewById(R.id.cropper_cancelBtn);
			undoneBtn.setOnClickListener(undoneListener);
			successBtn = (ImageButton) findViewById(R.id.cropper_successBtn);

			crop2x3Btn = (ImageButton) findViewById(R.id.button_crop_2_3);
			crop3x2Btn = (ImageButton) findViewById(R.id.button_crop_3_2);

			// The toggles and undo button stay visible only for editor crops that are neither
			// avatar nor flow, and for offer or event crops without the editor; otherwise all
			// three are hidden. The "23" and "32" tags are what toggleCrop compares.
			if (canAviary) {
				if (type_crop.equals(PROFILE_PHOTO_TYPE)
						|| type_crop.equals(FLOW_PHOTO_TYPE)) {
					crop2x3Btn.setVisibility(View.GONE);
					crop3x2Btn.setVisibility(View.GONE);
					undoneBtn.setVisibility(View.GONE);
				} else {
					crop2x3Btn.setTag("23");
					crop2x3Btn.setOnClickListener(toggleCrop);
					crop3x2Btn.setTag("32");
					crop3x2Btn.setOnClickListener(toggleCrop);
				}
			} else {
				if (type_crop.equals("offer") || type_crop.equals("event")) {
					crop2x3Btn.setTag("23");
					crop2x3Btn.setOnClickListener(toggleCrop);
					crop3x2Btn.setTag("32");
					crop3x2Btn.setOnClickListener(toggleCrop);
				} else {
					crop2x3Btn.setVisibility(View.GONE);
					crop3x2Btn.setVisibility(View.GONE);
					undoneBtn.setVisibility(View.GONE);
				}
			}
			// Base directory for the JPEG written in successListener.
			pathPictures = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// Cleared so a reload starts without a scaling choice until the image bounds are measured.
		position = "";
		try {
			if (urlImage == null) {
				// Initialize components of the app
				cropImageView = (CropImageView) findViewById(R.id.CropImageView);
				// Drops any bitmap from an earlier resume before a new one is decoded.
				cropImageView.setImageBitmap(null);

				Log.i(TAG, "isURL");
				// URL sources are fetched off the main thread, and the crop area stays hidden
				// until the download task shows it again.
				if (is_url) {
					String str_url = sUrl;
					cropp_container.setVisibility(View.GONE);
					new DownloadImageTask().execute(str_url);
				} else {

					ContentResolver cr = getContentResolver();
					InputStream in = cr.openInputStream(mUri);

					// pre caricamento foto per ottenere width e height
					BitmapFactory.Options options = new BitmapFactory.Options();
					// get decoded bitmap to get width and height
					options.inJustDecodeBounds = true;
					// A bounds-only decode fills outWidth and outHeight without allocating pixels,
					// so the sample size can be chosen before the real decode.
					BitmapFactory.decodeStream(in, null, options);
					// Starts from landscape; the block after the full decode sets the toggles
					// again to match the final position.
					crop3x2Btn.setSelected(true);
					position = "h";
					crop2x3Btn.setSelected(false);

					int height_ph = options.outHeight;
					int width_ph = options.outWidth;

					//verifica se l'immagine caricata è una orizzontale
					if(width_ph>height_ph && width_ph<900)
					{
						position = "h";				
					}
					//verifica se l'immagine caricata è una verticale
					else if(width_ph<height_ph && height_ph<600)
					{
						position = "v";	
					}

					int in_sample = 1;
					// Sample target by caller: a null or unlisted caller gets a square of the
					// screen's short side, offer and event callers 1024x768, and edit-profile and
					// register callers 720x720.
					if (activity_call == null || (!activity_call.equals("EditProfileActivity") && !activity_call.equals("RegisterActivity") && !activity_call.equals("NewOffer") && !activity_call.equals("NewEvent"))) {
						// campiona sul lato corto dello schermo
						Display display = getWindowManager().getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						// Short side of the display, e.g. 1080 on a 1080x1920 screen.
						int width = size.x >= size.y ? size.y : size.x;
						in_sample = Graphics.CalculateInSampleSize(options, width, width);
					} else if (!activity_call.equals("EditProfileActivity") && !activity_call.equals("RegisterActivity") && !activity_call.equals("EventDetail")) {
						in_sample = Graphics.CalculateInSampleSize(options, 1024, 768);
					} else {
						in_sample = Graphics.CalculateInSampleSize(options, 720, 720);
					}
					
					Log.d(TAG, "insample " + in_sample+",height_ph:"+height_ph+",width_ph:"+width_ph);
					// inSampleSize states how much to reduce the size of
					// the image EG. inSampleSize == 4 returns an image that
					// is
					// 1/4 the original size in memory
					options.inSampleSize = in_sample;
					// now decode bitmap for real
					options.inJustDecodeBounds = false;

					// The bounds decode used up the stream, so it is closed and reopened for the
					// full decode.
					in.close();
					in = cr.openInputStream(mUri);
					try {
						loadedImage = BitmapFactory.decodeStream(in, null, options);
					} finally {
						in.close();
					}

					// EXIF is read from the file path, which relies on mUri being the file Uri
					// built in onCreate.
					exif = new ExifInterface(mUri.getPath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					Log.d(TAG,"Exif: " + orientation);
					cropImageView.setImageBitmap(loadedImage, exif);
					// Avatar crops are square, flow crops are 5:1, and everything else starts at
					// 3:2, or 2:3 when position is "v". is3x2enabled and the toggles are reset to
					// match, so the first tap on the other ratio takes effect.
					if (type_crop.equals(PROFILE_PHOTO_TYPE))
						cropImageView.setAspectRatio(1, 1);
					else if (type_crop.equals(FLOW_PHOTO_TYPE))
						cropImageView.setAspectRatio(5, 1);
					else if (position.equals("v"))
						cropImageView.setAspectRatio(2, 3);
					else
						cropImageView.setAspectRatio(3, 2);
					is3x2enabled = !position.equals("v");
					crop3x2Btn.setSelected(is3x2enabled);
					crop2x3Btn.setSelected(!is3x2enabled);
					cropImageView.setFixedAspectRatio(true);
										


					// The confirm button gets its listener only once the bitmap is in place, so if
					// the first load fails it has no listener.
					successBtn.setOnClickListener(successListener);
				}

			}
		} catch (FileNotFoundException ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
		} catch (IOException ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.e(TAG, e.toString());
			if (croppedImage != null) {
				croppedImage.recycle();
				croppedImage = null;
			}
			if (loadedImage != null) {
				loadedImage.recycle();
				loadedImage = null;
			}
		}
	}

	// ripristina il ritaglio 3:2
	View.OnClickListener undoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Also sets position back to "h", so the saved JPEG is scaled to 900x600.
			crop3x2Btn.setSelected(true);
			crop2x3Btn.setSelected(false);
			cropImageView.setAspectRatio(3, 2);
			is3x2enabled = true;
			position = "h";
		}
	};

	// alterna il ritaglio tra 2:3 (verticale) e 3:2 (orizzontale)
	View.OnClickListener toggleCrop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each branch runs only when the tapped ratio is not already active, so repeated taps
			// on the same button are ignored; position follows the ratio for the output scaling.
			if (((String) v.getTag()).equals("23") && is3x2enabled) {
				crop2x3Btn.setSelected(true);
				crop3x2Btn.setSelected(false);
				cropImageView
						.setAspectRatio(2, 3);
				position = "v";
				is3x2enabled = false;
			} else if (((String) v.getTag()).equals("32") && !is3x2enabled) {
				crop2x3Btn.setSelected(false);
				crop3x2Btn.setSelected(true);
				cropImageView
						.setAspectRatio(3, 2);
				position = "h";
				is3x2enabled = true;
			}
		}
	};

	/* scarica l'immagine dall'url e la carica nel cropper */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Runs off the main thread and stores the bitmap in loadedImage as well as returning it;
		 * onPostExecute reads the field.
		 */
		@Override
		protected Bitmap doInBackground(String... urls) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			String urldisplay = urls[0];
			try {
				setProgressBarIndeterminateVisibility(true);
				// Decoded at full size with no sampling step, unlike the file path in onResume.
				options.inJustDecodeBounds = false;

				try {
					// The orientation lookup is best effort: any error is logged and the download
					// still runs.
					exif = new ExifInterface(urldisplay);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					Log.d(TAG,"Exif: " + orientation);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

				InputStream in = new URL(urldisplay).openStream();
				try {
					loadedImage = BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}

			} catch (Exception e) {
				Log.e(TAG, "image download error");
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return loadedImage;

		}

		/**
		 * Hides the row of action buttons until the image is in place.
		 */
		protected void onPreExecute() {
			container_action.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			cropImageView.setImageBitmap(loadedImage, exif);
			
			// Ratio and visibility are applied on the main thread 500 ms after the bitmap is set.
			// Avatar and flow get the same ratios as in onResume, but every other type gets 3:2,
			// and position stays empty, so the saved crop is not rescaled.
			Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() { 
		         public void run() { 
		        	 cropImageView.setFixedAspectRatio(true);
		        	 if (type_crop.equals(PROFILE_PHOTO_TYPE))
		        		 cropImageView.setAspectRatio(1, 1);
		        	 else if (type_crop.equals(FLOW_PHOTO_TYPE))
		        		 cropImageView.setAspectRatio(5, 1);
		        	 else
		        		 cropImageView.setAspectRatio(3, 2);
				     setProgressBarIndeterminateVisibility(false);
				     cropp_container.setVisibility(View.VISIBLE);
				     container_action.setVisibility(View.VISIBLE);
				     
		         } 
		    }, 500);
			successBtn.setOnClickListener(successListener);
		}
	}	

	// action click sul button success
	View.OnClickListener successListener = new View.OnClickListener() {
		public void onClick(View v) {

			try {	
				// An IllegalArgumentException from anywhere in this handler ends in the alert
				// dialog below.
				croppedImage = cropImageView.getCroppedImage();
				Uri uriTarget = null;
				// When the editor is allowed, or the caller is outside the four named screens, a
				// scaled JPEG is written to DCIM/Socialmatic/<millis>.jpg. For the others
				// uriTarget stays null, and the crop travels as coordinates on the original image.
				if (canAviary || activity_call == null || (!activity_call.equals("EditProfileActivity") && !activity_call.equals("RegisterActivity") && !activity_call.equals("NewOffer") && !activity_call.equals("NewEvent"))) {
					// With "h" the crop is scaled to 900x600 and with "v" to 600x900, without
					// filtering; an empty position, as after a URL download, keeps the cropped
					// size.
					if(!position.equals(""))
					{
						if(position.equals("h"))
						{
							croppedImage=Bitmap.createScaledBitmap(croppedImage, 900, 600, false);
						}
						else if (position.equals("v"))
						{
							croppedImage=Bitmap.createScaledBitmap(croppedImage, 600, 900, false);
						}
					}
					DateFormat.format("yyyyMMddHHmmss", new Date().getTime());

					// The file name is the current time in milliseconds followed by .jpg.
					fileName = System.currentTimeMillis() + ".jpg";
					mOutputFilePath = new File(pathPictures, path_camera + fileName);
					// This creates DCIM/Socialmatic on first use. A failed write below is logged
					// and the tap goes no further.
					mOutputFilePath.getParentFile().mkdirs();
					uriTarget = Uri.fromFile(mOutputFilePath);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Encoded as a quality-100 JPEG in memory first, then copied into the file
					// through the ContentResolver.
					croppedImage.compress(Bitmap.CompressFormat.JPEG,100,baos);
					byte[] bitmapArray = baos.toByteArray();
					try {
						OutputStream imageFileOS = getContentResolver().openOutputStream(uriTarget);
						imageFileOS.write(bitmapArray);
						imageFileOS.flush();
						imageFileOS.close();

						baos.flush();
						baos.close();

					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
						ex.printStackTrace();
						return;
					}
				}
				// The editor comes first, before any caller check, so with canAviary the saved
				// file is edited and the caller routing happens later in onActivityResult.
				if (canAviary) {
					try {
						Intent newIntent = new AviaryIntent.Builder(contx)
								.setData(uriTarget)
								.withOutput(Uri.parse("file://" + mOutputFilePath.getAbsolutePath()))
								.withOutputFormat(Bitmap.CompressFormat.JPEG)
								.withOutputQuality(100)
								.withToolList(CommonUtilities.TOOLS)
								.build();
						
						// Extra passed to the editor with 900, the long side of the scaled crop.
						newIntent.putExtra("max-image-size", 900);
						startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
						contx.overridePendingTransition(0, 0);
						
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
						ex.printStackTrace();
					}
				}
				else if (activity_call == null) {
					Intent intent = new Intent(CropperActivity.this,
							SharePhotoActivity.class);
					intent.setData(uriTarget);
					startActivity(intent);
					contx.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

				} else if (activity_call.equals("NewOffer") || activity_call.equals("NewEvent")) {
					Intent intent;
					if (activity_call.equals("NewOffer"))
					{
						intent = new Intent(contx, NewOffer.class);
					}else {
						intent = new Intent(contx, NewEvent.class);
					}
					sUri = mUri;
					RectF r = cropImageView.getActualCropRect();
					String coord = r.left + ":"
							+ r.top + ":" + r.width() + ":"
							+ r.height();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ImageURI", mUri.toString());
					intent.putExtra("COORD", coord);
					startActivity(intent);
					contx.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
				else if (activity_call.equals("RegisterActivity")) {
					sUri = mUri;
					RectF r = cropImageView.getActualCropRect();

					String xSize = null;
					String ySize = null;
					if (type_crop.equals(PROFILE_PHOTO_TYPE)) {
						xSize = String.valueOf(r.width());
						ySize = String.valueOf(r.height());
					}
					String coord = r.left + ":" + r.top + ":" + xSize + ":"
							+ ySize;
					
					
					// libera la memoria delle bitmap
					loadedImage.recycle();
					croppedImage.recycle();
					System.gc();
					
					Intent result = new Intent();
					result.putExtra("COORD", coord);
					result.setData(mUri);
					setResult(RESULT_OK, result);				
					finish();
					contx.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					
				} else if (activity_call.equals("EditProfileActivity")) {
					sUri = mUri;
					UpdateProfilePhotoFromWS();
				} else {
					Intent intent = new Intent(CropperActivity.this,
							SharePhotoActivity.class);
					intent.setData(uriTarget);
					startActivity(intent);
					contx.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				Log.e(TAG, e.toString());
				if (croppedImage != null) {
					croppedImage.recycle();
					croppedImage = null;
				}
				if (loadedImage != null) {
					loadedImage.recycle();
					loadedImage = null;
				}
			} catch (IllegalArgumentException ex) {
				Log.d(TAG, "ILLEGAL ARGUMENT EXCEPTION");
				AlertDialog.Builder builder = new AlertDialog.Builder(contx);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.crop_illegal_arg);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try
		{
			// Only editor results are handled; results for any other request code are ignored.
			if (resultCode == RESULT_OK) {
				if (requestCode == ACTION_REQUEST_FEATHER) {
					if (data != null) {
						Bundle extra = data.getExtras();
						if (extra != null) {
							extra.getBoolean("bitmap-changed");
						}
					}
					
					// The bitmaps and the crop view reference are released before leaving;
					// onResume looks the view up again by id if this screen comes back.
					if(loadedImage!=null) { loadedImage.recycle(); loadedImage=null; }
					if(croppedImage!=null) { croppedImage.recycle(); croppedImage=null; }
					if (cropImageView != null) {
						cropImageView.setImageBitmap(null);
						cropImageView = null;
					}
					
					Uri uriTarget = Uri.fromFile(mOutputFilePath);
					Intent intent=null;

					// After editing, a null caller goes to the share screen, offer, event and
					// register callers are brought back with REORDER_TO_FRONT, and any other
					// caller goes to the preview screen; eventID is added only on the share and
					// preview routes.
					if (activity_call == null) {
						intent = new Intent(CropperActivity.this,
								SharePhotoActivity.class);
						if(eventID!=null)
						{
							intent.putExtra("EVENT_ID_UPLOAD_PHOTO", eventID);
						}
					} else if (activity_call.equals("NewOffer")) {
						intent = new Intent(contx, NewOffer.class);
						sUri = uriTarget;
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					} else if (activity_call.equals("NewEvent")) {
						intent = new Intent(contx, NewEvent.class);
						sUri = uriTarget;
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					
					else if (activity_call.equals("RegisterActivity")) {
						intent = new Intent(contx, RegisterActivity.class);
						sUri = uriTarget;
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					} 
					else {
						intent = new Intent(CropperActivity.this,PreviewActivity.class);
						if(eventID!=null)
						{
							intent.putExtra("EVENT_ID_UPLOAD_PHOTO", eventID);
						}
					}

					// The edited file's Uri is the data on every route.
					intent.setData(uriTarget);
					startActivity(intent);
				}
			} 
			else if (resultCode == RESULT_CANCELED) {
				if (requestCode == ACTION_REQUEST_FEATHER) {
					// Set to null after deletion, so the field no longer names the removed file.
					if (mOutputFilePath != null) {
						// Aviary annullato: elimina il file di output
						DeleteFileNoThrow(mOutputFilePath.getAbsolutePath());
						mOutputFilePath = null;
					}
				}
			}
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * Returns true only when the file existed and was deleted; a missing file, a failed delete or
	 * a NullPointerException all give false.
	 */
	private boolean DeleteFileNoThrow(String path) {
		try {
			final File file = new File(path);

			if (file.exists())
				return file.delete();
		} catch (NullPointerException e) {
			return false;
		}

		return false;
	}

	/**
	 * The toolbar's home arrow acts like the back key.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean check = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			BackFunction();
			check = true;
			break;
		default:
			check = super.onOptionsItemSelected(item);
		}
		return check;
	}

	@Override
	public void onBackPressed() {
		BackFunction();
	}

	/**
	 * Releases the bitmaps and the crop view first, then leaves by caller: a null caller goes to
	 * the camera screen through Generics.StartActivity, the register caller also gets
	 * RESULT_CANCELED, and the other listed callers finish with no transition animation.
	 */
	public void BackFunction() {
		position = "";
		if(loadedImage!=null) { loadedImage.recycle(); loadedImage=null; }
		if(croppedImage!=null) { croppedImage.recycle(); croppedImage=null; }
		if (cropImageView != null) {
			cropImageView.setVisibility(View.GONE);
			cropImageView.setImageBitmap(null);
			cropImageView = null;
		}
		System.gc();
		if (activity_call == null) {
			Generics.StartActivity(contx, SM_CameraActivity.class);
		} else if (activity_call.equals("SMListFragment")) {
			super.onBackPressed();
			finish();
			contx.overridePendingTransition(0, 0);
		} else if (activity_call.equals("NewOffer") || activity_call.equals("NewEvent")) {
			super.onBackPressed();
			finish();
			contx.overridePendingTransition(0, 0);
		} 
		else if(activity_call.equals("EditProfileActivity")) {
			super.onBackPressed();
			finish();
			contx.overridePendingTransition(0, 0);
		} 
		else if (activity_call.equals("SM_CameraActivity")) {
			super.onBackPressed();
			finish();
			contx.overridePendingTransition(0, 0);
		} 
		else if (activity_call.equals("SMGallery")) {
			super.onBackPressed();
			finish();
			contx.overridePendingTransition(0, 0);
		} 
		else if (activity_call.equals("LocaleGallery")) {
			super.onBackPressed();
			finish();
			contx.overridePendingTransition(0, 0);
		}  
		else if (activity_call.equals("RegisterActivity")) {
			super.onBackPressed();
			setResult(RESULT_CANCELED);
			finish();
			contx.overridePendingTransition(0, 0);
		} 
		
		else if (activity_call.equals("EventDetail")) {
			super.onBackPressed();
			finish();
			contx.overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onDestroy() {
		// Releases any bitmaps still held; any exception is logged and not passed on.
		try {
			Log.d(TAG,"onDestroy");
			super.onDestroy();
			if(loadedImage!=null) { loadedImage.recycle(); loadedImage=null; }
			if(croppedImage!=null) { croppedImage.recycle(); croppedImage=null; }
			
			System.gc();
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onDestroy (" + e.toString() + ")");
			e.printStackTrace();
		}
	}

	// aggiornamento della foto profilo dall'indirizzo di memoria
	private void UpdateProfilePhotoFromWS() {
		try{
			// Decodes the source file again at a 720x720 sample target, turns it upright from the
			// EXIF orientation, encodes it as a base64 JPEG and posts it with the crop rectangle;
			// the reply arrives in OnWSRequestComplete with action UPDATE_PHOTO_PROFILE.
			if (sUri != null) {
				ExifInterface exif = new ExifInterface(sUri.getPath());
				// With -1 as the default, a missing tag matches none of the rotation cases below.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

				// Ottimizzazione caricamento immagine in memoria per evitare
				// crash su dispositivi scarsi!
				BitmapFactory.Options options = new BitmapFactory.Options();// Create
																			// object
																			// of
																			// bitmapfactory's
																			// option
																			// method
				// DISPLAY REQUIREMENT get decoded bitmap to get width and
				// height
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(sUri.getPath(), options);

				// now calculate in_sample
				int in_sample = Graphics.CalculateInSampleSize(options, 720, 720);

				// inSampleSize states how much to reduce the size of the
				// image EG. inSampleSize == 4 returns an image that is 1/4
				// the original size in memory
				options.inSampleSize = in_sample;
				// now decode bitmap for real
				options.inJustDecodeBounds = false;

				if (DEBUG)
					Log.d("Register in_sample", "" + in_sample);

				loadedImage = BitmapFactory.decodeFile(sUri.getPath(), options);

				// Only the three pure rotations are applied, and any other orientation value
				// leaves the bitmap as decoded; e.g. ROTATE_90 turns an 800x600 decode into
				// 600x800.
				if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)
						|| (orientation == ExifInterface.ORIENTATION_ROTATE_270)
						|| (orientation == ExifInterface.ORIENTATION_ROTATE_180)) {
					Matrix matrix = new Matrix();
					if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
						matrix.postRotate(180);
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
						matrix.postRotate(90);
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
						matrix.postRotate(270);
					loadedImage = Bitmap.createBitmap(loadedImage, 0, 0,
							loadedImage.getWidth(), loadedImage.getHeight(),
							matrix, true);
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				String photoBase64String = Base64.encodeToString(
						baos.toByteArray(), Base64.DEFAULT);

				baos.flush();
				baos.close();

				// Released once the base64 string holds the image data.
				loadedImage.recycle();
				loadedImage = null;
				String photoKey = null;
				String rszKey = null;
				String xSize = null;
				String ySize = null;

				// The rectangle is read from the crop view still on screen, before
				// OnWSRequestComplete clears that view.
				RectF r = cropImageView.getActualCropRect();
				// The keys depend on the crop type: avatar uses profile_photo and
				// profile_photo_rsz, flow uses flow_photo and flow_photo_rsz, and any other type
				// leaves both keys and sizes null.
				if (type_crop.equals(PROFILE_PHOTO_TYPE)) {
					photoKey = "profile_photo";
					rszKey = "profile_photo_rsz";

					xSize = String.valueOf(r.width());
					ySize = String.valueOf(r.height());
				}
				if (type_crop.equals(FLOW_PHOTO_TYPE)) {
					photoKey = "flow_photo";
					rszKey = "flow_photo_rsz";

					xSize = String.valueOf(r.width());
					ySize = String.valueOf(r.height());
				}

				// Same left:top:width:height layout as the offer and register routes, e.g.
				// 12.0:40.0:600.0:600.0.
				String coord = r.left + ":" + r.top + ":" + xSize + ":"
						+ ySize;

				JSONObject param_json = new JSONObject();

				try {
					param_json.put(rszKey, coord);
					param_json.put(photoKey, photoBase64String);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// VERSIONE POST
				String json_param = "[" + param_json.toString() + "]";
				if (DEBUG)
					Log.d(TAG, "UpdateProfilePhotoFromWS");

				String url = getResources().getString(R.string.socialmatic_base_url) + getResources().getString(R.string.update_user_info_url);
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("updated_fields",json_param));
				// Posted with the progress dialog, the action name the callback receives, and this
				// activity as the callback.
				WebServiceUtilities.callClassicalPostMethod(CropperActivity.this,
						pd, "UPDATE_PHOTO_PROFILE", this, url,
						nameValuePairs);
				
				
			}
		} catch (Exception e) {
			Log.e(TAG, "errore nel UpdateProfilePhotoFromWS: " + e.toString());
		}
	}

	@Override
	public void OnWSRequestComplete(Result driver, int code, String action) {
		try {
			System.gc();
			Log.d(TAG,"OnWSRequestComplete " + action + "," + code);

			// Code 0 and code 1 show the server and connection failure alerts; 200 returns to the
			// profile screen with AGGIORNATO set to "true" and closes this one.
			if (code == 0) // server KO
			{
				Generics.ShowAlertDialog(contx,
						getString(R.string.server_ko));
				Generics.HideProgressDialog(pd);
			} else if (code == 1) // connection KO
			{
				Generics.ShowAlertDialog(contx,
						getString(R.string.connect_ko));
				Generics.HideProgressDialog(pd);
			} else if (code == 200)
			{
				Generics.HideProgressDialog(pd);

				Intent intent = new Intent(contx,EditProfileActivity.class);
				intent.putExtra("AGGIORNATO", "true");
				// CLEAR_TOP removes any screens above an existing profile screen instance in the
				// task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cropImageView.setImageBitmap(null);
				cropImageView = null;
				startActivity(intent);
				finish();
				
			}
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + e.toString()
					+ ")");
		}

	}

	/**
	 * Left empty; this screen acts only on OnWSRequestComplete.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int code,
			String action, String id_user) {

	}
}
