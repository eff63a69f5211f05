/*
 * Shows and edits the signed-in user's profile: onCreate sizes the header and calls GetViewData,
 * which sends a "UserInfo_Request" through WebService and shows a progress dialog. The reply
 * arrives in OnWSRequestComplete, which calls CreateUserContent to inflate the personal or
 * business layout, fill the texts, load the avatar and flow images and set up the Creative Cloud
 * section. For business users a second request, "GetAvailable_professional_work_fields", is sent,
 * and its reply fills the work-field label. Taps on the photos open a dialog that starts the
 * gallery with the chosen crop type, and the Creative Cloud button logs in or out depending on its
 * current text.
 */
package com.jalrorix.authentication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.ProfessionalWorkFields;
import com.jalrorix.interfaces.Result;
import com.jalrorix.interfaces.UserInfo;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the click listener for the avatar, the flow photo and the modify button, and as the
 * WebService callback for both requests; replies are told apart only by their action string.
 */
public class EditProfileActivity extends ActionBarActivity implements View.OnClickListener, WebService.WebServiceCallbackInterface {

	 private static final String TAG = "EditProfileActivity";
	 private static final boolean DEBUG = true;

	 /**
	  * Values for typeToCrop, sent to the gallery under the TYPE_TO_CROP extra so it knows which
	  * image is being replaced.
	  */
	 public static final String PROFILE_PHOTO_TYPE = "avatar";
	 public static final String FLOW_PHOTO_TYPE 	= "flow";

	 /**
	  * Intent extra keys read by the gallery activity started from the photo dialog.
	  */
	 public static final String TYPE_TO_CROP   = "TYPE_TO_CROP";
	 public static final String ACTIVITY 	= "ACTIVITY";

	 /**
	  * Assigned in CreateUserContent and compared by reference in onClick to find out which image
	  * was tapped.
	  */
	 private ImageView flow_photo, avatar;
	 /**
	  * Set in onClick before the photo dialog is shown and read when its gallery button is
	  * pressed; it keeps the last tapped image's type.
	  */
	 private String typeToCrop;

	 private FragmentActivity activity;
	 /**
	  * This is static so the static UpgradeDialog can build its intent. It refers to the most
	  * recently created instance until that instance is destroyed.
	  */
	 private static Context contx;
	 /**
	  * Shown in GetViewData and hidden in OnWSRequestComplete.
	  */
	 private ProgressDialog smpd;

	 /**
	  * xmlInflate holds the layout chosen for the account type; the other three are pixel sizes
	  * computed once in onCreate and reused for the flow image.
	  */
	 private int
	 xmlInflate,
	 resolution_device,
	 proportion_height_horizontal,
	 width_without_margin;


	 /**
	  * Replaced by the account_type in the UserInfo reply before any branch reads it.
	  */
	 private String typeAccount = "business";

	 /**
	  * Reused for both requests; getAllProfessionalWorkField overwrites the reference that
	  * GetViewData stored.
	  */
	 private WebService ws;
	 private Typeface lucidaRegular,lucidaBold;

	 private RelativeLayout
	 mainContainerFlowImage,
	 pb_avatar,
	 pb_flow;

	private ImageView
	account_type_business_icon,
	account_type_personal_icon;

	/**
	 * Built with a 60dp radius for the account-type icons, then rebuilt with 80dp before the
	 * avatar is loaded.
	 */
	private Transformation mTransformation;

	private Button
	upgradeBtn,
	btn_modify_edit_input,
	cc_login_btn;


	private Toolbar my_toolbar;
	/**
	 * Reset to false on every onCreate and set to true when the launching intent carries the
	 * AGGIORNATO extra.
	 */
	public static boolean aggiornato = false;

	private TextView
	txt_work_field,
	txt_cc_owner_name,
	txt_cc_owner_email;

	/**
	 * Filled from the work-fields reply; valueWorkField holds the user's field id, which is
	 * matched against the ids in that list.
	 */
	private ProfessionalWorkFields[] professionalWorkFields;
	private String valueWorkField;

	private RelativeLayout
	main_container_creative_cloud,
	box_creative_cloud_owner_name,
	box_creative_cloud_email;
	
	private AdobeUXAuthManager sharedAuthManager;
	private AdobeAuthUserProfile adobeProfile;
	/**
	 * Passed to the login launcher and checked in onActivityResult so that only the login result
	 * updates the Creative Cloud section.
	 */
	private final int DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			aggiornato = false;
			activity = this;
			contx = this;
			// Must come before every findViewById call below, which would return null without the
			// content view.
			setContentView(R.layout._fragment_edit_profile);

