/*
 * Runs one HTTP request per instance off the main thread and turns the JSON reply into a Result.
 * Callers pick a constructor for the callback and dialog they need, then call SetActionType, plus
 * SetEntity or SetDoType where needed, and finally execute with a URL and a method ("POST",
 * "POST-IMG" or "GET"). onPreExecute may show a progress dialog. doInBackground runs
 * WebServiceCall, which stores a status code in a field and fills either the returned Result or
 * array_flow, depending on the action. onPostExecute then uses the action to choose which callback
 * interface, and which method, receives the outcome.
 */
package com.jalrorix.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.interfaces.Comment;
import com.jalrorix.interfaces.Conversation;
import com.jalrorix.interfaces.Event;
import com.jalrorix.interfaces.EventCategory;
import com.jalrorix.interfaces.EventListItem;
import com.jalrorix.interfaces.EventResultSearch;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Interest;
import com.jalrorix.interfaces.Message;
import com.jalrorix.interfaces.NotificationSettings;
import com.jalrorix.interfaces.OfferItemList;
import com.jalrorix.interfaces.OfferResultSearch;
import com.jalrorix.interfaces.OfferSearch;
import com.jalrorix.interfaces.Owner;
import com.jalrorix.interfaces.Partecipant;
import com.jalrorix.interfaces.PersonResultSearch;
import com.jalrorix.interfaces.PersonSearch;
import com.jalrorix.interfaces.Photo;
import com.jalrorix.interfaces.PhotoDetail;
import com.jalrorix.interfaces.PhotoEventAlbum;
import com.jalrorix.interfaces.PhotoNotification;
import com.jalrorix.interfaces.PhotoResultSearch;
import com.jalrorix.interfaces.PhotosDetail;
import com.jalrorix.interfaces.Poster;
import com.jalrorix.interfaces.ProfessionalWorkFields;
import com.jalrorix.interfaces.Result;
import com.jalrorix.interfaces.UserInfo;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class WebService extends AsyncTask <String, Result, Result>{
		
	private static final String TAG = "WebService";
	/**
	 * Chooses both the parsing branch in WebServiceCall and the callback route in onPostExecute.
	 * The default "" matches no named action and falls to the generic branches.
	 */
	private String action = "";
	private WebServiceCallbackInterface callback;
	/**
	 * Read only for the follower and following actions.
	 */
	private WebServiceCallbackInterface2 callbackfollow;
	private ProgressDialog progress_dialog = null;
	private boolean show_progress_dialog=true;
	private HttpEntity http_entity = null;
	private List<NameValuePair> params_list = null;
	/**
	 * Read only when the action is Cool_Request, where onPostExecute flips it before reporting.
	 */
	private String do_type = "";
	/**
	 * Filled only for Flow_Request with status 200. For that action the returned Result stays
	 * null.
	 */
	private Flow[] array_flow;
	/**
	 * Holds the HTTP status code, or 1 when there is no network. It holds 0 for a 500 reply, for
	 * an unknown method, or for a failure before any non-500 reply. It holds -1 for a failure
	 * after such a reply.
	 */
	private int status=0;
	private Context contx;
	
	/**
	 * OnWSFlowRequestComplete receives only Flow_Request outcomes. Every other action that uses
	 * this interface goes to OnWSRequestComplete.
	 */
	public interface WebServiceCallbackInterface {
		void OnWSRequestComplete(Result result, int status, String action);
		
		void OnWSFlowRequestComplete(Flow[] result, int status, String action, String _action_id);
	}
	
	/**
	 * Receives only Get_Follower_Request and Get_Following_Request outcomes.
	 */
	public interface WebServiceCallbackInterface2 {
		void OnWSFollowRequestComplete(Result result, int status, String action, String user_id);
	}
	
	public WebService() {
	}
							
	/**
	 * callback is assigned before the cast. If the callback is not a Context, the
	 * ClassCastException is logged, callback is kept and contx stays null.
	 */
	public WebService(WebServiceCallbackInterface _callback) {
		
		try {
			
			callback = _callback;
			contx = (Context)_callback;
			
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore "+e.toString());
		}
	}
	
	public WebService(WebServiceCallbackInterface _callback, Context _contx) {		
		try {					
			callback = _callback;
			contx = _contx;
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore "+e.toString());
		}
	}
	
	/**
	 * callbackfollow is stored only when _from_session is true, and callback is never set here. If
	 * both stay null, onPostExecute only logs an error.
	 */
	public WebService(WebServiceCallbackInterface2 _callback, Context _contx, boolean _from_session) {	
		try {					
			if(_from_session)
				callbackfollow = _callback;								
			contx = _contx;
			show_progress_dialog = false;
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore "+e.toString());
		}
	}
	
	public WebService(WebServiceCallbackInterface _callback, Context _contx, ProgressDialog _progress_dialog, boolean _show_progress_dialog) {
		try {			
			callback = _callback;
			contx = _contx;
			progress_dialog = _progress_dialog;
			show_progress_dialog = _show_progress_dialog;
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore "+e.toString());
		}
	}
	
	public WebService(WebServiceCallbackInterface _callback, Context _contx, SocialmaticProgressDialog _progress_dialog, boolean _show_progress_dialog) {
		try {			
			callback = _callback;
			contx = _contx;
			progress_dialog = _progress_dialog;
			show_progress_dialog = _show_progress_dialog;
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore "+e.toString());
		}
	}
	
	/**
	 * Only callbackfollow can be stored here; callback stays null. If the cast throws, the
	 * exception is logged and contx and the dialog fields are left unset as well.
	 */
	public WebService(WebServiceCallbackInterface _callback, Context _contx, SocialmaticProgressDialog _progress_dialog, boolean _show_progress_dialog, boolean _from_follow) {
		try {			
			if(_from_follow)
				callbackfollow = (WebServiceCallbackInterface2)_callback;
			contx = _contx;
			progress_dialog = _progress_dialog;
			show_progress_dialog = _show_progress_dialog;
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore "+e.toString());
		}
	}
	
	/**
	 * This and the following setters must run before execute, because the background step reads
	 * them.
	 */
	public void SetActionType(String _action) {
		action = _action;
	}
	
	public void SetParamsList(List<NameValuePair> _params_list){
		this.params_list = _params_list ;
	}
	
	public void SetDoType(String _do_type){
		this.do_type = _do_type ;
	}
	
	public void SetEntity(HttpEntity entity){
		http_entity = entity;
	}
				
	@Override
	protected void onPreExecute() {
		// Shows the dialog only when showing is enabled, a dialog was supplied and it is not
		// already visible.
		try {	
			if(show_progress_dialog==true)
						if(progress_dialog!=null)
							if(progress_dialog.isShowing()==false)
								progress_dialog.show();
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel onPreExecute "+e.toString());
		}
	}
		
	@Override
	protected Result doInBackground(String... params) {
		Result response = null;
		
		try {			
			// Expects params[0] to be the URL and params[1] the method. With fewer arguments the
			// exception is logged and null is returned, with status still at its initial 0.
			String urlString = params[0];
			String type = params[1];
				
			response = WebServiceCall(urlString,type);
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel doInBackground "+e.toString());
		}
		return response;
	}
			
	@Override
	protected void onPostExecute(Result result) {
		try {	
			Log.d(TAG, "onPostExecute stato: "+String.valueOf(status)+",action: "+action);
			// Runs on the main thread after doInBackground, so it reads the status and array_flow
			// values written there.
			if (callback == null && callbackfollow == null)
				Log.e(TAG, "Callback nullo");
			else {
					// For a Flow_Request with status 200 and a non-empty array, action_id is the
					// action_id of the last flow item; with three items, indice is 2. With 200 and
					// an empty array it stays "". With any other status it is "-1".
					String action_id = "";
					if(action.equals("Flow_Request"))					
					{												
						if(status == 200)
						{
							int indice = array_flow.length-1;
							if(status==200)
								if(indice>=0)
									action_id = array_flow[indice].action_id;
						}
						else 
							action_id = "-1";
						callback.OnWSFlowRequestComplete(array_flow, status, action, action_id);
					}						
					else if(action.equals("Cool_Request")) {
						// the reported type is the toggled one
						if(do_type.equals("0"))
							do_type = "1";
						else
							do_type = "0";
							
						// do_type is passed in the place of the action, so the receiver gets "1"
						// when do_type was "0" and "0" for any other value.
						callback.OnWSRequestComplete(result, status, do_type);					
					}
					else if (action.equals("Get_AlbumPhoto_Request"))
					{						
						callback.OnWSRequestComplete(result, status, action);
					}
					else if (action.equals("Get_Follower_Request")) {	
						
						// user_id is the last follower's id only when the status is 200 and the
						// array is non-empty; otherwise it stays "". If callbackfollow is null,
						// the call throws and the outer catch logs it.
						String user_id = "";
						if(result!=null && result.followers!=null){
							int indice = result.followers.length-1;						
							if(status==200) 
								if(indice>=0)
									user_id = result.followers[indice].user_id;
						}
						callbackfollow.OnWSFollowRequestComplete(result, status, action, user_id);
					}
					else if (action.equals("Get_Following_Request")) {
						String user_id = "";
						if(result!=null && result.followings!=null){
							int indice = result.followings.length-1;						
							if(status==200) 
								if(indice>=0)
									user_id = result.followings[indice].user_id;
						}
						
						callbackfollow.OnWSFollowRequestComplete(result, status, action, user_id);
					}					
					else if (action.equals("Get_Photo_Search")) {						
						callback.OnWSRequestComplete(result, status, action);
					}
					else if (action.equals("Get_Person_Search")) {						
						callback.OnWSRequestComplete(result, status, action);
					}
					else if (action.equals("Get_Event_Search")) {						
						callback.OnWSRequestComplete(result, status, action);
					}
					else if (action.equals("Get_Offer_Search")) {						
						callback.OnWSRequestComplete(result, status, action);
					}
					else if (action.equals("Mark_Photo")) {						
						callback.OnWSRequestComplete(result, status, action);
					}
					else 
					{	
						// Any action not named above also goes to OnWSRequestComplete, with its
						// own action string.
						callback.OnWSRequestComplete(result, status, action);									
					}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel onPostExecute "+e.toString());
			e.printStackTrace();
		}
			
	}
	/**
	 * Performs the blocking request on the background thread and returns the parsed Result, or
	 * null. Its side effects on status and array_flow are what onPostExecute relies on.
	 */
	private Result WebServiceCall(String urlString, String type) {

		Result resp = null;
		boolean flag_server = false;
		
		try {		
			// Without network, no request is made: status becomes 1 and null is returned.
			if (DeviceSM.IsNetworkAvailable(contx)) {
			
				HttpClient httpclient = WebSSLSocketFactory.CreateHttpClient();				
				HttpResponse response = null;
				
					// POST and POST-IMG differ only in their Accept header, and both send
					// http_entity as the body. An unrecognised method leaves response null, so the
					// next line throws and the catch sets status to 0.
					if(type.equals("POST")){
						HttpPost httppost = new HttpPost(urlString);
						httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
						httppost.setHeader("Accept", "application/json");
						httppost.setEntity(http_entity);
						response = httpclient.execute(httppost);								
					}
					else if (type.equals("POST-IMG")){
						
						
						HttpPost httppost = new HttpPost(urlString);
											
						httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");			
						httppost.setHeader("Accept", "application/image");			
						httppost.setEntity(http_entity);			
						
						response = httpclient.execute(httppost);
						
					}
					else if (type.equals("GET")){
						HttpGet httpget = new HttpGet(urlString);
						response = httpclient.execute(httpget);						
					}										
					HttpEntity r_entity = response.getEntity();
					
					// The status is recorded before the body is read, so it is known even if
					// parsing later fails.
					status = response.getStatusLine().getStatusCode();					
					InputStream is = r_entity.getContent();		
									
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));				
					Log.i(TAG, "stato:"+String.valueOf(status)+",action:"+action+", activity:"+contx.toString());
					
					// A 500 reply skips the body, returns null and reports status 0, the same code
					// as a failure to connect.
					if(status != 500){
						// From this point on, any exception is reported as -1 instead of 0.
						flag_server = true;					
						Gson gson = new Gson();
						
						if (action.equals("Flow_Request")) {
							
							if(status == 200)
								array_flow = gson.fromJson(reader, Flow[].class);
						}
						else if (action.equals("Login_Request")) {
							
							// Any non-403 reply is parsed as a Result, including other error
							// statuses.
							if(status!=403)							
								resp = gson.fromJson(reader, Result.class);
						}
						else if (action.equals("UserInfo_Request")) {
							
							// The parsed UserInfo is wrapped in a new Result. For any status other
							// than 200 the method returns null.
							if(status == 200) {
								
								resp = new Result();							
								resp.user_info = gson.fromJson(reader, UserInfo.class);
							}
						}
						else if (action.equals("GetPhoto_Request")) {
							
							if(status == 200) {
								
								resp = new Result();							
								resp.photo_detail = gson.fromJson(reader, PhotoDetail.class);
							}
						}
						else if (action.equals("Get_AlbumPhoto_Request")) {
							resp = new Result();
							// A body that fails to parse becomes an empty album with a new Owner
							// and is reported as status 200, whatever the server sent.
							try {
								resp.photos_detail = gson.fromJson(reader, PhotosDetail.class);
							} catch (Exception e) {
								// unparsable album: report an empty one as success
								status = 200;
								resp.photos_detail = new PhotosDetail();
								Photo[] photos = new Photo[0]; 
								resp.photos_detail.photo = photos;
								resp.photos_detail.owner = new Owner();
							}
								
						}
						else if (action.equals("Get_Follower_Request")) {	
							Result followers = new Result();			
							// The whole body is parsed as a Result, whose followers array
							// onPostExecute reads; the following branch below does the same with
							// followings.
							resp = gson.fromJson(reader, Result.class);							
						}
						else if (action.equals("Get_Following_Request")) {	
							Result followings = new Result();
							resp = gson.fromJson(reader, Result.class);					
												
						}
						else if (action.equals("GetInterests_Request")) {	
							
							resp = new Result();
							Interest[] interests = gson.fromJson(reader, Interest[].class);
							resp.interests= interests;
						}
						else if (action.equals("Get_Photo_Search")) {																
							
							// The four search branches parse the body whatever the status and
							// replace a missing result array with an empty one, so consumers can
							// iterate without a null check. If parsing yields null, the field
							// access throws and the catch reports status -1.
							resp = new Result();
							PhotoResultSearch search_res = gson.fromJson(reader, PhotoResultSearch.class);
							
							if(search_res.get_search_photo == null)
								search_res.get_search_photo = new Photo[0];
							
							resp.photo_result_search = search_res;							
						}
						else if (action.equals("Get_Person_Search")) {																
							
							resp = new Result();							
							PersonResultSearch search_res = gson.fromJson(reader, PersonResultSearch.class);
							
							if(search_res.get_search_person == null)
								search_res.get_search_person = new PersonSearch[0];
							
							resp.person_result_search = search_res;							
						}
						else if (action.equals("Get_Event_Search")) {																
							
							resp = new Result();							
							EventResultSearch search_res = gson.fromJson(reader, EventResultSearch.class);
							
							if(search_res.get_search_event == null)
								search_res.get_search_event = new Event[0];
							
							resp.event_result_search = search_res;							
						}
						else if (action.equals("Get_Offer_Search")) {																
							
							resp = new Result();							
							OfferResultSearch search_res = gson.fromJson(reader, OfferResultSearch.class);
							
							if(search_res.get_search_offer == null)
								search_res.get_search_offer = new OfferSearch[0];
							
							resp.offer_result_search = search_res;							
						}
						else if (action.equals("ListComments_Request")) {
							resp = new Result();
							
							// Comments are parsed only for status 200. Any other status leaves the
							// Result with a null comments array.
							if(status == 200) {
								Comment[] comments = gson.fromJson(reader, Comment[].class);
								resp.comments = comments;
							}
							else
								resp.comments = null;
						}
						else if (action.equals("GetAllConversations_Request")) {
							// From here on, the named branches parse the body whatever the status
							// code. Each one wraps the parsed array or object in a new Result,
							// except Mark_Photo and upload_photo, which parse the body directly as
							// a Result.
							resp = new Result();
														
							Conversation[] conversations = gson.fromJson(reader, Conversation[].class);
							resp.conversations = conversations;
						}
						else if (action.equals("get_conversation_history_url")) {
							resp = new Result();
														
							Message[] conversationMessages = gson.fromJson(reader, Message[].class);
							resp.conversationMessages = conversationMessages;
						}
						else if (action.equals("Mark_Photo")) {
							Result photo_marked = new Result();			
							resp = gson.fromJson(reader, Result.class);							
						}
						else if (action.equals("get_offers")) {
							resp = new Result();
							OfferItemList[] offerItemList = gson.fromJson(reader, OfferItemList[].class);
							resp.offerListItem = offerItemList;
						}
						else if (action.equals("get_my_offers")) {
							resp = new Result();
							OfferItemList[] offerItemList = gson.fromJson(reader, OfferItemList[].class);
							resp.offerListItem = offerItemList;
						}
						else if (action.equals("GetEvents")) {
							resp = new Result();
							EventListItem[] eventListItem = gson.fromJson(reader, EventListItem[].class);
							resp.eventListItem = eventListItem;
						}
						else if (action.equals("GetEvent_Request")) {
							resp = new Result();
							Event event_detail = gson.fromJson(reader, Event.class);
							resp.event_detail = event_detail;
						}
						else if (action.equals("get_user_notifications_settings_url")) {
							resp = new Result();
							NotificationSettings[] notificationSettings = gson.fromJson(reader, NotificationSettings[].class);
							resp.notificationSettings = notificationSettings;
						}
						else if (action.equals("upload_photo")) {
							Result photoupload_info = new Result();			
							resp = gson.fromJson(reader, Result.class);
						}
						else if (action.equals("get_photonotifications")) {
							resp = new Result();
							PhotoNotification[] photoNotification = gson.fromJson(reader, PhotoNotification[].class);
							resp.photoNotification = photoNotification;
						}
						else if (action.equals("GetOffer_Request")) {
							resp = new Result();
							OfferItemList offers_detail = gson.fromJson(reader, OfferItemList.class);
							resp.offer_detail = offers_detail;
						}
						else if (action.equals("GetCategories")) {
							resp = new Result();
							EventCategory[] events = gson.fromJson(reader, EventCategory[].class);
							resp.event_category= events;
						}
						else if (action.equals("GetCoolMovView")) {
							resp = new Result();
							Poster[] users = gson.fromJson(reader, Poster[].class);
							resp.posters = users;
						}
						else if (action.equals("Get_Partecipants")) {
							resp = new Result();
							Partecipant[] partecipants = gson.fromJson(reader, Partecipant[].class);
							resp.partecipants = partecipants;
						}
						else if (action.equals("GetAvailable_professional_work_fields")) {
							resp = new Result();
							ProfessionalWorkFields[] professionalWorkFieldses = gson.fromJson(reader, ProfessionalWorkFields[].class);
							resp.professionalWorkFields = professionalWorkFieldses;
						}
						else if (action.equals("get_event_album")) {
							resp = new Result();
							PhotoEventAlbum[] photos = gson.fromJson(reader, PhotoEventAlbum[].class);
							resp.eventAlbum = photos;
						}
						else if(status == 200) {
							try {				
								Log.d(TAG, "status:" + Integer.toString(status));
								
								resp = gson.fromJson(reader, Result.class);
							} catch (JsonParseException e) {
								Log.e(TAG, "errore_parsing:" + e.toString());
							}
						}
						else
						{	
							// Any other status returns null and keeps the server's code.
							Log.e(TAG, "status:" + Integer.toString(status));							
						}					
					}
					else{	
						status = 0;
					}
			}
			else {			
				status = 1;
			}		
		}
		catch (Exception e) {
			// Decides the reported failure: 0 when no non-500 reply had been received yet, -1 when
			// the failure came after one, for example while reading the body.
			if (!flag_server)
				status = 0;
			else
				status = -1;
			
			Log.e(TAG, "Errore in WebServiceCall: "+e.toString());			
			e.printStackTrace();
			resp = null;
		}
		
		return resp;
	}
}
