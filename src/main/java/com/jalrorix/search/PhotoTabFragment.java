/*
 * Runs the photo tab of a search screen as an endless-scrolling grid: onCreate starts the first
 * page request, onScroll asks for the next page when the grid end comes into view, and
 * OnWSRequestComplete appends the page, decides whether more pages remain and updates the four tab
 * badges on SearchResultActivity. The is_running, getDataStatus and fine_flusso flags together
 * stop requests from overlapping or continuing past the last page. The static risultati and
 * can_update_data fields share the latest counts and request outcome with other code, such as
 * PersonTabFragment reading risultati[1].
 */
package com.jalrorix.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.adapters.AlbumProfileAdapter;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.GridViewWithHeaderAndFooter;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Photo;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.services.WebService.WebServiceCallbackInterface;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.WebServiceUtilities;

import java.util.ArrayList;

public class PhotoTabFragment extends Fragment implements OnScrollListener, WebServiceCallbackInterface {

	private WebService ws;
	private static final String TAG = "PhotoTabFragment";
	private static final boolean DEBUG = true;
	
	// Costanti
	private final static int num_istanze = 12;
	/**
	 * Sent as typeOfSearchedTerm, and only when the query is non-empty.
	 */
	private final String TYPEOFSEARCHEDTERM = "album_photo";
	
	// Controlli
	private ProgressBar main_progress_bar;
	private GridViewWithHeaderAndFooter gridview_Photo_Album;
	private AlbumProfileAdapter adapter;
	private View mHeaderView;	// Header della gridview
	private View footer;	// Footer della gridview
	/**
	 * Badge threshold read from resources in onCreate; a count above it is shown as "+".
	 */
	private int limitValueBadge;
	
	/**Props*/
	private Photo[] arr;	/**< Array che mantiene i dati ottenuti */
	private boolean is_running = false;	/**< Se true, c'è già una richiesta web service in esecuzione */
	private ArrayList<Photo> items = new ArrayList<Photo>();	/**< ArrayList degli item da mostrare nella gridview */
	private boolean fine_flusso = false;	/**< Se true, i dati ottenuti dal webservice sono completi, non è necessaria nessuna richiesta di caricamento aggiuntiva */
	private boolean getDataStatus = false;	/**< Se true, la griglia si trova in uno stato di caricamento, e mostra la footer */
	private int numOfReceived = 0;	/**< Numero di dati che sono stati ricevuti dal server a partire dalla prima volta che è stato avviato il WebService, utile per le richieste successive del suddetto */
	private boolean isfirstTime = true;	/**< Se true, è la prima volta che viene aperta questa scheda */
	private Context contx;	/**< Context usato per le richieste e per mostrare il dialog di nuova richiesta dati */
	private String query;	/**< Stringa da cercare */
	public static String[] risultati;	/**< Array di stringhe che contiene il numero di persone, foto, offerte e eventi. Risultati[0] => photo, Risultati[1] => person, Risultati[2] => offer, Risultati[3] => event */
	private PhotoTabFragment callback;	/**< Riferimento a questa istanza */
	private TextView noItemsTextView;	/**< TextView mostrata quando non ci sono risultati */
	/**
	 * True only after the last request returned status 200; setUserVisibleHint reloads only when
	 * this is set, so a failed search is not retried just by switching tabs.
	 */
	public static boolean can_update_data = false;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// A retained instance keeps items, numOfReceived and the flags across configuration
		// changes, so pagination resumes instead of restarting.
		setRetainInstance(true);
		
		Bundle arg = getArguments();
		query = arg.getString("query");
		
		callback = this;
		
		// The request starts here before any view exists; the views it touches are created in
		// onCreateView, which normally runs before the response arrives.
		if (isfirstTime) {
			GetPhotoData(query);
		}
		
		limitValueBadge = getResources().getInteger(R.integer.limit_value_badge_search);
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // The pager makes the first page visible before the fragment is attached; onCreate has
        // already asked for that page.
        if (isVisibleToUser && isAdded()) {
        	
        	// Both views are assigned together in onCreateView, so a non-null noItemsTextView
        	// means main_progress_bar is also set.
        	if (risultati == null || risultati[0].equals("0")) {
        		if (noItemsTextView != null) {
            		noItemsTextView.setVisibility(View.VISIBLE);
            		main_progress_bar.setVisibility(View.GONE);
            	}
        	}
            
            boolean isConnected = false;
            
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            
            isConnected = (activeNetwork != null) ? activeNetwork.isConnectedOrConnecting() : false; 
            
            // Reloads only an empty tab; items.size() == 0 already implies the clear is a no-op.
            if (items.size() == 0 && isConnected && can_update_data) {
            	items.clear();
            	GetPhotoData(query);
            }
        }
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View view = inflater.inflate(R.layout._fragment_photo_tab, container, false);
			
