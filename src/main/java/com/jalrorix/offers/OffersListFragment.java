/*
 * Shows a list of offers fetched from a web service, with pull-to-refresh, a retry action on the
 * shared no-internet view and a header that slides away as the list scrolls. GetData sends a GET
 * built from actionType and service_url, and OnWSRequestComplete appends the returned items to
 * array_offers, the one list behind both adapters. isRunning allows only one request at a time,
 * and is_updated marks a pull-refresh so the reply replaces the items instead of adding to them.
 * For Business accounts, as read from User storage, three buttons switch between all offers and
 * the user's own offers or open NewOffer, and they stay disabled while a request is pending.
 */
package com.jalrorix.offers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.adapters.MyOfferAdapter;
import com.jalrorix.adapters.OfferAdapter;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.OfferItemList;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.BaseBackPressedListener;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.GCMIntentService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.CommonUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Receives web service replies, clicks on the three bottom buttons and scroll events from the
 * observable list view.
 */
public class OffersListFragment extends Fragment implements WebService.WebServiceCallbackInterface, View.OnClickListener, ObservableScrollViewCallbacks
{
	private static final String TAG = "OffersListFragment";
	private static final boolean DEBUG = true;
	
	/**
	 * Set after the first successful reply; from then on onStart only hides the spinner instead of
	 * fetching again.
	 */
	public boolean hasViewedListAlLeastOneTime = false;
	/**
	 * Seconds; multiplied by 1000 for postDelayed in the refresh listener.
	 */
	private static final int refresh_time = 2;
	
	private SocialmaticProgressDialog progress_dialog;
		
	/**
	 * Set by pull-to-refresh; the reply handler then clears array_offers before adding, stops the
	 * spinner and resets this to false.
	 */
	private boolean is_updated;
	
	private RelativeLayout main_progress_bar;
	private TextView noOfferTextViewBusiness, noOfferTextViewPersonal;
	private RelativeLayout slide_layout;
	private RelativeLayout empty_item_layout;
	
	//Button
	private Button button_my_offer, button_browse_offer, button_add_offer;
	
	//SwipeView
	private SwipeRefreshLayout swipeView;
	
	//Drawable, per il cambio di colore dei pulsanti
	private Drawable background, background_reset;;
	
	//Typeface per il cambio di font
	private Typeface lucidaRegular;
	private Graphics graph;
	static JSONArray mOffersJSONArray = new JSONArray();
	ArrayList<JSONObject> mAryOffersList = new ArrayList<JSONObject>();
	private Context contx;
	private String mAccountType = "";
	private RelativeLayout container_layout;
	
	//Activity
	private Activity activity;
	/**
	 * Passed to WebServiceUtilities as the listener, so replies come back to OnWSRequestComplete.
	 */
	private OffersListFragment callback = this; 

	/**
	 * A string resource id, not a URL; GetData appends its text to the base URL. It always changes
	 * together with actionType.
	 */
	private int service_url; 
	/**
	 * Sent as the request's action and compared with the action of each reply to drop replies for
	 * a tab that is no longer selected.
	 */
	private String actionType;
	
	private String noOffersFound;
	private ActionBar actionBar;
	private FragmentManager fragment_manager;
	
	//list view
	private ObservableListView mOfferListView;
	private OfferAdapter mOfferAdapter;
	private MyOfferAdapter myOfferAdapter;
	/**
	 * Backs both mOfferAdapter and myOfferAdapter; it is cleared on a tab switch, on a new-offer
	 * push and on refresh.
	 */
	private ArrayList<OfferItemList> array_offers = new ArrayList<OfferItemList>();
	
	private View mFooterListView = null;
	private View mHeaderView = null;
	private LinearLayout mOfferLayout;
	
	/**
	 * True from the moment a request is sent until OnWSRequestComplete finishes; while true,
	 * GetData does nothing.
	 */
	private boolean isRunning = false;
	
	public OffersListFragment ()
	{
		// Stores section_number 3 in the arguments.
		Bundle args = new Bundle();
        args.putInt("section_number", 3);
        this.setArguments(args);	
	}
	
