package com.jalrorix.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.adapters.SearchPersonAdapter;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.PersonSearch;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.services.WebService.WebServiceCallbackInterface;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.util.ArrayList;

/**
 * Fragment per i risultati di persone della ricerca.
 * Viene settato un adapter per la list view. Ogni volta che si scorre la lista,
 * viene richiesti altri dati ai quali viene associato un'altra footer (di caricamento).
 */
public class PersonTabFragment extends Fragment implements OnScrollListener, WebServiceCallbackInterface {

	private WebService ws;
	private static final String TAG = "PersonTabFragment";
	
	// Costanti
	private final static int num_istanze = 10;
	private final String TYPEOFSEARCHEDTERM = "user";
	
	// Controlli
	private ProgressBar main_progress_bar;
	private ListView list_view_person;
	private SearchPersonAdapter adapter;
	private View mHeaderView;	// Header della list view
	private View footer;	// Footer della list view
	private static FragmentManager fragment_manager = null;
	private int limitValueBadge;
	
	/**Props*/
	private PersonSearch[] arr;	/**< Array che mantiene i dati ottenuti */
	private boolean is_running = false;	/**< Se true, c'è già una richiesta web service in esecuzione */
	private ArrayList<PersonSearch> items = new ArrayList<PersonSearch>();	/**< ArrayList degli item da mostrare nella list view */
	private boolean fine_flusso = false;	/**< Se true, i dati ottenuti dal webservice sono completi, non è necessaria nessuna richiesta di caricamento aggiuntiva */
	private boolean getDataStatus = false;	/**< Se true, la lista si trova in uno stato di caricamento, e mostra la footer */
	private int numOfReceived = 0;	/**< Numero di dati che sono stati ricevuti dal server a partire dalla prima volta che è stato avviato il WebService, utile per le richieste successive del suddetto */
	private boolean isfirstTime = true;	/**< Se true, è la prima volta che viene aperta questa scheda */
	private Context contx;	/**< Context usato per le richieste web service */
	private String query;	/**< Stringa da cercare */
	private PersonTabFragment callback;	/**< Riferimento a questa istanza, usato come callback del WebService */
	private TextView noItemsTextView;	/**< TextView mostrata quando non ci sono risultati */
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Keeps items, numOfReceived and the paging flags across activity recreation, so
		// onCreateView rebuilds the list from the data already loaded instead of starting over.
		setRetainInstance(true);
		
		Bundle arg = getArguments();
		// The arguments must contain "query". Without arguments arg is null and onCreate throws,
		// because it has no try block.
		query = arg.getString("query");
		
