/*
 * Shows offer search results, page by page, from the same search endpoint with typeOfSearchedTerm
 * set to classified. The first page is requested when the view is first built, or when the tab
 * turns visible with an empty list and a network; onScroll requests the rest when the last row
 * shows. Each reply's OfferSearch entries become OfferItemList rows, and numOfReceived grows by
 * the number received. total_offers decides whether the footer stays, and the four tab badges are
 * refreshed. is_running, getDataStatus, fine_flusso and isfirstTime are shared by these paths and
 * outlive rebuilt views because the instance is retained.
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

import com.jalrorix.adapters.OfferAdapter;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Offer;
import com.jalrorix.interfaces.OfferEventOwner;
import com.jalrorix.interfaces.OfferItemList;
import com.jalrorix.interfaces.OfferSearch;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.net.URLEncoder;
import java.util.ArrayList;

public class OfferTabFragment extends Fragment implements
		AbsListView.OnScrollListener, WebService.WebServiceCallbackInterface {
	private static final String TAG = "OfferTabFragment";
	/**
	 * Page size, sent as numOfResult.
	 */
	private static final int num_istanze = 10;
	/**
	 * Sent as typeOfSearchedTerm, only with a non-empty query.
	 */
	private final String TYPEOFSEARCHEDTERM = "classified";
	/**
	 * Passed to WebService so replies reach OnWSRequestComplete here.
	 */
	private OfferTabFragment callback;
	private int limitValueBadge;
	/**
	 * Set when a request is sent and cleared at the end of OnWSRequestComplete; GetOfferData sends
	 * nothing while it is true.
	 */
	private boolean is_running = false;
	/**
	 * Rows shown by OfferAdapter, appended page after page.
	 */
	private ArrayList<OfferItemList> array_offers = new ArrayList<>();
	private View mHeaderView, footer;
	private ListView mOfferListView;
	private OfferAdapter adapter;
	/**
	 * Holds the hosting activity while attached; onDetach clears it.
	 */
	private static Context contx;
	private ProgressBar main_progress_bar;
	private TextView noItemsTextView;
	private WebService ws;
	/**
	 * Last page received, read by CreatePhotoListView.
	 */
	private OfferSearch arr[];
	// variabili per gestire il flusso dati
	private boolean fine_flusso = false, getDataStatus = false;
	/**
	 * Count of rows added, sent as lastReceivedID to pick the next page; after one full page it is
	 * 10.
	 */
	private int numOfReceived = 0;
	// variabile che viene usata per sapere se è la prima volta che viene chiamato il web service
	private boolean isfirstTime = true;
	// query di ricerca
	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retained across configuration changes, so rows, offset and flags survive rebuilt views.
	    setRetainInstance(true);
	    // Requires an arguments bundle; without a query key, no search term is sent.
	    query = getArguments().getString("query");
	    this.callback = this;
	    this.limitValueBadge = getResources().getInteger(R.integer.limit_value_badge_search);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);

	    if (isVisibleToUser) {
	    	// A null shared results array, or "0" in its slot 2, shows the no-items text.
	    	// noItemsTextView is null until onCreateView runs, which the check covers.
	    	if(PhotoTabFragment.risultati == null || PhotoTabFragment.risultati[2].equals("0"))
	    		if(noItemsTextView!=null){
	    			noItemsTextView.setVisibility(View.VISIBLE);
	    			main_progress_bar.setVisibility(View.GONE);
	    		}
	    		
	    	// Controllo della connessione internet
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Counts as connected only if an active network exists and is connected or connecting.
			boolean isConnected = ((activeNetwork != null) && activeNetwork
					.isConnectedOrConnecting());
			
	    	// Loads only into an empty list with a network up; the is_running check in
	    	// GetOfferData stops a duplicate of a request already sent.
	    	if(array_offers.size() == 0 && isConnected){
	    		array_offers.clear();
	    		GetOfferData(query);
	    		
	    	}
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			
			View view = inflater.inflate(
					R.layout._fragment_offer_tab , container, false);
			
			main_progress_bar = (ProgressBar) view.findViewById(R.id.progressBar);			
			noItemsTextView = (TextView) view.findViewById(R.id.noItemsTextView);			
			// The spinner shows only before the first request; later rebuilds show the retained
			// rows at once.
			if(isfirstTime)
				main_progress_bar.setVisibility(View.VISIBLE);
			else
				main_progress_bar.setVisibility(View.GONE);
			
			mOfferListView = (ListView) view.findViewById(R.id.offer_listview);
			mHeaderView = inflater.inflate(R.layout._loader_header, null);
			footer = inflater.inflate(R.layout.footer_loading_layout, null);
			mOfferListView.addHeaderView(mHeaderView);
			// The footer is added only while pages may remain; it starts hidden, and
			// OnWSRequestComplete shows it.
			if(!fine_flusso)
				mOfferListView.addFooterView(footer);
			adapter = new OfferAdapter(getActivity(), array_offers);
			mOfferListView.setAdapter(adapter);
			mOfferListView.setOnScrollListener(this);
			
			footer.setVisibility(View.GONE);
			
			// Only the first view build fetches; later ones reuse array_offers through the new
			// adapter.
			if(isfirstTime){
				GetOfferData(query);
			}
			
			return view;
		} catch (Exception ex) {
				// Logged without a DEBUG check; a null view is returned.
				Log.e(TAG, "Errore nel onCreateView (" + ex.toString() + ")");
			return null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference so it is not held after detaching.
		contx = null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try{
			// Before the first request, paging is blocked so that layout-time scroll events cannot
			// start one; the reply resets fine_flusso.
			if(isfirstTime)
				fine_flusso = true;
			
			// Asks for the next page when the end of the list shows, more are expected and none is
			// pending. getDataStatus is set before the call and cleared by the reply.
			if (view.getAdapter() != null && ((firstVisibleItem + visibleItemCount) >= totalItemCount)
					&& !fine_flusso && !getDataStatus) {
				getDataStatus = true;
				
			    	
					GetOfferData(query);
			}
		} catch(Exception ex) {
				Log.e(TAG, "Errore nel metodo onScroll (" + ex.toString() + ")");
		}
	}
	
	private void GetOfferData(String query){
		try {
			
			String webservice = null;
			
			// The activity itself is used as the context here and must be attached.
			contx = getActivity();
			
			String device_id = User.GetDataWithKeyAndEncrypt(contx, "");
			// Se non so ancora l'id del device lo recupero dal dispositivo
			if (device_id.equals("")){
				
				// DeviceSM is asked for an id only when none is stored; a false return leaves the
				// id unchanged.
				DeviceSM dev = new DeviceSM(contx);
				if (dev.GetDeviceID())
					device_id = dev.device_id;
				
			}
			
			if(!is_running){
				// Marks the first request, so later view builds will not fetch the first page
				// again.
				if(isfirstTime)
					isfirstTime = false;
				
				String auth_Token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
				String userid = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

				webservice = contx.getString(R.string.socialmatic_base_url)
						+ contx.getString(R.string.get_search);
				
				ws = new WebService(callback, contx);
				
				// The auth token and ids go into the URL as stored. The offset is numOfReceived,
				// for example lastReceivedID=10 for the second page.
				webservice += "?authtoken=" + auth_Token + "&deviceID=" + device_id + "&userID=" + userid
						+ "&lastReceivedID=" + String.valueOf(numOfReceived);
				webservice += "&numOfResult=" + String.valueOf(num_istanze);
				
				if(query != null && !query.equals("")){
					// UTF-8 form encoding, so "bike for sale" becomes "bike+for+sale".
					String encodedQuery = query != null ? URLEncoder.encode(query, "UTF-8") : query;
					webservice += "&termToSearch=" + encodedQuery + "&typeOfSearchedTerm=" + TYPEOFSEARCHEDTERM;
				}
				
				ws.SetActionType("Get_Offer_Search");
				// GET request; the reply is delivered to OnWSRequestComplete.
				ws.execute(new String[] { webservice, "GET" });
				// Metto flag is_running a true così l'utente non può
				// rieseguire la request finché quella in corso non è terminata
				is_running = true;
				
			}
		} catch (Exception ex) {
			
				Log.e(TAG, "Errore nel metodo GetOfferData (" + ex.toString()
						+ ")");
		}
	}
	
	/**
	 * Builds one row per returned entry. The Offer object from the reply is placed in the row and
	 * its offer_id is set from classified_id, and only the owner's nickname is copied. A null
	 * owner sends the loop into the catch before notifyDataSetChanged.
	 */
	private void CreatePhotoListView(int dim){
		try{
			for(int i = 0; i < dim; i++){
				OfferItemList p = new OfferItemList();
				p.offer = new Offer();
				p.offer = arr[i].offer;
				p.offer.offer_id = arr[i].offer.classified_id;
				p.owner = new OfferEventOwner();
				p.owner.nickname = arr[i].owner.nickname;
				array_offers.add(p);
			}
			// Refreshes the list once per page.
			adapter.notifyDataSetChanged();
		} catch(Exception ex){
			
				Log.e(TAG, "Errore in CreatePhotoListView " + ex.toString());
		}
		
	}

	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		try{
			if(status == 200){
				// A total_offers of "0" hides the spinner and footer and shows the no-items text.
				if(!res.offer_result_search.total_offers.equals("0")){
					this.arr = res.offer_result_search.get_search_offer;
					int dim = arr.length;
					
					main_progress_bar.setVisibility(View.GONE);
					mOfferListView.setVisibility(View.VISIBLE);
					
					if(dim > 0)
					    {
							CreatePhotoListView(dim);
							// The offset moves before UpdateTabText parses the totals, so a
							// non-numeric total still counts the rows but leaves the flags and
							// is_running untouched.
							numOfReceived += dim;
							UpdateTabText(res.offer_result_search.total_photos, res.offer_result_search.total_users, res.offer_result_search.total_offers, res.offer_result_search.total_events);
						    // For example, with a total of 15, a first page of 10 keeps the
						    // footer; a second page of 5 reaches 15 and ends paging.
						    if(Integer.parseInt(res.offer_result_search.total_offers) > numOfReceived){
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
					// A failed status lets onScroll retry the same offset.
					fine_flusso = false;
					getDataStatus = false;
				}
			// Lets GetOfferData send again once a reply has been handled without error.
			is_running = false;
		} catch(Exception ex) {
			
				Log.e(TAG, "Errore nel metodo OnWSOfferSearchRequestComplete (" + ex.toString() + ")");
		}
		
	}

	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
		
	}
	
	/**
	 * Each total above limitValueBadge becomes "+": with a limit of 50, "73" shows "+" and "50"
	 * shows "50". All four badges then become visible.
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
