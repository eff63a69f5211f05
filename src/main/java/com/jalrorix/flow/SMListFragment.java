/*
 * Shows a paged feed of Flow items in a RecyclerView and loads it from a web service ten items at
 * a time. GetViewData builds the request URL and starts a WebService call with this fragment as
 * callback. OnWSFlowRequestComplete takes the returned page, decides whether the feed has ended,
 * and passes it to CreateFlowArray, which appends it to the static array_list and notifies the
 * adapter. Loads start from onStart, from becoming the visible page, from pull-to-refresh and from
 * scrolling near the end, while the is_running and get_data_status flags keep one request in
 * flight. Scrolling also slides the activity header and the bottom insert menu out of view and
 * back.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.adapters.FlowAdapter;
import com.jalrorix.adapters.ShareAuthAdapter;
import com.jalrorix.camera.SM_CameraActivity;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.BaseBackPressedListener;
import com.jalrorix.listeners.HidingScrollListener;
import com.jalrorix.qrreader.QRCodeReaderView;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.CommonUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.facebook.FacebookSdk;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class SMListFragment extends Fragment implements AbsListView.OnScrollListener,
		View.OnClickListener, WebService.WebServiceCallbackInterface,
		ObservableScrollViewCallbacks {
	/**
	 * Static, so the loaded feed outlives this fragment instance and is shared with the adapters
	 * built over it; every reload clears it first.
	 */
	public static ArrayList<Flow> array_list = new ArrayList<Flow>();
	private FlowAdapter adapter_flow;
	private static final String TAG = "SMListFragment";
	private ImageButton button_new_photo, button_album_photo, button_qr_code;
	private LinearLayout slide_layout;
	private static Context contx;
	private static SocialmaticProgressDialog progress_dialog;
	private int index;
	private final String PATH = "PATH";
	private final String TITOLO = "TITOLO";
	/**
	 * Page size sent as numOfActions; a list holding fewer items than this after a page is
	 * appended stops further scroll-driven loading.
	 */
	private static final int num_istanze = 10;
	public final static String ACTIVITY = "ACTIVITY";
	public final static String TYPE_TO_CROP = "TYPE_TO_CROP";
	public final static String CAN_AVIARY = "CanAviary";
	private Flow[] array_flow = new Flow[num_istanze];
	/**
	 * Set once the server returns an empty page or an action_id not lower than the last one seen;
	 * while true, scrolling never asks for more.
	 */
	private boolean fine_flusso = false;
	/**
	 * Set when a scroll-triggered load starts and cleared in the successful branch of
	 * OnWSFlowRequestComplete, so repeated scroll callbacks near the end do not queue the same
	 * page twice.
	 */
	private boolean get_data_status = false;
	private boolean isVisible;
	private ActionBar actionBar;
	private RelativeLayout main_progress_bar, empty_box;
	private TextView noItemText;
	private static final boolean DEBUG = true;
	private View mFooterView = null;
	private View mFooterViewEmpty = null;
	private SwipeRefreshLayout swipeView = null;
	/**
	 * True from the moment a request is sent until its response arrives, in either branch;
	 * GetViewData does nothing while it is set.
	 */
	private boolean is_running = false;

	/**
	 * Cleared when a page leaves the list shorter than num_istanze, reset to true by
	 * pull-to-refresh.
	 */
	private boolean is_scrolling = true;
	private static FragmentManager fragment_manager = null;
	private WebService ws;
	private static Activity activity;
	private int mLastFirstVisibleItem = 0;
	private int top = 0;
	/**
	 * Set by pull-to-refresh so the next CreateFlowArray clears the list and stops the spinner
	 * before appending.
	 */
	private boolean is_updated = false;
	/**
	 * Static: true after a successful response and false after a failed one; becoming visible
	 * reloads an empty list only while it is true.
	 */
	public static boolean can_update_data = false;
	private static final int refresh_time = 1;
	private int getTopY = 0;

	private RecyclerView recyclerView;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Lowest action_id received so far, or -1 to request the first page with no lastReceivedID
	 * parameter.
	 */
	private long now_get_index;
	public static FlowRecyclerAdapter flowRecyclerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		contx = activity.getBaseContext();
		// Marks the feed as needing a fresh load, so the onStart that follows clears and reloads
		// the list; CreateFlowArray sets it back to "0".
		User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isUpdated", "1");
		FacebookSdk.sdkInitialize(contx);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		isVisible = this.getUserVisibleHint();

		// The pager makes the first page visible before the fragment is attached; onStart loads
		// that page and calls this again.
		if (isVisible && isAdded()) {
			actionBar = ((ActionBarActivity) getActivity())
					.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.app_name);
			actionBar.setDisplayShowTitleEnabled(true);
			

			MainActivity.noInternetData
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GetViewData();
				}
			});
			// Connectivity is checked so an empty list is only reloaded when a network is
			// connected or connecting.
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null
					&& activeNetwork.isConnectedOrConnecting();

			// controllo se ci sono dati in memoria, altrimenti chiamo il server
			// chiedendo un aggiornamento
			if ((array_list.size() == 0) && isConnected && can_update_data) {
				// With -1 the request omits lastReceivedID, so the server returns the newest page.
				now_get_index = -1;
				array_list.clear();
				GetViewData();
			}
			MainActivity.imagebutton_smlist_scroll.setVisibility(View.VISIBLE);
			MainActivity.imagebutton_smlist.setVisibility(View.GONE);
			MainActivity.imagebutton_smlist_scroll
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Jumping to row 6 first keeps the smooth scroll short: from a first
							// visible row of 40 the list jumps to 6 and then animates only six
							// rows to the top.
							if (array_list.size() > 6){
								if(mLayoutManager.findFirstVisibleItemPosition()>6){
									recyclerView.scrollToPosition(6);
								}
							}
							if(mLayoutManager.findFirstVisibleItemPosition()>0){
								recyclerView.smoothScrollToPosition(0);
							}

							System.gc();

						}

					});
			LinearLayout mHeaderView = (LinearLayout) activity
					.findViewById(R.id.header);
			// Cancels any running header animation and puts the header fully back in view, since
			// another page may have left it slid away.
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewHelper.setTranslationY(mHeaderView, 0);

		} else {
			MainActivity.imagebutton_smlist_scroll.setVisibility(View.GONE);
			MainActivity.imagebutton_smlist.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {

			Log.d("SMListFragment", "onCreateView");

			// Registers a back handler on the hosting MainActivity; the cast throws if the
			// fragment sits in another activity, and the catch below then makes this method return
			// null.
			ActionBarActivity fragm_activity = (ActionBarActivity) getActivity();
			((MainActivity) fragm_activity)
			.setOnBackPressedListener(new BaseBackPressedListener(
					fragm_activity, true));

			View view = inflater.inflate(R.layout._fragment_container,
					container, false);
			empty_box = (RelativeLayout) view.findViewById(R.id.empty_box);
			noItemText = (TextView) view.findViewById(R.id.noItemText);
			// Re-parses the layout text as HTML so markup in the string resource is rendered as
			// styling.
			noItemText.setText(Html.fromHtml((String) noItemText.getText()));
			button_new_photo = (ImageButton) view
					.findViewById(R.id.button_new_photo);
			button_new_photo.setOnClickListener(this);
			button_album_photo = (ImageButton) view
					.findViewById(R.id.button_album_photo);
			button_album_photo.setOnClickListener(this);
			button_qr_code = (ImageButton) view
					.findViewById(R.id.button_qr_code);
			button_qr_code.setOnClickListener(this);
			slide_layout = (LinearLayout) view.findViewById(R.id.menu_insert);
			mHeaderView = inflater.inflate(R.layout._loader_header, null);
			mFooterView = inflater.inflate(R.layout._loader_footer, null);
			mFooterViewEmpty = inflater.inflate(
					R.layout._empty_space_menu_bottom_app_flow, null);
			main_progress_bar = (RelativeLayout) view
					.findViewById(R.id.progressBarMain);
			fragment_manager = getActivity().getSupportFragmentManager();


			ShareAuthAdapter mSocialAuthAdapter = ShareAuthAdapter
					.getInstance(activity);

			mSocialAuthAdapter.getResponseListener().setAdapter(
					mSocialAuthAdapter);
			// Add the Facebook and Twitter providers (provider, icon)
			if (mSocialAuthAdapter.providerCount() <= 0) {
				// Guarded by providerCount so a ShareAuthAdapter that already has providers is not
				// given Facebook and Twitter again.
				mSocialAuthAdapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
				mSocialAuthAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
			}

			adapter_flow = new FlowAdapter(activity, array_list, fragment_manager,
					mSocialAuthAdapter);

			swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
			swipeView.setColorScheme(R.color.sm_verde);

			// Moves the refresh spinner down 98dp; OnWSFlowRequestComplete switches this to 168dp
			// while the no-internet view is shown and back again on success.
			int offsetSwipe = CommonUtilities.dp2px(98, activity);
			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
			swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Pull-to-refresh resets paging: the end flag is cleared, scroll loading is
					// re-enabled, and now_get_index -1 fetches the newest page, which
					// CreateFlowArray will put into an emptied list.
					is_updated = true;
					fine_flusso = false;
					is_scrolling = true;
					swipeView.setRefreshing(true);
					now_get_index = -1;
					GetViewData();
					(new Handler()).postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("SMListFragment", "Update");
						}
					}, refresh_time);
				}
			});
			

			
			recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
			mLayoutManager = new LinearLayoutManager(view.getContext());
			recyclerView.setLayoutManager(mLayoutManager);
			// The recycler adapter is built over the static array_list itself, so CreateFlowArray
			// only has to notify it after appending.
			flowRecyclerAdapter = new FlowRecyclerAdapter(array_list,activity);
			recyclerView.setAdapter(flowRecyclerAdapter);

			
			
			recyclerView.setOnScrollListener(new HidingScrollListener() {
				private static final int HIDE_THRESHOLD = 20;
				private int scrolledDistance = 0;
				private boolean controlsVisible = true;

				@Override
				public void onHide() {

					hideViews();
				}

				@Override
				public void onShow() {
					showViews();
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					int visibleItemCount = mLayoutManager.getChildCount();
					int totalItemCount = mLayoutManager.getItemCount();
					int firstVisibleItem = mLayoutManager
							.findFirstVisibleItemPosition();

					// The check runs before this callback's dy is added, so with controls visible,
					// scrolls of 15 and then 10 give 25 and the header hides on the next callback.
					if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
						onHide();
						controlsVisible = false;
						scrolledDistance = 0;
					} else if (scrolledDistance < -HIDE_THRESHOLD
							&& !controlsVisible) {
						onShow();
						controlsVisible = true;
						scrolledDistance = 0;
					}

					// Only movement against the current state counts: downward while shown, upward
					// while hidden, so small reversals do not toggle the controls.
					if ((controlsVisible && dy > 0)
							|| (!controlsVisible && dy < 0)) {
						scrolledDistance += dy;
					}

					try{
					mLastFirstVisibleItem = firstVisibleItem;
					// Loads the next page when the last visible row is within three of the end:
					// with 10 items, first visible 5 and 3 visible, 8 >= 7 triggers a request.
					if ((recyclerView.getAdapter() != null)
							&& ((firstVisibleItem + visibleItemCount) >= totalItemCount-3)
							&& !fine_flusso && !get_data_status && visibleItemCount > 0) {
						get_data_status = true;
						if (is_scrolling) {
							GetViewData();
						}
					}

		            // Pull-to-refresh is allowed only while the first row is showing, so the
		            // gesture does not fire in the middle of the list.
		            if(swipeView != null){
		                if (firstVisibleItem == 0)
		                    swipeView.setEnabled(true);
		                else
		                    swipeView.setEnabled(false);
		            }
					} catch (Exception e){
						Log.e(TAG,"Errore nel metodo onScrolled ("+e.toString()+")");
						e.printStackTrace();
					}
				}

			});
		return view;
	}
	catch (Exception e){
		e.printStackTrace();
		Log.e(TAG,"Errore nel onCreateView ("+e.toString()+")");
	}
	// Reached only when view setup threw; the fragment then has no view.
	return null;
}

