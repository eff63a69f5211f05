/*
 * Shows the signed-in user's profile as an editable form, lets the user save changes to it and
 * change the password, all through form-encoded calls to the service at socialmatic_base_url.
 * onCreate binds the toolbar, fonts and password section, then GetViewData requests the user info.
 * The reply picks a personal or business layout, inflates it into a ViewStub, fills it, and copies
 * the loaded values into an SMUser snapshot. Saving compares the fields with that snapshot and
 * posts only the changed ones. Every reply comes back through OnWSRequestComplete, which branches
 * on the action name each request set and re-enables the button that sent it.
 */
package com.jalrorix.authentication;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.ProfessionalWorkFields;
import com.jalrorix.interfaces.Result;
import com.jalrorix.interfaces.UserInfo;
import com.jalrorix.adapters.PlacesAutoCompleteAdapter;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is itself the click, item-click, focus and web-service listener, so every handler
 * receives events from several sources and must first check which view or action name fired before
 * acting.
 */
public class EditDataActivity extends ActionBarActivity  implements View.OnClickListener, AdapterView.OnItemClickListener,
        WebService.WebServiceCallbackInterface,View.OnFocusChangeListener  {

    private final static String TAG = "EditDataActivity";
    /**
     * When true, the methods log their entry with Log.i and UpdateProfile also logs the JSON it
     * posts; the Log.d calls elsewhere run whether or not this is set.
     */
    private final static boolean DEBUG = true;
    private EditText txt_old_password;
    private EditText txt_password;
    private EditText txt_password2;
    private TextView label_old_password;
    private TextView label_password;
    private TextView label_password2;
    private Button btn_modify_interests;
    private Button btn_modify_edit_input;
    private Button btn_save_password;

    private AutoCompleteTextView txt_location;
    private Spinner  txt_workfield_text;

    private RelativeLayout progress_bar;
    private ProgressBar progressViewStub;
    /**
     * Replaced by a new WebService for every request, so it only ever refers to the most recently
     * started call; replies are matched by action name, not by this reference.
     */
    private WebService ws;
    private Context contx;
    private Graphics graph;


    private SocialmaticProgressDialog smpd;
    /**
     * Starts as "M", is set from the server's gender in CreateUserContent, and on save is set
     * again from whichever radio button is checked, "M" or "W".
     */
    private String txt_gender = "M";

    private Typeface lucidaBold;
    private Typeface lucidaRegular;
    private Toolbar my_toolbar;
    private LinearLayout linear_layout;
    private  TextView headTitleInput;
    private  TextView headTitlePassword;
    private TextView label_account_type_personal;
    private TextView label_location;
    private TextView label_name;
    private TextView label_surname;
    private TextView label_genere;
    private TextView label_nascita;
    private EditText txt_name;
    private EditText txt_surname;
    private EditText txt_nascita;

    private TextView label_account_type_business;
    private TextView label_legal_representative;
    private TextView label_company_name;
    private TextView label_work_field;
    private AutoCompleteTextView txt_location_text;
    private TextView label_location_text;
    private TextView label_business_name;
    private TextView label_business_surname;
    private TextView label_iva;
    private EditText txt_business_name;
    private EditText txt_business_surname;
    private EditText txt_iva;
    private EditText txt_company_name;

    /**
     * Stays null until the GetAvailable_professional_work_fields reply arrives;
     * getCodeFromProfessionalField returns "" while it is null.
     */
    private ProfessionalWorkFields[] professionalWorkFields;

    /**
     * Layout resource chosen in CreateUserContent from typeAccount and handed to the ViewStub
     * before it is inflated.
     */
    private int xmlInflate;

    /**
     * Static, so it is shared by every instance; reset in onCreate and set true after a successful
     * profile save, so leaving this screen opens EditProfileActivity again.
     */
    public static boolean aggiornato = false;

    /**
     * Decides which form is inflated and which fields onClick reads on save; the value "personal"
     * or "business" comes from the server unless the intent asks for an upgrade.
     */
    private String typeAccount = "personal";
    /**
     * Snapshot of the values as loaded; onClick compares the current field text against it so that
     * only edited fields go into the update.
     */
    private SMUser sm_user = new SMUser();

    /**
     * Intent extra key; a true boolean under this key makes the screen show the business form so a
     * personal account can be upgraded.
     */
    public  static  String UPGRADEUSER = "UPGRADEUSER";
    /**
     * Read from the intent in CreateUserContent and cleared after a successful upgrade, so later
     * saves on the same screen are ordinary updates without "new_type".
     */
    private boolean isUpgradeRequest = false;

    /**
     * The work-field id the server returned for this user; used to preselect the spinner and to
     * skip sending an unchanged work field.
     */
    private String userProfessionalField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {



        contx = this;
        graph = new Graphics(contx);
        // Cleared on every creation so that a save made in an earlier instance does not trigger
        // the redirect to EditProfileActivity when this one is left.
        aggiornato = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);


            String titolo = getResources().getString(R.string.edit_data);

            my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(my_toolbar);

            if (my_toolbar != null) {

                my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
                getSupportActionBar().setTitle(titolo);
            }

            // Rounded-corner transformation shared by the account-type icons that Picasso loads in
            // CreateUserContent, with corners of 60 dp.
            mTransformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(60)
                    .oval(false)
                    .build();


            lucidaRegular = Typeface.createFromAsset(contx.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            lucidaBold = Typeface.createFromAsset(contx.getAssets(), "fonts/LucidaGrandeBold.ttf");

            smpd = new SocialmaticProgressDialog(this);


            headTitleInput = (TextView) findViewById(R.id.headTitleInput);
            headTitlePassword = (TextView) findViewById(R.id.headTitlePassword);

            View[] itemHeadEditArray = new View[]{headTitleInput, headTitlePassword};

            graph.SetFontRunOnce(itemHeadEditArray, -1, lucidaBold, "setpaint");

            // stili per label e hint password
            label_old_password = (TextView) findViewById(R.id.label_old_password);
            label_password = (TextView) findViewById(R.id.label_password);
            label_password2 = (TextView) findViewById(R.id.label_password2);

            txt_old_password = (EditText) findViewById(R.id.txt_old_password);
            txt_password = (EditText) findViewById(R.id.txt_password);
            txt_password2 = (EditText) findViewById(R.id.txt_password2);

            View[] itemLabelEditArray = new View[]{label_old_password, label_password, label_password2};

            graph.SetFontRunOnce(itemLabelEditArray, -1, lucidaBold, "setpaint");

            // BOTTONI

            btn_save_password = (Button) findViewById(R.id.btn_modify_save_pass);

            graph.SetFontRunOnce(btn_save_password, -1, lucidaRegular, "setpaint");

            btn_save_password.setOnClickListener(this);

            btn_modify_interests = (Button) findViewById(R.id.btn_modify_edit_interests);

            btn_modify_edit_input = (Button) findViewById(R.id.btn_modify_edit_input);

            View[] itemLabelArray = new View[]{btn_modify_interests, btn_modify_edit_input, txt_old_password, txt_password, txt_password2};

            graph.SetFontRunOnce(itemLabelArray, -1, lucidaRegular, "setpaint");

            btn_modify_edit_input.setOnClickListener(this);
            btn_modify_interests.setOnClickListener(this);

            // Progress spinner shown in place of the form until the user info arrives;
            // CreateUserContent hides it once the stub has been inflated.
            progressViewStub = (ProgressBar) findViewById(R.id.progressViewStub);

            // Called last, after every view used by the reply handler has been bound, because that
            // handler fills and restyles them.
            GetViewData();

        } catch (Exception ex) {
            Log.e(TAG, "Errore nel metodo onCreate " + ex.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are added; returning true still keeps the options menu enabled for the toolbar.
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // Toolbar back arrow: after a save or an upgrade the profile screen is started
                // again before this one finishes, so it shows the new data; otherwise this screen
                // just closes.
                if(aggiornato || isUpgradeRequest){
                    Generics.StartActivity(contx, EditProfileActivity.class);
                }
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onBackPressed() {

        // Same rule as the toolbar arrow: a completed save or an upgrade request reopens
        // EditProfileActivity, then this activity finishes either way.
        if(aggiornato || isUpgradeRequest){
            Generics.StartActivity(contx, EditProfileActivity.class);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();

    }

    /**
     * Checks the three password fields and posts old and new password together with the stored
     * auth token, device id and user id; the reply is handled under "ChangePass_Request".
     */
    private void ChangePassword() {

        try {

            if(DEBUG){ Log.i(TAG, "ChangePassword");}

            String new_pass1 = txt_password.getText().toString();
            String new_pass2 = txt_password2.getText().toString();
            String old_pass = txt_old_password.getText().toString();



            // All three entries must be at least 6 characters; for example "abc123", "abc123" and
            // an old password "secret" pass, while a 5-character entry in any field shows the
            // mandatory-password toast and sends nothing.
            if (new_pass1.length() >= 6 && new_pass2.length() >= 6&& old_pass.length() >= 6) {


                if (new_pass1.equals(new_pass2)) {


                    // The stored device id is used when present; when it comes back empty,
                    // DeviceSM supplies one if GetDeviceID succeeds, and otherwise the empty
                    // string is sent.
                    String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");
                    if(deviceId.equals("")) {
                        DeviceSM dev = new DeviceSM(contx);
                        if (dev.GetDeviceID()) {
                            deviceId = dev.device_id;
                        }
                    }
                    String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
                    String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");


                    String url = contx.getString(R.string.socialmatic_base_url)+ contx.getString(R.string.set_new_psw_url);

                    Log.d(TAG, "user_id=" + user_id+ ", device_id=" + deviceId);

                    ws = new WebService(this, contx);

                    ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
                    name_value_pairs.add(new BasicNameValuePair("authtoken", auth_token));
                    name_value_pairs.add(new BasicNameValuePair("deviceID", deviceId));
                    name_value_pairs.add(new BasicNameValuePair("userID", user_id));


                    name_value_pairs.add(new BasicNameValuePair("oldPsw", old_pass));
                    name_value_pairs.add(new BasicNameValuePair("newPsw", new_pass1));

                    ws.SetActionType("ChangePass_Request");
                    try {
                        ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "SetEntity");
                    }

                    ws.execute(url, "POST");
                    // Disabled while the request is pending to stop duplicate submissions; the
                    // ChangePass_Request branch of OnWSRequestComplete enables it again whatever
                    // the status.
                    btn_save_password.setEnabled(false);


                } else {
                    Generics.ShowToast(contx, getString(R.string.insert_mismatch_password));
                }


            } else {
                Generics.ShowToast(contx, getString(R.string.insert_obbligatory_password));
            }

        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo ChangePassword (" + e.toString() + ")");
        }
    }

    /**
     * Posts the JSON built in onClick as the updated_fields parameter, together with the same auth
     * token, device id and user id that the other requests use.
     */
    private void UpdateProfile(String json_string) {

        try {

            if(DEBUG){ Log.i(TAG, "UpdateProfile "+ json_string);}

            String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");
            if (deviceId.equals("")) {
                DeviceSM dev = new DeviceSM(contx);
                if (dev.GetDeviceID()) {
                    deviceId = dev.device_id;
                }
            }
            String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
            String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");


            String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.update_user_info_url);

            Log.d(TAG, url);

            ws = new WebService(this, contx);

            ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
            name_value_pairs.add(new BasicNameValuePair("authtoken", auth_token));
            name_value_pairs.add(new BasicNameValuePair("deviceID", deviceId));
            name_value_pairs.add(new BasicNameValuePair("userID", user_id));

            name_value_pairs.add(new BasicNameValuePair("updated_fields", json_string));

            ws.SetActionType("UpdateProfile_Request");
            try {
                ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "SetEntity");
            }

            ws.execute(url, "POST");

            // Kept disabled until the reply arrives; the final else branch of OnWSRequestComplete
            // enables it again.
            btn_modify_edit_input.setEnabled(false);

        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo UpdateProfile (" + e.toString() + ")");
        }
    }

    /**
     * Requests the user's own profile with a GET; this instance is the only one built with the
     * progress dialog smpd, which the UserInfo_Request branch hides.
     */
    private void GetViewData() {

        try {
            if(DEBUG){ Log.i(TAG, "GetViewData");}


            String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");
            if(deviceId.equals("")) {
                DeviceSM dev = new DeviceSM(contx);
                if (dev.GetDeviceID()) {
                    deviceId = dev.device_id;
                }
            }
            String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
            String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            String url = contx.getString(R.string.socialmatic_base_url)+ contx.getString(R.string.get_user_info_url);

            Log.d(TAG, "user_id=" + user_id + ", device_id=" + deviceId);

            ws = new WebService(this, contx,smpd,true);

            // The parameters are appended to the URL as they are, and subjectKey is the user's own
            // id, so the profile fetched is the caller's own.
            url += "?deviceID=" + deviceId+ "&userID="+ user_id+ "&authtoken="+ auth_token +"&subjectKey="+user_id;

            ws.SetActionType("UserInfo_Request");

            ws.execute(url, "GET");

        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo GetViewData (" + e.toString() + ")");
        }


    }

    /**
     * Builds the form from the user-info reply: picks the layout, inflates it, fills every field
     * from UserInfo and records the loaded values in sm_user for later change detection.
     */
    private void  CreateUserContent(Result result){


        try {
            Log.d(TAG, "CreateUserContent ");

            UserInfo res = (UserInfo) result.user_info;

            String gender = res.gender;

            TextView headTitleInput = (TextView) findViewById(R.id.headTitleInput);

            //controllo se tipo account
            Intent i = getIntent();

            // The upgrade extra overrides the account type from the server, so a personal user
            // opened with UPGRADEUSER true gets the empty business form.
            isUpgradeRequest = i.getBooleanExtra(UPGRADEUSER, false);



            if (isUpgradeRequest) {

                typeAccount = "business";

            } else {

                typeAccount = res.account_type;

            }


            if (typeAccount.equalsIgnoreCase("personal")) {

                xmlInflate = R.layout.personal_info_edit;

            } else if (typeAccount.equalsIgnoreCase("business")) {

                xmlInflate = R.layout.business_info_edit;
            }

            // A ViewStub can be inflated only once, so this method must run only once per
            // activity, which holds because it runs only from the single UserInfo_Request reply.
            ViewStub stub = (ViewStub)

                    findViewById(R.id.layout_type_account);


           stub.setLayoutResource(xmlInflate);
           stub.inflate();
           progressViewStub.setVisibility(View.GONE);

            if (isUpgradeRequest) {

                headTitleInput.setText(getResources().getString(R.string.title_step_two_upgrade));
                btn_modify_edit_input.setText(getResources().getString(R.string.title_upgade_button));

            } else {

                headTitleInput.setText(getResources().getString(R.string.edit_my_data_str));
                btn_modify_edit_input.setText(getResources().getString(R.string.update_data));

            }

            if (typeAccount.equalsIgnoreCase("personal")) {


                int iconTypeAccout = 0;
                String genderString = "";
                // "M" gives the male label and icon, "W" the female ones; any other value leaves
                // the icon resource at 0 and the label empty.
                if (gender.equalsIgnoreCase("M")) {
                    genderString = getResources().getString(R.string.male);
                    iconTypeAccout = R.drawable.account_photo_3;
                } else if (gender.equalsIgnoreCase("W")) {
                    genderString = getResources().getString(R.string.female);
                    iconTypeAccout = R.drawable.account_photo_1;
                }


                ImageView account_type_personal_icon = (ImageView) findViewById(R.id.account_type_personal_icon);
                Picasso.with(contx).load(iconTypeAccout).noFade()
                        .transform(mTransformation)
                        .into(account_type_personal_icon);


                label_account_type_personal = (TextView) findViewById(R.id.label_account_type_personal);
                graph.SetFontRunOnce(label_account_type_personal, R.color.sm_brown_6a470f, lucidaBold, "setpaint");

                label_account_type_personal.setText(getResources().getString(R.string.account_type_label_str) +
                        " " + getResources().getString(R.string.account_type_personal_str));


                label_name = (TextView) findViewById(R.id.label_name);

                txt_name = (EditText) findViewById(R.id.txt_name);
                txt_name.setText(res.name);

                label_surname = (TextView) findViewById(R.id.label_surname);

                txt_surname = (EditText) findViewById(R.id.txt_surname);
                txt_surname.setText(res.surname);

                label_genere = (TextView) findViewById(R.id.label_genere);

                RadioButton radio1 = (RadioButton) findViewById(R.id.male);
                RadioButton radio2 = (RadioButton) findViewById(R.id.female);
                // Exactly one radio is checked: "M" checks male and every other value, including
                // an empty one, checks female.
                if (gender.equals("M")) {
                    radio1.setChecked(true);
                    radio2.setChecked(false);

                } else {

                    radio2.setChecked(true);
                    radio1.setChecked(false);
                }

                label_nascita = (TextView) findViewById(R.id.label_nascita);

                txt_nascita = (EditText) findViewById(R.id.txt_nascita);

                String birth_day = "";
                String birth_day_up="";
                // The seconds string gets three zeros appended to become milliseconds, so
                // "1000000000" becomes 1000000000000 ms; a null or empty birthday leaves both date
                // strings empty.
                if (res.birthday != null && !res.birthday.isEmpty()) {

                    Calendar cal = Calendar.getInstance();

                    // birthday arrives in seconds
                    cal.setTimeInMillis(Long.valueOf(res.birthday + "000"));

                    DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                    birth_day = formatter.format(cal.getTime());

                    // Short date format for the default locale, like the one above; its result is
                    // kept only in sm_user.birthday_up.
                    formatter = DateFormat.getDateInstance(DateFormat.SHORT);
                    birth_day_up =formatter.format(cal.getTime());
                }

                txt_nascita.setText(String.valueOf(birth_day));
                // Both listeners open the date picker: focus covers the tap that first focuses the
                // field, and click covers taps once it already has focus.
                txt_nascita.setOnFocusChangeListener(this);

                txt_nascita.setOnClickListener(this);

                label_location = (TextView) findViewById(R.id.label_localita);

                txt_location = (AutoCompleteTextView) findViewById(R.id.txt_localita);
                txt_location.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.location_item));
                txt_location.setOnItemClickListener(this);
                // Place suggestions are requested from the first typed character.
                txt_location.setThreshold(1);
                txt_location.setText(res.location);

                View[] itemsTextEditPersonal = new View[]{txt_location,txt_surname,txt_name,txt_nascita,
                        radio1,radio2};

                graph.SetFontRunOnce(itemsTextEditPersonal, R.color.sm_grigio_888, lucidaRegular, "setpaint");

                View[] itemsLabelEditPersonal = new View[]{label_name,label_surname,label_genere,label_nascita,
                label_location};

                graph.SetFontRunOnce(itemsLabelEditPersonal, R.color.sm_grigio_333, lucidaBold, "setpaint");

                // Snapshot of the personal values as shown; birthday holds the formatted display
                // text, so a date picked later in yyyy-MM-dd form always differs from it and is
                // sent.
                txt_gender =  gender;

                sm_user.name = res.name;
                sm_user.surname = res.surname;
                sm_user.location = res.location;
                sm_user.birthday = birth_day;
                sm_user.birthday_up = birth_day_up;
                sm_user.gender = gender;



            }else {

                //setto il tipo di lavoro per il controllo in edit

                userProfessionalField = res.professional_work_fld;

                // Starts the second request for the work-field list; its reply fills the
                // work-field spinner, so the spinner is only usable after that reply.
                getAllProfessionalWorkField();


                ImageView account_type_business_icon = (ImageView) findViewById(R.id.account_type_business_icon);
                int iconTypeAccout = R.drawable.account_photo_2;
                Picasso.with(contx).load(iconTypeAccout).noFade()
                        .transform(mTransformation)
                        .into(account_type_business_icon);


                label_account_type_business = (TextView) findViewById(R.id.label_account_type_business);
                graph.SetFontRunOnce(label_account_type_business, R.color.sm_brown_6a470f, lucidaBold, "setpaint");

                label_account_type_business.setText(getResources().getString(R.string.account_type_label_str) +
                        " " + getResources().getString(R.string.account_type_business_str));

                label_legal_representative = (TextView) findViewById(R.id.label_legal_representative);
                graph.SetFontRunOnce(label_legal_representative, -1, lucidaBold, "setpaint");

                label_company_name = (TextView) findViewById(R.id.label_company_name);
                txt_company_name = (EditText) findViewById(R.id.txt_company_name);

                // This adapter lists countries with a blank first entry; the work-field spinner
                // instead gets its own adapter when the work-field reply arrives.
                ArrayAdapter<String> adapter_type = getCountriesAdapter();
                adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                txt_workfield_text = (Spinner) findViewById(R.id.work_field_text);

                label_work_field = (TextView) findViewById(R.id.label_work_field);

                label_location_text = (TextView) findViewById(R.id.label_location_text);
                txt_location_text = (AutoCompleteTextView) findViewById(R.id.txt_location_text);
                txt_location_text.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.location_item));
                txt_location_text.setOnItemClickListener(this);
                txt_location_text.setThreshold(1);


                label_business_name =  (TextView) findViewById(R.id.label_business_name);
                txt_business_name = (EditText) findViewById(R.id.txt_business_name);

                label_business_surname =   (TextView) findViewById(R.id.label_business_surname);
                txt_business_surname = (EditText) findViewById(R.id.txt_business_surname);

                label_iva = (TextView) findViewById(R.id.label_iva);
                txt_iva = (EditText) findViewById(R.id.txt_iva);

                txt_company_name.setText(res.company_name);
                txt_business_name.setText(res.name);
                txt_business_surname.setText(res.surname);
                txt_iva.setText(res.vat);
                txt_location_text.setText(res.location);


                View[] itemsLabelEditBusiness = new View[]{label_company_name,label_location_text,label_business_name,
                label_business_surname,label_iva,label_work_field};

                graph.SetFontRunOnce(itemsLabelEditBusiness, R.color.sm_grigio_333, lucidaBold, "setpaint");


                View[] itemsTxtEditBusiness = new View[]{txt_company_name,txt_location_text,txt_business_name,
                        txt_business_surname,txt_iva };

                graph.SetFontRunOnce(itemsTxtEditBusiness, R.color.sm_grigio_888, lucidaRegular, "setpaint");

                // Business snapshot; the work field is compared against userProfessionalField
                // instead, and gender and birthday keep their empty defaults.
                sm_user.company_name = res.company_name;
                sm_user.name = res.name;
                sm_user.surname = res.surname;
                sm_user.location = res.location;
                sm_user.vat = res.vat;



            }

        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo CreateUserContent (" + e.toString() + ")");
        }
    }


    /**
     * WebService Callback
     */
    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {

        // Every request sets an action name, and this method branches on it; for each action,
        // status 200 means success, 0 shows the server-unavailable alert and 1 is passed to
        // Generics.ManageConnect.
        try {
            Log.d(TAG, "OnWSRequestComplete status:" + status + ", action:" + action);



       // Success reveals the main container before filling it, then hides the progress dialog that
       // GetViewData's WebService was given.
       if (action.equals("UserInfo_Request")) {

                if (status == 200) {


                    linear_layout = (LinearLayout) findViewById(R.id.main_container);

                    linear_layout.setVisibility(View.VISIBLE);


                    CreateUserContent(res);

                    Generics.HideProgressDialog(smpd);


                } else {

                    Generics.HideProgressDialog(smpd);

                    if (status == 0) {
                        Generics.ShowAlertDialog(this, getString(R.string.server_ko));

                    } else if (status == 1) {

                        Generics.ManageConnect(this, this, status, this, EditDataActivity.class);
                    }

                }
            }
            else if(action.equals("GetAvailable_professional_work_fields")){
                if(status == 200){

                    // The raw list is kept so that getPositionWorkField and
                    // getCodeFromProfessionalField can map between spinner labels and ids later.
                    professionalWorkFields = res.professionalWorkFields;


                    ArrayList <String>listWorkFields = getArrayListFromWorkFields();


                    ArrayAdapter<String> adapterProfessional =
                            new ArrayAdapter<String>(this, R.layout.spinner_items, listWorkFields);

                    adapterProfessional.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    txt_workfield_text.setAdapter(adapterProfessional);

                    // On an upgrade no work field is preselected, since the user had none;
                    // otherwise the spinner moves to the user's current field.
                    if(!isUpgradeRequest) {

                        txt_workfield_text.setSelection(getPositionWorkField(listWorkFields));
                    }

                }else{

                    Generics.HideProgressDialog(smpd);

                    if (status == 0) {
                        Generics.ShowAlertDialog(this, getString(R.string.server_ko));

                    } else if (status == 1) {

                        Generics.ManageConnect(this, this, status, this, EditDataActivity.class);
                    }

                }

            }

            else if(action.equals("ChangePass_Request")){

                if (status == 200) {

                    Generics.ShowAlertDialog(contx, getString(R.string.update_password_ok));

                }  else if (status == 401) {

                    // A 401 for this action is taken to mean the old password was not accepted,
                    // and the old_password_ok message is shown.
                    Generics.ShowAlertDialog(contx, getString(R.string.old_password_ok));

                }else {

                    Generics.HideProgressDialog(smpd);

                    if (status == 0) {
                        Generics.ShowAlertDialog(this, getString(R.string.server_ko));

                    } else if (status == 1) {

                        Generics.ManageConnect(this, this, status, this, EditDataActivity.class);
                    }

                }

                // Runs after every status, so the save-password button always becomes usable again
                // once a reply has come in.
                btn_save_password.setEnabled(true);

            } else {

                // Any action not matched above lands here, which in practice is
                // UpdateProfile_Request.
                if (status == 200) {

                        // Response Ok
                        if (DEBUG) {
                            Log.d(TAG, res.response);
                        }

                        // Marks the static flag so that back or home reopens EditProfileActivity
                        // with the new data.
                        aggiornato = true;

                    if(isUpgradeRequest){
                        // Records locally that the account is now business, then returns the
                        // form's title and button to normal edit mode.
                        User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type", "Business");

                        Generics.UpgradeDone(this,getString(R.string.message_upgade_business_success),EditProfileActivity.class);
                        btn_modify_edit_input.setText(getResources().getString(R.string.update_data));
                        headTitleInput.setText(getResources().getString(R.string.edit_my_data_str));
                        // Clearing the flag stops later saves from sending "new_type" again and
                        // disables the forced business layout logic for the rest of this screen.
                        isUpgradeRequest = false;


                    }
                    else {

                        Generics.ShowAlertDialog(contx, getString(R.string.update_fields_ok));

                    }


                } else {

                    Generics.HideProgressDialog(smpd);

                    if (status == 0) {
                        Generics.ShowAlertDialog(this, getString(R.string.server_ko));

                    } else if (status == 1) {

                        Generics.ManageConnect(this, this, status, this, EditDataActivity.class);
                    }

                }

                // Re-enables the save button that UpdateProfile disabled, whatever the status.
                btn_modify_edit_input.setEnabled(true);
            }
        }
        catch (Exception e) {e.printStackTrace();}

    }

    /**
     * Required by WebService.WebServiceCallbackInterface; this screen starts no flow requests, so
     * the body is empty.
     */
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status,String action, String action_id) { }


    /**
     * Returns the index of the first work field whose id matches the user's, ignoring case; with
     * ids "3","7","9" and a user field "7" the loop stops at 1. With no match it returns the
     * number of fields.
     */
    public  int getPositionWorkField(ArrayList<String>listWorkFields){

        int positionWorkField=0;

           for (ProfessionalWorkFields p : professionalWorkFields) {

               if(p.id.equalsIgnoreCase(userProfessionalField)){

                   break;
               }

               positionWorkField++;

            }

        return positionWorkField;

    }



    /**
     * Reverse of the spinner labelling: each field's text is translated through hash the same way
     * as the list, and the id of the first label equal to the selection is returned; "" when
     * nothing matches or no list has loaded.
     */
    public String getCodeFromProfessionalField(String selectedItem){

            if (professionalWorkFields == null) {
                return "";
            }

            for (ProfessionalWorkFields p : professionalWorkFields) {

                Integer resId = hash.get(p.text);
                String label = resId != null ? getResources().getString(resId) : p.text;
                if( label != null && label.equals(selectedItem))
                    return String.valueOf(p.id);

            }

        return "";
    }



    @Override
    public void onClick(View v) {

        try {

            Log.d(TAG, "onClick");


            // Views are compared by identity, so each branch fires only for the exact view stored
            // in the matching field.
            if (v == btn_save_password) {
                Log.d(TAG, "save pass");

                ChangePassword();

            }
            else if (v == txt_nascita) {

                //Get the current date
                Calendar c = Calendar.getInstance();

                // Opens on today's day and month but eighteen years back; the chosen date is
                // written as yyyy-MM-dd, with the zero-based month raised by one, so 5 March 1990
                // becomes "1990-03-05".
                DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        ((EditText) v).setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-"
                                + String.format("%02d", dayOfMonth));

                    }
                }, c.get(Calendar.YEAR) - 18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
            else if (v == btn_modify_interests){

                Generics.StartActivity(contx, InterestsActivity.class);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }else if (v == btn_modify_edit_input) {

                // The payload is an array holding one object, and each changed field is appended
                // with a trailing comma that is trimmed afterwards.
                StringBuffer json_string = new StringBuffer();

                json_string.append("[{");


                Gson gson = new Gson();

                if (typeAccount.equalsIgnoreCase("personal")) {

                    String name = txt_name.getText().toString();
                    String surname = txt_surname.getText().toString();
                    String birthday = txt_nascita.getText().toString();
                    String location = txt_location.getText().toString();
                    // The gender sent is the one the radios show.
                    txt_gender = ((RadioButton) findViewById(R.id.male)).isChecked() ? "M" : "W";

                    // Escaping runs before the empty checks and comparisons, so the snapshot
                    // values are compared against the escaped text.
                    name = StringUtils.addSlashesForWS(name);
                    surname = StringUtils.addSlashesForWS(surname);
                    location = StringUtils.addSlashesForWS(location);

                    // Every personal field is mandatory; one empty field shows the alert and
                    // returns before anything is sent.
                    if(name.equals("") || surname.equals("") || birthday.equals("") || location.equals("") || txt_gender.equals("")) {
                        Generics.ShowAlertDialog(contx, getString(R.string.insert_obbligatory_field));
                        return;
                    }

                    // Only values that differ from the snapshot are added; with only the surname
                    // changed to Rossi the result is [{"surname":"Rossi"}].
                    if(!name.equals(sm_user.name)) {
                        json_string.append("\"name\":\"" + name + "\"");
                        json_string.append(",");
                    }

                    if(!surname.equals(sm_user.surname)){
                        json_string.append("\"surname\":\""+ surname +"\"");
                        json_string.append(",");

                    }

                    if(!txt_gender.equals(sm_user.gender)){
                        json_string.append("\"gender\":\""+ txt_gender +"\"");
                        json_string.append(",");
                    }

                    if(!location.equals(sm_user.location)){
                        json_string.append("\"location\":\""+ location +"\"");
                        json_string.append(",");
                    }


                    if(!birthday.equals(sm_user.birthday)){
                        json_string.append("\"birthday\":\""+ birthday +"\"");
                        json_string.append(",");
                    }

                } else {

                    String name = txt_business_name.getText().toString();
                    String surname = txt_business_surname.getText().toString();
                    String iva = txt_iva.getText().toString();
                    String location = txt_location_text.getText().toString();
                    String company_name = txt_company_name.getText().toString();

                    // The selected spinner label is turned back into its id; "" when no list has
                    // loaded or the label is not found.
                    String professionalField = getCodeFromProfessionalField((String)txt_workfield_text.getSelectedItem());


                    name = StringUtils.addSlashesForWS(name);
                    surname = StringUtils.addSlashesForWS(surname);
                    location = StringUtils.addSlashesForWS(location);
                    company_name = StringUtils.addSlashesForWS(company_name);
                    iva = StringUtils.addSlashesForWS(iva);

                    if(name.equals("") || surname.equals("") || iva.equals("") || company_name.equals("") || location.equals("")) {
                        Generics.ShowAlertDialog(contx, getString(R.string.insert_obbligatory_field));
                        return;
                    }

                    if(!name.equals(sm_user.name)) {
                        json_string.append("\"name\":\"" + name + "\"");
                        json_string.append(",");
                    }

                    if(!surname.equals(sm_user.surname)){
                        json_string.append("\"surname\":\""+ surname +"\"");
                        json_string.append(",");

                    }

                    if(!company_name.equals(sm_user.company_name)){
                        json_string.append("\"company_name\":\""+ company_name +"\"");
                        json_string.append(",");
                    }

                    if(!location.equals(sm_user.location)){
                        json_string.append("\"location\":\""+ location +"\"");
                        json_string.append(",");
                    }


                    if(!iva.equals(sm_user.vat)){
                        json_string.append("\"vat\":\""+ iva +"\"");
                        json_string.append(",");
                    }

                    // Sent only when a code was found and it differs from the user's current
                    // field, so an unloaded spinner sends no work field.
                    if(!professionalField.equals("") && !professionalField.equals(userProfessionalField)){
                        json_string.append("\"professional_work_fld\":\""+ professionalField +"\"");
                        json_string.append(",");
                    }

                }

                // An upgrade always adds "new_type":"business", so the request is never empty even
                // when no field changed.
                if(isUpgradeRequest){
                    json_string.append("\"new_type\":\""+ "business" +"\"");
                    json_string.append(",");
                }


                // Drops the comma left after the last field; if nothing was added the last
                // character is "{" and the body becomes [{}].
                if (json_string.charAt(json_string.length() - 1) == ',') {
                    json_string.setLength(json_string.length() - 1);
                }

                json_string.append("}]");

                // Validation has passed at this point, so the request is sent and the button is
                // disabled until the reply arrives.
                UpdateProfile(json_string.toString());



            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Shows the chosen place suggestion as a short toast; the text field itself receives the
        // value from AutoCompleteTextView.
        String str = (String) adapterView.getItemAtPosition(position);
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }




    /**
     * Built once in onCreate and reused for every icon load in CreateUserContent.
     */
    private Transformation mTransformation;


    @Override
    public void onFocusChange(View v, boolean hasFocus) {


            // Reacts only when the birthday field gains focus, not when it loses it, and opens the
            // same picker as onClick with the same yyyy-MM-dd output.
            if (v == txt_nascita && hasFocus) {

                //Get the current date
                Calendar c = Calendar.getInstance();

                DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        ((EditText) v).setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-"
                                + String.format("%02d", dayOfMonth));

                    }
                }, c.get(Calendar.YEAR) - 18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
    }



    /**
     * Collects the display names of all countries known to the platform's locales, in the default
     * language, dropping blanks and duplicates, then sorts them ignoring case.
     */
    public ArrayAdapter<String> getCountriesAdapter() {
        Locale[] locale = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for (Locale loc : locale) {
            String country = loc.getDisplayCountry();
            if (country.length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);

        // A blank entry goes first, after sorting, so a spinner using this adapter starts with no
        // country selected.
        countries.add(0, "");


        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.spinner_items, countries);

        return adapter;
    }

    /**
     * Returns the display name of the first locale whose country code matches, ignoring case, for
     * example "IT" gives the default language's name for Italy; "" when no locale has that code.
     */
    public String getDisplayCountryFromCode(String code){
        Locale[] locale = Locale.getAvailableLocales();
        for (Locale loc : locale) {

            if(code.equalsIgnoreCase(loc.getCountry())){
                return loc.getDisplayCountry();
            }
        }
        return  "";
    }

    /**
     * Inverse lookup: the first locale whose display name matches, ignoring case, gives its
     * country code; "" when none does.
     */
    public String getCodeFromDisplayCountry(String displayCountry){
        Locale[] locale = Locale.getAvailableLocales();
        for (Locale loc : locale) {

            if(loc.getDisplayCountry().equalsIgnoreCase(displayCountry)){
                return loc.getCountry();
            }
        }

        return  "";

    }


    /**
     * Requests the work-field catalogue; unlike the other requests it always takes the id from
     * DeviceSM and sends the device type instead of user credentials.
     */
    private void  getAllProfessionalWorkField(){
        try{

            if(DEBUG){ Log.i(TAG, "GetAllProfessionalWorkField");}

            String deviceId = "";

            DeviceSM dev = new DeviceSM(contx);
            if(dev.GetDeviceID()) {

                deviceId = dev.device_id;

            }

            String device_type = String.valueOf(Config.DEVICE_TYPE);
            String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_available_professional_work_fields_url);

            ws = new WebService(this,contx);

            url += "?deviceID="+deviceId+ "&deviceType="+device_type;

            ws.SetActionType("GetAvailable_professional_work_fields");

            ws.execute(url, "GET");

        }
        catch (Exception ex)
        {
            Log.e(TAG, "Errore nel metodo GetAvailableWorkFIeld " + ex.toString());
        }

    }



    /**
     * Builds the spinner labels in server order, skipping entries with null or empty text and
     * translating known texts to string resources.
     */
    public  ArrayList<String> getArrayListFromWorkFields(){

        ArrayList<String> arrayListFromWorkFields = new ArrayList<String>();

        for (ProfessionalWorkFields p : professionalWorkFields) {

            String text = p.text;
            if (text != null && !text.equals("")) {
                try{
                    // For text that is not a key in hash, get returns null and unboxing it throws
                    // NullPointerException, which the catch turns into the server's own text.
                    text = getResources().getString(hash.get(text));
                }
                    catch(NullPointerException e){
                        e.printStackTrace();
                        text = p.text;
                    }
                arrayListFromWorkFields.add(text);
            }

        }
        return arrayListFromWorkFields;
    }




    /**
     * Holds the values as loaded, defaulting to empty strings; the SerializedName keys give Gson
     * the same names the update payload uses.
     */
    public class SMUser {

        @SerializedName("company_name")
        public String company_name = "";
        @SerializedName("vat")
        public String vat = "";
        @SerializedName("name")
        public String name = "";
        @SerializedName("surname")
        public String surname = "";

        @SerializedName("birthday")
        public String birthday = "";
        /**
         * Has no SerializedName; it holds the second formatting of the birthday, which is assigned
         * but not read elsewhere in this class.
         */
        public String birthday_up="";

        @SerializedName("gender")
        public String gender = "";

        @SerializedName("location")
        public String location = "";

    }



    /**
     * Built once when the class loads and shared by all instances; maps the server's work-field
     * texts to localized string resources.
     */
    public static final HashMap<String, Integer> hash = translateWorkFields();

    /**
     * Keys must match the server's texts exactly, including case and slashes; any text not listed
     * here is shown untranslated by both lookups.
     */
    public static HashMap<String, Integer> translateWorkFields(){

        HashMap<String, Integer> translateHash = new HashMap<>();

        translateHash.put("Accounting/Finance",R.string.work_accounting);
        translateHash.put("Advertising",R.string.work_advertising);
        translateHash.put("Arts and Entertainment",R.string.work_artsentertainment);
        translateHash.put("Business",R.string.work_business);
        translateHash.put("Education",R.string.work_education);
        translateHash.put("Health Care",R.string.work_healthcare);
        translateHash.put("Insurance",R.string.work_insurance);
        translateHash.put("Human Resources",R.string.work_humanresources);
        translateHash.put("Legal",R.string.work_legal);
        translateHash.put("Music",R.string.work_music);
        translateHash.put("Marketing",R.string.work_marketing);
        translateHash.put("Photography",R.string.work_photography);
        translateHash.put("Technology",R.string.work_technology);

        return  translateHash;

    }

}
