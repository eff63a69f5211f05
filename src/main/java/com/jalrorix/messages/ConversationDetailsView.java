/*
 * Shows one conversation's message history, loads older pages as the user scrolls to the top, and
 * sends new text or photo messages. Scrolling to the top calls getViewData, which requests a page
 * ending at offsetDate; OnWSRequestComplete appends that page through createMsgListView and moves
 * offsetDate to the last message's date. A send goes through sendMessage, which posts the message
 * and stores its content in StaticConversationsVariables.messageToSend; the reply builds the local
 * Message from that stored content. Messages pushed by notification arrive through a local
 * broadcast receiver that is registered only between onResume and onPause. The same static
 * StaticConversationsVariables list of conversations is edited here to mark this conversation read
 * and to move it to the top after a send.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.gallery.SMGallery;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Conversation;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Message;
import com.jalrorix.interfaces.Poster;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.QuotesUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConversationDetailsView extends ActionBarActivity
        implements WebService.WebServiceCallbackInterface, AbsListView.OnScrollListener {

    /**
     * Tag used when logging errors caught in OnWSRequestComplete.
     */
    private static final String TAG = "ConversationDetailsView";
    private Toolbar my_toolbar;

    /**
     * True until the first history request; only that request shows the full-screen progress
     * overlay, and later pages show just the spinner in place of the send button.
     */
    private boolean isFirstView = true;

    /**
     * Holds only the most recent history page from the server; createMsgListView copies it into
     * mAryMsgList.
     */
    Message[] mMsgJSONArray = null;
    /**
     * Backing list passed by reference to MessageHistoryAdapter, so every change here must be
     * followed by notifyDataSetChanged. History pages are appended at the end, and sent or pushed
     * messages are inserted at index 0.
     */
    ArrayList<Message> mAryMsgList = new ArrayList<Message>();
    private int numOfReceived = 0; //Num of messages received (used for lazy loading)

    private ProgressDialog pd;

    private TextView mCounterTextView;
    private ListView mMessageListView;
    private ProgressBar progressBarBtnSend;
    private RelativeLayout main_progress_bar;
    private ImageButton mSendBtn;

    private ConversationsNotificationReceiver notificationReceiver;

    //Photo Builder
    private ImageView upload_photo_msg;
    //Request code for the photo gallery (Used for PhotoBuilder)
    public static final int ACTIVITY_RESULT = 99;
    public static String CONVERSATION_DETAILS_VIEW = "CONVERSATION_DETAILS_VIEW";

    private Typeface tahoma;
    private Graphics graph;
    private AutoCompleteTextView mMsgTextView;
    private MessageHistoryAdapter mMessageHistoryAdapter;

    /**
     * End date sent with each history request. It starts at "0" for the first page and then
     * becomes the sending_date of the last message of each page received, so the next request
     * continues from there.
     */
    private String offsetDate = "0";

    /**
     * Static so that the Toast and gallery Intent code can reach the activity. onDestroy clears it
     * only when it still points to this instance.
     */
    private static Context contx = null;
    private Toast toast;

    /**
     * Limit shown by the character counter; MessageWatcher subtracts the typed length from it.
     */
    private static int MAX_CHAR = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view and state setup happens in setup; the first history request is not made here
        // but by onScroll.
        setup();
    }

    private void setup() {
        //Initialize context
        contx = this;

        //Notification Listener
        notificationReceiver = new ConversationsNotificationReceiver();

        setContentView(R.layout.conversation_details_view);

        //Toolbar
        this.my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);
        if (my_toolbar != null)
            my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);

        // Runs before the views are built; it needs only the static conversation list, not this
        // layout.
        checkIfReadAndMarkAsRead();

        pd = SocialmaticProgressDialog.ctor(ConversationDetailsView.this);

        graph = new Graphics(this);
        tahoma = Typeface.createFromAsset(getAssets(), "fonts/Tahoma.ttf");

        //Progress bar
        main_progress_bar = (RelativeLayout) findViewById(R.id.progressBarConversationDetails);
        progressBarBtnSend = (ProgressBar) findViewById(R.id.progressBarBtnSend);

        //TextBox
        mMsgTextView = (AutoCompleteTextView) findViewById(R.id.message_text);
        // Multi-line text with capitalised sentences and autocorrect; the IME action is set to
        // Done on the next line.
        mMsgTextView.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mMsgTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        //Photo Builder
        upload_photo_msg = (ImageView) findViewById(R.id.upload_photo_msg);

        //TextView - Char Counter
        mCounterTextView = (TextView) findViewById(R.id.char_counter_txt);
        // Starts the counter at the full limit, as the field is empty at this point.
        mCounterTextView.setText(String.valueOf(MAX_CHAR));
        graph.SetFontRunOnce(mMsgTextView, -1, tahoma, "setpaint");
        graph.SetFontRunOnce(mCounterTextView, -1, tahoma, "setpaint");

        //Send Button
        mSendBtn = (ImageButton) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(new SendBtnListener());

        //ListView
        mMessageListView = (ListView) findViewById(R.id.message_listview2);
        mMessageHistoryAdapter = new MessageHistoryAdapter(this, mAryMsgList);
        mMessageListView.setAdapter(mMessageHistoryAdapter);

        mMsgTextView.addTextChangedListener(new MessageWatcher());

        //Get passed value from previuos View (Conversations Activity)
        Intent intent = getIntent();
        // If the extra is missing, the conversation ID already held in
        // StaticConversationsVariables stays in use for both loading and sending.
        if (intent.hasExtra("CONVERSATIONS_ID_KEY")) {
            StaticConversationsVariables.mConversationID = intent.getStringExtra("CONVERSATIONS_ID_KEY");
        }

        //titolo
        if (intent.hasExtra("com.socialmatic.message.OTHER_PARTICIPANT")) {
            String other_p = intent.getStringExtra("com.socialmatic.message.OTHER_PARTICIPANT");
            // The other participant's name is passed as HTML and rendered as styled text; without
            // it the title falls back to the group conversation label.
            getSupportActionBar().setTitle(Html.fromHtml(other_p));
        } else {
            getSupportActionBar().setTitle(R.string.group_conversation);
        }

        // Sending stays disabled until the first history response; enableActionsButtons or
        // restoreSendControls turns it back on.
        mSendBtn.setEnabled(false);
        mMsgTextView.setEnabled(false);

        //Lazy loading handling
        mMessageListView.setOnScrollListener(ConversationDetailsView.this);
    }

    /**
     * Marks the opened conversation as read in the shared list and refreshes that list's adapter.
     * A position of -1 means no list entry is tied to this screen, so nothing is changed.
     */
    private void checkIfReadAndMarkAsRead() {
        if (StaticConversationsVariables.conversationPosition > -1) {
            if (StaticConversationsVariables.conversationsArr.get(StaticConversationsVariables.conversationPosition).read == 0) {
                StaticConversationsVariables.conversationsArr.get(StaticConversationsVariables.conversationPosition).read = 1;
                StaticConversationsVariables.adapter_messages.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Paired with the registration in onResume; the catch covers the case where the
            // receiver is not registered.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops a finishing old instance from clearing the reference held by a newer
        // instance.
        if (contx == this)
            contx = null;
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both go through Return, so they share the same
        // slide-out animation.
        Return();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Return();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    /**
     * Closes the activity and plays a left-to-right slide instead of the default transition.
     */
    private void Return() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void ShowMsgDialog(String Msg) {
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle("SocialMatic");
        MyAlertDialog.setMessage(Msg);
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        MyAlertDialog.setNeutralButton("OK", OkClick);
        MyAlertDialog.show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
        }

        // Load older messages when the list is scrolled to its very top
        if (firstVisibleItem == 0 && totalItemCount == numOfReceived) {
            View v = mMessageListView.getChildAt(0);
            int topPos = (v == null) ? 0 : v.getTop();
            if (topPos == 0) {
                // Removing the listener prevents repeated requests while the page is loading;
                // createMsgListView puts it back only if the page had messages.
                mMessageListView.setOnScrollListener(null);
                getViewData();
            }
        }

    }

    private void getViewData() {
        // Repeats the listener removal because the retry dialog calls this method directly, not
        // through onScroll.
        mMessageListView.setOnScrollListener(null);
        if (isFirstView) {
            main_progress_bar.setVisibility(View.VISIBLE);
            isFirstView = false;
        } else {
            main_progress_bar.setVisibility(View.GONE);
        }

        progressBarBtnSend.setVisibility(View.VISIBLE);
        // The send button is hidden during the load, but the text field stays enabled, so text
        // typed meanwhile is kept.
        mSendBtn.setVisibility(View.INVISIBLE);

        String baseUrl = getString(R.string.socialmatic_base_url) + getString(R.string.get_conversation_history_url);
        String parameters = "conversationID=" + StaticConversationsVariables.mConversationID + "&endDate=" + offsetDate;
        // The action string "get_conversation_history_url" is how OnWSRequestComplete recognises
        // this reply; any failed action that is not a send is retried as a history load.
        WebServiceUtilities.callClassicalGetMethod(this, null, "get_conversation_history_url", this, baseUrl, parameters);
    }

    /**
     * Appends the received page after the existing messages, re-enables sending, and records the
     * new total in numOfReceived so that onScroll can compare it.
     */
    private void createMsgListView() {
        for (Message obj : mMsgJSONArray) {
            mAryMsgList.add(obj);
        }

        // Sincronizzo ListView e Adapter
        mMessageHistoryAdapter.notifyDataSetChanged();

        enableActionsButtons();

        // Scroll down Msg ListView
        int dim = mMsgJSONArray.length;

        if (dim > 0) {
            // Selects the position one less than the page size. For example, a page of 20 messages
            // on top of 40 already shown selects position 19.
            mMessageListView.setSelection(dim - 1);
            mMessageListView.setOnScrollListener(this);
        } else {
            // An empty page stops all further lazy loading for this screen.
            mMessageListView.setOnScrollListener(null);
        }

        numOfReceived = mAryMsgList.size();
    }

    /**
     * Unlike restoreSendControls, this clears the text when the field was disabled. That state
     * comes from the initial setup or from a send in progress, so a sent message is cleared but
     * text typed during a page load is kept.
     */
    private void enableActionsButtons() {
        main_progress_bar.setVisibility(View.GONE);
        progressBarBtnSend.setVisibility(View.GONE);
        //Send Button
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setEnabled(true);

        if (!mMsgTextView.isEnabled())
            mMsgTextView.setText("");

        mMsgTextView.setEnabled(true);
    }

    /**
     * Used on failure or an empty reply. The text is left as it was so that a retry can send it
     * again.
     */
    private void restoreSendControls() {
        main_progress_bar.setVisibility(View.GONE);
        progressBarBtnSend.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setEnabled(true);
        mMsgTextView.setEnabled(true);
    }

    private class SendBtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            sendMessage(false, null, null, null);
        }
    }

    /**
     * Text sends read the field, and an empty field only shows a toast with no request. Photo
     * sends put the photo ID in the comment and add isPhoto=1. Both kinds post to the same URL;
     * only the action string tells the reply handler which kind it was.
     */
    private void sendMessage(boolean isPhoto, String photoID, String photoURL, String orientation) {
        String msgToSend = "";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String action = "";
        if (!isPhoto) {
            msgToSend = mMsgTextView.getText().toString();
            if (msgToSend.equals("")) {
                Toast.makeText(contx, R.string.please_enter_message_str, Toast.LENGTH_SHORT).show();
                return;
            }

            // The stripped text is both sent and saved, so the message added locally matches what
            // was posted.
            msgToSend = QuotesUtilities.stripUnicodeChars(msgToSend);
            action = "send_new_conv_msg_url";
            //Save message to send for next insert
            StaticConversationsVariables.messageToSend = msgToSend;
        } else {
            msgToSend = photoID;
            nameValuePairs.add(new BasicNameValuePair("isPhoto", "1"));
            action = "send_new_conv_msg_url_PHOTO";
            //Save message to send for next insert
            StaticConversationsVariables.messageToSend = photoURL + ";" + photoID + ";" + orientation;
        }

        progressBarBtnSend.setVisibility(View.VISIBLE);
        mSendBtn.setVisibility(View.INVISIBLE);
        mSendBtn.setEnabled(false);
        // Disables input until the reply arrives, which also makes enableActionsButtons clear the
        // field after a successful send.
        mMsgTextView.setEnabled(false);

        String queryUrl = getString(R.string.socialmatic_base_url) + getString(R.string.send_new_conv_msg_url);
        nameValuePairs.add(new BasicNameValuePair("conversationID", StaticConversationsVariables.mConversationID));
        nameValuePairs.add(new BasicNameValuePair("comment", msgToSend));

        WebServiceUtilities.callClassicalPostMethod(this, null, action, this, queryUrl, nameValuePairs);
    }

    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {

        try {
            /***************
             * Case status OK
             ****************/
            if (status == HttpStatus.SC_OK) {
                if (action.equals("get_conversation_history_url")) {
                    mMsgJSONArray = res.conversationMessages;

                    int dimReceived = mMsgJSONArray.length;
                    if (dimReceived > 0) {
                        createMsgListView();
                        // The next page request will use the date of the last message in this page
                        // as its end date.
                        offsetDate = mMsgJSONArray[dimReceived - 1].sending_date;
                    } else {
                        restoreSendControls();
                    }
                } else if (action.equals("send_new_conv_msg_url") || action.equals("send_new_conv_msg_url_PHOTO")) {
                    String messageContent = StaticConversationsVariables.messageToSend;
                    String photoIDForBuild = "";
                    String orientation = "";
                    boolean isPhotoForBuild = false;
                    // Text for the conversation list preview; for photos it is replaced with a
                    // localised "photo sent" string instead of the URL;ID;orientation data.
                    String lastMessageInConversation = StaticConversationsVariables.messageToSend;

                    if (action.equals("send_new_conv_msg_url_PHOTO")) {
                        isPhotoForBuild = true;
                        String[] splitted = messageContent.split(";");
                        messageContent = splitted[0];
                        photoIDForBuild = splitted[1];
                        orientation = splitted[2];
                        lastMessageInConversation = getResources().getString(R.string.photo_sent);
                    }


                    Date now = Calendar.getInstance().getTime();
                    // Moves this conversation to index 0 of the shared list with the new preview
                    // and a current timestamp, then sets position 0 so later updates still point
                    // to the same entry.
                    if (StaticConversationsVariables.conversationPosition > -1) {
                        Conversation tmp = StaticConversationsVariables.conversationsArr.get(StaticConversationsVariables.conversationPosition);
                        StaticConversationsVariables.conversationsArr.remove(StaticConversationsVariables.conversationPosition);
                        //Update details for the upper Conversation util the next update by Server
                        tmp.last_message_body = lastMessageInConversation;
                        //Update date for working on ordering
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        tmp.last_message_date = dateFormatter.format(now);
                        //Re-add it to the first of the list
                        StaticConversationsVariables.conversationsArr.add(0, tmp);
                        StaticConversationsVariables.conversationPosition = 0;
                        StaticConversationsVariables.adapter_messages.notifyDataSetChanged();
                    }

                    //Retrieve poster's data
                    Poster poster = new Poster();
                    // The local copy of the message uses the current user's stored profile data as
                    // its poster.
                    poster.user_id = User.GetDataWithKeyAndEncrypt(this, "SocialMatic_userId");
                    poster.user_gender = User.GetDataWithKeyAndEncrypt(this, "SocialMatic_Gender");
                    poster.photo_profile_url = User.GetDataWithKeyAndEncrypt(this, "SocialMatic_Profile_Photo");
                    poster.nickname = User.GetDataWithKeyAndEncrypt(this, "SocialMatic_Display_Name");

                    // The sending date is the current time in milliseconds as a string. For photos
                    // the content is the URL and the ID and orientation are passed separately.
                    Message message = new Message(res.msg_id, messageContent, poster, "" + now.getTime(), res.conversation_id, isPhotoForBuild, photoIDForBuild, orientation);

                    // Inserted at index 0 like pushed messages, then the selection moves to the
                    // last position.
                    mAryMsgList.add(0, message);
                    numOfReceived = mAryMsgList.size();
                    mMessageHistoryAdapter.notifyDataSetChanged();

                    mMessageListView.setSelection(numOfReceived - 1);

                    enableActionsButtons();
                }
            }
			/*************
			 * Case status not OK
			 *************/
            else {
                // Copied into a final local variable so that the dialog's click listeners can use
                // it.
                final String failedAction = action;
                new AlertDialog.Builder(ConversationDetailsView.this)
                        .setMessage(getString(R.string.riprova_conn))
                        .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A text retry reads the field again, which restoreSendControls
                                // left unchanged. A photo retry rebuilds the arguments from the
                                // saved URL;ID;orientation string in sendMessage's parameter
                                // order.
                                if ("send_new_conv_msg_url".equals(failedAction)) {
                                    sendMessage(false, null, null, null);
                                } else if ("send_new_conv_msg_url_PHOTO".equals(failedAction)) {
                                    String[] splitted = StaticConversationsVariables.messageToSend.split(";");
                                    sendMessage(true, splitted[1], splitted[0], splitted[2]);
                                } else {
                                    getViewData();
                                }
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing without retrying re-enables sending; lazy loading stays
                                // off because the scroll listener is still null.
                                restoreSendControls();
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
        /*************
         * Case exception
         *************/
        catch (Exception e) {
            Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
            restoreSendControls();
            e.printStackTrace();
        }
    }

    // Updates the remaining characters counter while the message is typed
    private class MessageWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Shows how many characters remain. For example, 12 typed characters show 238.
            mCounterTextView.setText(String.valueOf((MAX_CHAR - s.length())));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //Other unused methods for implementing WebService Interface (not used in this case)
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {

    }

    /**
     * Broadcast Receiver for Notification Updates
     */
    private class ConversationsNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Parses the pushed message JSON and adds it only when its conversation ID matches the
            // one this screen shows.
            if (intent.hasExtra("CONVERSATIONS_UPDATES")) {
                Gson gson = new Gson();
                Message m = gson.fromJson(intent.getStringExtra("CONVERSATIONS_UPDATES"), Message.class);

                if (m.conversation_id.equals(StaticConversationsVariables.mConversationID)) {
                    mAryMsgList.add(0, m);
                    numOfReceived = mAryMsgList.size();
                    mMessageHistoryAdapter.notifyDataSetChanged();

                    mMessageListView.setSelection(numOfReceived - 1);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered for the "NOTIFICATIONS_RECEIVER" action so pushed messages appear while the
        // screen is visible; onPause removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("NOTIFICATIONS_RECEIVER"));
        //PhotoBuilder
        upload_photo_msg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Intent intentActivity = new Intent(contx, SMGallery.class);
                        intentActivity.putExtra("ACTIVITY", CONVERSATION_DETAILS_VIEW);
                        // Request code 99 is matched in onActivityResult to send the chosen photo.
                        startActivityForResult(intentActivity, ACTIVITY_RESULT);
                        overridePendingTransition(0, 0);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful gallery result starts a photo send, using the PhotoID, ImageURL and
        // orientation extras.
        if (requestCode == ACTIVITY_RESULT && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            sendMessage(true, extras.getString("PhotoID"), extras.getString("ImageURL"), extras.getString("orientation"));
        }
    }
}
