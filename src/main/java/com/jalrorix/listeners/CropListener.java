package com.jalrorix.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.behance.sdk.edmodo.cropper.CropImageView;
import com.jalrorix.authentication.EditProfileActivity;
import com.jalrorix.authentication.RegisterActivity;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.ImageInfos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click listener that loads an image, either as a passed bitmap, from a URL or from a local file,
 * and shows it in a crop dialog. On confirm it stores the full photo plus the crop rectangle as
 * JSON under ACTION and starts the activity named by actCall.
 */
public class CropListener implements OnClickListener {

	// vars
	private static final String TAG = "CropListener";
	private static final String ACTION = "ACTION";
	private static final boolean DEBUG = true;
	private boolean isURL;
	private String fullUrl;
	private Activity activity;
	private ImageView mChangePhotoImageview, imgview;
	private Bitmap bitmapToCrop = null;
	private Bitmap tempBitmap = null;
	private Bitmap thumb = null;
	private int step = 5;
	private String actCall;
	private String profile, json_string;
	private ProgressBar pb;
	private TextView titolo;
	private String titolo_text = "";
	// classes
	private ImageInfos imgInfos = null;
	private Graphics graph = null;
	private Dialog dialog;
	private boolean is_running = false;
	private String typeToCrop;

	/**
	 * costruttore
	 * 
	 * @param activity
	 * @param imgbitmap
	 * @param imgInfos
	 * @param imageView
	 * @param tit
	 */
	public CropListener(Activity activity, Bitmap imgbitmap, ImageInfos imgInfos, ImageView imageView, String tit) {
		(this.activity) = activity;
		(this.mChangePhotoImageview) = imageView;
		this.bitmapToCrop = imgbitmap;
		this.imgInfos = imgInfos;
		dialog = new Dialog(activity, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		dialog.setContentView(R.layout.profile_img_crop);
		SetupCancelListener();
	}

	public CropListener(Activity activity, Bitmap imgbitmap, ImageInfos imgInfos, ImageView imageView, String tit, ProgressBar pb, ImageView imgV) {
		(this.activity) = activity;
		(this.mChangePhotoImageview) = imageView;
		this.bitmapToCrop = imgbitmap;
		this.imgInfos = imgInfos;
		(this.imgview) = imgV;
		(this.pb) = pb;
		dialog = new Dialog(activity, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		dialog.setContentView(R.layout.profile_img_crop);
		SetupCancelListener();
	}

	/**
	 * costruttore
	 * 
	 * @param activity
	 * @param fullUrl
	 */
	public CropListener(Activity activity, String fullUrl, boolean fromSdCard, String typeToCrop, String tit) {
		(this.activity) = activity;
		mChangePhotoImageview = (ImageView) (this.activity).findViewById(R.id.avatar);
		this.fullUrl = fullUrl;
		this.isURL = fromSdCard;
		this.typeToCrop = typeToCrop;
		titolo_text = tit;
		// inizializzo il dialog
		dialog = new Dialog(activity, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		dialog.setContentView(R.layout.profile_img_crop);
		// Runs on back-key cancel and when the image could not be loaded. Like the back button it
		// clears is_running, so the next click loads the image again; unlike it, it does not
		// recycle tempBitmap.
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// assegno
				Log.d(TAG, "cancel");
				is_running = false;
			}
		});
	}

