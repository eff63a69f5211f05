/*
 * Shows a list of events as rows with photo, title, description, start date and owner nickname,
 * and lets the logged-in user delete events they own. getView reuses or inflates a row, caches its
 * widgets in a ViewHolder through GenerateHolder, then ItemFields binds the current item into that
 * holder. A delete tap stores the row position and opens a confirmation dialog; confirming posts a
 * "delete_event" request, and OnWSRequestComplete removes the stored position from the list once
 * the server answers. The progress dialog is handed to the request and hidden when the response
 * arrives.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.event.EventsListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.EventListItem;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventAdapter extends BaseAdapter implements WebService.WebServiceCallbackInterface {
     /**
      * Row being bound; getView sets it just before ItemFields reads it, so both must run in that
      * order on the same call.
      */
     private EventListItem item;
     /**
      * Holder of the row being bound, either freshly built by GenerateHolder or taken from a
      * recycled view's tag.
      */
     private ViewHolder holder_item;
     private static final boolean DEBUG = true;
     private static final String TAG="EventAdapter";
     private LayoutInflater layout_inflater = null;
     private ArrayList<EventListItem> data;
     private ViewHolder holder;
     private Drawable styleItemWhite, styleItemGray;
     private Activity activity;
     private float density;
     private DateFormat formatter;
     private Calendar calend;
     private Graphics graph;
     private Typeface lucidaRegular;
     private Typeface lucidaBold;
     /**
      * Localized prefix placed before the formatted start date in each row.
      */
     private String creationDate,
             label_creato_da,
             loggedUserID;
     /**
      * When false, ItemFields hides the delete button on every row regardless of owner.
      */
     private boolean areMyEvents = false;
     /**
      * Row index chosen by the last delete tap, read when the server confirms the deletion; being
      * static, it is shared by all instances of this adapter.
      */
     private static int mDeletePosition;
     /**
      * Optional list fragment told to show its empty state after the last event is deleted; null
      * with the two-argument constructor.
      */
     private EventsListFragment fragment = null;
     /**
      * Progress dialog passed to the delete request and hidden in OnWSRequestComplete.
      */
     private ProgressDialog pd;

	/**
	 * All setup runs inside one try, so an exception stops the remaining fields from being
	 * assigned and they stay null.
	 */
	public EventAdapter(Activity _activity, ArrayList<EventListItem> array_list) {
		 try {
			this.data = array_list;
			this.activity = _activity;
            // Id of the logged-in user, compared with each event owner's id to decide who may
            // delete.
            this.loggedUserID = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_userId");

			this.layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			this.density = this.activity.getResources().getDisplayMetrics().density;
			this.calend = Calendar.getInstance();
			this.formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
			this.graph = new Graphics(this.activity);
			
			//typeface
			this.lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
			this.lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");

            this.creationDate = this.activity.getResources().getString(R.string.label_offer_creationDate);
			this.label_creato_da = activity.getResources().getString(R.string.creato_da) + " ";
            this.pd = SocialmaticProgressDialog.ctor(this.activity);
		} catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
			e.printStackTrace();
		}
	}

    /**
     * Same setup as the other constructor, also keeping the fragment so an emptied list can switch
     * it to its empty state.
     */
    public EventAdapter(Activity _activity, ArrayList<EventListItem> array_list, EventsListFragment fragment) {
        try {
            this.data = array_list;
            this.activity = _activity;
            this.loggedUserID = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_userId");

            this.layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.density = this.activity.getResources().getDisplayMetrics().density;
            this.calend = Calendar.getInstance();
            this.formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            this.graph = new Graphics(this.activity);

            //typeface
            this.lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            this.lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");

            this.creationDate = this.activity.getResources().getString(R.string.label_offer_creationDate);
            this.label_creato_da = activity.getResources().getString(R.string.creato_da) + " ";
            this.pd = SocialmaticProgressDialog.ctor(this.activity);
            this.fragment = fragment;
        } catch (Exception e) {
            Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
            e.printStackTrace();
        }


    }
	
	@Override
	public int getCount() {
		// Returns 0 when the list cannot be read, since the exception is caught and the initial
		// value kept.
		int conta = 0;
		try {
			conta = this.data.size(); 
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo getCount (" + e.toString() + ")");
		}
		return (conta);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View _vista, ViewGroup arg2) {
		try {
			// Stored in the field because ItemFields reads the item from there rather than from a
			// parameter.
			item = (EventListItem)this.data.get(pos);
			// Recycled rows already carry their holder in the tag, so widget lookup and font setup
			// happen only on inflation.
			if (_vista == null) {
				_vista = layout_inflater.inflate(R.layout._fragment_item_event, null);
				GenerateHolder(_vista);
				_vista.setTag(holder_item);
			} else {
				holder_item = (ViewHolder) _vista.getTag();
			}
			
			// Every row is rebound, including recycled ones, so all visible state is reset from
			// the current item.
			ItemFields(pos);
			
			return _vista;
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo getView (" + e.toString() + ")");
			e.printStackTrace();
		}
		// On failure the passed or freshly inflated view is returned unbound.
		return _vista;
	}

    /**
     * Only stores the flag; rows show the change the next time they are bound.
     */
    public void areMyEvents(boolean myEvents) {
        areMyEvents = myEvents;
    }

	/**Rimuove l'evento dalla lista quando la cancellazione va a buon fine*/
	@Override
    public void OnWSRequestComplete(Result res, int status, String action) {

        // The row is removed only when the status is 200, the action is the delete request and the
        // body is "Request OK"; for example a confirmed delete after tapping row 3 removes index
        // 3.
        if (status == 200 && action.equals("delete_event") && res.response.equalsIgnoreCase("Request OK")) {
            data.remove(mDeletePosition);
            notifyDataSetChanged();
            // Checked after removal, so deleting the only remaining event triggers the empty
            // state.
            if (this.fragment != null && data.size() == 0) this.fragment.setEmptyState();
        }
        // Runs for every response, successful or not.
        Generics.HideProgressDialog(pd);
    }

    @Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {}
	
	/**
	 * Funzione che gestisce i campi all'interno dell'item
	 * */
	private void ItemFields(int pos) {
		try {
			//Carica Immagine.
			String image_url = item.event.photo_url;
            // The image is cropped to 115 by 115, and the callback receives the progress bar for
            // the loading state.
            Picasso.with(activity).load(image_url)
                        .noFade()
						.resize(115,115)
						.centerCrop()
                        .into(holder_item.photo, new PicassoCallback(holder_item.photo, holder_item.progressBar));

            //Titolo o descrizione.
            holder_item.descrizione.setText(item.event.description);
            holder_item.titolo.setText(item.event.title);

            // starttime is in seconds; appending "000" turns it into milliseconds, e.g.
            // "1400000000" becomes 1400000000000. A value that does not parse leaves the date
            // empty, and the rest of the row is still bound.
            try {
                calend.setTimeInMillis(Long.valueOf(item.event.starttime+"000"));
                holder_item.data_creazione.setText(creationDate + formatter.format(calend.getTime()));
            } catch (NumberFormatException e) {
                holder_item.data_creazione.setText("");
            }

            holder_item.user.setText(item.owner.nickname);

            //Listener
            holder_item.main_linearlayout.setOnClickListener(new ItemDetailListener("event", item.event.event_id.toString(), "event", item.event.title));

            //Deletebtn
            // se l'utente loggato ha pubblicato l'evento ha la possibilita' di cancellarlo
            if(areMyEvents) {
                    // Ownership test ignores case when comparing the logged-in id with the owner
                    // id.
                    if (loggedUserID.equalsIgnoreCase(item.owner.userinfo_id)) {

                        // Tag packs event id and row position, e.g. event 42 at row 3 becomes
                        // "42<>3", later split by DeleteListener.
                        holder_item.deleteBtn.setTag(item.event.event_id + "<>" + String.valueOf(pos));
                        holder_item.deleteBtn.setOnClickListener(new DeleteListener());
                        holder_item.button_container.setVisibility(View.VISIBLE);
                    } else {
                        // Hidden explicitly because a recycled row may still show the button from
                        // a previous owner's event.
                        holder_item.button_container.setVisibility(View.GONE);
                    }
                }else {
                    holder_item.button_container.setVisibility(View.GONE);
                }

		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo ItemFields (" + e.toString() + ")");
			e.printStackTrace();
		}
	}
	
	/**
	 * Metodo che genera l'holder
	 * */
	private void GenerateHolder(View vista) {
		try {
			// A new holder is made only for newly inflated views and is stored as their tag by
			// getView.
			holder_item = new ViewHolder();
			holder_item.photo = (ImageView)vista.findViewById(R.id.photo_image);
			holder_item.titolo = (TextView)vista.findViewById(R.id.titolo);
            holder_item.descrizione = (TextView)vista.findViewById(R.id.descrizione);
            holder_item.data_creazione = (TextView)vista.findViewById(R.id.data_creazione);
            holder_item.user = (TextView)vista.findViewById(R.id.user);
            holder_item.main_linearlayout = (LinearLayout)vista.findViewById(R.id.main_linearlayout);
            holder_item.progressBar = (ProgressBar)vista.findViewById(R.id.progressBar);
            holder_item.button_container = (LinearLayout)vista.findViewById(R.id.button_container);
            holder_item.deleteBtn = (Button)vista.findViewById(R.id.delete_event_btn);

			//Grassetti
            View[] view_bold = {holder_item.titolo, holder_item.user};
			// Fonts are applied once per inflated row, not on each rebind.
			graph.SetFontRunOnce(view_bold, -1, this.lucidaBold, "setpaint");

			//Non grassetti
            View [] view_lucidaRegularFont = {holder_item.descrizione, holder_item.data_creazione, holder_item.deleteBtn};
            graph.SetFontRunOnce(view_lucidaRegularFont, -1, this.lucidaRegular, "setpaint");
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo GenerateHolder (" + e.toString() + ")");
			e.printStackTrace();
		}
	}
	
	/**
	 * Listener che apre il dettaglio dell'evento
	 * */
	private class ItemDetailListener implements View.OnClickListener {
		/**
		 * Defaults are overwritten by the constructor on every instance.
		 */
		private String type = "photo";
		private String item_id ="";
		private String object = "";
		private String titolo = "";
		
		public ItemDetailListener (String _type, String _item_id, String _object, String _titolo) {
			this.type = _type;
			this.item_id = _item_id;	
			this.object = _object;
			this.titolo = _titolo;
		}
		@Override
		public void onClick(View vista) {
			try {
				if (DEBUG) Log.d(TAG, "onClick ItemDetailListener");
				
				Intent intent;
				Bundle bundle;
					// The detail screen receives the event id, object type and title as extras.
					intent = new Intent(activity, EventDetailActivity.class);
					bundle = new Bundle();
					bundle.putString("item_id", this.item_id);
					bundle.putString("object_type", this.object);
					bundle.putString("titolo", this.titolo);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					// Zero resources replace the default transition, so the detail screen opens
					// without animation.
					activity.overridePendingTransition(0, 0);
			} catch (Exception e) {
				Log.e(TAG, "Errore nel metodo ItemDetailListener (" + e.toString() + ")");
			}
		}
	}

    private class DeleteListener implements View.OnClickListener {
        public void onClick(View v) {
            // For a tag "42<>3" this yields id "42" and position 3; the position is the one
            // recorded when the row was last bound.
            String[] aryTag = v.getTag().toString().split("<>");
            String offerId = aryTag[0];
            String position = aryTag[1];
            mDeletePosition = Integer.parseInt(position);
            ShowDeleteAlertDialog(offerId);
        }
    }

    /**
     * The dialog only sets up the choice; nothing is sent until the delete button is pressed.
     */
    private void ShowDeleteAlertDialog(final String eventId){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle("Socialmatic");
        alertDialog.setMessage(activity.getString(R.string.sure_to_delete_event_str));

        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the neutral button, labelled delete, starts the request; any other button
                // falls through and the dialog closes.
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        deleteEvent(eventId);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        alertDialog.setNeutralButton(activity.getString(R.string.button_delete_str), OkClick);
        // The positive slot carries the cancel label; the switch has no case for it, so it only
        // dismisses.
        alertDialog.setPositiveButton(activity.getString(R.string.cancel_str), OkClick);
        alertDialog.show();

    }

    private void deleteEvent(String eventId) {
        String base = activity.getString(R.string.socialmatic_base_url);
        String remaining_url = activity.getString(R.string.delete_event_url);

        // Full endpoint is the base URL string followed by the delete path string.
        String query_url = base + remaining_url;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("eventID", eventId));

        // The action name "delete_event" is what OnWSRequestComplete checks before removing the
        // row.
        WebServiceUtilities.callClassicalPostMethod(this, pd, "delete_event", activity, query_url, nameValuePairs);
    }

	/**
	 * Holder utilizzata per l'item della lista
	 * */
	static class ViewHolder {
        public ImageView photo;
        public TextView titolo;
        public TextView autore;
        public LinearLayout main_linearlayout;
        public LinearLayout button_container;
        public TextView label_autore;
        public TextView descrizione;
        public TextView data_creazione;
        public TextView user;
        public ProgressBar progressBar;
        public Button deleteBtn;
	}
}// Fine classe
