/*
 * Shows a map with pins for one photo, offer or event named by the extras of the launching Intent.
 * onCreate copies those extras into fields and sets up the toolbar. Each onResume checks Google
 * Play services, takes the map from the fragment and sends the detail request that matches
 * object_type. The reply comes back in OnWSRequestComplete, which builds a place pin and hands it,
 * with any extra pins, to PinManage.AddPins, then loads the thumbnail through LoadImage. A null
 * reply opens a retry dialog that sends the same request again.
 */
package com.jalrorix.maps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Photo;
import com.jalrorix.interfaces.PhotoDetail;
import com.jalrorix.interfaces.PhotoSee;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.WebServiceUtilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MapFlowActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface{
	
	
	private ActionBar actionBar;
	/**
	 * Holds this instance. Helper methods, dialogs and the
	 * inner listeners all use it as their Context.
	 */
	private Context contx = null;
	/**
	 * Set in onResume only when Play services report SUCCESS; the reply handler passes it to
	 * PinManage, which clears it and then adds the markers.
	 */
	private GoogleMap google_map;
	
	/**
	 * Gates the debug-level logs, including the one written just before onResume finishes the
	 * activity on an error.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "MapFlowActivity";
	
	/**
	 * Only the photo path keeps its request here; offer and event requests go through
	 * WebServiceUtilities instead.
	 */
	private WebService ws = null;
	
	private Picasso pic;
	private Picasso.Builder builder ;
	
	/**
	 * These are copied from the Intent extras in onCreate; item_id is the id sent in every detail
	 * request and every retry, and the listeners forward it.
	 */
	private String item_id = "";
	private String titolo = "";
	/**
	 * Picks the thumbnail shape in CaricaPhoto: "vertical" fixes the width, and any other value
	 * fixes the height.
	 */
	private String orientation = "";
	private String object_id = "";
	private String object_type = "";
	
	/**
	 * When it is non-null after a successful reply, this is downloaded into the thumbnail view.
	 */
	private String photo_url;
	private Toolbar my_toolbar;
	
	
	/**
	 * Because photo and top_sect are static, they belong to the class rather than to this
	 * instance; InitializeFiels writes them through holder and CaricaPhoto reads holder.photo.
	 */
	private ViewHolder holder;
	private  static class ViewHolder {
		
		public static ImageView photo;
		public static RelativeLayout top_sect;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A key missing from the extras gives a null field, but null extras throw here. The rest
		// of the setup is then skipped and the error is only logged.
		try{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_map_flow);

			contx = this;
			
			Bundle bundle = getIntent().getExtras();
			item_id = bundle.getString("item_id");
			titolo = bundle.getString("titolo");
			object_id = bundle.getString("object_id");
			object_type = bundle.getString("object_type");
			orientation = bundle.getString("orientation");
			photo_url = bundle.getString("photo_url");
			
			my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
	        // The toolbar is installed first so that getSupportActionBar returns it and the title
	        // set below shows on it.
	        setSupportActionBar(my_toolbar);
			
			if(my_toolbar != null){
        		
				my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
				getSupportActionBar().setTitle(titolo);
			}

			// The views are looked up later, in InitializeFiels, which each GetDetail method calls
			// before it sends its request.
			holder = new ViewHolder();
			
		} catch (Exception e) {
			Log.e(TAG , "Errore nel metodo onCreate (" + e.toString() + ")");
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		SupportMapFragment fragment;
    	// Runs on every resume, so each return to this screen sends the request again and redraws
    	// the pins.
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

    	if (resultCode == ConnectionResult.SUCCESS) {
    		// Relies on the layout holding a SupportMapFragment with the id map.
    		fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        	google_map = fragment.getMap();
        	
        	try{
        		// An object_type other than these three sends no request and leaves the map empty;
        		// a null object_type throws and ends up in the catch below.
        		if(object_type.equals("album_photo")){
        			GetDetailPhoto(item_id);
        		} else if(	object_type.equals("classified")){
        			
        			GetDetailOffer(item_id);
        		} else if(	object_type.equals("event")){
        			
        			GetDetailEvent(item_id);
        		}
	        }catch(Exception e){
	        	// Any exception while dispatching closes the activity.
	        	if(DEBUG)Log.d(TAG , "Fatal signal");
	        	finish();
	        }
    	} else if (resultCode == ConnectionResult.SERVICE_MISSING ||
                resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                resultCode == ConnectionResult.SERVICE_DISABLED) {
    		// For the three recoverable codes, Play services shows its own dialog with request
    		// code 1; any other failing code leaves the screen with no map and no request.
    		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1);
            dialog.show();
    	}
		
		
	}
	
	/**
	 * Gives the thumbnail a 100dp side: vertical photos fix the width and divide it by
	 * Config.RAPPORTO_IMMAGINE for the height, and all others do the reverse. Both sides are then
	 * converted to pixels.
	 */
	private void CaricaPhoto(String image_url , String orientation){
		int new_h = 0;
		int new_w = 0;
        try{
        	if(DEBUG)Log.d(TAG, "CaricaPhoto image_url: " + image_url);
    		
    		// A null orientation throws here, and the catch below returns before any image is
    		// loaded.
    		if(orientation.equals("vertical")){
    			
    			new_w = 	100;
    			new_h = 	(int)(new_w / Config.RAPPORTO_IMMAGINE);
    		} else { //orizzontale e quadrata
    			new_h = 	100;
    			new_w = 	(int)(new_h / Config.RAPPORTO_IMMAGINE);
    		}
        	
        	new_h = 	(int)Graphics.ConvertDpToPixel(new_h, contx);
        	new_w = 	(int)Graphics.ConvertDpToPixel(new_w, contx);
        	
        	image_url.replace("https:", "http:");
        	
        } catch (Exception e) {
    		Log.e(TAG , "Errore nel metodo CaricaPhoto (" + e.toString() + ")");
    		e.printStackTrace();
    		return;
    	}
       
        // The download runs on LoadImage's background thread; a failure to start it is ignored,
        // and a holder.photo that is still null makes onPostExecute skip the image.
        try{
	        LoadImage ld = new LoadImage(holder.photo,new_w,new_h,image_url);
	        ld.execute();
        } catch (Exception e) {
		}
				
	}
	
	@Override
	public void onBackPressed() {
		
    	finish();
    	// Passing zero resources removes the closing animation; the toolbar home button does the
    	// same.
    	overridePendingTransition(0,0);
			
    	
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
    			overridePendingTransition(0,0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Builds a GET URL from the photo path with deviceID, userID, authtoken and photoID as query
	 * parameters; the reply reaches OnWSRequestComplete as "GetPhoto_Request".
	 */
	private void GetDetailPhoto(String photo_id){
		try{
			
			Log.i(TAG, "GedDetailPhoto " + photo_id);
			String deviceID = User.GetDataWithKeyAndEncrypt(contx, "");
		    // If the stored device id is empty, DeviceSM is asked for one; when GetDeviceID
		    // returns false, the empty id is still sent.
		    if(deviceID.equals("")) {
		    	DeviceSM dev = new DeviceSM(contx);
		    	if(dev.GetDeviceID()){
		    		deviceID = dev.device_id;
		    	}
		    }
			
			// Looks up the views before the request so that the thumbnail has a target when the
			// reply arrives.
			InitializeFiels();
		    
			String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_photo_url);
		    
		    String authToken = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
		    String userId = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");
				        
		    url += "?deviceID=" + deviceID + "&userID=" + userId + "&authtoken=" + authToken + "&photoID=" + photo_id;
		    		    
			ws = new WebService(this,contx);
			// The action type must be set before execute, because the callback uses it to tell
			// which request finished.
			ws.SetActionType("GetPhoto_Request");
			ws.execute(url,"GET");
			
		} catch(Exception e){
			Log.e(TAG , "Errore nel metodo GetDetailPhoto (" + e.toString() + ")");
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the photo path, this sends only offerID as data, through WebServiceUtilities, with
	 * this activity as the callback and "GetOffer_Request" as the action.
	 */
	private void GetDetailOffer(String offer_id){
		try{
			
			Log.i(TAG, "GedDetailOffer " + offer_id);
		    
			InitializeFiels();
		    
			String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_offer_info_url);
		    		    		    
			String data = "offerID=" + offer_id;
			if(DEBUG)Log.d(TAG , url);
			WebServiceUtilities.callClassicalGetMethod(this, null, "GetOffer_Request", this, url, data);
			
			
		} catch(Exception e){
			Log.e(TAG , "Errore nel metodo GetDetailOffer (" + e.toString() + ")");
			
		}
	}
	/**
	 * Follows the offer path with eventID and the action "GetEvent_Request".
	 */
	private void GetDetailEvent(String event_id){
		try{
			
			Log.i(TAG, "GedDetailOffer " + event_id);
		    
			InitializeFiels();
		    
			String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_event_info_url);
		    		    		    
			String data = "eventID=" + event_id;
			if(DEBUG)Log.d(TAG , url);
			WebServiceUtilities.callClassicalGetMethod(this, null, "GetEvent_Request", this, url, data);
			
			
		} catch(Exception e){
			Log.e(TAG , "Errore nel metodo GetDetailOffer (" + e.toString() + ")");
			
		}
	}
	
	private void InitializeFiels(){
		// Does nothing when holder is null, which happens if onCreate failed before creating it.
		if(holder!=null){
			
			holder.photo = (ImageView)findViewById(R.id.photo_image);
			holder.top_sect = (RelativeLayout)findViewById(R.id.top_sect);
			
		}
	}
	
	
	
	/**
	 * Flow replies are not used by this screen.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] response_flow, int is_error , String action , String photo_id) {
		
	}
	
	@Override
	public void OnWSRequestComplete(com.jalrorix.interfaces.Result response_result, int is_error , String action) {
		try{
			if(response_result!=null){
				// Only status 200 draws anything; a non-null result with any other status is
				// ignored without a dialog.
				if(is_error==200){
					
				
					if(action.equals("GetPhoto_Request")){
						// The upload coordinates become the place pin, and every entry of
						// photo_see is added as an extra pin.
						PhotoDetail res = response_result.photo_detail;
						Photo photo_istance = res.photo;
						
						ArrayList<PhotoSee> pins = new ArrayList<PhotoSee>();
						PhotoSee pin_photo = new PhotoSee();
						
						boolean is_photo_place = false;
		            	if( photo_istance.upload_lat!=null && photo_istance.upload_lon!=null ){
		            		pin_photo.lat =  photo_istance.upload_lat;
		    				pin_photo.lon = photo_istance.upload_lon;
		    				pin_photo.city = photo_istance.upload_city;
		    				is_photo_place = true;
		            	}
		            	// A null photo_see throws here; the final catch logs it, and no pins or
		            	// thumbnail are shown.
		            	pins.addAll(photo_istance.photo_see);
	            		if(is_photo_place || pins.size()>0)PinManage.AddPins(contx, google_map, pins, pin_photo);
					}
					else if(action.equals("GetOffer_Request")){
						
						// Offers send only the place pin, so the list stays empty and AddPins runs
						// only when location is set.
						com.jalrorix.interfaces.Offer item = response_result.offer_detail.offer;
						
						ArrayList<PhotoSee> pins = new ArrayList<PhotoSee>();
						PhotoSee pin_photo = new PhotoSee();
						
						boolean is_photo_place = false;
		            	if( item.location!=null){
		            		
		            		// Html.fromHtml turns markup and entities in the location into plain
		            		// text for the marker title.
		            		String urldecode = Html.fromHtml(item.location).toString();
		            		
		            		
		            		pin_photo.lat =  item.latitude;
		    				pin_photo.lon = item.longitude;
		    				pin_photo.city = urldecode;
		    				is_photo_place = true;
		            	}
		            	
	            		if(is_photo_place || pins.size()>0)PinManage.AddPins(contx, google_map, pins, pin_photo);
					}
					else if(action.equals("GetEvent_Request")){
						
						// Same as the offer branch, except that the event sits directly in
						// event_detail.
						com.jalrorix.interfaces.Event item = response_result.event_detail;
						
						ArrayList<PhotoSee> pins = new ArrayList<PhotoSee>();
						PhotoSee pin_photo = new PhotoSee();
						
						boolean is_photo_place = false;
		            	if( item.location!=null){
		            		
		            		String urldecode = Html.fromHtml(item.location).toString();
		            		
		            		
		            		pin_photo.lat =  item.latitude;
		    				pin_photo.lon = item.longitude;
		    				pin_photo.city = urldecode;
		    				is_photo_place = true;
		            	}
		            	
	            		if(is_photo_place || pins.size()>0)PinManage.AddPins(contx, google_map, pins, pin_photo);
					}
					
					// The thumbnail loads after the pins for each of the three actions, but only
					// when a photo_url came with the Intent.
					if(photo_url!=null)CaricaPhoto(photo_url , orientation);
					
				}
			} else {
				// A null result is treated as a connection failure. Retry sends the same request
				// for item_id, whose reply comes back to this method; Close only dismisses the
				// dialog.
				if(action.equals("GetPhoto_Request")){
					new AlertDialog.Builder(contx)
					.setMessage(contx.getString(R.string.riprova_conn))
					.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
					     @Override
					     public void onClick(DialogInterface dialog, int which) {
					    	 GetDetailPhoto(item_id);
					    	 dialog.cancel();
					     }
					 })
					 .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					     @Override
					     public void onClick(DialogInterface dialog, int which) {
					    	 dialog.cancel();
					     }
					 })
					 .show();
				}
				else if(action.equals("GetOffer_Request")){
					new AlertDialog.Builder(contx)
					.setMessage(contx.getString(R.string.riprova_conn))
					.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
					     @Override
					     public void onClick(DialogInterface dialog, int which) {
					    	 GetDetailOffer(item_id);
					    	 dialog.cancel();
					     }
					 })
					 .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					     @Override
					     public void onClick(DialogInterface dialog, int which) {
					    	 dialog.cancel();
					     }
					 })
					 .show();
				}
				else if(action.equals("GetEvent_Request")){
					new AlertDialog.Builder(contx)
					.setMessage(contx.getString(R.string.riprova_conn))
					.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
					     @Override
					     public void onClick(DialogInterface dialog, int which) {
					    	 GetDetailEvent(item_id);
					    	 dialog.cancel();
					     }
					 })
					 .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					     @Override
					     public void onClick(DialogInterface dialog, int which) {
					    	 dialog.cancel();
					     }
					 })
					 .show();
				}
			}
			
		} catch(Exception e){
			Log.e(TAG , "Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
			
		}
	}
	
	@Override

	public void onConfigurationChanged(Configuration newConfig) {
		try{
			super.onConfigurationChanged(newConfig);
			
		}catch(Exception e){
			Log.e(TAG, "Errore nel metodo onConfigurationChanged (" + e.toString() + ")");
		} 
		
		
	}
	
	/**
	 * Downloads and decodes the image off the main thread, then sizes and fills the ImageView on
	 * the main thread. It reads the URL from its constructor and ignores the execute arguments.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
	    private ImageView img;
	    private String url;
	    private int larg;
		private int alt;
	    
	    public LoadImage(ImageView img , int larg , int alt , String url) {
	        this.img = img;
	        this.url = url;
	        this.larg = larg;
			this.alt = alt;
			
			
	    }
	 
	    @Override
	    protected void onPreExecute() {
	    }
	 
	    @Override
	    protected Bitmap doInBackground(String... args) {
	    	// Any failure while fetching or decoding leaves this null, and onPostExecute treats
	    	// null as nothing to show.
	    	Bitmap d = null;
	    	InputStream is = null;
	        try {
	        	
	            is = (InputStream) new URL(url).getContent();
	            d = BitmapFactory.decodeStream(is);
	
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            // The stream is closed in finally, so it is released even when decoding throws.
	            if(is!=null){
	                try { is.close(); } catch (Exception e) { }
	            }
	        }
	        
	        return d;
	        
	    }
		
	    
	 
	    @Override
	    protected void onPostExecute(Bitmap d) {
	    	if(d!=null && img!=null){
		    	// The view takes the pixel size computed in CaricaPhoto before the bitmap is set.
		    	img.getLayoutParams().width = larg;
	        	img.getLayoutParams().height = alt;
	        
	            img.setImageBitmap(d);
	    	}
	        
	    }
	
	}
	
	
	/**
	 * On click, opens OfferDetailActivity with item_id, object_type and titolo as extras.
	 */
	private class OfferDetailListener implements View.OnClickListener {
	    
		
		public OfferDetailListener() {}
	
		@Override
	    public void onClick(View vista) {
	    	try{
	    		
	    		if(DEBUG)Log.d(TAG , "onClick ItemDetailListener");
	    		Intent next_activity = new Intent(contx,OfferDetailActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("item_id", item_id);
				bundle.putString("object_type", object_type);
				bundle.putString("titolo", titolo);
				
				next_activity.putExtras(bundle);
				contx.startActivity(next_activity);
	    		
	    	} catch (Exception e) {
	    		Log.e(TAG,"Errore nel metodo ItemDetailListener (" + e.toString() + ")");
	    	}
	    	
	    }
	}
	
	/**
	 * On click, opens PhotoDetailActivity with the same three extras.
	 */
	private class PhotoDetailListener implements View.OnClickListener {
	    
		
		public PhotoDetailListener() {}
	
		@Override
	    public void onClick(View vista) {
	    	try{
	    		
	    		if(DEBUG)Log.d(TAG , "onClick ItemDetailListener");
	    		Intent next_activity = new Intent(contx,PhotoDetailActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("item_id", item_id);
				bundle.putString("object_type", object_type);
				bundle.putString("titolo", titolo);
				
				next_activity.putExtras(bundle);
				contx.startActivity(next_activity);
	    		
	    	} catch (Exception e) {
	    		Log.e(TAG,"Errore nel metodo ItemDetailListener (" + e.toString() + ")");
	    	}
	    	
	    }
	}
}