			main_progress_bar = (ProgressBar)view.findViewById(R.id.progressBar);
			noItemsTextView = (TextView)view.findViewById(R.id.noItemsTextView);
			
			// isfirstTime is cleared by GetPhotoData as soon as it sends a request, so the bar is
			// shown only if no request has started yet.
			if (isfirstTime)
				main_progress_bar.setVisibility(View.VISIBLE);
			else
				main_progress_bar.setVisibility(View.GONE);
			
			// Imposto la GridView
			gridview_Photo_Album = (GridViewWithHeaderAndFooter)view.findViewById(R.id.gridview_Photo_Album);
			
			// Properties inizialization
			mHeaderView = inflater.inflate(R.layout._loader_header, null);
			footer = inflater.inflate(R.layout.footer_loading_layout, null);
			
			gridview_Photo_Album.addHeaderView(mHeaderView);
			
			// Solo se il flusso non è ancora finito bisogna aggiungere il footer
			if (!fine_flusso) {
				gridview_Photo_Album.addFooterView(footer);
			}
			
			adapter = new AlbumProfileAdapter(getActivity(), items);
			gridview_Photo_Album.setAdapter(adapter);
			gridview_Photo_Album.setOnScrollListener(this);
			// The footer starts hidden; OnWSRequestComplete shows it only while the server reports
			// more photos than received.
			footer.setVisibility(View.GONE);
			
