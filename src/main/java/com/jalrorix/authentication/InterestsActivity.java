/*
 * Lets the signed-in user edit their interests through two chained GET requests and one POST.
 * onCreate calls GetInterests, which asks the server for the user's profile. The response callback
 * stores the user's interest list in array_interests and then calls GetAllInterests. That second
 * response reaches CreateInterests, which builds a header per tag and a two-column grid of
 * checkboxes, pre-checking the ones found in array_interests. When the modify button is clicked,
 * onClick collects the IDs of the checked boxes into JSON and passes it to UpdateProfile, which
 * posts it. Every response returns through OnWSRequestComplete, which dispatches on the action
 * name set on the WebService.
 */
package com.jalrorix.authentication;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.device.DeviceSM;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Interest;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.Config;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 *         Class: InterestsActivity
 *         Description: interests user management
 *         Methods:
 *         onCreate(Bundle)
 *         onCreateOptionMenu(Menu)
 *         onOptionsItemSelected(MenuItem)
 *         GetInterests()                           gets interests of user account
 *         GetAllInterests()                        gets all interests in server
 *         OnWSRequestComplete(Result, int, String) management user information
 *         CreateInterests(Interest[])              create list of interests
 *         InInterest(Interest[], String)           check if interest is among the given interests
 *         OnWSFlowRequestComplete(Flow[], int, String, String)
 *         onClick(View)
 *         UpdateProfile(String)                    update JSON of person
 *         Events:
 *         onClick_btn_modify
 *
 */
public class InterestsActivity extends ActionBarActivity implements View.OnClickListener,WebService.WebServiceCallbackInterface {

    private static final String TAG="InterestsActivity";
    /**
     * Gates the informational log lines; error logs are written regardless.
     */
    private static final boolean DEBUG=true;

