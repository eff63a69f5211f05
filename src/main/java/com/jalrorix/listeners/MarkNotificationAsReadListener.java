/*
 * Marks one notification as read on the server when clicked, then updates the screen according to
 * the notification type. Both onClick and clicked create the inner MarkNotificationAsRead, whose
 * constructor posts the notification id and object id through WebServiceUtilities and registers
 * itself as the callback. On a 200 response, FOLLOWER_TYPE only hides the badge, while
 * GENERAL_NOTIFICATION whitens the row, flags the adapter item as mitigated, and opens the photo,
 * offer or event detail screen chosen by typeOfItemActionPerformed. The progress dialog exists
 * only when a constructor received progress_bar as true, and it is handed to the hide call after
 * every response.
 */
package com.jalrorix.listeners;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrorix.adapters.PhotoNotificationAdapter;
import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MarkNotificationAsReadListener implements View.OnClickListener
{
	
	private String notificationID = "";
	
	private Activity activity = null;
	
	/**
	 * Id of the notified item; it is sent as objectID and passed on as item_id to the detail
	 * screen.
	 */
	private String photoID = "";
	
	/**
	 * Viste da mitigare quando arriva la risposta affermativa
	 */
	private ViewGroup viewToMitigate;
	
	/**
	 * Tipo di notifica
	 */
	private String type;
	
	private LinearLayout badge;
	
	public static final String PHOTO_MOVED_TYPE_NOTIFICATIONS = "photo_moved";
	
	public static final String LIKE_TYPE_NOTIFICATIONS = "liked";

	public static final String COMMENTED_TYPE_NOTIFICATIONS = "commented";

	public static final String COMMENTED_COMMENTED_TYPE_NOTIFICATIONS = "commented_commented";
	
	public static final String COMMENTED_MENTION_TYPE_NOTIFICATIONS = "commented_mention";
	
	public static final String PHOTOSEEN_TYPE_NOTIFICATIONS = "photo_seen";
	
	public static final String PHOTOSEEN_SEEN_TYPE_NOTIFICATIONS = "photo_seen_seen";
	
	public static final String LIST_NOTIFICATIONS = "LIST_NOTIFICATIONS";

	/**
	 * Tipo di notifica del FOLLOWER: nasconde solo il badge
	 */
	public static final String FOLLOWER_TYPE = "mark_notification_as_read_follower";
	
	/**
	 *  Tipo di notifica generica: apre il dettaglio dell'elemento
	 */
	public static final String GENERAL_NOTIFICATION = "general_notification";
	
	/**
	 * Main item kind, compared case-insensitively with PHOTO_MAIN_TYPE, OFFER_MAIN_TYPE and
	 * EVENT_MAIN_TYPE; it is also passed to the post helper as the action name.
	 */
	private String typeOfItemActionPerformed;
	
	/**
	 * Created only when progress_bar is true; otherwise it stays null.
	 */
	private SocialmaticProgressDialog progress_dialog;
	private boolean progress_bar = false;
	
	public static final String PHOTO_MAIN_TYPE="PHOTO";
	public static final String OFFER_MAIN_TYPE="OFFER";
	public static final String EVENT_MAIN_TYPE="EVENT";
	
	/**
	 * Index of this notification in pna.data, flagged as mitigated when a general notification
	 * succeeds.
	 */
	private int position;
	PhotoNotificationAdapter pna;
	/**
	 * Optional; forwarded to the detail screen only when it is non-null.
	 */
	private String commentID;
	
	public MarkNotificationAsReadListener(String notificationID, Activity activity,  String photoID, ViewGroup viewToMitigate, String type, String typeOfItemActionPerformed, int position, PhotoNotificationAdapter pna)
	{
		this.notificationID = notificationID;
		this.activity = activity;
		this.photoID = photoID;
		this.viewToMitigate = viewToMitigate;
		this.type = type;
		this.typeOfItemActionPerformed = typeOfItemActionPerformed;
		badge = null;
		this.position = position;
		this.pna = pna;
	}
	
	/**
	 * Same as the first form, plus an optional progress dialog built for the activity.
	 */
	public MarkNotificationAsReadListener(String notificationID, Activity activity,  String photoID, ViewGroup viewToMitigate, String type, String typeOfItemActionPerformed, int position, PhotoNotificationAdapter pna, boolean progress_bar)
	{
		this.notificationID = notificationID;
		this.activity = activity;
		this.photoID = photoID;
		this.viewToMitigate = viewToMitigate;
		this.type = type;
		this.typeOfItemActionPerformed = typeOfItemActionPerformed;
		badge = null;
		this.position = position;
		this.pna = pna;
		this.progress_bar = progress_bar;
		if(progress_bar)
			progress_dialog = new SocialmaticProgressDialog(activity);
	}
	
	public MarkNotificationAsReadListener(String notificationID, Activity activity,  String photoID, ViewGroup viewToMitigate, String type, String typeOfItemActionPerformed, int position, PhotoNotificationAdapter pna, boolean progress_bar, String commentID)
	{
		this.notificationID = notificationID;
		this.activity = activity;
		this.photoID = photoID;
		this.viewToMitigate = viewToMitigate;
		this.type = type;
		this.typeOfItemActionPerformed = typeOfItemActionPerformed;
		badge = null;
		this.position = position;
		this.pna = pna;
		this.progress_bar = progress_bar;
		if(progress_bar)
			progress_dialog = new SocialmaticProgressDialog(activity);
		this.commentID = commentID;
	}
	
	
	/**
	 * Badge form: viewToMitigate, pna and position are left unset, so only the FOLLOWER_TYPE path
	 * works without them.
	 */
	public MarkNotificationAsReadListener(String notificationID, Activity activity,  String photoID, LinearLayout badge, String type, String typeOfItemActionPerformed)
	{
		this.notificationID = notificationID;
		this.activity = activity;
		this.photoID = photoID;
		this.type = type;
		this.typeOfItemActionPerformed = typeOfItemActionPerformed;
		this.badge = badge;
	}
	/**
	 * Has the same effect as a click, for callers that have no view.
	 */
	public void clicked()
	{
		new MarkNotificationAsRead(notificationID,photoID,activity);
	}

	@Override
	public void onClick(View v)
	{
		new MarkNotificationAsRead(notificationID,photoID,activity);
	}

	class MarkNotificationAsRead implements WebService.WebServiceCallbackInterface{
	
		public MarkNotificationAsRead(String notificationID,String photoID, Activity activity)
		{
			String queryUrl = activity.getString(R.string.socialmatic_base_url) + activity.getString(R.string.mark_notification);	
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("notificationID", notificationID));
			nameValuePairs.add(new BasicNameValuePair("objectID",photoID));
			
			// Posts the request with the progress dialog, and with typeOfItemActionPerformed as
			// the action label; the response comes back to OnWSRequestComplete.
			WebServiceUtilities.callClassicalPostMethod(this, progress_dialog, typeOfItemActionPerformed, activity, queryUrl, nameValuePairs);
		}

		@Override
		public void OnWSRequestComplete(Result res, int status,	String action)
		{
			if (status == 200)
			{
				// Type checks ignore case; a type that matches neither constant changes nothing on
				// screen.
				if(type.equalsIgnoreCase(FOLLOWER_TYPE)){
				if(badge != null)
					badge.setVisibility(View.GONE); //disable active badge
			
				}
				else if(type.equalsIgnoreCase(GENERAL_NOTIFICATION)){
					
					// Paints the row white to show it is read; this path needs viewToMitigate and
					// pna, so it requires one of the first three constructors.
					viewToMitigate.setBackgroundColor(Color.parseColor("#ffffff"));
					
		        	Class activityToOpen = null;
		        	String item_id = null;
					String object_type = null;
					String titolo = "";
					
		        	// Only photos use the fixed object type album_photo; offers and events pass
		        	// the main type string itself, such as OFFER.
		        	if(typeOfItemActionPerformed.equalsIgnoreCase(PHOTO_MAIN_TYPE))
		        	{
		        		item_id = photoID;
		        		object_type = "album_photo";
		        		activityToOpen = PhotoDetailActivity.class;
		        	}
		        	else if (typeOfItemActionPerformed.equalsIgnoreCase(OFFER_MAIN_TYPE))
		        	{
		        		activityToOpen = OfferDetailActivity.class;  
		        		item_id = photoID;
		        		object_type = typeOfItemActionPerformed;
		        	}
		        	else if (typeOfItemActionPerformed.equalsIgnoreCase(EVENT_MAIN_TYPE))
		        	{
		        		activityToOpen = EventDetailActivity.class;  
		        		item_id = photoID;
		        		object_type = typeOfItemActionPerformed;
		        	}
		        	
		        	// Set before the activity opens, even when no detail screen matches, so the
		        	// adapter row stays marked as read.
		        	pna.data.get(position).mitigated = "1";

		        	// An unrecognised main type marks the row as read but opens nothing.
		        	if(activityToOpen != null)
		        	{
			        	Intent i = new Intent(activity,activityToOpen);  

				        Bundle bundle = new Bundle();
			        
				        bundle.putString("item_id", item_id);
				        bundle.putString("object_type", object_type);
				        bundle.putString("titolo", titolo);  
				        // A fixed caller tag that identifies this listener in the extras.
				        bundle.putString("activityCall", "MarkNotificationAsReadListener");  
				        if(commentID!=null)
				        	bundle.putString("commentID", commentID);

				        i.putExtras(bundle);
			       
				        activity.startActivity(i);
				        activity.overridePendingTransition(0, 0);
		        	}
					
				}
			}
			// Reached for every response, whether or not the status was 200.
			Generics.HideProgressDialog(progress_dialog);
		}
		@Override
		public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
				String action, String action_id) {
			
		}
		
	}

}