/**
 * Slides the header up by exactly the toolbar height and hides the insert menu; showViews undoes
 * both.
 */
private void hideViews() {
	LinearLayout mHeaderView = (LinearLayout) activity
			.findViewById(R.id.header);
	Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);

	mHeaderView.animate().translationY(-mToolbarView.getHeight())
	.setInterpolator(new AccelerateInterpolator(2));

	HideSlideUpDown(slide_layout, false);

}

private void showViews() {
	LinearLayout mHeaderView = (LinearLayout) activity
			.findViewById(R.id.header);

	mHeaderView.animate().translationY(0)
	.setInterpolator(new DecelerateInterpolator(2));
	HideSlideUpDown(slide_layout, true);

}

@Override
public void onAttach(Activity activity) {
	try{
		super.onAttach(activity);
	}
	catch (Exception e){
		Log.e(TAG,"Errore nel onAttach ("+e.toString()+")");
	}
}

@Override
public void onStart() {
	// The stored flag decides whether this start reloads: "1" clears the list and fetches the
	// first page with the main spinner shown, any other value keeps the list already in memory.
	Log.i(TAG, "onStart()" + now_get_index);
	super.onStart();
	String umm = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_isUpdated");
	if (umm.equalsIgnoreCase("1")) {
		now_get_index = -1;
		array_list.clear();
		GetViewData();
		main_progress_bar.setVisibility(View.VISIBLE);
	}
	// The first page is made visible before the fragment is attached: its setup runs now.
	if (getUserVisibleHint()) {
		setUserVisibleHint(true);
	}
}

