package com.jalrorix.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Conversation;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Poster;
import com.jalrorix.interfaces.Result;
import com.jalrorix.messages.ConversationsListFragment;
import com.jalrorix.messages.StaticConversationsVariables;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SmileyParser;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads and writes StaticConversationsVariables.conversationsArr, not a field of its own. Every
 * list change made elsewhere shows up in getCount, getItem and getView.
 */
public class ConversationsAdapter extends BaseAdapter implements WebService.WebServiceCallbackInterface {

    /**
     * Tag used for the log
     */
    private static final String TAG = "MessageAdapter";
    private static final boolean DEBUG = true;
    private Context contx = null;
    private View vista = null;
    private Conversation item;
    private LayoutInflater layout_inflater = null;
    private FragmentManager fragmentManager = null;
    private Graphics graph;
    private Activity activity;
    private float density;
    private ConversationsListFragment caller;
    private ViewHolder holder;
    private String loggedUserID;
    private SimpleDateFormat dateFormat;
    private Date convertedDate;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
    private Typeface lucidaRegular, lucidaBold, tahoma;

    private String today;
    private String day_ago;
    private String days_ago;
    private int account_photo_1;
    private int account_photo_2;
    private int account_photo_3;
    private int multiple_users;
    private ProgressDialog pd;
    private static int mDeletePosition;
    private Transformation mTransformation;

