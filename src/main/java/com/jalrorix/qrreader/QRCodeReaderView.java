/*
 * Runs a live camera preview, scans each frame for a QR code with ZBar, and turns a recognised
 * code into a web request whose reply decides which screen opens next. onCreate sets up the views
 * and starts location tracking, onResume opens the camera through initScan, and onPause,
 * onBackPressed and onDestroy release it. The frame callback PreviewCb, the autofocus loop, the
 * location listener and OnWSRequestComplete share the flags barcodeScanned and previewing and the
 * field lastLocation. barcodeScanned blocks further requests while one is pending. previewing
 * gates the autofocus loop. No request is sent until lastLocation is set.
 */
package com.jalrorix.qrreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.profile.ProfileActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.QRCodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class QRCodeReaderView extends ActionBarActivity implements
		WebService.WebServiceCallbackInterface {
	static {
		// Loaded once, when the class is first used, so it is in place before initScan builds any
		// ImageScanner.
		System.loadLibrary("iconv");
	}

	private final String TAG = "QRCodeReader";

	/**
	 * When true, exceptions caught in the lifecycle methods also print their stack trace after
	 * being logged.
	 */
	private final boolean DEBUG = true;
	private CameraPreview sm_preview;
	private Camera sm_camera = null;
	private ImageScanner scanner;

	private static Activity activity;
	private RelativeLayout qr_container;

	private Drawable qr_white, qr_red, qr_green;
	private WebService ws;
	private WebService.WebServiceCallbackInterface callback;
	private Context contx;
	private Toast toast, noSMQRCode;
	private String ownerID = "", photoID = "";
	/**
	 * barcodeScanned is set when a recognised code starts a request, and cleared on failure or in
	 * initScan. previewing is cleared when the preview stops, which ends the autofocus loop.
	 */
	private boolean barcodeScanned = false, previewing = true;
	private Handler autoFocusHandler;
	private BitmapDrawable mFocusBmpDrawImg = null;
	private ProgressBar pb;

	private Location lastLocation;
	private CustomLocationListener locListener;
	private TextView scanText;

	/**
	 * first_check_toast makes the missing-location toast appear at most once per activity
	 * instance.
	 */
	private boolean first_check = false, first_check_toast = false;

	/**
	 * Together with AutoFocusCB this forms a loop: focus, wait 3000 ms, focus again. The loop only
	 * continues while previewing is true.
	 */
	private Runnable DoAutoFocus = new Runnable() {
		@Override
		public void run() {
			if (previewing)
				sm_camera.autoFocus(AutoFocusCB);
		}
	};

	/**
	 * Post delayed autofocus handler.
	 */
	Camera.AutoFocusCallback AutoFocusCB = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null && DoAutoFocus != null) {
				autoFocusHandler.postDelayed(DoAutoFocus, 3000);
			}
		}
	};

	/**
	 * Preview frame handler.
	 */
	Camera.PreviewCallback PreviewCb = new Camera.PreviewCallback() {
		// Each frame is handed to ZBar as a Y800 image, 8-bit gray, with the current preview size,
		// so the dimensions follow whatever GetPreviewSize set.
		public void onPreviewFrame(byte[] data, Camera camera) {
			final Camera.Parameters parameters = camera.getParameters();
			final Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// A fresh WebService is built for every frame. The Mark_Photo branch sends through
			// this one, while the URL branch builds its own.
			ws = new WebService(callback, contx);
			int result = scanner.scanImage(barcode);
			// The border resets to white on every frame, so red or green only lasts until the next
			// frame unless the preview is stopped.
			qr_container.setBackgroundDrawable(qr_white);

			// A non-zero result means ZBar decoded at least one symbol. Frames are ignored while a
			// request started by an earlier frame is pending.
			if (result != 0 && !barcodeScanned) {
				// Without a location no request is sent; the border turns red and scanning
				// continues.
				if (lastLocation == null) {
					qr_container.setBackgroundDrawable(qr_red);
					if (!first_check_toast) {
						toast.show();
						first_check_toast = true;
					}
				} else {
					qr_container.setBackgroundDrawable(qr_green);
					pb.setVisibility(View.VISIBLE);
					SymbolSet syms = scanner.getResults();
					// Only the first decoded symbol is used.
					String scanString = syms.iterator().next().getData();
					try {

						// The id is the last "/" segment of the scanned text, so text ending in
						// "/event/42" gives "42".
						if (scanString.contains(".social-matic")) {
							barcodeScanned = true;

							String tokens[] = scanString.split("/");
							String profile_owner_id = tokens[tokens.length - 1];

							// If no stored device id comes back, DeviceSM is asked for one. If
							// that also fails, deviceId stays empty and is sent as such.
							String deviceId = User
									.GetDataWithKeyAndEncrypt(
											QRCodeReaderView.this.contx, "");
							if (deviceId.equals("")) {
								DeviceSM device = new DeviceSM(contx);
								if (device.GetDeviceID()) {
									deviceId = device.device_id;
								}
							}
							String authtoken = User.GetDataWithKeyAndEncrypt(
									getBaseContext(), "SocialMatic_AuthToken");
							String userId = User.GetDataWithKeyAndEncrypt(
									getBaseContext(), "SocialMatic_userId");

							String url = "";
							String action_type = "";

							// The action type chosen here is the string OnWSRequestComplete later
							// matches to pick the screen to open.
							if (scanString.contains("/event/")) {
								url = getString(R.string.socialmatic_base_url)
										+ getString(R.string.get_event_info_url);
								// Only the scanned id is URL-encoded; the device id, user id and
								// token are appended exactly as stored.
								url = url + "?deviceID=" + deviceId
										+ "&userID=" + userId + "&authtoken="
										+ authtoken + "&eventID="
										+ URLEncoder.encode(profile_owner_id, "UTF-8");

								action_type = "GetEvent_Request";
							} else {
								url = getString(R.string.socialmatic_base_url)
										+ getString(R.string.get_user_info_url);

								url = url + "?deviceID=" + deviceId
										+ "&userID=" + userId + "&authtoken="
										+ authtoken + "&subjectKey="
										+ URLEncoder.encode(profile_owner_id, "UTF-8");

								action_type = "UserInfo_Request";
							}

							ws = new WebService(callback, contx);
							ws.SetActionType(action_type);
							ws.execute(url, "GET");
							// Stopping the preview ends frame delivery and the autofocus loop
							// until ShowAlertView's button restarts them or the camera is
							// reopened.
							previewing = false;
							sm_camera.stopPreview();
						} else {
							// Other codes must decrypt to text containing "userID". If not, only
							// the progress bar is hidden and barcodeScanned stays false, so later
							// frames are tried again.
							String dec = QRCodeUtils.decrypt("<QR_CODE_KEY>",
									scanString);
							Log.d("DEBUG", dec);
							if (dec.contains("userID")) {
								barcodeScanned = true;

								// The "#" tokens are read two at a time, so tmp and tmp2 end up as
								// the last pair. Each is split on "=" and its second part kept:
								// "userID=7#photoID=9" gives ownerID 7 and photoID 9. An odd token
								// count makes nextToken throw, which the outer catch handles.
								final StringTokenizer tk_ = new StringTokenizer(
										dec, "#");

								String tmp = "", tmp2 = "";
								while (tk_.hasMoreTokens()) {
									tmp = tk_.nextToken();
									tmp2 = tk_.nextToken();
								}
								final StringTokenizer owner_token_tag = new StringTokenizer(
										tmp, "=");
								owner_token_tag.nextToken();
								ownerID = owner_token_tag.nextToken();

								final StringTokenizer photo_token_tag = new StringTokenizer(
										tmp2, "=");
								photo_token_tag.nextToken();
								photoID = photo_token_tag.nextToken();

								ws.SetActionType("Mark_Photo");
								String recipe_url = "";
								String deviceId = User
										.GetDataWithKeyAndEncrypt(
												QRCodeReaderView.this.contx, "");
								if (deviceId.equals("")) {
									DeviceSM device = new DeviceSM(contx);
									if (device.GetDeviceID()) {
										deviceId = device.device_id;
									}

								}
								String authtoken = User
										.GetDataWithKeyAndEncrypt(
												getBaseContext(),
												"SocialMatic_AuthToken");
								String userId = User.GetDataWithKeyAndEncrypt(
										getBaseContext(), "SocialMatic_userId");

								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

								nameValuePairs.add(new BasicNameValuePair(
										"deviceID", deviceId));
								nameValuePairs.add(new BasicNameValuePair(
										"userID", userId));
								nameValuePairs.add(new BasicNameValuePair(
										"authtoken", authtoken));

								nameValuePairs.add(new BasicNameValuePair(
										"taggedPhotoID", photoID));
								nameValuePairs.add(new BasicNameValuePair(
										"photoOwnerID", ownerID));
								nameValuePairs.add(new BasicNameValuePair(
										"photoDeviceID", ""));
								// In this branch lastLocation is non-null, and it is sent as
								// "latitude,longitude".
								nameValuePairs.add(new BasicNameValuePair(
										"geoInfo",
										lastLocation.getLatitude() + ","
												+ lastLocation.getLongitude()));
								recipe_url = getString(R.string.socialmatic_base_url)
										+ getString(R.string.markphotoasseen_url);
								// An encoding failure is only logged, and the POST below is still
								// sent.
								try {
									ws.SetEntity(new UrlEncodedFormEntity(
											nameValuePairs, "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									Log.d(TAG, "SetEntity");
								}

								ws.execute(recipe_url, "POST");
								previewing = false;
								sm_camera.stopPreview();
							} else {
								pb.setVisibility(View.GONE);
							}
						}

					} catch (Exception ex) {
						pb.setVisibility(View.GONE);
						barcodeScanned = false;
						if (!noSMQRCode.getView().isShown()) {
							noSMQRCode.show();
						}
					}
				}
			}
		}
	};

	/**
	 * Exceptions are logged and not rethrown, so the activity stays open even if setup fails
	 * partway.
	 */
	public void onCreate(Bundle state) {
		try {
			Log.d(TAG, "onCreate");
			super.onCreate(state);
			setContentView(R.layout.qrcode_reader_view);

			qr_container = (RelativeLayout) findViewById(R.id.qr_container);

			qr_white = getResources().getDrawable(R.drawable.style_qr_white);
			qr_red = getResources().getDrawable(R.drawable.style_qr_red);
			qr_green = getResources().getDrawable(R.drawable.style_qr_green);

			pb = (ProgressBar) findViewById(R.id.loader);
			callback = this;
			contx = this;
			activity = this;
			// GetLocation also registers the listener that later replaces lastLocation.
			lastLocation = GetLocation();

			toast = Toast.makeText(contx,
					getString(R.string.no_conn_for_location),
					Toast.LENGTH_SHORT);
			noSMQRCode = Toast.makeText(contx,
					getString(R.string.no_sm_qrcode), Toast.LENGTH_SHORT);

		} catch (Exception ex) {
			Log.e(TAG, "Errore nel metodo onCreate (" + ex.toString() + ")");
			if (DEBUG) {
				ex.printStackTrace();
			}
		}
	}

	public void onResume() {
		try {
			super.onResume();
			pb.setVisibility(View.GONE);
			// initScan does nothing if the camera is still open, so it only reopens after a
			// release.
			initScan();
		} catch (Exception ex) {
			Log.e(TAG, "Errore nel metodo onResume (" + ex.toString() + ")");
			if (DEBUG) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The steps run in order: open the camera, set its orientation, configure the scanner, replace
	 * the preview view, then choose the preview size. If the camera cannot be opened, the calls
	 * after it throw and are caught below.
	 */
	private void initScan() {
		try {
			qr_container.setBackgroundDrawable(qr_white);
			if (sm_camera == null) {
				autoFocusHandler = new Handler();
				sm_camera = GetCameraInstance();

				int theta = 0;
				int rotation = getWindowManager().getDefaultDisplay()
						.getRotation();

				Log.i(TAG, "rotazione " + String.valueOf(rotation));

				switch (rotation) {
				case Surface.ROTATION_0:
					theta = 0;
					break;
				case Surface.ROTATION_90:
					theta = 90;
					break;
				case Surface.ROTATION_180:
					theta = 180;
					break;
				case Surface.ROTATION_270:
					theta = 270;
					break;
				}

				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0, info);

				// Adding 360 keeps the result non-negative. For a sensor orientation of 90 with
				// the display at ROTATION_0, (90-0+360)%360 gives 90; with the display at
				// ROTATION_90 it gives 0.
				theta = (info.orientation - theta + 360) % 360;

				sm_camera.setDisplayOrientation(theta);

				previewing = true;

				scanner = new ImageScanner();
				// A density of 1 on both axes scans every pixel column and row. Symbol type 0
				// applies the setting to all symbol types.
				scanner.setConfig(0, Config.X_DENSITY, 1);
				scanner.setConfig(0, Config.Y_DENSITY, 1);

				// The old preview view is removed first, so reopening after a pause does not stack
				// previews in the frame.
				if (sm_preview != null) {
					((FrameLayout) findViewById(R.id.cameraPreview)).removeView(sm_preview);
				}
				sm_preview = new CameraPreview(this, sm_camera, PreviewCb,
						AutoFocusCB);
				FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
				preview.addView(sm_preview);

				GetPreviewSize();

				barcodeScanned = false;

			}

		} catch (Exception ex) {
			Log.e(TAG, "Errore nel metodo initScan (" + ex.toString() + ")");
			if (DEBUG) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Tries the network provider first, and GPS only if the network gave no last-known fix. The
	 * listener is registered with zero minimum time and distance, so every update it receives
	 * overwrites lastLocation. Returns null if both providers are off or no fix is cached.
	 */
	private Location GetLocation() {
		Location location = null;
		locListener = new CustomLocationListener();
		try {
			LocationManager lm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!isGPSEnabled && !isNetworkEnabled) {
				Log.d(TAG, "No GPS or WiFi enabled");
				first_check = true;
				if (first_check) {
					ShowAlertView(getString(R.string.app_name),
							getString(R.string.no_conn_for_location), true);
				}
			} else {
				// Prima prova con il provider di rete
				if (isNetworkEnabled) {
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							0, 0, locListener);
					if (lm != null) {
						location = lm
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}

				// poi i GPS
				if (isGPSEnabled) {
					if (location == null) {
						lm.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 0,
								locListener);
						if (lm != null) {
							location = lm
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return location;
	}

	/**
	 * When isexit is true, the OK button resets the border and restarts the preview. If the
	 * preview had stopped, it also restarts the autofocus loop. When called from onCreate the
	 * camera is still null, so the button only resets the border.
	 */
	public void ShowAlertView(String title, String Content, boolean isexit) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(Content);
		if (isexit) {
			alertBuilder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							qr_container.setBackgroundDrawable(qr_white);
							if (sm_camera != null) {
								sm_camera.startPreview();
								if (!previewing) {
									previewing = true;
									// Any pending focus run is removed before posting, so only one
									// autofocus loop is ever running.
									autoFocusHandler.removeCallbacks(DoAutoFocus);
									autoFocusHandler.post(DoAutoFocus);
								}
							}
						}
					});
		} else {
			alertBuilder.setPositiveButton(getString(R.string.ok), null);
		}

		alertBuilder.show();

	}

	/**
	 * Returns null when the camera is in use or absent; callers must cope with that.
	 */
	private Camera GetCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c;
	}

	/**
	 * The method returns early when the camera is already null, so calling it twice is harmless.
	 * Removing the holder and frame callbacks before release keeps surface events and frames from
	 * reaching a released camera, and nulling the field lets initScan reopen it.
	 */
	private void ReleaseCamera() {
		if (sm_camera != null) {
			previewing = false;
			sm_preview.getHolder().removeCallback(sm_preview);
			sm_camera.setPreviewCallback(null);
			sm_camera.release();
			sm_camera = null;
		}
	}

	/**
	 * Picks the preview size. A size counts as 4:3 when width/4 equals height/3 in integer
	 * division. For example, 640x480 gives 160==160, while 1280x720 gives 320 vs 240 and counts as
	 * 16:9. The widest size that is not 4:3 is used, or the widest 4:3 size when there is none.
	 */
	private void GetPreviewSize() {
		// A width of 0 means no size of that kind has been seen yet.
		int max_w_4_3 = 0, max_w_16_9 = 0;
		int max_h_4_3 = 0, max_h_16_9 = 0;
		boolean flag_4_3 = false;
		Camera.Parameters parameters = sm_camera.getParameters();
		final List<Camera.Size> supportedPreviewSizes = parameters
				.getSupportedPreviewSizes();

		for (Camera.Size previewSize : supportedPreviewSizes) {
			if (previewSize.width / 4 == previewSize.height / 3) {
				if (previewSize.width > max_w_4_3) {
					max_w_4_3 = previewSize.width;
					max_h_4_3 = previewSize.height;
				}
			} else {
				if (previewSize.width > max_w_16_9) {
					max_w_16_9 = previewSize.width;
					max_h_16_9 = previewSize.height;
				}
			}

			// This second check only logs each size; it does not affect the choice.
			if (previewSize.width / 4 == previewSize.height / 3) {
				Log.d(TAG, previewSize.width + "/" + previewSize.height
						+ " (4/3)");
			} else {
				Log.d(TAG, previewSize.width + "/" + previewSize.height
						+ " (16/9)");
			}
		}

		int w, h;
		// The 4:3 maxima are applied only when no 16:9 size was found.
		flag_4_3 = max_w_16_9 == 0;
		if (flag_4_3) {
			// 4:3
			w = max_w_4_3;
			h = max_h_4_3;
		} else {
			// 16:9
			w = max_w_16_9;
			h = max_h_16_9;
		}

		Log.d(TAG, "::::" + w + "/" + h);

		parameters = sm_camera.getParameters();
		parameters.setPreviewSize(w, h);

		sm_camera.setParameters(parameters);
	}

	/**
	 * Releases the camera, stops location updates, and recycles the focus bitmap if one is held.
	 */
	protected void onDestroy() {
		super.onDestroy();
		ReleaseCamera();
		if (locListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(locListener);
		}
		if (mFocusBmpDrawImg != null && !mFocusBmpDrawImg.getBitmap().isRecycled()) {
			mFocusBmpDrawImg.getBitmap().recycle();
		}
		System.gc();
	}

	/**
	 * The camera is released before finish, and super is not called.
	 */
	public void onBackPressed() {
		ReleaseCamera();
		finish();
	}

	/**
	 * Releasing here pairs with initScan in onResume, which reopens the camera.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ReleaseCamera();
	}

	@Override
	public void OnWSRequestComplete(Result res, int httpStatus, String action_id) {
		Log.d(TAG, "OnWSRequestComplete " + httpStatus);
		if (httpStatus == 200) {
			// Mark_Photo is matched ignoring case, while the other two action ids must match
			// exactly.
			if (action_id.equalsIgnoreCase("Mark_Photo")) {
				String photoID = res.tagged_photo_id;
				try {
					// ReleaseCamera detaches the frame callback first, so no more frames arrive
					// during the switch.
					ReleaseCamera();
					Intent i = new Intent(activity, PhotoDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("item_id", photoID);
					b.putString("object_type", "album_photo");
					b.putString("titolo", "Socialmatic");
					// The screen is started through the static activity reference, and the
					// NEW_TASK flag is added.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtras(b);
					activity.startActivity(i);
				} catch (Exception ex) {
					Log.e(TAG,
							"Errore nel metodo OnWSRequestComplete ("
									+ ex.toString() + ")");
				}
			} else if (action_id.equals("UserInfo_Request")) {
				ReleaseCamera();
				String user_id = res.user_info.userinfo_id.toString();
				Intent i = new Intent(activity, ProfileActivity.class);
				i.putExtra("UserID", user_id);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);

			} else if (action_id.equals("GetEvent_Request")) {
				ReleaseCamera();
				String data_id = res.event_detail.event_id;

				Intent i = new Intent(activity, EventDetailActivity.class);
				i.putExtra("item_id", data_id);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			}
		} else {
			qr_container.setBackgroundDrawable(qr_red);
			pb.setVisibility(View.GONE);
			barcodeScanned = false;
			// A reply carrying a message gets the missing-photo text; any other failure gets the
			// not-a-valid-code text.
			if (res != null && res.message != null) {
				ShowAlertView(getString(R.string.app_name),
						getResources().getString(R.string.photo_not_exists),
						true);
			} else {
				ShowAlertView(getString(R.string.app_name), getResources()
						.getString(R.string.no_sm_qrcode), true);
			}
		}
	}

	/**
	 * Flow replies are not used by this screen.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] flows, int httpStatus,
			String action_id, String action_type) {

	}

	/**
	 * Only non-null updates are kept, so a fix that arrives after onCreate lets PreviewCb start
	 * sending requests.
	 */
	private class CustomLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			if (location != null) {
				lastLocation = location;
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}
}
