/*
 * Renders notification rows: an avatar, a line of HTML text with the actor's nickname in bold
 * followed by a translated message, and a background that depends on the notification's mitigated
 * value. The constructor loads every message translation into static fields that the static
 * buildNotificationMessage reads, so an adapter must have been constructed before any message is
 * built. For each row, getView picks either the profile photo URL or a fallback drawable chosen by
 * gender, builds the message from the notification type and its label, and attaches a
 * MarkNotificationAsReadListener that receives the notification and object ids.
 */
package com.jalrorix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.PhotoNotification;
import com.jalrorix.listeners.MarkNotificationAsReadListener;
import com.jalrorix.socialmatic_mob.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PhotoNotificationAdapter extends BaseAdapter {

    // GRAPHICS
    private static LayoutInflater mInflater = null;

    public ArrayList<PhotoNotification> data = new ArrayList<PhotoNotification>();
    private FragmentManager fragmentManager = null;
    private Activity activity;
    private Drawable bkg_white, bkg_gray;
    private Typeface lucidaRegular;
    private Typeface lucidaBold;
    private SpannableStringBuilder sb;
    private ForegroundColorSpan brownColor = null;
    private ForegroundColorSpan grayColor = null;
    private Transformation mTransformation;

    // TRANSLATIONS
    private static String pn_photomoved;
    private static String pn_photoseen;
    private static String pn_photoseenseen;
    private static String pn_commented;
    private static String pn_commented_event;
    private static String pn_commented_offer;
    private static String pn_liked;
    private static String pn_liked_event;
    private static String pn_liked_offer;
    private static String pn_commentedmention;
    private static String pn_commentedcommented;
    private static String pn_suggestoffer;
    private static String pn_suggestphoto;
    private static String pn_suggestevent;
    private Graphics graph;

    private int account_photo_1;

    private int account_photo_2;
    private int account_photo_3;

    public PhotoNotificationAdapter(Activity _activity, ArrayList<PhotoNotification> _data, FragmentManager _fragmentManager) {

        activity = _activity;
        data = _data;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragmentManager = _fragmentManager;
        graph = new Graphics(activity);
        lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
        lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");


        account_photo_1 = R.drawable.account_photo_1;
        account_photo_2 = R.drawable.account_photo_2;
        account_photo_3 = R.drawable.account_photo_3;

        // TRANSLATIONS
        pn_commented = activity.getResources().getString(R.string.pn_commented);
        pn_commented_event = activity.getResources().getString(R.string.pn_commented_event);
        pn_commented_offer = activity.getResources().getString(R.string.pn_commented_offer);

        pn_commentedmention = activity.getResources().getString(R.string.pn_commentedmention);

        pn_liked = activity.getResources().getString(R.string.pn_liked);
        pn_liked_event = activity.getResources().getString(R.string.pn_liked_event);
        pn_liked_offer = activity.getResources().getString(R.string.pn_liked_offer);

        pn_photomoved = activity.getResources().getString(R.string.pn_photomoved);

        pn_commentedcommented = activity.getResources().getString(R.string.pn_commentedcommented);

        pn_photoseen = activity.getResources().getString(R.string.pn_photoseen);
        pn_photoseenseen = activity.getResources().getString(R.string.pn_photoseenseen);

        pn_suggestevent = activity.getResources().getString(R.string.pn_suggestevent);
        pn_suggestoffer = activity.getResources().getString(R.string.pn_suggestoffer);
        pn_suggestphoto = activity.getResources().getString(R.string.pn_suggestphoto);

        // Rounds the avatar corners with an 80 dp radius rather than cropping it to an oval; the
        // same transformation is used for both the fallback drawable and a downloaded photo.
        mTransformation = new RoundedTransformationBuilder().cornerRadiusDp(80).oval(false).build();
    }

    public int getCount() {

        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated and its looked-up views are stored as its tag; a recycled row
        // reuses the holder it was tagged with.
        if (convertView == null) {

            vi = mInflater.inflate(R.layout.photo_notification_item, null);
            holder = new ViewHolder();
            holder.name_textview = (TextView) vi.findViewById(R.id.notification_textview);
            holder.user_imageview = (ImageView) vi.findViewById(R.id.user_imageview);
            holder.notification_item = (LinearLayout) vi.findViewById(R.id.notification_layout);
            vi.setTag(holder);

        } else {

            holder = (ViewHolder) vi.getTag();
        }

        String userPhotoUrl = data.get(position).photo_profile_url;
        String displayName = data.get(position).nickname;
        String notificationType = data.get(position).type;

        String userGender;

        // A missing gender is treated as "B", which falls to the default avatar below.
        if (data.get(position).gender != null)
            userGender = data.get(position).gender;
        else
            userGender = "B";

        // If no picture defined USE EMPTY_FACE
        if (userPhotoUrl.equals("")) {

            int res;

            // The match is case-sensitive: "M" gives account_photo_3, "W" gives account_photo_1,
            // and any other value, including "B", gives account_photo_2.
            if (userGender.equals("M"))
                res = account_photo_3;

            else if (userGender.equals("W"))
                res = account_photo_1;

            else
                res = account_photo_2;

            // The progress bar is looked up again on each bind because it is not cached in the
            // holder.
            Picasso.with(activity).load(res).noFade().transform(mTransformation)
                    .into(holder.user_imageview, new PicassoCallback(holder.user_imageview, (ProgressBar) vi.findViewById(R.id.progressBar)));
        }

        // User defined picture
        else {

            userPhotoUrl.replace("https:", "http:");

            Picasso.with(activity).load(userPhotoUrl).noFade().transform(mTransformation)
                    .into(holder.user_imageview, new PicassoCallback(holder.user_imageview, (ProgressBar) vi.findViewById(R.id.progressBar)));
        }

        // TODO - GESTIONE TIPOLOGA ITEMS PER LE NOTIFICHE
        String typeOfItemActionPerformed;

        // A missing label is treated as "PHOTO", which selects the photo wording for commented,
        // liked and item_suggested notifications.
        if (data.get(position).label != null)
            typeOfItemActionPerformed = data.get(position).label;
        else
            typeOfItemActionPerformed = "PHOTO";

        String notificationText = buildNotificationMessage(notificationType, activity, typeOfItemActionPerformed);
        // The nickname is wrapped in bold brown markup and the message in gray markup, and
        // Html.fromHtml below turns both into styled text.
        String allString = "<b><font color='#6a470f'>" + displayName + "</font></b> <font color='#555555'>" + notificationText + "</font>";

        // formatta stringa per indicizzazione di porzioni del testo
        String onlyName = allString.split(" ")[0];

        sb = new SpannableStringBuilder(allString);
        sb.setSpan(null, 0, onlyName.length() + 1, 18);
        sb.setSpan(null, onlyName.length() + 1, allString.length(), 18);
        holder.name_textview.setText(Html.fromHtml(sb.toString()));
        // The regular font is reapplied on every bind, whether the row is new or recycled.
        graph.SetFontRunOnce(holder.name_textview, -1, lucidaRegular, "setpaint");

        // ----- SETTA L'ACTION LISTENER DA ESEGUIRE PER DISTINGUERE LE COMMENTI DAL RESTO

        String notificationID = data.get(position).notification_id;
        // The notification's object_id goes to the listener in its photo id position, even when
        // the label names an event or offer.
        String photoID = data.get(position).object_id;

        // ---------------------------------------------->>> L I S T E N E R S

        holder.notification_item.setOnClickListener(new MarkNotificationAsReadListener(notificationID,
                activity,
                photoID,
                holder.notification_item,
                "general_notification",
                typeOfItemActionPerformed,
                position,
                this,
                true,
                data.get(position).comment_id));
        // --------------------------------------------------------------------------

        // STILE OVER ITEM BACKGROUND
        holder.mitigated = Integer.parseInt(data.get(position).mitigated);

        // A value of 0 gets the gray selector background, and any other number gets the white one.
        if (holder.mitigated == 0) {

            bkg_gray = vi.getResources().getDrawable(R.drawable.style_box_rollover_gray_selector);
            holder.notification_item.setBackgroundDrawable(bkg_gray);

        } else {

            bkg_white = vi.getResources().getDrawable(R.drawable.style_box_rollover_white_selector);
            holder.notification_item.setBackgroundDrawable(bkg_white);
        }

        return vi;
    }

    /**
     * Cache of the row's views plus the mitigated value last parsed for the row.
     */
    static class ViewHolder {
        TextView name_textview;
        int mitigated;
        ImageView user_imageview;
        LinearLayout notification_item;
    }

    /**
     * Maps a notification type to one of the translations loaded by the constructor. For
     * commented, liked and item_suggested, the label picks the photo, event or offer wording
     * case-insensitively; an unrecognised label or type returns an empty string. For example,
     * ("liked", "event") returns pn_liked_event, while ("liked", "video") returns "".
     */
    private static String buildNotificationMessage(String strNonotificationType, Activity context, String typeOfItemActionPerformed) {

        // prepara la stringa associata al tipo di notifica
        String currentTranslation = "";
        String msg = "";
        // Type names are compared case-sensitively, unlike the label.
        if (strNonotificationType.equals("commented")) {

            if (typeOfItemActionPerformed.equalsIgnoreCase("PHOTO"))
                currentTranslation = pn_commented;
            else if (typeOfItemActionPerformed.equalsIgnoreCase("EVENT"))
                currentTranslation = pn_commented_event;
            else if (typeOfItemActionPerformed.equalsIgnoreCase("OFFER"))
                currentTranslation = pn_commented_offer;

            msg = currentTranslation;

        } else if (strNonotificationType.equals("commented_mention")) {
            currentTranslation = pn_commentedmention;
            msg = currentTranslation;

        } else if (strNonotificationType.equals("liked")) {

            if (typeOfItemActionPerformed.equalsIgnoreCase("PHOTO"))
                currentTranslation = pn_liked;
            else if (typeOfItemActionPerformed.equalsIgnoreCase("EVENT"))
                currentTranslation = pn_liked_event;
            else if (typeOfItemActionPerformed.equalsIgnoreCase("OFFER"))
                currentTranslation = pn_liked_offer;

            msg = currentTranslation;

        } else if (strNonotificationType.equals("photo_moved")) {
            currentTranslation = pn_photomoved;
            msg = currentTranslation;

        } else if (strNonotificationType.equals("commented_commented")) {
            currentTranslation = pn_commentedcommented;
            msg = currentTranslation;

        } else if (strNonotificationType.equals("photo_seen")) {
            currentTranslation = pn_photoseen;
            msg = currentTranslation;

        } else if (strNonotificationType.equals("photo_seen_seen")) {
            currentTranslation = pn_photoseenseen;
            msg = currentTranslation;

        } else if (strNonotificationType.equals("item_suggested")) {

            if (typeOfItemActionPerformed.equalsIgnoreCase("PHOTO"))
                currentTranslation = pn_suggestphoto;
            else if (typeOfItemActionPerformed.equalsIgnoreCase("EVENT"))
                currentTranslation = pn_suggestevent;
            else if (typeOfItemActionPerformed.equalsIgnoreCase("OFFER"))
                currentTranslation = pn_suggestoffer;

            msg = currentTranslation;
        }

        return msg;
    }
}
