/*
 * Binds a list of Photo objects to item views that show a thumbnail loaded by Picasso and a
 * description with its HTML markup removed. Tapping a thumbnail opens a detail screen through
 * ItemDetailListener. When deletion is enabled, a long press asks for confirmation, stores the row
 * position and posts the photo id to the web service. The adapter receives the reply in
 * OnWSRequestComplete, which removes the stored row and, once the list is empty, asks a
 * ProfileActivity host to show its empty state. The progress dialog pd is handed to the request
 * helper and hidden when the reply arrives.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Photo;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.ItemDetailListener;
import com.jalrorix.profile.ProfileActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumProfileAdapter extends BaseAdapter implements WebService.WebServiceCallbackInterface {
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<Photo> items;
	private Graphics graph;
	private Typeface lucidaRegular;
	private float density;

	public int last_flag = -1;

	private ProgressDialog pd;
	/**
	 * Stays false unless the four-argument constructor sets it, so long-press deletion is off by
	 * default.
	 */
	private boolean enableDeletion=false;
	/**
	 * Written by the long-press handler from the view tag and read when the delete reply arrives.
	 * Because it is static, every adapter instance shares it and it holds only the most recently
	 * pressed row.
	 */
	private static int mDeletePosition;


	public AlbumProfileAdapter(Activity activity, ArrayList<Photo> items) {
		context = activity;
		density = activity.getResources().getDisplayMetrics().density;
		this.items = items;
		inflater = LayoutInflater.from(context);
		graph = new Graphics(context);
		lucidaRegular = Typeface.createFromAsset(context.getAssets(),
				"fonts/LucidaGrandeRegular.ttf");
		pd = SocialmaticProgressDialog.ctor(context);
	}

	/**
	 * Does the same setup as the two-argument constructor, and deletion stays disabled.
	 */
	public AlbumProfileAdapter(Activity activity, ArrayList<Photo> items,
			String typeToCrop) {
		context = activity;
		density = activity.getResources().getDisplayMetrics().density;
		this.items = items;
		inflater = LayoutInflater.from(context);
		graph = new Graphics(context);
		lucidaRegular = Typeface.createFromAsset(context.getAssets(),
				"fonts/LucidaGrandeRegular.ttf");
		pd = SocialmaticProgressDialog.ctor(context);
	}

	public AlbumProfileAdapter(Activity activity, ArrayList<Photo> items,
							   String typeToCrop,boolean enableDeletion) {
		context = activity;
		density = activity.getResources().getDisplayMetrics().density;
		this.items = items;
		inflater = LayoutInflater.from(context);
		graph = new Graphics(context);
		lucidaRegular = Typeface.createFromAsset(context.getAssets(),
				"fonts/LucidaGrandeRegular.ttf");
		pd = SocialmaticProgressDialog.ctor(context);
		this.enableDeletion=enableDeletion;
	}


	/**
	 * Status 200 removes a row only when the action is "delete_photo" and the body equals "Request
	 * OK", ignoring case. Status 1 builds a retry-connection dialog. Any other status only hides
	 * the progress dialog.
	 */
	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		AlertDialog dialog = null;
		if (status == 200) {
            if(action.equals("delete_photo")){
                if(res.response.equalsIgnoreCase("Request OK")){
                    // The list is the same reference the caller passed in, so the caller sees the
                    // removal too. The notify call that follows is needed before the view reflects
                    // it.
                    items.remove(mDeletePosition);
                    AlbumProfileAdapter.this.notifyDataSetChanged();
					if (items.size() == 0){
						if(context instanceof ProfileActivity) {
							((ProfileActivity)context).setEmptyState();
						}
					}
                }
            }
		} else if (status == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setMessage(R.string.riprova_conn).setTitle(
					R.string.app_name);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			// 3. Get the AlertDialog from create()
			dialog = builder.create();
		}
		// Runs for every status, so the progress dialog is hidden before any error dialog appears.
		Generics.HideProgressDialog(pd);
		if (dialog != null) {
			dialog.show();
		}
	}



	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
		// non serve ma fa parte dell'interfaccia
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		ProgressBar pb;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new view is inflated and its children are looked up once. Recycled views reuse the
		// holder kept in the tag, so every field below must be set again on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.album_profile_item, parent,
					false);
			holder.img = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(com.behance.sdk.R.id.text);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.photopicker_progressbar);
			holder.img.getDrawable();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String titolo;
        String _id = "";
        ItemDetailListener itemList;
        titolo = items.get(position).photo_description;
		String image_url = ((Photo) getItem(position)).photo_url_thumb
				.toString();

		// Html.fromHtml drops the markup, so a description of "<b>Sea</b>" shows as "Sea".
		holder.name.setText(Html.fromHtml(titolo).toString());
		graph.SetFontRunOnce(holder.name, -1, lucidaRegular,
				"setpaint");


		// The tag is rewritten on every bind, so a recycled ImageView always carries the id and
		// position of the row it currently shows. The long-press handler depends on this because
		// it receives only the view.
		_id = String.valueOf(items.get(position).photo_id);

		// tag format: "<photo id><><position>"
		holder.img.setTag(_id+ "<>" +String.valueOf(position));

		itemList = new ItemDetailListener(context, _id,
				titolo, PhotoDetailActivity.class,
				"AlbumProfileAdapter");

		holder.img.setOnClickListener(itemList);

		// enableDeletion is fixed for each adapter, so either every bound thumbnail gets the
		// long-press handler or none does.
		if(enableDeletion) {
			holder.img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {

					String tag = v.getTag().toString();
					String[] aryTag = tag.split("<>");
					final String photo_id = aryTag[0];
					String position = aryTag[1];
					// With a tag of "42<>3", photo_id becomes "42" and mDeletePosition becomes 3.
					mDeletePosition = Integer.parseInt(position);

					//alert dialog here
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.sure_to_delete_photo)
							.setTitle(R.string.app_name);
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Nothing is sent unless the user chooses Yes. Choosing No
									// only closes the dialog.
									deletePhoto(photo_id);
								}
							});


					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();

					// Returning true marks the long press as handled, so the click listener does
					// not also open the detail screen.
					return true;
				}
			});
		}




		// Binding a recycled ImageView to a new URL makes Picasso drop its earlier request for
		// that view. fit with centerCrop scales the thumbnail to fill the view's measured size.
		Picasso.with(context)
				.load(image_url)
				.fit()
                .noFade()
				.centerCrop()
				.into(holder.img);

		return convertView;
	}

	/**
	 * Joins the base and delete URLs from string resources and posts photoID. The reply comes back
	 * to OnWSRequestComplete with action "delete_photo".
	 */
	private void deletePhoto(String photo_id){
		String queryUrl;
		queryUrl = context.getString(R.string.socialmatic_base_url)
				+ context.getString(R.string.delete_photo_url);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("photoID", photo_id));
		WebServiceUtilities.callClassicalPostMethod(this, pd,
				"delete_photo", context, queryUrl,
				nameValuePairs);

	}

}
