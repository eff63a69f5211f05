/*
 * Stores and reads app-wide string settings in one private SharedPreferences file, optionally
 * passing values through AESEncryptor. It also obtains a GCM registration id and sends a logout
 * request. As an AsyncTask, execute("RegistrateId") runs doInBackground off the UI thread, which
 * either reuses an existing id or calls RegistraBackground to register and store the new one
 * encrypted. onPostExecute then hands the returned string to the callback on the UI thread. The
 * static gcm_reg_id is shared by every instance and holds the latest id, or "undefined" after a
 * failed registration.
 */
package com.jalrorix.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.AESEncryptor;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class User extends AsyncTask<String, String, String> {
    private static final String TAG = "User";
    private static final boolean DEBUG = true;
    private GoogleCloudMessaging gcm;
    private static final String SM_PREFERENCES = "SocialMaticPreferences";

    private RegCallbackInterface callback;
    private Context contx;
    private SocialmaticProgressDialog progress_dialog;

    /**
     * Set by doInBackground and RegistraBackground. It can still be read after the task finishes
     * when onPostExecute received null, because an already-registered device leaves the task
     * result null.
     */
    public static String gcm_reg_id = "";
    public static final String SENDER_ID = "<GCM_SENDER_ID>";
    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    public static final String GSF_PACKAGE = "com.google.android.gsf";

    public interface RegCallbackInterface{
        public void OnRegistrationComplete(String RegID);
    }

    /**
     * The callback object must also be a Context, for example an Activity implementing the
     * interface. Otherwise the cast throws, the error is only logged, and contx stays null while
     * callback is still set.
     */
    public User(RegCallbackInterface _callback){
        try{
            callback = _callback;
            contx = (Context)_callback;
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel costruttore " + ex.toString());
        }

    }

    public User(RegCallbackInterface _callback, Context _contx){
        try{
            callback = _callback;
            contx = _contx;
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel costruttore(" + ex.toString() + ")");
        }

    }

    public User(RegCallbackInterface _callback, Context _contx, SocialmaticProgressDialog _progress_dialog){
        try{
            callback = _callback;
            contx = _contx;
            progress_dialog = _progress_dialog;
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel costruttore " + ex.toString());
        }
    }


    /**
     * commit() writes synchronously before returning; any exception, such as from a null context,
     * is logged and nothing is stored.
     */
    public static void SetDataWithKey(Context context, String key, String value) {
        try{
            SharedPreferences sp = context.getSharedPreferences(SM_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo SetDataWithKey(" + ex.toString() + ")");
        }
    }

    /**
     * Returns "" when the key is absent, and null only if reading throws, for example on a null
     * context.
     */
    public static String GetDataWithKey(Context context, String key) {
        String ret = null;
        try{
            SharedPreferences sp = context.getSharedPreferences(SM_PREFERENCES, Context.MODE_PRIVATE);
            ret = sp.getString(key, "");
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo GetDataWithKey(" + ex.toString() + ")");
        }
        return ret;
    }

    /**
     * The value is encrypted before the put, so if encryption throws nothing is written and the
     * previous value under the key remains.
     */
    public static void SetDataWithKeyAndEncrypt(Context context, String key, String value) {
        try{
            SharedPreferences sp = context.getSharedPreferences(SM_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, AESEncryptor.encrypt(
                    "<ENCRYPTOR_SEED>", value)
            );
            editor.commit();
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo SetDataWithKeyAndEncrypt(" + ex.toString() + ")");
        }
    }

    /**
     * A null context or a decryption exception yields "", so callers can compare the result with
     * "". Null is returned only if something outside the inner try throws.
     */
    public static String GetDataWithKeyAndEncrypt(Context context, String key) {
        String ret = null;
        try{
            if(context != null)
            {
                SharedPreferences sp = context.getSharedPreferences(SM_PREFERENCES, Context.MODE_PRIVATE);
                String encrypted_data = sp.getString(key, "");
                try{
                    ret = AESEncryptor.decrypt(
                            "<ENCRYPTOR_SEED>", encrypted_data
                    );
                }
                catch(Exception aes_ex){
                    ret = "";
                }
            }
            else{
                ret = "";
            }

        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo GetDataWithKeyAndEncrypt(" + ex.toString() + ")");
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * params[0] names the operation; only "RegistrateId" is handled, and any other value returns
     * null. The result is the new id only when a fresh registration succeeds; an existing id, a
     * failed check or an exception all give null.
     */
    @Override
    protected String doInBackground(String... params) {
        String ret = null;
        try{
            String method = params[0];
            if(DEBUG) Log.d(TAG, "doInBackground (" + method + ")");

            if(method.equals("RegistrateId")){
                GCMRegistrar.checkDevice(contx);
                GCMRegistrar.checkManifest(contx);
                // getRegistrationId returns "" when this device has no stored registration, and
                // that is what sends control to RegistraBackground.
                gcm_reg_id = GCMRegistrar.getRegistrationId(contx);

                if (gcm_reg_id.equals("")) {
                    Log.i(TAG, "Mi registro");
                    ret =  RegistraBackground();
                } else {
                    Log.i(TAG, "Registrato");
                }
            }
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo doInBackground (" + ex.toString() + ")");
        }
        return ret;
    }

    /**
     * gcm.register blocks on the network, so this runs on the task's background thread. On success
     * the id is stored encrypted under SocialMatic_USER_RegId and returned. On IOException both
     * the static field and the stored value become "undefined" and null is returned.
     */
    private String RegistraBackground(){
        String ret = null;
        try{
            if(DEBUG) Log.d(TAG, "RegistraBackground");
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(contx);
                }
                gcm_reg_id = gcm.register("<GCM_SENDER_ID>");
                User.SetDataWithKeyAndEncrypt(contx,"SocialMatic_USER_RegId",gcm_reg_id);
                Log.i(TAG, gcm_reg_id);
                ret = gcm_reg_id;
            } catch (IOException ex) {
                Log.e(TAG, "Errore nel gcm register (" + ex.toString() + ")");
                gcm_reg_id = "undefined";
                User.SetDataWithKeyAndEncrypt(contx, "SocialMatic_USER_RegId", "undefined");
            }
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo RegistraBackground (" + ex.toString() + ")");
        }
        return ret;
    }

    /**
     * Runs on the UI thread with doInBackground's result. The null check lets a task run without a
     * listener, and exceptions thrown by the callback are logged rather than propagated.
     */
    @Override
    protected void onPostExecute(String reg_id)
    {
        try{
            if(DEBUG) Log.d(TAG, "onPostExecute (" + reg_id + ")");
            if(callback != null) callback.OnRegistrationComplete(reg_id);
        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo onPostExecute (" + ex.toString() + ")");
        }
    }

    /**
     * Builds the logout request from stored values and starts it asynchronously, then returns at
     * once. The response arrives through the WebService callback, not through this method.
     */
    public static void Logout(final Context contx, final SocialmaticProgressDialog progress_dialog,
                              final WebService.WebServiceCallbackInterface callback){
        try{
            if(DEBUG) Log.d("User", "Logout");
            WebService ws = new WebService(callback, contx, progress_dialog, true);
            // When no device id is stored, DeviceSM is asked for one; if GetDeviceID() returns
            // false, the empty string is sent.
            String device_id = User.GetDataWithKeyAndEncrypt(contx, "");
            if(device_id.equals("")){
                DeviceSM dev = new DeviceSM(contx);
                if(dev.GetDeviceID()){
                    device_id = dev.device_id;
                }
            }

            String auth_token = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_AuthToken");
            String user_id = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            String url = contx.getString(R.string.socialmatic_base_url) +
                    contx.getString(R.string.logout_url);

            Log.i("User", "user_id=" + user_id + ", device_id=" + device_id);

            ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>(3);
            name_value_pairs.add(new BasicNameValuePair("deviceID", device_id));
            name_value_pairs.add(new BasicNameValuePair("userID", user_id));
            name_value_pairs.add(new BasicNameValuePair("authtoken", auth_token));
            ws.SetActionType("Logout_Request");
            try{
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run. If it did, SetEntity would be skipped and the task started
                // without this entity.
                ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
            }
            catch(UnsupportedEncodingException encoding_ex){
                Log.d(TAG, "SetEntity");
            }
            // The URL and the HTTP method are passed as the task arguments.
            ws.execute(new String[]{url, "POST"});

        }
        catch(Exception ex){
            Log.e(TAG, "Errore nel metodo Logout (" + ex.toString() + ")");
        }
    }
}
