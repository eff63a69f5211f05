/*
 * Static helpers that start authenticated requests through WebService, an asynchronous task whose
 * reply reaches the given callback under the given action name. Both methods read the device id,
 * auth token and user id from stored user data. If the stored device id is empty, they fall back
 * to DeviceSM. GET adds these values to the query string, while POST adds them to UTF-8 form pairs
 * in the body. Any exception is printed and not rethrown.
 */
package com.jalrorix.utilities;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.services.WebService;
import com.jalrorix.user.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class WebServiceUtilities
{

    public static void callClassicalGetMethod(WebService.WebServiceCallbackInterface callback_activity, ProgressDialog progress_dialog, String action, Activity activity, String url, String paramsSeparedByAmpersand)
    {
        try{
        WebService websync = null;
        String auth_token = null;
        String user_id = null;
        String device_id;

        boolean showProgressDialog = true;


        device_id = User.GetDataWithKeyAndEncrypt(activity, "");
        if(device_id.equals(""))
        {
            DeviceSM deviceSm = new DeviceSM(activity);
            boolean hasDeviceID = deviceSm.GetDeviceID();
            // If DeviceSM reports no id either, device_id keeps the empty stored value and is sent
            // that way.
            if (!hasDeviceID){}
            else
            {
                device_id = deviceSm.device_id;
            }
        }
        auth_token = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_AuthToken");
        user_id = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");


            // The dialog is shown only when one is passed. It is cast to
            // SocialmaticProgressDialog, so any other ProgressDialog type throws
            // ClassCastException, which the outer catch prints before the request starts.
            websync = new WebService(callback_activity, activity, (SocialmaticProgressDialog) progress_dialog, progress_dialog == null? false:showProgressDialog);
            url =url+"?authtoken="+auth_token+"&userID="+ user_id+"&deviceID="+ device_id;

            if(paramsSeparedByAmpersand != null)
            {
                url=url+"&"+paramsSeparedByAmpersand;
            }
            websync.SetActionType(action);
            // WebService receives the full URL followed by the HTTP method name.
            websync.execute(new String[] { url, "GET"});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Appends the three credential pairs to the caller's list, so passing the same list twice
     * would send each credential twice.
     */
    public static void callClassicalPostMethod(WebService.WebServiceCallbackInterface callback_activity, ProgressDialog progress_dialog, String action, Activity activity, String url, ArrayList<NameValuePair> name_value_pairs)
    {
        try{
            WebService websync = null;
            String auth_token = null;
            String device_id;
            String user_id = null;

            boolean showProgressDialog = true;

            device_id = User.GetDataWithKeyAndEncrypt(activity, "");
            if(device_id.equals(""))
            {
                DeviceSM deviceSm = new DeviceSM(activity);
                boolean hasDeviceID = deviceSm.GetDeviceID();
                if (!hasDeviceID){}
                else
                {
                    device_id = deviceSm.device_id;
                }
            }
            auth_token = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_AuthToken");
            user_id = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");

            websync = new WebService(callback_activity, activity, (SocialmaticProgressDialog) progress_dialog,  progress_dialog == null? false:showProgressDialog);
            name_value_pairs.add(new BasicNameValuePair("authtoken", auth_token));
            name_value_pairs.add(new BasicNameValuePair("deviceID", device_id));
            name_value_pairs.add(new BasicNameValuePair("userID", user_id));
            websync.SetActionType(action);
            try {
                // If UTF-8 encoding fails, no entity is set, but the POST below still executes.
                websync.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The URL is sent unchanged; the credentials travel in the form body.
            websync.execute(new String[] { url, "POST"});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
