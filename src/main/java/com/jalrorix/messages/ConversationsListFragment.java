/*
 * Shows the user's conversations in a paged list, loads them from the web service, and keeps them
 * current from local broadcasts. getConversations sends a GET tagged
 * "GetAllConversations_Request". OnWSRequestComplete appends the returned page and moves the
 * paging cursor (last message date plus conversation id), and onScroll asks for the next page once
 * the end of the list is visible. The flag staScaricandoIMessaggi allows only one load at a time
 * and is cleared only by the response handler or by a failed send. A long press confirms and then
 * posts a delete; the broadcast receiver moves an updated conversation to the top, and the scroll
 * callbacks slide the activity's header in and out.
 */
package com.jalrorix.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.adapters.ConversationsAdapter;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Conversation;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Message;
import com.jalrorix.interfaces.Poster;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.BaseBackPressedListener;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.socialmatic_mob.ResetNotifications;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.CommonUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment con la lista delle conversazioni.
 */
public class ConversationsListFragment extends Fragment implements WebService.WebServiceCallbackInterface,ObservableScrollViewCallbacks, AbsListView.OnScrollListener {

    /**
     * Every instance carries section_number 2 in its arguments from construction, so code reading
     * the arguments finds it even before the fragment is attached.
     */
    public ConversationsListFragment() {
        Bundle args = new Bundle();
        args.putInt("section_number", 2);
        setArguments(args);

    }

    /**
     * Le Variabili...
     */
    private ObservableListView list_view_conversations;
    /**
     * Backing list shared with the adapter by reference; rows are changed here and then announced
     * through notifyDataSetChanged.
     */
    private ArrayList<Conversation> array_conversations = new ArrayList<Conversation>();
    /**
     * Bottom spacer view; it is kept as the last footer so the loading footer always sits above
     * it.
     */
    private View mFooterView=null;
    private Button button_add_conversations;
    private FragmentManager fragment_manager;
    private RelativeLayout main_progress_bar;
    private ProgressDialog pd;

    private Graphics graph;
    private Typeface lucidaRegular;

    // True if we have viewed the list at least one time, False otherwise.
    private boolean hasViewedListAlLeastOneTime=false;
    private TextView empty_conversation;

    /**
     * Header row at list position 0, which is why list positions are reduced by one when mapped to
     * array_conversations indexes.
     */
    private View mHeaderListView = null;

    private ConversationsNotificationReceiver receiverUpdates; //Receiver
    private static final int refresh_time = 1;
    /**
     * True from the moment a GET is sent until its response is handled; getConversations and the
     * swipe refresh do nothing while it is set.
     */
    private boolean staScaricandoIMessaggi=false; // bandiera se sta effettuando la chiamata
    /**
     * Paging cursor sent with each GET; "0" together with an empty lastReceivedConversationID asks
     * for the first page, as restored by resetVars.
     */
    private String lastReceivedDate="0";
    private String lastReceivedConversationID="";
    /**
     * Once true, onScroll stops requesting pages; it is set when a page comes back empty and
     * cleared when a non-empty page arrives or resetVars runs.
     */
    private boolean mEndFlag=false; // flag di fine lista  (se viene assegnata a true allora ho finito di caricare la lista)
    private String user_id; // id utente

    /**
     * Running count of conversations received since the last reset; zero marks the next successful
     * response as a first page, which replaces the list instead of appending.
     */
    private int numfOfReceived=0; // numero di conversazioni ricevute
    private final static String TAG="ConversationsListFrag";
    /**
     * Loading indicator that onScroll adds while a page is loading and OnWSRequestComplete removes
     * on every response.
     */
    private View footer=null; //footer del loading

    private SwipeRefreshLayout swipeView;

    /**
     * Scroll position used as the zero point for the header translation in onScrollChanged;
     * onUpOrCancelMotionEvent sets it back to 0.
     */
    private int mBaseTranslationY;

    /**
     * Id and list position of the conversation chosen by long press, kept until the delete
     * response arrives in OnWSRequestComplete.
     */
    private String deleteConversationId;
    private int deleteConversationPosition;

    private Activity activity;

    private static final boolean DEBUG = true;

    private ConversationsListFragment callback=this;
    private static Context contx;

