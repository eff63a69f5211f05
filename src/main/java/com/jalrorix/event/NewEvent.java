/*
 * Lets the user build a new event and post it to the web service. onCreate wires the form and
 * requests the category list; OnWSRequestComplete fills the spinner with that list and later
 * handles the post reply. Touching the photo opens a chooser that starts a gallery activity, and
 * that activity sends back an image URI, crop coordinates or a remote URL with photo id through
 * onNewIntent; onResume then shows the image. The done button checks every field, builds a
 * one-element JSON array by hand (with a downscaled, upright, Base64 JPEG when a local image is
 * used) and posts it. The `updated` flag set by a successful reply makes ReturnToMain restart the
 * main screen instead of just finishing.
 */
package com.jalrorix.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalrorix.adapters.PlacesAutoCompleteAdapter;
import com.jalrorix.gallery.SMGallery;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.EventCategory;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Both web requests report to this activity's OnWSRequestComplete and are told apart by their
 * action string, "GetCategories" or "PostEvent"; the activity also receives taps on location
 * suggestions.
 */
public class NewEvent extends ActionBarActivity implements WebService.WebServiceCallbackInterface, AdapterView.OnItemClickListener {

	private static final String TAG = "NewEvent";
	private static final Boolean DEBUG = true;
	private Context contx;
	private Activity activity;
	private NewEvent callback;
	/**
	 * Remote image URL from the last intent; it is shown only when no local mUri is set.
	 */
	private String s_url;
    /**
     * Crop coordinates from the last intent, sent as crop_coord; a local image is accepted only
     * when this is non-blank.
     */
    private String coord;	
    /**
     * Id of an already stored photo; when non-empty it is sent instead of any uploaded image data.
     */
    private String photo_id=null;
    /**
     * Extra keys passed to both gallery activities, carrying the crop type and the caller name.
     */
    private static final String TYPE_TO_CROP = "TYPE_TO_CROP";
    private static final String ACTIVITY = "ACTIVITY";
     
	private Graphics graph;
	private Toolbar my_toolbar;

	private TextView event_title_lab;
	private TextView event_type_lab;
	private TextView photo_image_lab;
	private TextView start_date_lab;
	private TextView start_hour_lab;
	private TextView end_date_lab;
	private TextView end_hour_lab;
	private TextView description_lab;
	private TextView location_lab;
	private EditText titolo_text;
	private EditText event_hashtag;
	private ImageView photo_image;
	private EditText start_date_text;
	private EditText start_hour_text;
	private EditText end_date_text;
	private EditText end_hour_text;
	private EditText descrione_text;
	private AutoCompleteTextView location_text;
	private ActionBar actionBar;
	private Button btn_done;
    private Typeface lucidaRegular;
    private Uri mUri;
    private Spinner categorie;
    /**
     * The adapter is bound to this exact list object, so CreateCategoriesSpinner must refill it in
     * place rather than replace it.
     */
    private ArrayAdapter<String> category_adapter;
    /**
     * Parallel lists: the label at index i belongs to the id at index i, and index 0 is a blank
     * placeholder with id -1.
     */
    private ArrayList<String> category_list=new ArrayList<String>();
    private ArrayList<Integer> id_category_list=new ArrayList<Integer>();
    private EventCategory [] event_categories ;
    private SocialmaticProgressDialog progress_dialog;
    /**
     * elapsedRealtime of the last accepted done click, used for the one-second double-tap guard.
     */
    private long mLastClickTime = 0;
    /**
     * Set by any successful response other than the category list; ReturnToMain reads it.
     */
    private boolean updated=false;
    /**
     * Id of the chosen category, or -1 for none; validation rejects any value of zero or below.
     */
    private int id_category_selected=-1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		 {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_new_event);
			// All three fields refer to this activity and are used as context and web-service
			// callback.
			this.activity = this;
			this.contx = this;
			this.callback = this;
			
			progress_dialog = new SocialmaticProgressDialog(activity);
			String titolo = getResources().getString(R.string.nuovo_evento);
			
			my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
	        setSupportActionBar(my_toolbar);
	        // The toolbar is styled only when the layout provides one.
	        if(my_toolbar!=null)
	        {
	        	my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
	        	getSupportActionBar().setTitle(titolo);
            }        
	        
	        graph=new Graphics(activity);
	        lucidaRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/LucidaGrandeRegular.ttf");
	        
