/*
 * Runs a full-screen photo screen on the legacy android.hardware.Camera API: it opens the back or
 * front camera, adds a live preview, applies picture size, preview size, flash, ISO and rotation,
 * and saves each shot as a JPEG under the public DCIM folder before handing its URI to
 * CropperActivity. onCreate finds the views and registers the orientation sensor. onResume reads
 * the stored size, ISO, flash and selfie choices, opens a camera with GetCameraInstance and
 * configures it in StartCamera. onPause and onDestroy release it through ReleaseCamera. The
 * camera, its CameraInfo, the preview view, the rotate angle and the can_shot flag are shared by
 * the touch-focus, sensor-rotation, click and settings-overlay handlers, and most of them read
 * current_camera_info, which only GetCameraInstance sets.
 */
package com.jalrorix.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.cropper.CropperActivity;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/************************************************************************
 * Classe relativa Camera per il social network
 *
 ***********************************************************************/
@SuppressLint("CutPasteId")
public class SM_CameraActivity extends ActionBarActivity implements View.OnClickListener, SensorEventListener, Animation.AnimationListener{

	// + ------------------------------------ CLASS MEMBER VARIABLES & CONSTANTS - START  ------------------------------- +
	private static final boolean DEBUG 					= true; 
	private static final String TAG 					= "SM_CameraActivity";

	/**
	 * The only type GetOutputMediaFile turns into a file; any other value makes it return null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1; //percorso media image

	/**
	 * Relative to the DCIM directory and ends in a slash, so appending the timestamp and ".jpg"
	 * gives the file name inside that subfolder.
	 */
	private static String path_temp = "Camera/"; //unico oggetto statico perchè non può essere passato come parametro al metodo statico

	/**
	 * Picture size chosen by the user; 0 in either field means nothing was chosen, and StartCamera
	 * then falls back to GetMaxResolution. Being static, the values outlive this instance, and
	 * onResume replaces them only when stored values exist.
	 */
	private static int height_camera = 0;
	private static int width_camera = 0;
	/**
	 * Last ISO value read from storage in onResume; an empty string means none was stored and the
	 * label keeps its layout text.
	 */
	private static String iso = "";

	/**
	 * Extra keys put on the intents for SocialmaticLocaleGallery and CropperActivity.
	 */
	private final String TYPE_TO_CROP					= "TYPE_TO_CROP";
	private final String CAN_AVIARY						= "CanAviary";	
	private final String ACTIVITY						= "ACTIVITY";

	/**
	 * Half the side, in view pixels, of the square built around a tap: a tap at (300, 400) gives
	 * the rectangle 200..400 by 300..500.
	 */
	private final int lato_focus_area  					= 100;
	/**
	 * Used both as the offset and as the clamp limit when tap coordinates are mapped into the
	 * camera area space, which runs from -1000 to 1000 on each axis.
	 */
	private final int margin_focus_area 				= 1000;

	/**
	 * Degrees handed to Parameters.setRotation before each shot and to setDisplayOrientation in
	 * StartCamera; StartCamera sets it from the display rotation and onSensorChanged updates it
	 * from the device pose.
	 */
	private int rotate; //azimuth
	private int SDK_INT;
	/**
	 * Preview size applied by GetPreviewSize and by the front-camera branch of StartCamera; these
	 * fields are not reset before the front-camera scan, so that scan starts from whatever
	 * GetPreviewSize left in them.
	 */
	private int max_w, max_h;
	/**
	 * Display size in pixels, measured once in onCreate and used as the width (and in full-screen
	 * mode the height) of the preview container.
	 */
	private int width_display = 0;
	private int height_display = 0;

	/**
	 * Stored flash choice, read in onResume: "FlashModeOFF" and "FlashModeON" map to off and on in
	 * StartCamera, and any other value, including none stored, maps to auto.
	 */
	private String flashMode;
	/**
	 * Last pose picked by onSensorChanged, one of "top", "right", "left" or "bottom"; SMAnimation
	 * reads it as the target pose.
	 */
	private String position = "top";

	/**
	 * Open camera, or null once ReleaseCamera has run; nearly every handler dereferences it, so
	 * they assume a camera is open.
	 */
	private Camera sm_camera;
	private Camera.Parameters parameters;
	/**
	 * Info of the camera opened by GetCameraInstance; facing 0 is the back camera and 1 the front
	 * one. ReleaseCamera sets it to null together with sm_camera.
	 */
	private Camera.CameraInfo current_camera_info;

	private ImageButton btn_settings;
	private ImageButton btn_flash;
	private ImageButton btn_gallery;
	private ImageButton btn_camera_inverse;
	private ImageButton btn_capture;
	private ImageButton btn_settings_iso;
	private ImageButton btn_home;

	private TextView label_ris;
	private TextView label_iso;

	private RelativeLayout box_settings_iso;
	private RelativeLayout box_settings_res;
	private RelativeLayout box_actions_inverse;
	private RelativeLayout box_actions_capture;
	private RelativeLayout box_actions_gallery;
	private RelativeLayout box_actions_flash;
	private RelativeLayout box_home_bottom_cont;
	private RelativeLayout preview;

	private boolean HDR_enabled 				= false;
	private boolean is_inRotation 				= false;
	/**
	 * When true, onPictureTaken returns the raw JPEG bytes to the caller as the "result" extra
	 * instead of saving a file.
	 */
	private boolean is_selfie					= false;
	/**
	 * False while a settings overlay is open (DisableUI) and true again after it closes
	 * (EnableUI); touch focus and sensor-driven rotation do nothing while it is false.
	 */
	private boolean can_shot 					= true;
	/**
	 * True while a settings overlay is attached over the camera view.
	 */
	private boolean settings_opened 			= false;

	private SM_CameraPreview sm_preview;
	private ActionBar actionBar;
	private Activity activity;
	private Context contx;

	/**
	 * Default orientation sensor, registered in initSensor, onResume and EnableUI and unregistered
	 * in onPause, ReleaseCamera and DisableUI.
	 */
	private Sensor osensor;

	private int tempo_ispezione;
	private SensorManager sensorManager;
	/**
	 * Only used to check whether the device has any orientation sensor.
	 */
	private List<Sensor> sensors;

	/**
	 * Taken in initSensor and used by the shutter callback, so initSensor must run before a
	 * picture is taken.
	 */
	private AudioManager am;
	/**
	 * Quarter-turn rotation codes relative to the display rotation found in onResume: if the
	 * display reports 1, then OR_0 = 1, OR_90 = 2, OR_180 = 3 and OR_270 = 0.
	 */
	private int OR_0, OR_90, OR_180, OR_270;

	/**
	 * Which of the OR_ values the device pose currently matches; onSensorChanged compares against
	 * it so it animates only on a change.
	 */
	private int current_rotation 				= 0;	
	// + ------------------------------------ CLASS MEMBER VARIABLES & CONSTANTS - ENDS  ------------------------------- +

