/*
 * Supplies spinner rows for a list of Poster friends, with one extra blank row at position 0 ahead
 * of them. Positions 1 to n map to list index position − 1 in getItem, getItemId and
 * getCustomView, and getView hands every row to getCustomView. A friend row shows the display name
 * and the profile photo, or a gender placeholder when the photo URL is empty.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalrorix.interfaces.Poster;
import com.jalrorix.socialmatic_mob.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Name: FriendsListAdapter
 *
 */

public class FriendsListAdapter extends BaseAdapter implements SpinnerAdapter
{
	private List<Poster> mFriendsList = new LinkedList<Poster>();
    LayoutInflater mInflater;
    private Activity activity;
 
    /*
     * Constructore Adapter
     * param contxt - CONTEXT
     * param aryfriends - array di amici
     */
    public FriendsListAdapter( Context contxt , List<Poster> aryfriends) {
        // The context must be an Activity or this cast throws; the activity supplies font assets
        // and the Picasso context.
        this.activity = (Activity) contxt;
        mFriendsList = aryfriends;
        mInflater=LayoutInflater.from(contxt);
    }
 
    /*
     * Number of items, plus the leading empty entry. 
     */
    public int getCount() {
        return mFriendsList.size() + 1;
    }
 
    public Object getItem(int i) {
    	// Position 0, and -1 (the adapter's invalid position), is the blank entry; for example,
    	// position 3 returns list element 2.
    	if (i == 0 || i == -1) {
            return null;
    	} else {
    		return mFriendsList.get(i - 1);
    	}
    
    }
 
    public long getItemId(int i) {
    	if (i == 0 || i == -1) {
            // The blank entry reports id -1 and friends use their list index, so position 1 has id
            // 0.
            return -1;
    	} else {
    		return i-1;
    	}
    	
    }
 
    public View getCustomView(int position, View convertView, ViewGroup parent) {
    	
    	 
    	// The blank entry inflates a new layout instead of reusing convertView, so a recycled
    	// friend row never shows its old name and photo there.
    	if (position == 0 || position == -1) {
    		convertView = mInflater.inflate(R.layout.friends_item, null);
    	} else {
    		if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.friends_item, null);
	        }
    		String FONT_PATH= "fonts/Rockwel.ttf";
			Typeface font_1 = Typeface.createFromAsset(activity.getAssets(), FONT_PATH);
			
    		ImageView userPhoto = (ImageView) convertView.findViewById(R.id.user_image);
    		TextView userNamelabel = (TextView) convertView.findViewById(R.id.user_name_textview);
    		
    		String userName = mFriendsList.get(position - 1).display_name;
    		String user_id = mFriendsList.get(position - 1).user_id;
    		
    		userNamelabel.setText(userName);
    		
    		// "B" survives only if reading user_gender throws; it matches neither M nor W, so it
    		// yields account_photo_2.
    		String userGender ="B";
    		try{
    			userGender = mFriendsList.get(position - 1).user_gender;
    		}
    		catch(Exception e){
    			
    		}
    		
    		
    		String userPhotoUrl = mFriendsList.get(position - 1).photo_profile_url;
    		// An empty URL selects a local placeholder, ignoring case: M gives account_photo_3, W
    		// gives account_photo_1 and anything else gives account_photo_2.
    		if(userPhotoUrl.equals("")){
    			int res;
    			if(userGender.equalsIgnoreCase("M")){
    				res = R.drawable.account_photo_3;
    			}
    			else if (userGender.equalsIgnoreCase("W")){
    				res = R.drawable.account_photo_1;
    			}
    			else {
    				res = R.drawable.account_photo_2;
    			}
    			
    			Picasso.with(activity)
				.load(res)
				.noFade()
				.into(userPhoto);
    		}
    		else{
    			userPhoto.setTag(userPhotoUrl);
        		userPhotoUrl.replace("https:", "http:");
        		Picasso.with(activity)
				.load(userPhotoUrl)
				.noFade()
				.into(userPhoto);
    		}
    	}
    		
    	return convertView;
    }
 
    public View getView(int i, View view, ViewGroup viewgroup) {
        return getCustomView(i, view, viewgroup);
    }
}
