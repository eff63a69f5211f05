/*
 * Sends a suggestion for an item to the Socialmatic server when a view is clicked. It reads the
 * object type and id from a "<>"-separated tag string and posts them through WebServiceUtilities,
 * registering itself as the callback. When the server replies to action "suggest_item" with status
 * 200 and the body "Request OK", ignoring case, it shows a toast.
 */
package com.jalrorix.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuggestOnSocialmaticClickListener implements View.OnClickListener, WebService.WebServiceCallbackInterface
{
    private Activity activity = null;
    private Uri mUri = null;
    private android.content.DialogInterface dialog = null;
    // fields separated by "<>"
    private String tagView = null;

    public SuggestOnSocialmaticClickListener (Activity a, String tagV, android.content.DialogInterface dial)
    {
        activity = a;
        tagView = tagV;
        dialog = dial;
    }

    @Override
    public void onClick (View v)
    {
        // The tag needs at least five fields or indexing throws; for "a<>b<>c<>d<>e" objectType is
        // "b" and objectID is "e".
        String[] breakTag = tagView.split("<>");
        String url = activity.getString(R.string.socialmatic_base_url)+activity.getString(R.string.post_suggest_url);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("objectID", breakTag[4]));
        nameValuePairs.add(new BasicNameValuePair("objectType", breakTag[1]));
        // A null progress dialog makes WebServiceUtilities create the WebService with
        // showProgressDialog false. The action "suggest_item" is what OnWSRequestComplete matches
        // to tell its own reply apart.
        WebServiceUtilities.callClassicalPostMethod(this, null, "suggest_item", activity, url, nameValuePairs);
    }

    @Override
    public void OnWSRequestComplete (Result res, int status, String action)
    {
        boolean sendTwitter = false;
        AlertDialog dialogTw = null;
        // Other statuses, other actions and replies other than "Request OK" produce no feedback.
        if (status == 200 && action.equals("suggest_item"))
        {
            if (res.response.equalsIgnoreCase("Request OK"))
            {
                Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.suggest_ok), Toast.LENGTH_LONG);
                toast.show();
            }
        }
        if (sendTwitter)
        {
            dialogTw.show();
        }

    }

    @Override
    public void OnWSFlowRequestComplete (Flow[] res, int status, String action, String action_id)
    {
    }
}
