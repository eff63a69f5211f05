/*
 * Opens a tag dialog from one of three sources, chosen by the constructor: city objects, interests
 * or plain strings. A click with no source shows a toast. Interests are split into category and
 * passion beans and passed as a serializable list. Cities are reduced to their names and passed as
 * a string array, like plain tags. In both cases a TagDialogFragment shown under the tag "tags"
 * receives the type and the title.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalrorix.beans.InterestBean;
import com.jalrorix.flow.TagDialogFragment;
import com.jalrorix.interfaces.City;
import com.jalrorix.interfaces.Interest;
import com.jalrorix.socialmatic_mob.R;

import java.util.ArrayList;

public class TagsListener implements View.OnClickListener{
	private Activity activity;
	private String title="";
	private String type="";
	private City[] jtags;
	private Interest[] inter;
	private String[] tags;
	/**
	 * Rebuilt on every click that uses interests, so entries do not pile up across clicks.
	 */
	private ArrayList<InterestBean> mapPassions = new ArrayList<InterestBean>();
	public TagsListener(Activity activity,String type,City[] tags, String title){		
		this.activity=activity;
		this.jtags=tags;
		this.title=title;
		this.type=type;
	}
	public TagsListener(Activity activity,String type,Interest[] inter, String title){		
		this.activity=activity;
		this.inter=inter;
		this.title=title;
		this.type=type;		
	}	
	public TagsListener(Activity activity,String type,String[] tags,String title){		
		this.activity=activity;
		this.tags=tags;
		this.title=title;
		this.type=type;		
	}			
	@Override
	public void onClick(View v) {		
		// Each constructor fills only one source, so this branch is reached only when that source
		// was passed in as null.
		if (jtags==null && tags==null && inter==null){
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.no_tcity), Toast.LENGTH_SHORT).show();
		}else if (jtags==null && tags==null){
			// This branch is reached only when inter is non-null, so it always holds here.
			if (inter!=null){
				int len = inter.length;
				mapPassions = new ArrayList<InterestBean>(len);
				for (int i=0;i<len;i++){
					// Each content value must contain an underscore; for example, Sport_Tennis
					// gives category Sport and passion Tennis, and a value with no underscore
					// throws.
					String keyValue[] = inter[i].content.split("_");
					String currentCategory = keyValue[0];
					String currentPassion = keyValue[1];
					mapPassions.add(new InterestBean(currentCategory, currentPassion));
				}
				DialogFragment newFragment = new TagDialogFragment();
				Bundle args = new Bundle();
				args.putString("type", this.type);					
				args.putSerializable("mapPassions", mapPassions);
				args.putString("title",this.title);
				newFragment.setArguments(args);			
				newFragment.show(this.activity.getFragmentManager(), "tags");
			}
		}else{
			if (jtags!=null){
				int len = jtags.length;
				// Replaces tags with the city names, so after the first click both jtags and tags
				// are set and later clicks rebuild the same list.
				tags = new String[len];		
				for (int i=0;i<len;i++){
					tags[i]=jtags[i].city;
				}						
			}		 	
			Bundle args = new Bundle();
			args.putString("type", this.type);					
			args.putStringArray("tags", tags);
			args.putString("title",this.title);			
			DialogFragment newFragment = new TagDialogFragment();
			newFragment.setArguments(args);			
			newFragment.show(this.activity.getFragmentManager(), "tags");
		}
	}	


}