	// + --------------------------------------------  INIT SENSORS - START  --------------------------------------- +
	/******************************************************************************************************************
	//INIT SENSORI
	 ******************************************************************************************************************/
	private void initSensor(Context c){

		// Fetches the sensor and audio managers and registers this activity for orientation events
		// at the normal rate; ToggleCamera calls it again after ReleaseCamera has unregistered the
		// listener.
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		am = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));    		
		sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION); //seleziono il tipo di sensore
		osensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); //specifico il sensore che voglio utilizzare
		tempo_ispezione = SensorManager.SENSOR_DELAY_NORMAL; //frequenza di lettura del sensore
		sensorManager.registerListener(this,osensor,tempo_ispezione); //registro il sensore

		// The toast is the only reaction to a missing sensor; the rest of the screen keeps working
		// without pose updates.
		if (sensors.size() <= 0) { //controllo se ci sono sensori
			Toast.makeText(c, getString(R.string.no_sensors), Toast.LENGTH_LONG).show(); //alert di notifica
		}
	}
	// + --------------------------------------------  INIT SENSORS - ENDS  --------------------------------------- +

	// + --------------------------------------------  ON CREATE - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON CREATE
	 ******************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception in setup is logged and swallowed, so the activity stays open with whatever
		// views were found before the failure.
		try {

			if (DEBUG) Log.d(TAG, "onCreate");

			super.onCreate(savedInstanceState);

			// The layout must be set before any findViewById call below, or every lookup returns
			// null.
			setContentView(R.layout.activity_smcamera);   	
			preview = (RelativeLayout) findViewById(R.id.camera_preview);

			/********	START: SETTINGS STYLE FULL SCREEN VIEW e BACK PER NON FAR VEDERE LA STATUSBAR**********/
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
			/********   END: SETTINGS STYLE   *******/

			contx = this;
			// Creates the sensor manager that onResume, DisableUI and EnableUI rely on, so it has
			// to run here before the first onResume.
			initSensor(contx); //inizializzo i sensori ok

			//definisco gli oggetti
			btn_home = (ImageButton)findViewById(R.id.button_home);
			btn_flash = (ImageButton)findViewById(R.id.button_flash);
			btn_camera_inverse = (ImageButton)findViewById(R.id.button_inverse);
			btn_gallery = (ImageButton)findViewById(R.id.button_gallery);
			btn_settings = (ImageButton)findViewById(R.id.button_settings_res);	
			btn_capture = (ImageButton)findViewById(R.id.button_capture);	
			btn_settings_iso = (ImageButton)findViewById(R.id.button_settings_iso);	

			box_settings_iso = (RelativeLayout)findViewById(R.id.btn_settings_iso_cont);
			box_settings_res = (RelativeLayout)findViewById(R.id.box_settings_res);								
			box_actions_inverse = (RelativeLayout)findViewById(R.id.box_actions_inverse);
			box_actions_capture = (RelativeLayout)findViewById(R.id.box_actions_capture);
			box_actions_gallery = (RelativeLayout)findViewById(R.id.box_actions_gallery);
			box_actions_flash = (RelativeLayout)findViewById(R.id.box_actions_flash);
			box_home_bottom_cont = (RelativeLayout)findViewById(R.id.box_home_bottom_cont);

			label_ris = (TextView)findViewById(R.id.resolution_label);	           
			label_iso = (TextView)findViewById(R.id.iso_label);	           

			//bottoni onclick
			btn_settings.setOnClickListener(this);
			btn_capture.setOnClickListener(this);
			btn_flash.setOnClickListener(this);
			btn_settings_iso.setOnClickListener(this);
			btn_camera_inverse.setOnClickListener(this);
			btn_home.setOnClickListener(this);	  
			btn_gallery.setOnClickListener(this);	

			// Full display size in pixels; GetPreviewSize and StartCamera size the preview
			// container from it.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width_display = size.x;
			height_display = size.y;


		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo onCreate " + ex.toString()); ex.printStackTrace();}

	}
	// + --------------------------------------------  ON CREATE - ENDS  --------------------------------------- +

	// + --------------------------------------------  ON RESUME - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON RESUME
	 ******************************************************************************************************************/
	@Override
	protected void onResume() {

		// Errors are logged and swallowed; a failure partway through leaves the camera closed
		// until the next resume.
		try {

			if (DEBUG) Log.d(TAG, "onResume");

			super.onResume();

			System.gc();

			//queste info vengono salvate in base alla risoluzione scelta
			String w = User.GetDataWithKeyAndEncrypt(contx,"width_camera");
			String h = User.GetDataWithKeyAndEncrypt(contx,"height_camera");
			String iso = User.GetDataWithKeyAndEncrypt(contx,"iso");

			flashMode = User.GetDataWithKey(contx,"flash");

			// Each OR_ value adds one quarter turn, modulo 4, to the rotation the display has
			// right now, so the current display rotation always counts as the upright "top" pose.
			OR_0 = getWindowManager().getDefaultDisplay().getRotation(); 
			OR_90 = (OR_0 + 1) % 4;
			OR_180 = (OR_0 + 2) % 4;
			OR_270 = (OR_0 + 3) % 4;

			// Starting at OR_0 means a first sensor event in the upright pose triggers no
			// animation.
			current_rotation = OR_0;	
			
			// Integer.parseInt throws on a non-numeric stored value, and the outer catch then
			// skips the rest of this method, camera opening included.
			if(!w.equals("") && !w.equals("")){
				height_camera = Integer.parseInt(h);
				width_camera = Integer.parseInt(w);
			}

			// The local iso shadows the static field, which is why the assignment below is
			// class-qualified.
			if(!iso.equals(""))
				SM_CameraActivity.iso = iso;

			// The resolution label is filled only when both dimensions are known; otherwise it
			// keeps its layout text.
			if(width_camera != 0 && height_camera != 0)
				label_ris.setText(String.valueOf(width_camera) +"x"+ String.valueOf(height_camera));	

			if(!iso.equals(""))
				label_iso.setText("ISO " + SM_CameraActivity.iso);	

			activity = this;

			// onPause and ReleaseCamera unregister the orientation listener, so each resume
			// registers it again.
			sensorManager.registerListener(this, osensor, tempo_ispezione);

			// The camera is reopened only if it was released; ReleaseCamera from onPause
			// guarantees that after every pause.
			if (sm_camera == null) {	

				// ReleaseCamera clears the info together with the camera, so after a pause this
				// branch reads the stored selfie choice; the else branch reuses the previous
				// facing only when the info survived without a camera.
				if(current_camera_info == null){

					//Ottengo quella che è l'impostazione salvata dall'utente riguardare il 
					//selfie per capire se è stato salvato come SELFIE_ON(frontale) o selfie OFF (posteriore))					
					if( User.GetDataWithKey(this, "selfie").equals("selfie_OFF") )
						sm_camera = GetCameraInstance(0);
					else
					{
						// For the front camera UpdateUI only disables the flash, ISO and
						// resolution controls and hides the labels, so it does not need the
						// preview that StartCamera creates next.
						sm_camera = GetCameraInstance(1);

						/*******************UPDATE FLASH UI********************************/
						UpdateUI();
						/*******************UPDATE FLASH UI********************************/
					}

				}else
					sm_camera = GetCameraInstance(current_camera_info.facing);

				// Adds the preview view and applies size, flash and rotation parameters to the
				// newly opened camera.
				StartCamera(); //inizializza la fotocamera	

			}

		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo onResume " + ex.toString()); ex.printStackTrace();}

	}
	// + --------------------------------------------  ON RESUME - END  --------------------------------------- +

	// + --------------------------------------------  ON PAUSE - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON PAUSE
	 ******************************************************************************************************************/
	@Override
	protected void onPause() {

		try {

			if (DEBUG) Log.d(TAG, "onPause");

			super.onPause();

			// ReleaseCamera unregisters the listener as well; both calls are harmless when nothing
			// is registered.
			sensorManager.unregisterListener(this);	

			ReleaseCamera();

		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo onPause " + ex.toString());}
	}
	// + --------------------------------------------  ON PAUSE - END  --------------------------------------- +

	// + --------------------------------------------  ON TOUCH EVENT - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON TOUCH EVENT
	 ******************************************************************************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true, consuming the touch, whenever can_shot holds (front camera included), and
		// false while an overlay is open or when the outer try fails, for instance with a null
		// current_camera_info.
		boolean is_setted = false;
		
		try {

			if(can_shot){
				// Focus by touch runs only on the back camera; the front camera still consumes the
				// touch.
				if(current_camera_info.facing == 0){ //restringo l'evento al tocco dello schermo solo alla fotocamera posteriore 

					try {										
						
						//il focus ondemand funziona solo con il touch
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							float x = event.getX();
							float y = event.getY();

							Rect touchRect = new Rect((int)(x - lato_focus_area),
									(int)(y - lato_focus_area),
									(int)(x + lato_focus_area),
									(int)(y + lato_focus_area));

							//porto le coordinate del tocco nello spazio -1000..1000 della fotocamera, limitandole ai bordi
							int leftrect = touchRect.left*2000/sm_preview.getWidth() - margin_focus_area;
							if(Math.abs(leftrect) > margin_focus_area)
								leftrect = leftrect * margin_focus_area / Math.abs(leftrect);

							// Same mapping and clamp for the vertical edge, scaled by the preview
							// height.
							int toprect = touchRect.top*2000/sm_preview.getHeight() - margin_focus_area;
							if(Math.abs(toprect) > margin_focus_area)
								toprect = toprect * margin_focus_area / Math.abs(toprect);

							int rightrect = touchRect.right*2000/sm_preview.getWidth() - margin_focus_area;
							if(Math.abs(rightrect) > margin_focus_area)
								rightrect = rightrect * margin_focus_area / Math.abs(rightrect);

							int bottomrect = touchRect.bottom*2000/sm_preview.getHeight() - margin_focus_area;
							if(Math.abs(bottomrect) > margin_focus_area)
								bottomrect = bottomrect * margin_focus_area / Math.abs(bottomrect);

							Log.i(TAG, String.valueOf(leftrect) + "," + String.valueOf(toprect) + ","
									+ String.valueOf(rightrect) + "," + String.valueOf(bottomrect));

							// Rectangle in camera coordinates; the touch rectangle above stays in
							// view pixels for drawing the square.
							final Rect targetFocusRect = new Rect(leftrect, toprect, rightrect, bottomrect);

							List<Camera.Area> focusList = new ArrayList<Camera.Area>();
							// 1000 is the highest weight a Camera.Area accepts, and it is the only
							// area in the list.
							Camera.Area focusArea = new android.hardware.Camera.Area(targetFocusRect, 1000);
							focusList.add(focusArea);
							// The preview's drawing flag stays off while the focus square shows;
							// the delayed runnable turns it on again.
							sm_preview.setDrawingViewSet(false);

							// The DrawingView overlay is created and added over the content on the
							// first tap only, and reused after that.
							if (sm_preview.getDrawingView() == null){							    	
								sm_preview.setDrawingView(new DrawingView(sm_preview.getContext(), null));
								ViewGroup.LayoutParams layoutParamsDrawing = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								addContentView(sm_preview.getDrawingView(), layoutParamsDrawing);
							}							                

							// The square is drawn from the view-pixel rectangle, not from the
							// camera-space one.
							sm_preview.getDrawingView().setHaveTouch(true, touchRect);
							sm_preview.getDrawingView().invalidate();

							// Hides the focus square after one second, lets the preview draw
							// normally again and wires the home button again.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable(){

								@Override
								public void run()
								{									
									sm_preview.getDrawingView().setHaveTouch(false, new Rect(0, 0, 0, 0));
									sm_preview.getDrawingView().invalidate();
									sm_preview.setDrawingViewSet(true);
									btn_home.setOnClickListener(SM_CameraActivity.this);
								} 
							}, 1*1000l);

							// Parameters are read fresh from the camera so the focus and metering
							// areas are added to its current settings.
							Camera.Parameters param = sm_camera.getParameters();
							param.setFocusAreas(focusList);
							param.setMeteringAreas(focusList);

							//setto i parametri selezionati nella fotocamera
							sm_camera.setParameters(param);
							// The focus result comes back asynchronously; after a successful
							// focus, cancelAutoFocus releases the focus lock.
							sm_camera.autoFocus(new Camera.AutoFocusCallback() {

								@Override
								public void onAutoFocus(boolean success, Camera camera) {									
									if (success) 
										sm_camera.cancelAutoFocus();
									
								}
							});

							// The home button does not respond while the focus square shows.
							btn_home.setOnClickListener(null);								

						}

					}catch(Exception e){e.printStackTrace();}


				}				
				is_setted = true;
			}

		}catch (Exception ex) {Log.e(TAG, "Errore nel metodo onTouchEvent " + ex.toString()); is_setted = false;}				
		return is_setted;			
	}	
	// + --------------------------------------------  ON TOUCH EVENT - END  --------------------------------------- +

	// + --------------------------------------------  ON SENSOR CHANGED - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON SENSOR CHANGED
	 ******************************************************************************************************************/
	@Override
	public void onSensorChanged(SensorEvent event) {

		// Exceptions are logged, so one bad event does not stop later ones.
		try {

			if(can_shot){

				if (event.sensor.getType()== Sensor.TYPE_ORIENTATION ){

					// For TYPE_ORIENTATION events values[1] is pitch and values[2] is roll, both
					// in degrees.
					float value_inclination = event.values[1];
					float value_rotation = event.values[2];

					AnimationSet set_ref_top = null;
					AnimationSet set_ref_right = null;	

					//controllo se top
					if ( (value_inclination < -45 && value_inclination > -135) ){ 

						// The animation is built only on a change; position is set first while
						// current_rotation still holds the old pose, because SMAnimation reads
						// both to choose the start and end angles.
						if (current_rotation != OR_0){//top	

							position = "top";
							set_ref_top = SMAnimation(btn_capture);
							set_ref_right = SMAnimation(btn_gallery);

							// The resolution and ISO labels are shown only in the upright pose and
							// hidden in the other three.
							label_ris.setAlpha(255);
							label_iso.setAlpha(255);
						}

						current_rotation = OR_0;		    		
						// In the upright pose the photo rotation equals the sensor orientation: a
						// sensor mounted at 90 gives 90.
						rotate = (current_camera_info.orientation + 360) % 360;


					}else if ( value_rotation > 45 ){ 

						if (current_rotation != OR_270){

							position = "right";
							set_ref_top = SMAnimation(btn_capture);
							set_ref_right = SMAnimation(btn_gallery);

							label_ris.setAlpha(0);
							label_iso.setAlpha(0);
						}

						current_rotation = OR_270;		    		
						// Turned to the right, one quarter turn is taken off: an orientation of 90
						// gives (90 - 90 + 360) % 360 = 0.
						rotate = (current_camera_info.orientation - 90 + 360) % 360;


					}else if ( value_rotation < -45 ){ 

						if (current_rotation != OR_90){			

							position = "left";
							set_ref_top = SMAnimation(btn_capture);
							set_ref_right = SMAnimation(btn_gallery);
							label_ris.setAlpha(0);	
							label_iso.setAlpha(0);
						}

						current_rotation = OR_90;		    		
						// Turned to the left, a quarter turn is added: an orientation of 90 gives
						// (90 + 90 + 360) % 360 = 180.
						rotate = (current_camera_info.orientation + 90 + 360) % 360;


					}else if (( value_inclination < 135 && value_inclination > 45)){ 	

						if (current_rotation != OR_180){	

							position = "bottom";
							set_ref_top = SMAnimation(btn_capture);
							set_ref_right = SMAnimation(btn_gallery);	
							label_ris.setAlpha(0);	
							label_iso.setAlpha(0);

						}

						current_rotation = OR_180;		    		
						// Upside down uses the same rotation as upright.
						rotate = (current_camera_info.orientation + 360) % 360;	

					}//end else

					if (DEBUG) Log.d("CURRENT ROTATION","" + current_rotation);

					//animo i bottoni in alto e quelli in basso (gestione in una unica animazione)
					if (set_ref_top != null){ //l'animazione parte solo se la rotazione è cambiata

						//animo i bottoni in alto e quelli in basso
						set_ref_top.setAnimationListener(SM_CameraActivity.this);
						box_actions_capture.startAnimation(set_ref_top);	
					}

					if(set_ref_right != null){

						//animo i bottoni in alto e quelli in basso e la thumbnail dell'immagine
						set_ref_right.setAnimationListener(SM_CameraActivity.this);
						// One AnimationSet instance drives all six boxes, so they turn together.
						box_settings_iso.startAnimation(set_ref_right);											
						box_settings_res.startAnimation(set_ref_right);						 
						box_actions_inverse.startAnimation(set_ref_right);
						box_actions_gallery.startAnimation(set_ref_right);
						box_actions_flash.startAnimation(set_ref_right);
						box_home_bottom_cont.startAnimation(set_ref_right);

					}

				}

			}

		}catch (Exception ex) {Log.e(TAG, "Errore nel metodo onSensorChanged " + ex.toString()); ex.printStackTrace();}	
	}
	// + --------------------------------------------  ON SENSOR CHANGED - ENDS  --------------------------------------- +

	// + --------------------------------------------  ON CLICK - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON CLICK
	 ******************************************************************************************************************/
	@Override
	public void onClick(View v) {

		// Errors are logged and swallowed; a failed capture leaves the capture button disabled.
		try {

			if(DEBUG) Log.i(TAG,"onClick");

			// Each click moves the back camera's flash one step, auto to off to on to auto,
			// updates the button face and stores the new choice under the same strings StartCamera
			// reads back. Any other mode is left as it is, and getFlashMode returns null on a
			// camera without flash, which the catch absorbs.
			if(v == btn_flash){ //flash

				if(current_camera_info.facing == 0){ //il flash è gestito solo per la fotocamera posteriore 	

					Camera.Parameters p = sm_camera.getParameters();

					// This local shadows the flashMode field, which keeps the value read at
					// resume.
					String flashMode = p.getFlashMode();

					Log.d(TAG,"flashMode " + flashMode);

					if( flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO) ){

						btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_noflash_selector));
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);	
						User.SetDataWithKey(this,"flash", "FlashModeOFF");

					}else if( flashMode.equals(Camera.Parameters.FLASH_MODE_OFF) ){

						btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_flash_selector));
						p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);								
						User.SetDataWithKey(this,"flash", "FlashModeON");

					}else if( flashMode.equals(Camera.Parameters.FLASH_MODE_ON) ){

						btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_autoflash_selector));
						p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);	
						User.SetDataWithKey(this,"flash", "FlashModeAUTO");
					}

					sm_camera.setParameters(p);	
				}

			}else if(v == btn_home){						
				BackFunction();					
			}else if(v == btn_capture){  	

				if(DEBUG) Log.i(TAG,"rotazione " + rotate + ", " + "current_camera_info.orientation:" + current_camera_info.orientation);

				// The button stays disabled until onPictureTaken re-enables it after saving or
				// after a failure.
				btn_capture.setEnabled(false);

				Camera.Parameters p = sm_camera.getParameters();
				// The photo rotation is applied to the parameters just before the shot so the JPEG
				// matches the current pose.
				p.setRotation(rotate);

				if(DEBUG) Log.d(TAG,"Scatto " + String.valueOf(rotate));

				sm_camera.setParameters(p);	
				// The shutter callback plays a sound, no raw-data callback is given, and Picture
				// receives the JPEG bytes.
				sm_camera.takePicture(ShutterCallback,null,Picture);

			}else if (v == btn_camera_inverse) { //cambio fotocamera

				// UpdateUI then matches the control states and flash icon to the camera that is
				// now open.
				ToggleCamera();

				/**************UPDATE FLASH UI************/
				UpdateUI();
				/**************UPDATE FLASH UI************/

			}else if(v == btn_settings){

				CameraRisSettings();

			}else if(v == btn_settings_iso){

				CameraIsoSettings();

			}else if (v == btn_gallery) {  	

				//editing da gallery
				Intent intentActivity	= new Intent(contx,SocialmaticLocaleGallery.class);		
				intentActivity.putExtra(TYPE_TO_CROP,"");
				intentActivity.putExtra(ACTIVITY, "SMListFragment");
				intentActivity.putExtra(CAN_AVIARY, "ok");
				startActivity(intentActivity);
				overridePendingTransition(0, 0);
			}	

		}catch(Exception e){
			Log.e(TAG,"Errore nel metodo onClick (" + e.toString() +")");
			e.printStackTrace();
		} 		
	}							

	// + --------------------------------------------  ON CLICK - ENDS  --------------------------------------- +

	// + --------------------------------------------  ON DESTROY- START  --------------------------------------- +
	/******************************************************************************************************************
	//ON DESTROY
	 ******************************************************************************************************************/
	@Override
	protected void onDestroy() {

		try {

			if (DEBUG) Log.d(TAG, "onDestroy");

			super.onDestroy();

			// ReleaseCamera does nothing with a null camera, so running it again after onPause is
			// harmless.
			ReleaseCamera();
			sensorManager.unregisterListener(this);

		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo onDestroy " + ex.toString());ex.printStackTrace();}
	}
	// + --------------------------------------------  ON DESTROY- ENDS  --------------------------------------- +

	// + --------------------------------------------  ON OPTIONS ITEM SELECTED - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON OPTIONS ITEM SELECTED
	 ******************************************************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button leaves the same way as the back key.
		switch (item.getItemId()) {
		case android.R.id.home:			
			BackFunction();	
			return true;
		default:				 
			return super.onOptionsItemSelected(item);
		}
	}
	// + --------------------------------------------  ON OPTIONS ITEM SELECTED - END  --------------------------------------- +

	// + --------------------------------------------  BACKFUNCTION - START  --------------------------------------- +	
	/******************************************************************************************************************
	//BACKFUNCTION
	 ******************************************************************************************************************/
	public void BackFunction(){

		// The camera is released before finishing, and finish runs even if the release throws.
		try {

			if(sm_camera!=null)
				ReleaseCamera();

		}catch (Exception ex) {Log.e(TAG, "Errore nel metodo BackFunction " + ex.toString());ex.printStackTrace();}

		activity.finish();
		// A zero animation removes the close transition.
		activity.overridePendingTransition(0, 0); 
	}
	// + --------------------------------------------  BACKFUNCTION  - END  --------------------------------------- +

	/******************************************************************************************************************
	//BACK BUTTON
	 ******************************************************************************************************************/
	@Override
	public void onBackPressed() {		
		BackFunction();
	}

	/******************************************************************************************************************
	//ON ANIMATION END
	 ******************************************************************************************************************/
	@Override
	public void onAnimationEnd(Animation animation) {}

	/******************************************************************************************************************
	//ON ANIMATION REPEAT
	 ******************************************************************************************************************/
	@Override
	public void onAnimationRepeat(Animation animation) {}

	/******************************************************************************************************************
	//ON ANIMATION START
	 ******************************************************************************************************************/
	@Override
	public void onAnimationStart(Animation animation) {}


	// + --------------------------------------------  ON ACCURANCY CHANGED - START  --------------------------------------- +
	/******************************************************************************************************************
	//ON ACCURANCY CHANGED
	 ******************************************************************************************************************/
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

		if(DEBUG) Log.d(TAG, "sensore:::accurancy " + accuracy);
	}
	// + --------------------------------------------  ON ACCURANCY CHANGED - END  --------------------------------------- +


	// + --------------------------------------------  STARTCAMERA METHODS - START  --------------------------------------- +
	/******************************************************************************************************************
	//STARTCAMERA 
	 ******************************************************************************************************************/
	private void StartCamera() {

		// StartPreview runs first, and its GetPreviewSize applies a preview size, so the
		// parameters read next already contain it.
		try {

			if (DEBUG) Log.d(TAG, "StartCamera");

			if (sm_camera != null) {

				StartPreview(); //avvia la preview della fotocamera

				parameters = sm_camera.getParameters(); //definisco l'oggetto parametri

				//***************ROTAZIONE**************************//
				int rotation_angle = getWindowManager().getDefaultDisplay().getRotation();
				int gradi = 0;

				switch (rotation_angle) {
				case Surface.ROTATION_0:
					gradi = 0;
					break;  

				case Surface.ROTATION_90:
					gradi = 90;
					break;  

				case Surface.ROTATION_180:
					gradi = 180;
					break;  

				case Surface.ROTATION_270:
					gradi = 270;
					break;  
				}    
				if(DEBUG) Log.i(TAG,"rotazione " + String.valueOf(rotation_angle));

				if(current_camera_info.facing == 0){ //fotocamera posteriore

					// Back camera: with a sensor orientation of 90 and the display at 0 degrees,
					// rotate is (90 - 0 + 360) % 360 = 90.
					rotate = (current_camera_info.orientation - gradi + 360) % 360;	

					/********* START SETTINGS  FOTOCAMERA POSTERIORE**********/				
					if(flashMode.equals("FlashModeOFF")){
						btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_noflash_selector));
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);		

					}else if(flashMode.equals("FlashModeON")){
						btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_flash_selector));
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);		

					}else{
						btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_autoflash_selector));
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);		

					}

					//sono da settare con le dimensioni reali e non con quelle del display
					

					if((width_camera != 0 && height_camera != 0))

						parameters.setPictureSize(width_camera,height_camera);	
					
					else {
						
						Camera.Size risoluzione = GetMaxResolution();						
						parameters.setPictureSize(risoluzione.width,risoluzione.height);	
					}

					/********* END SETTINGS  **********/	

				}else{ //selfie

					// Front camera: adds 180 instead of 360, so a sensor orientation of 270 with
					// the display at 0 gives (270 + 180) % 360 = 90.
					rotate = (current_camera_info.orientation - gradi + 180) % 360;//piu 180 perche' sono nell'altra fotocamera

					Camera.Size risoluzione = GetMaxResolution();	

					parameters.setPictureSize(risoluzione.width,risoluzione.height);	

					// The front camera's preview size is recomputed here; widths and heights are
					// maximised separately over the sizes that are not 4:3.
					List<Camera.Size> supported_preview_size = sm_camera.getParameters().getSupportedPreviewSizes();		

					//rileva la massima risoluzione tra quelle non 4/3
					for (Camera.Size previewSize : supported_preview_size) {

						Log.d(TAG,previewSize.width+"/"+previewSize.height);

						//solo le preview size non 4/3
						if(previewSize.width / 4 != previewSize.height / 3){	

							if(previewSize.width > max_w)
								max_w = previewSize.width;								
							if(previewSize.height > max_h)
								max_h = previewSize.height;	

						}							

					}

					//questa è la risoluzione piu alta non 4/3 che posso ottenere
					parameters.setPreviewSize(max_w, max_h);

					// The container height scales the display width by the preview's long-to-short
					// ratio: 1080 * 1920 / 1080 = 1920 pixels.
					float tmp_dim = (float)(width_display * max_w) / max_h;						
					int dim = (int)tmp_dim;
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width_display, dim);
					// -1 is RelativeLayout.TRUE, which turns the centring rule on.
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					preview.setLayoutParams(lp);

				}

				// The same angle rotates both the saved JPEG and the on-screen preview.
				parameters.setRotation(rotate);
				sm_camera.setParameters(parameters);			
				sm_camera.setDisplayOrientation(rotate);	
				
			}
		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo StartCamera " + ex.toString());ex.printStackTrace(); }
	}

	// + --------------------------------------------  STARTCAMERA METHODS- END --------------------------------------- +


	/******************************************************************************************************************
	//STARTPREVIEW
	 ******************************************************************************************************************/
	private void StartPreview() {

		try {

			if (DEBUG) Log.d(TAG, "StartPreview");

			// Each call creates a new preview view bound to the current camera and adds it to the
			// container.
			sm_preview = new SM_CameraPreview(contx, sm_camera);

			preview.addView(sm_preview);	

			//stabilisco la risoluzione della preview in relazione alle dimensioni della risoluzione
			GetPreviewSize();

		} catch (Exception ex) { Log.e(TAG, "Errore nel metodo StartPreview " + ex.toString()); ex.printStackTrace(); }
	}

	/******************************************************************************************************************
	//MAX RISOLUZIONE PREVIEW
	 ******************************************************************************************************************/
	private void GetPreviewSize() {

		try {

			if (DEBUG) Log.d(TAG, "GetMaxResolution");		

			// Wide-screen mode is the default; 4:3 applies only when a stored picture size passes
			// the same integer division test as the preview sizes, e.g. 4000x3000 gives 1000 and
			// 1000, so it is 4:3.
			int max_w43 = 0 , max_w169 = 0;
			int max_h43 = 0, max_h169 = 0;
			boolean flag_43 = false;

			if((width_camera == 0 && height_camera == 0))
				flag_43 = false;
			else if(width_camera / 4 == height_camera / 3)
				flag_43 = true;	

			List<Camera.Size> supported_preview_size = sm_camera.getParameters().getSupportedPreviewSizes();										

			// Sorts the camera's preview sizes into the 4:3 group and the other group, keeping
			// each group's widest width and tallest height separately.
			for (Camera.Size previewSize : supported_preview_size) {								

				if(previewSize.width / 4 == previewSize.height / 3){

					if(previewSize.width > max_w43)
						max_w43 = previewSize.width;								
					if(previewSize.height > max_h43)
						max_h43 = previewSize.height;		

					if(DEBUG) Log.d(TAG,previewSize.width+"/"+previewSize.height+" (4/3)");

				}else{

					if(previewSize.width > max_w169)
						max_w169 = previewSize.width;								
					if(previewSize.height > max_h169)
						max_h169 = previewSize.height;	

					if(DEBUG) Log.d(TAG,previewSize.width+"/"+previewSize.height+" (16/9)");

				}							
			}

			// The group whose ratio matches the picture size supplies the preview size.
			if(flag_43){
				max_w = max_w43;
				max_h = max_h43;			
			}else{
				max_w = max_w169;
				max_h = max_h169;	
			}

			if(DEBUG) Log.d(TAG,"Preview attuale::::"+ max_w +"/"+ max_h);

			// A fresh Parameters object is read and written here; this local shadows the
			// parameters field.
			Camera.Parameters parameters = sm_camera.getParameters();
			parameters.setPreviewSize(max_w, max_h);
			sm_camera.setParameters(parameters);

			RelativeLayout.LayoutParams lp;

			// In 4:3 mode the container is display width by width * 4/3, centred (1080 gives
			// 1440); otherwise it fills the whole display.
			if(flag_43){

				int tmp_dim = (int)(float)(width_display * 4/3);
				lp = new RelativeLayout.LayoutParams(width_display, tmp_dim);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			}else
				lp = new RelativeLayout.LayoutParams(width_display, height_display);

			preview.setLayoutParams(lp);

		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo GetMaxResolution " + ex.toString()); ex.printStackTrace();}
	}	

	// + --------------------------------------------  ANIMAZIONI - START  --------------------------------------- + 
	/****************************************************************************************************************
	//ROTAZIONI UI - ANIMAZIONE (gradi di rotazione dipendono dalla posizione iniziale e successiva) 
	 ***************************************************************************************************************/
	private AnimationSet SMAnimation(ImageButton btn){

		// Builds a rotation from the angle of the previous pose (current_rotation) to the angle of
		// the new pose (position): going from upright OR_0 to "left" turns from 0 to -90 degrees.
		// Returns null if anything throws, and the caller then skips the animation.
		try {

			int duration = 1500;

			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new DecelerateInterpolator());
			// Fill-after keeps the final angle once the animation ends, so the controls stay
			// turned.
			set.setFillAfter(true);
			set.setFillEnabled(true);

			float in_rotateto = 0;
			float out_rotateto  = -90;

			Log.i("Posizione", position + "," + current_rotation);

			if(position.equals("top")){					
				if(current_rotation == OR_90){

					in_rotateto = -90;
					out_rotateto  = 0;

				}else if(current_rotation == OR_270){
					in_rotateto = 90;
					out_rotateto  = 0;

				}else{
					in_rotateto = 180;
					out_rotateto  = 0;
				}

			}else if(position.equals("right")){					
				if(current_rotation == OR_0){

					in_rotateto = 0;
					out_rotateto  = 90;

				}else if(current_rotation == OR_180){
					in_rotateto = 180;
					out_rotateto  = 90;

				}else{
					in_rotateto = 270;
					out_rotateto  = 90;
				}

			}else if(position.equals("left")){					
				if(current_rotation == OR_0){

					in_rotateto = 0;
					out_rotateto  = -90;

				}else if(current_rotation == OR_180){
					in_rotateto = 180;
					out_rotateto  = 270;

				}else{
					in_rotateto = 90;
					out_rotateto  = 270;
				}

			}else if(position.equals("bottom")){					
				if(current_rotation == OR_90){

					in_rotateto = 270;
					out_rotateto  = 180;

				}else if(current_rotation == OR_270){
					in_rotateto = 90;
					out_rotateto  = 180;

				}else{
					in_rotateto = 0;
					out_rotateto  = 180;
				}
			}

			// The pivot is the button's centre in pixels, although the set is then started on the
			// boxes that contain the buttons.
			float center_x = btn.getWidth() / 2.0f;
			float center_y = btn.getHeight() / 2.0f;

			RotateAnimation animRotate = new RotateAnimation(in_rotateto, out_rotateto, center_x, center_y);
			animRotate.setDuration(duration);	
			set.addAnimation(animRotate);	

			return set;

		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo SMAnimation " + ex.toString()); ex.printStackTrace();
		}
		return null;
	}
	// + --------------------------------------------  ANIMAZIONI - END  --------------------------------------- +

	// + --------------------------------------------  GET RISOLUZIONI MASSIME - START  --------------------------------------- +
	/******************************************************************************************************************
	//MAX RISOLUZIONE
	 ******************************************************************************************************************/
	private Camera.Size GetMaxResolution() {

		// Keeps a size only if it is larger than the best so far in both width and height, so the
		// result depends on list order: with 4000x3000 before 4608x2592 the second is skipped
		// because 2592 < 3000. Returns null with no camera, an empty list or an exception.
		Camera.Size currentSize = null;

		try {

			if (DEBUG) Log.d(TAG, "GetMaxResolution");		

			int width = 0, height = 0;    

			if(sm_camera!=null){
				List<Camera.Size> sizes = sm_camera.getParameters().getSupportedPictureSizes();       

				for (Camera.Size size : sizes) {    			

					if(size.width>width && size.height>height){

						currentSize = size;
						width = currentSize.width;
						height = currentSize.height;
					}

				}
			}

		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo GetMaxResolution " + ex.toString());ex.printStackTrace();
			currentSize = null;
		}
		return currentSize;
	}
	// + --------------------------------------------  GET RISOLUZIONI MASSIME - END  --------------------------------------- +

	// + --------------------------------------------  GET CAMERA INSTANCE - START  --------------------------------------- +
	/******************************************************************************************************************
	//GET CAMERA INSTANCE
	 ******************************************************************************************************************/
	private Camera GetCameraInstance(int type) {

		// type is compared with CameraInfo.facing (0 back, 1 front); the first camera with that
		// facing that opens is returned, and null if none does.
		if (DEBUG) Log.d(TAG, "GetCameraInstance");

		Camera cam = null;

		try {			

			Camera.CameraInfo cam_info = new Camera.CameraInfo();

			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

				Camera.getCameraInfo(i, cam_info);		

				//se trova la fotocamera richiesta
				if (cam_info.facing == type) { 

					// A camera that fails to open (for example because it is in use) is logged and
					// the loop moves on to the next camera with the same facing.
					try {
						cam = Camera.open(i);
						// The info object is stored as it is; the break right after keeps the loop
						// from overwriting it with another camera's data.
						current_camera_info = cam_info;
						break;

					}catch (RuntimeException e){ //controlla se sta già usando la fotocamera
						Log.e(TAG, "Errore nel metodo GetCameraInstance " + e.toString());			
					}
				}			
			}

		} catch (Exception ex) {Log.e(TAG, "Errore nel metodo GetCameraInstance " + ex.toString());ex.printStackTrace();
			cam = null;
		}
		return cam;
	}
	// + --------------------------------------------  GET CAMERA INSTANCE - END  --------------------------------------- +


	// + --------------------------------------------  RELEASECAMERA - START  --------------------------------------- +
	/******************************************************************************************************************
	//RELEASE CAMERA
	 ******************************************************************************************************************/
	private void ReleaseCamera() {

		try {

			if (DEBUG) Log.d(TAG, "ReleaseCamera");

			// Stops pose updates; onResume, EnableUI and ToggleCamera register them again.
			sensorManager.unregisterListener(this);

			// Clearing both fields makes onResume open a new camera and choose its facing from the
			// stored selfie choice.
			if (sm_camera != null) {

				sm_camera.release();           // rilascia la telecamera per altre applicazioni
				sm_camera = null;
				current_camera_info = null;
			}
			// The sm_preview field itself is not cleared, so the view stays non-null after it is
			// removed from the container.
			if (sm_preview != null) {

				sm_preview.getHolder().removeCallback(sm_preview); // rimuovo la callback surface
				preview.removeView(sm_preview);
				sm_camera = null;
			}

		} catch (Exception ex) {Log.e(TAG, "-- Errore nel metodo ReleaseCamera " + ex.toString());ex.printStackTrace();}
	}
	// + --------------------------------------------  RELEASECAMERA - END  --------------------------------------- +

	// + --------------------------------------------  GETOUTPUTMEDIAFILE - START  --------------------------------------- +
	/******************************************************************************************************************
	//GET OUTPUT MEDIA FILE 
	 ******************************************************************************************************************/	
	private static File GetOutputMediaFile(int type) {

		// Builds DCIM/Camera/<yyyyMMddHHmmss>.jpg from the local time with one-second resolution,
		// so two shots in the same second get the same name. Returns null for an unknown type or
		// on an exception.
		File mediaStorageDir = null;

		try {

			if (DEBUG) Log.d(TAG, "GetOutputMediaFile");

			File path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM);

			mediaStorageDir = null;

			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.US).format(new Date());

			//salvo un immagine
			if (type == MEDIA_TYPE_IMAGE) 
				mediaStorageDir = new File(path, path_temp + timeStamp + ".jpg");		

			// mkdirs creates the Camera subfolder if it is missing; its result is not checked.
			if (mediaStorageDir != null) 
				mediaStorageDir.getParentFile().mkdirs();			

		} catch (Exception ex) {Log.e(TAG, "-- Errore nel metodo GetOutputMediaFile " + ex.toString());ex.printStackTrace();
			mediaStorageDir = null;
		}

		return mediaStorageDir;
	}
	// + --------------------------------------------  GETOUTPUTMEDIAFILE - END  --------------------------------------- +

	// + --------------------------------------------  CAMERA SETTINGS - START  --------------------------------------- +
	/******************************************************************************************************************
	//CAMERA SETTINGS RESOLUTION
	 ******************************************************************************************************************/	
	@SuppressLint("InflateParams")
	private void CameraRisSettings(){

		// Shows an overlay with one radio button per supported picture size; picking one applies
		// it to the camera, recomputes the preview and stores the choice, and the close button
		// removes the overlay and restores the controls.
		try {	

			//inflate la vista in float sulla camera activity
			final View mCameraSettingView = getLayoutInflater().inflate(R.layout.camera_settings, null);	

			List<Camera.Size> supported_resolution = sm_camera.getParameters().getSupportedPictureSizes();

			//ottengo la radio con i pulsanti in lista				
			RadioGroup lista_risoluzioni = (RadioGroup) mCameraSettingView.findViewById(R.id.lista_risoluzioni);

			int color = getResources().getColor(R.color.sm_bianco);

			//scorro la lista delle dimensioni supportate
			for (Camera.Size pictureSize : supported_resolution) {

				String mode_screen_label = "";

				// Float division labels a size: 4000x3000 gives 1000.0 and 1000.0, so "(4/3)";
				// 1920x1080 gives 480.0 and 360.0, so "(16/9)". Any ratio other than exact 4:3 is
				// labelled 16/9.
				float ratio1 = (float)pictureSize.width / 4;
				float ratio2 = (float)pictureSize.height / 3;

				if(ratio1 != ratio2 )
					mode_screen_label = "(16/9)";
				else
					mode_screen_label = "(4/3)";

				//creo un button dinamicamente
				final RadioButton rb = new RadioButton(this); 							
				rb.setTextColor(color);
				// The tag holds the Camera.Size itself, so the change listener reads the
				// dimensions back from the button.
				rb.setTag(pictureSize);
				rb.setText(pictureSize.width  + "/" + pictureSize.height + " " + mode_screen_label);
				lista_risoluzioni.addView(rb);
			}

			//definisce il bottone nella view
			Button btn_close = (Button) mCameraSettingView.findViewById(R.id.close_camera_setting);
			btn_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The overlay is detached from whatever parent addContentView gave it, and
					// EnableUI brings back the controls and sensor updates.
					ViewGroup vg = (ViewGroup) mCameraSettingView.getParent();
					vg.removeView(mCameraSettingView);

					EnableUI();
					settings_opened = false;

				}
			});

			//se seleziona una radio... eseguo il resize dell'immagine che si vuole acquisire dalla fotocamera
			lista_risoluzioni.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{							 

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// The preview is stopped while parameters change and restarted only after the
					// new preview size is set.
					sm_camera.stopPreview();
					//ottengo l'oggetto dei parametri di configurazione della fotocamera
					Camera.Parameters parameters = sm_camera.getParameters();

					// find the selected item							
					int id = group.getCheckedRadioButtonId();

					// The checked id is turned into a child index and back into the button, and
					// its tag supplies the chosen size.
					View radioButton = group.findViewById(id);
					int radioId = group.indexOfChild(radioButton);
					RadioButton rb = (RadioButton) group.getChildAt(radioId);

					//ottengo il tag relativo alla larghezza e altezza selezionata
					Camera.Size selectedSize = (Camera.Size)rb.getTag();

					// The static fields are updated first, because GetPreviewSize reads them to
					// decide between 4:3 and wide preview.
					width_camera = selectedSize.width;
					height_camera = selectedSize.height;

					parameters.setPictureSize(width_camera,height_camera);
					sm_camera.setParameters(parameters);

					GetPreviewSize();
					sm_camera.startPreview();

					Camera.Size size = parameters.getPictureSize();
					int height = size.height;
					int width = size.width;		

					Log.i(TAG, String.valueOf(width) + "x" + String.valueOf(height));

					label_ris.setText(String.valueOf(width_camera) + "x" + String.valueOf(height_camera));	

					//salvo la risoluzione scelta dall'utente
					User.SetDataWithKeyAndEncrypt(contx,"width_camera", String.valueOf(width_camera));	
					User.SetDataWithKeyAndEncrypt(contx,"height_camera",String.valueOf(height_camera));	

				}

			});		

			ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Adds the overlay above the camera layout; DisableUI then hides the controls and
			// blocks shots until it closes.
			addContentView(mCameraSettingView, layoutParamsControl);

			settings_opened = true;			

			DisableUI();

		} catch (Exception ex) {Log.e(TAG, "-- Errore nel metodo CameraSettings " + ex.toString());ex.printStackTrace();}

	}
	// + --------------------------------------------  CAMERA SETTINGS - END  --------------------------------------- +

	// + --------------------------------------------  CAMERA SETTINGS - START  --------------------------------------- +
	/******************************************************************************************************************
	//CAMERA SETTINGS ISO
	 ******************************************************************************************************************/	
	private void CameraIsoSettings(){

		// Reuses the resolution overlay layout with a different title and fills it with the
		// camera's ISO values.
		try {	

			//inflate la vista in float sulla camera activity
			final View mCameraSettingView = getLayoutInflater().inflate(R.layout.camera_settings, null);	

			if(DEBUG) Log.d(TAG,"position " + position);

			TextView titolo = (TextView) mCameraSettingView.findViewById(R.id.resolution_label);
			titolo.setText(contx.getResources().getString(R.string.settings_iso));	

			// "iso-values" is a vendor parameter holding a comma-separated list; when the camera
			// lacks it get returns null, split throws, and no overlay is shown.
			String iso_values = sm_camera.getParameters().get("iso-values");

			//utilizzo la stringa come un array splittandolo in una lista di numeri iso
			String[] separated_arr = iso_values.split(",");

			//ottengo la radio con i pulsanti in lista				
			RadioGroup lista = (RadioGroup) mCameraSettingView.findViewById(R.id.lista_risoluzioni);

			int color = getResources().getColor(R.color.sm_bianco);

			//scorro la lista dei valori iso supportati
			for (String isoValue : separated_arr) {

				//creo un button dinamicamente
				final RadioButton rb = new RadioButton(this); 									
				rb.setTextColor(color);
				// The tag and the label hold the same text taken from the list.
				rb.setTag(isoValue); //valore assoluto dal parser
				rb.setText(isoValue); //valore ISO x
				lista.addView(rb);
			}

			//definisce il bottone nella view
			Button btn_close = (Button) mCameraSettingView.findViewById(R.id.close_camera_setting);
			btn_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ViewGroup vg = (ViewGroup) mCameraSettingView.getParent();
					vg.removeView(mCameraSettingView);

					EnableUI();
					settings_opened = false;

				}
			});

			//se seleziona una radio... imposto il valore iso scelto
			lista.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{							 

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// The preview is stopped around the parameter change and restarted right
					// after.
					sm_camera.stopPreview();

					//ottengo l'oggetto dei parametri di configurazione della fotocamera
					Camera.Parameters parameters = sm_camera.getParameters();

					// find the selected item							
					int id = group.getCheckedRadioButtonId();

					View radioButton = group.findViewById(id);
					int radioId = group.indexOfChild(radioButton);
					RadioButton rb = (RadioButton) group.getChildAt(radioId);

					//ottengo il tag relativo al valore iso selezionato
					String isoValue = (String)rb.getTag();
					// The value is applied to the camera, then saved and shown in the label below.
					parameters.set("iso", isoValue);
					sm_camera.setParameters(parameters);

					sm_camera.startPreview();

					//salvo il valore iso scelto dall'utente
					User.SetDataWithKeyAndEncrypt(contx,"iso", isoValue);	

					label_iso.setText("ISO " + isoValue);

				}

			});		

			RelativeLayout.LayoutParams layoutParamsControl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			addContentView(mCameraSettingView, layoutParamsControl);
			settings_opened = true;		
			DisableUI();

		} catch (Exception ex) {Log.e(TAG, "-- Errore nel metodo CameraSettings " + ex.toString());ex.printStackTrace();}

	}

	// + --------------------------------------------  CAMERA SETTINGS - END  --------------------------------------- +

	// + --------------------------------------------  BITMAP to BYTES IMAGES - START  --------------------------------------- +
	/******************************************************************************************************************
	//BITMAP to BYTES IMAGES
	 ******************************************************************************************************************/
	private byte[] Bitmap2Bytes(Bitmap bm) {

		// Compresses at JPEG quality 100 and recycles the bitmap, so the caller must not use the
		// bitmap afterwards.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		bm.recycle();	

		byte[] bytes = baos.toByteArray();

		try {

			baos.close();

		} catch (IOException e) {e.printStackTrace();}

		return bytes;
	}
	// + --------------------------------------------  BITMAP to BYTES IMAGES - END  --------------------------------------- +

	// + --------------------------------------------  DISABLE UI - START  --------------------------------------- +
	/******************************************************************************************************************
	//DISABLE USER INTERFACE (IF SETTINGS ARE VISIBLE)
	 ******************************************************************************************************************/
	private void DisableUI(){

		// With sensor updates off, the controls keep their current angle while the overlay is
		// open.
		sensorManager.unregisterListener(this);	

		//disabilito tutto
		btn_gallery.setVisibility(View.GONE);
		btn_home.setVisibility(View.GONE);
		btn_capture.setVisibility(View.GONE);
		btn_camera_inverse.setVisibility(View.GONE);
		btn_flash.setVisibility(View.GONE);
		// The ISO button is hidden while its container box stays visible.
		box_settings_res.setVisibility(View.GONE);
		label_ris.setAlpha(0);
		btn_settings_iso.setVisibility(View.GONE);
		label_iso.setAlpha(0);

		can_shot = false;
	}

	// + --------------------------------------------  DISABLE UI - END  --------------------------------------- +

	// + --------------------------------------------  ENABLE UI - START  --------------------------------------- +
	/******************************************************************************************************************
	//ENABLE USER INTERFACE (IF SETTINGS ARE NOT  VISIBLE)
	 ******************************************************************************************************************/
	private void EnableUI(){

		// Sensor updates resume, so the next event re-evaluates the pose.
		sensorManager.registerListener(this, osensor, tempo_ispezione);	

		btn_gallery.setVisibility(View.VISIBLE);
		btn_home.setVisibility(View.VISIBLE);
		btn_capture.setVisibility(View.VISIBLE);
		btn_camera_inverse.setVisibility(View.VISIBLE);
		btn_flash.setVisibility(View.VISIBLE);
		box_settings_res.setVisibility(View.VISIBLE);
		btn_settings_iso.setVisibility(View.VISIBLE);

		// Labels reappear only when current_rotation is 0, which is OR_0 when the display was at
		// rotation 0 at resume.
		if(current_rotation == 0){ 

			label_ris.setAlpha(255);
			label_iso.setAlpha(255);		

		}

		can_shot = true;
	}
	// + --------------------------------------------  ENABLE UI - END  --------------------------------------- +

	// + --------------------------------------------  UPDATE  UI - START  --------------------------------------- +
	/******************************************************************************************************************
	//UPDATE UI FLASH
	 ******************************************************************************************************************/
	private void UpdateUI(){

		// Does nothing when no camera info exists, for instance after a failed open.
		if(current_camera_info != null){

			// The front camera gets no flash, ISO or resolution control, and its labels are
			// hidden.
			if(current_camera_info.facing == 1){//related with Camera.CameraInfo.CAMERA_FACING_FRONT

				btn_flash.setEnabled(false);	
				btn_settings_iso.setEnabled(false);
				btn_settings.setEnabled(false);
				label_ris.setAlpha(0);
				label_iso.setAlpha(0);

			}else{
				btn_flash.setEnabled(true);
				btn_settings.setEnabled(true);
				btn_settings_iso.setEnabled(true);
				// Turns the preview's drawing flag back on, the same call the touch-focus runnable
				// makes.
				sm_preview.setDrawingViewSet(true);

				label_ris.setAlpha(255);
				label_iso.setAlpha(255);

			}

			/**************UPDATE FLASH UI************/
			UpdateFlashMode();
			/**************UPDATE FLASH UI************/

		}

	}


	/******************************************************************************************************************
	//UPDATE FLASH MODE
	 ******************************************************************************************************************/
	private void UpdateFlashMode(){

		// Sets the flash button face to the mode the back camera reports, without changing the
		// mode.
		if(current_camera_info.facing == 0){

			Camera.Parameters p = sm_camera.getParameters();

			String flashMode = p.getFlashMode();

			if( flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO) ){

				btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_autoflash_selector));


			}else if( flashMode.equals(Camera.Parameters.FLASH_MODE_OFF) ){

				btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_noflash_selector));


			}else if( flashMode.equals(Camera.Parameters.FLASH_MODE_ON) ){

				btn_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_box_flash_selector));


			}

		}

	}

	// + --------------------------------------------  UPDATE  UI - END  --------------------------------------- +

	// + -------------------------------------------- TOGGLE CAMERA- START  --------------------------------------- +
	/******************************************************************************************************************
	//TOGGLE CAMERA
	 ******************************************************************************************************************/
	private void ToggleCamera(){

		// Switches between the back and front camera, stores the choice for onResume, reopens and
		// reconfigures the camera, then rebuilds the preview and restarts sensor updates.
		try {

			if (DEBUG) Log.d(TAG, "ToggleCamera");

			// The stored choice is set to back first and changed to front only when the back
			// camera is open now.
			int cameraToOpen = Camera.CameraInfo.CAMERA_FACING_BACK; //Default Back

			//metodo per selfie
			User.SetDataWithKey(this, "selfie", "selfie_OFF");

			//se è aperta la fotocamera posteriore SWITCH TO SELFIE
			if(current_camera_info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){

				cameraToOpen = Camera.CameraInfo.CAMERA_FACING_FRONT;

				//metodo per selfie
				User.SetDataWithKey(this, "selfie", "selfie_ON");

			}	

			// The current camera must be released before the other one can be opened.
			ReleaseCamera(); //release

			sm_camera = GetCameraInstance(cameraToOpen);		
			// StartCamera already adds a preview through StartPreview; the container is then
			// cleared and one new preview for the new camera is added.
			StartCamera();//definisco la rotazione della fotocamera

			//resetto la preview
			preview.removeAllViews();

			//nuova preview
			sm_preview = new SM_CameraPreview(this, sm_camera);
			preview.addView(sm_preview);			
			// ReleaseCamera unregistered the orientation listener, so it is registered again here.
			initSensor(this);

		} catch (Exception ex) {Log.e(TAG, "-- Errore nel metodo ToggleCamera " + ex.toString());ex.printStackTrace();}
	}
	// + -------------------------------------------- TOGGLE CAMERA - END  --------------------------------------- +



	// + -------------------------------------------- OBJ PICTURE - START  --------------------------------------- +
	/******************************************************************************************************************
	//SCATTA LA FOTO E LA SALVA
	 ******************************************************************************************************************/
	private Camera.PictureCallback Picture = new Camera.PictureCallback() {

		// Receives the JPEG bytes, hides the preview, then either returns the bytes to the caller
		// (is_selfie) or saves a file, asks the media scanner to index it and opens
		// CropperActivity with its URI. Every failure path calls ResumeAfterFailedSave to show the
		// preview again.
		@Override
		public void onPictureTaken(byte[] data, Camera camera)  {

			try {

				if(DEBUG) Log.d(TAG, "onPictureTaken");	

				// Hidden so the frozen frame is not shown while saving; ResumeAfterFailedSave
				// shows it again.
				preview.setVisibility(View.GONE); 

				System.gc();

				if(is_selfie){

					Intent returnIntent = new Intent();
					returnIntent.putExtra("result",data);
					setResult(RESULT_OK,returnIntent);    	

					// The camera is released before finishing so the caller can open it.
					ReleaseCamera();	
					finish();

				}else{

					// The file lives under the public DCIM folder. A null file aborts the save, and
					// the camera is ready for another shot.
					File picture_file = GetOutputMediaFile(MEDIA_TYPE_IMAGE);

					if (picture_file == null) {

						Log.d(TAG, "Error creating media file, check storage permissions.");
						ResumeAfterFailedSave();
						return;
					}

					Uri uriTarget = Uri.fromFile(picture_file);

					try {

						// The file URI is opened through the content resolver and the whole JPEG
						// is written in one call.
						OutputStream fos = getContentResolver().openOutputStream(uriTarget);

						fos.write(data);
						fos.flush();
						fos.close();

						//android refresh gallery
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(Uri.fromFile(picture_file));
						sendBroadcast(mediaScanIntent);

						//riabilito il bottone 
						btn_capture.setEnabled(true);

						//editing immagine (from uri)
						Intent i = new Intent(SM_CameraActivity.this,CropperActivity.class);  
						String titolo = getResources().getString(R.string.new_photo_camera);
						i.putExtra("titolo",titolo);
						i.putExtra(ACTIVITY, "SM_CameraActivity"); //importante 

						i.putExtra(CAN_AVIARY, "ok"); //importante 
						// An upload event id received by this activity is passed on to the cropper
						// unchanged.
						if (getIntent().hasExtra("EVENT_ID_UPLOAD_PHOTO"))
							i.putExtra("EVENT_ID_UPLOAD_PHOTO", getIntent().getStringExtra("EVENT_ID_UPLOAD_PHOTO"));
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);					
						i.putExtra("ImageURI",uriTarget.toString());

						startActivity(i);
						// This screen closes once the cropper starts.
						finish();

					} catch (FileNotFoundException e) {

						Log.d(TAG, "File not found: " + e.getMessage());
						ResumeAfterFailedSave();

					} catch (IOException e) {

						Log.d(TAG, "Error accessing file: " + e.getMessage());
						ResumeAfterFailedSave();
					}
				}

			} catch (Exception ex) {Log.e(TAG, "-- Errore nel metodo onPictureTaken " + ex.toString()); ex.printStackTrace();}
		}
	};

	/**
	 * After a shot that could not be saved, shows the preview again, restarts it (taking a
	 * picture stops it) and enables the capture button again.
	 */
	private void ResumeAfterFailedSave() {
		// Taking a picture stops the preview, so it has to be restarted before the next shot.
		preview.setVisibility(View.VISIBLE);
		sm_camera.startPreview();
		btn_capture.setEnabled(true);
	}

	private Camera.ShutterCallback ShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
			// Uses the AudioManager fetched in initSensor to play a sound when the shutter fires.
			am.playSoundEffect(android.media.AudioManager.FLAG_PLAY_SOUND);
		}
	};


	// + -------------------------------------------- OBJ PICTURE - END  --------------------------------------- +

}
