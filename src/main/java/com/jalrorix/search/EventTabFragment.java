/*
 * Shows event search results, page by page, from the search web service. The first page is
 * requested when the view is first built, or when the tab turns visible with an empty list and a
 * network; onScroll requests the rest when the last row shows. GetEventData sends numOfReceived as
 * the offset and num_istanze as the page size. OnWSRequestComplete turns each returned Event into
 * a row, advances the offset, checks total_events for more pages and refreshes the tab badges. The
 * flags is_running, getDataStatus, fine_flusso and isfirstTime link these paths and outlive a
 * rebuilt view because the instance is retained.
 */
package com.jalrorix.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.adapters.EventAdapter;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.interfaces.Event;
import com.jalrorix.interfaces.EventItem;
import com.jalrorix.interfaces.EventListItem;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.OfferEventOwner;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.net.URLEncoder;
import java.util.ArrayList;

public class EventTabFragment extends Fragment implements
		AbsListView.OnScrollListener, WebService.WebServiceCallbackInterface {
	private static final String TAG = "EventTabFragment";
	private static final boolean DEBUG = true;
	/**
	 * Page size, sent as numOfResult in every request.
	 */
	private static final int num_istanze = 10;
	/**
	 * Added to the URL as typeOfSearchedTerm, only together with a non-empty query.
	 */
	private final String TYPEOFSEARCHEDTERM = "event";
	/**
	 * Handed to WebService so that the reply comes back through OnWSRequestComplete of this
	 * instance.
	 */
	private EventTabFragment callback;
	private int limitValueBadge;
	/**
	 * True from the moment a request is sent until OnWSRequestComplete runs to its end. While it
	 * is true, GetEventData sends nothing, so overlapping triggers from onCreateView,
	 * setUserVisibleHint and onScroll collapse into one request.
	 */
	private boolean is_running = false;
	/**
	 * Backing list handed to EventAdapter; rows are only appended, so pages accumulate in the
	 * order received.
	 */
	private ArrayList<EventListItem> array_event = new ArrayList<>();
	private View mHeaderView, footer;
	private ListView mEventListView;
	private EventAdapter adapter;
	private static Context contx;
	private ProgressBar main_progress_bar;
	private TextView noItemsTextView;
	// Variabili usate per la connessione al webservice
	private WebService ws;
	/**
	 * Latest page from the server, filled by OnWSRequestComplete and read by CreatePhotoListView.
	 */
	private Event arr[];
	// variabili per gestire il flusso dati
	private boolean fine_flusso = false, getDataStatus = false;
	/**
	 * Rows added so far, sent as lastReceivedID, so it acts as the offset of the next page: after
	 * two pages of 10 it is 20.
	 */
	private int numOfReceived = 0;
	// variabile che viene usata per sapere se è la prima volta che viene chiamato il web service
	private boolean isfirstTime = true;
	// query di ricerca
	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Keeps this instance across configuration changes, so the loaded rows, offset and flags
	    // survive while onCreateView rebuilds the views.
	    setRetainInstance(true);
	    // The fragment must be created with an arguments bundle; a missing query key gives null,
	    // and then no search term is sent.
	    query = getArguments().getString("query");
	    this.callback = this;
	    // Threshold above which UpdateTabText shows "+" instead of a count.
	    this.limitValueBadge = getResources().getInteger(R.integer.limit_value_badge_search);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			
			View view = inflater.inflate(
					R.layout._fragment_event_tab , container, false);
			main_progress_bar = (ProgressBar) view.findViewById(R.id.progressBar);
			noItemsTextView = (TextView) view.findViewById(R.id.noItemsTextView);
			// The spinner only shows before the first request; a rebuilt view over a retained
			// instance reuses the rows already loaded.
			if(isfirstTime)
				main_progress_bar.setVisibility(View.VISIBLE);
			else
				main_progress_bar.setVisibility(View.GONE);
			
			
			mEventListView = (ListView) view.findViewById(R.id.event_listview);
			mHeaderView = inflater.inflate(R.layout._loader_header, null);
			footer = inflater.inflate(R.layout.footer_loading_layout, null);
			// The header is always added, but the footer only while more pages may come, so once
			// everything is loaded a rebuilt list has no footer.
			mEventListView.addHeaderView(mHeaderView);
			if(!fine_flusso)
				mEventListView.addFooterView(footer);
			adapter = new EventAdapter(getActivity(), array_event);
			mEventListView.setAdapter(adapter);
			mEventListView.setOnScrollListener(this);
			
			// Hidden until OnWSRequestComplete learns that more pages remain.
			footer.setVisibility(View.GONE);
			
			// isfirstTime stays true only until GetEventData sends its first request, so a rebuilt
			// view does not fetch the first page again.
			if(isfirstTime){
				GetEventData(query);
			}
			

			return view;
		} catch (Exception ex) {
			if (DEBUG)
				Log.e(TAG, "Errore nel onCreateView (" + ex.toString() + ")");
			// On any failure no view is returned, and the error is logged only when DEBUG is set.
			return null;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);

	    if (isVisibleToUser) {
	    	// Shows the no-items text when the shared results array is null or its slot 3 holds
	    	// "0". The null check is needed because this hint can arrive before onCreateView has
	    	// found the views.
	    	if(PhotoTabFragment.risultati == null || PhotoTabFragment.risultati[3].equals("0"))
	    		if(noItemsTextView!=null){
	    			noItemsTextView.setVisibility(View.VISIBLE);
	    			main_progress_bar.setVisibility(View.GONE);
	    		}
	    		
	    	// Controllo della connessione internet
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// No active network yields null, which counts as disconnected.
			boolean isConnected = ((activeNetwork != null) && activeNetwork
					.isConnectedOrConnecting());
			
	    	// Fetches only when nothing is loaded yet and a network is up; a request already in
	    	// flight from onCreateView is caught by is_running inside GetEventData.
	    	if(array_event.size() == 0 && isConnected){
	    		array_event.clear();
	    		GetEventData(query);
	    		
	    	}
	    }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try{
			// Until the first request is sent, fine_flusso is forced true so that scroll callbacks
			// raised while the list is laid out cannot start a page. OnWSRequestComplete sets it
			// again from the totals.
			if(isfirstTime)
				fine_flusso = true;
			
			// Loads the next page when the last row is on screen, more pages are expected and no
			// scroll-triggered load is pending.
			if (view.getAdapter() != null && ((firstVisibleItem + visibleItemCount) >= totalItemCount)
					&& !fine_flusso && !getDataStatus) {
				// Set before the call and cleared by OnWSRequestComplete; if is_running blocks the
				// call, it stays true until the running request completes.
				getDataStatus = true;
				
			    	
					GetEventData(query);
			}
		} catch(Exception ex) {
			if(DEBUG)
				Log.e(TAG, "Errore nel metodo onScroll (" + ex.toString() + ")");
		}
	}
	
	private void GetEventData(String query){
		try {
			
			String webservice = null;
			
			// Needs an attached activity; its application context is stored in the static field.
			contx = getActivity().getApplicationContext();
			
			String device_id = User.GetDataWithKeyAndEncrypt(contx, "");
			// Se non so ancora l'id del device lo recupero dal dispositivo
			if (device_id.equals("")){
				
				DeviceSM dev = new DeviceSM(contx);
				if (dev.GetDeviceID())
					device_id = dev.device_id;
				
			}
			
			if(!is_running){
				// Cleared here rather than on reply, so a second trigger before the reply already
				// counts as a later call.
				if(isfirstTime)
					isfirstTime = false;
				
				String auth_Token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
				String userid = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

				webservice = contx.getString(R.string.socialmatic_base_url)
						+ contx.getString(R.string.get_search);
				
				ws = new WebService(callback, contx);
				
				// Only the search term is URL-encoded. The offset grows with numOfReceived, for
				// example lastReceivedID=20&numOfResult=10 for the third page.
				webservice += "?authtoken=" + auth_Token + "&deviceID=" + device_id + "&userID=" + userid
						+ "&lastReceivedID=" + String.valueOf(numOfReceived);
				webservice += "&numOfResult=" + String.valueOf(num_istanze);
				
				if(query != null && !query.equals("")){
					// Form-encodes in UTF-8, so "rock concert" becomes "rock+concert".
					String encodedQuery = query != null ? URLEncoder.encode(query, "UTF-8") : query;
					webservice += "&termToSearch=" + encodedQuery + "&typeOfSearchedTerm=" + TYPEOFSEARCHEDTERM;
				}
				
				
				ws.SetActionType("Get_Event_Search");
				// Sends a GET to the built URL; the reply arrives through the callback in
				// OnWSRequestComplete.
				ws.execute(new String[] { webservice, "GET" });
				// Metto flag is_running a true così l'utente non può
				// rieseguire la request finché quella in corso non è terminata
				is_running = true;
			}
		} catch (Exception ex) {
			if (DEBUG)
				Log.e(TAG, "Errore nel metodo GetEventData (" + ex.toString()
						+ ")");
		}
	}
	
	/**
	 * Copies the first dim entries of arr into adapter rows, mapping participants_number to
	 * member_count and keeping only the owner's nickname. If an entry or its owner is null, the
	 * caught exception leaves the earlier rows added and skips notifyDataSetChanged.
	 */
	private void CreatePhotoListView(int dim){
		try{
			for(int i = 0; i < dim; i++){
				EventListItem p = new EventListItem();
				p.event = new EventItem();
				p.event.description = arr[i].description;
				p.event.event_id = arr[i].event_id;
				p.event.image_orientation = arr[i].image_orientation;
				p.event.member_count = arr[i].participants_number;
				p.event.photo_url = arr[i].photo_url;
				p.event.title = arr[i].title;
				p.event.starttime = arr[i].starttime;
				
				p.owner = new OfferEventOwner();
				p.owner.nickname = arr[i].owner.nickname;
				array_event.add(p);
			}
			// One refresh after all appends, so the list redraws once per page.
			adapter.notifyDataSetChanged();
		} catch(Exception ex){
			if(DEBUG)
				Log.e(TAG, "Errore in CreatePhotoListView " + ex.toString());
		}
		
	}

	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		try{
			if(status == 200){
				// A total of "0" means no events: the spinner and footer are hidden and the
				// no-items text is shown.
				if(!res.event_result_search.total_events.equals("0")){
					arr = res.event_result_search.get_search_event;
					int dim = arr.length;
					
					main_progress_bar.setVisibility(View.GONE);
					mEventListView.setVisibility(View.VISIBLE);
					
					if(dim > 0)
					    {
							CreatePhotoListView(dim);
							// The totals are parsed before the offset moves; a non-numeric total
							// throws into the catch, leaving numOfReceived, the flags and
							// is_running as they were.
							UpdateTabText(res.event_result_search.total_photos, res.event_result_search.total_users, res.event_result_search.total_offers, res.event_result_search.total_events);
						    numOfReceived += dim;
						    
						    // More pages remain while the total exceeds the rows received: with a
						    // total of 25, pages of 10 and 10 give 20 and keep the footer, and a
						    // final 5 gives 25 and ends the flow.
						    if(Integer.parseInt(res.event_result_search.total_events) > numOfReceived){
							    fine_flusso = false;
							    footer.setVisibility(View.VISIBLE);
						    } else {
						    	fine_flusso = true;
							    footer.setVisibility(View.GONE);
						    }
					    }
					else
						fine_flusso = true;
					
					getDataStatus = false;
					noItemsTextView.setVisibility(View.GONE);
				} else {
					main_progress_bar.setVisibility(View.GONE);
					footer.setVisibility(View.GONE);
					noItemsTextView.setVisibility(View.VISIBLE);
				}
					
			} else {
					// Any status other than 200 clears both flags, so the next scroll to the end
					// retries with the same offset.
					fine_flusso = false;
					getDataStatus = false;
				}
			// Reached on every status when nothing above throws, releasing GetEventData for the
			// next request.
			is_running = false;
		} catch(Exception ex) {
			if(DEBUG)
				Log.e(TAG, "Errore nel metodo OnWSEventSearchRequestComplete (" + ex.toString() + ")");
		}
		
	}

	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
		
	}
	
	/**
	 * Writes each total into its SearchResultActivity badge, replacing it with "+" when it is
	 * above limitValueBadge: with a limit of 99, "150" shows "+" and "42" shows "42". All four
	 * badges are then made visible.
	 */
	private void UpdateTabText(String total_Photos, String total_Person, String total_Offers, String total_Events){
		
		if(Integer.valueOf(total_Photos) > this.limitValueBadge)
			total_Photos = "+";
		SearchResultActivity.photo_badge.setText(total_Photos);
		
		if(Integer.valueOf(total_Person) > this.limitValueBadge)
			total_Person = "+";
		SearchResultActivity.person_badge.setText(total_Person);
		
		if(Integer.valueOf(total_Offers) > this.limitValueBadge)
			total_Offers = "+";
		SearchResultActivity.offer_badge.setText(total_Offers);
		
		if(Integer.valueOf(total_Events) > this.limitValueBadge)
			total_Events = "+";
		SearchResultActivity.event_badge.setText(total_Events);
		
		SearchResultActivity.photo_badge.setVisibility(View.VISIBLE);
		SearchResultActivity.person_badge.setVisibility(View.VISIBLE);
		SearchResultActivity.offer_badge.setVisibility(View.VISIBLE);
		SearchResultActivity.event_badge.setVisibility(View.VISIBLE);
	}
}
