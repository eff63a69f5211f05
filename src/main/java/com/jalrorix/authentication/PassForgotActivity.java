/*
 * A password-recovery screen: a tap on the send button reads the email field and validates it,
 * then POSTs the address as a form field to the forgot-password URL through the WebService held in
 * ws. The reply comes back in OnWSRequestComplete, which shows an alert, re-enables the button and
 * builds a new WebService for the next attempt. Input that fails validation gets a toast instead
 * of a request. The button and ws are the state shared between the click handler and the callback.
 */
package com.jalrorix.authentication;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.utilities.SocialmaticProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Receives the outcome of the recovery request through WebService.WebServiceCallbackInterface, so
 * this activity is both the sender and the listener.
 */
public class PassForgotActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface{

  private static final String TAG = "PassForgotActivity";
  private Button btn_enter_pass;
  private TextView pass_dimenticata_testo;
  private EditText account;
  /**
   * Holds the text read from the account field at the moment of the last click.
   */
  private String account_txt;
  private Typeface LucidaGrande;
  private Typeface LucidaBold;
  private WebService ws;
  private Context contx;
  private SocialmaticProgressDialog progress_dialog;
  private Toast message;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try{
      Log.d(TAG, "onCreate");
      super.onCreate(savedInstanceState);
      
      //- Recupero la memoria libera del device -//
      DeviceSM mobile_dev = new DeviceSM(this);
      mobile_dev.execute("GetFreeMemory");
      
      contx=this;
      // First WebService for this screen; the click handler sets its action and entity before
      // executing it, and the callback swaps it for a new instance once a reply arrives.
      ws=new WebService(this, contx, progress_dialog, true);
      
      setContentView(R.layout.activity_pass_forgot);
      
      btn_enter_pass = (Button)findViewById(R.id.button_enter_pass);
      pass_dimenticata_testo = (TextView)findViewById(R.id.pass_dimenticata_testo);
      account = (EditText)findViewById(R.id.testo_account);
      
      Graphics graph = new Graphics(this);
      
      LucidaGrande = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeRegular.ttf");
      LucidaBold = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeBold.ttf");
      
      View[] itemTxtLogin = { pass_dimenticata_testo, account, btn_enter_pass };
      // Applies the regular typeface to the three visible text views in one call.
      graph.SetFontRunOnce(itemTxtLogin, -1, LucidaGrande, "setpaint");
      
      //- Button Send -//
      btn_enter_pass.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          account_txt = account.getText().toString();
          Log.d(TAG, "Button send click email (" + account_txt+")");
          
          // Three outcomes: a valid address sends the request; non-empty text that is not the hint
          // string gets the "not valid" toast; anything else, empty text or the hint itself, gets
          // the "empty" toast. For example "abc" gives the not-valid toast and "" the empty toast.
          if (Generics.IsValidEmail(account_txt)) {
            String url = contx.getString(R.string.socialmatic_base_url)+contx.getString(R.string.forgot_psw_url);
            
            //- Creazione lista parametri - //
            ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
            
            //- Lista parametri -//
            name_value_pairs.add(new BasicNameValuePair("email", account_txt));
            
            //- Come funzione della onRequestComplete -//
            ws.SetActionType("Forgot_Psw");
           
            //- Set della entity -//
            try {
              // UTF-8 is always supported by Java platforms, so the catch only logs and execution
              // goes on to ws.execute.
              ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
              Log.d(TAG, "SetEntity");
            }
            
            //- Faccio partire la chiamata -//
            ws.execute(url, "POST");
            
            //- Disabilito il button passsword -//
            btn_enter_pass.setEnabled(false);
            
          } else if(!account_txt.isEmpty() && !account_txt.equalsIgnoreCase(contx.getResources().getString(R.string.edit_hint_forgot_account) )) {
            // Text equal to the hint resource is treated like empty input and skips this branch.
            Log.d(TAG, "Campi non regolari");
            message = Generics.ShowToast(contx, getString(R.string.form_field_forgot_novalid));                                                
          } else {
            message = Generics.ShowToast(contx, getString(R.string.form_field_forgot_empty));
          }
        
        }
      });
      
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo onCreate ("+e.toString()+")");
    }
  }
  
  @Override
  public void onBackPressed(){
    try{
      Log.d(TAG, "onBackPressed");
      
      finish();
      // Called after finish so the closing screen slides out to the right instead of using the
      // default transition.
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
      
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo onBackPressed ("+e.toString()+")");
    }
  }

  @Override
  public void OnWSRequestComplete(Result res, int status, String action) {
    try{
      Log.i(TAG, "OnWSRequestComplete");
      
      // The task status is only logged and does not affect the branches below.
      String str = ws.getStatus().toString();
      Log.d(TAG, str);
      
      // Status 0 shows the server error alert and 200 shows the email-sent alert; any other status
      // shows nothing but still re-enables the button below.
      if (status == 0) {
        Generics.ShowAlertDialog(contx, getString(R.string.server_ko));      
      }
      else if(status == 200){
        Generics.ShowAlertDialog(contx, getString(R.string.email_ok));                      
      }
      
      btn_enter_pass.setEnabled(true);
      // Each request goes through its own WebService instance, so a new one is prepared here for
      // the next click.
      ws = new WebService(this, contx, progress_dialog, true);
      
    }catch(Exception e){
      Log.e(TAG, "Errore nel metodo onRequestComplete ("+e.toString()+")");
    }
  }

  /**
   * The flow callback from the interface is a no-op here.
   */
  @Override
  public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
    //- METODO NON UTILIZZATO -//
  }

}