	        event_title_lab=(TextView)findViewById(R.id.event_title_lab);
	        titolo_text   = (EditText) findViewById(R.id.event_title_text);
	        event_hashtag =(EditText) findViewById(R.id.event_hashtag);
	        event_type_lab = (TextView)findViewById(R.id.event_type_lab);
	        categorie=(Spinner)findViewById(R.id.event_type_spinner);
		    // Starts empty; the spinner stays blank until the category reply arrives.
		    category_adapter=new ArrayAdapter<String>(this, R.layout.spinner_items,category_list);
			category_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			categorie.setAdapter(category_adapter);
			categorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the blank placeholder. Otherwise the id comes from the
					// parallel list: with ids [-1, 5, 9], position 2 gives 9.
					if(position==0)
						id_category_selected=-1;
					else
					        id_category_selected=id_category_list.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			      
	        });

	        photo_image_lab = (TextView)findViewById(R.id.photo_image_lab);
	        
	        photo_image = (ImageView) findViewById(R.id.photo_image);
	        
	        start_date_lab = (TextView)findViewById(R.id.start_date_lab);
	        start_date_text   = (EditText) findViewById(R.id.start_date_text);
	        
	        start_hour_lab = (TextView)findViewById(R.id.start_hour_lab);
	        start_hour_text   = (EditText) findViewById(R.id.start_hour_text);
	        
	        // Each date and time field gets both a focus and a click listener that open the same
	        // picker, so a picker appears when the field gains focus and when it is clicked.
	        start_date_text.setOnFocusChangeListener(new DataListener());
	        start_hour_text.setOnFocusChangeListener(new TimeListener());
	        
	        start_date_text.setOnClickListener(new DataListenerClick());
	        start_hour_text.setOnClickListener(new TimeListenerClick());
	        
	        end_date_lab = (TextView)findViewById(R.id.end_date_lab);
	        end_date_text   = (EditText) findViewById(R.id.end_date_text);
	        
	        end_hour_lab = (TextView)findViewById(R.id.end_hour_lab);
	        end_hour_text   = (EditText) findViewById(R.id.end_hour_text);
	        
	        end_date_text.setOnFocusChangeListener(new DataListener());
	        end_hour_text.setOnFocusChangeListener(new TimeListener());
	        
	        end_date_text.setOnClickListener(new DataListenerClick());
	        end_hour_text.setOnClickListener(new TimeListenerClick());

	        
	        description_lab = (TextView)findViewById(R.id.description_lab);
	        descrione_text   = (EditText) findViewById(R.id.description_edittext);	        
	        
	        location_lab = (TextView)findViewById(R.id.location_lab);
	        location_text = (AutoCompleteTextView) findViewById(R.id.location_text);
	        location_text.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	        // Suggestions come from the places adapter. A chosen item is passed to onItemClick,
	        // but the field text itself is what gets submitted.
	        location_text.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.list_item,this));
			location_text.setOnItemClickListener(this);
			// With a threshold of 1, suggestions start after the first typed character.
			location_text.setThreshold(1);
			
			btn_done=(Button)findViewById(R.id.done);
			btn_done.setOnClickListener(new ConfirmBtnListener());
			//setta i font
			View[] itemRegularCreate = {
			event_title_lab,
			titolo_text,
			event_type_lab,
			photo_image_lab,
			start_date_lab,
			start_date_text,
			start_hour_lab,
			start_hour_text,
			end_date_lab,
			end_date_text,
			end_hour_lab,
			end_hour_text,
			description_lab,
		    descrione_text,
			location_lab,
			location_text,
			btn_done,
			event_hashtag
		     };
			// Every listed label, field and button gets the bundled regular typeface in one call.
			graph.SetFontRunOnce(itemRegularCreate, -1, lucidaRegular, "setpaint");
		     	     
			
			// The category request is the last setup step. Its reply arrives asynchronously in
			// OnWSRequestComplete.
			CallCategories();
			
		}//try
		catch(Exception e)
		{
			// Any setup exception is logged and swallowed, so the screen can stay partly wired.
			if(DEBUG)Log.e(TAG, "Errore  onCreate ("+e.toString()+")");
			e.printStackTrace();	
		}		
	}
	
	private void CallCategories()
	{
		         // The "GetCategories" action tag is what OnWSRequestComplete matches. The URL is
		         // the base URL resource followed by the category path resource.
		         WebServiceUtilities.callClassicalGetMethod(this, null, "GetCategories", activity, 
       		     activity.getString(R.string.socialmatic_base_url)+activity.getString(R.string.get_event_category_id_url), null);		
	}
	
	@Override
    public void onBackPressed() {
		// Back goes through ReturnToMain so a completed post still refreshes the main screen.
		this.ReturnToMain();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean execute = false;

        switch (item.getItemId()) {
            // The toolbar navigation icon arrives as the home item and takes the same route as
            // back.
            case android.R.id.home:
            	this.ReturnToMain();
                execute = true;
                break;
                
            default :
                execute = super.onOptionsItemSelected(item);
        }

        return execute;
    }
	
	 /**
	  * Gallery results arrive here. When the intent has extras, all three values are read again
	  * and a missing key clears its old value; an intent without extras leaves them all as they
	  * were.
	  */
	 public void onNewIntent (Intent intent){
	        super.onNewIntent(intent);
	        // setIntent makes later getIntent calls return this newest intent rather than the
	        // launching one.
	        setIntent(intent);
	        
	        Bundle extras = intent.getExtras();
	        if (extras != null) 
	        {
	            String tmpUri = intent.getStringExtra("ImageURI");

	            if (tmpUri!=null)
	            {
	            	if(tmpUri.startsWith("file://"))
	            	{
	            		mUri = Uri.parse(tmpUri);
	            	}
	            	else
	            	{
	            		String uri="file://"+tmpUri;
	            		mUri = Uri.parse(uri);
	            	}
	            }
	        	else    	
	               mUri=null;

	            String tmpCoord = intent.getStringExtra("COORD");
	            
	            if (tmpCoord!=null)
	            {
	            	coord=tmpCoord;
	            	Log.d(TAG, coord+"");
	            }
	            else    	
	               coord=null;
	            
	            String tmpUrl = intent.getStringExtra("ImageURL");
	            
	            // photo_id is read only together with a URL; without a URL both are cleared.
	            if (tmpUrl!=null)
	            {
	            	s_url=tmpUrl;
	            	photo_id = intent.getStringExtra("PhotoID");
	            }
	            else
	            {
	               s_url=null;
	               photo_id=null;
	            }
	        }		 
	 }
	 
	   @Override
	   protected void onResume() {
		 
			super.onResume();
			try
			{
			    // The touch listener consumes every event and opens the chooser on ACTION_DOWN
			    // only, so one press opens one dialog.
			    photo_image.setOnTouchListener(new View.OnTouchListener()
				{
	     			public boolean onTouch(View v, MotionEvent event)
	     			{
	     				switch(event.getAction())
	     				{
	     					case MotionEvent.ACTION_DOWN:
	     						ShowGalleries();
	     					break;
	     						
	     				 }
	     				
	     				return true;
	     			}
	     		});
			    
				// A local URI takes priority over the remote URL. fit() and centerCrop() scale the
				// image to fill the view bounds.
				if(mUri!=null)
				{
					Picasso.with(activity).load(mUri.toString()).noFade().fit().centerCrop().into(photo_image);
				}
				else
					if(s_url!=null)
					{
						Picasso.with(activity).load(s_url).noFade().fit().centerCrop().into(photo_image);
					}
			}//try
			catch(Exception e)
			{
				Log.e(TAG, "Errore nel onResume "+e.toString());
				e.printStackTrace();
			}
		}
	   
	   
	   /**
	    * Builds a three-button chooser: the positive button only dismisses, and the other two each
	    * start a gallery activity with crop type "event" and caller "NewEvent", with no transition
	    * animation.
	    */
	   private void ShowGalleries()
	   {
		    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		    alertDialog.setTitle(getResources().getString(R.string.socialmatic));
		    alertDialog.setMessage(getResources().getString(R.string.load_photo_message));
		    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.camera_gallery_cancel), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		             //nothing
		            }
		          });

		      alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.socialmatic_gallery_str), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		           Intent intentActivity = new Intent(activity, SMGallery.class);
		           intentActivity.putExtra(TYPE_TO_CROP, "event");
		           intentActivity.putExtra(ACTIVITY, "NewEvent");
		           startActivity(intentActivity);
		           overridePendingTransition(0, 0);
		        }
		      });
		      
		    
		      alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.camera_gallery_str), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		           Intent intentActivity = new Intent(contx, SocialmaticLocaleGallery.class);
		           intentActivity.putExtra(TYPE_TO_CROP, "event");
		           intentActivity.putExtra(ACTIVITY, "NewEvent");
		           startActivity(intentActivity);
		           overridePendingTransition(0, 0);
		        }
		      });
		      
		      
		      alertDialog.show();
	   }
	   
	   /**
	    * Shown after a confirmed post. Continue stores "index" and "top" as 0, brings MainActivity
	    * forward with CLEAR_TOP and finishes this screen.
	    */
	   private void showMsgDialogSocialmaticSuccess(String msg)
	   {

			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			MyAlertDialog.setTitle("SocialMatic");
		    MyAlertDialog.setMessage(msg).setPositiveButton(getResources().getString(R.string.continue_to_flow), new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(NewEvent.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					User.SetDataWithKeyAndEncrypt(activity, "index", String.valueOf(0));
					User.SetDataWithKeyAndEncrypt(activity, "top",  String.valueOf(0)); 					
					startActivity(i);
  					activity.finish();
					activity.overridePendingTransition(0,0);
		        }
		    });	
			
		    MyAlertDialog.show ();
	   }
	   
	   /**
	    * Opens a 24-hour time picker that always starts at 00:00. The result is written into the
	    * tapped field as zero-padded HH:mm, so 9 and 5 become "09:05".
	    */
	   private class TimeListenerClick implements View.OnClickListener {
		         
					
		         public void onClick(final View v)
		         {
		        	 Calendar mcurrentTime = Calendar.getInstance();
		        	int hour = 0;
		 			int minute= 0;
		 			TimePickerDialog dpd = new TimePickerDialog(NewEvent.this,new TimePickerDialog.OnTimeSetListener() {
		 	                @Override
		 	                public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
		 	                	((EditText)v).setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute));
								v.setEnabled(true);
		 	                }
		 	            }, hour, minute,true);
		 				
		 				dpd.show();
		         }

		  }//TimeListenerClick
	   
	   /**
	    * Same time picker as the click variant, opened only when the view has just gained focus.
	    */
	   private class TimeListener implements View.OnFocusChangeListener 
		  {
		         public void onFocusChange(final View v, boolean hasFocus)
		         {		        	
		        	 if(v.hasFocus())
		        	 {
		        		 Calendar mcurrentTime = Calendar.getInstance();
		 				int hour = 0;
		 				int minute= 0;
		 				TimePickerDialog dpd = new TimePickerDialog(NewEvent.this,new TimePickerDialog.OnTimeSetListener() {
		 		                @Override
		 		                public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
		 		                	((EditText)v).setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute));
									v.setEnabled(true);
		 		                }
		 		            }, hour, minute,true);
		 					
		 					dpd.show();
		        	 }
		        	 
		         }

		  }//TimeListener
	   
	   /**
	    * Opens a date picker preset to today. The chosen date is written as yyyy-MM-dd; DatePicker
	    * months count from zero, so monthOfYear 0 is written "01", and day 7 is written "07".
	    */
	   private class DataListener implements View.OnFocusChangeListener 
		  {
		         public void onFocusChange(final View v, boolean hasFocus)
		         {		        	
		        	 if(v.hasFocus()) 
		        	 {
		        		 Log.d(TAG, "onFocusChange");
		        			Calendar c = Calendar.getInstance();		        			
		        			
		        			DatePickerDialog dpd = new DatePickerDialog(NewEvent.this, new DatePickerDialog.OnDateSetListener() {

		        		        @Override
		        		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        		      
		        		           ((EditText)v).setText(year+"-"+String.format("%02d", monthOfYear + 1)+"-"+String.format("%02d", dayOfMonth));
		        		           v.setEnabled(true);
		        		        }
		        		    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		        			
		        			// minimum selectable date is today (milliseconds, slightly in the past)
		        			Long tsLong = System.currentTimeMillis() - 1000;
		        			
		        			dpd.getDatePicker().setMinDate(tsLong);
		        			
		        		       dpd.show();       	 
		        	 }
		         }

		  }//data Listener
		  
	   /**
	    * Click version of the date picker with the same preset, format and earliest date as the
	    * focus version.
	    */
	   private class DataListenerClick implements View.OnClickListener 
		  {       
					
		         public void onClick(final View v)
		         {		    
	     			    Calendar c = Calendar.getInstance();		        			
		        					        			
		        			DatePickerDialog dpd = new DatePickerDialog(NewEvent.this, new DatePickerDialog.OnDateSetListener() {

		        		        @Override
		        		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        		      
		        		           ((EditText)v).setText(year+"-"+String.format("%02d", monthOfYear + 1)+"-"+String.format("%02d", dayOfMonth));
		        		           v.setEnabled(true);
		        		        }
		        		    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		        			
		        			// minimum selectable date is today (milliseconds, slightly in the past)
		        			Long tsLong = System.currentTimeMillis() - 1000;
		        			
		        			dpd.getDatePicker().setMinDate(tsLong);
		        			
		        		       dpd.show();  
		         }

		  }//Data Listener Click
	   
	/**
	 * Only shows the chosen suggestion in a toast; the AutoCompleteTextView has already put it
	 * into the field.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		  String str = (String) adapterView.getItemAtPosition(position);
	        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

		
	}

	/**
	 * Checks every field, adds each failure message to one buffer, and posts only when the buffer
	 * stays empty.
	 */
	private class ConfirmBtnListener implements View.OnClickListener {
        
		
        public void onClick(final View v)
        {
          // Taps less than 1000 ms after the last accepted one are ignored. This also applies to
          // the retry path, which calls performClick.
          if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 					
			return;
		  }
		  
		  mLastClickTime = SystemClock.elapsedRealtime();	
        	
          // The progress dialog is shown before validation, so every path that stops early has to
          // hide it.
          progress_dialog.show();
          // Messages are added one after another with no separator; an empty buffer means all
          // checks passed.
          StringBuffer strAlertMsg = new StringBuffer();  
          		
          String eventTitle=titolo_text.getText().toString();
          if (eventTitle.equals("")){
			  strAlertMsg.append(getString(R.string.event_title_cantbe_empty_str));
			  
		  }
          
          String description = descrione_text.getText().toString();
          if(description.equals("")){
			  strAlertMsg.append(getString(R.string.description_cantbe_empty_str));
		  }
          
          String hashtag = event_hashtag.getText().toString();
          		  
		  // A hashtag is optional, but one that contains '#' is rejected.
		  if (hashtag.trim().length() > 0  && hashtag.contains("#"))
		  {
			  strAlertMsg.append(getString(R.string.hashtag_not_allowed_str));
		  }
		  
		  String startDate = start_date_text.getText().toString();
          String startTime = start_hour_text.getText().toString();
          
          String endDate = end_date_text.getText().toString();
          String endTime = end_hour_text.getText().toString();
          long startTimeStamp=0;
          long endTimeStamp=0;
          
          if(startDate.equals("") || startTime.equals("")){
			  strAlertMsg.append(getString(R.string.start_time_datanot_complete_str));
		  }
		  
		  if(endDate.equals("") || endTime.equals("")){
			  strAlertMsg.append(getString(R.string.end_time_datanot_complete_str));
		  }
		  
		  // Timestamps are computed only when all four fields are filled. Otherwise they stay 0,
		  // and the incomplete-field message has already been added.
		  if(!startDate.equals("") && !startTime.equals("") && !endDate.equals("") && !endTime.equals("")){
            String strStartDateTime = startDate + " "+startTime+":00";
            String strEndDateTime = endDate + " "+endTime+":00";
            
			// parse(String) reads only the leading "yyyy-MM-dd HH:mm" and ignores the appended
			// ":00", so "...10:30:00" gives 10:30 local time. If parsing fails the stamp stays 0,
			// and the start check below then fails.
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						
            try {
                
                startTimeStamp = formatter.parse(strStartDateTime).getTime();
				endTimeStamp = formatter.parse(strEndDateTime).getTime();
            } catch (ParseException e) {
               e.printStackTrace();
            }		
			
			// The current time is truncated to whole seconds. The start must be strictly later
			// than now, and the end strictly later than the start, so equal times are rejected.
			if(getCurrentTimeStamp() >= startTimeStamp){
			  strAlertMsg.append(getString(R.string.start_time_cant_earlynow_str));
			}
			
			if(startTimeStamp >= endTimeStamp){
			  strAlertMsg.append(getString(R.string.end_time_cant_earlynow_str));
			}			
			
		  }
		  
		  
		  String location=location_text.getText().toString();
          if (location.trim().equals("")){
			  strAlertMsg.append(getString(R.string.location_cantbe_empty_str));
		  }
		  
		  // A photo is present either as a non-empty photo_id or as a local URI together with
		  // non-blank crop coordinates.
		  if ( (photo_id==null || photo_id.length()<=0) && (mUri==null || coord==null || coord.trim().equals("")))
		  {
			  strAlertMsg.append(getString(R.string.event_photo_noselected_str));
		  }
		  
		  // The placeholder id -1 fails this check, as does any non-positive id.
		  if(id_category_selected<=0)
		  {
		    	strAlertMsg.append(getString(R.string.event_category_noselected_str));	
		  }

         // All gathered messages appear in a single short toast.
         if(!strAlertMsg.toString().equals("")){
			Generics.HideProgressDialog(progress_dialog);
		    Toast.makeText(activity, strAlertMsg,Toast.LENGTH_SHORT).show();			
		  }
		  else
		  {
			  String queryUrl = getString(R.string.socialmatic_base_url)+getString(R.string.post_event_url);
				
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				 
				Log.d(TAG, getDate(startTimeStamp));
				Log.d(TAG, getDate(startTimeStamp));
				
			    //costruisco la stringa in json
				StringBuffer jsonString = new StringBuffer();
				// Title, description and location are escaped with JSONObject.quote; the other
				// values are placed inside literal quotes as they are.
				jsonString.append("[{\"title\":"+JSONObject.quote(eventTitle)+",");
				
				if (hashtag.trim().length() > 0){
				  if(!hashtag.contains("#")){
				  jsonString.append("\"hashtag\":"+JSONObject.quote(hashtag)+",");
				  }
			    }
			    
				jsonString.append("\"description\":"+JSONObject.quote(description)+",");
				// Both times are written back as yyyy-MM-dd HH:mm:ss in the device's time zone;
				// the category id is sent as a string.
				jsonString.append("\"starttime\":\""+getDate(startTimeStamp)+"\",");
				jsonString.append("\"endtime\":\""+getDate(endTimeStamp)+"\",");
				jsonString.append("\"category_id\":\""+String.valueOf(id_category_selected)+"\",");
				
				String photoBase64String = "";
				
				// Local image data is read only when a URI and non-blank coordinates are both
				// present.
				if(mUri!=null && coord!=null && !coord.trim().equals(""))
	            {
	                ContentResolver cr = getContentResolver();
                        InputStream in;					
		   
                try {
						in = cr.openInputStream(mUri); 
					
                        //Decode image size
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image dimensions, so no pixel memory is
                        // used.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(in, null, options);

                        
                        // The sample size is worked out from those dimensions and a 1024x768
                        // target. The stream is then reopened, because the first decode has
                        // already consumed it.
                        options.inSampleSize = Graphics.CalculateInSampleSize(options,1024,768);
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        options.inJustDecodeBounds = false;

                        in.close();
                        in = null;

                        in = cr.openInputStream(mUri); 
						
						//scalo l'immagine
             			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
             			in.close();
             			in=null;
             			
             			ExifInterface exif = new ExifInterface(mUri.getPath());
 	            		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	            		// EXIF orientations ROTATE_180, ROTATE_90 and ROTATE_270 mean the stored image
	            		// must be turned 180, 90 and 270 degrees clockwise to display upright. Any
	            		// other value, including the -1 default for a missing tag, leaves the bitmap
	            		// as decoded.
	            		if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_180){

	            	
		                    Matrix matrix = new Matrix();
		                    if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
		                    	matrix.postRotate(180);
		                    else
			                    if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
			                    	matrix.postRotate(90);
			                    else
			                      if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
			                        matrix.postRotate(270);
		                    
		                    // createBitmap with the matrix returns a rotated copy, and filter=true
		                    // smooths it.
		                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		                    
	            		}
             			      				
	            		ByteArrayOutputStream full_stream = new ByteArrayOutputStream();   
		            	// The image is encoded as a JPEG at quality 100 after any rotation.
		            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100,full_stream);
		            	byte full_bytes[] = full_stream.toByteArray();
		            	// Base64.NO_WRAP keeps the output on one line. If decoding or encoding
		            	// throws, the post is abandoned.
		            	photoBase64String = Base64.encodeToString(full_bytes, Base64.NO_WRAP);
		            	
		            	full_stream.flush();          			
	             		full_stream.close();
	             		
	             		// recycle frees the pixel memory right away, since only the encoded string
	             		// is needed from here on.
	             		bitmap.recycle();
	             		bitmap=null;
	             			
					}
                    catch (Exception e) {
					// Any failure to open, decode, rotate or encode shows the no-photo message,
					// hides progress and skips the post.
					e.printStackTrace();
					Generics.HideProgressDialog(progress_dialog);
					Toast.makeText(activity, getString(R.string.event_photo_noselected_str), Toast.LENGTH_SHORT).show();
					return;
					}
             }//photo
				
				// A non-empty photo_id takes priority; otherwise the crop coordinates and Base64
				// data are sent.
				if(photo_id!=null && photo_id.length()>0)
				  jsonString.append("\"photo_id\":\""+photo_id+"\",");
				else
				  jsonString.append("\"crop_coord\":\""+coord+"\",\"photo_base64\":\""+photoBase64String+"\",");
				
				jsonString.append("\"location\":"+JSONObject.quote(location));
				
				// The finished string is one JSON object inside an array, ending with location,
				// which is why location has no trailing comma.
				jsonString.append("}]");
								
				
				// The whole JSON text goes in a single form field named "eventParameters".
				nameValuePairs.add(new BasicNameValuePair("eventParameters",jsonString.toString()));
			
				try
				{
					WebServiceUtilities.callClassicalPostMethod(NewEvent.this, null, "PostEvent", activity, queryUrl, nameValuePairs);
				}//try
				catch (OutOfMemoryError e) {
		              System.gc();		              
		              try
		              {
		            	  WebServiceUtilities.callClassicalPostMethod(NewEvent.this, null, "PostEvent", activity, queryUrl, nameValuePairs);
		              }
		              catch(Exception e2)
		              {
		            	 e2.printStackTrace();
		            	 System.gc();		            	 
		            	 Generics.HideProgressDialog(progress_dialog);
		              }//catch exception
		            }//catch
			
				
			}//else
			
        }//onClick
		
		
	}
	
	/**
	 * Dispatches on HTTP status first and then on the action tag given when the request was made.
	 */
	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		try
		{
			if(DEBUG)Log.d(TAG, "OnWSRequestComplete "+action+", status="+ status);
			if(status==HttpStatus.SC_OK)
			{
				if(action.equals("GetCategories"))
				{
					// Keeps the server array and rebuilds both parallel lists from it.
					this.event_categories = res.event_category;	
					CreateCategoriesSpinner();
				}
				else
				{
					// Set for any successful response other than the category list, before the
					// body is checked, so ReturnToMain refreshes the main screen even without the
					// success dialog.
					updated=true;
					if(action.equals("PostEvent")) {
		
						if(res!=null) {
							String response = res.response;
							
							Generics.HideProgressDialog(progress_dialog);
							// Only the exact body "Request OK" opens the success dialog; any other
							// body just hides progress.
							if (response.equals("Request OK"))
		                        showMsgDialogSocialmaticSuccess(getString(R.string.create_event_success_str));					
						}
						else {
							Generics.HideProgressDialog(progress_dialog);
							Log.e(TAG, "Response is NULL!");
						}
					}
				}
			}
			else
			{
				// A non-OK status offers a retry dialog. The failed action is copied to a final
				// local so the listener can read it.
				Generics.HideProgressDialog(progress_dialog);
				final String failedAction = action;
				  new AlertDialog.Builder(contx)
	      		 .setMessage(contx.getString(R.string.riprova_conn))
	               .setPositiveButton(R.string.riprova, new AlertDialog.OnClickListener() {
	           	                public void onClick(DialogInterface dialog, int which) {
	           	                	dialog.dismiss();
	           	                	// Retry reloads the categories if that request failed;
	           	                	// otherwise it re-runs the done button handler, meaning
	           	                	// validation and the post, through the same one-second guard.
	           	                	if("GetCategories".equals(failedAction))
	           	                		CallCategories();
	           	                	else
	           	                		btn_done.performClick();
	           	                }
	                           })
	           .setNegativeButton(R.string.close, new AlertDialog.OnClickListener() {
	           	            public void onClick(DialogInterface dialog, int which) {
	           	            	dialog.dismiss();
	           	            }
	           	        })
	           .show();
			}
		}//try
		catch(Exception e)
		{
			Log.e(TAG, "Errore  OnWSRequestComplete ("+e.toString()+")");
			e.printStackTrace();		
		}
	}//request complete
	
	/**
	 * Refills both lists in place, keeping their indexes aligned behind the placeholder.
	 * Categories A (id 5) and B (id 9) give labels ["", A, B] and ids [-1, 5, 9]. If the array is
	 * null, the loop throws and the error is logged.
	 */
	private void CreateCategoriesSpinner()
	{
		try
		{
			category_list.clear();
			id_category_list.clear();
			category_list.add("");
			id_category_list.add(-1);
			for(EventCategory ev : event_categories)
			{
				category_list.add(TranslateCategory(ev.title));
				id_category_list.add(ev.category_id);
			}
			
			category_adapter.notifyDataSetChanged();
		}//try
		catch(Exception e)
		{
			Log.e(TAG, "Errore  CreateCategoriesSpinner ("+e.toString()+")");
			e.printStackTrace();				
		}
	}
	
	/**
	 * Turns spaces into underscores and looks up a string resource under the lowercased name.
	 * "Live Music" looks up "live_music"; if that resource exists its text is returned, and if not
	 * "Live_Music" is returned.
	 */
	private String TranslateCategory(String category)
	{
		String category1 = category.replace(" ", "_");
		
		int idRes = activity.getResources().getIdentifier(category1.toLowerCase(), "string", getPackageName());
		if (idRes != 0)
		    category1 = activity.getResources().getString(idRes);
		
		return category1;
	}

	/**
	 * Left empty; this screen acts only on OnWSRequestComplete.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
		
	}
    
	 /**
	  * Logs and hands off to the superclass; any exception is printed, not rethrown.
	  */
	 public void onDestroy() {
		  	
	           try {
	        	   if(DEBUG) Log.d(TAG, "onDestroy");
	        	   super.onDestroy();
	            
	           } 
	           catch (Exception e) {
	           
	               e.printStackTrace();
	           }
	 }
	 
	 /**
	  * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone, or returns null
	  * if formatting throws.
	  */
	 private String getDate(long timeStamp) 
	  { 
		  String ret_val=null;
	    
		  try
		  {
	          DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	          Date netDate = (new Date(timeStamp)); 
	          Calendar cal = Calendar.getInstance();
	          ret_val = sdf.format(netDate);
		  }//try
		  catch(Exception ex)
		  { 
		     Log.d(TAG, "Errore nel getDate "+ex.toString());
		     ex.printStackTrace();
	         ret_val=null;
		  }
	      return ret_val;
	  }
	 
	 /**
	  * Formats the current time to whole seconds and parses it back, dropping milliseconds:
	  * 12:00:00.750 becomes 12:00:00.000. Returns 0 if that fails.
	  */
	 public static long getCurrentTimeStamp(){
         long currentTimestamp =0;
		
		 try {

             SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
             String strurrentTimeStamp = dateFormat.format(new Date());
			
             Date currentDate = dateFormat.parse(strurrentTimeStamp);
             currentTimestamp = currentDate.getTime();
			
         } catch (Exception e) {
             e.printStackTrace();
         }
         return currentTimestamp;
    }
	 
	/**
	 * Shows a message with one OK button; pressing it returns to the main screen only when flag is
	 * true.
	 */
	private void ShowAlertDialog(String msg, final boolean flag)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Socialmatic");
		alertDialog.setMessage(msg);
		
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {				
		      public void onClick(DialogInterface dialog, int which) {
		            if (which == AlertDialog.BUTTON_NEUTRAL && flag )
		              { 
		            	  ReturnToMain();
		              }
		      }
		};
		alertDialog.setNeutralButton("OK", OkClick);
		alertDialog.show();
	}
	
	
	public void ReturnToMain()
	{
	   // After a successful post, the refresh flag and zeroed "index" and "top" are stored, and
	   // MainActivity starts in a fresh task; otherwise this screen just finishes and reveals the
	   // previous one.
	   if(updated)
	   {
		   User.SetDataWithKeyAndEncrypt(activity, "SocialMatic_isUpdated", "1");
		   User.SetDataWithKeyAndEncrypt(activity, "index", "0");
		   User.SetDataWithKeyAndEncrypt(activity, "top",  "0"); 
		   Intent intent = new Intent(activity, MainActivity.class);
		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		   startActivity(intent); 
	   }
	   else
	        finish();

	   // Both paths skip the transition animation.
	   overridePendingTransition(0, 0);
	}
} //NewEvent
