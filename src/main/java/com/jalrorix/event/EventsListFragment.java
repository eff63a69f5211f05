/*
 * Lists events from one of three endpoints chosen by the btn_prossimi, btn_passati and btn_miei
 * tabs, and btn_crea opens NewEvent. service_url holds the string resource id of the current
 * endpoint. GetData sends the request and is blocked by isRunning until OnWSRequestComplete clears
 * it. Swipe-to-refresh sets is_updated, so the next successful response replaces the list rather
 * than extending it. The fragment also touches shared state owned by other classes: the
 * GCMIntentService.new_event and SMListFragment.can_update_data flags, the
 * MainActivity.noInternetData banner, and the activity's header, which the scroll callbacks slide
 * up and down.
 */
package com.jalrorix.event;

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

import com.jalrorix.adapters.EventAdapter;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.EventListItem;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.GCMIntentService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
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

public class EventsListFragment extends Fragment implements WebService.WebServiceCallbackInterface, View.OnClickListener, ObservableScrollViewCallbacks {
    private static final int refresh_time = 2;
    private Button btn_crea;
    private Button btn_prossimi;
    private Button btn_passati;
    private Button btn_miei;
    private ObservableListView list_events;
    private View mHeaderView=null;
	
    private ActionBar actionBar;
    private Drawable background;
    private Drawable background_reset;

    private TextView noEventTextView;
    private int service_url;
    private Graphics graph;
    private Typeface lucidaRegular;
    private RelativeLayout main_progress_bar;
    private SocialmaticProgressDialog progress_dialog;
    private static final boolean DEBUG = true;
    private static final String TAG = "EventsListFragment";
    private EventsListFragment callback=this;
    /**
     * True from a request until its response arrives; while true GetData sends nothing.
     */
    private boolean isRunning=false;
    private Activity activity;
    private ArrayList<EventListItem> array_events= new ArrayList<EventListItem>();
    private EventAdapter event_adapter;
    /**
     * Set by a swipe refresh so the next 200 response clears array_events before adding, and stops
     * the refresh spinner; a failed response leaves it set for the next success.
     */
    private boolean is_updated=false;
    private View mFooterListView = null;
    /**
     * Scroll position at which the header's slide starts counting; onScrollChanged sets it and
     * onUpOrCancelMotionEvent resets it to 0.
     */
    private int mBaseTranslationY;
    private RelativeLayout empty_item_layout;
    /**
     * Once a list has been shown, onStart only hides the progress bar and does not fetch again on
     * each start.
     */
    private boolean hasViewedListAlLeastOneTime=false;
    private SwipeRefreshLayout swipeView = null;
    
