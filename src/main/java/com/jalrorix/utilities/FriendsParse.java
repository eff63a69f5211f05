/*
 * Searches the server's friend list and turns its JSON reply into SuggestFriendsItem objects. The
 * constructor builds a GET URL from string resources and the stored device id, user id and auth
 * token, ending in an empty valueToSearch parameter. GetParseJson appends the encoded search term,
 * reads the whole response as UTF-8 and parses it. GetParseJson does blocking network I/O, so it
 * has to be called off the UI thread.
 */
package com.jalrorix.utilities;

import android.app.Activity;
import android.net.Uri;

import com.jalrorix.beans.SuggestFriendsItem;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.services.WebSSLSocketFactory;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsParse {

    private Activity activity;
    private List<SuggestFriendsItem> mFriendsList = null;
    private String url;

    public List<SuggestFriendsItem> getmFriendsList() {
        return mFriendsList;
    }

    public FriendsParse(Activity activity){
        this.activity=activity;
        this.mFriendsList = new LinkedList<SuggestFriendsItem>();
        this.url = this.activity.getString(R.string.socialmatic_base_url) +
                this.activity.getString(R.string.get_all_friends_url);

        String device_id = User.GetDataWithKeyAndEncrypt(this.activity, "");
        if (device_id.equals(""))
        {
            DeviceSM dev = new DeviceSM(this.activity);
            if (dev.GetDeviceID()){
                device_id = dev.device_id;
            }

        }


        String auth_token = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_AuthToken");
        String user_id = User.GetDataWithKeyAndEncrypt(this.activity, "SocialMatic_userId");
        // Stored values are appended as they are; only the search term passes through Uri.encode.
        this.url+="?deviceID="+device_id+"&userID="+user_id+"&authtoken="+auth_token+"&valueToSearch=";
    }

    /**
     * Every exception is caught and printed. On a failed request the caller gets an empty list; if
     * parsing stops partway, it gets the items parsed before the failure.
     */
    public List<SuggestFriendsItem> GetParseJson(String sName) {

        // Appends to the url field itself, so each call extends the same string: searching "an"
        // and then "na" on one instance sends valueToSearch=anna the second time. Uri.encode turns
        // "anna b" into "anna%20b".
        this.url+=Uri.encode(sName);
        List<SuggestFriendsItem> ListData = new ArrayList<SuggestFriendsItem>();
        try {
            //creo il client per la connesione
            HttpClient httpclient = WebSSLSocketFactory.CreateHttpClient();

            //effettuo la connessione al server
            HttpResponse response = httpclient.execute(new HttpGet(new URI(this.url)));
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();

            //carico il file tornato nella stringa sb
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } finally {
                //chiudo lo stream
                is.close();
            }

            String result = sb.toString();
            JSONArray jsonResponse = null;

            //inizio a fracendo parse di tutte le info relative ai friends
            jsonResponse = new JSONArray(result);
            int dim=jsonResponse.length();

            for(int x=0;x<dim;x++){

                JSONObject object=jsonResponse.getJSONObject(x);
                // When a key is absent, display_name, user_id and photo_profile_url default to ""
                // and gender defaults to "B".
                String display_name="";
                	    if(object.has("display_name"))
                            display_name = object.getString("display_name");
					
					String user_id="";
				        if(object.has("user_id"))
				            user_id = object.getString("user_id");
                    
				    String gender="B";
					    if(object.has("gender")){
                            gender = object.getString("gender");
                        }
				    String photo_profile_url = "";
					    if(object.has("photo_profile_url"))
                            photo_profile_url = object.getString("photo_profile_url");

			        // nickname has no default: an entry without it throws, ending the loop with
			        // only the earlier items kept.
			        String nickname = object.getString("nickname");
				    ListData.add(new SuggestFriendsItem(display_name,user_id ,gender ,photo_profile_url,nickname));


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ListData;
    }

}