    /** chiamata al cambiare di visibilità del fragment
     *
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // manageBadgeNotifications runs on every visibility change but only acts when the fragment
        // is visible.
        super.setUserVisibleHint(isVisibleToUser);
        manageBadgeNotifications();
        boolean isVisible = this.getUserVisibleHint();
        if(isVisible==true){
            // The shared no-internet view becomes a retry button for this fragment whenever it is
            // the visible one.
            MainActivity.noInternetData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_progress_bar.setVisibility(View.VISIBLE);
                    getConversations();
                }
            });

            ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            // The swipe spinner offset is 168dp when offline and 98dp when online;
            // OnWSRequestComplete uses the same pair when it shows or hides the no-internet view.
            if(!isConnected){
                int offsetSwipe= CommonUtilities.dp2px(168,contx);
                swipeView.setProgressViewOffset(false, 0, offsetSwipe);

            }else{
                int offsetSwipe= CommonUtilities.dp2px(98, contx);
                swipeView.setProgressViewOffset(false, 0, offsetSwipe);
            }

            // devo comunque fare update se ho 0 up
            if((array_conversations.size()==0) && isConnected){
                main_progress_bar.setVisibility(View.VISIBLE);
                getConversations();
                SMListFragment.can_update_data=true;
            }

            // reset tool bar
            LinearLayout mHeaderView = (LinearLayout)activity.findViewById(R.id.header);
            ViewPropertyAnimator.animate(mHeaderView).cancel();
            ViewHelper.setTranslationY(mHeaderView, 0);


        }
    }

    /** gestione badge notificationi
     *
     */
    private void manageBadgeNotifications(){
        // reset del numero di notifiche
        boolean isVisible = this.getUserVisibleHint();
        if(isVisible == true) {
            // Because || short-circuits, a badge text such as "9+" is matched by the "+" test and
            // never reaches Integer.parseInt.
            String notificationMessageValue=MainActivity.message_notify_badge.getText().toString();
            if(!notificationMessageValue.isEmpty()){
                if(notificationMessageValue.contains("+") || Integer.parseInt(notificationMessageValue)> 0){
                    // Badge reset is requested only when the badge shows a positive count.
                    new ResetNotifications(getActivity(), "com.beta80gruop.socialmatic.constants.MESSAGE_TYPE").ResetNotificationsByType();

                }
            }

            //cambio action bar
            ActionBar actionBar =((ActionBarActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.head_message_str);
            actionBar.setDisplayShowTitleEnabled(true);
        }

    }

    /** al Create della fragment
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps the fragment object, and so the loaded list and paging state,
        // across configuration changes.
        super.onCreate(savedInstanceState);

        // mantengo l'istanza del fragment
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup is wrapped in one try block; any exception is logged and null is returned, so the
        // fragment then has no view.
        View view=null;
        try{
            receiverUpdates = new ConversationsNotificationReceiver();

            // prendo activity;
            activity = getActivity();
            contx= getActivity();
            graph = new Graphics(contx);

            lucidaRegular= Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            // The user id read here is sent with every GET and is used to pick the other
            // participant when a conversation is opened.
            user_id= User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            // prendo la view del fragment
            view = inflater.inflate(R.layout.fragment_conversations, container, false);

            FragmentActivity fragm_activity = getActivity();
            ((MainActivity)fragm_activity).setOnBackPressedListener(new BaseBackPressedListener(fragm_activity,true));

            // setto main_progress_bar
            main_progress_bar=(RelativeLayout)view.findViewById(R.id.progressBarMain);
            pd  = SocialmaticProgressDialog.ctor(activity);

            //set empty text
            empty_conversation = (TextView)view.findViewById(R.id.empty_conversation);
            // The layout's text is rendered as HTML so markup in the string resource shows up as
            // formatting.
            empty_conversation.setText(Html.fromHtml((String) empty_conversation.getText()));

            // push the list of messages content down
            mFooterView = inflater.inflate(R.layout._empty_space_menu_bottom_app, null);

            //header di caricamento in cima alla lista
            mHeaderListView = inflater.inflate(R.layout._loader_header, null);

            footer = inflater.inflate(R.layout.footer_loading_layout,null);

            // inflate del layout
            list_view_conversations=(ObservableListView)view.findViewById(R.id.message_listview);

            // set del footer
            list_view_conversations.addFooterView(mFooterView);

            // set header top
            list_view_conversations.addHeaderView(mHeaderListView);


            //bottone nuova conversazione
            button_add_conversations = (Button)view.findViewById(R.id.button_add_conversations);
            button_add_conversations.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), NewMessageView.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(0, 0);

                }
            });

            //Applico i font agli elementi della view
            View[] itemTextActivity = {empty_conversation,button_add_conversations};
            graph.SetFontRunOnce(itemTextActivity, -1, lucidaRegular, "setpaint");

            // ottengo il fragment manager
            fragment_manager=getActivity().getSupportFragmentManager();

            //creo l'adapter
            StaticConversationsVariables.adapter_messages = new ConversationsAdapter(activity, array_conversations,fragment_manager,this);

            //Setto l'adapter
            list_view_conversations.setAdapter(StaticConversationsVariables.adapter_messages);

            //Setto l'OnScroll Listener
            list_view_conversations.setOnScrollListener(this);

            //Setto l'OnItemClicListener
            list_view_conversations.setOnItemClickListener(new DetailMessageItemClickListener());

            // Cancellazione
            list_view_conversations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean consumed = false;
                    if(array_conversations != null && array_conversations.size()>0){
                        // Header and footer rows return null from getItemAtPosition, so a long
                        // press on them is not consumed.
                        Conversation conversation = (Conversation) parent.getItemAtPosition(position);
                        // header e footer non hanno una conversazione
                        if(conversation == null){
                            return false;
                        }
                        String conversationID=conversation.conversation_id;
                        // delete conversation
                        deleteConversationPosition = position;
                        deleteConversationId = conversationID;
                        ShowDeleteAlertDialog(conversationID);
                        consumed = true;
                    }

                    return consumed;
                }
            });

            //List View Callback
            list_view_conversations.setScrollViewCallbacks(this);

            //swipe listener
            swipeView = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
            swipeView.setColorScheme(R.color.sm_verde);
            int offsetSwipe=CommonUtilities.dp2px(98, activity);
            swipeView.setProgressViewOffset(false, 0, offsetSwipe);
            //Listener
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                            // Ignored while a load is in flight. resetVars makes the response
                            // replace the list, and the scroll listener is detached so onScroll
                            // cannot ask for a further page until the response restores it.
                            if (!staScaricandoIMessaggi) {
                                resetVars();
                                list_view_conversations.setOnScrollListener(null);
                                swipeView.setRefreshing(true);
                                getConversations();
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG,"Update");
                                    }
                                }, 1000);
                            }
                }
            });

        }catch(Exception e){
            if(DEBUG) Log.e(TAG,"Errore nel onCreateView ("+e.toString()+")");
            view = null;
        }

        //ritorno la view
        return view;
    }

    /** show empty text */
    public void showEmptyMessage(){
        // Swaps the list for the empty text; OnWSRequestComplete and the receiver swap them back
        // when rows exist.
        empty_conversation.setVisibility(View.VISIBLE);
        list_view_conversations.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The end flag is copied once so the whole condition below uses a single value.
            final boolean endFlag = mEndFlag;

            ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();


            // Fires when the last visible row reaches the total: for example first 10, visible 8,
            // total 18 gives 18 >= 18, so a page is requested if the end was not reached and a
            // network is present.
            if(view.getAdapter() != null && ((firstVisibleItem+visibleItemCount) >= totalItemCount) && (!endFlag) && isConnected){

                //Listener per lo scroll
                list_view_conversations.setOnScrollListener(null);

                //remove footers
                list_view_conversations.removeFooterView(mFooterView);

                //Presento il footer che indica il caricamento
                list_view_conversations.addFooterView(footer);

                // The spacer is removed and re-added after the loading footer so it stays the last
                // row.
                list_view_conversations.addFooterView(mFooterView);

                //Scarico i dati
                getConversations();
            }
        }



        private void getConversations(){
            // Clears the shared update flag that onResume checks, so a pending forced reload
            // counts as done once any fetch starts.
            StaticConversationsVariables.update=false;

            if (!staScaricandoIMessaggi) {
                staScaricandoIMessaggi = true;
                try {
                    if (DEBUG) Log.d(TAG, "getConversations");

                    String url =contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_all_conversations_url);
                    // The GET carries the user id and the paging cursor as a query string. The
                    // response comes back through OnWSRequestComplete tagged
                    // "GetAllConversations_Request".
                    WebServiceUtilities.callClassicalGetMethod(this, null, "GetAllConversations_Request", activity, url, "userID="+user_id+"&lastReceivedDate="+lastReceivedDate+"&lastConversationID="+lastReceivedConversationID );

                }catch (Exception e){
                    // A failed send clears the busy flag here because no response will arrive to
                    // clear it.
                    staScaricandoIMessaggi = false;
                    if(DEBUG) Log.e(TAG,"Errore nel metodo GetViewData ("+e.toString()+")");
                }

            }
        }

