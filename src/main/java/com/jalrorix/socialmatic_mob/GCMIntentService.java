/*
 * Receives push messages through the GCM base service, turns each payload into a system
 * notification and passes parsed items on to open screens as broadcasts. onMessage hands the raw
 * "message" string to generateNotification, which parses it as JSON. A service_message goes
 * straight to sendServicePN. Otherwise each recognised item in notifications_payload adds a
 * localized line, the first group also picks the large icon and broadcasts photo, message or
 * follower objects, and after the last group sendPushNotification posts one combined notification.
 * The static myBitmap is written during parsing and read by sendPushNotification, so parsing must
 * finish first.
 */
package com.jalrorix.socialmatic_mob;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.net.Uri;

import com.jalrorix.follow.FollowListFragment;
import com.jalrorix.interfaces.Follower;
import com.jalrorix.interfaces.Message;
import com.jalrorix.interfaces.PhotoNotification;
import com.jalrorix.interfaces.Poster;
import com.jalrorix.messages.StaticConversationsVariables;
import com.jalrorix.photonotification.PhotoNotificationFragment;
import com.jalrorix.user.User;
import com.jalrorix.utilities.BroadcastUtilities;
import com.jalrorix.utilities.CommonUtilities;
import com.jalrorix.tools.ServerUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Suppresses lint's API-level checks for the whole class, covering the Notification.Builder,
 * BigTextStyle and TaskStackBuilder calls below.
 */
