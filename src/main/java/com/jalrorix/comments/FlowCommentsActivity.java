/*
 * Shows the comment thread for one object and lets the user post a new comment to it. onCreate
 * sets up the views and starts a GET for the list. OnWSRequestComplete receives every web-service
 * response: a list response fills the ListView, and an add response sets updated and reloads the
 * list. When the activity was opened for a flow row (position above -1), each list response also
 * writes the new comment count, and after a post the latest comments, into that row of
 * FlowRecyclerAdapter.data. Both requests identify the object by the static fields m_photo_id and
 * comment_type.
 */
package com.jalrorix.comments;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.adapters.FlowAdapter;
import com.jalrorix.adapters.FlowCommentAdapter;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.flow.FlowRecyclerAdapter;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Comment;
import com.jalrorix.interfaces.CommentFlowItem;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.QuotesUtilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class FlowCommentsActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface {
	
	/**
	 * Action string constants; INTENT_COMMENTI_AGGIORNATI is the action of the Intent built after
	 * a successful post.
	 */
	public static final String COMMENTI_AGGIORNATI = "com.jalrorix.comments.COMMENTI_AGGIORNATI";
	public static final String INTENT_COMMENTI_AGGIORNATI = "com.jalrorix.comments.INTENT_COMMENTI_AGGIORNATI";
	
	private static final String TAG = "FlowCommentsActivity";
	
	private static final boolean DEBUG = true;
	
	private Context contx;
	/**
	 * Only sizes the initial array_flow; the first non-empty list response replaces that array
	 * with the server's array.
	 */
	private static final int num_istanze = 10;
	/**
	 * Used both as the input length filter and as the starting value of the remaining-characters
	 * counter, so the counter can never go below zero.
	 */
	private static int MAX_VALUE_MESSAGE = 250;
	
    public static String m_photo_id = "0";
    public static String comment_type = "album_photo";
    private String temp_photo_id = "";
    private String num_comments = "";
    /**
     * Index of the row in FlowRecyclerAdapter.data that opened this screen; -1 (the default when
     * the extra is absent) means no flow row is updated.
     */
    private int position;
    /**
     * Overwritten from the extras whenever they exist; Return() reads it only in that case.
     */
    private String from = "FLowAdapter";
    private String activityCall;
    private String titolo;
    private String selectedCommentID;
    /**
     * Set to true once a comment has been posted; it tells the next list response to reset the
     * input, and tells Return() to reopen event or offer detail.
     */
    private boolean updated = false;
    
    private LinearLayout edit_text;
    private ListView comments_listview;
    private RelativeLayout container_no_comment;
    private RelativeLayout progress_bar;
    private ProgressBar progressBarBtnSend;
    private ImageButton sendBtn;
    private TextView placeholder_message;
    private TextView placeholder_submessage;
    private TextView counter_text_view;
    private MultiAutoCompleteTextView message_text_view;
    private FlowCommentAdapter flow_comment_adapter;
    private Toast toast;
    private Bundle extras;
    private ActionBar actionBar;
    private Toolbar my_toolbar;
    private Typeface lucidaRegular;
    private Typeface lucidaBold;
    private Typeface tahoma;
    private String photo_id;
    private ArrayList<Comment> comment_array_list = new ArrayList<Comment>();
    /**
     * Holds the comments of the last non-empty list response; CreateViewData copies it into
     * comment_array_list, which backs the adapter.
     */
    private Comment[] array_flow = new Comment[num_istanze];
    private Graphics graph;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// Re-enables the flow's comment button, so it can open this screen again.
			if(FlowAdapter.current_btn_comment!=null)
				FlowAdapter.current_btn_comment.setEnabled(true);
			extras=getIntent().getExtras();
			
			if(extras!=null){
				photo_id = extras.getString("photo_id");
				position = extras.getInt("position", -1);
				from = extras.getString("from");
				temp_photo_id=extras.getString("temp_photo_id");
				activityCall = extras.getString("activityCall", "");
				titolo = extras.getString("titolo" , "");
				// Only set when the caller asks for a comment to be highlighted; while it stays
				// null no highlight or scroll happens.
				if(extras.getString("selectedCommentID")!=null)
					selectedCommentID = extras.getString("selectedCommentID");
			}
			setContentView(R.layout.activity_flow_comments);
			
			graph=new Graphics(this);
			lucidaRegular=Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeRegular.ttf");
			lucidaBold=Typeface.createFromAsset(getAssets(), "fonts/LucidaGrandeBold.ttf");
			tahoma=Typeface.createFromAsset(getAssets(), "fonts/Tahoma.ttf");
			
			progress_bar = (RelativeLayout) findViewById(R.id.progressBarMain);
			progressBarBtnSend = (ProgressBar) findViewById(R.id.progressBarBtnSend);
			placeholder_message = (TextView) findViewById(R.id.placeholder_message);
			placeholder_submessage = (TextView) findViewById(R.id.placeholder_submessage);
			container_no_comment = (RelativeLayout) findViewById(R.id.container_no_comment);
			
			counter_text_view=(TextView) findViewById(R.id.char_counter_txt);
			counter_text_view.setText(String.valueOf(MAX_VALUE_MESSAGE));
			
			graph.SetFontRunOnce(counter_text_view, -1, tahoma, "setpaint");
			graph.SetFontRunOnce(placeholder_message, -1, lucidaRegular, "setpaint");
			graph.SetFontRunOnce(placeholder_submessage, -1, lucidaBold, "setpaint");
			
			// contx must be set before GetViewData() runs at the end of onCreate, because that
			// method reads stored user data through it.
			contx=this;
			
			// This local shadows the titolo field, so the toolbar shows the write-comment
			// placeholder while the field keeps the caller's title for Return().
			String titolo = getText(R.string.placeholder_writecomment_str).toString();
			
			my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
			this.setSupportActionBar(my_toolbar);
			if(my_toolbar != null ) {
				my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
				getSupportActionBar().setTitle(titolo);
			}
			
			edit_text = (LinearLayout) findViewById(R.id.edit_text);
			message_text_view = (MultiAutoCompleteTextView) findViewById(R.id.message_text);
			message_text_view.setRawInputType(InputType.TYPE_CLASS_TEXT |
									 InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
									 InputType.TYPE_TEXT_FLAG_MULTI_LINE |
									 InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			message_text_view.setHint(R.string.placeholder_writecomment_str);
			message_text_view.setOnEditorActionListener(new OnEditorActionListener());
			message_text_view.addTextChangedListener(new MessageWatcher());
			// The length filter stops input at 250 characters, so MessageWatcher's counter ranges
			// from 250 down to 0.
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(MAX_VALUE_MESSAGE);
			message_text_view.setFilters(filters);
			
			QuotesUtilities.setupMentionsForFriendsSuggestions(message_text_view,this);
			graph.SetFontRunOnce(message_text_view, -1, tahoma, "setpaint");
			
			sendBtn = (ImageButton) findViewById(R.id.send_btn);
			// The click listener disables the button before sending; SendMessage or the response
			// handler enables it again.
			sendBtn.setOnClickListener(new SendListener());

			// ottengo supporto alla listview
			comments_listview = (ListView) findViewById(R.id.message_listview);
			
	    	// imposto l'adapter per la listview
	    	flow_comment_adapter=new FlowCommentAdapter(this, comment_array_list);
	    	// The adapter holds a reference to comment_array_list, so CreateViewData refreshes the
	    	// list by changing that same list in place.
	    	comments_listview.setAdapter(flow_comment_adapter);
	    	
	    	// Starts the asynchronous list request; the rows appear only when OnWSRequestComplete
	    	// gets the ListComments_Request response.
	    	GetViewData();
			
		}catch (Exception e) {
			Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
			e.printStackTrace();
		}
	}
	
	private class OnEditorActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Returning true only for the keyboard's send action consumes it; other actions return
			// false and get their default handling.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				SendMessage();
	            handled = true;
		    }
		    return handled;
		}}
	
	private class MessageWatcher implements TextWatcher{
		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		   @Override
		   public void onTextChanged (CharSequence s, int start, int before, int count) { 
		      // Shows the characters left, for example 40 typed characters give 250 - 40 = 210.
		      counter_text_view.setText(String.valueOf(MAX_VALUE_MESSAGE - s.length()));
		   }
		   @Override
		   public void afterTextChanged(Editable s) { }
		}
	
	private class SendListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
		   	SendMessage();
               }}
	
	private void SendMessage(){
		try{
			if(DEBUG)Log.d(TAG, "SendMessage");
			// An empty message is not sent; input and button are enabled again because
			// SendListener has already disabled the button.
			if(message_text_view.getText().toString().equals(""))
			{
				toast.makeText(contx, R.string.please_enter_message_str,toast.LENGTH_SHORT).show();
				message_text_view.setEnabled(true);
				sendBtn.setEnabled(true);
			}
			else
			{
				// The spinner takes the button's place until the response handler hides it again.
				progressBarBtnSend.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.INVISIBLE);
				
				message_text_view.setEnabled(false);
	    		
	    		String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");
				// When the stored value is empty, a device id from DeviceSM is used instead, if
				// GetDeviceID() reports success.
				if(deviceId.equals(""))
				{
					DeviceSM dev=new DeviceSM(contx);
					if(dev.GetDeviceID())
						deviceId = dev.device_id;
				}
	    		
				String authToken = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
				String userId = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");
				
	    		String url = contx.getString(R.string.socialmatic_base_url) + getString(R.string.post_comment_url);
	    		// The comment goes through QuotesUtilities.stripUnicodeChars before being
	    		// form-encoded as UTF-8.
	    		String commentToSend= QuotesUtilities.stripUnicodeChars(message_text_view.getText().toString());
	    		WebService ws = new WebService( this,  contx);
	    		ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
	    		name_value_pairs.add(new BasicNameValuePair("authtoken", authToken));
	    		name_value_pairs.add(new BasicNameValuePair("deviceID", deviceId));
	    		name_value_pairs.add(new BasicNameValuePair("userID", userId));
	    		name_value_pairs.add(new BasicNameValuePair("objectID", m_photo_id));
	    		name_value_pairs.add(new BasicNameValuePair("comment", commentToSend));
	    		name_value_pairs.add(new BasicNameValuePair("objectType", comment_type));
	    		
	    		
	    		// The action type comes back as the action argument of OnWSRequestComplete and
	    		// selects the AddComment_Request branch there.
	    		ws.SetActionType("AddComment_Request");
	    		try{
		    		ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, HTTP.UTF_8));
		    	}catch(UnsupportedEncodingException e){
		    		if(DEBUG)Log.d(TAG, "SetEntity");
		    	}
	    		// Runs asynchronously; the result arrives in OnWSRequestComplete.
	    		ws.execute(new String []{ url, "POST" });
			}
		}catch (Exception e) {
			Log.e(TAG, "Errore nel SendMessage (" + e.toString() + ")");
			e.printStackTrace();
		}
	}
	
	// metodo che ottiene i rispettivi dati
    private void GetViewData(){
    	try{
    		if(DEBUG)Log.d(TAG, "GetViewData");
			
				String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");
				if(deviceId.equals("")){
					DeviceSM dev=new DeviceSM(contx);
					if(dev.GetDeviceID())
						deviceId = dev.device_id;
				}
				
				String authToken = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
				String userId = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");
				
	    		String url = contx.getString(R.string.socialmatic_base_url) + getString(R.string.get_comments_url);
	    		// All parameters go in the query string, for example
	    		// ?deviceID=d&userID=u&authtoken=t&objectID=0&objectType=album_photo with the
	    		// default static values.
	    		url+="?deviceID="+deviceId+"&userID="+userId+"&authtoken="+authToken+"&objectID="+m_photo_id+"&objectType="+comment_type;
	    		
	    		// Logs only the part before '?', so the query with the auth token is left out of
	    		// the log.
	    		Log.i(TAG, url.substring(0, url.indexOf('?')));
	    		
	    		WebService ws = new WebService( this,  contx);
	    		ws.SetActionType("ListComments_Request");
	    		ws.execute(new String []{ url, "GET" });
			
    		
    	}catch (Exception e) {
    		Log.e(TAG, "Errore nel GetViewData (" + e.toString() + ")");
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         
        switch (item.getItemId()) {
            case android.R.id.home:
            	Return();
                return true;
            default:
                 return super.onOptionsItemSelected(item);
   
        }
    }
	
    /**
     * Back and the toolbar home button both go through Return(), so the result of a post reaches
     * the calling screen the same way in both cases.
     */
    @Override public void onBackPressed() {
    	Return();
    	return;
    }

    private void Return() {
    	// conseguo la direzione dell'activity da cui arrivo e mi comporto di conseguenza
    	if(extras!=null){
    		// Flow and photo detail callers only close this screen; those callers are updated
    		// directly by OnWSRequestComplete through static references.
    		if(from.equals("FlowAdapter")){
    			finish();
    		}else if(from.equals("PhotoDetailActivity")){
    			finish();
    		}else if(from.equals("EventDetailActivity")){
    			// After a post, event detail is started again with CLEAR_TOP and updated="true",
    			// so an existing instance above it in the stack is reused and can reload its data.
    			if(updated==true){
    				Intent i=new Intent(contx, EventDetailActivity.class);
    				i.putExtra("updated", "true");
    				i.putExtra("item_id", temp_photo_id);
    				i.putExtra("activityCall",activityCall);
    				i.putExtra("titolo", titolo);
    				i.putExtra("position", position);
    				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            startActivityForResult(i, 100);
    				finish();
    			}else{
    				finish();
    			}
    		}else if(from.equals("OfferDetailActivity")){
    			if(updated==true){
    				Intent i=new Intent(contx, OfferDetailActivity.class);
    				i.putExtra("updated", "true");
    				i.putExtra("item_id", temp_photo_id);
    				i.putExtra("activityCall",activityCall);
    				i.putExtra("titolo", titolo);
    				i.putExtra("position", position);
    				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            startActivityForResult(i, 100);
    				finish();
    			}else{
    				finish();
    			}
    		}
    		// Passing 0,0 turns off the transition animation for finish().
    		overridePendingTransition(0,0);
    	}else{
    		finish();
    		overridePendingTransition(0,0);
    	}
    }
	
	
	// metodo che riempe la listview
	private void  CreateViewData(Comment[] array_of_items)
	{
		try{
			if(DEBUG)Log.d(TAG, "CreateViewData");
			
			comment_array_list.clear();
			
			for(Comment comm : array_flow)
				comment_array_list.add(comm);
			
			int numero_istanze2 = comment_array_list.size();
			
			Log.i(TAG,"numero istanze parsate in arraylist " + numero_istanze2);
			
			// The adapter is notified only when it reports at least one row.
			if(flow_comment_adapter.getCount()>0){
				flow_comment_adapter.notifyDataSetChanged();
			}
			
		}catch(Exception e)
		{
			Log.e(TAG,"Errore nel CreateViewData (" + e.toString() + ")");
			e.printStackTrace();
		}
	}
	
    @Override
	public void OnWSFlowRequestComplete(Flow[] array_of_items, int responseCode, String action, String actiontype) {
	}

	@Override
	public void OnWSRequestComplete(Result res, int responseCode, String action) {
		try{
			if(DEBUG)Log.d(TAG, "OnWSRequestComplete " + responseCode);
	    	
			if(responseCode == 200)
			{
				if(action.equals("ListComments_Request"))
				{
					Comment[] comments = res.comments;
	    			
					num_comments = String.valueOf(comments.length);
					
					int commentLength = comments.length;
					
					// An empty list shows the no-comment placeholder in place of the ListView.
					if(commentLength > 0){
						array_flow = comments;
						CreateViewData(array_flow);
					}
					else{
						container_no_comment.setVisibility(View.VISIBLE);
						comments_listview.setVisibility(View.GONE);
					}
					
					if(updated){
						progressBarBtnSend.setVisibility(View.GONE);
						sendBtn.setVisibility(View.VISIBLE);
						sendBtn.setEnabled(true);
						message_text_view.setText("");
						
						Intent i_limited = new Intent(INTENT_COMMENTI_AGGIORNATI);
						// dim is the number of newest comments copied to the flow row, at most 2:
						// one comment gives 1, two or more give 2.
						int dim = 0;
						if(comments.length == 1)
							dim = 1;
						else if(comments.length > 1)
							dim = 2;
						
						
						if(dim > 0 && position > -1){
							ArrayList<CommentFlowItem> tmp = new ArrayList<CommentFlowItem>();
							Comment curr;
							for(int i=1; i<=dim;i++){
								// Walks back from the end of the array; for 5 comments i=1 takes
								// index 4 and i=2 takes index 3, and the reverse below makes that
								// [3, 4], so the preview keeps server order.
								curr = comments[commentLength-i];
								
								tmp.add(new CommentFlowItem(curr.comment_id, curr.poster.nickname, curr.poster.user_type, curr.poster.photo_profile_url, curr.comment_body));
							}
							Collections.reverse(tmp);
							
							FlowRecyclerAdapter.data.get(position).comments = tmp.toArray(new CommentFlowItem [dim]);
							SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
						}
					}
					
					// Writes the count from this response into the flow row and redraws the shared
					// recycler adapter.
					if(position > -1){
						FlowRecyclerAdapter.data.get(position).comment_counter = num_comments;
						SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
					}
					
					progressBarBtnSend.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
					sendBtn.setEnabled(true);
					message_text_view.setEnabled(true);
					
					// Looked up after CreateViewData so the index matches the rows now in the
					// list.
					final ArrayList<Integer> result = selectedCommentIDIsPresentInCommentArray(selectedCommentID);
					
					// evidenzia il commento selezionato quando diventa visibile
					comments_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				        
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                int totalItemCount) {
                        	int firstVisibleRow = comments_listview.getFirstVisiblePosition();
                        	int lastVisibleRow = comments_listview.getLastVisiblePosition();
                        	// result.get(0)==1 is checked first, so get(1) is read only when the
                        	// selected comment was found; the highlight starts once its row is on
                        	// screen.
                        	if( result.get(0) ==1 && result.get(1)>=firstVisibleRow && result.get(1)<=lastVisibleRow && selectedCommentID!=null){
                        		final View v;
                        		v = getViewByPosition(result.get(1),comments_listview);
                        				
                        		// Fades the background from the view's solid color to grey over 5
                        		// s, then back once (REVERSE, one repeat), about 10 s in all.
                        		ValueAnimator anim = ObjectAnimator.ofInt(v,
            					        "backgroundColor", new int [] { v.getSolidColor(), getResources().getColor(R.color.sm_grigio_eee)});
            					anim.setDuration(5000);
            					anim.setEvaluator(new ArgbEvaluator());
            					anim.setRepeatCount(1);
            					anim.setRepeatMode(ValueAnimator.REVERSE);
            					anim.addListener(new Animator.AnimatorListener() {
            						
            						@Override
            						public void onAnimationStart(Animator animation) {
            						}
            						
            						@Override
            						public void onAnimationRepeat(Animator animation) {
            						}
            						
            						@Override
            						public void onAnimationEnd(Animator animation) {
            							// When the fade ends, the row gets the white comment item
            							// background.
            							v.setBackground(getResources().getDrawable(R.drawable.style_comment_item_white));
            						}
            						
            						@Override
            						public void onAnimationCancel(Animator animation) {
            						}
            					});
            					anim.start();
            					
            					// Clearing the id stops later scroll callbacks from starting the
            					// animation again.
            					selectedCommentID = null;
                        	}
                        }
				    });
					
					// Scrolling toward the row triggers onScroll, which then starts the highlight.
					if(selectedCommentID!=null && result.get(0)==1){
						comments_listview.smoothScrollToPosition(result.get(1));
					}
					
					// When opened from photo detail, its comment label and the flow's comment
					// counter view are updated through static references.
					if(from.equals("PhotoDetailActivity")){
						String comments_pd = graph.manageNum(num_comments)+ " " + PhotoDetailActivity.comments_label;
						if(comments.length == 1){
							comments_pd = graph.manageNum(num_comments)+" "+ PhotoDetailActivity.comments_label;
						}
						PhotoDetailActivity.text_comments.setText(comments_pd);
						if(FlowAdapter.num_comments_flow!=null)
							FlowAdapter.num_comments_flow.setText(comments_pd);
					}
				}else if(action.equals("AddComment_Request"))
				{
					// The response carries no list, so the thread is reloaded, and updated makes
					// that list response reset the input and refresh the flow preview.
					updated = true;
					GetViewData();
					
					container_no_comment.setVisibility(View.GONE);
					comments_listview.setVisibility(View.VISIBLE);
					
					if(position > -1){
						// num_comments still holds the count from the previous list response here;
						// the reload started above writes the new count when it completes.
						FlowRecyclerAdapter.data.get(position).comment_counter = num_comments;
						SMListFragment.flowRecyclerAdapter.notifyDataSetChanged();
					}
				}
				progress_bar.setVisibility(View.GONE);
			} else if (responseCode == 401 || responseCode == 403 || responseCode == 404) {
				placeholder_message.setText(getResources().getString(R.string.not_found_element));
				getSupportActionBar().setTitle(R.string.not_found_element);
				container_no_comment.setVisibility(View.VISIBLE);
				placeholder_submessage.setVisibility(View.GONE);
				comments_listview.setVisibility(View.GONE);
				message_text_view.setVisibility(View.GONE);
				edit_text.setVisibility(View.GONE);
				sendBtn.setVisibility(View.GONE);
			} else {
				// Other failures give the input back to the user and leave the response to
				// Generics.ManageConnect, which receives the extras.
				progressBarBtnSend.setVisibility(View.GONE);
				sendBtn.setVisibility(View.VISIBLE);
				sendBtn.setEnabled(true);
				message_text_view.setEnabled(true);
				setProgressBarIndeterminateVisibility(false);
				Generics.ManageConnect(contx, this, responseCode, this, FlowCommentsActivity.class, extras);
			}
		}catch(Exception e)
		{
			Log.e(TAG,"Errore nel OnWSRequestComplete (" + e.toString() + ")");
			e.printStackTrace();
		}
	}

	/**
	 * Returns [0] when no comment matches and [1, index] when one does, so index is only present
	 * after a match; a null id matches nothing, because equals(null) is false.
	 */
	private ArrayList<Integer> selectedCommentIDIsPresentInCommentArray(
			String selectedCommentID) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		int i=0;
		result.add(0,0);
		for(Comment curr : comment_array_list){
			if(curr.comment_id.equals(selectedCommentID)){
				result.set(0, 1);
				result.add(1, i);
				break;
			}
			i+=1;
		}
		return result;
	}

	/**
	 * Returns the child view when pos is on screen; otherwise the adapter builds a new, unattached
	 * view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
    final int firstListItemPosition = listView.getFirstVisiblePosition();
    // With first visible 3 and 5 children, the last visible row is 3 + 5 - 1 = 7.
    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
        return listView.getAdapter().getView(pos, null, listView);
    } else {
        // Child indexes count from the first visible row, so pos 5 with first 3 gives child 2.
        final int childIndex = pos - firstListItemPosition;
        return listView.getChildAt(childIndex);
    }
}
}