    /**
     * Fragments are re-created through this no-argument constructor, so the section number is put
     * into the arguments here.
     */
    public EventsListFragment(){

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, 4);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView;
        // Any failure while building the view is logged and null is returned; onStart checks
        // getView() for that case.
        try {
            this.activity=this.getActivity();
            rootView = inflater.inflate(R.layout._fragment_events, container, false);
            graph= new Graphics(activity);
            lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            noEventTextView = (TextView) rootView.findViewById(R.id.noEventTextView);
            noEventTextView.setText(Html.fromHtml((String) noEventTextView.getText()));
            main_progress_bar=(RelativeLayout) rootView.findViewById(R.id.progressBarMain);
            empty_item_layout=(RelativeLayout) rootView.findViewById(R.id.empty_item_layout);
            btn_prossimi=(Button) rootView.findViewById(R.id.button_prossimi);
            btn_passati=(Button) rootView.findViewById(R.id.button_passati);
            btn_miei=(Button) rootView.findViewById(R.id.button_miei);
            btn_crea=(Button) rootView.findViewById(R.id.button_crea);

            progress_dialog=new SocialmaticProgressDialog(activity);

            list_events=(ObservableListView) rootView.findViewById(R.id.list);
             
            // Header and footer are added before setAdapter; on older platform versions ListView
            // refuses addHeaderView once an adapter is set.
            mFooterListView = inflater.inflate(R.layout._empty_space_menu_bottom_app, null);
		list_events.addFooterView(mFooterListView);
		
		      mHeaderView= inflater.inflate(R.layout._loader_header, null);
		list_events.addHeaderView(mHeaderView);

            event_adapter= new EventAdapter(activity,array_events,this);
            list_events.setAdapter(event_adapter);

            list_events.setScrollViewCallbacks(this);
            
            background=activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_tra_item_press);
            background_reset=activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_tra_item_selector);

            // The upcoming tab starts selected with endpoint get_events_url, which matches the
            // first GetData call made by onStart.
            btn_prossimi.setBackgroundDrawable(background);
            service_url=R.string.get_events_url;

            btn_prossimi.setOnClickListener(this);
            btn_passati.setOnClickListener(this);
            btn_miei.setOnClickListener(this);
            btn_crea.setOnClickListener(this);
            View itemRegularOfferList[]={btn_prossimi,btn_passati,btn_miei,btn_crea};    
            graph.SetFontRunOnce(itemRegularOfferList,-1, lucidaRegular, "setpaint");
            
              swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeView.setColorScheme(R.color.sm_verde);

        // 98 dp is the spinner offset used while the noInternetData banner is hidden; 168 dp is
        // used while it is shown.
        int offsetSwipe=CommonUtilities.dp2px(98, activity);
        swipeView.setProgressViewOffset(false, 0,offsetSwipe);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh(){
			
            is_updated=true;
            swipeView.setRefreshing(true);
            // GetData may skip the request if one is already running; its response then clears the
            // list, because is_updated is now set.
            GetData();
            (new Handler()).postDelayed(new Runnable() {
              @Override
              public void run() {
                if(DEBUG)Log.d(TAG, "Update");

              }
            }, 2000);
          }
        });
        
        } catch (Exception e) {
            Log.e(TAG, "Errore nel onCreateView ("+e.toString()+")");
            e.printStackTrace();
            rootView=null;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        if(getView()==null){
            super.onStart();
            return;
        }
        // Without a view only super.onStart runs. Otherwise the first start fetches data, and
        // later starts keep the list already shown.
        if(hasViewedListAlLeastOneTime)
            main_progress_bar.setVisibility(View.GONE);
        else
            GetData();

        super.onStart();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean isConnected=false;
        if (isVisibleToUser) {  
            // Clears the shared flag once it is read, so each incoming new-event signal reloads
            // the list only once, starting from an empty list.
            if(GCMIntentService.new_event){
                GCMIntentService.new_event = false;
                array_events.clear();
                GetData();
            }
            actionBar=((ActionBarActivity) getActivity()).getSupportActionBar();  
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.EventTab);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        boolean isVisible = getUserVisibleHint();
        if (isVisible) {   
            
        // The banner is shared, so each time this fragment becomes visible the banner's click
        // handler is replaced with one that reloads this fragment's data.
        MainActivity.noInternetData.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v) {
            GetData();
            SMListFragment.can_update_data=true;
            int offsetSwipe=CommonUtilities.dp2px(98, activity);
            swipeView.setProgressViewOffset(false, 0,offsetSwipe);
            
          }});
            
            // The spinner offset follows the current network state: 168 dp when offline, 98 dp
            // when online.
            ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if(!isConnected){
                int offsetSwipe=CommonUtilities.dp2px(168, activity);
                swipeView.setProgressViewOffset(false, 0,offsetSwipe);
            }
            else{
                int offsetSwipe=CommonUtilities.dp2px(98, activity);
                swipeView.setProgressViewOffset(false, 0,offsetSwipe);
            }


            // Fetches only if nothing is loaded and the device is online; the isRunning guard
            // stops a second request if the new-event branch above already sent one.
            if(array_events.size()==0 && isConnected){
                GetData();
            }
            LinearLayout mHeaderView  = (LinearLayout) activity.findViewById(R.id.header);
            // Cancels any running header animation and shows the header fully, so each tab starts
            // with its toolbar visible.
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, 0);
        }
    }
    /**
     * The request uses the endpoint in service_url with no parameters. The tab buttons stay
     * disabled until the response arrives.
     */
    private void GetData(){

        if(!isRunning){
            WebServiceUtilities.callClassicalGetMethod(callback, null,"GetEvents" , activity,activity.getString(R.string.socialmatic_base_url)+activity.getString(service_url),null);
            isRunning=true;
            EnableDisableButton(false);
        }
    }

    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        if(DEBUG)Log.d(TAG, "OnWSFlowRequestComplete "+action+", status="+status);
        if(status==200){
            // Only a refresh clears here; a tab switch has already cleared the list in onClick.
            if(is_updated) array_events.clear();
            array_events.addAll(Arrays.asList(res.eventListItem));
            // Tells the adapter whether the rows come from the get_my_events endpoint.
            if(service_url==R.string.get_my_events_url)
                event_adapter.areMyEvents(true);
            else event_adapter.areMyEvents(false);
            event_adapter.notifyDataSetChanged();
            main_progress_bar.setVisibility(View.GONE);
            hasViewedListAlLeastOneTime=true;
            // An empty result swaps the list for empty_item_layout, and a non-empty result swaps
            // it back.
            if(array_events.size()==0){
                empty_item_layout.setVisibility(View.VISIBLE);
                list_events.setVisibility(View.GONE);
            }
            else{
                empty_item_layout.setVisibility(View.GONE);
                list_events.setVisibility(View.VISIBLE);
            }
            
            if(is_updated){
              swipeView.setRefreshing(false);
              list_events.setEnabled(true);
              is_updated=false;
            }
            
         
            SMListFragment.can_update_data=true;
            MainActivity.noInternetData.setVisibility(View.GONE);
            int offsetSwipe=CommonUtilities.dp2px(98, activity);
            swipeView.setProgressViewOffset(false, 0,offsetSwipe);
        }
        else{
          // Any non-200 status marks data as not updatable, shows the shared no-connection banner,
          // lowers the spinner to 168 dp and stops the refresh spinner, and the list keeps its
          // contents.
          SMListFragment.can_update_data=false;
          MainActivity.noInternetData.setVisibility(View.VISIBLE);
          int offsetSwipe=CommonUtilities.dp2px(168, activity);
          swipeView.setProgressViewOffset(false, 0,offsetSwipe);
          swipeView.setRefreshing(false);
        }

        // Reached on every status, so the tabs are always re-enabled and the next GetData can send
        // again.
        isRunning=false;
        EnableDisableButton(true);
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
            String action, String action_id) {

    }

    /**
     * Both checks allow a call before onCreateView has set the views.
     */
    public void setEmptyState() {
        if(empty_item_layout!=null)
            empty_item_layout.setVisibility(View.VISIBLE);
        if(list_events!=null)
            list_events.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v == btn_crea){
            Intent  i = new Intent(this.getActivity(), NewEvent.class);
            startActivity(i);
            getActivity().overridePendingTransition(0, 0);
        }
        else{ 
            // A tab tap hides the list and shows the progress bar until the response; the list is
            // cleared so the new endpoint's rows replace the old ones.
            list_events.setVisibility(View.GONE);
            main_progress_bar.setVisibility(View.VISIBLE);
            array_events.clear();
            // Reset gives each button its own copy of the unselected background, so only the
            // tapped button gets the shared selected drawable.
            ResetBackgroundButton();
            if(v == btn_prossimi){
                btn_prossimi.setBackgroundDrawable(background);
                service_url=R.string.get_events_url;
            }
            else if(v == btn_passati){
                btn_passati.setBackgroundDrawable(background);
                service_url=R.string.get_past_events_url;
            }
            else if(v == btn_miei){
                btn_miei.setBackgroundDrawable(background);
                service_url=R.string.get_my_events_url;
            }


            // ResetBackgroundButton enabled all tabs, so they are disabled again here before the
            // request.
            EnableDisableButton(false);
            GetData();



        }

     // Runs for every click, btn_crea included, putting the activity header back to fully shown.
     LinearLayout mHeaderViewCloseSwitchFollowing  = (LinearLayout) activity.findViewById(R.id.header);
        ViewPropertyAnimator.animate(mHeaderViewCloseSwitchFollowing).cancel();
        ViewHelper.setTranslationY(mHeaderViewCloseSwitchFollowing, 0);
    }

    private void ResetBackgroundButton(){
        // newDrawable from the constant state gives each button its own drawable instance, while
        // the shared image data is reused.
        btn_passati.setBackgroundDrawable(background_reset.getConstantState().newDrawable());
        btn_prossimi.setBackgroundDrawable(background_reset.getConstantState().newDrawable());
        btn_miei.setBackgroundDrawable(background_reset.getConstantState().newDrawable());
        btn_prossimi.setEnabled(true);
        btn_passati.setEnabled(true);
        btn_miei.setEnabled(true);
    }
    /**
     * Applies to the three tab buttons only; btn_crea is never disabled.
     */
    private void EnableDisableButton(Boolean flag){
        btn_prossimi.setEnabled(flag);
        btn_passati.setEnabled(flag);
        btn_miei.setEnabled(flag);
    }

    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The header and toolbar are looked up in the activity on every callback, as the fragment
        // keeps no reference to them.
        LinearLayout mHeaderView  = (LinearLayout) activity.findViewById(R.id.header);
        Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);
        int toolbarHeight = mToolbarView.getHeight();
        // The header follows the finger while dragging, or while the list is within one toolbar
        // height of the top.
        if (dragging || scrollY < toolbarHeight) {
            if (firstScroll) {
                float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
                // A first scroll that begins with the header partly shown and the list past one
                // toolbar height sets the base to the current scroll, so the slide counts from
                // there.
                if (-toolbarHeight < currentHeaderTranslationY && toolbarHeight < scrollY) {
                    mBaseTranslationY = scrollY;
                }
            }
            // ScrollUtils.getFloat clamps the value between the two bounds, so the header moves
            // between -toolbarHeight (hidden) and 0 (shown). With toolbarHeight 56 and base 0,
            // scrollY 30 gives -30 and scrollY 100 gives -56.
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Clearing the base makes the next drag measure its slide from scroll position 0 again.
        mBaseTranslationY = 0;
        LinearLayout mHeaderView  = (LinearLayout) activity.findViewById(R.id.header);
        Toolbar mToolbarView = (Toolbar) activity.findViewById(R.id.my_toolbar);
        float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
        int toolbarHeight = mToolbarView.getHeight();
        // When the finger lifts past one toolbar height, ScrollState.UP finishes hiding the header
        // and DOWN finishes showing it, each over 200 ms. No animation starts if the header is
        // already at its target.
        if (scrollState == ScrollState.UP) {
            if (toolbarHeight < list_events.getCurrentScrollY()) {
                if (headerTranslationY != -toolbarHeight) {
                    ViewPropertyAnimator.animate(mHeaderView).cancel();
                    ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
                }
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (toolbarHeight < list_events.getCurrentScrollY()) {
                if (headerTranslationY != 0) {
                    ViewPropertyAnimator.animate(mHeaderView).cancel();
                    ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
                }
            }
        }
    }
}
