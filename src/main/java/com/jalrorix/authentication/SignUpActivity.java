/*
 * Runs the sign-up screen. Users pick a private or business profile, fill in fields that show
 * placeholder text, and may attach an avatar from the gallery or the camera. onCreate binds every
 * view and registers this activity as the single click and focus listener. onFocusChange clears a
 * field's placeholder when it gains focus and puts it back when the field is left empty.
 * onActivityResult center-crops the chosen picture and caches the cropped copy as a Base64 JPEG
 * under the "avatar" preference key, which onCreate restores and the remove button and
 * onBackPressed clear. SignUp validates the form, builds a JSON payload plus form fields and posts
 * them through ws; OnWSRequestComplete then shows the outcome and prepares a new WebService for
 * the next attempt.
 */
package com.jalrorix.authentication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.CropListener;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.ImageInfos;
import com.jalrorix.utilities.ImageUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click, focus-change and web-service listener, so each handler works out
 * its case by comparing the incoming View or status against fields assigned in onCreate.
 */
@SuppressLint("NewApi")
public class SignUpActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, WebService.WebServiceCallbackInterface {

	/**
	 * Request code for camera captures; the gallery pick uses 0, and onActivityResult treats any
	 * successful result that is not CAMERA_REQUEST as a gallery pick carrying a Uri.
	 */
	private static final int CAMERA_REQUEST = 1;
    private static final String TAG = "SignUpActivity";

    /**
     * btn_crop is hidden in onCreate and is never given a listener here.
     */
    private Button btn_business, btn_privato, btn_sign_up, btn_shoot, btn_upload, btn_crop, btn_remove;
	private Context contx;
	private Graphics graph;
	private LinearLayout personal_layout, business_layout;
	/**
	 * Chosen only through btn_privato and btn_business. SignUp reads it to pick the validation
	 * rules, the JSON fields and account_type: 0 when false, 1 when true.
	 */
	private Boolean profile_business = false;
	private RadioGroup genere_radio, acconsenti_radio;
	private TextView label_acconsenti;
	/**
	 * Most of these fields show a string resource as real text, acting as a placeholder.
	 * onFocusChange swaps that text in and out, and SignUp rejects a field that still holds it.
	 */
	private EditText account, nickname, password, password2, nome, cognome, data_nascita, residenza, nome_compagnia, nazione, nome_b, cognome_b, iva, residenza_b;
	private Spinner professione;
	private ImageView avatar;
	/**
	 * The center-cropped bitmap shown in avatar. It comes either from the cached preference
	 * decoded in onCreate or from the crop in onActivityResult.
	 */
	private Bitmap defaultCropped;
	/**
	 * The full, uncropped picture from the camera or the gallery; null means no new picture.
	 * SignUp recycles it after encoding and sets it back to null, and onWindowFocusChanged shows
	 * the default logo while it is null.
	 */
	private Bitmap photo = null;
	/**
	 * Crop details for photo. SignUp sends its x, y, width and height as profile_photo_rsz; it is
	 * reset together with photo by the remove button.
	 */
	private ImageInfos imgInfos = null;