			String titolo = getResources().getString(R.string.edit_profile);

			/*TOOLBAR*/
	        my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
	        setSupportActionBar(my_toolbar);

	        /*SET TOOLBAR TITLE*/
			if (my_toolbar!= null){
	        	this.my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
				this.getSupportActionBar().setTitle(titolo);
			}

		 	// The header height keeps a 79:14 width-to-height ratio after a 20px margin, using
		 	// integer division; for example, 1080 gives a width of 1060 and a height of 1060*14/79
		 	// = 187.
		 	resolution_device       = DeviceSM.DisplayResolution(activity);
            width_without_margin    = resolution_device - 20;
			proportion_height_horizontal = (width_without_margin*14)/79;

			mainContainerFlowImage = (RelativeLayout)findViewById(R.id.mainContainerFlowImage);
			// Setting the height on the existing layout params needs requestLayout so the
			// container is measured again.
			mainContainerFlowImage.getLayoutParams().height = proportion_height_horizontal;
			mainContainerFlowImage.requestLayout();
			
			pb_avatar = (RelativeLayout) findViewById(R.id.progressBarMainAvatar);
			pb_flow   = (RelativeLayout) findViewById(R.id.progressBarMain);

			// Any non-null value of the extra counts; its content is not read.
			String tmp_aggiornato = getIntent().getStringExtra("AGGIORNATO");

			if(tmp_aggiornato!=null)
			{
				aggiornato = true;
			}
			
			// Obtained before GetViewData so that CreateUserContent and the login listener can use
			// it.
			sharedAuthManager = AdobeUXAuthManager.getSharedAuthManager();
			GetViewData();

