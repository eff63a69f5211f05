/*
 * Runs the login screen: it checks the typed email and password, sends them with the device id as
 * a GET request through WebService, and handles the answers in OnWSRequestComplete by status code
 * and action name. A login success stores the token and user id through User, then asks for the
 * full profile. The profile answer stores the profile fields and opens either the share screen or
 * the main screen. A 404 starts device enrollment through DeviceSM, whose answer arrives in
 * OnRequestDeviceComplete and rejoins the same profile request. While a request runs the form is
 * hidden and the animated logo shown; failure paths restore the form and create a fresh WebService
 * for the next Login.
 */
package com.jalrorix.authentication;

import java.net.URLEncoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.share.SharePhotoActivity;
import com.jalrorix.socialmatic_mob.BootActivity;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.HashTagQueue;
import com.jalrorix.utilities.WebServiceUtilities;

/**
 * The activity is its own click and focus listener and the callback target for both WebService and
 * DeviceSM, so every network and device result comes back through the methods below.
 */
public class LoginActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener,
		WebService.WebServiceCallbackInterface, DeviceSM.DeviceCallbackInterface {

	/**
	 * A compile-time true flag, so every log call it guards, including the error log for status
	 * 410, is always emitted.
	 */
	private final static boolean DEBUG = true;
	private static final String TAG = "LoginActivity";

	private RelativeLayout box_login;
	private RelativeLayout container_centrale;
	private ImageView container_logo_socialmatic;
	private EditText account;
	private EditText password;
	private Button btn_login;
	private TextView btn_sign_up;
	private TextView pass_dimenticata;
	private Typeface LucidaGrande;
	private Typeface LucidaBold;
	private Graphics graph;
	private ImageView image_logo_socialmatic;
	private AnimationDrawable animation;
	/**
	 * Both activity and contx point at this activity once onCreate has set them; they are null
	 * before that point.
	 */
	private Activity activity;
	private WebService ws;
	private Context contx;
	/**
	 * Set by Login from the two fields and reused by the 404 branch for enrollment, so they hold
	 * the last submitted values, not the current text of the fields.
	 */
	private String account_txt;
	private String password_txt;
	private Toast message;

	// ------------------------------------------------------------------------------------------------------------

	/** Sezione override ereditate **/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception here is only logged, so views assigned after the failing step stay null;
		// the later handlers each catch their own exceptions.
		try {
			if (DEBUG) Log.d(TAG, "onCreate");
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_login);

			// Verifico lo stato del dispositivo
			DeviceSM mobile_dev = new DeviceSM(LoginActivity.this);			
			mobile_dev.execute("GetFreeMemory");
			
			// These two fields are assigned only here, after the DeviceSM above has been built
			// with LoginActivity.this directly.
			contx = LoginActivity.this;
			activity = LoginActivity.this;

			// web service
			ws = new WebService(LoginActivity.this, contx);
			// Grafica
			graph = new Graphics(activity);
			// Font
			LucidaGrande = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeRegular.ttf");
			LucidaBold = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeBold.ttf");

			// Logo animato
			image_logo_socialmatic = (ImageView) findViewById(R.id.image_logo_socialmatic);
			// The background is read back and cast to AnimationDrawable; if the drawable is not an
			// animation list the cast throws, and the catch below only logs it.
			image_logo_socialmatic.setBackgroundResource(R.drawable.logo_animate_boot);
			animation = (AnimationDrawable) image_logo_socialmatic.getBackground();
			animation.start();

			// Campi form
			box_login = (RelativeLayout) findViewById(R.id.box_login);
			container_centrale = (RelativeLayout) findViewById(R.id.container_centrale);
			container_logo_socialmatic = (ImageView) findViewById(R.id.container_logo_socialmatic);
			btn_login = (Button) findViewById(R.id.button_enter);
			btn_sign_up = (TextView) findViewById(R.id.button_sign_up);
			account = (EditText) findViewById(R.id.testo_account);
			password = (EditText) findViewById(R.id.testo_password);
			graph.SetBackGroundXml(btn_login, R.drawable.bg_external_button_selector);
			pass_dimenticata = (TextView) findViewById(R.id.pass_dimenticata);

			// listener campi form
			account.setOnFocusChangeListener(this);
			password.setOnFocusChangeListener(this);
			btn_sign_up.setOnClickListener(this);
			pass_dimenticata.setOnClickListener(this);
			// Buttons are not focusable in touch mode by default; this lets the requestFocus call
			// in onFocusChange move focus onto the button.
			btn_login.setFocusableInTouchMode(true);
			btn_login.setOnClickListener(this);

			// Font Style
			View[] itemTxtLogin = { pass_dimenticata, account, password, btn_login, btn_sign_up };
			// Applies the regular face to all five text-bearing views in one call.
			graph.SetFontRunOnce(itemTxtLogin, -1, LucidaGrande, "setpaint");

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onCreate (" + e.toString() + ")");
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (DEBUG) Log.d(TAG, "onClick");

			// BOTTONE LOGIN
			if (v == btn_login) {
				if (DEBUG) Log.d(TAG, "Button login click");
				Login();

				// BOTTONE REGISTRATI
			} else if (v == btn_sign_up) {
				if (DEBUG) Log.d(TAG, "Button registrati click");
				Generics.StartActivity(contx, RegisterActivity.class);
				// Called right after the new screen is started, so the slide animations apply to
				// that transition; this screen is not finished, so going back returns to it.
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				// BOTTONE HAI DIMENTICATO LA PASSWORD?
			} else if (v == pass_dimenticata) {
				Generics.StartActivity(contx, PassForgotActivity.class);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onClick (" + e.toString() + ")");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			// When either text field loses focus, focus is handed to the login button.
			if (hasFocus) {
				if (DEBUG) Log.d(TAG, "onFocusChange ");
			} else {
				btn_login.requestFocus();
			}
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onFocusChange (" + e.toString() + ")");
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (DEBUG) Log.d(TAG, "onDestroy");
			System.gc();
			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onDestroy (" + e.toString() + ")");
		}
	}

	@Override
	public void onBackPressed() {
		try {
			if (DEBUG) Log.d(TAG, "onBackPressed");
			// Back goes to Generics.CloseAppDialog and super.onBackPressed is never called, so
			// this screen is not closed by the default behaviour.
			Generics.CloseAppDialog(contx, this);
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onBackPressed (" + e.toString() + ")");
		}
	}

	// ------------------------------------------------------------------------------------------------------------

	/** Sezione dedicata alla gestione obbligatoria del login **/

	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		try {

			// Status is checked in the order 0, 1, 200, 404, 403; any other status falls through
			// to the checks on the exact text of res.message.
			Log.i(TAG, "OnWSRequestComplete - stato: " + String.valueOf(status));
			// Retry calls Login again, which reads the fields afresh. The restore block at the end
			// of this method runs before the user can tap, so the retry uses a new WebService.
			if (status == 0) {
				new AlertDialog.Builder(contx).setMessage(contx.getString(R.string.server_ko))
						.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Login();
							}
						}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Generics.CloseAppDialog(contx, this);
							}
						}).show();
				// problemi di connessione
			} else if (status == 1) {
				new AlertDialog.Builder(contx).setMessage(contx.getString(R.string.riprova_conn))
						.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Login();
							}
						}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Generics.CloseAppDialog(contx, this);
							}
						}).show();
			} else if (status == 200) {
				// richiedo i dati completi dell'utente
				if (action.equals("UserInfo_Request")) {
					// The profile is also kept in a static field of BootActivity, where other
					// screens can read it.
					BootActivity.userInfo=res.user_info;
					
					// Each profile field is stored encrypted under its own key; account_type is
					// turned into a String first because every stored value is a string.
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId",
							 res.user_info.userinfo_id);
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type",
							String.valueOf(res.user_info.account_type));
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo",
							res.user_info.flow_photo_url);
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo",
							res.user_info.profile_photo_url);
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender",
							res.user_info.gender);
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name",
							res.user_info.nickname);
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email",
							res.user_info.email);
					User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status",
							res.user_info.status_msg);
					
					// A non-blank externalPhotoUri extra on the launching intent goes straight to
					// the share screen with CLEAR_TOP, carrying the URI. A value of "  " trims to
					// "" and leads to the main screen. In every case finish removes this screen.
					Bundle bundle = getIntent().getExtras();
					if(bundle!=null){
						String externalUri = (String)bundle.get("externalPhotoUri");
						if(externalUri!=null && !externalUri.trim().equals("")){
							Intent intentActivity = new Intent(contx, SharePhotoActivity.class);
							intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							intentActivity.putExtra("externalPhotoUri", externalUri);		//URI del media
				    		
				    		contx.startActivity(intentActivity);
						}else{
							Generics.StartActivity(contx, MainActivity.class);
						}
					}else{
						Generics.StartActivity(contx, MainActivity.class);
					}
					finish();
				} else {
					// A login answer without data carries no token, so a server error is shown;
					// the restore block below then shows the form again.
					if(res.data != null){
						String userId = String.valueOf(res.data.user_id);
						
						if (DEBUG) Log.d(TAG, "message:" + res.message + ",userID:" + res.data.user_id);
						
						// Token, user id and the login flag are stored before the profile request
						// is sent; the form stays hidden because the restore condition is false
						// for this case.
						User.SetDataWithKeyAndEncrypt(this, "SocialMatic_AuthToken", res.data.auth_token);
						User.SetDataWithKeyAndEncrypt(this, "SocialMatic_userId", String.valueOf(res.data.user_id));
						User.SetDataWithKeyAndEncrypt(this, "SocialMatic_isLogin", "1");
						GetUserData(userId);
					} else {
						Generics.ShowAlertDialog(contx, getString(R.string.server_ko));
					}
				}
				// Device ID non abilitato
			} else if (status == 404) {
				// The device is not yet enabled, so it is enrolled with the credentials saved by
				// Login. The restore block skips 404, so the form stays hidden until
				// OnRequestDeviceComplete runs.
				Log.d(TAG, res.message);
				DeviceSM dev = new DeviceSM(LoginActivity.this,contx,account_txt,password_txt);
				dev.execute("EnrollDevice");

			} else if (status == 403) {

				// A 403 clears every stored session and profile value, sets the login flag to "0"
				// and reports that the device id was refused.
				User.SetDataWithKeyAndEncrypt(contx, "", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isLogin", "0");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status", "");		

				Generics.ShowAlertDialog(contx, getString(R.string.device_id_ko));
			} else if (res.message.equals("Error in login parameter")) {
				new AlertDialog.Builder(this).setMessage(getString(R.string.can_you_register))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Generics.StartActivity(contx, RegisterActivity.class);
							}
						}).setNegativeButton(R.string.no, null).show();
			} else if (res.message.equals("User not authorized")) {
				Generics.ShowAlertDialog(contx, getString(R.string.registration_not_complete));
			} else {
				Generics.ShowAlertDialog(contx, getString(R.string.form_field_ko));
			}

			// graphic
			if ((status != 200 || (!action.equals("UserInfo_Request") && res.data == null)) && status != 404) {
				ws = new WebService(LoginActivity.this, contx);
				container_centrale.setVisibility(View.VISIBLE);
				container_logo_socialmatic.setVisibility(View.VISIBLE);
				image_logo_socialmatic.setVisibility(View.GONE);
				pass_dimenticata.setVisibility(View.VISIBLE);
				btn_sign_up.setVisibility(View.VISIBLE);
				btn_login.setEnabled(true);
			}

		} catch (Exception e) {
			// On any exception a new LoginActivity is started; this instance is not finished.
			Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
			Generics.StartActivity(contx, LoginActivity.class);
		}
	}

	/**
	 * Flow results are not used on this screen.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action,
			String action_id) {
	}

	/**
	 * Builds the URL from two string resources and a parameter string that starts with "&":
	 * user_id "42" gives "&subjectKey=42". The action name "UserInfo_Request" is the one the
	 * profile branch of OnWSRequestComplete checks for.
	 */
	private void GetUserData(String user_id) {
		try {
			String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_user_info_url); 
			String parameters = "&"+"subjectKey="+user_id; 

			WebServiceUtilities.callClassicalGetMethod(this,null,"UserInfo_Request", activity, url, parameters);
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo GetViewData (" + e.toString() + ")");
		}
	}

	// ------------------------------------------------------------------------------------------------------------

	/** Sezione dedicata alla gestione del device id **/

	@Override
	public void OnRequestDeviceComplete(int status, Result res) {
		try {
			Log.i(TAG, "OnRequestDeviceComplete - stato: " + String.valueOf(status));
			// A 0 or -1 from the device step shows a server error; the block at the end of this
			// method then restores the form.
			if (status == 0 || status == -1) {				
				//Errore nella comunicazione con il server, riprova piu' tardi
				Generics.ShowAlertDialog(contx, getString(R.string.server_ko));
				
				// Device id non autorizzato: parametri utente non validi
			} else if (status == 1) {
				
				// Status 1 clears the same stored values as a 403 and shows the same device id
				// message.
				User.SetDataWithKeyAndEncrypt(contx, "", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isLogin", "0");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status", "");

				Generics.ShowAlertDialog(contx, getString(R.string.device_id_ko));

				// Parametri chiamata al webservice non validi
			} else if (status == 410) {
				// A 410 is only logged; no message reaches the user, but the form is still
				// restored below.
				if (DEBUG) Log.e(TAG, "Parametri mancanti nella chiamata al webservice");

			} else if (status == 403) {
				User.SetDataWithKeyAndEncrypt(contx, "", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isLogin", "0");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name","");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email", "");
				User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status", "");

				Generics.ShowAlertDialog(contx, getString(R.string.device_id_ko));
			} else if (status == 200) {
				// Enrollment success mirrors a login success and also stores the string form of a
				// newly built HashTagQueue before asking for the profile.
				String userId = String.valueOf(res.data.user_id);
				
				if (DEBUG) Log.d(TAG, "message:" + res.message + ",userID:" + res.data.user_id);
				
				User.SetDataWithKeyAndEncrypt(this, "SocialMatic_AuthToken", res.data.auth_token);
				User.SetDataWithKeyAndEncrypt(this, "SocialMatic_userId", String.valueOf(res.data.user_id));
				User.SetDataWithKeyAndEncrypt(this, "SocialMatic_isLogin", "1");
				User.SetDataWithKeyAndEncrypt(this, "HashTagQueue",(new HashTagQueue()).toString());
				
				GetUserData(userId);
			}
			
			// Any status other than 200, including ones not listed above, brings the form back and
			// gives the next Login a fresh WebService.
			if(status!=200){
				ws = new WebService(LoginActivity.this, contx);
				container_centrale.setVisibility(View.VISIBLE);
				container_logo_socialmatic.setVisibility(View.VISIBLE);
				image_logo_socialmatic.setVisibility(View.GONE);
				pass_dimenticata.setVisibility(View.VISIBLE);
				btn_sign_up.setVisibility(View.VISIBLE);
				btn_login.setEnabled(true);
			}

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo OnRequestDeviceComplete (" + e.toString() + ")");
		}
	}

	// ------------------------------------------------------------------------------------------------------------

	/** Sezione dedicata al login **/

	private void Login() {
		try {
			
			// The fields are read before validation, so rejected input also overwrites the saved
			// credentials.
			account_txt = account.getText().toString();
			password_txt = password.getText().toString();
			
			// Hides the keyboard from the focused view; getCurrentFocus returns null when nothing
			// has focus, and then nothing is hidden.
			View view = getCurrentFocus();
		    if (view != null) {  
		        InputMethodManager inputManager = (InputMethodManager)
		        getSystemService(INPUT_METHOD_SERVICE); 
		        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 
		           InputMethodManager.HIDE_NOT_ALWAYS);
		    }	
		    
			// Needs an email accepted by Generics.IsValidEmail and a non-empty password; a
			// password of only spaces passes this test.
			if (Generics.IsValidEmail(account_txt) && !password_txt.equalsIgnoreCase("")) {

				if (DEBUG) Log.d(TAG, "Prendo i dati dal campo nome e password");
				if (DEBUG) Log.d(TAG, "EMAIL inserita dall'utente: " + account.getText().toString() + ";");
				
				// deviceId stays an empty string when GetDeviceID returns false, and the request
				// is still sent with that value.
				String deviceId = "";
				DeviceSM dev = new DeviceSM(contx);
				if(dev.GetDeviceID())
					deviceId = dev.device_id;	
					
				User.SetDataWithKeyAndEncrypt(this, "", deviceId);
					
				String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.authtoken_get_url);
				// parametri codificati per la query string
				url += "?deviceID=" + deviceId + "&username=" + URLEncoder.encode(account_txt, "UTF-8") + "&password="
						+ URLEncoder.encode(password_txt, "UTF-8") + "&deviceType=" + Config.DEVICE_TYPE;
				
				// la query string contiene la password: non va nel log
				if (DEBUG) Log.d(TAG, url.substring(0, url.indexOf('?')));

				if (DEBUG) Log.d(TAG, "Procedi con la fase di login");
				// The action name is passed back to OnWSRequestComplete, where any action other
				// than "UserInfo_Request" is treated as a login answer.
				ws.SetActionType("Login_Request");
				ws.execute(url, "GET");
				// The form is hidden and the button disabled after the request starts, so it
				// cannot be sent twice; only the restore blocks in the two callbacks undo this.
				container_centrale.setVisibility(View.GONE);
				container_logo_socialmatic.setVisibility(View.GONE);
				image_logo_socialmatic.setVisibility(View.VISIBLE);
				pass_dimenticata.setVisibility(View.GONE);
				btn_sign_up.setVisibility(View.GONE);
				btn_login.setEnabled(false);

			} else {
				// Invalid input only shows a toast; no request is sent and the screen is
				// unchanged.
				Generics.ShowToast(contx, getString(R.string.insert_account_password));
			}
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo Login (" + e.toString() + ")");
		}
	}
}
