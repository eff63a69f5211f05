/*
 * Supplies people suggestions for an autocomplete field. The filter runs off the UI thread, asks
 * FriendsParse for matches to the typed text, and hands them to publishResults. publishResults
 * copies them into the adapter's own suggestions list and notifies the view, and getCount, getItem
 * and getView all read that list. Each row shows the username and a rounded avatar loaded through
 * Picasso, with a bundled image chosen by gender when there is no photo URL.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.beans.SuggestFriendsItem;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.FriendsParse;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class SuggestFriendsAdapter 
extends ArrayAdapter<SuggestFriendsItem>
implements WebService.WebServiceCallbackInterface
{
	private static final String TAG = "SuggestFriendsAdapter";

	private static final boolean DEBUG = true;

	private int idAutocompleteResource;
	/**
	 * This list alone backs the adapter. Nothing here adds to ArrayAdapter's own storage, which is
	 * why getCount and getItem are overridden.
	 */
	private List<SuggestFriendsItem> suggestions;
	private Activity context;
	private Drawable styleItemGray, styleItemWhite;
	private Transformation mTransformation;

	static class ViewHolder 
	{
		ImageView image;
		TextView text;
		RelativeLayout main_layout;
	}

	public SuggestFriendsAdapter(Activity context, String nameFilter) 
	{
		// The layout given to super is not what rows show, because getView inflates its own row
		// layout.
		super(context, android.R.layout.simple_dropdown_item_1line);
		this.context = context;
		suggestions = new ArrayList<SuggestFriendsItem>();

		mTransformation = new RoundedTransformationBuilder()
			.cornerRadiusDp(80f)
			.oval(false)
			.build();

	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public SuggestFriendsItem getItem(int index) {
		// Throws IndexOutOfBoundsException for a position outside the current suggestions, so
		// callers must stay below getCount.
		return suggestions.get(index);
	}

	@Override
	public Filter getFilter() {
		// A new Filter object is created on each call.
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterResults = new FilterResults();
				FriendsParse jp = new FriendsParse(context);
				// A null constraint, or one containing a space, returns empty results with null
				// values and count 0. The old list then stays as it is and the view is
				// invalidated. For example, "ann" is queried but "ann b" is not.
				if (constraint != null && !constraint.toString().contains(" ")) {
					// Retrieve the autocomplete results.
					List<SuggestFriendsItem> new_suggestions = jp.GetParseJson(constraint.toString());

					// Assign the data to the FilterResults. The new list is handed to publishResults,
					// which refills the same suggestions object on the UI thread.
					filterResults.values = new_suggestions;
					filterResults.count = new_suggestions.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) {
				if (results != null && results.values != null) {
					@SuppressWarnings("unchecked")
					List<SuggestFriendsItem> new_suggestions = (List<SuggestFriendsItem>) results.values;
					suggestions.clear();
					// The same list object is refilled rather than replaced, so the adapter keeps
					// reading the same list.
					for(int i = 0; i < new_suggestions.size(); i++)
					{
						suggestions.add(new_suggestions.get(i));
					}
				}
				// A query that succeeds with zero matches first clears the list in the block
				// above, then invalidates.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}};
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;

		try
		{
			// Assign the layout to the View
			LayoutInflater inflater = context.getLayoutInflater();
			// A fresh row is inflated on each call and convertView is ignored, so the holder
			// stored as the tag is never read back here.
			row = inflater.inflate(R.layout.list_suggested_friends, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) row.findViewById(R.id.photo_friend_suggested);
			holder.text = (TextView) row.findViewById(R.id.name_friend_suggested);
			holder.main_layout = (RelativeLayout) row.findViewById(R.id.main_layout);
			row.setTag(holder);

			String userPhotoUrl = suggestions.get(position).getPhotoProfileUrl();
			String userGender = suggestions.get(position).getGender();

			holder.main_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.style_box_rollover_white_selector));
			holder.image.setImageDrawable(null);

			// The avatar rule matches the search adapter. If anything throws here, getView
			// returns null for this row.
			if(userPhotoUrl == null || userPhotoUrl.equals(""))
			{
				int res;
				// Calling equalsIgnoreCase on the literal lets a null gender fall through to the
				// default avatar without throwing.
				if("M".equalsIgnoreCase(userGender)) 
		        {
		            res = R.drawable.account_photo_3;
		        }
		        else if("W".equalsIgnoreCase(userGender))
		        {
		            res = R.drawable.account_photo_1;
		        }
		        else
		        {
		        	res = R.drawable.account_photo_2;
		        }
				Picasso.with(context).load(res).noFade().transform(mTransformation).into(holder.image);
			}
			else
			{
				holder.image.setTag(userPhotoUrl);
				Picasso.with(context).load(userPhotoUrl).noFade().transform(mTransformation).into(holder.image);
			}

			holder.text.setText(suggestions.get(position).getUsername());
		}
		catch(Exception e)
		{
			Log.e(TAG, "-- Errore nel metodo getView (" + e.toString() + ") --");
			e.printStackTrace();
			row = null;
		}
		return row;
	}

	/**
	 * The web-service callbacks have empty bodies, so completions have no effect on this adapter.
	 */
	@Override
	public void OnWSRequestComplete(Result res, int resultcode, String operation) 
	{
		
	}
	
	@Override
	public void OnWSFlowRequestComplete(Flow[] _flow, int _resultcode,
			String _operation, String _flowID) {
		
	}
	
	

}
