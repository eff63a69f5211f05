/*
 * Shows a list of offers and lets the viewer close, reopen or delete the offers they own, telling
 * the server through POST requests. getView inflates or reuses a row, GenerateHolder binds the
 * row's child views into the shared holder field, and CreateView fills that holder from the offer
 * at the position. A row click opens the detail screen. Clicks on the close and delete buttons
 * store their target in fields (opn_btn, opn_offer_id, mDeletePosition) that OnWSRequestComplete
 * reads when the reply arrives, so each reply is matched to the latest click. One progress dialog
 * goes with every request and is hidden in the reply handler.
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
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.OfferItemList;
import com.jalrorix.interfaces.Result;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.offers.OffersListFragment;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own web-service callback: both requests pass this adapter to WebServiceUtilities,
 * and the caller code tells the two replies apart.
 */
public class MyOfferAdapter extends BaseAdapter implements WebService.WebServiceCallbackInterface {
    private static final String TAG = "MyOfferAdapter";
	private Graphics graph;
	private Activity mainActivity;
	private LayoutInflater layout_inflater=null;
	private ArrayList<OfferItemList> data=new ArrayList<OfferItemList>();
	private Drawable styleItemWhite;
	private Drawable styleItemGray;
	private float density;
	private Typeface lucidaRegular;
	private Typeface lucidaBold;
	/**
	 * Holds the holder of the row being filled. getView sets it before calling CreateView, so
	 * CreateView only works right after getView has run.
	 */
	private ViewHolder holder;

	private DateFormat dateFormat;
	private Date convertedDate;
	private String label_expiry;
	private String label_creationDate;
	/**
	 * Static, so it is shared by all instances. It is set from the delete button's tag before the
	 * dialog opens, and it is the index removed when the delete succeeds.
	 */
	private static int mDeletePosition;
	private ProgressDialog pd;
	private String open_str;
	private String close_str;
	/**
	 * ws_str_open and ws_str_close are both the operation sent to the server and the tag stored on
	 * the close button. OnWSRequestComplete compares the tag with ws_str_open to learn which way
	 * the offer flipped.
	 */
	private static String ws_str_open="open";
	private static String ws_str_close="close";
	/**
	 * Set per row in CreateView and copied into the close button's tag. A row the viewer does not
	 * own leaves it unchanged, so that row's hidden button gets the value from the last owned row.
	 */
	private String ws_call="";
	/**
	 * opn_btn and opn_offer_id remember the last close button clicked and its offer id until the
	 * server's reply arrives.
	 */
	private Button opn_btn;
	private String opn_offer_id;
	private String curr_text_view;
	private String userId;
	
	private OffersListFragment fragment;
	private static final boolean DEBUG = true;
	