			return view;
		}
		catch(Exception e) {
			Log.e(TAG, "Errore nel onCreateView (" + e.toString() + ")");
		}
		
		return null;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Phones use 3 columns in landscape and 2 in portrait, tablets 4 and 3; any other
        // orientation keeps the default 2.
        int newColumn = 2;
        
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	newColumn = 3;
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            	newColumn = 2;
            }
        }
        else {
        	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	newColumn = 4;
            }
            else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            	newColumn = 3;
            }
        }
        
        gridview_Photo_Album.setNumColumns(newColumn);
    }
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			if (view.getAdapter () == null)
			 return;
			
			// Counts include the header and footer rows; for example first 6, visible 8, total 14
			// gives 14 >= 14 and loads the next page, while getDataStatus blocks more loads until
			// the response arrives.
			if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (!fine_flusso) && (!getDataStatus)) {				
				getDataStatus = true;
				GetPhotoData(query);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onScroll (" + e.toString() + ")");
		}
	}
	
	private void GetPhotoData(String query) {
		
		try {
			contx = getActivity();
			String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");
			if (deviceId.equals("")) {
				DeviceSM dev = new DeviceSM(contx);
				if (dev.GetDeviceID()) {
					deviceId = dev.device_id;
					}
				}
			// While a request is pending, further calls do nothing, so a fast scroll cannot send
			// the same page twice.
			if (!is_running) {
				isfirstTime = false;
				String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_search);
				String param = new String();
				
				// numOfReceived works as the paging offset: after pages of 12, 12 and 6 the next
				// request carries lastReceivedID=30.
				param += "&lastReceivedID=" + numOfReceived;
				param += "&numOfResult=" + num_istanze;
				
				if (query != null && !query.equals(""))
				{
					// Uri.encode keeps spaces and symbols in the query from breaking the parameter
					// string.
					param += "&termToSearch=" + Uri.encode(query) + "&typeOfSearchedTerm=" + TYPEOFSEARCHEDTERM;
				}
				
				WebServiceUtilities.callClassicalGetMethod(this, null, "Get_Photo_Search", getActivity(), url, param);
				
				// Reset in OnWSRequestComplete on every path, including its catch, so a failed
				// response does not block later requests.
				is_running = true;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel metodo GetPhotoData (" + e.toString() + ")");
		}
	}
	
	/**
	 * Aggiunge i dati ricevuti alla griglia e aggiorna l'adapter.
	 * @param dim Numero di elementi ricevuti.
	 */
	private void CreatePhotoListView(int dim) {
		
		try {
			Log.d(TAG, "CreatePhotoListView (dim: " + dim + ")");
			
			// Appends into the list the adapter was built on, so notifyDataSetChanged shows the
			// new rows without a new adapter.
			for (int i = 0; i < dim; i++) {
				items.add(arr[i]);
			}
			
			adapter.notifyDataSetChanged();
		}
		catch (Exception ex) {
			Log.e(TAG, "Errore in CreatePhotoListView " + ex.toString());
		}
	}
	
	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		
		try {
			
			SearchResultActivity.progressMainBar.setVisibility(View.GONE);
			
			if (status == 200) {
				
				// Allocated on every successful response, so readers never see counts from an
				// older search mixed with new ones.
				risultati = new String[4];
				
				if (!res.photo_result_search.total_photos.equals("0")) {
					arr = res.photo_result_search.get_search_photo;
					
					int dim = arr.length;
					
					main_progress_bar.setVisibility(View.GONE);
					gridview_Photo_Album.setVisibility(View.VISIBLE);
					
					if (dim > 0) {
						
						risultati[0] = res.photo_result_search.total_photos;
						risultati[1] = res.photo_result_search.total_users;
						risultati[2] = res.photo_result_search.total_offers;
						risultati[3] = res.photo_result_search.total_events;
						
						CreatePhotoListView(dim);
						UpdateTabText(res.photo_result_search.total_photos, res.photo_result_search.total_users, res.photo_result_search.total_offers, res.photo_result_search.total_events);
						// Must follow CreatePhotoListView and precede the comparison below, which
						// checks the new running total against the server total.
						numOfReceived += dim;	// Prendo il numero di foto che ho ricevuto finora
						
						// With 30 total photos, after pages of 12 and 12 the running total 24 is
						// below 30 and the footer stays; after 6 more it reaches 30, fine_flusso
						// turns true and scrolling stops requesting.
						if (Integer.parseInt(res.photo_result_search.total_photos) > numOfReceived) {
							fine_flusso = false;
							footer.setVisibility(View.VISIBLE);
						}
						else {
							fine_flusso = true;
							footer.setVisibility(View.GONE);
						}
					}
					else {
						fine_flusso = true;
					}
					
					getDataStatus = false;
					noItemsTextView.setVisibility(View.GONE);
				}
				else {
					main_progress_bar.setVisibility(View.GONE);
					noItemsTextView.setVisibility(View.VISIBLE);
				}
				
				// Written again here so the counts and badges are also set when there are no
				// photos, letting the other tabs show their own totals.
				risultati[0] = res.photo_result_search.total_photos;
				risultati[1] = res.photo_result_search.total_users;
				risultati[2] = res.photo_result_search.total_offers;
				risultati[3] = res.photo_result_search.total_events;
				
				UpdateTabText(res.photo_result_search.total_photos, res.photo_result_search.total_users, res.photo_result_search.total_offers, res.photo_result_search.total_events);
				SearchResultActivity.tabs.setVisibility(View.VISIBLE);
				
				can_update_data = true;
			}
			else {
				can_update_data = false;
				
				// Uses contx, which onDetach clears, so this dialog relies on the fragment still
				// being attached when the failure arrives.
				new AlertDialog.Builder(contx)
			    	.setMessage(getString(R.string.riprova_conn))
			    	.setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        	main_progress_bar.setVisibility(View.VISIBLE);
							// Clicked after is_running has been reset below, so the retry is not
							// blocked by the guard in GetPhotoData.
							GetPhotoData(query);
				        }
				    })
				    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				           dialog.dismiss();
				        }
				    })
				    .show();
			}
			
			is_running = false;
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel metodo OnWSPhotoSearchRequestComplete (" + e.toString() + ")");
			e.printStackTrace();
			// A non-numeric total makes parsing throw; resetting here keeps the next scroll or
			// retry from being blocked.
			is_running = false;
		}
	}
	
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// GetPhotoData takes a fresh Context from getActivity on each call, so clearing this only
		// affects the failure dialog.
		contx = null;
	}
	
	/**
	 * Aggiorna i badge delle tab con il numero di risultati ("+" oltre il limite).
	 */
	private void UpdateTabText(String total_Photos, String total_Person, String total_Offers, String total_Events) {
		
		// Integer.valueOf throws on a non-numeric count, and the exception reaches the caller's
		// catch; for example with a limit of 99, "150" becomes "+" while "42" is shown as is.
		total_Photos = (Integer.valueOf(total_Photos) > limitValueBadge) ? "+" : total_Photos;
		SearchResultActivity.photo_badge.setText(total_Photos);
		
		total_Person = (Integer.valueOf(total_Person) > limitValueBadge) ? "+" : total_Person;
		SearchResultActivity.person_badge.setText(total_Person);
		
		total_Offers = (Integer.valueOf(total_Offers) > limitValueBadge) ? "+" : total_Offers;
		SearchResultActivity.offer_badge.setText(total_Offers);
		
		total_Events = (Integer.valueOf(total_Events) > limitValueBadge) ? "+" : total_Events;
		SearchResultActivity.event_badge.setText(total_Events);
		
		SearchResultActivity.photo_badge.setVisibility(View.VISIBLE);
		SearchResultActivity.person_badge.setVisibility(View.VISIBLE);
		SearchResultActivity.offer_badge.setVisibility(View.VISIBLE);
		SearchResultActivity.event_badge.setVisibility(View.VISIBLE);
	}
}