@Override
public void onResume() {
	try{
		super.onResume();

	}
	catch (Exception e){
		Log.e(TAG,"Errore nel onResume ("+e.toString()+")");
	}

}

@Override
public void onPause() {
	try{
		Log.i(TAG, "onPause() " + index);
		super.onPause();
		// Remembers the first visible row at pause time.
		index = mLastFirstVisibleItem;

	}
	catch (Exception e){
		Log.e(TAG,"Errore nel onPause ("+e.toString()+")");
		e.printStackTrace();
	}
}

@Override
public void onStop() {
	Log.i(TAG, "onStop()");
	super.onStop();
}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {

}

@Override
public void onScroll(final AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {

	try {
		mLastFirstVisibleItem = firstVisibleItem;
		// Same paging and swipe-enable rule as the RecyclerView listener, for an AbsListView:
		// within three rows of the end, not finished, no load pending.
		if ((view.getAdapter() != null)
				&& ((firstVisibleItem + visibleItemCount) >= totalItemCount-3)
				&& !fine_flusso && !get_data_status && visibleItemCount > 0) {
			get_data_status = true;
			if (is_scrolling) {
				GetViewData();
			}
			
		} 
		
        if(swipeView != null){
            if (firstVisibleItem == 0)
                swipeView.setEnabled(true);
            else
                swipeView.setEnabled(false);
        }

	} catch (Exception e) {
		Log.e(TAG,"Errore nel metodo onScroll ("+e.toString()+")");
		e.printStackTrace();
	}

}

@Override
public void OnWSFlowRequestComplete(Flow[] _array_flow, int status,
		String action, String action_id) {
	try {
		Log.d(TAG, "OnWSFlowRequestComplete " + action + "," + status + ", action_id=" + action_id); 
		// Only status 200 is treated as success; any other status shows the no-internet view and
		// leaves the list untouched.
		if (status == 200) {
			this.array_flow = _array_flow;
			// nasconde la view iniziale
			main_progress_bar.setVisibility(View.GONE);

			// Paging stops when the returned action_id is not below the one already held: having
			// 40, a page tagged 35 is appended and 35 stored, while a page tagged 40 or more marks
			// the end.
			if (array_flow.length > 0) {
				long now_index = Long.parseLong(action_id);
				if((now_get_index != -1) && (now_index >= now_get_index)){
					//fine flusso se l'ultima data è già inclusa all'interno
					fine_flusso = true;
				} else {
					now_get_index = now_index;
					CreateFlowArray();
				}
			} else {
				// An empty page ends the feed; after a pull-to-refresh CreateFlowArray still runs
				// so the list is cleared and the spinner stops.
				fine_flusso = true;
				if (is_updated) {
					CreateFlowArray();
				}
			}

			// The empty placeholder is shown only when the whole list, not just this page, has no
			// items.
			if (array_list.size() > 0) {
				empty_box.setVisibility(View.GONE);
			} else {
				empty_box.setVisibility(View.VISIBLE);
			}

			// Clearing the pending flag here lets the next scroll near the end fetch another page.
			get_data_status = false;
			can_update_data = true;
			
			MainActivity.noInternetData.setVisibility(View.GONE);
			int offsetSwipe = CommonUtilities.dp2px(98, contx);
			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
		} else {
			// Blocks the automatic reload on becoming visible until a request succeeds, and lowers
			// the refresh spinner below the no-internet view.
			can_update_data = false;
			MainActivity.noInternetData.setVisibility(View.VISIBLE);
				
			int offsetSwipe = CommonUtilities.dp2px(168, contx);
			swipeView.setProgressViewOffset(false, 0, offsetSwipe);
			swipeView.setRefreshing(false);

		}
		// Cleared after both outcomes so the next GetViewData can send a request.
		is_running = false;
		
		// Hides the loading footer once no more pages will come.
		if(fine_flusso){
			if(FlowRecyclerAdapter.footerView!=null){
				FlowRecyclerAdapter.footerView.setVisibility(View.GONE);
			}
		}

	} catch (Exception e) {
		Log.e(TAG, "Errore nel metodo OnWSFlowRequestComplete ("
				+ e.toString() + ")");
	}
}


private void GetViewData() {

	try {
		String deviceId = "";
		deviceId = User.GetDataWithKeyAndEncrypt(activity, "");
		if (deviceId.equals("")) { // cerco il device
			// When no stored device id is found, DeviceSM is asked for one; if it fails the
			// request still goes out with an empty deviceID.
			DeviceSM dev = new DeviceSM(contx);
			if (dev.GetDeviceID()) {
				deviceId = dev.device_id;
			}
		}
		// A call made while a request is pending is dropped, not queued.
		if (!is_running) {
			String auth_token = User.GetDataWithKeyAndEncrypt(contx,
					"SocialMatic_AuthToken");
			String user_id = User.GetDataWithKeyAndEncrypt(contx,
					"SocialMatic_userId");
			String url = contx.getString(R.string.socialmatic_base_url)
					+  contx.getString(R.string.get_flow_url);
			ws = new WebService(this, contx);
			// Each request asks for num_istanze items for this user and device, using the stored
			// auth token and user id.
			url += "?deviceID=" + deviceId + "&userID=" + user_id
					+ "&authtoken=" + auth_token + "&numOfActions="
					+ String.valueOf(num_istanze);
			// For later pages the lowest id seen so far is sent, so the server continues from
			// there.
			if(now_get_index>-1){
				url += "&lastReceivedID=" +  String.valueOf(now_get_index);
			}
			ws.SetActionType("Flow_Request");
			ws.execute(url, "GET");
			is_running = true;
		}

	} catch (Exception e) {
		Log.e(TAG, "Errore nel metodo GetViewData ("+ e.toString() + ")");
	}
}


/**
 * Aggiunge gli elementi del flow ricevuto alla lista e aggiorna l'adapter
 */
private void CreateFlowArray() {
	try {
		Log.i(TAG, "CreateFLowArray (" + mLastFirstVisibleItem + ")");
		// After a refresh the old items are dropped here, just before the new page is added, so
		// the list is never empty while the request is pending.
		if (is_updated) {
			swipeView.setRefreshing(false);
			array_list.clear();
			is_updated = false;
		}
		int numero_istanze = 0;
		for (Flow flow : array_flow) {
			array_list.add(flow);
		}
		numero_istanze = array_list.size();

		// A total below the page size means the server had no more to give; e.g. a first page of 7
		// items stops scroll loading.
		if (numero_istanze < num_istanze) {
			is_scrolling = false;
		}

		Log.i(TAG, "numero istanze parsate in arraylist "
				+ numero_istanze);
		// The adapter reads array_list directly, so a notify is all it needs to show the appended
		// items.
		if (flowRecyclerAdapter.getItemCount() > 0) {
			flowRecyclerAdapter.notifyDataSetChanged();
		}

		if (User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_isUpdated")
				.equals("1")) {
			try {
				index = Integer.parseInt(User.GetDataWithKeyAndEncrypt(contx, "index"));
				top = Integer.parseInt(User.GetDataWithKeyAndEncrypt(contx, "top"));
			} catch (NumberFormatException e) {
				// No value stored yet; both are set to 0 below.
			}
			top = 0;
			index = 0;

			// Clearing the flag stops later onStart calls from reloading the feed until it is set
			// to "1" again.
			User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_isUpdated", "0");
			User.SetDataWithKeyAndEncrypt(contx, "index", String.valueOf(index));
			User.SetDataWithKeyAndEncrypt(contx, "top", String.valueOf(top));
		}

	} catch (Exception e) {
		Log.e(TAG,
				"Errore nel metodo CreateFLowArray ("
						+ e.toString() + ")");
	}
}

@Override
public void OnWSRequestComplete(Result res, int status, String action) {
	try {

		Log.i(TAG, "OnWSRequestComplete " + action + "stato: " + status);

		// Only the logout action has a follow-up here: the user is sent to the login screen.
		if ("Logout_Request".equals(action)) {
			Generics.GoToLogin(contx);
		}

	} catch (Exception e) {
		Log.e(TAG,
				"Errore nel metodo CreateFLowArray ("
						+ e.toString() + ")");
	}
}
private View mHeaderView;

@Override
public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	LinearLayout mHeaderView = (LinearLayout) activity
			.findViewById(R.id.header);
	Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);

	int toolbarHeight = mToolbarView.getHeight();
	Log.d("debug", "onscrollchanged " + scrollY + " ");
	// The header follows the finger only while dragging or near the top, and its translation is
	// kept between minus the toolbar height and 0.
	if (dragging == true || scrollY < toolbarHeight) {
		if (firstScroll == true) {
			float currentHeaderTranslationY = ViewHelper
					.getTranslationY(mHeaderView);
			if (-toolbarHeight < currentHeaderTranslationY
					&& toolbarHeight < scrollY) {
				mBaseTranslationY = scrollY;
			}
		}
		// With a toolbar 56px high, scrollY 100 and base 0, -100 is clamped to -56, so the header
		// is fully hidden and no further.
		float headerTranslationY = ScrollUtils.getFloat(
				-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
		ViewPropertyAnimator.animate(mHeaderView).cancel();
		ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
	}

}
private int mBaseTranslationY;
private boolean mIsScrollingUp;
private int mLastFirstVisibleItems;

