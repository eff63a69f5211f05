/*
 * A sign-up screen with a terms-and-conditions popup. Tapping continue runs SignUp, which builds a
 * JSON object from the form and validates it, setting flag_form and msg_sign_ko. onClick then
 * either toasts the chosen error or calls SendData, which POSTs the JSON together with device data
 * under the action "Sign_Up". OnWSRequestComplete branches on the action name. A successful
 * sign-up stores the token, user id and login flag, then shows a dialog whose button calls
 * GetUserData. The "UserInfo_Request" reply stores the profile and opens either SharePhotoActivity
 * or MainActivity before finishing. Two listeners in onCreate show and hide the terms popup.
 */
package com.jalrorix.authentication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Interest;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.share.SharePhotoActivity;
import com.jalrorix.socialmatic_mob.BootActivity;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.StringUtils;
import com.jalrorix.utilities.WebServiceUtilities;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class RegisterActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WebService.WebServiceCallbackInterface{

  private static final String TAG = "RegisterActivity";
  private Typeface LucidaGrande;
  private Typeface LucidaBold;
  private static final boolean DEBUG = true;
  private TextView label_email;
  private TextView label_nickname;
  private TextView label_password;
  private TextView label_password2;
  private TextView label_gender_radiogroup;
  private EditText nickname;
  private EditText email;
  private EditText password;
  private EditText password2;
  private RadioGroup gender;
  private RadioButton genderMale;
  private RadioButton genderFemale;
  private Button btn_close_popup_terms;
  private Button btn_continua;
  private RelativeLayout progress_bar;
  private Animation animFadein;
  private Animation animFadeout;
  private RelativeLayout termsConditions;
  private RelativeLayout box_terms_conditions;
  private TextView testo_normativa;
  private LinearLayout linear_layout;
  private LinearLayout main_container;
  private String profile = "personal";
  private Uri mUri;
  /**
   * Result of the most recent SignUp validation; onClick reads it right after SignUp returns, and
   * it starts true.
   */
  private boolean flag_form = true;
  /**
   * String resource id of the error toast. onCreate sets it to the generic failure text, and
   * SignUp replaces it with the specific reason that failed.
   */
  private int msg_sign_ko;
  private int mOfferType = -1;
  private Spinner professione;
  private Context contx;
  private WebService ws;
  private SocialmaticProgressDialog progress_dialog;
  private Graphics graph;
  private Interest[] array_interests;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try{
      Log.d(TAG, "onCreate");

      // Assigned before anything else so the listeners, SendData and the callback can all use this
      // activity as their context.
      contx=this;
      
      super.onCreate(savedInstanceState);
  	  
      // Android requires window features to be requested before setContentView, so this call has
      // to stay ahead of the next line.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_register_6);
      graph = new Graphics(this);
      
      msg_sign_ko = R.string.signup_ko;
      
      //- Mi faccio dare un riferimento - //
      LucidaGrande = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeRegular.ttf");
      LucidaBold = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeBold.ttf");
      
      label_email = (TextView)findViewById(R.id.label_email);
      label_nickname = (TextView)findViewById(R.id.label_nickname);
      label_gender_radiogroup = (TextView) findViewById(R.id.label_gender_radiogroup);
      label_password = (TextView)findViewById(R.id.label_password);
      label_password2 = (TextView)findViewById(R.id.label_password2);
      
      nickname = (EditText)findViewById(R.id.nickname);
      email = (EditText)findViewById(R.id.email);
      password = (EditText)findViewById(R.id.password);
      password2 = (EditText)findViewById(R.id.password2);
      gender = (RadioGroup)findViewById(R.id.gender_radiogroup);
      genderMale =(RadioButton)findViewById(R.id.male);
      genderFemale = (RadioButton)findViewById(R.id.female);
      btn_continua = (Button)findViewById(R.id.btn_continua);
      btn_continua.setOnClickListener(this);      
      termsConditions = (RelativeLayout)findViewById(R.id.termsConditions);      
      testo_normativa = (TextView)findViewById(R.id.testo_normativa);
      // Reinterprets the plain text from the layout as HTML so that its markup renders as
      // formatting.
      testo_normativa.setText(Html.fromHtml((String) testo_normativa.getText()));//FORMATTO IL TESTO CON HTML 
      btn_close_popup_terms = (Button)findViewById(R.id.btn_close_popup_terms);
      box_terms_conditions = (RelativeLayout)findViewById(R.id.box_terms_conditions);
      // The terms box starts removed from layout; the terms link reveals it and the close button
      // hides it again.
      box_terms_conditions.setVisibility(View.GONE);
      
      View[] itemRegularCreate = {label_email, label_nickname,label_password, label_password2, label_gender_radiogroup, nickname, email, password, password2, genderMale, genderFemale, btn_continua, testo_normativa, btn_close_popup_terms};
      // Gives every label, field, radio button and button the regular typeface in one pass.
      graph.SetFontRunOnce(itemRegularCreate, -1, LucidaGrande, "setpaint");      
      
      animFadein = AnimationUtils.loadAnimation(this, R.anim.slide_fade_in);
      animFadeout = AnimationUtils.loadAnimation(this, R.anim.slide_fade_out);
      
      //Animazioni per apertura chiusura finestra informazioni iscrizione
      final Animation slideupdown = AnimationUtils.loadAnimation(this, R.anim.slide_up_down);
      final Animation slidedownup = AnimationUtils.loadAnimation(this, R.anim.slide_down_up);
      
      btn_close_popup_terms.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				box_terms_conditions.startAnimation(slideupdown);
				// Hides the box after starting the slide, so the animation plays while visibility
				// changes.
				box_terms_conditions.setVisibility(View.INVISIBLE);
			}
		});
      
      termsConditions.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The animation starts before the box is made visible.
				box_terms_conditions.startAnimation(slidedownup);
				box_terms_conditions.setVisibility(View.VISIBLE);
			}
		});
      
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo onCreate ("+e.toString()+")");
    }
  }

  @Override
  public void onBackPressed() {
    try{
      // After the default back handling, LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
      // which closes any activities above an existing LoginActivity in the task. The register
      // screen is then finished with no transition animation.
      super.onBackPressed();
      Intent mast_activity = new Intent(this, LoginActivity.class);
      mast_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(mast_activity);
      
      finish();
      
      overridePendingTransition(0, 0);
      
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo onBackPressed ("+e.toString()+")");
    }
  }
  
  @Override
  public void onClick(View v) {
    try{
		// Only the continue button is routed through this listener.
		if(v == btn_continua){
      // SignUp returns the JSON even when validation fails, so flag_form decides whether it is
      // sent or an error toast is shown.
      String registrationFields = SignUp();
      
      if(!flag_form){
    	Generics.ShowToast(contx, getString(msg_sign_ko));
    	btn_continua.setEnabled(true);
      }else{
        SendData(registrationFields);
      }
    }
    
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo onClick ("+e.toString()+")");
    }
  }
  
  /**
   * Builds the registration POST. It resolves a device ID, adds device type, GCM registration id,
   * bracketed form JSON and locale as form fields, hides the keyboard, creates the progress dialog
   * and starts the "Sign_Up" request.
   */
  private void SendData(String registrationFields){
    try{
      
      //- Recupero l'ID del device -//
		String device_tipo = Config.DEVICE_TYPE;
		String locale = contx.getResources().getConfiguration().locale.toString(); 
		String device_id = "";
		
			// A stored value read through User is preferred as device ID. When it comes back
			// empty, DeviceSM is asked for one, and if GetDeviceID returns false the ID stays
			// empty.
			String cookie =User.GetDataWithKeyAndEncrypt(contx, "");
			
			//- Mi ricavo l'ID univoco del device -//
			DeviceSM dev;
			
			if(cookie.equals("")){
				dev= new DeviceSM(contx);
				boolean is_id_getted = dev.GetDeviceID();			        
				if(is_id_getted){
					device_id = dev.device_id;
				}
			} else {
				device_id = cookie;
			}
				
		  //- Creazione lista parametri - //
	    ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
	    Log.d(TAG, "deviceID: "+device_id+",deviceType="+device_tipo+",locale="+locale);
		    
		    //- Lista parametri -//
	      name_value_pairs.add(new BasicNameValuePair("deviceID", device_id));
	      name_value_pairs.add(new BasicNameValuePair("deviceType", device_tipo));
	      name_value_pairs.add(new BasicNameValuePair("regDevID", User.gcm_reg_id));
	      name_value_pairs.add(new BasicNameValuePair("registration_fields", "["+registrationFields+"]"));
	      name_value_pairs.add(new BasicNameValuePair("locale",locale));
      
      //- URL di collegamento -//
      String url = contx.getString(R.string.socialmatic_base_url)+contx.getString(R.string.user_registration_url);
      
      // Hides the soft keyboard from whichever view has focus, if any, before the progress dialog
      // appears.
      View view = this.getCurrentFocus();
      if (view != null) {  
          InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
          inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      // A new progress dialog is made for each send and handed to the WebService;
      // OnWSRequestComplete hides it when the reply arrives.
      progress_dialog = new SocialmaticProgressDialog(contx);
      
    ws=new WebService(this, contx, progress_dialog, true);
      
      //-Comesarebbe a dire come funzione della response complete -//
      ws.SetActionType("Sign_Up");
    
      //- Set della entity -//
      try {
        // UTF-8 is always available on Java platforms, so the catch only logs and the request is
        // still executed.
        ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
      }
      catch (UnsupportedEncodingException e) {
        Log.d(TAG, "SetEntity");
      }
      
      //- Faccio partire la chiamata -//
      ws.execute(url, "POST");
      
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo SendData ("+e.toString()+")");
    }
  }
  
  /**
   * Fetches the new user's profile with a GET whose parameter string is "&subjectKey=" plus the
   * id, e.g. "&subjectKey=42". The reply is tagged "UserInfo_Request", the action
   * OnWSRequestComplete checks before storing the profile.
   */
  private void GetUserData(String user_id){
	    try{
	      String url = contx.getString(R.string.socialmatic_base_url) +contx.getString(R.string.get_user_info_url);
	      String parameters = "&subjectKey="+user_id;	      
	      WebServiceUtilities.callClassicalGetMethod(this, null, "UserInfo_Request", this, url, parameters);
	    }catch(Exception e){
	      Log.e(TAG, "Errore nel metodo GetViewData ("+e.toString()+")");
	    }
	  }
  
  /**
   * Reads the four fields and escapes nickname and email with addSlashesForWS; the password is
   * added as typed. Checks run in order: empty nickname, invalid email, then empty or mismatched
   * passwords. The first failure sets msg_sign_ko and clears flag_form. pass_conf is added only
   * when every check passes.
   */
  private String SignUp(){
    try{
      Log.d(TAG, "SignUp");
      String output_str;
      JsonObject input_json = new JsonObject();
      String nickname_txt = nickname.getText().toString();
      String email_txt = email.getText().toString();
      String password_txt = password.getText().toString();
      String password2_txt = password2.getText().toString();
      
      nickname_txt = StringUtils.addSlashesForWS(nickname_txt, true);
      email_txt = StringUtils.addSlashesForWS(email_txt, true);      
      
      // "M" is also the value when no gender radio button is checked; only the female button
      // switches it to "W".
      String genere_txt = "M";
      if(gender.getCheckedRadioButtonId() == R.id.female){
    	  genere_txt = "W";
      }
     
      
      input_json.addProperty("nickname", nickname_txt);
      input_json.addProperty("email", email_txt);
      input_json.addProperty("gender", genere_txt);
      input_json.addProperty("password", password_txt);
      
      //METTIAMO QUA I CONTROLLI DI SICUREZZA 
      if(nickname_txt.equals("")){
    	  msg_sign_ko = R.string.nickname_errato;
    	  flag_form = false;
      } else if(!Generics.IsValidEmail(email_txt)){    	  
    	  msg_sign_ko = R.string.email_error;
    	  flag_form = false;
      }else if(password_txt.equals("") || password2_txt.equals("") || !password2_txt.equals(password_txt)){
    	  msg_sign_ko = R.string.password_error;
    	  flag_form = false;
      } else {
    	  // Sets flag_form back to true so that an earlier failed attempt does not block this one.
    	  input_json.addProperty("pass_conf", password2_txt);
    	  flag_form = true;
      } 
      
      output_str = input_json.toString();
      
      return output_str;
      
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo SignUp ("+e.toString()+")");
    }
    
    // Reached only if an exception was thrown above.
    return null;
  }
  
  @Override
  public void OnWSRequestComplete(Result res, int status, String action) {
    // Handles replies to both requests this activity starts, telling them apart by the action
    // string.
    Log.i(TAG, "OnWSRequestComplete status:" + status);
    
    // Any status other than 200 gets only the generic failure alert.
    if(status == 200){
      
      // A 200 status without a parsed result is also treated as failure.
      if (res == null) {
        Generics.ShowAlertDialog(contx, getString(R.string.signup_ko));
      } else if(action.equals("UserInfo_Request")) {
    	  // Keeps the fetched profile in BootActivity's static field and also writes each value to
    	  // storage through User.
    	  BootActivity.userInfo = res.user_info;
    	  
    	  //- Scrivo sull'app -//
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_userId", res.user_info.userinfo_id);
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type", String.valueOf(res.user_info.account_type));
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Flow_Photo", res.user_info.flow_photo_url);
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Profile_Photo", res.user_info.profile_photo_url);
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Gender", res.user_info.gender);
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Display_Name", res.user_info.nickname);
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Email", res.user_info.email);          
          User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Status", res.user_info.status_msg);	 	

    	  // The launch extras decide the next screen: a non-blank externalPhotoUri opens
    	  // SharePhotoActivity with that URI forwarded, while a blank value such as "  " or
    	  // missing extras opens MainActivity.
    	  Bundle bundle = getIntent().getExtras();
    	  //- Controllo l'esistenza del bundle -//
    	  if (bundle != null) {
    	    String externalPhotoUri = (String) bundle.get("externalPhotoUri");

    	    if (externalPhotoUri != null && !externalPhotoUri.trim().equals("")) {
    	    	//- Vengo da share photo -//
    	        Intent intentActivity = new Intent(contx, SharePhotoActivity.class);
    	        intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	intentActivity.putExtra("externalPhotoUri", externalPhotoUri);
    	    	contx.startActivity(intentActivity);
    	    } else 
    	    	Generics.StartActivity(contx, MainActivity.class);
    	    } else {
    	    	Generics.StartActivity(contx, MainActivity.class);
    	    }
          // This screen is closed whichever screen was opened.
          finish();
      } else if (action.equals("Sign_Up")) {
    	  // Only "Request OK" and "Request KO" are handled; any other response string shows no
    	  // dialog.
    	  String response_str = res.response;    	  
    	  
    	  if (response_str.equals("Request OK")) {
    		  // Made final so the dialog listener below can pass it to GetUserData.
    		  final String userId = String.valueOf(res.data.user_id);
    	      
    	      Log.d(TAG, ",userID:"+userId);
    	      
    	      //- Scrivo i dati del cookie -//
    	      User.SetDataWithKeyAndEncrypt(RegisterActivity.this, "SocialMatic_AuthToken",res.data.auth_token);
    	      // Stores the user id and login flag next to the auth token so the session exists
    	      // before the profile fetch.
    	      User.SetDataWithKeyAndEncrypt(RegisterActivity.this, "SocialMatic_userId",String.valueOf(res.data.user_id));
    	      User.SetDataWithKeyAndEncrypt(RegisterActivity.this, "SocialMatic_isLogin", "1");
    	      
    	      String message = getString(R.string.signup_ok);
    	      // The profile fetch starts only when the user presses the dialog's close button,
    	      // which is its only button.
    	      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				   @Override
			   public void onClick(DialogInterface dialog, int which) {
				   GetUserData(userId);				
				}     	        
    	      };

    	      AlertDialog.Builder builder = new AlertDialog.Builder(contx);
    	      builder.setMessage(message).setNegativeButton(contx.getString(R.string.close), dialogClickListener).show();
    	    } else if (response_str.equals("Request KO")) {
    	      
    	      // The server errors are tested in a fixed order and only the first match is shown.
    	      // If both email and nickname are already used, only the email message appears.
    	      Log.d(TAG, "errors:"+res.errors.email+","+res.errors.nickname+","+res.errors.password+","+res.errors.account_type+","+res.errors.birthday+","+res.errors.gender);
    	      
    	      if (res.errors.email.equals("email already used")) {
    	    	  Generics.ShowAlertDialog(contx, getString(R.string.email_used));
    	      } else if (res.errors.nickname.equals("nickname already used")) {
    	    	  Generics.ShowAlertDialog(contx, getString(R.string.nickname_used));
    	      } else if (res.errors.nickname.equals("nickname must be contains only letters and numbers")) {
    	    	  Generics.ShowAlertDialog(contx, getString(R.string.nickname_errato));
    	      } else if (res.errors.birthday.contains("young")) {
    	    	  Generics.ShowAlertDialog(contx, getString(R.string.too_young));
    	      } else if (res.errors.password.contains("minimum")) {
    	    	  Generics.ShowAlertDialog(contx, getString(R.string.minchars_pwd));
    	      } else {
    	    	  Generics.ShowAlertDialog(contx, getString(R.string.signup_ko));
    	      }
    	    }
      }
    } else {
    	Generics.ShowAlertDialog(contx, getString(R.string.signup_ko));
    }
    
    // Runs after every reply: it re-enables continue, hides the progress dialog and prepares a new
    // WebService for the next request.
    btn_continua.setEnabled(true);
    progress_dialog.hide();
    ws = new WebService(this, contx, progress_dialog, true);
    
  }

  /**
   * The flow callback from the interface is a no-op here.
   */
  @Override
  public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
    //- METODO NON UTILIZZATO -//
  }  
  
  /**
   * Shows the tapped item's text in a short toast; the item must be a String for the cast to
   * succeed.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      String item = (String) adapterView.getItemAtPosition(position);
      Toast.makeText(this, item, Toast.LENGTH_SHORT).show();
  }
  
}
