/*
 * Starts a new conversation. onCreate either takes the recipient from the extras and hides the
 * spinner, or hides the name and asks the server for up to 100 followed users to fill the spinner.
 * The send button posts the typed text. A photo picked in SMGallery comes back through
 * onActivityResult and is posted with isPhoto set. Every request ends in OnWSRequestComplete,
 * which tells the calls apart by their action string. The following list fills the spinner, while
 * either kind of send stores the new conversation id in StaticConversationsVariables and closes
 * the screen.
 */
package com.jalrorix.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.gallery.SMGallery;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Following;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.utilities.QuotesUtilities;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Writes the first message to a user: the one in the extras (user_id, display_name, nickName,
 * user_gender, photo_profile_url), or, with no extras, one picked among those the user follows.
 * A text or a photo of the user's album starts the conversation.
 */
public class NewMessageView extends ActionBarActivity implements WebService.WebServiceCallbackInterface {
    /**
     * Each request is tagged with one of these action strings so OnWSRequestComplete can tell its
     * reply apart. The photo tag also picks the toast text.
     */
    private static final String ACTION_FOLLOWING = "NewMessage_Following";
    private static final String ACTION_SEND = "send_new_conv_msg_url";
    private static final String ACTION_SEND_PHOTO = "send_new_conv_msg_url_PHOTO";
    private static final String NEW_MESSAGE_VIEW = "NEW_MESSAGE_VIEW";
    /**
     * The request code for the SMGallery pick.
     */
    private static final int ACTIVITY_RESULT = 1;

    /**
     * Filled in the same order as the spinner's names, so a spinner position indexes this list.
     */
    private final ArrayList<Following> following = new ArrayList<Following>();
    private SocialmaticProgressDialog smpd;
    /**
     * Set only from the extras. When it is null, the spinner decides the recipient.
     */
    private String recipientId;
    private Spinner recipientSpinner;
    private EditText messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
        getSupportActionBar().setTitle(R.string.head_message_str);

        smpd = new SocialmaticProgressDialog(this);
        messageText = (EditText) findViewById(R.id.message_text);
        recipientSpinner = (Spinner) findViewById(R.id.recipient_spinner);
        TextView recipientName = (TextView) findViewById(R.id.recipient_name);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("user_id") != null) {
            recipientId = extras.getString("user_id");
            String name = extras.getString("display_name");
            // A blank or missing display_name falls back to the nickName extra.
            recipientName.setText(name == null || name.trim().length() == 0 ? extras.getString("nickName") : name);
            recipientSpinner.setVisibility(View.GONE);
        } else {
            recipientName.setVisibility(View.GONE);
            String queryUrl = getString(R.string.socialmatic_base_url) + getString(R.string.get_following_list_url);
            // The spinner stays empty until this reply arrives. Until then recipient() returns
            // null, and a send does nothing.
            WebServiceUtilities.callClassicalGetMethod(this, smpd, ACTION_FOLLOWING, this, queryUrl, "limit=100");
        }

        ((ImageButton) findViewById(R.id.send_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageText.getText().toString();
                // Text made only of whitespace is refused with a toast. Otherwise the untrimmed
                // text is sent after stripUnicodeChars.
                if (text.trim().length() == 0) {
                    Toast.makeText(NewMessageView.this, R.string.please_enter_message_str, Toast.LENGTH_SHORT).show();
                    return;
                }
                send(QuotesUtilities.stripUnicodeChars(text), false);
            }
        });
        ((ImageView) findViewById(R.id.upload_photo_msg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMessageView.this, SMGallery.class);
                // The ACTIVITY extra tells the gallery which screen called it.
                intent.putExtra("ACTIVITY", NEW_MESSAGE_VIEW);
                startActivityForResult(intent, ACTIVITY_RESULT);
            }
        });
    }

    private String recipient() {
        if (recipientId != null) {
            return recipientId;
        }
        int position = recipientSpinner.getSelectedItemPosition();
        // An empty spinner reports -1, which the range check turns into null.
        return position >= 0 && position < following.size() ? following.get(position).user_id : null;
    }

    private void send(String comment, boolean isPhoto) {
        String to = recipient();
        if (to == null) {
            // Without a recipient, nothing is sent and nothing is shown.
            return;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The conversationID is sent empty; the reply carries the conversation id.
        params.add(new BasicNameValuePair("conversationID", ""));
        params.add(new BasicNameValuePair("recipientIDs", to));
        params.add(new BasicNameValuePair("comment", comment));
        if (isPhoto) {
            // isPhoto is added only for photos. In that case comment holds the PhotoID extra
            // returned by the gallery.
            params.add(new BasicNameValuePair("isPhoto", "1"));
        }
        String queryUrl = getString(R.string.socialmatic_base_url) + getString(R.string.send_new_conv_msg_url);
        WebServiceUtilities.callClassicalPostMethod(this, smpd, isPhoto ? ACTION_SEND_PHOTO : ACTION_SEND, this, queryUrl, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data from the gallery request triggers a send; a cancel does
        // nothing.
        if (requestCode == ACTIVITY_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            send(data.getStringExtra("PhotoID"), true);
        }
    }

    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        // The dialog is hidden first, whatever the outcome.
        Generics.HideProgressDialog(smpd);
        if (status != HttpStatus.SC_OK || res == null) {
            // A status other than 200, or no parsed result, goes to Generics.ManageConnect with
            // this class and the original extras.
            Generics.ManageConnect(this, this, status, this, NewMessageView.class, getIntent().getExtras());
            return;
        }
        if (ACTION_FOLLOWING.equals(action)) {
            ArrayList<String> names = new ArrayList<String>();
            if (res.followings != null) {
                for (Following f : res.followings) {
                    following.add(f);
                    // The spinner label is the display name, or the nickname when that is null or
                    // empty.
                    names.add(f.display_name == null || f.display_name.length() == 0 ? f.nickname : f.display_name);
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_items, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            recipientSpinner.setAdapter(adapter);
        } else {
            // Any other action is a send reply. The new id and the update flag are left in shared
            // static state for whichever screen reads them next.
            StaticConversationsVariables.mConversationID = res.conversation_id;
            StaticConversationsVariables.update = true;
            Toast.makeText(this, ACTION_SEND_PHOTO.equals(action) ? R.string.photo_sent : R.string.message_sent, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