	/**
	 * All set-up runs in one try block. If a step throws, the error is logged and the later fields
	 * keep their defaults. This form leaves fragment null, so emptying the list never switches a
	 * fragment to its empty state.
	 */
	public MyOfferAdapter(Activity activity, ArrayList<OfferItemList> array_list) {
		try {
			data=array_list;
			mainActivity = activity;
			layout_inflater=(LayoutInflater) (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)); 
            density = activity.getResources().getDisplayMetrics().density;
            holder=new ViewHolder();
            dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            convertedDate = new Date();
            graph=new Graphics(activity);
            lucidaRegular= Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            lucidaBold= Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
            styleItemWhite = MyOfferAdapter.this.mainActivity.getResources().getDrawable(R.drawable.style_container_offer_item_white);
            styleItemGray =  MyOfferAdapter.this.mainActivity.getResources().getDrawable(R.drawable.style_container_offer_item_gray);
            label_expiry=MyOfferAdapter.this.mainActivity.getResources().getString(R.string.label_offer_limitation);
            label_creationDate=MyOfferAdapter.this.mainActivity.getResources().getString(R.string.label_offer_creationDate);
            pd=SocialmaticProgressDialog.ctor(activity);
            open_str=activity.getString(R.string.button_open_myoffer_str);
    		close_str=activity.getString(R.string.button_close_myoffer_str);
            // Rows whose owner id matches this value, ignoring case, get the close and delete
            // buttons.
            userId=User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");
		} catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore ("+e.toString()+")");
		}
	}

    /**
     * Same set-up as the first constructor, plus the fragment that is told when a delete empties
     * the list.
     */
    public MyOfferAdapter(Activity activity,
            ArrayList<OfferItemList> array_list, OffersListFragment fragment) {

        try {
            data = array_list;
            mainActivity = activity;
            layout_inflater = (LayoutInflater) (activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            density = activity.getResources().getDisplayMetrics().density;
            holder = new ViewHolder();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            convertedDate = new Date();
            graph = new Graphics(activity);
            lucidaRegular = Typeface.createFromAsset(activity.getAssets(),
                    "fonts/LucidaGrandeRegular.ttf");
            lucidaBold = Typeface.createFromAsset(activity.getAssets(),
                    "fonts/LucidaGrandeBold.ttf");
            styleItemWhite = MyOfferAdapter.this.mainActivity.getResources()
                    .getDrawable(R.drawable.style_container_offer_item_white);
            styleItemGray = MyOfferAdapter.this.mainActivity.getResources()
                    .getDrawable(R.drawable.style_container_offer_item_gray);
            label_expiry = MyOfferAdapter.this.mainActivity.getResources()
                    .getString(R.string.label_offer_limitation);
            label_creationDate = MyOfferAdapter.this.mainActivity.getResources()
                    .getString(R.string.label_offer_creationDate);
            pd = SocialmaticProgressDialog.ctor(activity);
            open_str = activity.getString(R.string.button_open_myoffer_str);
            close_str = activity.getString(R.string.button_close_myoffer_str);
            userId = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");

            this.fragment = fragment;
        } catch (Exception e) {
            Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
        }
    }
	
	/**
	 * Returns 0 when data is null, because the size call then throws and the exception is caught.
	 */
	public int getCount() {
		int piccolo=0;
		try {
			piccolo=data.size();
		} catch (Exception e) {
			Log.e(TAG, "Errore nel metodo getCount ("+e.toString()+")");
		}
		return piccolo;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside data.
	 */
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	private View vista=null;
	/**
	 * A recycled row already carries its holder in its tag, so only new rows pay for the
	 * findViewById lookups and the font setup. Any exception while filling a row is logged, and
	 * the row is returned as it stands.
	 */
	public View getView(int pos, View vista, ViewGroup parent) {
		try {
		    if (vista == null){
		        vista=layout_inflater.inflate(R.layout.my_offer_item, null);
		        GenerateHolder(vista);
		        vista.setTag(holder);  
		    } else {
		        holder = (ViewHolder) vista.getTag();
		    }
		    CreateView(pos);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		
		return vista; 
		
	}
 
	/**
	 * Caches one row's child views so CreateView can set them without searching the view tree
	 * again.
	 */
	static class ViewHolder {
		LinearLayout main_linearlayout;
	    ImageView photo_image;
	    TextView title_textview;
	    TextView owner_textview;
	    TextView price_textview;
	    TextView expiry_textview;
	    Button close_btn;
	    ProgressBar progressBar;
        Button delete_btn;
	}
	
	private void GenerateHolder(View vista) {
            holder = new ViewHolder();
            holder.main_linearlayout= (LinearLayout) vista.findViewById(R.id.main_linearlayout);
            holder.photo_image= (ImageView) vista.findViewById(R.id.imageview);
            holder.progressBar=(ProgressBar) vista.findViewById(R.id.progressBar);
            holder.title_textview=(TextView) vista.findViewById(R.id.title_textview);
            holder.owner_textview=(TextView) vista.findViewById(R.id.owner_textview);
            holder.price_textview=(TextView) vista.findViewById(R.id.price_textview);
            holder.expiry_textview=(TextView) vista.findViewById(R.id.expiry_textview);
    		holder.close_btn=(Button) vista.findViewById(R.id.close_btn);
            holder.delete_btn = (Button) vista.findViewById(R.id.delete_btn);
            // impostazione font
            View[] itemBoldMyOfferList = new View[]{holder.title_textview,holder.price_textview};
            // Title and price get the bold face and owner and expiry the regular one. This runs
            // only when a row is inflated, so recycled rows keep their fonts.
            graph.SetFontRunOnce(itemBoldMyOfferList, -1,lucidaBold,"setpaint");    	
            View[] itemRegularMyOfferList = new View[]{holder.owner_textview,holder.expiry_textview};
            graph.SetFontRunOnce(itemRegularMyOfferList, -1,lucidaRegular,"setpaint");
    }
	
	/**
	 * Fills the row in the holder field from data at pos: the text, the photo, the owner-only
	 * buttons and the row's click target. Visibility, tags and listeners are set again on each
	 * call because a recycled row still carries the previous offer's settings.
	 */
	private void CreateView(int pos) {

		String creationDate = "";
		String expiry = "";
			// Imposto le info nell'item
			OfferItemList item=data.get(pos);

			String title=item.offer.title; 
		    holder.title_textview.setText(title);
		    
		    String owner=item.owner.nickname;
		    holder.owner_textview.setText(owner);
		    
		    String price=item.offer.price;
		    // The currency is appended with no separator, so price "10" with currency "EUR" shows
		    // "10EUR".
		    price = price + item.offer.currency;
		    holder.price_textview.setText(price);
		    // Limited offers show "While stocks last" as text and otherwise their expiration date.
		    // Unlimited offers show their creation date. Dates arrive as epoch seconds:
		    // "1400000000" becomes 1400000000000 ms. The date is formatted as yyyy-MM-dd HH:mm:ss
		    // in the default time zone. A non-numeric value is logged and leaves the date empty.
		    try {
			    if(item.offer.limited.equals("Yes")) {
			    	if (item.offer.limit_type.equals("While stocks last")) {
			    		holder.expiry_textview.setText(item.offer.limit_type);
			    	}
			    	else {  
				    	Date time=new Date(Long.parseLong(item.offer.expiration_date) * 1000);
				    	String data=dateFormat.format(time);
				    	expiry = expiry + data;
				    	holder.expiry_textview.setText(expiry); 
			    	}
			    }else {
			    	Date time=new Date(Long.parseLong(item.offer.creation_date) * 1000);
			    	String data=dateFormat.format(time);
			    	creationDate = creationDate + data.toString();
			    	holder.expiry_textview.setText(creationDate);
			    }
		    } catch (NumberFormatException e) {
		    	Log.e(TAG, e.toString());
		    	holder.expiry_textview.setText("");
		    }

		   String image_url=item.offer.photo_url;
	    	image_url.replace("https:", "http:");
	        // Picasso loads the photo resized to 115 by 115 pixels and center-cropped. The
	        // callback receives this row's image view and progress bar.
	        Picasso.with(mainActivity)
	              .load(image_url)
	              .noFade()
	              .resize(115,115)
	              .centerCrop()
	              .into((ImageView)holder.photo_image,new PicassoCallback(holder.photo_image, holder.progressBar));
	        
	        Log.d(TAG, "offerta aperta? " + item.offer.closed);

            // The compare ignores case, so ids that differ only in letter case count as the same
            // user.
            if (!item.owner.userinfo_id.equalsIgnoreCase(userId)) {
                    // Nascondo il bottone, poiché non dovrei essere autorizzato
                    // alla cancellazione
                    holder.close_btn.setVisibility(View.GONE);
                    holder.delete_btn.setVisibility(View.GONE);                

            } else {
                // Visualizzo il bottone, poiché l'utente è autorizzato alla
                // cancellazione
                holder.close_btn.setVisibility(View.VISIBLE);
                holder.delete_btn.setVisibility(View.VISIBLE);

                /**
                 * Il testo sul bottone dipende dallo stato dell'offerta
                 * (open o close)
                 */
                                if (item.offer.closed) {
                                    holder.close_btn.setText(open_str);
                                    ws_call = ws_str_open;
                                } else {
                                    holder.close_btn.setText(close_str);
                                    ws_call = ws_str_close;
                                }
                            }
                      
                    // The tag carries the operation to send, which is the reverse of the offer's
                    // state: a closed offer gets "open" and an open one gets "close".
                    holder.close_btn.setTag(ws_call);
                    holder.close_btn.setOnClickListener(new CloseBtnListener(
                            data.get(pos).offer.offer_id.toString()));
                    // The offer id and the row position are packed into one tag with "<>" between
                    // them. For example, offer 42 at row 3 becomes "42<>3", and the delete
                    // listener splits it back.
                    holder.delete_btn.setTag(item.offer.offer_id + "<>"
                            + String.valueOf(pos));
                    holder.delete_btn
                            .setOnClickListener(new deleteOfferBtnClickListener());

        // ItemDetailListener does not store its first argument, and every row sends the object
        // type "classified".
        holder.main_linearlayout.setOnClickListener(new ItemDetailListener("offer",item.offer.offer_id.toString(),"classified",item.offer.title));
        
	 }
	
	
	/**
	 * Starts OfferDetailActivity with the offer id, object type and title, passed as extras under
	 * item_id, object_type and titolo.
	 */
	private class ItemDetailListener implements View.OnClickListener{
		private String item_id="";
		private String object="";
		private String titolo="";
		public ItemDetailListener(String _type,String _item_id,String _object,String _titolo){
			item_id=_item_id;
			object=_object;
			titolo=_titolo;
		}
		@Override
		public void onClick(View vista) {
			try {
	      	 	Log.d(TAG, "onClick ItemDetailListener");
	      	 	Intent i = new Intent(mainActivity, OfferDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("item_id", item_id);
				b.putString("object_type", object);
				b.putString("titolo", titolo);
				i.putExtras(b);
	            mainActivity.startActivity(i);
	            
	        } catch (Exception e) {
	        	Log.e(TAG,"Errore nel metodo ItemDetailListener ("+e.toString()+")");
	        } 
			
		}
		
	}
	
    /**
     * Posts classifiedID to the delete URL built from two string resources. The reply comes back
     * to OnWSRequestComplete under the caller code "delete_offer".
     */
    private void deleteOffer(String offerId) {
        String queryUrl = mainActivity.getString(R.string.socialmatic_base_url)
                + mainActivity.getString(R.string.delete_offer_url);
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
        nameValuePair.add(new BasicNameValuePair("classifiedID", offerId));
        WebServiceUtilities.callClassicalPostMethod(this, pd, "delete_offer",
                mainActivity, queryUrl, nameValuePair);
    }
    
    private void ShowDeleteAlertDialog(final String eventId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);

        // Setting Dialog Title
        alertDialog.setTitle("Socialmatic");

        // Setting Dialog Message
        alertDialog
                .setMessage(mainActivity.getString(R.string.sure_to_delete_offer_str));

        // One listener serves both buttons. Only the neutral button, labelled delete, sends the
        // request; the positive cancel button just dismisses the dialog.
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) { // delete

                    deleteOffer(eventId);
                }
            }
        };
        alertDialog.setNeutralButton(mainActivity.getString(R.string.button_delete_str),
                OkClick);

        alertDialog.setPositiveButton(mainActivity.getString(R.string.cancel_str), OkClick);

        alertDialog.show();
    }
    
    class deleteOfferBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Splitting "42<>3" gives offer id 42 and position 3. The position is saved before the
            // dialog opens, so it must still point at the same offer when the delete reply
            // arrives.
            String[] aryTag = v.getTag().toString().split("<>");
            String offerId = aryTag[0];
            String position = aryTag[1];

            mDeletePosition = Integer.parseInt(position);

            ShowDeleteAlertDialog(offerId);

        }

    }
    
    class CloseBtnListener implements View.OnClickListener {
        private String offerId;

        public CloseBtnListener(String offerId) {
            this.offerId = offerId;
        }

        @Override
        public void onClick(View v) {

            // The clicked button and its offer are kept in fields because the reply handler must
            // update this exact button after the request returns.
            opn_btn = (Button) v;
            opn_offer_id = offerId;
            // The tag is read at click time, so it already reflects any flip made by an earlier
            // successful reply.
            String offer_str = (String) opn_btn.getTag();

            curr_text_view = offer_str;

            openOrCloseOffer(offerId, curr_text_view);

        }

    }
    
    /**
     * Sends classifiedID and operation ("open" or "close") to the URL built from two string
     * resources. The reply arrives under the caller code "close_open_offer".
     */
    private void openOrCloseOffer(String offerId, String operation) {
        String queryUrl = mainActivity.getString(R.string.socialmatic_base_url)
                + mainActivity.getString(R.string.close_open_offer_url);
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
        nameValuePair.add(new BasicNameValuePair("classifiedID", offerId));
        nameValuePair.add(new BasicNameValuePair("operation", operation));
        Log.d(TAG, queryUrl + "," + offerId + "," + operation);
        WebServiceUtilities.callClassicalPostMethod(this, pd, "close_open_offer",
                mainActivity, queryUrl, nameValuePair);
    }
    
    /**
     * Only 200 responses are handled, and the progress dialog is hidden in every case. Other
     * codes and exceptions are just logged.
     */
    public void OnWSRequestComplete(Result res, int responseCode, String callerCode){
        try {
            if (responseCode == 200) {
                if (callerCode.equals("delete_offer")){
                    if (res.response.equalsIgnoreCase("Request OK")) {
                        // Removes the row saved at click time, then notifyDataSetChanged redraws
                        // the list. An empty list switches the fragment to its empty state when
                        // one was given.
                        data.remove(mDeletePosition);
                        this.notifyDataSetChanged();
                        if (fragment != null && data.size() == 0) {
                            fragment.setEmptyState();
                        }
                    }
                } else if (callerCode.equals("close_open_offer")) {
                    if (res.response.equalsIgnoreCase("Request OK")) {
                        // The tag still holds the operation just sent. After a successful "open",
                        // the button shows close_str with tag "close", and the reverse after a
                        // "close".
                        if (opn_btn.getTag().toString().equalsIgnoreCase(ws_str_open)) {
                            opn_btn.setText(close_str);
                            opn_btn.setTag(ws_str_close);
                        } else {
                            opn_btn.setText(open_str);
                            opn_btn.setTag(ws_str_open);
                        }
                        // The offer keeps its new state too: each redraw rebuilds the button from it.
                        for (OfferItemList item : data) {
                            if (item.offer.offer_id.equals(opn_offer_id)) {
                                // After a reopen the tag is now "close", so closed becomes false;
                                // after a close the tag is "open", so closed becomes true.
                                item.offer.closed = opn_btn.getTag().toString().equalsIgnoreCase(ws_str_open);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo OnWSRequestComplete di delete message ("+e.toString()+")");
            e.printStackTrace();
        } finally {
            Generics.HideProgressDialog(pd);
        }
    }
    
    /**
     * Required by the callback interface; this adapter ignores flow results.
     */
    public void OnWSFlowRequestComplete(Flow[] array_flow, int responseCode, String callerCode, String objectId){
    }
    
}