@Override
public void onDownMotionEvent() {

}

@Override
public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	// Resetting the base makes the next drag measure header movement from scroll position 0 again.
	mBaseTranslationY = 0;
	LinearLayout mHeaderView = (LinearLayout) activity
			.findViewById(R.id.header);
	Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);
	float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
	int toolbarHeight = mToolbarView.getHeight();
	if (scrollState == ScrollState.UP) {
	} else if (scrollState == ScrollState.DOWN) {
	}
}

@Override
public void onClick(View v) {

	try{
		Log.i(TAG, "onClick");
		// Camera and QR screens are started from the base context, not an Activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (v == button_new_photo) {
			Intent intentActivity = new Intent(contx,
					SM_CameraActivity.class);
			// aggiungo questo flag nel passaggio
			intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contx.startActivity(intentActivity);
			activity.overridePendingTransition(0, 0);
		} else if (v == button_qr_code) {
			Intent intentActivity = new Intent(contx, QRCodeReaderView.class);
			// aggiungo questo flag nel passaggio
			intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contx.startActivity(intentActivity);
		} else if (v == button_album_photo) {
			// The gallery is started through the fragment with extras naming this fragment as
			// caller and allowing editing, with an empty crop type.
			Intent intentActivity = new Intent(contx,
					SocialmaticLocaleGallery.class);
			intentActivity.putExtra(TYPE_TO_CROP, "");
			intentActivity.putExtra(ACTIVITY, TAG);
			intentActivity.putExtra(CAN_AVIARY, "ok");
			startActivity(intentActivity);
			activity.overridePendingTransition(0, 0);
		}
	}
	catch (Exception e){
		Log.e(TAG,"Errore nel metodo CreateFLowArray ("+e.toString()+")");
	}

}

/**
 * The visibility check means the animation runs only on an actual change, not on every scroll
 * callback; INVISIBLE keeps the menu's space in the layout.
 */
public void HideSlideUpDown(LinearLayout slideLayout, boolean up) {
	// Starting hide animation
	if (up) {
		if (slideLayout.getVisibility() != View.VISIBLE) {
			Animation slide = AnimationUtils.loadAnimation(contx,R.anim.slide_down_up);
			slideLayout.startAnimation(slide);
			slideLayout.setVisibility(View.VISIBLE);
		}
	} else {
		if (slideLayout.getVisibility() != View.INVISIBLE) {
			Animation slide = AnimationUtils.loadAnimation(contx,R.anim.slide_up_down);
			slideLayout.startAnimation(slide);
			slideLayout.setVisibility(View.INVISIBLE);
		}
	}
}

}
