/*
 * Draws a set of location pins on a GoogleMap. AddPins adds the initial pin to the given list,
 * removes duplicates through a HashSet, clears the map and adds one marker per pin. A pin with the
 * same coordinates as the initial one gets the city icon and moves the camera there; every other
 * pin gets the see icon. writeTextOnDrawable builds each icon bitmap, and convertToPixels sizes
 * its text.
 */
package com.jalrorix.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.jalrorix.interfaces.PhotoSee;
import com.jalrorix.socialmatic_mob.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

public class PinManage{

	private static final boolean DEBUG = true;
	private static final String TAG = "PinManage";
	
	private String lat = "0";
	private String lon = "0";
	/**
	 * Shared by every call; it is overwritten for each pin in turn.
	 */
	private static LatLng latLng;
	
	
	/**
	 * Changes the caller's list. Returns true once every pin has a marker, and false on the first
	 * failure.
	 */
	public static boolean AddPins(Context contx,GoogleMap google_map,ArrayList<PhotoSee> pins, PhotoSee pin_iniziale){
		try{
			
			// Adding the initial pin here means it is drawn by the same loop as the others.
			pins.add(pin_iniziale);
	    	
	    	
	    	// A null or non-numeric coordinate throws before the map is cleared, so the old
	    	// markers stay and false is returned.
	    	final double lat_iniz = Double.parseDouble(pin_iniziale.lat);
	    	final double lon_iniz = Double.parseDouble(pin_iniziale.lon);
	    	
	    	//rimuovo i doppioni
	    	HashSet<PhotoSee> temp = new HashSet<PhotoSee>(pins);
	    	// Which pins count as duplicates depends on PhotoSee's equals and hashCode, and the
	    	// list now follows the set's iteration order rather than the order they were added in.
	    	pins.clear();
	    	pins.addAll(temp);
	    	
	    	Log.e(TAG,"pins??" + pins.size());
	    	
	    	
	    	// Removes the earlier markers, so drawing again on each resume does not stack pins.
	    	google_map.clear();	
	    	for(int i = 0 ; i < pins.size() ; i++ ){
	    		
	    		double latitudine = Double.parseDouble(pins.get(i).lat);
	        	double longitudine = Double.parseDouble(pins.get(i).lon);;
	    		
	        	
	        	latLng = new LatLng(latitudine, longitudine);
	        	
	        	String nazione = pins.get(i).city;
	        	try{
	        		// A null city or a malformed escape throws, and the method returns false with
	        		// only the markers drawn so far.
	        		nazione = URLDecoder.decode(nazione, "UTF-8");
	        	
		            // Coordinates are compared exactly, so any other pin at the same point also
		            // gets the city icon and moves the camera, which zooms to level 5.
		            if(latitudine==lat_iniz && longitudine == lon_iniz){
		            	google_map.addMarker(new MarkerOptions().position(latLng).title(nazione)
		        			.icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.flow_location_map_city , "" , contx))));
		            	
		            	google_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5.0f));
		            	
		            	
	    			} else {
	    				google_map.addMarker(new MarkerOptions().position(latLng).title(nazione)
	    	        			.icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.flow_location_map_see , "" , contx))));
	    			}
	            
	        	} catch(Exception e) {
	        		Log.d(TAG , "fatalsignal " + nazione);
					return false;
				}
	            
	    	}
			return true;
			
		}
		catch(Exception e){
			
			Log.e(TAG , "Errore nel metodo add_pins (" + e.toString() + ")");
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	private static Bitmap writeTextOnDrawable(int drawableId, String text , Context contx) {
	    // The decoded resource is copied into a mutable ARGB_8888 bitmap, because a Canvas can
	    // only draw onto a mutable one.
	    Bitmap bm = BitmapFactory.decodeResource(contx.getResources(), drawableId)
	            .copy(Bitmap.Config.ARGB_8888, true);

	    Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

	    Paint paint = new Paint();
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(Color.WHITE);
	    paint.setTypeface(tf);
	    
	    paint.setTextAlign(Paint.Align.CENTER);
	    paint.setTextSize(convertToPixels(contx, 11));

	    Rect textRect = new Rect();
	    paint.getTextBounds(text, 0, text.length(), textRect);

	    Canvas canvas = new Canvas(bm);

	    //If the text is bigger than the canvas , reduce the font size
	    if(textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
	        paint.setTextSize(convertToPixels(contx, 7));        //Scaling needs to be used for different dpi's

	    //Calculate the positions
	    int xPos = (canvas.getWidth() / 2) - 2;     //-2 is for regulating the x position offset

	    //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
	    int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;        

	    // The text is centred on the icon; 7dp replaces 11dp only when the text at 11dp fills the
	    // width less 4px.
	    canvas.drawText(text, xPos, yPos, paint);

	    return  bm;
	}

	private static int convertToPixels(Context context, int nDP)
	{
	    final float conversionScale = context.getResources().getDisplayMetrics().density;

	    // Multiplies by the screen density and adds 0.5 so that the cast rounds: 11dp at density
	    // 2.0 gives 22.5, which becomes 22, and at density 1.5 gives 17.0, which becomes 17.
	    return (int) ((nDP * conversionScale) + 0.5f) ;

	} 
}
