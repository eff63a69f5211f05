/*
 * Shows a dialog with a two-column grid filled from the fragment arguments, under a title taken
 * from "title". When "type" is "cities" or "tags" the grid shows the string array under "tags";
 * when it is "interests" it shows the list under "mapPassions". onCreateDialog stores these
 * arguments in fields that the nested click listener reads later, so a tapped position indexes the
 * same source the adapter shows. Tapping an entry starts SearchResultActivity with that entry's
 * text as the "query" extra. The grid gets an adapter and a listener only when the chosen source
 * is non-empty.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrorix.adapters.CustomArrayAdapter;
import com.jalrorix.adapters.InterestGridAdapter;
import com.jalrorix.beans.InterestBean;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.search.SearchResultActivity;
import com.jalrorix.socialmatic_mob.R;

import java.util.ArrayList;

public class TagDialogFragment extends DialogFragment {
	
	/**
	 * Static, so the list last passed to any instance is shared by all instances. It also stays
	 * set when a later dialog's arguments omit "mapPassions".
	 */
	private static ArrayList<InterestBean> mapPassions;
	private String [] cities_array;
	
	private GridView cities;
	private TextView textCategory,text;
	private String title="";
	/**
	 * Defaults to empty, so without a "type" argument no branch below matches and the grid is left
	 * without an adapter.
	 */
	private String type="";
	private Typeface LucidaRegular, LucidaBold;
	private Graphics graph;
	private int drawable,color_drawable;
	
	private Activity activity;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
			
		 	activity = getActivity();
		 	
			Bundle bundle = getArguments();
			if(bundle != null){
				
				if(bundle.containsKey("type"))
					type = bundle.getString("type");
				
				if(bundle.containsKey("tags"))
					cities_array = bundle.getStringArray("tags");
				
				if(bundle.containsKey("title"))
					title = bundle.getString("title");
				
				if(bundle.containsKey("mapPassions"))
					mapPassions = (ArrayList<InterestBean>) bundle.getSerializable("mapPassions");
			}

		 	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        // Get the layout inflater
	        LayoutInflater inflater = activity.getLayoutInflater();
	    	View v = inflater.inflate(R.layout.fragment_dialog_cities, null);

	    	builder.setView(v);
	    	
	    	graph = new Graphics(activity);
	    	
	    	LucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
			LucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
			
			textCategory = (TextView)v.findViewById(R.id.textCategory);
			text = (TextView)v.findViewById(com.behance.sdk.R.id.text);
			cities = (GridView)v.findViewById(R.id.cities);
	 
			text.setText(title);

			View [] itemTxtDialog = {text,cities};
			graph.SetFontRunOnce(itemTxtDialog, -1, LucidaBold, "setpaint");
	    
			// The row background and colour apply only to the string adapter; for "interests" they
			// stay 0 and are not used.
			if(type.equalsIgnoreCase("cities"))
			{
				drawable = R.drawable.activity_cities_rect_box;
				color_drawable = Color.parseColor("#834715");
			}
	    	else  if(type.equalsIgnoreCase("tags"))
			{
				drawable = R.drawable.activity_tags_rect_box;
				color_drawable = Color.parseColor("#a1a1a1");
			}
  		
			BaseAdapter adapter =null; 
			// Set only when an adapter was built; for example, type "tags" with a zero-length
			// array leaves the grid empty and unclickable.
			boolean esito = false;
			if(type.equalsIgnoreCase("cities") || type.equalsIgnoreCase("tags") )
			{
				
				if(cities_array!=null && cities_array.length>0)
				{
					esito = true;
					adapter = new CustomArrayAdapter<String>(activity, R.layout.fragment_dialog_item, cities_array,"fonts/LucidaGrandeBold.ttf",color_drawable,drawable);
				}
				

			}
			else  if(type.equalsIgnoreCase("interests"))
			{
				if(mapPassions!=null && mapPassions.size()>0)
				{
					esito = true;
					 adapter = new InterestGridAdapter(activity, mapPassions);
				}
				
			}
			
		
			if(esito)
			{
				cities.setAdapter(adapter);
				
				cities.setNumColumns(2);
				cities.setOnItemClickListener(new itemViewClickListener());
			}

	    	
	    	return builder.create();
	}
	
	  private class itemViewClickListener implements AdapterView.OnItemClickListener {

		          @Override
		          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  
		        	  
		        	  Intent i = new Intent(activity, SearchResultActivity.class);

		        	  String query ="";
		        	  
		        	  // Positions map straight into the array because the adapter was built from
		        	  // that same array. Any other type reaches this listener only as "interests"
		        	  // with a non-empty mapPassions.
		        	  if(type.equalsIgnoreCase("cities") || type.equalsIgnoreCase("tags") )
		        	  {
			        		if(cities_array!=null && cities_array.length>0)
			  	        	  query = cities_array[position];
		        	  }
		        	  else
		        	  {
		        		  query = mapPassions.get(position).getInterestName();
		        	  }

		        	  i.putExtra("query",query);
		        	  
		        	  activity.startActivity(i);
		  			  
		  			  
		  			  // Called right after startActivity so the slide animation applies to this
		  			  // transition.
		  			  activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  
		          }

	  }
	
}