    /**
     * A new instance is created in onCreate and again after each completed request, so every
     * SignUp posts through a WebService that has not yet run.
     */
    private WebService ws;
    private SocialmaticProgressDialog progress_dialog;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The whole setup is wrapped so a failure is only logged. The activity then stays up with
		// whatever views were bound before the error.
		try 
		{
            Log.d(TAG, "onCreate");

			super.onCreate(savedInstanceState);

			// Android requires window features to be requested before setContentView, so this call
			// must come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_sign_up);

			contx = this;

            // The activity is passed as the callback that receives OnWSRequestComplete.
            ws = new WebService(this, contx, progress_dialog, true);
            graph = new Graphics(this);

			avatar = (ImageView) findViewById(R.id.avatar);
			
			// Restores an avatar cached by onActivityResult; an empty string means nothing is
			// stored.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(contx);
			String previouslyEncodedImage = sp.getString("avatar", "");

			if(!previouslyEncodedImage.equalsIgnoreCase("")){
				// The Base64.DEFAULT flag matches the one used when onActivityResult encodes the
				// image.
				byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
				defaultCropped = BitmapFactory.decodeByteArray(b, 0, b.length);
				avatar.setImageBitmap(defaultCropped);
			}

			label_acconsenti = (TextView) findViewById(R.id.acconsenti_lab);
			genere_radio = (RadioGroup) findViewById(R.id.gender_radiogroup);
			acconsenti_radio = (RadioGroup) findViewById(R.id.acconsenti_radiogroup);
			
			btn_privato = (Button) findViewById(R.id.button_private);
			btn_business = (Button) findViewById(R.id.button_business);
			
			btn_sign_up = (Button) findViewById(R.id.button_sign_up);
			
			btn_shoot = (Button) findViewById(R.id.button_shoot);
			btn_upload = (Button) findViewById(R.id.button_upload);
			btn_crop = (Button) findViewById(R.id.button_crop);
			btn_remove = (Button) findViewById(R.id.button_remove);
			
			// The private profile is the starting state. Its layout is shown and the business
			// layout hidden, matching profile_business starting as false.
			btn_privato.setFocusableInTouchMode(true);
			btn_privato.requestFocus();
			btn_crop.setVisibility(View.GONE);
			personal_layout = (LinearLayout) findViewById(R.id.personal_layout);
			personal_layout.setVisibility(View.VISIBLE);
			business_layout = (LinearLayout) findViewById(R.id.business_layout);
			business_layout.setVisibility(View.GONE);
			
			account = (EditText) findViewById(R.id.testo_account);
			nickname = (EditText) findViewById(R.id.testo_nickname);
			password = (EditText) findViewById(R.id.testo_password);
			password2 = (EditText) findViewById(R.id.testo_password2);
			
			nome = (EditText) findViewById(R.id.name_text);
			cognome = (EditText) findViewById(R.id.surname_text);
			data_nascita = (EditText) findViewById(R.id.birthday_text);
			residenza = (EditText) findViewById(R.id.location_text);
			
			nome_compagnia = (EditText) findViewById(R.id.company_name_text);
			nazione = (EditText) findViewById(R.id.country_text);
			nome_b = (EditText) findViewById(R.id.business_name_text);
			cognome_b = (EditText) findViewById(R.id.business_surname_text);
			iva = (EditText) findViewById(R.id.iva_text);
			professione = (Spinner) findViewById(R.id.work_item_spinner);
			residenza_b = (EditText) findViewById(R.id.business_location_text);

			// The active profile button gets sm_blu and the other gets sm_grigio; onClick swaps
			// these colors when the profile changes.
			graph.SetBackGround(btn_privato, R.color.sm_blu);
			graph.SetFont(btn_privato, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			graph.SetBackGround(btn_business, R.color.sm_grigio);
			graph.SetFont(btn_business, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			graph.SetBackGround(btn_sign_up, R.color.sm_blu);
			graph.SetFont(btn_sign_up, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			graph.SetBackGround(btn_shoot, R.color.sm_grigio);
			graph.SetFont(btn_shoot, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			graph.SetBackGround(btn_upload, R.color.sm_grigio);
			graph.SetFont(btn_upload, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			graph.SetBackGround(btn_crop, R.color.sm_grigio);
			graph.SetFont(btn_crop, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			graph.SetBackGround(btn_remove, R.color.sm_grigio);
			graph.SetFont(btn_remove, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			graph.SetFont(label_acconsenti, R.color.sm_bianco, "Rockwel.ttf", "setpaint");

			// Only these six buttons route clicks here. The avatar gets a click listener only
			// after onActivityResult accepts a picture.
			btn_privato.setOnClickListener(this);
			btn_business.setOnClickListener(this);
			btn_upload.setOnClickListener(this);
			btn_shoot.setOnClickListener(this);
			btn_remove.setOnClickListener(this);
			btn_sign_up.setOnClickListener(this);
			
			// Every text field and the spinner send focus changes to onFocusChange, which handles
			// the placeholder text and the prompt toasts.
			account.setOnFocusChangeListener(this);
			nickname.setOnFocusChangeListener(this);
			nome.setOnFocusChangeListener(this);
			cognome.setOnFocusChangeListener(this);
			password.setOnFocusChangeListener(this);
			password2.setOnFocusChangeListener(this);
			data_nascita.setOnFocusChangeListener(this);
			residenza.setOnFocusChangeListener(this);
			nome_compagnia.setOnFocusChangeListener(this);
			nazione.setOnFocusChangeListener(this);
			nome_b.setOnFocusChangeListener(this);
			cognome_b.setOnFocusChangeListener(this);
			iva.setOnFocusChangeListener(this);
			professione.setOnFocusChangeListener(this);
			residenza_b.setOnFocusChangeListener(this);
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo onCreate (" + e.toString() + ")");
        }

	}

	/**
	 * Handles button clicks by comparing v against the button fields; a view that matches none of
	 * them does nothing.
	 */
	public void onClick(View v)
	{

		try
        {
            Log.d(TAG, "onCreate");
            // Switching profile disables the active button so it can't be pressed again, and
            // enables the other one. Values typed in the hidden layout are kept, but SignUp reads
            // only the fields of the active profile.
            if(v == btn_privato)
            {
                graph.SetBackGround(btn_privato, R.color.sm_blu);
                graph.SetBackGround(btn_business, R.color.sm_grigio);

                personal_layout.setVisibility(View.VISIBLE);
                business_layout.setVisibility(View.GONE);

                btn_business.setEnabled(true);
                btn_privato.setEnabled(false);
                profile_business = false;
            }
            else if(v == btn_business)
            {
                graph.SetBackGround(btn_business, R.color.sm_blu);
                graph.SetBackGround(btn_privato, R.color.sm_grigio);

                personal_layout.setVisibility(View.GONE);
                business_layout.setVisibility(View.VISIBLE);

                btn_business.setEnabled(false);
                btn_privato.setEnabled(true);
                profile_business = true;
            }
            else if(v == btn_upload)
            {
                // Opens the external image picker with request code 0; onActivityResult reads the
                // picked Uri from data.getData().
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 0);
            }
            else if(v == btn_shoot)
            {

                new Camera.CameraInfo();
                // The camera count decides below whether to ask for the front camera.
                int numero_camere = Camera.getNumberOfCameras();

                Log.d("No of cameras", ""+numero_camere);

                Intent camera_intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                // prefer the front camera when the device has more than one
                if (numero_camere >= 2) {
                    // This extra is only a hint: a camera app that doesn't read it opens its
                    // default camera.
                    camera_intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                }

                // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap in
                // the "data" extra, which is what onActivityResult reads.
                startActivityForResult(camera_intent, CAMERA_REQUEST);

            }
            else if(v == btn_remove)
            {
                // The displayed image, the stored copy, photo and imgInfos are all reset.
                photo = null;
                imgInfos = null;
                avatar.setImageDrawable(null);
                avatar.setImageResource(R.drawable.logo_avatar);

                // An empty string is the value that onCreate and onBackPressed treat as "no cached
                // avatar".
                SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(contx);
                SharedPreferences.Editor edit = shre.edit();
                edit.putString("avatar", "");
                // commit writes synchronously; its boolean result is ignored.
                edit.commit();
            }
            else if(v == btn_sign_up)
            {
                SignUp();
            }
            else if(v == data_nascita)
            {
                // The picker opens on today's day and month, 18 years back. The result is written
                // as year-month-day with two-digit month and day. monthOfYear is zero-based, so 0
                // becomes "01", and day 5 becomes "05".
                Calendar c = Calendar.getInstance();

                DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {          
                       ((EditText) v).setText(year+"-"+String.format("%02d", (monthOfYear+1))+"-"+String.format( "%02d", dayOfMonth ));     
                    }
                }, c.get(Calendar.YEAR)-18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo onClick (" + e.toString() + ")");
        }

	}

	/**
	 * Each field follows one pattern. On gaining focus it shows a prompt toast and empties the
	 * field if it still holds its placeholder; on losing focus with empty text it puts the
	 * placeholder back. SignUp therefore has to treat placeholder text as missing input.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{

		try
        {
            Log.d(TAG, "onFocusChange");
            // All texts are read on every focus change, including those of fields not involved in
            // this event.
            String account_txt = account.getText().toString();
            String nickname_txt = nickname.getText().toString();
            String nome_txt = nome.getText().toString();
            String cognome_txt = cognome.getText().toString();
            String residenza_txt = residenza.getText().toString();
            String nome_compagnia_txt = nome_compagnia.getText().toString();

            String nome_business_txt = nome_b.getText().toString();
            String cognome_business_txt = cognome_b.getText().toString();
            String nazione_txt = nazione.getText().toString();
            String iva_txt = iva.getText().toString();

            String residenza_business_txt = residenza_b.getText().toString();
            String password_txt = password.getText().toString();
            String password2_txt = password2.getText().toString();

            if(v == account)
            {
                // The comparison is exact, so a value the user typed that equals the placeholder
                // is cleared the same way.
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_account));
                    if(account_txt.equals(getResources().getString(R.string.account)))
                    {
                        account.setText("");
                    }

                } else
                {
                    if(account_txt.equals(""))
                    {
                        account.setText(R.string.account);
                    }
                }
            }
            else if(v == nickname)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_nickname));
                    if(nickname_txt.equals(getResources().getString(R.string.nickname)))
                    {
                        nickname.setText("");
                    }

                } else
                {
                    if(nickname_txt.equals(""))
                    {
                        nickname.setText(R.string.nickname);
                    }
                }

            }
            else if(v == nome)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_name));
                    if(nome_txt.equals(getResources().getString(R.string.name)))
                    {
                        nome.setText("");
                    }

                } else
                {
                    if(nome_txt.equals(""))
                    {
                        nome.setText(R.string.name);
                    }
                }

            }
            else if(v == cognome)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_surname));
                    if(cognome_txt.equals(getResources().getString(R.string.surname)))
                    {
                        cognome.setText("");
                    }

                } else
                {
                    if(cognome_txt.equals(""))
                    {
                        cognome.setText(R.string.surname);

                    }
                }

            }
            else if(v == data_nascita)
            {
                // The birthday field has no placeholder swap. Each time it gains focus, a new date
                // picker opens, and losing focus restores nothing.
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_birthday));

                    Calendar c = Calendar.getInstance();

                    DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                        {          
                           ((EditText) v).setText(year+"-"+String.format("%02d", (monthOfYear+1))+"-"+String.format( "%02d", dayOfMonth ));     
                        }
                    }, c.get(Calendar.YEAR)-18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePicker.show();
                }
            }
            else if(v == residenza)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_location));
                    if(residenza_txt.equals(getResources().getString(R.string.location)))
                    {
                        residenza.setText("");
                    }

                } else
                {
                    if(residenza_txt.equals(""))
                    {
                        residenza.setText(R.string.location);

                    }
                }

            }
            else if(v == residenza_b)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_location));
                    if(residenza_business_txt.equals(getResources().getString(R.string.location)))
                    {
                        residenza_b.setText("");
                    }

                } else
                {
                    if(residenza_business_txt.equals(""))
                    {
                        residenza_b.setText(R.string.location);
                    }
                }

            }
            else if(v == nome_compagnia)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_company));
                    if(nome_compagnia_txt.equals(getResources().getString(R.string.company_name)))
                    {
                        nome_compagnia.setText("");
                    }

                } else
                {
                    if(nome_compagnia_txt.equals(""))
                    {
                        nome_compagnia.setText(R.string.company_name);
                    }

                }

            }
            else if(v == nome_b)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_name));
                    if(nome_business_txt.equals(getResources().getString(R.string.name)))
                    {
                        nome_b.setText("");
                    }

                } else
                {
                    if(nome_business_txt.equals(""))
                    {
                        nome_b.setText(R.string.name);

                    }

                }

            }
            else if(v == cognome_b)
            {
                if (hasFocus)
                {
                    Generics.ShowToast(contx,getString(R.string.insert_surname));
                    if(cognome_business_txt.equals(getResources().getString(R.string.surname)))
                    {
                        cognome_b.setText("");
                    }

                } else
                {
                    if(cognome_business_txt.equals(""))
                    {
                        cognome_b.setText(R.string.surname);
                    }

                }

            }
            else if(v == nazione)
            {
                if (hasFocus) 
                {
                    Generics.ShowToast(contx,getString(R.string.insert_country));
                    if(nazione_txt.equals(getResources().getString(R.string.location)))
                    {
                        nazione.setText("");
                    }

                } else
                {
                    if(nazione_txt.equals(""))
                    {
                        nazione.setText(R.string.location);

                    }

                }

            }
            else if(v == iva)
            {
                if (hasFocus) 
                {
                    Generics.ShowToast(contx,getString(R.string.insert_iva_text));
                    if(iva_txt.equals(getResources().getString(R.string.iva)))
                    {
                        iva.setText("");
                    }

                } else
                {
                    if(iva_txt.equals(""))
                    {
                        iva.setText(R.string.iva);

                    }
                }

            }
            else if(v == password)
            {
                // password and password2 share the R.string.password placeholder, which shows as
                // visible text until the field gains focus.
                if (hasFocus) 
                {
                    Generics.ShowToast(contx,getString(R.string.insert_testo_password));
                    if(password_txt.equals(getResources().getString(R.string.password)))
                    {
                        password.setText("");
                    }

                } else
                {
                    if(password_txt.equals(""))
                    {
                        password.setText(R.string.password);

                    }

                }

            }
            else if(v == password2)
            {
                if (hasFocus) 
                {
                    Generics.ShowToast(contx,getString(R.string.insert_testo_password2));
                    if(password2_txt.equals(getResources().getString(R.string.password)))
                    {
                        password2.setText("");
                    }

                } else
                {
                    if(password2_txt.equals(""))
                    {
                        password2.setText(R.string.password);

                    }

                }

            }
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo onClick (" + e.toString() + ")");
        }

	}

	/**
	 * Checks run in a fixed order, and the first one that fails shows a toast and stops: email,
	 * nickname, password presence, password match, profile-specific fields, then the consent
	 * radio. The request is sent and the button disabled only when every check passes.
	 */
	private void SignUp()
	{

		try
        {
            Log.d(TAG, "SignUp");
            // Fields of both profiles are read whatever profile is active; only the checks and the
            // JSON below depend on profile_business.
            String account_txt = account.getText().toString();
            String nickname_txt = nickname.getText().toString();
            String nome_txt = nome.getText().toString();
            String cognome_txt = cognome.getText().toString();
            String data_nascita_txt = data_nascita.getText().toString();
            String residenza_txt = residenza.getText().toString();
            String nome_compagnia_txt = nome_compagnia.getText().toString();

            String nome_business_txt = nome_b.getText().toString();
            String cognome_business_txt = cognome_b.getText().toString();
            String nazione_txt = nazione.getText().toString();
            String iva_txt = iva.getText().toString();

            // If the spinner has no selected item, getSelectedItem gives null, toString throws,
            // and the outer catch only logs it, with no toast.
            String professione_txt = professione.getSelectedItem().toString();
            String residenza_business_txt = residenza_b.getText().toString();
            String password_txt = password.getText().toString();
            String password2_txt = password2.getText().toString();

            if(!Generics.IsValidEmail(account_txt))
            {
                Generics.ShowToast(contx,getString(R.string.insert_account_field));

            }
            else if (nickname_txt.equals("") || nickname_txt.equals(getString(R.string.nickname)))
            {
                Generics.ShowToast(contx,getString(R.string.insert_obbligatory_field));

            }
            else if (password_txt.equals("") || password2_txt.equals("") || password_txt.equals(getString(R.string.password)))
            {
                Generics.ShowToast(contx,getString(R.string.insert_obbligatory_password));

            }
            else if (!password_txt.equals(password2_txt))
            {
                Generics.ShowToast(contx,getString(R.string.insert_mismatch_password));

            }
            else
            {
                if(profile_business)
                {
                    // For business, name and surname must be non-empty and differ from their
                    // placeholders. Company name, vat and location are checked only for emptiness,
                    // the spinner must not be on R.string.work, and nazione isn't checked.
                    if(nome_compagnia_txt.equals("") || nome_business_txt.equals("") || nome_business_txt.equals(getString(R.string.name)) || cognome_business_txt.equals("") || cognome_business_txt.equals(getString(R.string.surname))
                        || iva_txt.equals("") || residenza_business_txt.equals("") || professione_txt.equals(getString(R.string.work)))
                    {
                        Generics.ShowToast(contx,getString(R.string.insert_obbligatory_field));

                        return;
                    }

                }
                else
                {
                    // For private, name, surname and birthday must be non-empty and differ from
                    // their placeholders; location is checked only for emptiness.
                    if(nome_txt.equals("") || nome_txt.equals(getString(R.string.name)) || cognome_txt.equals("") || cognome_txt.equals(getString(R.string.surname)) || data_nascita_txt.equals("") || data_nascita_txt.equals(getString(R.string.birthday)) || residenza_txt.equals(""))
                    {
                        Generics.ShowToast(contx,getString(R.string.insert_obbligatory_field));

                        return;
                    }

                }

                // Any checked id other than R.id.female gives "M", including -1 when no gender
                // button is checked.
                String genere_txt = "M";

                if(genere_radio.getCheckedRadioButtonId() == R.id.female)
                {
                    genere_txt = "W";
                }

                // Consent must be the yes button; any other state, including none checked, shows
                // the agreement toast and sends nothing.
                if(acconsenti_radio.getCheckedRadioButtonId() == R.id.yes)
                {

                    // The JSON object is sent as the one-element array string in the
                    // registration_fields form value built below.
                    JsonObject input_json = new JsonObject();

                    input_json.addProperty("email", account_txt);
                    input_json.addProperty("nickname", nickname_txt);
                    input_json.addProperty("password", password_txt);

                    int account_type;

                    if(profile_business)
                    {

                        account_type = 1;

                        input_json.addProperty("company_name", nome_compagnia_txt);
                        input_json.addProperty("name", nome_business_txt);
                        input_json.addProperty("surname", cognome_business_txt);
                        input_json.addProperty("country", nazione_txt);
                        input_json.addProperty("vat", iva_txt);
                        input_json.addProperty("professional_work_fld", professione_txt);
                        input_json.addProperty("location", residenza_business_txt);

                    }
                    else
                    {
                        account_type = 0;
                        input_json.addProperty("name", nome_txt);
                        input_json.addProperty("surname", cognome_txt);
                        input_json.addProperty("gender", genere_txt);
                        input_json.addProperty("birthday", data_nascita_txt);;
                        input_json.addProperty("location", residenza_txt);
                    }
                    // Sent as a string: "1" for business, "0" for private.
                    input_json.addProperty("account_type", String.valueOf(account_type));

                    // photo is non-null only when a picture was chosen since the last remove or
                    // the last sign-up attempt.
                    if(photo != null)
                    {

                        // Width and height are taken from imgInfos, not from the photo bitmap
                        // itself.
                        int photo_width = imgInfos.getWidth();
                        int photo_length = imgInfos.getHeight();

                        ByteArrayOutputStream full_stream = new ByteArrayOutputStream();
                        // The full picture is encoded at JPEG quality 100 and then recycled. It is
                        // unusable afterwards, so photo is set to null and the avatar's crop
                        // listener, which was given this bitmap, is removed. A retry after a
                        // failed request therefore sends no photo.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, full_stream);
                        photo.recycle();
                        photo = null;
                        avatar.setOnClickListener(null);

                        byte[] full_bytes = full_stream.toByteArray();
                        String photoBase64String = Base64.encodeToString(full_bytes, Base64.DEFAULT);

                        // Format is x:y:width:height; for example x 0, y 40, width 480 and height
                        // 480 give "0:40:480:480".
                        String param_photo = imgInfos.getX()+":"+imgInfos.getY()+":"+String.valueOf(photo_width)+":"+String.valueOf(photo_length);

                        input_json.addProperty("profile_photo_rsz", param_photo);
                        input_json.addProperty("profile_photo", photoBase64String);

                    }

                    String device_tipo = Config.DEVICE_TYPE;

					Configuration config = contx.getResources().getConfiguration();
                    // getDisplayName gives a human-readable locale name in the device's default
                    // language, not a code.
                    String locale = config.locale.getDisplayName();

					// GET DEVICE ID
					String deviceId = User.GetDataWithKeyAndEncrypt(contx,"");

					// If the stored id is empty, DeviceSM is asked for one. When GetDeviceID
					// returns false, the empty id is still sent.
					if(deviceId.equals("")) {

                        DeviceSM dev = new DeviceSM(contx);

                        if(dev.GetDeviceID())
                        {
                            deviceId = dev.device_id;
                        }

                    }

                    // Four form fields are URL-encoded as UTF-8 into the request body.
                    ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>(4);
                    name_value_pairs.add(new BasicNameValuePair("deviceID", deviceId));
                    name_value_pairs.add(new BasicNameValuePair("deviceType", device_tipo));
                    name_value_pairs.add(new BasicNameValuePair("registration_fields", "["+input_json.toString()+"]"));
                    name_value_pairs.add(new BasicNameValuePair("locale", locale));

                    String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.user_registration_url);

                    ws.SetActionType("Sign_Up");
                    try
				    {
                        // Every Java platform supports UTF-8, so this catch is not expected to
                        // run. If it did, only a debug line is logged and the request would still
                        // execute.
                        ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
                    }
				    catch (UnsupportedEncodingException e)
                    {
                        Log.d(TAG, "SetEntity");
                    }
                    ws.execute(url, "POST");

                    // Stays disabled until OnWSRequestComplete re-enables it, which blocks a
                    // second submission while a request is in flight.
                    btn_sign_up.setEnabled(false);
                }
                else
                {
                    Generics.ShowToast(contx,getString(R.string.agreement));
                }

            }
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo SignUp (" + e.toString() + ")");
        }

	}

	/**
	 * Clears the cached avatar before leaving, so the next time this screen opens onCreate finds
	 * nothing to restore.
	 */
	@Override
	public void onBackPressed() 
	{
		try
        {
            Log.d(TAG, "onBackPressed");
            SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(contx);

            // RESET IMAGE
            if(!shre.getString("avatar", "").equalsIgnoreCase(""))
            {
                SharedPreferences.Editor edit = shre.edit();
                edit.putString("avatar", "");
                edit.commit();
            }

            super.onBackPressed();
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo onBackPressed (" + e.toString() + ")");
        }

	}

	/**
	 * Runs on every window focus change, including on return from the camera or the gallery.
	 * Setting height to the current width makes the avatar square. onActivityResult runs before
	 * the activity resumes, so a freshly chosen photo is already set here and is not replaced by
	 * the logo.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

		try
        {
            Log.d(TAG, "onWindowFocusChanged");
            avatar.getLayoutParams().height = avatar.getWidth();

            if(photo == null)
            {
                avatar.setImageResource(R.drawable.logo_avatar);
            }
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo onWindowFocusChanged (" + e.toString() + ")");
        }

	}

	@Override
	public void onDestroy() 
	{

		try
        {
            Log.d(TAG, "onDestroy");
            super.onDestroy();

			// System.gc only asks the VM to collect; it doesn't force one.
			System.gc();
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo onDestroy (" + e.toString() + ")");
        }

	}

	/**
	 * The camera returns a bitmap in the "data" extra; any other successful result is decoded from
	 * its Uri, scaled against the avatar width. A cancelled result leaves photo unchanged, so an
	 * earlier picture is cropped and cached again by the block below.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) 
	{
		try
        {
            super.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult");

            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
            {
                photo = (Bitmap) data.getExtras().get("data");

            }
            else if (resultCode == RESULT_OK)
            {

                Uri target_Uri = data.getData();

                try
                {
                    // If decoding fails, the error is logged and photo keeps its previous value.
                    photo = Graphics.GetCorrectlyOrientedImage(contx, target_Uri, avatar.getWidth());

                }
                catch (Exception e)
                {
                    Log.e(TAG, "Errore nel metodo FileNotFoundException (" + e.toString() + ")");
                }

            }

            if (photo != null)
            {
                Log.d(TAG, "photo");

                // The cropped bitmap is displayed. A click on the avatar hands the full photo,
                // imgInfos and the avatar view to CropListener.
                imgInfos = ImageUtilities.getCenterCropBitmap(photo);
                defaultCropped = imgInfos.getBmp();

                avatar.setImageBitmap(defaultCropped);
                avatar.setOnClickListener(new CropListener(SignUpActivity.this, photo, imgInfos, avatar, ""));

                // Only the cropped bitmap is cached, not the full photo; onCreate restores it,
                // while the remove button and onBackPressed clear it.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                defaultCropped.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(contx);
                SharedPreferences.Editor edit = shre.edit();

                edit.putString("avatar", encodedImage);
                edit.commit();
            }
		}
		catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo onActivityResult (" + e.toString() + ")");
        }

	}

    /**
     * Status 0 and 1 show server_ko and connect_ko dialogs, and 200 is read through res.response.
     * Other codes show nothing. In every case that doesn't throw, the button is re-enabled and ws
     * is replaced.
     */
    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {

        try
        {
            Log.i(TAG, "OnWSRequestComplete - stato: " + String.valueOf(status));

            if(status==0){
                Generics.ShowAlertDialog(contx,getString(R.string.server_ko));

            }
            else if(status==1){
                Generics.ShowAlertDialog(contx,getString(R.string.connect_ko));
            }
            else if(status == 200)
            {
                Log.d(TAG, res.response);

                // "Request OK" passes the signup_ok text and LoginActivity.class to
                // Generics.ShowAlertDialogActivity.
                if(res.response.equals("Request OK")){

                    Generics.ShowAlertDialogActivity(contx,getString(R.string.signup_ok),LoginActivity.class);
                }
                else if(res.response.equals("Request KO")){

                    Log.d(TAG, "errors:" + res.errors.email + "," + res.errors.nickname + "," + res.errors.password + "," + res.errors.account_type + "," + res.errors.birthday + "," + res.errors.gender);

                    // The email error is checked first, so when both email and nickname are taken,
                    // only the email message appears.
                    if(res.errors.email.equals("email already used"))
                    {
                        Generics.ShowAlertDialog(contx, getString(R.string.email_used));

                    }
                    else if(res.errors.nickname.equals("nickname already used"))
                    {
                        Generics.ShowAlertDialog(contx, getString(R.string.nickname_used));

                    }
                    else
                    {
                        Generics.ShowAlertDialog(contx, getString(R.string.signup_ko));

                    }
                }
            }

            // Re-enabled for every status so the user can retry after any outcome.
            btn_sign_up.setEnabled(true);

            // A new WebService is built so the next SignUp posts through an instance that has not
            // yet run.
            ws = new WebService(this, contx, progress_dialog, true);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
        }

    }

    /**
     * Flow results are not used on this screen, so this callback does nothing.
     */
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {

    }


}