	@Override
	public void setUserVisibleHint (boolean isVisibleToUser)
	{
	    super.setUserVisibleHint(isVisibleToUser);
	    
	    if (isVisibleToUser)
	    {
	    	// The push flag is reset before reloading so that a single push causes only one
	    	// reload.
	    	if(GCMIntentService.new_offer)
			{
	    		GCMIntentService.new_offer = false;
	    		array_offers.clear();
				GetData();
			}
	    	
	    	actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.OfferTab);
			actionBar.setDisplayShowTitleEnabled(true);
	    }
	    
	    boolean isVisible = this.getUserVisibleHint();
	    
	    if(isVisible == true)
		{
	    	//Set Problem
			MainActivity.noInternetData.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					GetData();
				}
			});
			
			boolean isConnected;
			
			ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	  		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    		   
    		// A null active network counts as offline.
    		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) 
    			isConnected = true;
    		else
    			isConnected = false;
			
    		if(isConnected == false)
    		{
    			// 168 dp matches the offset used when a failed reply shows the no-internet view;
    			// 98 dp is the normal offset.
    			int offsetSwipe = CommonUtilities.dp2px(168, contx);
    			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
    		}
    		else
    		{
    			int offsetSwipe = CommonUtilities.dp2px(98, contx);
    			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
    		}
    		
			// Fetches only when nothing is loaded yet and a network is present, which avoids
			// reloading each time the tab is shown.
			if(array_offers.size() == 0 && isConnected)
			{
				GetData();
				SMListFragment.can_update_data = true;
			}
			
			LinearLayout mHeaderView = (LinearLayout)activity.findViewById(R.id.header);
			// Cancelling a running slide animation first keeps it from moving the header again
			// after it is reset to fully shown.
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewHelper.setTranslationY(mHeaderView, 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Any failure during setup is logged and returns a null view.
		try
		{
			activity = getActivity();
			contx = getActivity();
			
			// The screen starts on the browse tab.
			actionType = "get_offers";
			service_url = R.string.get_offers_url;
			
			FragmentActivity fragm_activity = getActivity();
			((MainActivity)fragm_activity).setOnBackPressedListener(new BaseBackPressedListener(fragm_activity, Boolean.valueOf(true)));
			
			View view = inflater.inflate(R.layout.offer_fragment, container,false);
			
			//Instanziamo il Tool Prototype per la formattazione del testo
		 	graph = new Graphics(activity);
		        		 	
		 	lucidaRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/LucidaGrandeRegular.ttf");
		 	
		 	noOfferTextViewBusiness = (TextView) view.findViewById(R.id.noOfferTextViewBusiness);
		 	noOfferTextViewPersonal = (TextView) view.findViewById(R.id.noOfferTextViewPersonal);	
		 	
			//Progress Bar 
			main_progress_bar = (RelativeLayout)view.findViewById(R.id.progressBarMain);
			
        	//Inz. F. Manager 
			fragment_manager = getActivity().getSupportFragmentManager();
			
			//Definiamo il layout principa le list view
			mOfferListView = (ObservableListView) view.findViewById(R.id.offer_listview);
			empty_item_layout = (RelativeLayout) view.findViewById(R.id.empty_item_layout);
			
			// Both adapters share array_offers; the list view starts with mOfferAdapter and
			// onClick swaps them.
			mOfferAdapter = new OfferAdapter(activity, array_offers);
			myOfferAdapter = new MyOfferAdapter(activity, array_offers, this);
			
			// The loader header is added before setAdapter, as ListView on older platform versions
			// requires.
			mHeaderView = inflater.inflate(R.layout._loader_header, null);
			mOfferListView.addHeaderView(mHeaderView);
	        mOfferListView.setAdapter(mOfferAdapter);
	        mOfferListView.setScrollViewCallbacks(this);
	        
	        slide_layout = (RelativeLayout)view.findViewById(R.id.menu_insert);
			
			background = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_tra_item_press);
			background_reset = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_tra_item_selector);
			
			progress_dialog = new SocialmaticProgressDialog(activity);
			
			// come determino il tipo di utente?
			if(User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type").equals("Business")==true)
			{
				noOfferTextViewBusiness.setVisibility(View.VISIBLE);
				noOfferTextViewPersonal.setVisibility(View.GONE);
				
				// Reads the layout text again as HTML; the cast assumes the resource text is a
				// plain String.
				noOfferTextViewBusiness.setText(Html.fromHtml((String) noOfferTextViewBusiness.getText()));
				
				slide_layout.setVisibility(View.VISIBLE);
				
				button_my_offer = (Button) view.findViewById(R.id.button_my_offer);
				button_my_offer.setOnClickListener(this);
				button_browse_offer = (Button) view.findViewById(R.id.button_browse_offer);
				button_browse_offer.setOnClickListener(this);
				button_add_offer = (Button) view.findViewById(R.id.button_add_offer);
				
				
				button_add_offer.setVisibility(View.VISIBLE);
				
				button_add_offer.setOnClickListener(this);
				// Marks browse as the selected tab from the start, with the pressed background.
				button_browse_offer.setBackgroundDrawable(background);
				
				View itemRegularOfferList[] = {button_browse_offer,button_my_offer,button_add_offer};
				graph.SetFontRunOnce(itemRegularOfferList, -1, lucidaRegular, "setpaint");
				
				// The footer spacer is added only when the bottom button bar is shown.
				mFooterListView = inflater.inflate(R.layout._empty_space_menu_bottom_app, null);
				mOfferListView.addFooterView(mFooterListView);
			}
			else
			{
				noOfferTextViewBusiness.setVisibility(View.GONE);
				noOfferTextViewPersonal.setVisibility(View.VISIBLE);
			}
			
			swipeView = (SwipeRefreshLayout) view.findViewById( R.id.swipe );
			swipeView.setColorScheme( R.color.sm_verde );
			int offsetSwipe = CommonUtilities.dp2px(98, activity);
			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
			swipeView.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() 
			{
				@Override
				public void onRefresh() 
				{
					// If a request is already running, GetData ignores this call, and that reply
					// is then treated as the refresh because is_updated is already true.
					is_updated = true;
					swipeView.setRefreshing( true );
					GetData();
					
					( new Handler() ).postDelayed( new Runnable() 
					{
						@Override
						public void run() 
						{
							if(DEBUG)
								Log.d(TAG,"Update");
						}
					}, refresh_time * 1000);
				}
			});
			
			return view;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG,"Errore nel onCreateView (" +e.toString() +")");
			
			return null;
		}
	}
	
	private void GetData()
	{
		if(!isRunning)
		{
			// The full URL is the base URL text plus the text of service_url; the reply arrives
			// with actionType as its action.
			WebServiceUtilities.callClassicalGetMethod(callback, null, actionType, activity, activity.getString(R.string.socialmatic_base_url) + activity.getString(service_url), null);		
			isRunning = true;
		}
	}
	
	@Override
	public void onStart()
	{
		if(DEBUG)
			Log.i(TAG,"onStart()");
		
		// Only the first start fetches data, with the Business buttons disabled until the reply
		// enables them again.
		if(hasViewedListAlLeastOneTime)
		{
			main_progress_bar.setVisibility(View.GONE);
		}
		else
		{
			if(User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type").equals("Business")==true)
			{
				EnableDisableButton(false);
			}
			
			//Call to server
			GetData();
		}
		
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		try
		{		
			super.onResume();
		}
		catch(Exception e)
		{
			if(DEBUG)
				Log.e(TAG,"Errore nel onResume (" +e.toString() + ")");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		if(DEBUG)
			Log.i(TAG,"onStop()");
		
		super.onStop();
	}
	
	@Override
	public void onClick(View v) 
	{
		//In base al bottone si scarica la layer content
		
		if(v == button_add_offer)
		{
			// Adding an offer opens NewOffer with no transition animation and leaves the list
			// untouched.
			Intent i = new Intent(getActivity(), NewOffer.class);
			startActivity(i);
			getActivity().overridePendingTransition(0, 0);
		}
		else
		{	
			// The list stays hidden behind the spinner until OnWSRequestComplete decides between
			// list and empty state.
			empty_item_layout.setVisibility(View.GONE);
			mOfferListView.setVisibility(View.GONE);
			main_progress_bar.setVisibility(View.VISIBLE);
			
			// Cleared before the adapter swap so the new tab never shows the old tab's items.
			array_offers.clear();
			
			ResetBackgroundButton();
			
			if(v == button_my_offer)
			{
				button_my_offer.setBackgroundDrawable(background);
				mOfferListView.setAdapter(myOfferAdapter);
				actionType = "get_my_offers";
				service_url = R.string.get_my_offers_url;
			}
			else if(v == button_browse_offer)
			{
				button_browse_offer.setBackgroundDrawable(background);
				mOfferListView.setAdapter(mOfferAdapter);
				actionType = "get_offers";
				service_url = R.string.get_offers_url;
				
			}
			
			// come determino il tipo di utente?
			if(User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type").equals("Business")==true)
			{
				EnableDisableButton(false);
			}
			
			// If a request for the other tab is still pending, this call is ignored; when that
			// reply arrives, its action no longer matches actionType, so it is discarded and the
			// current tab is requested.
			GetData();
		}
		
		LinearLayout mHeaderView = (LinearLayout)activity.findViewById(R.id.header);
		ViewPropertyAnimator.animate(mHeaderView).cancel();
		ViewHelper.setTranslationY(mHeaderView, 0);
	}

	/**
	 * Handles each GET reply: it checks that the reply belongs to the current tab, fills the list
	 * on status 200 or shows the no-internet view otherwise, then re-enables the buttons and
	 * clears isRunning.
	 */
	@Override
	public void OnWSRequestComplete(Result res, int status, String action) 
	{
		if(DEBUG)
			Log.d(TAG, "OnWSFlowRequestComplete "+action+", status="+status);
		
		// A response for a tab that is no longer selected is dropped and the current tab is requested.
		if(!action.equals(actionType))
		{
			isRunning = false;
			GetData();
			return;
		}
		
		// For example, on the my-offers tab, a 200 reply with three items hides the spinner, shows
		// the list and notifies myOfferAdapter.
		if(status==200)
		{
			if(action.equals("get_offers"))
			{
				// Without a refresh, the items are appended; earlier items were already cleared by
				// onClick or setUserVisibleHint when needed.
				if(is_updated)
				{
					array_offers.clear();
				}
				
				array_offers.addAll(Arrays.asList(res.offerListItem));
								
		        main_progress_bar.setVisibility(View.GONE);
		        
		        if(array_offers.size() == 0)
		        {
		        	empty_item_layout.setVisibility(View.VISIBLE);
		        	mOfferListView.setVisibility(View.GONE);
		        }
		        else
		        {
		        	empty_item_layout.setVisibility(View.GONE);
		        	mOfferListView.setVisibility(View.VISIBLE);
		        }
		        
		        // Only the adapter of the matching tab is notified, since each branch handles one
		        // action.
		        mOfferAdapter.notifyDataSetChanged();
		        hasViewedListAlLeastOneTime = true;
		        
		        // come determino il tipo di utente?
				if(User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type").equals("Business")==true)
				{
					EnableDisableButton(true);
				}
			}
			
			if(action.equals("get_my_offers"))
			{
				if(is_updated)
				{
					array_offers.clear();
				}
				
				array_offers.addAll(Arrays.asList(res.offerListItem));
								
		        main_progress_bar.setVisibility(View.GONE);
		        
		        if(array_offers.size() == 0)
		        {
		        	empty_item_layout.setVisibility(View.VISIBLE);
		        	mOfferListView.setVisibility(View.GONE);
		        }
		        else
		        {
		        	empty_item_layout.setVisibility(View.GONE);
		        	mOfferListView.setVisibility(View.VISIBLE);
		        }
		        
		        myOfferAdapter.notifyDataSetChanged();
		        hasViewedListAlLeastOneTime = true;
			}
			
			// Ends a pull-refresh and resets the flag so later replies append again.
			if(is_updated)
            {
            	swipeView.setRefreshing( false );	
        		mOfferListView.setEnabled(true);
        		is_updated = false;
            }
			
			// Shares success with SMListFragment through its static flag and hides the no-internet
			// view.
			SMListFragment.can_update_data = true;
			MainActivity.noInternetData.setVisibility(View.GONE);	
			
			int offsetSwipe = CommonUtilities.dp2px(98, contx);
			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
		}
		else
		{
			//SI VA IN TROUBLESHOOTING!!!!
			
			SMListFragment.can_update_data = false;
			// On failure, the list and adapters are left as they were; only the no-internet view,
			// spinner offset and refresh spinner change.
			MainActivity.noInternetData.setVisibility(View.VISIBLE);
			
			int offsetSwipe = CommonUtilities.dp2px(168, contx);
			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
			swipeView.setRefreshing( false );
		}
		
		// come determino il tipo di utente?
		if(User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_Account_type").equals("Business")==true)
		{
			EnableDisableButton(true);
		}
		
		// Cleared last, so any GetData call made during this handler is still ignored.
		isRunning = false;
	}

	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) 
	{
	}

	/**
	 * Skips any view that is still null, for example before onCreateView has run.
	 */
	public void setEmptyState() {
		if (empty_item_layout != null) {
			empty_item_layout.setVisibility(View.VISIBLE);
		}
		if (mOfferListView != null) {
			mOfferListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each button gets its own Drawable from the constant state, because one Drawable instance
	 * shared by several views would share its state and bounds.
	 */
	private void ResetBackgroundButton()
	{
		button_add_offer.setBackgroundDrawable(background_reset.getConstantState().newDrawable());
		button_browse_offer.setBackgroundDrawable(background_reset.getConstantState().newDrawable());
		button_my_offer.setBackgroundDrawable(background_reset.getConstantState().newDrawable());
		
		button_add_offer.setEnabled(true);
		button_browse_offer.setEnabled(true);
		button_my_offer.setEnabled(true);
	}
	
	/**
	 * Only valid for Business accounts, where the three buttons exist.
	 */
	private void EnableDisableButton(Boolean flag)
	{
		button_add_offer.setEnabled(flag);
		button_browse_offer.setEnabled(flag);
		button_my_offer.setEnabled(flag);
	}
	
	//Observable Scroll View Callback
	
	private int mBaseTranslationY;
	
	/**
	 * Moves the header by -(scrollY - mBaseTranslationY), clamped to the range from -toolbarHeight
	 * to 0. With a toolbar of 56 and a base of 0, scrollY 30 gives -30 and scrollY 100 clamps to
	 * -56.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,boolean dragging) 
	{
		LinearLayout mHeaderView = (LinearLayout)activity.findViewById(R.id.header);
		Toolbar mToolbarView = (Toolbar)activity.findViewById(R.id.my_toolbar);
		
		int toolbarHeight = mToolbarView.getHeight();
		
		if(dragging||scrollY<toolbarHeight)
		{
			if (firstScroll) 
			{
				float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
				// At the start of a drag deep in the list while the header is still partly
				// visible, the base becomes the current scrollY. From scrollY 300 with the header
				// at 0, moving to 320 gives -20 instead of jumping to -56.
				if (-toolbarHeight < currentHeaderTranslationY&&toolbarHeight<scrollY) 
				{
					mBaseTranslationY = scrollY;
				}
			}
			
			float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
		}
	}

	@Override
	public void onDownMotionEvent() 
	{	
	}

	/**
	 * When the touch ends past the toolbar height, the header snaps fully hidden (UP) or fully
	 * shown (DOWN) over 200 ms, unless it is already there.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) 
	{
		mBaseTranslationY = 0;
		
		LinearLayout mHeaderView = (LinearLayout)activity.findViewById(R.id.header);
		Toolbar mToolbarView = (Toolbar)activity.findViewById(R.id.my_toolbar);
		
		float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
		
		int toolbarHeight = mToolbarView.getHeight();
		
		if (scrollState == ScrollState.UP) 
		{
			if (toolbarHeight < mOfferListView.getCurrentScrollY())
			{
				if (headerTranslationY != -toolbarHeight) 
				{
					ViewPropertyAnimator.animate(mHeaderView).cancel();
					ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
				}
			}
		} 
		
		else if (scrollState == ScrollState.DOWN) 
		{
			if (toolbarHeight < mOfferListView.getCurrentScrollY()) 
			{
				if(headerTranslationY != 0)
				{
					ViewPropertyAnimator.animate(mHeaderView).cancel();
					ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();	
				}
			}
		}
	}
}