			lucidaRegular = Typeface.createFromAsset(contx.getAssets(),"fonts/LucidaGrandeRegular.ttf");
			lucidaBold = Typeface.createFromAsset(contx.getAssets(),"fonts/LucidaGrandeBold.ttf");

        } catch(Exception e) {
            // Any failure during setup is only logged, so the screen can stay partly built.
            Log.e(TAG, "Errore nel metodo onCreateView (" + e.toString() + ")");
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toolbar's navigation icon arrives as android.R.id.home and is handled like the back
		// key; other items go to the superclass.
		boolean result = false;

	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	onBackPressed();
	    	result = true;
	    	break;
	    default:
	    	result = super.onOptionsItemSelected(item);	    
	    }

	    return result;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide-right animation applies to this activity's
		// closing.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this instance, so a newer instance created meanwhile
		// keeps its reference.
		if (contx == this) {
			contx = null;
		}
		super.onDestroy();
	}

	private void GetViewData()
	{
		try {

			// If the stored value is empty, falls back to the id from DeviceSM; if that lookup
			// fails, deviceId stays empty.
			String deviceId     = User.GetDataWithKeyAndEncrypt(activity,"");
			if(deviceId.equals("")) {
				DeviceSM dev = new DeviceSM(contx);
				if (dev.GetDeviceID()) {
					deviceId = dev.device_id;
				}
			}

			String auth_token 	= User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_AuthToken");
			String user_id 		= User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_userId");

			String url = contx.getString(R.string.socialmatic_base_url) +
			contx.getString(R.string.get_user_info_url);

			// This dialog is hidden in OnWSRequestComplete when the UserInfo_Request completes
			// or fails.
			smpd = SocialmaticProgressDialog.ctor(activity);
			smpd.show();

			// The reply comes back to OnWSRequestComplete on this activity.
			ws = new WebService(this, contx,null , true);

			// user_id is sent both as userID and subjectKey, so the request asks for the caller's
			// own profile.
			url = url + "?deviceID="+ deviceId + "&userID="+ user_id + "&authtoken=" + auth_token + "&subjectKey=" + user_id;

			// This action string is what OnWSRequestComplete compares to route the reply to
			// CreateUserContent.
			ws.SetActionType("UserInfo_Request");
			ws.execute(new String[]{url,"GET"});

		} catch(Exception e) {
			Log.e(TAG, "Errore nel metodo GetViewData (" + e.toString() + ")");
		}
	}

	/**
	 * Called only from OnWSRequestComplete with a successful UserInfo reply; any exception stops
	 * the rest of the setup and is printed.
	 */
	private void CreateUserContent(Result result)
	{
		try {

			UserInfo res = result.user_info;
			Graphics graph = new Graphics(contx);

			String gender = res.gender;

			// set fonts
			TextView headTitleProfile = (TextView) findViewById(R.id.headTitleProfile);
			graph.SetFontRunOnce(headTitleProfile, -1, lucidaBold, "setpaint");

			TextView headTitleFlow = (TextView) findViewById(R.id.headTitleFlow);
			graph.SetFontRunOnce(headTitleFlow, -1, lucidaBold, "setpaint");

			TextView headTitleInput = (TextView) findViewById(R.id.headTitleInput);
			graph.SetFontRunOnce(headTitleInput, -1, lucidaBold, "setpaint");

			TextView nome_cognome = (TextView) findViewById(R.id.nome_cognome);
			nome_cognome.setText(res.nickname);
			graph.SetFontRunOnce(nome_cognome, -1, lucidaBold, "setpaint");

			TextView email = (TextView) findViewById(R.id.email);
			email.setText(res.email);
			graph.SetFontRunOnce(email, -1, lucidaBold, "setpaint");

			TextView localita = (TextView) findViewById(R.id.localita);
			localita.setText(res.location);
			graph.SetFontRunOnce(localita, -1, lucidaRegular, "setpaint");

			// retrieve type account of the user
			ProgressBar progressViewStub = (ProgressBar) findViewById(R.id.progressViewStub);

			// The account type picks the layout the ViewStub inflates: "personal" or "business",
			// ignoring case.
			typeAccount = res.account_type;
			// layout for the type account
			if(typeAccount.equalsIgnoreCase("personal")) {
				xmlInflate =  R.layout.personal_info;
			} else if(typeAccount.equalsIgnoreCase("business")) {
				xmlInflate =  R.layout.business_info;
			}

			ViewStub stub = (ViewStub) findViewById(R.id.layout_type_account);
			stub.setLayoutResource(xmlInflate);
			// Inflating replaces the stub with the chosen layout; the lookups of that layout's
			// views run after this.
			stub.inflate();

			progressViewStub.setVisibility(View.GONE);

			// 60dp-radius rounding used for the account-type icon in both branches.
			mTransformation = new RoundedTransformationBuilder()
			.cornerRadiusDp(60)
			.oval(false)
			.build();


			upgradeBtn = (Button)findViewById(R.id.upgradeBtn);
			graph.SetFontRunOnce(upgradeBtn, -1, lucidaBold, "setpaint");

			// Personal accounts show the upgrade button; business accounts hide it and load the
			// work-field list instead.
			if(typeAccount.equalsIgnoreCase("personal")) {
				upgradeBtn.setVisibility(View.VISIBLE);
				headTitleInput.setText(getResources().getString(R.string.title_step_one_upgrade));

				// Gender "M" and "W" pick an icon and a label; any other value leaves the icon
				// resource at 0 and the gender text empty.
				int iconTypeAccout = 0;
				String  genere = "";

				if(gender.equalsIgnoreCase("M")) {
					iconTypeAccout 	= R.drawable.account_photo_3;
					genere = getResources().getString(R.string.gender_male);
				}
				else if(gender.equalsIgnoreCase("W")) {
					iconTypeAccout 	= R.drawable.account_photo_1;
					genere = getResources().getString(R.string.gender_female);
				}


				account_type_personal_icon = (ImageView)findViewById(R.id.account_type_personal_icon);
				Picasso.with(contx).load(iconTypeAccout).noFade().transform(mTransformation).into(account_type_personal_icon);


				// Opens the upgrade confirmation, whose positive button starts EditDataActivity in
				// upgrade mode.
				upgradeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UpgradeDialog dialog = new UpgradeDialog();
						dialog.show(activity.getFragmentManager(),"UPGRADE");
					}
				});

				TextView label_account_type_personal = (TextView)findViewById(R.id.label_account_type_personal);
				graph.SetFontRunOnce(label_account_type_personal, R.color.sm_brown_6a470f, lucidaBold, "setpaint");
				label_account_type_personal.setText(getResources().getString(R.string.account_type_label_str)+" "+getResources().getString(R.string.account_type_personal_str));


				// section data personal
				TextView label_name       			= (TextView)findViewById(R.id.label_name);
				TextView label_surname       		= (TextView)findViewById(R.id.label_surname);
				TextView label_genere       		= (TextView)findViewById(R.id.label_genere);
				TextView label_nascita       		= (TextView)findViewById(R.id.label_nascita);
				TextView label_localita       		= (TextView)findViewById(R.id.label_localita);
				TextView label_cc_owner_name        = (TextView)findViewById(R.id.label_cc_name);
            	TextView label_cc_owner_email		= (TextView)findViewById(R.id.label_cc_email);

				View []itemArrayLabelPersonal = new View[]{
				label_name,
				label_surname,
				label_genere,
				label_nascita,
				label_localita,
				label_cc_owner_name,
            	label_cc_owner_email};

				graph.SetFontRunOnce(itemArrayLabelPersonal, R.color.sm_grigio_333, lucidaBold, "setpaint");

				TextView txt_name       		= (TextView)findViewById(R.id.txt_name);
				TextView txt_surname       		= (TextView)findViewById(R.id.txt_surname_text);
				TextView txt_genere       		= (TextView)findViewById(R.id.txt_genere_text);
				TextView txt_nascita       		= (TextView)findViewById(R.id.txt_nascita);
				TextView txt_localita       	= (TextView)findViewById(R.id.txt_localita);
				txt_cc_owner_name				= (TextView)findViewById(R.id.txt_cc_account);
            	txt_cc_owner_email				= (TextView)findViewById(R.id.txt_cc_email);

				View []itemArrayLabelPersonalTxt = new View[]{
				txt_name,
				txt_surname,
				txt_genere,
				txt_nascita,
				txt_localita,
				txt_cc_owner_name,
            	txt_cc_owner_email};

				graph.SetFontRunOnce(itemArrayLabelPersonalTxt, R.color.sm_grigio_888, lucidaRegular, "setpaint");

				// set data for personal
				txt_name.setText(res.name);
				txt_surname.setText(res.surname);
				txt_genere.setText(genere);


				// A missing birthday leaves the field as the layout set it.
				if (res.birthday!=null) {

					// birthday is in seconds
					Calendar cal = Calendar.getInstance();
					// The value is in seconds, and appending "000" turns it into milliseconds as
					// text; for example, "86400" becomes 86400000 ms, one day after the epoch. A
					// value that isn't digits throws here, and the outer catch then skips
					// everything after this point.
					cal.setTimeInMillis(Long.valueOf(res.birthday + "000"));

					// Short date style in the device's default locale.
					DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
					txt_nascita.setText(String.valueOf(formatter.format(cal.getTime())));
				}

				txt_localita.setText(res.location);

			}
			// if user is business
			else if(typeAccount.equalsIgnoreCase("business")) {

				headTitleInput.setText(getResources().getString(R.string.head_my_data_str));
				upgradeBtn.setVisibility(View.GONE);

				// Stored before the request so that the reply handler can match this id against
				// the returned list.
				valueWorkField = res.professional_work_fld;
				getAllProfessionalWorkField();


				int iconTypeBusiness = R.drawable.account_photo_2;

				account_type_business_icon = (ImageView)findViewById(R.id.account_type_business_icon);
				Picasso.with(contx).load(iconTypeBusiness).noFade().transform(mTransformation).into(account_type_business_icon);


				// label account type business
				TextView label_account_type_business = (TextView)findViewById(R.id.label_account_type_business);
				graph.SetFontRunOnce(label_account_type_business, R.color.sm_brown_6a470f, lucidaBold, "setpaint");
				label_account_type_business.setText(getResources().getString(R.string.account_type_label_str)+" "+getResources().getString(R.string.account_type_business_str));

				TextView label_legal_representative = (TextView)findViewById(R.id.label_legal_representative);
				graph.SetFontRunOnce(label_legal_representative, -1, lucidaBold, "setpaint");

				// section data business
				TextView label_company_name       		= (TextView)findViewById(R.id.label_company_name);
				TextView label_country_text       		= (TextView)findViewById(R.id.label_country_text);
				TextView label_location_text       		= (TextView)findViewById(R.id.label_location_text);
				TextView label_business_name       		= (TextView)findViewById(R.id.label_business_name);
				TextView label_business_surname       	= (TextView)findViewById(R.id.label_business_surname);
				TextView label_iva       				= (TextView)findViewById(R.id.label_iva);
				TextView label_professional_work_field  = (TextView)findViewById(R.id.label_professional_work_field_text);
				TextView label_cc_owner_name        	= (TextView)findViewById(R.id.label_cc_name);
                TextView label_cc_owner_email			= (TextView)findViewById(R.id.label_cc_email);

				View []itemArrayLabel = new View[]{
				label_company_name,
				label_country_text,
				label_location_text,
				label_business_name,
				label_business_surname,
				label_iva,
				label_professional_work_field,
				label_cc_owner_name,
                label_cc_owner_email};

				graph.SetFontRunOnce(itemArrayLabel, R.color.sm_grigio_333, lucidaBold, "setpaint");

				TextView txt_company_name       		= (TextView)findViewById(R.id.txt_company_name);
				TextView txt_location_text      		= (TextView)findViewById(R.id.txt_location_text);
				TextView txt_business_name      		= (TextView)findViewById(R.id.txt_business_name);
				TextView txt_business_surname      		= (TextView)findViewById(R.id.txt_business_surname);
				TextView txt_iva      					= (TextView)findViewById(R.id.txt_iva);
				txt_work_field     						= (TextView)findViewById(R.id.txt_professional_work_field_text);
				txt_cc_owner_name						= (TextView)findViewById(R.id.txt_cc_account);
                txt_cc_owner_email						= (TextView)findViewById(R.id.txt_cc_email);

				View []itemArrayTxt = new View[]{
				txt_company_name,
				txt_location_text,
				txt_business_name,
				txt_business_surname,
				txt_iva,
				txt_work_field,
				txt_cc_owner_name,
                txt_cc_owner_email};

				graph.SetFontRunOnce(itemArrayTxt, R.color.sm_grigio_888, lucidaRegular, "setpaint");

				txt_company_name.setText(res.company_name);
				txt_business_name.setText(res.name);
				txt_business_surname.setText(res.surname);
				txt_iva.setText(res.vat);
				txt_location_text.setText(res.location);
			}
			
			// section adobe
			main_container_creative_cloud	= (RelativeLayout)findViewById(R.id.main_container_creative_cloud);
			cc_login_btn 					= (Button)findViewById(R.id.cc_login_btn);
			
			// When the auth manager already has a session, the section is filled and the button
			// switches to logout; otherwise the button keeps the text from the layout, which the
			// click listener reads to decide what to do.
			if (sharedAuthManager.isAuthenticated()) {
				adobeProfile = sharedAuthManager.getUserProfile();
				txt_cc_owner_name.setText(adobeProfile.getDisplayName());
				txt_cc_owner_email.setText(adobeProfile.getEmail());
				main_container_creative_cloud.setVisibility(View.VISIBLE);
				cc_login_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_login_adobe_orange_selector));
				cc_login_btn.setText(R.string.logout);
			}
			
			cc_login_btn.setOnClickListener(new AdobeLoginClickListener());

			// button modify data
			btn_modify_edit_input = (Button)findViewById(R.id.btn_modify_edit_input);
			View []itemButtonFont = new View[]{ btn_modify_edit_input,cc_login_btn };

			graph.SetFontRunOnce(itemButtonFont, -1, lucidaRegular, "setpaint");
            
			// Replaces the 60dp transform; the avatar below is loaded with an 80dp radius.
			mTransformation = new RoundedTransformationBuilder().cornerRadiusDp(80).oval(false).build();
			avatar = (ImageView) findViewById(R.id.avatar);

			String image_url = res.profile_photo_url;

			flow_photo 	= (ImageView)findViewById(R.id.sfondo);
			String flow_image_url = res.flow_photo_url.toString();

			try {
				// An empty photo URL loads a local image chosen by gender: "M" gives
				// account_photo_3, "W" gives account_photo_1, and empty or any other value gives
				// account_photo_2.
				if (image_url.equals("")) {
					int avatar_locale;
					
					if(gender.equalsIgnoreCase(""))
						avatar_locale = R.drawable.account_photo_2;
					else if(gender.equalsIgnoreCase("M"))
						avatar_locale = R.drawable.account_photo_3;
					else if(gender.equalsIgnoreCase("W"))
						avatar_locale = R.drawable.account_photo_1;
					else
						avatar_locale = R.drawable.account_photo_2;
						
					Picasso.with(contx).load(avatar_locale).noFade().transform(mTransformation).into(avatar, new PicassoCallback((LinearLayout) findViewById(R.id.main_container), pb_avatar));
				}
				else {
					if (contx != null && avatar != null) {
						Picasso.with(contx).load(image_url).noFade().transform(mTransformation).into(avatar, new PicassoCallback((LinearLayout) findViewById(R.id.main_container), pb_avatar));
					}
				}
				
				// The flow image gets the same size computed in onCreate for its container.
				flow_photo.getLayoutParams().height = proportion_height_horizontal;
				flow_photo.getLayoutParams().width	= width_without_margin;
				flow_photo.requestLayout();
				
				// An empty flow URL loads the local placeholder; fit() scales the image to the
				// size set above.
				if (flow_image_url.equals("")) {
					int flow_locale = R.drawable.profile_top_photo_empty;
					
					Picasso.with(contx).load(flow_locale).fit().noFade().into(flow_photo, new PicassoCallback((LinearLayout) findViewById(R.id.main_container), pb_flow));
				}
				else {
					if (contx != null && flow_photo != null) {
						Picasso.with(contx).load(flow_image_url).fit().noFade().into(flow_photo, new PicassoCallback((LinearLayout) findViewById(R.id.main_container), pb_flow));
					}
				}
				
            	// Listeners are attached last, so an exception anywhere above leaves the images
            	// and the modify button without click handling.
            	avatar.setOnClickListener(this);
                flow_photo.setOnClickListener(this);
            	btn_modify_edit_input.setOnClickListener(this);
            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A static nested DialogFragment has no reference to the activity, so it reaches the context
	 * through the static contx field. The negative button only closes the dialog.
	 */
	public static class UpgradeDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.upgrade_question_alert)
			.setPositiveButton(R.string.next_upgrade_button_alert, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intentActivity = new Intent(contx, EditDataActivity.class);
					// Tells EditDataActivity to open in upgrade mode.
					intentActivity.putExtra(EditDataActivity.UPGRADEUSER, true);
					startActivity(intentActivity);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			})
			.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			return builder.create();
		}
	}

	private int getWorkFromId(String professional_work_fld) {
		return 0 ;
	}

	/**
	 * The modify button opens EditDataActivity directly; any other view (the avatar or the flow
	 * photo) first records the crop type and then shows a confirmation dialog.
	 */
	@Override
	public void onClick(View v) {

		try {

			if(v == btn_modify_edit_input) {
				Generics.StartActivity(contx, EditDataActivity.class);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				if(v==flow_photo) {
					typeToCrop = FLOW_PHOTO_TYPE;
				}
				else if(v== avatar) {
					typeToCrop = PROFILE_PHOTO_TYPE;
				}

				AlertDialog alertDialog = new AlertDialog.Builder(contx).create();
				alertDialog.setTitle(getResources().getString(R.string.socialmatic));
				alertDialog.setMessage( getResources().getString(R.string.load_photo_message));

				// The positive button carries the cancel text and does nothing except close the
				// dialog; the neutral button opens the gallery.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.camera_gallery_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.camera_gallery_str), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intentActivity = new Intent(contx,SocialmaticLocaleGallery.class);

						// Passes the crop type and this activity's name so the gallery knows which
						// image to replace and who started it.
						intentActivity.putExtra(TYPE_TO_CROP, typeToCrop);
						intentActivity.putExtra(ACTIVITY,"EditProfileActivity");
						EditProfileActivity.this.startActivity(intentActivity);
						// Zero animations make the gallery appear without a transition.
						EditProfileActivity.this.overridePendingTransition(0,0);
					}
				});
				alertDialog.show();
			}
		} catch (Exception e) {
			Log.e(TAG,"Errore nel metodo onClick ("+e.toString()+")");
		}

	}

	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		try {
			if (status == 0) {
				Generics.HideProgressDialog(smpd);
				Generics.ShowAlertDialog(contx,getString(R.string.server_ko));

			}
			else if (status == 1) {
				Generics.HideProgressDialog(smpd);
				Generics.ShowAlertDialog(contx,getString(R.string.connect_ko));
			}
			else if (status == 200) {

				if (action.equals("GetAvailable_professional_work_fields")) {

					professionalWorkFields = res.professionalWorkFields;

					// Every entry whose id matches valueWorkField, ignoring case, sets the label;
					// the text is looked up in EditDataActivity.hash to get a string resource id.
					// With no match, the label keeps its old text.
					for(ProfessionalWorkFields p: professionalWorkFields) {
						if(p.id.equalsIgnoreCase(valueWorkField)) {
							txt_work_field.setText(EditDataActivity.hash.get(p.text).intValue());
						}
					}

				} else {

					ScrollView scroll = (ScrollView) findViewById(R.id.scrollview);
					// This is the same view id as pb_flow, so the flow image's progress view is
					// hidden here too.
					RelativeLayout main_progress_bar = (RelativeLayout) findViewById(R.id.progressBarMain);

					scroll.setVisibility(View.VISIBLE);
					main_progress_bar.setVisibility(View.GONE);

					// A successful UserInfo reply builds the content and closes the progress
					// dialog opened in GetViewData.
					if (action.equals("UserInfo_Request")) {
						// The content is built before the dialog is hidden, so the dialog stays up
						// while the views are filled.
						CreateUserContent(res);
						Generics.HideProgressDialog(smpd);
					}
					
				}
			}
		} catch (Exception e) {
			Log.e(TAG,"Errore nel metodo OnWSRequestComplete ("+e.toString()+")");
		}
	}

	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,String action,String action_id) {

	}

	/**
	 * Does a linear search of every available locale and returns the display name of the first one
	 * whose country code matches, ignoring case, in the default locale; for example, "it" matches
	 * a locale with country "IT". Returns an empty string when nothing matches and throws on a
	 * null code.
	 */
	public String getDisplayCountryFromCode(String code) {

		String countryCode;
		Locale[] locale = Locale.getAvailableLocales();

		for(Locale loc : locale){
			if(code.equalsIgnoreCase(loc.getCountry())){
				countryCode = loc.getDisplayCountry();
				return countryCode;
			}
		}

		return "";
	}

	/**
	 * Sends the second request for business accounts. The device id here comes only from DeviceSM
	 * and stays empty if that lookup fails; the device type comes from Config.
	 */
	private void getAllProfessionalWorkField() {

		try {
			Log.i(TAG,"GetAllProfessionalWorkField");
			String deviceId = "";
			DeviceSM dev = new DeviceSM(contx);
			if(dev.GetDeviceID()) {
				deviceId = dev.device_id;
			}

			String device_type = String.valueOf(Config.DEVICE_TYPE);

			String url = contx.getString(R.string.socialmatic_base_url) +
			contx.getString(R.string.get_available_professional_work_fields_url);

			ws = new WebService(this, contx);

			url = url + "?deviceID="+deviceId+"&deviceType="+device_type;

			// The reply is handled by the "GetAvailable_professional_work_fields" branch of
			// OnWSRequestComplete.
			ws.SetActionType("GetAvailable_professional_work_fields");
			ws.execute(new String[]{url,"GET"});

		} catch(Exception ex) {
			Log.e(TAG,"Errore nel metodo GetAvailableWorkFIeld "+ ex.toString());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * Login Adobe Request Code
		 */
		if (requestCode == DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE) {
			// On RESULT_OK the button switches to logout at once, and the profile fields are
			// filled only if the auth manager reports a session.
			if (resultCode == RESULT_OK) {
				cc_login_btn.setText(R.string.logout);

				if (sharedAuthManager.isAuthenticated() == true) {
					adobeProfile = sharedAuthManager.getUserProfile();
					txt_cc_owner_name.setText(adobeProfile.getDisplayName());
					txt_cc_owner_email.setText(adobeProfile.getEmail());
					main_container_creative_cloud.setVisibility(View.VISIBLE);
					cc_login_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_login_adobe_orange_selector));
					cc_login_btn.setText(R.string.logout);
				}
			}
		}
	}
	
	/**
	 * Decides by the button's current text: the login text starts the login flow with the request
	 * code that onActivityResult checks, and the logout text ends the session and clears and hides
	 * the section. Text that matches neither does nothing.
	 */
	private class AdobeLoginClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if (((Button)v).getText().equals(getString(R.string.login))) {
				sharedAuthManager.login(new AdobeAuthSessionLauncher.Builder().withActivity(activity)
						.withRequestCode(DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE).build());
			}
			else if (((Button)v).getText().equals(getString(R.string.logout))) {
				sharedAuthManager.logout();
				txt_cc_owner_name.setText("");
				txt_cc_owner_email.setText("");
				main_container_creative_cloud.setVisibility(View.GONE);
				cc_login_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_button_login_adobe_green_selector));
				cc_login_btn.setText(R.string.login);
			}
		}
	}
}