    /**
     * Any exception here is only logged, so fields after the failing step stay null and later
     * calls can fail.
     */
    public ConversationsAdapter(Activity _activity, ArrayList<Conversation> array_list, FragmentManager _fragmentManager, ConversationsListFragment caller) {

        try {

            // The caller's list is stored by reference as the shared static list; removals here
            // also change the caller's list.
            StaticConversationsVariables.conversationsArr = array_list;
            activity = _activity;
            fragmentManager = _fragmentManager;
            layout_inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            density = activity.getResources().getDisplayMetrics().density;
            this.caller = caller;
            // One holder is shared by all rows. getView overwrites its fields on every call, and
            // the Picasso callbacks take holder.photo_image and holder.progressBar as they are at
            // that moment.
            holder = new ViewHolder();
            graph = new Graphics(activity);

            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            convertedDate = new Date();

            lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
            tahoma = Typeface.createFromAsset(activity.getAssets(), "fonts/Tahoma.ttf");
            today = activity.getString(R.string.today);
            day_ago = activity.getString(R.string.day_ago);
            days_ago = activity.getString(R.string.days_ago);
            account_photo_1 = R.drawable.account_photo_1;
            account_photo_2 = R.drawable.account_photo_2;
            account_photo_3 = R.drawable.account_photo_3;
            multiple_users = R.drawable.multiple_users;

            pd = SocialmaticProgressDialog.ctor(activity);

            mTransformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(80)
                    .oval(false)
                    .build();

        } catch (Exception e) {
            Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the shared list is missing, because the exception is caught.
     */
    @Override
    public int getCount() {
        int result = 0;
        try {
            result = StaticConversationsVariables.conversationsArr.size();
        } catch (Exception e) {
            Log.e(TAG, "Errore nel metodo getCount (" + e.toString() + ")");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object getItem(int arg0) {
        return StaticConversationsVariables.conversationsArr.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Inflates a fresh row on every call and ignores _vista. On any exception the row last stored
     * in vista is returned.
     */
    @Override
    public View getView(final int pos, View _vista, ViewGroup parent) {

        try {

            // contx is set only on the first call, while vista is still null; later calls reuse
            // that context.
            if (vista == null) {
                layout_inflater = activity.getLayoutInflater();
                contx = parent.getContext();
            }

            loggedUserID = User.GetDataWithKeyAndEncrypt(contx, "SocialMatic_userId");

            vista = layout_inflater.inflate(R.layout.conversation_item,
                    null);

            item = StaticConversationsVariables.conversationsArr.get(pos);

            holder.main_linearlayout = (LinearLayout) vista.findViewById(R.id.main_linearlayout);
            holder.photo_image = (ImageView) vista.findViewById(R.id.user_imageview);
            holder.progressBar = (ProgressBar) vista.findViewById(R.id.progressBar);
            holder.mDayTextview = (TextView) vista.findViewById(R.id.day_ago_textview);
            graph.SetFontRunOnce(holder.mDayTextview, -1, lucidaRegular,
                    "setpaint");
            holder.display_name = (TextView) vista.findViewById(R.id.name_textview);
            graph.SetFontRunOnce(holder.display_name, -1, lucidaBold,
                    "setpaint");
            holder.content_textview = (TextView) vista.findViewById(R.id.content_textview);
            graph.SetFontRunOnce(holder.content_textview, -1, tahoma,
                    "setpaint");
            holder.mPlaceholder_badge = (RelativeLayout) vista.findViewById(R.id.placeholder_badge);

            // Show or hide the badge according to read or unread message
            manageBadges(holder.mPlaceholder_badge, item.read);
            // manageDate writes into holder.mDayTextview, so it must run after that field is
            // assigned above.
            manageDate(item.last_message_date);

            String lastMessageBody = item.last_message_body;
            String showMsg = lastMessageBody;

            //is a photo
            if(item.last_message_is_a_photo){
                //photo received
                if(!item.last_message_userID.equals(loggedUserID)){
                    // Only the sender decides the label: photos from anyone but the logged user
                    // read as received.
                    showMsg = activity.getResources().getString(R.string.photo_received);

                }else{
                    showMsg = activity.getResources().getString(R.string.photo_sent);
                }
            }

            //truncate messages longer than 50 chars
            if(lastMessageBody.length()> 50) {
                // Runs after the photo check, so a body over 50 chars replaces the photo label. A
                // 60-char body becomes its first 49 chars plus " ..." = 53 chars.
                showMsg = lastMessageBody.substring(0, 49);
                showMsg += " ...";
            }


            holder.content_textview.setText(new SmileyParser(activity).addSmileySpans(new SpannableStringBuilder(showMsg)));
            String lastMsgUserId = item.last_message_userID;
            Poster[] userJSONArray = item.participants;
            buildItemReceivedMessage(lastMsgUserId, holder.display_name, holder.photo_image, userJSONArray);

        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }

        return vista;
    }


    /**
     * 0 shows the unread badge; any other value hides it.
     */
    public void manageBadges(RelativeLayout mPlaceholder_badge, int isRead) {
        // Check status of the message (read/unread)
        // 0 = unread
        // 1 = read

        if (isRead == 0) {
            // Unread message, show the badge
        	showBadge(mPlaceholder_badge);

        } else {
            // Read message, hide the badge
        	hideBadge(mPlaceholder_badge);
        }
    }

    private void showBadge(RelativeLayout mPlaceholder_badge) {
        mPlaceholder_badge.setVisibility(View.VISIBLE);
    }

    private void hideBadge(RelativeLayout mPlaceholder_badge) {
        mPlaceholder_badge.setVisibility(View.GONE);
    }

    /**
     * If parsing fails, convertedDate keeps its last value: the previous row's date, or the
     * construction time. Days are whole epoch-day numbers in UTC, so 23:00 yesterday to 01:00
     * today counts as 1. Dates in the future also read as today.
     */
    private void manageDate(String dateString) {


        try {
            convertedDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date nowDate = new Date();

        int difference = (int) (((nowDate.getTime() / MILLISECS_PER_DAY) - (convertedDate
                .getTime() / MILLISECS_PER_DAY)));

        if (difference <=0) {
            holder.mDayTextview.setText(today);
        } else if (difference==1) {
            holder.mDayTextview.setText(difference + " "+day_ago);
        } else {
            holder.mDayTextview.setText(difference + " "+days_ago);
        }
    }

    /**
     * One or two participants show a single avatar; more than two show the group icon and names.
     * An empty array leaves name and photo as inflated.
     */
    private void buildItemReceivedMessage(String lastMsgUserId, TextView mNameTextView, ImageView mUserPhotoImage, Poster[] userJSONArray) {

        if(userJSONArray.length == 2 || userJSONArray.length == 1){
            buildItemForConversationItemWithTwoPersons(mNameTextView, mUserPhotoImage, userJSONArray);
        }else if(userJSONArray.length>2){
            buildItemForConversationItemWithMoreThanTwoPersons(lastMsgUserId, mNameTextView, mUserPhotoImage, userJSONArray);
        }
    }

    private void buildItemForConversationItemWithTwoPersons(TextView mNameTextView, ImageView mUserPhotoImage, Poster[] userJSONArray) {
        String userName, userPhoto, userGender;
        if(userJSONArray.length == 2){
            Poster otherParticipant = getOtherUserParticipantInAConversationWithTwoUsers(userJSONArray, loggedUserID);
            // A user_id of "0" marks a deleted account and shows the deleted-user label.
            if(otherParticipant.user_id.compareToIgnoreCase("0")!=0)
                userName = otherParticipant.nickname;
            else{
                userName = activity.getString(R.string.user_deleted);
            }
            userPhoto = otherParticipant.photo_profile_url;

            // "B" is kept only if reading the gender throws. "M" maps to account_photo_3, "W" to
            // account_photo_1, anything else to account_photo_2.
            userGender = "B";
            try{
                userGender = otherParticipant.user_gender;
            }catch(Exception e){
                //set as a couple photo
            }

        }else{
            //userJSONArray.length == 1, it is a rare case
            userName = activity.getString(R.string.user_deleted);
            // The empty URL sends this case to the gender placeholder below.
            userPhoto = "";
            userGender = "M";
        }

        mNameTextView.setText(userName);

        if(userPhoto.equals("")){
            int res;
            if (userGender.equalsIgnoreCase("M")) {
                res = account_photo_3;
            } else if (userGender.equalsIgnoreCase("W")) {
                res = account_photo_1;
            }else{
                res = account_photo_2;
            }
            Picasso.with(activity)
                    .load(res)
                    .noFade()
                    .transform(mTransformation)
                    .into(mUserPhotoImage, new PicassoCallback(holder.photo_image, holder.progressBar));
        }else{
            userPhoto.replace("https:", "http:");
            Picasso.with(activity)
                    .load(userPhoto)
                    .noFade()
                    .transform(mTransformation)
                    .into(mUserPhotoImage, new PicassoCallback(holder.photo_image, holder.progressBar));
        }
    }

    /**
     * Returns the first participant whose id differs from loggedUserID, or null when all ids match
     * it.
     */
    public static Poster getOtherUserParticipantInAConversationWithTwoUsers(Poster[] userJSONArray, String loggedUserID){
        Poster toReturn = null;
        for(Poster obj : userJSONArray){
            Poster tmpObj = obj;
            if(!tmpObj.user_id.equals(loggedUserID)){
               toReturn = tmpObj;
               break;
            }
        }
        return toReturn;
    }

    private void buildItemForConversationItemWithMoreThanTwoPersons(String lastMsgUserId, TextView mNameTextView, ImageView mUserPhotoImage, Poster[] userJSONArray) {

            String otherParticipantNames = getOtherUserParticipantNamesInAConversationWithMoreThanTwoUsers(userJSONArray);

            //set participants names
            mNameTextView.setText(otherParticipantNames);

            Picasso.with(activity)
                    .load(multiple_users)
                    .noFade()
                    .transform(mTransformation)
                    .into(mUserPhotoImage, new PicassoCallback(holder.photo_image, holder.progressBar));
    }

    /**
     * Keeps the first word of each other participant's name, joined by ", ". "Anna Rossi" and
     * "Luca" give "Anna, Luca". If no other participant exists the string is empty, and
     * substring(0, -1) throws into getView's catch.
     */
    private String getOtherUserParticipantNamesInAConversationWithMoreThanTwoUsers(Poster[] userJSONArray) {
        String toReturnOnlyNames = "";
        String separatorNames = ", ";
        for(Poster obj : userJSONArray){
            Poster tmpObj = obj;
            if(!tmpObj.user_id.equals(loggedUserID)){
                String curr_displayName;
                if(tmpObj.user_id.compareToIgnoreCase("0")!=0)
                    curr_displayName = tmpObj.nickname;
                else curr_displayName = activity.getString(R.string.user_deleted);

                if(!curr_displayName.contains(" "))
                    toReturnOnlyNames += curr_displayName + separatorNames;
                else
                    toReturnOnlyNames +=  curr_displayName.substring(0, curr_displayName.indexOf(" ")) + separatorNames;
            }
        }

        return toReturnOnlyNames.substring(0, toReturnOnlyNames.lastIndexOf(separatorNames));
    }


    /**
     * Only status 200 with "delete_conversation_url" is handled, and the progress dialog is hidden
     * only in that branch.
     */
    @Override
    public void OnWSRequestComplete(Result result, final int status, final String action) {
        try {
            if (status == 200) {
            	if (action.equals("delete_conversation_url")){
	                if(result.response.equalsIgnoreCase("Request OK")){
	                    StaticConversationsVariables.conversationsArr.remove(mDeletePosition);
	                    // The empty message is shown before the list refresh.
	                    if(StaticConversationsVariables.conversationsArr.size() == 0)
	                        caller.showEmptyMessage();
	                    ConversationsAdapter.this.notifyDataSetChanged();
	                }
	                Generics.HideProgressDialog(pd);
            	}
            }
        }catch (Exception e) {
            Log.e(TAG, "Errore nel metodo OnWSRequestComplete di delete message (" + e.toString() + ")");
        }
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
                                        String action, String action_id) {
        // non serve ma fa parte dell'interfaccia
    }

    static class ViewHolder {

        TextView display_name, content_textview, mDayTextview;
        ImageView photo_image;
        LinearLayout main_linearlayout;
        ProgressBar progressBar;
        Button delete_btn;
        RelativeLayout mPlaceholder_badge;

    }
}