        /** delete conversation
         *
         * @param conversationId
         */
    private void deleteConversation(String conversationId){
        try{
            String url = contx.getResources().getString(R.string.socialmatic_base_url) + contx.getResources().getString(R.string.delete_conversation_url);
            ArrayList<NameValuePair> name_value_pairs = new ArrayList<>();
            name_value_pairs.add(new BasicNameValuePair("conversationID",conversationId));
            // Posts the conversation id with pd as the progress dialog; the response is tagged
            // "delete_conversation_url" and handled in OnWSRequestComplete, which hides pd.
            WebServiceUtilities.callClassicalPostMethod(this, pd, "delete_conversation_url", activity, url, name_value_pairs);
        }catch (Exception e){
            if(DEBUG) Log.e(TAG, "Errore nel delete message("+e.toString()+")");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        try{
            super.onResume();

            // registro il nuovo receiver
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiverUpdates, new IntentFilter("NOTIFICATIONS_RECEIVER"));

            // When another screen has set StaticConversationsVariables.update, the list is
            // reloaded from the first page, with the scroll listener detached as in a swipe
            // refresh.
            if(StaticConversationsVariables.update){
                //Elimino il listener
                list_view_conversations.setOnScrollListener(null);
                //I dati sono stati modificati
                resetVars();
                //Scarico i dati
                getConversations();

            }else if(hasViewedListAlLeastOneTime){
                // A list already loaded once needs no spinner when coming back.
                main_progress_bar.setVisibility(View.GONE);
            }
        }catch(Exception e){
            if(DEBUG) Log.e(TAG,"Errore nel onResume ("+e.toString()+")");
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        // deregistro il receiver
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiverUpdates);
    }

