package com.jalrorix.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalrorix.interfaces.Flow;
import com.jalrorix.services.WebSSLSocketFactory;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class DeviceSM extends AsyncTask<String, String, Integer> implements
    WebService.WebServiceCallbackInterface {

  private Context contx;
  private static final String TAG = "DeviceSM";
  /**
   * Modulus for each checksum digit, so every digit is 0 to 8.
   */
  private static final int idInit = 9;
  // Posizioni in cui si chiude ogni somma parziale del checksum
  private static final int[] sumSteps = {8, 16, 20, 32};
  private String username;
  private String password;
  private DeviceCallbackInterface callback;
  public String device_id;

  // Interfaccia di callback
  public interface DeviceCallbackInterface {
    void OnRequestDeviceComplete(int StatusCode,
        com.jalrorix.interfaces.Result res);
  }

  /**
   * Default constructor
   * 
   * @param _contx
   *          {@link Context} activity
   */
  public DeviceSM(Context _contx) {
    try {
      contx = _contx;
    } catch (Exception e) {
      Log.e(TAG, "Errore nel costruttore(" + e.toString() + ")");
    }

  }

  /**
   * Overloaded constructor
   * 
   * @param _callback
   *          {@link DeviceCallbackInterface} callback interface
   * @param _contx
   *          {@link Context} activity
   */
  public DeviceSM(DeviceCallbackInterface _callback, Context _contx, String _username,
      String _password) {
    try {
      callback = _callback;
      contx = _contx;
      username = _username;
      password = _password;
    } catch (Exception e) {
      Log.e(TAG, "Errore nel costruttore(" + e.toString() + ")");
    }
  }

  /**
   * Enroll device on the socialmatic website
   * 
   * @param none
   * @return {@link Boolean} operation result
   */
  public Boolean EnrollDevice() {
    // True only means the request was started; the server result arrives in OnWSRequestComplete.
    Boolean b = false;
    try {
      if (this.GetDeviceID()) {
        // Preparazione web service
        String url = contx.getResources().getString(R.string.socialmatic_base_url)
            + contx.getResources().getString(R.string.enrolldevice_url);
        List<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
        name_value_pairs.add(new BasicNameValuePair("deviceID", device_id));
        name_value_pairs.add(new BasicNameValuePair("username", username));
        name_value_pairs.add(new BasicNameValuePair("password", password));
        name_value_pairs.add(new BasicNameValuePair("deviceType", Config.DEVICE_TYPE));
        name_value_pairs.add(new BasicNameValuePair("regDevID", User.gcm_reg_id));
        // Logs the parameters without the password.
        Log.i(TAG, "?deviceID=" + device_id + "&username=" + username
            + "&deviceType=" + Config.DEVICE_TYPE + "&regDevID=" + User.gcm_reg_id);
        // Invio request
        WebSSLSocketFactory.CreateHttpClient();
        WebService ws = new WebService(this, contx);
        ws.SetActionType("EnrollDevice");
        ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
        ws.execute(url, "POST");
        b = true;
      }
    } catch (Exception e) {
      Log.e(TAG, "Errore nel EnrollDevice(" + e.toString() + ")");
      b = false;
    }

    return b;
  }

  /**
   * Checks whether the screen size is large or bigger
   * 
   * @param context
   *          {@link Context} activity
   * @return true if the device is a tablet
   */
  public static boolean isTablet(Context context) {
    // Masks out the size bits, so both LARGE and XLARGE count as tablet.
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * Get the smallest screen width in dp scaled back by the display density
   * 
   * @param contx
   *          {@link Context} activity
   * @return the computed screen dimension, 0 on error
   */
  public static int DisplayResolution(Context contx) {
    try {

      DisplayMetrics dm = new DisplayMetrics();
      ((Activity) contx).getWindowManager().getDefaultDisplay().getMetrics(dm);
      float scaleFactor = dm.density;
      int widthPixels = dm.widthPixels;
      int heightPixels = dm.heightPixels;
      // Result
      float widthDp = widthPixels / scaleFactor;
      float heightDp = heightPixels / scaleFactor;
      float smallestWidth = Math.min(widthDp, heightDp);
      String sm_width = Float.toString(smallestWidth);
      String dens = "ldpi";
      float density = contx.getResources().getDisplayMetrics().density;
      // Converts the shortest side back to pixels: 1080x1920 at density 3.0 gives 360 dp, and 360
      // * 3.0 = 1080.
      Float realDimensionScreen = new Float((smallestWidth * density));
      // The density label is only logged; unlisted densities keep "ldpi".
      if (density == 0.75) {
        dens = "ldpi";
      } else if (density == 1.0) {
        dens = "mdpi";
      } else if (density == 1.5) {
        dens = "hdpi";
      } else if (density == 2.0) {
        dens = "xhdpi";
      } else if (density == 2.5) {
        dens = "xxhdpi";
      } else if (density == 3.0) {
        dens = "xxhdpi";
      } else if (density == 4.0) {
        dens = "xxxhdpi";
      }
      Log.d("Parametri", "values-sw" + sm_width + ",drawable-" + dens);
      return realDimensionScreen.intValue();
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo DisplayResolution (" + e.toString() + ")");
    }
    return 0;
  }

  /**
   * Periodically checks the free memory every sec seconds
   * 
   * @param contx
   *          {@link Context} activity
   * @param sec
   *          interval in seconds
   */
  public static void GetFreeMemory(final Context contx, int sec) {
    try {
      // Create a new Handler
      final Handler handler = new Handler();
      // Create a Timer
      final Timer timer = new Timer();
      // Define the code block to be executed
      TimerTask doAsynchronousTask = new TimerTask() {
        @Override
        public void run() {
          // Create a new Runnable(
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                MemoryManage performBackgroundTask = new MemoryManage(contx);
                performBackgroundTask.execute();
              } catch (Exception e) {
                Log.e(TAG, "Errore nel metodo run di GetFreeMemory(" + e.toString() + ")");
              }
            }
          });
        }
      };
      // Execute the code
      timer.schedule(doAsynchronousTask, 0, sec * 1000);
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo GetFreeMemory(" + e.toString() + ")");
    }
  }

  /**
   * IMEI Device getter
   * 
   * @param none
   * @return {@link String} deviceIMEI
   */
  private String GetDeviceIMEI() {
    // If reading the IMEI throws, this stays null, so GetDeviceID falls back to the mac address.
    String deviceId = null;
    try {
      TelephonyManager mngr = (TelephonyManager) contx.getSystemService(Context.TELEPHONY_SERVICE);
      deviceId = mngr.getDeviceId();
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo GetDeviceIMEI(" + e.toString() + ")");
    }
    return deviceId;
  }

  /**
   * Wifi mac address getter
   * 
   * @param none
   * @return {@link String} macaddress
   */
  private String GetDeviceWIFI_MA() {
    String macAddress = "";
    try {
      WifiManager wifiMan = (WifiManager) contx.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInf = wifiMan.getConnectionInfo();
      // Upper case makes hex letters count as codes 65 to 70 in the checksum.
      macAddress = wifiInf.getMacAddress().toUpperCase();
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo GetDeviceWIFI_MA(" + e.toString() + ")");
    }
    return macAddress;
  }

  /**
   * Checks if network available
   * 
   * @param contx
   *          {@link Context} activity; a null context is reported as available
   * @return {@link Boolean} is network available
   */
  public static boolean IsNetworkAvailable(Context contx) {
    // A null context is reported as available; an exception reports not available.
    boolean ret = true;
    try {
      Log.i(TAG, "IsNetworkAvailable");
      if (contx != null) {
        ConnectivityManager cm = (ConnectivityManager) contx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires an active network that is both available and connected.
        ret = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
            && cm.getActiveNetworkInfo().isConnected();
      }
    } catch (Exception e) {
      Log.e(TAG, "Error in IsNetworkAvailable " + e.toString());
      ret = false;
    }
    return ret;
  }

  /**
   * Check if the network is enabled
   * 
   * @param none
   * @return {@link Boolean} result
   */
  public boolean IsNetworkEnabled() {
    boolean result = false;
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) contx.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
      // An active network counts even if it is not connected.
      if (activeNetInfo != null) {
        result = true;
      }
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo IsNetworkEnabled(" + e.toString() + ")");
    }
    return result;
  }

  /**
   * Builds the device id from the wifi mac address and the IMEI and stores it
   * in device_id
   * 
   * @param none
   * @return {@link Boolean} operation result
   */
  public boolean GetDeviceID() {
    // Any exception (short id, empty mac address) leaves device_id empty and returns false.
    boolean result = false;
    try {
      String charAdd = "";
      Integer partialSum = 0;
      int k = 0;
      String imei = GetDeviceIMEI();
      String wf_maddress = GetDeviceWIFI_MA().replace(":", "");
      // Fallback is 12 mac characters plus 3, giving 15, the same length as a 15-digit IMEI.
      if (imei == null) {
        imei = wf_maddress + wf_maddress.substring(0, 3);
      }
      device_id = wf_maddress + imei;
      // 12 mac characters + 15 IMEI characters = 27, plus 5 copied characters = 32, the length the
      // substrings below require.
      device_id = device_id + device_id.substring(9, 14);
      // Checksum: una cifra per ogni blocco delimitato da sumSteps
      for (int i = 0; i < device_id.length(); i++) {
        if (i == sumSteps[k]) {
          charAdd = charAdd + Integer.toString((partialSum % idInit));
          k++;
          partialSum = 0;
        }
        char currCh = device_id.charAt(i);
        Integer chTmp;
        // Letters count by character code and digits by value: the block "AB12" gives 65+66+1+2 =
        // 134, and 134 % 9 = 8.
        if (Character.isLetter(currCh)) {
          chTmp = (int) currCh;
        } else {
          chTmp = Character.getNumericValue(currCh);
        }
        partialSum = partialSum + chTmp;
      }
      charAdd = charAdd + Integer.toString(partialSum % idInit);
      // Groups the id as 8-4-4-4-12, then appends a dash and the checksum digits.
      device_id = device_id.substring(0, 8) + "-" + device_id.substring(8, 12) + "-"
          + device_id.substring(12, 16) + "-" + device_id.substring(16, 20) + "-"
          + device_id.substring(20, 32) + "-";
      device_id = device_id + charAdd;
      result = true;
    } catch (Exception e) {
      device_id = "";
      Log.e(TAG, "Errore nel metodo GetDeviceID(" + e.toString() + ")");
    }
    return result;
  }

  @Override
  protected Integer doInBackground(String... params) {
    Integer result = null;
    try {
      Log.d(TAG, "doInBackground");
      // Only the "EnrollDevice" action does anything; an empty params array throws and the result
      // stays null.
      if (params[0].equals("EnrollDevice")) {
        Log.d(TAG, "EnrollDevice");
        EnrollDevice();
      }
      // Returns 1 whether or not enrollment was started.
      result = 1;
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo doInBackground (" + e.toString() + ")");
    }
    return result;
  }

  @Override
  protected void onPreExecute() {
    try {
      Log.d(TAG, "onPreExecute");
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo onPreExecute (" + e.toString() + ")");
    }
  }

  @Override
  protected void onPostExecute(Integer status) {
    try {
      Log.d(TAG, "onPostExecute");
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo onPostExecute (" + e.toString() + ")");
    }
  }

  @Override
  public void OnWSRequestComplete(com.jalrorix.interfaces.Result res, int status,
      String action) {
    try {
      Log.d(TAG, "OnWSRequestComplete stato:" + status);
      // A status of 0 is not forwarded, and nothing is forwarded when this was built with the
      // constructor that takes no callback.
      if (callback != null && status != 0) {
        callback.OnRequestDeviceComplete(status, res);
      }
    } catch (Exception e) {
      Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
    }
  }

  @Override
  public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action,
      String action_id) {

  }
}
