/*
 * Turns a list of offers into list rows, each showing a title, owner, price, a date line and a
 * thumbnail, and opening the offer's detail screen when tapped. The constructor loads the fonts,
 * labels and date format once. For each row, getView either inflates a new row and builds its
 * holder through GenerateHolder, or reuses the holder tagged on a recycled row. It then calls
 * CreateView to fill that row from the offer at that position. The shared holder field carries the
 * current row from getView into CreateView, so getView must set it before CreateView runs.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.OfferItemList;
import com.jalrorix.messages.ConversationsListFragment;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OfferAdapter extends BaseAdapter {

	private static final String TAG = "OfferAdapter";
	private static final boolean DEBUG = true;

	private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

	private float density;
	private static int mDeletePosition; // posizione da cancellare
	private FragmentManager fragmentManager = null;
	private Context contx = null;
	private View vista = null;

	private int multiple_users;
	private LayoutInflater layout_inflater = null;
	private Activity activity;
	private ArrayList<OfferItemList> data = new ArrayList<OfferItemList>();
	private OfferItemList item;
	private Graphics graph;
	/**
	 * Points at the holder of the row currently being bound; getView assigns it and CreateView
	 * reads it, so it is only meaningful during a single getView call.
	 */
	private ViewHolder holder;
	private String loggedUserID;
	private String label_expiry;

    private String label_creationDate;

	private Date convertedDate;
	private DateFormat dateFormat;
	private ProgressDialog pd;
	// ALTERE STILE ITEMS
	private Drawable styleItemGray, styleItemWhite;
	private Typeface lucidaRegular;
	private Typeface lucidaBold;
	private String today;
	private String day_ago;
	private String days_ago;

	private int dimention_thumb_item;

	/* GLOBAL VARIABLES */
	private ConversationsListFragment caller;
	private int account_photo_1;
	private int account_photo_2;
	private int account_photo_3;

	/**
	 * Instantiates a new OfferAdapter adapter.
	 * 
	 * @param _activity
	 *            the parent activity
	 * @param _data
	 *            the offers to show
	 */

	public OfferAdapter(Activity _activity, ArrayList<OfferItemList> _data) {

		// Any exception during setup is logged rather than thrown, so every field assigned after
		// the failing step keeps its default value.
		try {

			data = _data;
			activity = _activity;
			layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			density = activity.getResources().getDisplayMetrics().density;
			holder = new ViewHolder();
			graph = new Graphics(activity);
			// Renders dates as year-month-day followed by a 24-hour time, in the device's default
			// time zone.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			convertedDate = new Date();
			lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
			lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
			label_expiry = _activity.getResources().getString(R.string.label_offer_limitation);
			label_creationDate = _activity.getResources().getString(R.string.label_offer_creationDate);

			account_photo_1 = R.drawable.account_photo_1;
			account_photo_2 = R.drawable.account_photo_2;
			account_photo_3 = R.drawable.account_photo_3;

			pd = SocialmaticProgressDialog.ctor(activity);

			dimention_thumb_item = R.dimen.height_offer_event_item;

		} catch (Exception e) {
			Log.e(TAG,"Errore nel costruttore (" + e.toString() + ")");
		}
	}

	/**
	 * Returns 0 instead of failing if reading the size of data throws.
	 */
	public int getCount() {
		int count = 0;

		try {
			count = data.size();
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo getCount (" + e.toString() + ")");
		}

		return count;
	}

	public Object getItem(int pos) {
		return data.get(pos);
	}

	public long getItemId(int pos) {
		return 0;
	}

	public View getView(int pos, View vista_param, ViewGroup parent) {

		try {

			// Row recycling: a new row is inflated and its holder is stored as the view's tag,
			// while a recycled row gives back the holder it was tagged with, so the findViewById
			// lookups run only once per physical row.
			if (vista_param == null) {

				vista_param = layout_inflater.inflate(R.layout.offer_item, null);
				GenerateHolder(vista_param);
				vista_param.setTag(holder);

			} else {

				holder = (ViewHolder) vista_param.getTag();
			}

			// CreateView writes into the holder field, which both branches above have just set for
			// this row.
			CreateView(pos);

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
		}

		return vista_param;
	}

	/**
	 * Generate holder.
	 * 
	 * @param _view
	 *            the _view
	 */
	private void GenerateHolder(View _view) {

		// Replaces the shared holder so that getView can tag the new row with it.
		holder = new ViewHolder();

		holder.main_linearlayout = (LinearLayout) _view.findViewById(R.id.main_linearlayout);

		holder.photo_image = (ImageView) _view.findViewById(R.id.imageview);
		holder.progressBar = (ProgressBar) _view.findViewById(R.id.progressBar);
		holder.title_textview = (TextView) _view.findViewById(R.id.title_textview);
		holder.owner_textview = (TextView) _view.findViewById(R.id.owner_textview);
		holder.price_textview = (TextView) _view.findViewById(R.id.price_textview);
		holder.expiry_textview = (TextView) _view.findViewById(R.id.expiry_textview);

		View[] itemBoldOfferList = { holder.owner_textview, holder.title_textview, holder.price_textview };
		// Fonts are applied only when a row is first inflated; recycled rows keep the typefaces
		// set here.
		graph.SetFontRunOnce(itemBoldOfferList, -1, lucidaBold, "setpaint");

		View[] itemRegularOfferList = { holder.expiry_textview };
		graph.SetFontRunOnce(itemRegularOfferList, -1, lucidaRegular, "setpaint");
	}

	private void CreateView(int pos) {

		// This local item hides the item field of the same name.
		OfferItemList item = data.get(pos);

		// TITLE OFFER
		String title = item.offer.title;
		holder.title_textview.setText(title);
		// OWNER OFFER
		String owner = item.owner.nickname;
		holder.owner_textview.setText(owner);

		// PRICE OFFER
		String price = item.offer.price;
		// Price and currency are joined with no separator, so a price of "10" with currency "EUR"
		// shows as "10EUR".
		price = price + item.offer.currency;
		holder.price_textview.setText(price);

		// LIMIT TYPE OFFER
		if (item.offer.limited.equals("Yes")) {

			// Date or While Stocks Last?!
			if (item.offer.limit_type.equals("While stocks last"))
				holder.expiry_textview.setText(item.offer.limit_type);

			// Expiration Date
			else {

				String data_exp;

				// When an offer is limited by date but has no limit date, its creation date is
				// shown after the expiry label instead.
				if (item.offer.limit_data != null)
					data_exp = item.offer.limit_data;
				else
					data_exp = item.offer.creation_date;

				// The stored value is Unix time in seconds and is scaled to milliseconds for Date,
				// so "86400" becomes 86,400,000 ms, one day after the epoch. A non-numeric value
				// throws NumberFormatException, which getView catches and logs.
				Date time = new Date(Long.parseLong(data_exp) * 1000L);
				String data = dateFormat.format(time);

				String expiry = label_expiry + " " + data;
				holder.expiry_textview.setText(expiry);
			}
		}

		// CREATION DATE
		else {

			Date time = new Date(Long.parseLong(item.offer.creation_date) * 1000L);
			String creationDate = dateFormat.format(time).toString();
			holder.expiry_textview.setText(label_creationDate + " " + creationDate);
		}

		String image_url = item.offer.photo_url;
		image_url.replace("https:", "http:");

		// Picasso resizes the image to 115x115 pixels and center-crops it, and the callback
		// receives both the image view and the row's progress bar.
		Picasso.with(activity).load(image_url).noFade().resize(115, 115).centerCrop().into(holder.photo_image, new PicassoCallback(holder.photo_image, holder.progressBar));

		// A new listener is attached on every bind so that a recycled row opens the offer now
		// shown in it, not the one it showed before.
		holder.main_linearlayout.setOnClickListener(new ItemDetailListener("offer", item.offer.offer_id.toString(), "classified", item.offer.title));
	}

	/*********************** LISTENERS */

	private class ItemDetailListener implements View.OnClickListener {

		private String type = "photo";
		private String item_id = "";
		private String object = "";
		private String titolo = "";

		public ItemDetailListener(String type, String item_id, String object_type, String titolo) {

			this.type = type;
			this.item_id = item_id;
			this.object = object_type;
			this.titolo = titolo;
		}

		/**
		 * Opens OfferDetailActivity with the offer id, the object type and the title as string
		 * extras, and passes 0 for both transition animations.
		 */
		public void onClick(View v) {

			try {

				if (DEBUG)
					Log.d(TAG, "onClick ItemDetailListener");

				Intent intent = new Intent(activity, OfferDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("item_id", item_id);
				bundle.putString("object_type", object);
				bundle.putString("titolo", titolo);

				intent.putExtras(bundle);

				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);

			} catch (Exception e) {

				if (DEBUG)
					Log.e(TAG, "Errore nel metodo ItemDetailListener (" + e.toString() + ")");
			}
		}
	}

	/**
	 * Caches the row's child views so that binding a recycled row needs no further findViewById
	 * calls.
	 */
	static class ViewHolder {

		LinearLayout main_linearlayout;
		ImageView photo_image;
		ProgressBar progressBar;
		TextView title_textview;
		TextView owner_textview;
		TextView price_textview;
		TextView expiry_textview;
	}
}