    /** Mostra il dialog per richiedere di cancellare il messaggio
     *
     * @param conversationId
     */
    private void ShowDeleteAlertDialog(final String conversationId)
    {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Socialmatic");
        alertDialog.setMessage(activity.getString(R.string.sure_to_delete_message_str));
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only the neutral button, labelled as delete, starts the deletion; the positive
                // button uses the same listener, matches no case, and just closes the dialog.
                switch (which)
                {
                    case DialogInterface.BUTTON_NEUTRAL:
                        deleteConversation(conversationId);
                        break;
                }
            }
        };

        alertDialog.setNeutralButton(activity.getString(R.string.delete_msg_btn_label), OkClick);
        alertDialog.setPositiveButton(activity.getString(R.string.cancel_str), OkClick);

        alertDialog.show();
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status_code, String code,String social_post_id) {

    }

    @Override
    public void OnWSRequestComplete(Result result, int status_code, String code) {

        //Remove loading footer
        list_view_conversations.removeFooterView(footer);
        //Ripristino l'OnScroll
        list_view_conversations.setOnScrollListener(this);

        try {

            if (status_code == 200) {

                if(code.equals("GetAllConversations_Request")){

                    if(!hasViewedListAlLeastOneTime)
                        hasViewedListAlLeastOneTime=true;

                 // A zero count means this is the first page after a reset, so old rows are
                 // dropped before the page is added.
                 if(numfOfReceived==0)
                	array_conversations.clear();

                // Putting this here, since this method is called only when the webcall is successful.
                 numfOfReceived+=result.conversations.length;

                 // non ho nulla nella where ricevo 0
                 if(result.conversations.length > 0){
                     empty_conversation.setVisibility(View.GONE);
                     list_view_conversations.setVisibility(View.VISIBLE);

                	 array_conversations.addAll(Arrays.asList(result.conversations));

                     // set lastReceivedDate
                     int dimArrConversations=array_conversations.size();
                     // The cursor comes from the last row; spaces in the date become %20 because
                     // it is put straight into the query string, for example "A B" becomes
                     // "A%20B".
                     lastReceivedDate = array_conversations.get(dimArrConversations-1).last_message_date.replace(" ","%20");
                     lastReceivedConversationID=array_conversations.get(dimArrConversations-1).conversation_id;
                     mEndFlag=false;

                    //chiamo la notifyDataSetChanged...
                    StaticConversationsVariables.adapter_messages.notifyDataSetChanged();
                 }else{
                     mEndFlag=true;
                 }

                // non ho ricevuto nulla alla prima chiamata
                if(numfOfReceived == 0){
                    empty_conversation.setVisibility(View.VISIBLE);
                    list_view_conversations.setVisibility(View.GONE);
                    mEndFlag=true;
                }

                }

                //Delete Message Request
                if(code.equals("delete_conversation_url")){

                    if(result.response.equalsIgnoreCase("Request OK")){
                        // The id is removed from the shared conversationsArr, and that collection,
                        // not array_conversations, decides whether the empty text is shown.
                        StaticConversationsVariables.conversationsArr.remove(deleteConversationId);
                        // List positions include the header, so position 1, the first
                        // conversation, maps to index 0.
                        array_conversations.remove(deleteConversationPosition-1); // considero header
                        // controllo se lista vuota
                        if(StaticConversationsVariables.conversationsArr.size()==0){
                            showEmptyMessage();
                        }
                        StaticConversationsVariables.adapter_messages.notifyDataSetChanged();
                    }
                    Generics.HideProgressDialog(pd);

                }

                // la ricchiesta e' andata a buon fine
                SMListFragment.can_update_data=true;
                // A successful response hides the no-internet view and sets the spinner back to
                // the online offset.
                MainActivity.noInternetData.setVisibility(View.GONE);
                int offsetSwipe=CommonUtilities.dp2px(98, contx);
                swipeView.setProgressViewOffset(false, 0, offsetSwipe);
                swipeView.setRefreshing(false);

            } else {

                // On a non-200 status, can_update_data is cleared and the no-internet view is
                // shown with the larger offset, so it acts as the retry button set up in
                // setUserVisibleHint.
                SMListFragment.can_update_data = false;
                if(code.equals("delete_conversation_url")){
                    Generics.HideProgressDialog(pd);
                }

                // nascondo gli empti status in modo da mostrare il pulsante
                MainActivity.noInternetData.setVisibility(View.VISIBLE);
                int offsetSwipe = CommonUtilities.dp2px(168,contx);
                swipeView.setProgressViewOffset(false, 0, offsetSwipe);
                swipeView.setRefreshing(false);

            }

            // Both outcomes end here, clearing the spinner and the busy flag so the next load can
            // start; the catch clears the flag too.
            main_progress_bar.setVisibility(View.GONE);
            staScaricandoIMessaggi=false;

        }catch (Exception e){
            staScaricandoIMessaggi=false;
            if(DEBUG) Log.e(TAG, "Errore nel metodo OnWSRequestComplete ("+e.toString()+")");
        }

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll,boolean dragging) {
        // Header, toolbar and update box are looked up in the activity on each call, since they
        // belong to the activity layout.
        LinearLayout mHeaderView = (LinearLayout)activity.findViewById(R.id.header);
        Toolbar mToolbarView=(Toolbar)activity.findViewById(R.id.my_toolbar);
        RelativeLayout box_btn_update = (RelativeLayout)activity.findViewById(R.id.box_btn_update);

        //Sposto la toolbar
        int toolbarHeight=mToolbarView.getHeight();
        int box_btn_update_height=mToolbarView.getHeight();

        // Scroll events that are not drags, once past the toolbar height, leave the header where
        // it is.
        if (!dragging && scrollY >= toolbarHeight) {
            return;
        }

        if (firstScroll) {
            float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
            // On the first event of a drag with the header not fully hidden and the list scrolled
            // past the toolbar height, the current scroll becomes the zero point, so the header
            // moves only by the distance dragged from here.
            if (-toolbarHeight < currentHeaderTranslationY && toolbarHeight < scrollY) {
                mBaseTranslationY = scrollY;
            }
        }
        // Translation is clamped to the range from -toolbarHeight to 0: with a toolbar of 56 and
        // base 0, scrollY 30 gives -30 and scrollY 100 gives -56.
        float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
        float headerTranslationY_box_btn_update = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -box_btn_update_height, 0);
        // The running snap animation is cancelled so it cannot override the position set by the
        // finger.
        ViewPropertyAnimator.animate(mHeaderView).cancel();
        ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
        ViewHelper.setTranslationY(box_btn_update, headerTranslationY_box_btn_update);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Each finger lift clears the zero point so the next drag starts fresh.
        mBaseTranslationY = 0;
        LinearLayout mHeaderView = (LinearLayout)activity.findViewById(R.id.header);
        Toolbar mToolbarView=(Toolbar)activity.findViewById(R.id.my_toolbar);


        float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
        int toolbarHeight=mToolbarView.getHeight();

        // Once the list is scrolled past the toolbar height, an upward gesture snaps the header
        // fully hidden and a downward one snaps it fully shown, over 200 ms. Nothing is animated
        // if it is already in place.
        if (scrollState == ScrollState.UP) {
            if (toolbarHeight < list_view_conversations.getCurrentScrollY()) {
                if (headerTranslationY != -toolbarHeight) {
                    ViewPropertyAnimator.animate(mHeaderView).cancel();
                    ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
                }
            }
            } else if (scrollState == ScrollState.DOWN) {
            if (toolbarHeight < list_view_conversations.getCurrentScrollY()) {
                if(headerTranslationY != 0) {
                    ViewPropertyAnimator.animate(mHeaderView).cancel();
                    ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
                }
            }
        }
    }

    /** reset delle variabili di paginazione */
    private void resetVars(){
        // Returns paging to its first-page state; the next successful GET then clears the list and
        // refills it.
        numfOfReceived=0;
        lastReceivedDate="0";
        lastReceivedConversationID="";
        mEndFlag=false;
    }

    /**
     * Dettagli del messaggio quando viene cliccato
     */
    private class DetailMessageItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Header and footer rows give null and are ignored; otherwise the conversation is
            // opened.
            if(array_conversations != null && array_conversations.size()>0){
                Conversation conversation = (Conversation) adapterView.getItemAtPosition(position);
                if(conversation != null){


                // msg to display
                String conversationID=conversation.conversation_id;

                //Recipents
                Poster[] poster= conversation.participants;
                int personsCount=poster.length;
                // set the variables
                StaticConversationsVariables.mConversationID=conversationID;
                // Position minus one, for the header, is the index of the row in
                // array_conversations.
                StaticConversationsVariables.conversationPosition=position-1;
                // passare i valori
                Intent i = new Intent(activity, ConversationDetailsView.class) ;

                i.putExtra("com.socialmatic.message.PARTICPANT_NUMBER", personsCount);

                i.putExtra("CONVERSATIONS_ID_KEY",conversationID);

                // Only conversations with exactly two participants pass a single other
                // participant's nickname, chosen against the current user id.
                if(personsCount==2){
                    Poster otherParticipant=ConversationsAdapter.getOtherUserParticipantInAConversationWithTwoUsers(poster, user_id);
                    i.putExtra("com.socialmatic.message.OTHER_PARTICIPANT", otherParticipant.nickname);
                }

                startActivity(i);
                // The slide animation runs after startActivity, as overridePendingTransition
                // requires.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    private class ConversationsNotificationReceiver extends BroadcastReceiver{
        /**
         * Riceve gli aggiornamenti delle conversazioni: il messaggio ricevuto viene inserito in testa alla lista,
         * rimuovendo la conversazione se già presente.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the CONVERSATIONS_UPDATES extra are ignored.
            if(intent.hasExtra("CONVERSATIONS_UPDATES") ){
                // json del messaggio
                String json_message;
                // Il messaggio
                Message message;
                    json_message = intent.getStringExtra("CONVERSATIONS_UPDATES");
                    // The extra is a JSON message decoded with Gson; photo messages show a fixed
                    // string in place of their body.
                    message = (new Gson()).fromJson(json_message, Message.class);
                    String receivedMessageBody=message.message;
                    if(message.isPhoto){
                        receivedMessageBody=getString(R.string.photo_received);
                    }
                    Conversation conversation=new Conversation(message.conversation_id,0,message.participants,receivedMessageBody,message.formatted_last_received_date,message.sender.user_id, message.isPhoto);

                    int dimConv=array_conversations.size();
                    int indexFound=-1;
                    // The conversation is looked up by id, ignoring case; the search stops at the
                    // first match.
                    for(int k=0;k<dimConv;k++){

                        if(array_conversations.get(k).conversation_id.equalsIgnoreCase(conversation.conversation_id)){
                            indexFound=k;
                            break;
                        }
                    }


                    // An existing entry is removed before the insert at index 0, so the updated
                    // conversation appears once, at the top, most recent first.
                    if(indexFound!=-1){
                        array_conversations.remove(indexFound);
                    }
                    array_conversations.add(0, conversation);
                    empty_conversation.setVisibility(View.GONE);
                    list_view_conversations.setVisibility(View.VISIBLE);
                    StaticConversationsVariables.adapter_messages.notifyDataSetChanged();
                    // Badge handling runs again so that a message arriving while the page is
                    // visible resets the badge.
                    manageBadgeNotifications();

                }
            }

    }

}