	/**
	 * costruttore
	 */
	public CropListener(Activity activity, String fullUrl, boolean fromSdCard, String typeToCrop, String actCall, int step, String profile2, String json_string2, String tit, ProgressBar pb,
			ImageView imgview) {

		(this.step) = step;
		this.profile = profile2;
		this.json_string = json_string2;
		(this.activity) = activity;
		mChangePhotoImageview = (ImageView) (this.activity).findViewById(R.id.avatar);
		this.fullUrl = fullUrl;
		this.isURL = fromSdCard;
		(this.actCall) = actCall;
		this.typeToCrop = typeToCrop;
		titolo_text = tit;
		this.imgview = imgview;
		this.pb = pb;
		// inizializzo il dialog
		dialog = new Dialog(activity, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		dialog.setContentView(R.layout.profile_img_crop);
		SetupCancelListener();
	}

	/**
	 * costruttore
	 */
	public CropListener(Activity activity, String fullUrl, boolean fromSdCard, String typeToCrop, String actCall, String tit, ProgressBar pb, ImageView imgview) {

		(this.activity) = activity;
		mChangePhotoImageview = (ImageView) (this.activity).findViewById(R.id.avatar);
		this.fullUrl = fullUrl;
		this.isURL = fromSdCard;
		(this.actCall) = actCall;
		this.typeToCrop = typeToCrop;
		titolo_text = tit;
		this.imgview = imgview;
		this.pb = pb;
		// inizializzo il dialog
		dialog = new Dialog(activity, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		dialog.setContentView(R.layout.profile_img_crop);
		SetupCancelListener();
	}

	/**
	 * Runs on back-key cancel and when the image could not be loaded. Restores the dimmed preview
	 * and hides the spinner that onClick showed, when both were given, and clears is_running as
	 * the back button does, so the next click loads the image again. Unlike the back button, it
	 * leaves tempBitmap as it is.
	 */
	private void SetupCancelListener() {
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (pb != null && imgview != null) {
					imgview.setAlpha(255);
					pb.setVisibility(View.GONE);
				}
				is_running = false;
			}
		});
	}

	/**
	 * Called on the worker thread when no image could be loaded. Cancels the dialog on the UI
	 * thread, after onClick has set is_running, so the cancel listener clears it as on the back
	 * key and the next click loads again.
	 */
	private void CancelLoading() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog.cancel();
			}
		});
	}

	/*
	 * inizio @override (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View vista) {
		String my_name = "CropListener";
		String my_method = "onClick";
		try {
			if (DEBUG) {
				Log.i(TAG, my_method);
			}

			// imposto il ProgressBar se è impostato
			if (pb != null && imgview != null) {
				// The preview is dimmed to 180 while loading; the cancel paths put it back to 255.
				imgview.setAlpha(180);
				pb.setVisibility(View.VISIBLE);
			}

			System.gc();
			// is_running is set after the thread starts and is cleared by the back button or a
			// cancel, so further clicks do not reload while the dialog is up.
			if (!is_running) {
				Thread t = new Thread() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						super.run();
						if (DEBUG) {
							Log.i(TAG, "run");
						}
						// graph must exist before the Setup methods below, which call
						// graph.SetFont.
						graph = new Graphics(activity);
						titolo = (TextView) dialog.findViewById(R.id.titolo);
						// inserisco il titolo
						titolo.setText(titolo_text);
						CropImageView cropImage = (CropImageView) dialog.findViewById(R.id.profile_crop_imageView);

						if (bitmapToCrop == null) {

							if (DEBUG) {
								Log.i(TAG, "bitmapToCrop null");
							}

							if (isURL) {
								if (DEBUG) {
									Log.i(TAG, "isURL");
								}
								URL url;
								try {

									url = new URL(fullUrl);
									InputStream tmp_url = url.openConnection().getInputStream();
									// If the download fails, tempBitmap keeps its previous value,
									// null before any image was loaded; a failed decode gives null.
									tempBitmap = BitmapFactory.decodeStream(tmp_url);
									tmp_url.close();

								} catch (Exception e2) {

									e2.printStackTrace();
								}

							} else {
								if (DEBUG) {
									Log.i(TAG, "isLocal");
								}
								// recupero il bitmap dal sistema
								BitmapFactory.Options options;
								options = new BitmapFactory.Options();
								// RGB_565 takes 2 bytes per pixel instead of 4. A 1080x810 image
								// needs 1,749,600 bytes rather than 3,499,200.
								options.inPreferredConfig = Bitmap.Config.RGB_565; // più
																					// piccolo
								options.inPurgeable = true;
								options.inInputShareable = true;
								tempBitmap = BitmapFactory.decodeFile(fullUrl, options);
								if (tempBitmap == null) {
									CancelLoading();
									return;
								}
								float larg = tempBitmap.getWidth();
								float altez = tempBitmap.getHeight();
								float imgToFillSchermoRatio = 0;
								// ottengo le dimensioni dello schermo
								float targetHeight = 0;
								float targetWidth = 0;
								WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
								DisplayMetrics metrics = new DisplayMetrics();
								wm.getDefaultDisplay().getMetrics(metrics);
								int screenWidth = 0;
								screenWidth = metrics.widthPixels;
								// The longer side is fitted to the screen width and the shorter
								// side keeps the ratio. A 4000x3000 image on a 1080-wide screen
								// targets 1080x810; a 3000x4000 image targets 810x1080.
								if (larg > altez) {
									imgToFillSchermoRatio = altez / larg;
									targetWidth = screenWidth;
									targetHeight = (int) (imgToFillSchermoRatio * targetWidth);
								} else {
									imgToFillSchermoRatio = larg / altez;
									targetHeight = screenWidth;
									targetWidth = (int) (imgToFillSchermoRatio * targetHeight);
								}

								options.inSampleSize = Graphics.CalculateInSampleSize(options, (int) targetWidth, (int) targetHeight);
								Log.d(TAG, String.valueOf(targetWidth) + "," + String.valueOf(targetHeight) + "," + String.valueOf(options.inSampleSize));
								// Second decode of the same file, now with the sample size
								// computed from the target above.
								tempBitmap = BitmapFactory.decodeFile(fullUrl, options);
							}

						} else {
							tempBitmap = bitmapToCrop;
						}

						if (tempBitmap == null) {
							CancelLoading();
							return;
						}

						// ottengo l'orientamento dell'immagine
						int image_orientation = 0;
						// The EXIF orientation is read from fullUrl as a file path. Without one (the
						// bitmap constructors) or on IOException the rotation stays 0.
						File imageFile = new File(fullUrl == null ? "" : fullUrl);
						// some extra crash handling
						try {
							ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());
							int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
							Log.d(TAG, "image_orientation" + String.valueOf(orientation));
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								image_orientation = 90;
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								image_orientation = 180;
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								image_orientation = 270;
								break;
							// Normal, undefined and flipped orientations get no rotation.
							default:
								break;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						// ruoto eventualmente il bitmap
						Matrix matrix = new Matrix();
						matrix.postRotate(image_orientation);
						// With filtering on, a 90 or 270 rotation swaps the bitmap's width and
						// height before it reaches the cropper.
						tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
						// crop
						cropImage.setImageBitmap(tempBitmap);
						cropImage.setFixedAspectRatio(true);

						// The aspect ratio is set inside this call, after fixed ratio is turned
						// on. Both buttons are wired on the worker thread before the dialog is
						// shown.
						SetupConfirmButtonForPhotoProfileOrFlowPhoto(cropImage);
						SetupCancelButton(cropImage);

						// The dialog may only be shown from the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								dialog.show();
							}
						});

					}
				};

				/*
				 * avvio il thread se non è già in esecuzione
				 */
				if (!t.isAlive()) {
					t.start();
					is_running = true;
				}

			}

		} catch (Exception e) {
			if (DEBUG) {
				Log.e(my_name, "Errore nel metodo " + my_method + " (" + e.toString() + ")");
			}
		}

	}

	/**
	 * @param cropImage
	 */
	@SuppressWarnings("deprecation")
	private void SetupConfirmButtonForAddingProfilePhoto(final CropImageView cropImage) {
		final String mMethodName;
		mMethodName = "SetupConfirmButtonForAddingProfilePhoto";
		try {
			if (DEBUG) {
				Log.i(TAG, mMethodName);
			}
		} catch (Exception e) {
			if (DEBUG) {
				Log.e(TAG, "errore nel " + mMethodName + ": " + e.toString());
			}
		}
	}

	/**
	 * @param cropImage
	 * 
	 *            bottone per confermare (crop)
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void SetupConfirmButtonForPhotoProfileOrFlowPhoto(final CropImageView cropImage) {
		final String mMethodName;
		mMethodName = "SetupConfirmButtonForPhotoProfileOrFlowPhoto";
		try {
			if (DEBUG) {
				Log.i(TAG, mMethodName);
			}

			final String photoKey;
			final String rszKey;
			// inizializzo le chiavi
			if (typeToCrop.equals("avatar")) {

				// aspect ratio 1x1
				cropImage.setAspectRatio(1, 1);
				photoKey = "profile_photo";
				rszKey = "profile_photo_rsz";
			} else {

				// aspect ratio 5x1
				cropImage.setAspectRatio(5, 1);
				photoKey = "flow_photo";
				rszKey = "flow_photo_rsz";
			}

			// imposto
			final Button confirmButton = (Button) dialog.findViewById(R.id.profile_crop_confirm_btn);
			graph.SetFont(confirmButton, R.color.sm_bianco, "Rockwel.ttf", "setpaint");
			confirmButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DEBUG) {
						Log.i(TAG, "onClick");
					}

					RectF actualCropRect = cropImage.getActualCropRect();

					ByteArrayOutputStream full_stream = new ByteArrayOutputStream();
					// The whole uncropped bitmap is sent at JPEG quality 100. The crop travels
					// separately as coordinates.
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, full_stream);
					// After this, tempBitmap is null. The button is disabled below within this
					// same handler, so no second confirm can compress it again.
					tempBitmap.recycle();// recycle
					tempBitmap = null;
					byte[] full_bytes = full_stream.toByteArray();
					String photoBase64String = Base64.encodeToString(full_bytes, Base64.DEFAULT);
					// chiudo
					try {
						full_stream.close();
					} catch (IOException e) {

						e.printStackTrace();
					}

					// Format is "left:top:width:height", with each value truncated to an int. Left
					// 12.7, top 40.2, right 512.9 and bottom 552.3 give "12:40:500:512".
					String coord = String.valueOf((int) (actualCropRect.left)) + ":" + String.valueOf((int) (actualCropRect.top)) + ":" + String.valueOf((int) (actualCropRect.width())) + ":"
							+ String.valueOf((int) (actualCropRect.height()));

					// costruisco il jsonArray
					JSONObject jsonObj = new JSONObject();

					try {
						jsonObj.put(rszKey, coord);
						jsonObj.put(photoKey, photoBase64String);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					confirmButton.setEnabled(false);
					@SuppressWarnings("static-access")
					String json_param = "[" + jsonObj.toString() + "]";
					User.SetDataWithKey(activity, ACTION, json_param);
					// For any other actCall, or none, the data is stored but no activity is started.
					if ("EditProfileActivity".equals(actCall)) {
						// torno a editprofileactivity
						Generics.StartActivity(activity, EditProfileActivity.class);
					} else if ("RegisterActivity".equals(actCall)) {
						// torno a registeractivity
						Intent intent = new Intent(activity, RegisterActivity.class);
						// step is 5 unless the eleven-argument constructor set it.
						intent.putExtra("step", step);
						intent.putExtra("profile", (profile));
						intent.putExtra("json_string", json_string);
						activity.startActivity(intent);
					}

				}
			});

			// imposto
		} catch (Exception e) {
			if (DEBUG) {
				Log.e(TAG, "errore nel " + mMethodName + ": " + e.toString());
			}
		}
	}

	/**
	 * @param cropImage
	 * 
	 *            - imposto il bottone per la cancellazione
	 */
	private void SetupCancelButton(final CropImageView cropImage) {
		final String mMethodName;
		mMethodName = "SetupCancelButton";
		try {
			if (DEBUG) {
				Log.i(TAG, mMethodName);
			}

			// imposto
			final Button backButton = (Button) dialog.findViewById(R.id.profile_crop_back_btn);
			graph.SetFont(backButton, R.color.sm_bianco, "Rockwel.ttf", "setpaint");
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DEBUG) {
						Log.i(TAG, "onClick");
					}
					// cancello il bitmap da memoria
					if (tempBitmap != null) {
						tempBitmap.recycle();
						tempBitmap = null;
					}
					// imposto il ProgressBar
					if (pb != null) {
						pb.setVisibility(View.GONE);
					}
					if (imgview != null) {
						imgview.setAlpha(255);
					}
					// Clearing is_running here is what lets the next click load and show the
					// dialog again.
					is_running = false;
					dialog.dismiss();
				}
			});

			// imposto
		} catch (Exception e) {
			if (DEBUG) {
				Log.e(TAG, "errore nel " + mMethodName + ": " + e.toString());
			}
		}
	}
}