    private Button btn_modify_interests;
    private LinearLayout interest_layout;
    private SocialmaticProgressDialog smpd;
    /**
     * Starts as the "interests_array" intent extra and is replaced by the server's list of the
     * user's interests before the checkboxes are built. InInterest reads it to decide which boxes
     * start checked.
     */
    private Interest[] array_interests;
    /**
     * Every checkbox CreateInterests creates, in creation order. onClick walks this list to build
     * the selection.
     */
    private ArrayList<CheckBox> interest_checkboxs=new ArrayList<CheckBox>();
    private ArrayList<Integer> user_interest_data=new ArrayList<Integer>();
    private WebService ws;
    private Graphics graph;
    /**
     * Assigned in onCreate and used as the context for resources, assets, stored user data and
     * web-service calls.
     */
    private static Context contx;
    private Typeface lucidaRegular;
    private Typeface lucidaBold;
    private Toolbar my_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interests);
        // Replaced in OnWSRequestComplete when the user-info response arrives, so this value only
        // matters until then.
        array_interests=(Interest[]) getIntent().getSerializableExtra("interests_array");
        interest_layout=(LinearLayout)findViewById(R.id.interests_relativelayout);
        contx=this;
        graph=new Graphics(contx);

        final String titolo=getResources().getString(R.string.edit_interests);
         //get the tool bar and set it to the actionbar
         my_toolbar= (Toolbar)findViewById(R.id.my_toolbar);
         setSupportActionBar(my_toolbar);
         //set back icon and title of action bar
         if(my_toolbar!=null)
         {
              my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
              getSupportActionBar().setTitle(titolo);
         }
        // Created before the GetInterests call that follows, because GetInterests shows this
        // dialog. It is hidden only once the second request, for all interests, completes or any
        // request fails.
        smpd=new SocialmaticProgressDialog(this);

        //get all interests data and populate the layout
        GetInterests();

        //load Lucida Grande fonts and apply them to the modify button
        lucidaRegular= Typeface.createFromAsset(contx.getAssets(), "fonts/LucidaGrandeRegular.ttf");
        // CreateInterests, which is reached only through the web-service callback, applies both
        // typefaces to the headers and checkboxes.
        lucidaBold= Typeface.createFromAsset(contx.getAssets(), "fonts/LucidaGrandeBold.ttf");

        btn_modify_interests=(Button) findViewById(R.id.btn_modify_edit_interests);
        graph.SetFontRunOnce(btn_modify_interests,-1,lucidaRegular,"setpaint");
        btn_modify_interests.setOnClickListener(this);
    }
 
    @Override
     public boolean onCreateOptionsMenu(Menu menu) {
       // we have no option item
         return true;
    }
 
    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        boolean ris=false;
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as the home item. It closes the screen with a
            // slide-out animation and consumes the event.
            case android.R.id.home:
             // chiusura dell'activity
                this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                ris=true;
                break;
            default:
                ris = super.onOptionsItemSelected(item);
        }

        return ris;
    }

    /**
     * Builds the user-info GET request with the device ID, user ID and auth token in the query
     * string. Its UserInfo_Request tag routes the response to the branch that stores the user's
     * interests and chains to GetAllInterests. Exceptions are only logged.
     */
    private void GetInterests()
    {
        try
        {
            smpd.show();
            if(DEBUG)Log.i(TAG,"GetInterests");
            String deviceId=User.GetDataWithKeyAndEncrypt(contx,"");

            // An empty stored value falls back to DeviceSM. If GetDeviceID returns false, the ID
            // stays empty and is still sent.
            if(deviceId.equals(""))
            {
                DeviceSM dev=new DeviceSM(contx);
                if(dev.GetDeviceID())
                {
                    deviceId=dev.device_id;
                }
            }

            String auth_token=User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_AuthToken");
            String user_id=User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_userId");

            String url= contx.getString(R.string.socialmatic_base_url)+contx.getString(R.string.get_user_info_url);
            Log.d(TAG,"user_id="+user_id+", device_id="+deviceId);
            ws=new WebService(this,contx);
            // subjectKey repeats user_id, so the profile requested is the caller's own.
            url=url+"?deviceID="+deviceId+"&userID="+user_id+"&authtoken="+auth_token+"&subjectKey="+user_id;
            ws.SetActionType("UserInfo_Request");
            ws.execute(url, "GET");
        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo GetInterests ("+e.toString()+")");
        }
    }

    /**
     * Second step of the chain, called only from the UserInfo_Request response. It sends just the
     * device ID and device type, with no user credentials, and tags the call GetInterests_Request
     * so its response builds the checkboxes.
     */
    private void GetAllInterests()
    {
        try
        {
            if(DEBUG)Log.i(TAG,"GetAllInterests");
            String device_id=User.GetDataWithKeyAndEncrypt(contx,"");

            if(device_id.equals(""))
            {
                DeviceSM dev=new DeviceSM(contx);
                if(dev.GetDeviceID())
                {
                    device_id=dev.device_id;
                }
            }

            String device_type=String.valueOf(Config.DEVICE_TYPE);
            String url= contx.getString(R.string.socialmatic_base_url)+contx.getString(R.string.get_available_interests_url);

            ws=new WebService(this, contx,null,true);
            url=url+"?deviceID="+device_id+"&deviceType="+device_type;
            ws.SetActionType("GetInterests_Request");
            ws.execute(url, "GET");
        }
        catch(Exception ex)
        {
           Log.e(TAG,"Errore nel metodo GetInterests "+ex.toString());
        }
    }

    @Override
    public void OnWSRequestComplete(Result res,int status,String action) {

        try
        {
            if(DEBUG)Log.i(TAG,"OnWSRequestComplete status:"+status);
            if(status==200)
            {
               if(action.equals("GetInterests_Request"))
               {
                   CreateInterests(res.interests);
                   Generics.HideProgressDialog(smpd);
               }
               else if(action.equals("UserInfo_Request"))
               {
                   // Must happen before GetAllInterests, because CreateInterests checks boxes
                   // against this array.
                   array_interests=res.user_info.interessi;
                   GetAllInterests();
               }
               else if(action.equals("UpdateProfile_Request"))
               {
                   Log.d(TAG,res.response);
                   Generics.ShowAlertDialog(contx,getString(R.string.update_fields_ok));
               }
            }
           else
            {
                //hide the progress dialog and show an error message
                Generics.HideProgressDialog(smpd);
                if(status==0)
                {
                   Generics.ShowAlertDialog(this,getString(R.string.server_ko));
                }
                else if(status==1)
                {
                   Generics.ManageConnect(this,this,status,this,InterestsActivity.class);
                }
            }

        }
        catch(Exception ex)
        {
           Log.e(TAG,"Errore nel metodo OnWSRequestComplete "+ex.toString());
        }
    }

    /**
     * Expects each content string in the form "tag_name". Only the text after the first underscore
     * is used as the name. A content with no underscore throws, and the catch then leaves the
     * layout and button hidden. Items are grouped by consecutive equal tags, so a tag that appears
     * again after another tag gets a second header.
     */
    private void CreateInterests(Interest[] interests)
    {
        try
        {
            if(DEBUG)Log.i(TAG,"CreateInterests");
            TextView tv;
            Drawable background;
            String id_interest;
            String cont;
            LinearLayout innerLayout = null;
            LinearLayout newLayout = null;
            // Number of checkboxes placed in the current tag section. Its parity tells whether a
            // row is half filled.
            int counter = 0;
            String now_tag="";
            String[]arr_content;
            String tag;
            String name;

            // Converts dp to pixels. For example, the 40 dp header at density 2.0 is 80 px high.
            float scale =getResources().getDisplayMetrics().density;

            for(Interest inter: interests)
            {
                id_interest=inter.interest_id;
                cont=inter.content;
                arr_content=cont.split("_");
                tag=arr_content[0];
                name=arr_content[1];

                if (!now_tag.equals(tag)) { //inserisce tag
                    // An odd counter means the previous tag's last row holds one checkbox and has
                    // not yet been attached, so it is flushed before the new section starts.
                    if (counter % 2 == 1) {
                        newLayout.addView(innerLayout);
                    }
                    counter = 0;
                    now_tag=tag;
                    newLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    newLayoutParams.setMargins(0,10,0,20);
                    newLayout.setOrientation(LinearLayout.VERTICAL);
                    newLayout.setLayoutParams(newLayoutParams);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(40 * scale));
                    tv = new TextView(this);
                    params.setMargins(0, 0, 0, 0);
                    tv.setLayoutParams(params);
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

                    // Builds a string-resource name such as "sports_cars" from "Sports Cars". If
                    // no resource matches, getIdentifier returns 0, getText throws, and the key
                    // itself is shown.
                    String tagname=tag.toLowerCase(Locale.US).replace(" ", "_");
                    CharSequence tagName;
                    try
                    {
                        tagName=getResources().getText(getResources().getIdentifier(tagname, "string", getPackageName()));
                    }
                    catch(Exception e)
                    {
                        tagName=tagname;
                    }
                    tv.setText((String)tagName);
                    background = getResources().getDrawable(R.color.sm_verde);
                    tv.setBackgroundDrawable(background);
                    tv.setTextColor(Color.parseColor(contx.getString(R.color.sm_bianco)));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16dp));
                    graph.SetFontRunOnce(tv,-1,lucidaBold,"setpaint");
                    tv.setGravity(Gravity.CENTER);
                    interest_layout.addView(tv);
                    // The header and its section container are attached at once. Rows are added to
                    // newLayout later, as they fill.
                    interest_layout.addView(newLayout);

                }

                // Start a new row every two checkboxes
                if (counter % 2 == 0) {
                    // Each row is horizontal, and each checkbox gets weight 0.5, giving two equal
                    // columns.
                    innerLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    innerParams.setMargins(0,0,0,20);
                    innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                    innerLayout.setLayoutParams(innerParams);
                }

                    CheckBox chb = new CheckBox(this);
                    chb.setButtonDrawable(getResources().getDrawable(R.drawable.style_check_button_selector));
                    interest_checkboxs.add(chb);
                    // The interest ID is kept in the tag. onClick reads it back to build the
                    // selection.
                    chb.setTag(id_interest);
                    if(InInterest(array_interests,id_interest))
                    {
                        chb.setChecked(true);
                    }

                    LinearLayout.LayoutParams params_chkbox = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params_chkbox.weight = 0.5f;
                    // Ten dp rounded to pixels. At density 1.5, 15 + 0.5 truncates to 15.
                    params_chkbox.leftMargin=(int)((10*scale) + 0.5f);
                    params_chkbox.rightMargin=(int)((10*scale) + 0.5f);
                    params_chkbox.gravity= Gravity.CENTER_VERTICAL;
                    chb.setPadding(8,0,0,0);
                    chb.setLayoutParams(params_chkbox);
                    chb.setTextColor(Color.parseColor(contx.getString(R.color.sm_grigio_333)));
                    chb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15dp));
                    graph.SetFontRunOnce(chb,-1,lucidaRegular,"setpaint");
                    // Normalises the name into a resource key. For example, "Food & Drink (Local)"
                    // becomes "food___drink_local". The raw key is shown when no string resource
                    // matches.
                    name=name.toLowerCase(Locale.US).replace(" ", "_");
                    name=name.replace("/","_");
                    name=name.replace("&","_");
                    name=name.replace("-","_");
                    name=name.replace("(","");
                    name=name.replace(")","");
                    name=name.replace(",","");

                    try
                    {
                      chb.setText((String)getResources().getText(getResources().getIdentifier(name, "string", getPackageName())));
                    }
                    catch(Exception e)
                    {
                       chb.setText(name);
                    }

                    chb.setPaintFlags(chb.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                    innerLayout.addView(chb);

                // Row complete: add it to the tag layout
                if (counter % 2 == 1) {
                    // After the second checkbox of a row, the counter is odd, so the full row is
                    // attached here.
                    newLayout.addView(innerLayout);
                }
                counter++;
            }

            // Add the last row if it holds a single checkbox
            if (counter % 2 == 1) {
                // The loop can end with one checkbox waiting in an unattached row. That row is
                // added here.
                newLayout.addView(innerLayout);
            }

            //show the interests and the btn
            interest_layout.setVisibility(View.VISIBLE);
            // Both views stay hidden unless the whole list was built without an exception.
            btn_modify_interests.setVisibility(View.VISIBLE);

        }
        catch(Exception ex)
        {
            Log.e(TAG,"Errore nel metodo CreateInterests "+ex.toString());
        }
    }

    /**
     * Compares IDs case-insensitively. A null array throws inside the loop, and the catch makes
     * the method return false, so no box is pre-checked.
     */
    private boolean InInterest(Interest[] interests,String indice)
    {
        boolean ris=false;
        try
        {
            //indice = id_interest
            for(Interest inter: interests)
            {
                if(indice.equalsIgnoreCase(inter.interest_id))
                {
                    return true;
                }
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG,"Errore nel metodo InInterest "+ex.toString());
        }
        return ris;
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status,String action,String action_id) {

    }

    @Override
    public void onClick(final View v) {

        try
        {
            if(DEBUG)Log.i(TAG,"onClick");
            if(v==btn_modify_interests)//get the interests selected an send to the server to update
            {
                // Joins the tags of the checked boxes with commas, in creation order. For example,
                // checked IDs 3 and 7 give "3,7". With nothing checked, the string stays empty.
                String interests="";
                for(CheckBox chb:interest_checkboxs)
                {
                    if(chb.isChecked())
                    {
                        String id=chb.getTag().toString();
                        if(!interests.equals(""))
                        {
                            interests=interests+",";
                        }
                        interests=interests+id;
                    }
                }

                Log.i(TAG,"interessi: "+interests);
                // Produces a one-element JSON array, for example [{"interests":"3,7"}], with the
                // ID list as a string value.
                StringBuffer json_string=new StringBuffer();
                json_string.append("[{");
                json_string.append("\"interests\":"+"\""+interests+"\""+"");
                json_string.append("}]");

                UpdateProfile(json_string.toString());
            }

        }
        catch(Exception ex)
        {
            Log.e(TAG,"Errore nel metodo onClick "+ex.toString());
        }
    }

    /**
     * Posts a UTF-8 form body containing the credentials and the updated_fields JSON. The
     * response, tagged UpdateProfile_Request, shows a success alert. The progress dialog is not
     * shown for this request.
     */
    private void UpdateProfile(String json_string)
    {
        try
        {
            if(DEBUG)Log.i(TAG,"UpdateProfile "+json_string);
            String deviceId= User.GetDataWithKeyAndEncrypt(contx,"");

            if(deviceId.equals(""))
            {
                DeviceSM dev=new DeviceSM(contx);
                if(dev.GetDeviceID())
                {
                    deviceId=dev.device_id;
                }
            }

            String auth_token=User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_AuthToken");
            String user_id=User.GetDataWithKeyAndEncrypt(contx,"SocialMatic_userId");

            String url= contx.getString(R.string.socialmatic_base_url)+contx.getString(R.string.update_user_info_url);
            Log.d(TAG,url);
            ws=new WebService(this,contx);

            ArrayList<NameValuePair> name_value_pairs=new ArrayList<NameValuePair>();
            name_value_pairs.add(new BasicNameValuePair("authtoken",auth_token));
            name_value_pairs.add(new BasicNameValuePair("deviceID",deviceId));
            name_value_pairs.add(new BasicNameValuePair("userID", user_id));
            name_value_pairs.add(new BasicNameValuePair("updated_fields", json_string));
            ws.SetActionType("UpdateProfile_Request");
            try {
                // If the encoding were rejected, only a debug line is logged, and the POST below
                // still runs without this entity.
                ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG,"SetEntity");
            }
            ws.execute(url, "POST");

        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo UpdateProfile ("+e.toString()+")");
        }
    }
}
