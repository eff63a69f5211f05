/*
 * Shows a paged list of Poster entries for one object; the static action_type, object_type and
 * object_id must be set before the activity is created. onCreate chooses a service URL resource, a
 * title and an adapter variant from action_type, and builds the object query string, but it sends
 * no request. Requests come from onScroll once the list end is visible; each GetData call asks for
 * num_of_user items starting at offset num_of_received. OnWSRequestComplete appends the results,
 * moves the offset forward and switches between the list and the empty layout, or on failure stops
 * paging and offers a retry dialog. isGetData blocks overlapping requests and endData stops
 * further paging.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalrorix.adapters.FlowDetailAdapter;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Poster;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;

import java.util.ArrayList;
import java.util.Arrays;

public class DetailsListActivity extends ActionBarActivity implements 
        WebService.WebServiceCallbackInterface, View.OnClickListener, AbsListView.OnScrollListener
{
    private final static String TAG = "DetailsListActivity";
    private SocialmaticProgressDialog progress_dialog;
    private Activity activity;
    private DetailsListActivity callback;
    /**
     * The adapter holds this same list, so responses append to it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<Poster> array_list = new ArrayList<Poster>();
    private Toolbar my_toolbar;
    private View footer;
    private ListView list_events;
    private RelativeLayout main_progress_bar;
    private RelativeLayout empty_item_layout; 
    private SwipeRefreshLayout swipeView = null;
    /**
     * When true, the next successful response re-enables the list view and clears this flag.
     */
    private boolean is_updated = false;
    private ActionBar actionBar;
    private FlowDetailAdapter adapter;
    /**
     * Holds a string resource id, not URL text; GetData resolves it and appends it to the base
     * URL.
     */
    private int service_url;
    private String param_service;
    /**
     * Read only in onCreate; any value other than the three matched strings, including the default
     * "", selects the movers service.
     */
    public static String action_type = "";
    public static String object_type = "";
    public static String object_id = "";
    private static final int refresh_time = 2; 
    private static final boolean DEBUG = true;
    private int num_of_user = 15;
    /**
     * The paging offset: after pages of 15 and 7 posters it is 22.
     */
    private int num_of_received = 0;
    /**
     * True while a request is in flight, so onScroll does not start another one.
     */
    private boolean isGetData = false;
    private boolean endData = false;
    public static String titolo = "";
    /**
     * While true, no loading footer is added, because main_progress_bar already shows the first
     * load.
     */
    private boolean isFirstRequest = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_details_list);
            
            activity = this;
            callback = this;
            
            my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(my_toolbar);
            if (my_toolbar != null) {
                my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
                actionBar = getSupportActionBar();
            }
            
            main_progress_bar = (RelativeLayout) findViewById(R.id.progressBarMain);
            empty_item_layout = (RelativeLayout) findViewById(R.id.empty_item_layout);
            
            progress_dialog = new SocialmaticProgressDialog(activity);
            list_events = (ListView) findViewById(R.id.list);
            // The listener is attached before the adapter; onScroll ignores calls until
            // view.getAdapter() is non-null.
            list_events.setOnScrollListener(this);
            
            // The footer is inflated once here, then added to and removed from the list around
            // each later request.
            footer = LayoutInflater.from(this).inflate(R.layout.footer_loading_layout, null);
            
            if (action_type.equals("get-coolers"))
            {
                service_url = R.string.get_coolers_url;
                titolo = getText(R.string.head_listcool_str).toString();
                actionBar.setTitle(titolo);
                adapter = new FlowDetailAdapter(activity, array_list);
            }
            else if (action_type.equals("get-viewers"))
            {
                service_url = R.string.get_photo_viewers_url;
                titolo = getText(R.string.head_listsee_str).toString();
                actionBar.setTitle(titolo);
                adapter = new FlowDetailAdapter(activity, array_list);
            }
            else if (action_type.equals("get-participant-users"))
            {
                service_url = R.string.get_participant_users_url;
                titolo = getText(R.string.head_accepted_offer_str).toString();
                // The event title and the "event" adapter variant apply only to participant lists
                // whose object_type is "event"; any other object keeps the accepted-offer title.
                if (object_type.compareTo("event") == 0) // eventi
                {
                    titolo = getText(R.string.head_event_members_str).toString();
                    adapter = new FlowDetailAdapter(activity, array_list, "event");
                } else
                    adapter = new FlowDetailAdapter(activity, array_list);
                actionBar.setTitle(titolo);
            }
            else
            {
                service_url = R.string.get_photo_movers_url;
                titolo = getText(R.string.head_listpin_str).toString();
                actionBar.setTitle(titolo);
                adapter = new FlowDetailAdapter(activity, array_list);
            }
            list_events.setAdapter(adapter);
            
            // For example, object_type "event" and object_id "7" give
            // "&objectType=event&objectID=7", while viewers and movers get "&photoID=7".
            if(action_type.equals("get-coolers") || action_type.equals("get-participant-users"))
                param_service = "&objectType="+object_type+"&objectID="+object_id;
            else
                param_service = "&photoID="+object_id;
            
        } catch (Exception e) {
            Log.e(TAG, "Errore nel onCreate (" + e.toString() + ")");
            e.printStackTrace();
        }
    }
    
    private void GetData()
    {
        // For example, once 30 posters have been received this is
        // "&numOfUsers=15&numOfReceived=30".
        String pagParams = "&numOfUsers=" + num_of_user + "&numOfReceived=" + num_of_received;
        
        // "GetCoolMovView" is passed as the action, and the response arrives in
        // OnWSRequestComplete through callback.
        WebServiceUtilities.callClassicalGetMethod(callback, null, "GetCoolMovView", 
                activity, 
                activity.getString(R.string.socialmatic_base_url) + activity.getString(service_url), 
                param_service +  pagParams);
    }

    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        if(DEBUG)Log.d(TAG, "OnWSFlowRequestComplete "+action+", status="+status);
        // Removing the footer has no effect when it was never added, as on the first request.
        list_events.removeFooterView(footer);
        
        if(status == 200){
            array_list.addAll(Arrays.asList(res.posters));
            adapter.notifyDataSetChanged();
            main_progress_bar.setVisibility(View.GONE);
            isGetData = false;
            // The check uses the whole list, so the empty layout appears only when no poster has
            // arrived at all; a later empty page keeps existing rows and sets endData further
            // down.
            if (array_list.size() == 0) {
                endData = true;
                empty_item_layout.setVisibility(View.VISIBLE);
                list_events.setVisibility(View.GONE);
            }
            else {
                endData = false;
                // The offset grows by the number of posters actually returned, so a short page
                // still lines up with the next request.
                num_of_received += res.posters.length;
                empty_item_layout.setVisibility(View.GONE);
                list_events.setVisibility(View.VISIBLE);
            }
            if(is_updated)
            {
                list_events.setEnabled(true);
                is_updated = false;
            }
            if (res.posters.length == 0)
                endData = true;
            isFirstRequest = false;
        }
        else
        {
            isGetData = false;
            // Setting endData stops onScroll from retrying on its own, so only the dialog's retry
            // button calls GetData again.
            endData = true;
            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.riprova_conn))
                .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GetData();
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // finish is called instead of the superclass handler, so the activity closes with its
        // default exit animation.
        finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ris = false;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Only the toolbar's home button turns off the closing animation; back keeps the
                // default transition.
                overridePendingTransition(0, 0);
                ris = true;
                break;
            default:
                ris = super.onOptionsItemSelected(item);
                break;
        }
        return ris;
    }

    /**
     * Required by the callback interface; this screen only handles OnWSRequestComplete.
     */
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
        
    }
    public void ReturnToMain() {

        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity starts as the
        // only activity in a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen, for example first 5 + visible 10 >= total 15, and
        // also for an empty list, where 0 + 0 >= 0.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount; 
        if(view.getAdapter() != null && loadMore && !endData && !isGetData) {
            isGetData = true;
            // The footer row itself raises totalItemCount by one, and it is removed again when the
            // response arrives.
            if(!isFirstRequest)
                list_events.addFooterView(footer);
            GetData();
        }
    }
}