		callback = this;
		limitValueBadge = getResources().getInteger(R.integer.limit_value_badge_search);
	}
	
	/**
	 * This can run before onCreateView, when the view fields are still null, so it checks
	 * noItemsTextView before touching views.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser) {
        	
        	// The person total is index 1 of PhotoTabFragment.risultati, which only the photo
        	// tab's response fills. Null means no photo response has arrived yet.
        	if (PhotoTabFragment.risultati == null || PhotoTabFragment.risultati[1].equals("0")) {
        		if (noItemsTextView != null) {
            		noItemsTextView.setVisibility(View.VISIBLE);
            		main_progress_bar.setVisibility(View.GONE);
            	}
        	}
            
            if (getActivity() == null)
            	return;
            
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            
            // Fetches only when nothing has been loaded. If a request is already in flight,
            // is_running inside GetPersonData drops this call.
            if (items.size() == 0 && isConnected) {
            	items.clear();
            	GetPersonData(query);
            }
        }
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View view = inflater.inflate(R.layout._fragment_person_tab, container, false);
			
			main_progress_bar = (ProgressBar)view.findViewById(R.id.progressBar);
			noItemsTextView = (TextView)view.findViewById(R.id.noItemsTextView);
			
			// After recreation isfirstTime is false, so the spinner stays hidden and the retained
			// items show at once.
			if (isfirstTime)
				main_progress_bar.setVisibility(View.VISIBLE);
			else
				main_progress_bar.setVisibility(View.GONE);
			
			list_view_person = (ListView)view.findViewById(R.id.list_person);
			
			// Properties inizialization
			mHeaderView = inflater.inflate(R.layout._loader_header, null);
			footer = inflater.inflate(R.layout.footer_loading_layout, null);
			
			// Header and footer are added before setAdapter, which older Android versions require.
			list_view_person.addHeaderView(mHeaderView);
			
			// Solo se il flusso non è ancora finito bisogna aggiungere il footer
			if (!fine_flusso) {
				list_view_person.addFooterView(footer);
			}
			
			adapter = new SearchPersonAdapter(getActivity(), items, fragment_manager);
			list_view_person.setAdapter(adapter);
			
			list_view_person.setOnScrollListener(this);
			// The footer stays hidden until a response reports that more users remain.
			footer.setVisibility(View.GONE);
			
			// Se è la prima volta da quando è stato creato questa istanza, prova a caricare i dati dal server
			if (isfirstTime) {
				GetPersonData(query);
			}
			
			return view;
		}
		catch(Exception e) {
			Log.e(TAG, "Errore nel onCreateView (" + e.toString() + ")");
		}
		
		return null;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// Se è la prima volta, blocca lo scroll della pagina
			if (isfirstTime) {
				// Blocks paging until the first request has been sent. The first response sets
				// fine_flusso again from the totals.
				fine_flusso = true;
			}
			
			if (view.getAdapter () == null)
			 return;
			
			// totalItemCount includes the header and footer rows, so this fires when the end of
			// the list is reached. getDataStatus stops repeat requests until the response clears
			// it.
			if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (!fine_flusso) && (!getDataStatus)) {				
				getDataStatus = true;
				GetPersonData(query);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel metodo onScroll (" + e.toString() + ")");
		}
	}
	
	private void GetPersonData(String query) {
		
		try {
			contx = getActivity();
			String deviceId = User.GetDataWithKeyAndEncrypt(contx, "");
			if (deviceId.equals("")) {
				DeviceSM dev = new DeviceSM(contx);
				if (dev.GetDeviceID()) {
					deviceId = dev.device_id;
					}
				}
			// Only one request at a time. is_running is cleared at the end of OnWSRequestComplete.
			// isfirstTime changes only when a request is actually sent.
			if (!is_running) {
				isfirstTime = false;
				String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
				String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");
				String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_search);
				ws = new WebService(callback, contx);
				
				// lastReceivedID carries the count of users received so far, not an item id. After
				// two pages of 10 it sends 20.
				url += "?authtoken=" + auth_token + "&deviceID=" + deviceId + "&userID=" + user_id + "&lastReceivedID=" + numOfReceived;
				url += "&numOfResult=" + num_istanze;
				
				if (query != null && !query.equals(""))
					url += "&termToSearch=" + Uri.encode(query) + "&typeOfSearchedTerm=" + TYPEOFSEARCHEDTERM;
				
				ws.SetActionType("Get_Person_Search");
				ws.execute(url, "GET");
				is_running = true;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel metodo GetPersonData (" + e.toString() + ")");
		}
	}
	
	/**
	 * Aggiunge i dati ricevuti alla lista e aggiorna l'adapter.
	 * @param dim Numero di elementi ricevuti.
	 */
	private void CreatePersonListView(int dim) {
		
		try {
			for (int i = 0; i < dim; i++) {
				items.add(arr[i]);
			}
			
			adapter.notifyDataSetChanged();
		}
		catch (Exception ex) {
			Log.e(TAG, "Errore in CreatePersonListView " + ex.toString());
		}
	}
	
	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {

		try {
			if (status == 200) {
				
				if (!res.person_result_search.total_users.equals("0")) {
					arr = res.person_result_search.get_search_person;
					int dim = arr.length;
					
					main_progress_bar.setVisibility(View.GONE);
					list_view_person.setVisibility(View.VISIBLE);
					
					if (dim > 0) {
						CreatePersonListView(dim);
						numOfReceived += dim;
						
						// Aggiorno il nome delle tab
						UpdateTabText(res.person_result_search.total_photos, res.person_result_search.total_users, res.person_result_search.total_offers, res.person_result_search.total_events);
						
						// Se ho ricevuto tutti gli utenti, cancella il footer e blocca lo scroll
						if (Integer.parseInt(res.person_result_search.total_users) > numOfReceived) {
							fine_flusso = false;
							footer.setVisibility(View.VISIBLE);
						}
						else {
							fine_flusso = true;
							footer.setVisibility(View.GONE);
						}
					}
					else {
						// An empty page with a nonzero total also ends paging, so the same offset
						// is not requested again and again.
						fine_flusso = true;
					}
					
					getDataStatus = false;
					noItemsTextView.setVisibility(View.GONE);
				}
				else {
					main_progress_bar.setVisibility(View.GONE);
					noItemsTextView.setVisibility(View.VISIBLE);
				}
			}
			else {
				// On a failed status both flags are cleared and numOfReceived is left unchanged.
				// The next scroll to the end retries the same offset.
				fine_flusso = false;
				getDataStatus = false;
			}
			
			is_running = false;
		}
		catch (Exception e) {
			Log.e(TAG, "Errore nel metodo OnPersonSearchRequestComplete (" + e.toString() + ")");
		}
	}
	
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
		
	}
	
	/**
	 * Aggiorna i badge delle tab con il numero di risultati ("+" oltre il limite).
	 */
	private void UpdateTabText(String total_Photos, String total_Person, String total_Offers, String total_Events) {
		
		// With a limit of 99, "150" shows as "+" and "99" shows as it is. A non-numeric total
		// throws NumberFormatException, which the caller's catch logs, after the list has already
		// been updated.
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
