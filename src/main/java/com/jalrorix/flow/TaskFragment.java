/*
 * Headless fragment that requests one photo's details from the web service when it is created and
 * hands the response to its host activity. onAttach requires the host to implement TaskCallbacks
 * and stores it. OnWSRequestComplete forwards each web service result to that host only while it
 * is attached, since onDetach clears the reference. setRetainInstance(true) keeps the instance,
 * and so its running request, across configuration changes, and onAttach picks up the new host.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

public class TaskFragment extends Fragment implements WebService.WebServiceCallbackInterface {

     private static final String TAG = "TaskFragment";
     private static final boolean DEBUG = true;
     private static Context contx = null;


    /**
     * The host activity implements this; results are passed through unchanged, including the error
     * code and handler string from WebService.
     */
    interface TaskCallbacks {
        void OnWSRequestComplete(Result result, int nErrorCode, String handler);
    }
    private TaskCallbacks mCallbacks;

    // Web Service
    private WebService ws = null;

    // Value
    private String item_id="";


    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) Log.i(TAG, "onAttach(Activity)");
        super.onAttach(activity);
        // Checked before the cast so that a host without TaskCallbacks fails with a clear message.
        if (!(activity instanceof TaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mCallbacks = (TaskCallbacks) activity;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // contx must be set before GetDetailPhoto, which reads resources and stored user data
        // through it. It is static, so it holds the most recently created instance's activity
        // until onDetach clears it.
        contx = this.getActivity();
        // The photo id comes in the arguments under "item_id", the key PhotoDetailActivity reads.
        if (getArguments() != null) {
            item_id = getArguments().getString("item_id", item_id);
        }
        // Create and execute the background task.
        GetDetailPhoto(item_id);
    }

    @Override
    public void onDetach() {
        if (DEBUG) Log.i(TAG, "onDetach()");
        super.onDetach();
        // Results that arrive while no activity is attached are dropped by the null check in
        // OnWSRequestComplete.
        mCallbacks = null;
        contx = null;
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG) Log.i(TAG, "onActivityCreated(Bundle)");
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);

    }


    // ------------------------------------------------------------- //
    // -------------------[ WEB SERVICE ] -------------------------- //
    // ------------------------------------------------------------- //
    private void GetDetailPhoto(String photo_id){
        try{
            if (DEBUG) Log.i(TAG, "GedDetailPhoto " + photo_id);
            // The first lookup supplies the device id. When it comes back empty, DeviceSM is asked
            // instead, and if that also fails the empty value is still sent.
            String dev_id = User.GetDataWithKeyAndEncrypt(contx,"");
            // Device
            if(dev_id.equals("")) {
                DeviceSM dev = new DeviceSM(contx);
                if (dev.GetDeviceID()) {
                    dev_id = dev.device_id;
                }
            }

            //URL
            String url = contx.getString(R.string.socialmatic_base_url) + contx.getString(R.string.get_photo_url);
            String auth_token = User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_AuthToken");
            String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");
            url += "?deviceID="+dev_id+"&userID="+user_id+"&authtoken="+auth_token+"&photoID="+photo_id;
            // The URL carries the auth token, so only the photo id is logged
            if(DEBUG) Log.d(TAG,"GetPhoto request photoID=" + photo_id);

            ws = new WebService(this,contx);
            ws.SetActionType("GetPhoto_Request");
            ws.execute(url, "GET" );
        }
        catch (Exception ex)
        {
            // Any exception, such as one from a null contx, is only logged, so no request starts
            // and the host never gets a callback.
            if(DEBUG)Log.e(TAG, "Errore nel metodo GetDetailPhoto (" + ex.toString() + ")" );
        }
    }


    @Override
    public void OnWSRequestComplete(Result res, int nErrorCode,String handler) {
        if (mCallbacks != null) {
            mCallbacks.OnWSRequestComplete(res, nErrorCode, handler);
        }
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int nErrorCode, String action_code, String action_result) {

    }
}