@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Id for payload notifications. They are posted together with a tag, so notifications sharing
	 * a tag replace each other while different tags stack.
	 */
	private static final int CLASSICAL_PUSH_NOTIFICATIONS = 0;
	/**
	 * Fixed id for server announcements, which are posted without a tag.
	 */
	private static final int SERVICE_PUSH_NOTIFICATIONS = 1;
	/**
	 * Large icon for the next payload notification. It is static so parsing can set it and
	 * sendPushNotification can read it, and it keeps its last value across messages when no new
	 * icon is chosen.
	 */
	private static Bitmap myBitmap;
	/**
	 * Drawable resource id of the gender-based default avatar chosen most recently.
	 */
	private static int profilePhotoLastUserDrw;
	/**
	 * Set to true when an event_create item arrives. It is public and static so other code can
	 * read it, and this class does not reset it.
	 */
	public static boolean new_event = false;
	/**
	 * Set to true when a classified_new item arrives, in the same way as new_event.
	 */
	public static boolean new_offer = false;

	public GCMIntentService() {
		super("<GCM_SENDER_ID>");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Called by the base service once registration succeeds; the id is forwarded unchanged.
		ServerUtilities.Register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Called after unregistration; the same id goes to ServerUtilities.unregister.
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The whole payload arrives as one JSON string under the "message" extra, and
		// generateNotification parses it.
		String message = intent.getExtras().getString("message");
		CommonUtilities.displayMessage(context, message);

		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Defers to the base class, whose boolean return tells the library whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String msg) {
		
		// The stored user id gates all processing: if it is empty, the push is dropped without
		// parsing or notifying.
		String userIDLogged = User.GetDataWithKeyAndEncrypt(context, "SocialMatic_userId");
		
		if(!userIDLogged.equals("")){
		
			// One parser serves the outer payload and every nested "parameters" value, which
			// arrives as text and has to be parsed again.
			JSONParser parser = new JSONParser();
			// Tag for the final notification. It stays null unless a photo or message item in the
			// first group sets it, and in that case null is passed to notify.
			String tagPush = null;
		
			try {
				JSONObject jsonObject = (JSONObject) parser.parse(msg);
				// A non-null service_message key marks a server announcement, which is handled
				// apart from the grouped payload.
				if(jsonObject.get("service_message")!=null){
					
					String from_name = jsonObject.get("from_name").toString();
					String subject = jsonObject.get("subject").toString();
					String body = jsonObject.get("body").toString();
					
					// Argument order matters: from_name becomes the title, subject the content
					// text, and body only reaches the screen that opens.
					sendServicePN(context,from_name,subject,body);
				}
				else{
				
				// An array of arrays: the outer one holds groups and each group holds notification
				// objects. An empty outer array never reaches the posting step, so nothing is
				// shown.
				JSONArray jsonArray = (JSONArray) jsonObject
						.get("notifications_payload");
	
				String msgNotifica;
				// Collects one line per recognised item across all groups; the single notification
				// shows them joined by newlines.
				msgNotifica = "";
				int dim = jsonArray.size();
				for (int i = 0; i < jsonArray.size(); i++) {
	
					JSONArray jsonAry = (JSONArray) jsonArray.get(i);

					for (Object jsonObj : jsonAry) {
						
						// Reset for each item; they decide which broadcast, if any, the first
						// group sends for it.
						boolean isAPhotoNotification = false;
						boolean isAMessageNotification = false;
						boolean isAFollowerNotification = false;
						
						JSONObject jo = (JSONObject) jsonObj;
						// Unknown types match no branch below, so no line is added and no flag is
						// set, but the item still affects the icon when it is in the first group.
						String strNonotificationType = jo.get("notification_type")
								.toString();
						String display_name = jo.get("nickname")
								.toString();
						String currentTranslation = "";
						JSONObject json;
						String user_status,
							already_followed,
							type,
							read,
							mitigated,
							user_id,
							nickname,
							photo_profile_url,
							gender,
							user_type,
							notification_id,
							object_type,
							object_id,
							photo_id;
						boolean isPhoto;
						
						// Each branch loads a localized format and fills its first placeholder
						// with the nickname. For example, a format "%s x" with nickname "ann"
						// appends "ann x\n".
						if (strNonotificationType.equals("event_create")) {
							currentTranslation = context.getResources().getString(R.string.push_event_create);
							msgNotifica = msgNotifica
									+ String.format(currentTranslation,
											display_name) + "\n";
							
							new_event = true;
						}
						else if (strNonotificationType.equals("classified_new")) {
							currentTranslation = context.getResources().getString(R.string.push_offer_create);
							msgNotifica = msgNotifica
									+ String.format(currentTranslation,
											display_name) + "\n";
							
							new_offer = true;
						}
						else if (strNonotificationType.equals("friend_follow")) {
							isAFollowerNotification = true;
							currentTranslation = context.getResources().getString(R.string.push_friendfollow);
							msgNotifica = msgNotifica
									+ String.format(currentTranslation,
											display_name) + "\n";
						}
						else if (strNonotificationType
									.equals("message_new")) {
								isAMessageNotification = true;
								currentTranslation = context.getResources().getString(R.string.push_messages);
								// The parameters value is itself a JSON string. Its unread_msg
								// count fills a second placeholder, so for "ann" and "3" this
								// format receives both values.
								JSONObject unReadMsgNumObjSub = (JSONObject) parser.parse(jo.get("parameters").toString());
								String unReadMsgNum = unReadMsgNumObjSub.get("unread_msg").toString();
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name, unReadMsgNum) + "\n";
							}
						else if (strNonotificationType
									.equals("commented")) {
								isAPhotoNotification = true;
								// The parameters label picks the wording: "offer" and "event", in
								// any case, have their own strings, and any other label falls back
								// to the generic one.
								json = (JSONObject) parser.parse(jo.get("parameters").toString());
								type = json.get("label").toString();
								if(type.equalsIgnoreCase("offer")){
									currentTranslation = context.getResources().getString(R.string.push_commented_offer);
								}
								else if(type.equalsIgnoreCase("event")){
									currentTranslation = context.getResources().getString(R.string.push_commented_event);
								}
								else{
									currentTranslation = context.getResources().getString(R.string.push_commented);
								}
								
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
							}
						else if (strNonotificationType.equals("commented_mention")) {
								isAPhotoNotification = true;
								currentTranslation = context.getResources().getString(R.string.push_commentedmention);
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
						}
						else if (strNonotificationType.equals("liked")) {
								isAPhotoNotification = true;
								// Same label-based choice as for comments, using the like strings.
								json = (JSONObject) parser.parse(jo.get("parameters").toString());
								type = json.get("label").toString();
								if(type.equalsIgnoreCase("offer")){
									currentTranslation = context.getResources().getString(R.string.push_liked_offer);
								}
								else if(type.equalsIgnoreCase("event")){
									currentTranslation = context.getResources().getString(R.string.push_liked_event);
								}
								else{
									currentTranslation = context.getResources().getString(R.string.push_liked);
								}
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
								
							}
						else if (strNonotificationType.equals("photo_moved")) {
								isAPhotoNotification = true;
								currentTranslation = context.getResources().getString(R.string.push_photomoved);
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
								
							}
						else if (strNonotificationType.equals("commented_commented")) {
								isAPhotoNotification = true;
								currentTranslation = context.getResources().getString(R.string.push_commentedcommented);
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
								
							}
						else if (strNonotificationType.equals("photo_seen")) {
								isAPhotoNotification = true;
								currentTranslation = context.getResources().getString(R.string.push_photoseen);
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
								
							}
						else if (strNonotificationType.equals("photo_seen_seen")) {
								isAPhotoNotification = true;
								currentTranslation = context.getResources().getString(R.string.push_photoseenseen);
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
								
							}
						else if (strNonotificationType.equals("item_suggested")) {
								isAPhotoNotification = true;
								// Same label-based choice, using the suggestion strings.
								json = (JSONObject) parser.parse(jo.get("parameters").toString());
								type = json.get("label").toString();
								if(type.equalsIgnoreCase("offer")){
									currentTranslation = context.getResources().getString(R.string.push_suggestoffer);
								}
								else if(type.equalsIgnoreCase("event")){
									currentTranslation = context.getResources().getString(R.string.push_suggestevent);
								}
								else{
									currentTranslation = context.getResources().getString(R.string.push_suggestphoto);
								}
								msgNotifica = msgNotifica + String.format(currentTranslation, display_name) + "\n";
								
							}
						/* The first group sets the large icon from the user's profile photo (or a default by gender) and is broadcast to the open screens. */
						if(i==0){
							// This block runs for each item of the first group, so with several
							// items every broadcast is sent, and the icon ends up as set by the
							// last item that sets it.
							String profilePhotoLastUser;
							profilePhotoLastUser = jo.get("photo_profile_url").toString();
							
							// An empty URL falls back to a drawable chosen by gender: "m" gives
							// account_photo_3, "f" gives account_photo_1, and any other non-empty
							// value gives account_photo_2. A missing or empty gender leaves
							// myBitmap as it was.
							if(profilePhotoLastUser.equals("")){
								if(jo.get("gender") != null && !jo.get("gender").toString().equals("")){
									if(jo.get("gender").toString()
											.equalsIgnoreCase("m")){
										profilePhotoLastUserDrw = R.drawable.account_photo_3;
									}else if(jo.get("gender").toString()
											.equalsIgnoreCase("f")){
										profilePhotoLastUserDrw = R.drawable.account_photo_1;
									}else{
										profilePhotoLastUserDrw = R.drawable.account_photo_2;
									}
									myBitmap = BitmapFactory.decodeResource(context.getResources(),
											profilePhotoLastUserDrw);
								}
							}else{

								// Downloads and decodes the profile photo synchronously, before
								// the notification is built.
								try {
								    URL url = new URL(profilePhotoLastUser);
								    HttpURLConnection connection = (HttpURLConnection) url
								            .openConnection();
								    connection.setDoInput(true);
								    connection.connect();
								    InputStream input = connection.getInputStream();
								    myBitmap = BitmapFactory.decodeStream(input);
								    input.close();
								    connection.disconnect();
								} catch (Exception e) {
									// Any download or decode failure uses the same gender fallback
									// as an empty URL.
									if(jo.get("gender") != null && !jo.get("gender").toString().equals("")){
										if(jo.get("gender").toString()
												.equalsIgnoreCase("m")){
											profilePhotoLastUserDrw = R.drawable.account_photo_3;
										}else if(jo.get("gender").toString()
												.equalsIgnoreCase("f")){
											profilePhotoLastUserDrw = R.drawable.account_photo_1;
										}else{
											profilePhotoLastUserDrw = R.drawable.account_photo_2;
										}
										myBitmap = BitmapFactory.decodeResource(context.getResources(),
												profilePhotoLastUserDrw);
									}
								}
		
		
							}
							// The type branches above set at most one of these flags per item.
							if(isAPhotoNotification){
								
								// Marks for PhotoNotificationFragment that new photo notifications
								// exist.
								PhotoNotificationFragment.newNotification = true;
								
								// The notification id becomes the tag, so a later push carrying
								// the same id replaces this notification instead of adding
								// another.
								tagPush = jo.get("notification_id").toString();
								notification_id = tagPush;
								type = jo.get("notification_type").toString();
								read = "0";
								mitigated = "0";
								user_id = jo.get("user_id").toString();
								nickname = jo.get("nickname").toString();
								photo_profile_url = jo.get("photo_profile_url").toString();
								gender = jo.get("gender").toString();
								user_type = jo.get("user_type").toString();
								json = (JSONObject) parser.parse(jo.get("parameters").toString());
								object_type = json.get("label").toString();
								object_id = jo.get("object_id").toString();
								
								
								// notification_id and object_type are each passed twice, read and
								// mitigated start as "0", and an empty string fills the slot
								// between nickname and photo URL.
								PhotoNotification currNotificationObj = new PhotoNotification(notification_id, type, read, mitigated, user_id, display_name, 
										nickname, "", photo_profile_url, gender, user_type, notification_id, object_type, object_id, object_type);
								
								// comment_id is optional in parameters; without it the object
								// keeps whatever PhotoNotification holds by default.
								if(json.get("comment_id") != null){
									currNotificationObj.setComment_id(json.get("comment_id").toString());
								}
								
								// Serialized with Gson so the receiver can rebuild the object from
								// the string extra.
								BroadcastUtilities.sendBroadcast(context, "NOTIFICATIONS_RECEIVER", PhotoNotificationFragment.PHOTO_UPDATES, new Gson().toJson(currNotificationObj, PhotoNotification.class));
								
							}
							else if(isAMessageNotification){
								
								type = jo.get("object_id").toString(); //It's the conversation_id
								json = (JSONObject) parser.parse(jo.get("parameters").toString());
								// The message id serves both as the notification tag and, through
								// read, as the first Message argument.
								tagPush = json.get("message_id").toString();
								read = tagPush;
								String msgBody = json.get("message_body").toString();
								// isPhoto must be a JSON boolean, otherwise the cast throws and
								// the generic catch ends processing. When it is true, the body
								// carried is the thumbnail URL.
								isPhoto = (boolean) json.get("isPhoto");
								if(isPhoto){
									msgBody = json.get("photo_thumb_url").toString();
								}
								String msgDate = json.get("creation_date").toString();
								
								// Marks the conversation data as changed.
								StaticConversationsVariables.update = true;

	
								photo_id = json.get("photo_id").toString();
								String orientatio = json.get("photo_orientation").toString();
								
								Poster poster = new Poster();
								poster.user_id = jo.get("user_id").toString();
								poster.user_gender = jo.get("gender").toString();
								// The poster reuses the URL read for the icon above instead of
								// reading the item again.
								poster.photo_profile_url = profilePhotoLastUser;
								poster.nickname = jo.get("nickname").toString();
								
								JSONArray participantsJSON	= (JSONArray) json.get("participants");
								JSONObject currPart ;
								
								// dim is reused here for the participant count. The group loop
								// reads jsonArray.size() directly, so this does not change its
								// bound.
								dim = participantsJSON.size();
								ArrayList<Poster> otherParticipants = new ArrayList<Poster>(dim);
								for (int o = 0; o < dim; o++) {
									currPart = (JSONObject)participantsJSON.get(o);
									otherParticipants.add(new Poster(currPart.get("user_id").toString(),
											currPart.get("nickname").toString(),
											currPart.get("photo_profile_url").toString()
										));
								}
								
								String formatted_last_received_date = json.get("formatted_last_received_date").toString();
								
								Message received = new Message(read, 
									msgBody, 
									poster, 
									msgDate, 
									type, 
									isPhoto, 
									photo_id, 
									orientatio,
									otherParticipants.toArray(new Poster[dim]), 
									formatted_last_received_date);
								
								BroadcastUtilities.sendBroadcast(context, "NOTIFICATIONS_RECEIVER", "CONVERSATIONS_UPDATES", new Gson().toJson(received, Message.class));
								
							}
							else if(isAFollowerNotification){
								
								// user_status, already_followed and total_follower come from
								// parameters; all other fields, display_name included, are read
								// from the item itself.
								json = (JSONObject) parser.parse(jo.get("parameters").toString());
								user_status = json.get("user_status").toString();
								already_followed = json.get("already_followed").toString();
								Follower newFollower = new Follower();
	
								newFollower.already_followed = already_followed;
								newFollower.user_type = jo.get("user_type").toString();
								newFollower.display_name = jo.get("display_name").toString();
								newFollower.nickname = jo.get("nickname").toString();
								newFollower.gender = jo.get("gender").toString();
								newFollower.mitigated = "0";
								newFollower.notification_id = jo.get("notification_id").toString();
								newFollower.photo_profile_url = jo.get("photo_profile_url").toString();
								newFollower.status = user_status;
								newFollower.user_id = jo.get("user_id").toString();
								newFollower.total_follower = json.get("total_follower").toString();
								
								// Serialized by runtime type, since no class is given to Gson
								// here.
								BroadcastUtilities.sendBroadcast(context, "NOTIFICATIONS_RECEIVER", FollowListFragment.FOLLOWERS_UPDATES, new Gson().toJson(newFollower));
								
							}
							
						}
					}
						
					// Runs only after the last group: the combined text is posted once and the
					// counter broadcast follows, so an exception in any earlier item skips both.
					if(i == jsonArray.size() - 1){
					// Send Notifications
						sendPushNotification(context, msgNotifica, "Socialmatic",
								"Socialmatic", tagPush);
						
		
					// Update the notification counters in the title bar
		
					BroadcastUtilities.sendBroadcast(context, "UPDATE_NOTIFICATIONS_COUNTERS_BROADCAST", "UPDATE_NOTIFICATIONS_ICONS_INTENTEXTRA", "OK");
					}
					
					}
					
				}
				} catch (ParseException e) {
					// Each failure, from malformed JSON to a missing key whose toString throws, is
					// only printed, and processing stops at that point.
					e.printStackTrace();
				} catch (org.json.simple.parser.ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	}

	private static void sendPushNotification(Context context, String msg,
			String bigTextstring, String title, String tagPush) {
		Notification.Builder builder;

		builder = new Notification.Builder(context);
		// The collapsed view shows this fixed localized text. The full list of lines appears only
		// in the expanded big-text style, titled with bigTextstring.
		String reducedText = context.getResources().getString(R.string.pn_newnotificaions_unread);
		// Only lights come from the defaults; the sound is assigned after build.
		builder.setStyle(
						new Notification.BigTextStyle(builder).bigText(msg)
								.setBigContentTitle(bigTextstring))
				.setContentTitle(title)
				.setContentText(reducedText)
				.setSmallIcon(R.drawable.ic_push).setAutoCancel(true)
				.setLargeIcon(myBitmap)
				.setPriority(Notification.PRIORITY_MAX)
				.setDefaults(Notification.DEFAULT_LIGHTS);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(context, BootActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(BootActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all payload
		// notifications and updates it in place.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		
		Notification notification = builder.build();
		// Custom sound from the app's raw resource, addressed by package name and resource id.
		notification.sound = Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.socialmatic);

		// Tag plus id 0 identify the notification. Two pushes tagged "42" leave a single
		// notification, while pushes with a different tag, or with none, add their own.
		nm.notify(tagPush, CLASSICAL_PUSH_NOTIFICATIONS, notification);

	}

	private static void sendServicePN(Context context, String title, String messageToShowInPN, String body) {
		/*
		 * these notifications are sent by the server on its own, so every
		 * service push notification shares the same id
		 */

		Notification.Builder builder;

		builder = new Notification.Builder(context);

		// Unlike payload notifications, there is no large icon or big-text style, and the launcher
		// icon is used.
		builder.setContentTitle(title)
				.setContentText(messageToShowInPN)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setPriority(Notification.PRIORITY_MAX)
				.setDefaults(Notification.DEFAULT_LIGHTS);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(context, ServiceNews.class);
		// The subject is both the content text and the title extra; the body can only be seen in
		// ServiceNews.
		resultIntent.putExtra("TITLE_SERVICE_KEY", messageToShowInPN);
		resultIntent.putExtra("CONTENT_SERVICE_KEY", body);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(ServiceNews.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_CANCEL_CURRENT cancels the previous PendingIntent with request code 0 and creates a
		// new one, so the new extras take effect.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		Notification notification = builder.build();
		notification.sound = Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.socialmatic);

		// With no tag, each service notification replaces the one before it.
		nm.notify(SERVICE_PUSH_NOTIFICATIONS, notification);

	}

}
