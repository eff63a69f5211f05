/*
 * Binds a list of feed entries (photos, events and classified offers) to row views and handles
 * each row's detail, map, comment, share and "cool" actions. getView sets the shared fields item,
 * object_id, object_type and holder_item, and then calls ItemCommonFields, which hands off to
 * GetEvent, GetOffer or GetPhoto. All of these helpers read those fields, so they must run inside
 * that one getView call. A cool tap goes from CoolListener to MakeCool, then through a WebService
 * request to OnWSRequestComplete. That last step updates the tapped row and writes the new state
 * back into the list.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCallbackOne;
import com.jalrorix.comments.FlowCommentsActivity;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.PhotoActionListener;
import com.jalrorix.listeners.TagsListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.maps.MapFlowActivity;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.FacebookOnClickListener;
import com.jalrorix.utilities.SuggestOnSocialmaticClickListener;
import com.jalrorix.utilities.TwitterOnClickListener;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts both as the list adapter and as the WebService callback. The constructor stores the adapter
 * itself in callback, so the wrapper built in MakeCool ends up calling this class's
 * OnWSRequestComplete.
 */
public class FlowAdapter extends BaseAdapter implements WebService.WebServiceCallbackInterface
{

    private static final String TAG = "FlowAdapter";
    private static final boolean DEBUG = true;
    
    /**
     * These fields are public and static, so all instances share them and any class can reach
     * them. ItemDetailListener points them at the comment counter, cool count, cool box and cool
     * button of the row whose photo was opened last.
     */
    public static TextView num_comments_flow, text_cools_flow;
    public static RelativeLayout box_cools_flow;
    public static Button btn_cool_flow;
    /**
     * Set by ItemDetailListener to the path button it disables before opening the map screen. This
     * reference keeps that button reachable from outside the adapter.
     */
    public static Button curr_btn_path;
    /**
     * Set by CommentsListener to the view it disabled when it started the comments screen.
     */
    public static View current_btn_comment;
    
    
    /**
     * Dialog kinds passed to TagsListener by GetPhoto: the first for the cities button, the second
     * for the tags button.
     */
    private static String cities_type_dialog = "cities";
    private static String tags_type_dialog = "tags";
    /**
     * Points at the views counter of the most recently bound event row. ItemCommonFields
     * overwrites it for every event row, so when several events are drawn it refers to the last
     * one.
     */
    public static TextView curr_visualizzazioni;
      
    private Activity activity;
    /**
     * Entry currently being bound. getView sets it, and ItemCommonFields and the type helpers read
     * it, so it describes one row only until the next getView call.
     */
    private Flow item;
    /**
     * Id and type of the entry being bound, copied from item in getView. Listeners created for a
     * row capture their own copies of these values.
     */
    private String object_id, object_type;
    /**
     * The constructor replaces this empty list with the caller's list reference. Cool updates
     * written by OnWSRequestComplete therefore land in the caller's list too.
     */
    private ArrayList<Flow> data=new ArrayList<Flow>();
    private LayoutInflater layout_inflater=null;
    /**
     * Row index whose cool response is being handled. OnWSRequestComplete uses it to find the
     * entry to update.
     */
    private int curr_position = 0;
    
    /**
     * Cool count text of the row tapped last. CoolListener sets it, and MakeCool's callback
     * wrapper sets it again just before OnWSRequestComplete runs.
     */
    private TextView curr_text_view = null;
    /**
     * Holds this adapter after the constructor runs; MakeCool's wrapper forwards responses through
     * it.
     */
    private WebService.WebServiceCallbackInterface callback;
    private ShareAuthAdapter adapter;
    
    /**
     * Screen density from the display metrics, passed along when the map size is computed.
     */
    private float density;
    /**
     * Both objects are shared by every row: calend is set to each entry's upload time and
     * formatter renders it as a short date in the default locale. Sharing them relies on getView
     * calls never overlapping.
     */
    private Calendar calend;
    private DateFormat formatter;
    /**
     * Width and height are read from the same integer resource, so the map size starts out square.
     */
    private int larghezza_qr,altezza_qr;
    private Graphics graph;
    private Typeface LucidaRegular, LucidaBold;
    /**
     * ViewHolder of the row being bound. GenerateHolder creates it for new rows, and getView takes
     * it back from the view tag for recycled rows.
     */
    private ViewHolder holder_item;
    /**
     * CommentHolder of the comment view tapped last, set in CommentsListener.
     */
    private CommentHolder comments_holder; 
    
    //account photo
    private int acc_ph1,acc_ph2, acc_ph3;
    private String label_miles;
    private Drawable label_type_event,label_type_offer;
    private Drawable label_name_user,label_name_user_no_radius;
    private String label_shoot,label_event_offer;
    private String label_commento_singolare, label_commento_plurale;
    private String label_all_cities, label_all_tags;
    private String label_partecipanti,label_partecipante,label_visualizzazioni,label_visualizzazione;
    private String label_offerta_accettata, label_offerte_accettate;
    /**
     * Background used for the cities and tags buttons when their array is empty.
     */
    private Drawable button_cities_tag_disabled;
    
    private String label_cool_view_singular_str, label_cool_view_plural_str;
    /**
     * Cool button tapped last. CoolListener disables it and OnWSRequestComplete enables it again.
     */
    private Button cool_button;
    /**
     * Cool box of the tapped row, paired with curr_text_view. Its click listener is added or
     * removed depending on the new count.
     */
    private RelativeLayout current_box_cool;
  
    private LinearLayout cont_nameuser;
    
    /**
     * Rounded-corner transform for avatars, built once and reused by every avatar load.
     */
    private Transformation mTransformation;
    /**
     * Map size array that the constructor fills from the gmap dimension and the density.
     */
    private int[] size;
    
    /**
     * Caches everything rows need, so getView does no resource lookups per bind: the inflater,
     * density, date tools, both fonts, label and avatar resources, and the avatar transform. The
     * whole body sits in one try. If a step throws, the fields after it keep their default values
     * and only a log line records it. The fragment manager argument is not stored.
     */
    public FlowAdapter
    (    Activity _activity,
            ArrayList<Flow> array_list,
            FragmentManager _fragmentManager,
            ShareAuthAdapter adapter
    )
    {
        try
        {
            this.data = array_list;
            this.activity = _activity;
            this.callback = this;
            this.adapter = adapter;
    
            // Inflater used by getView to build new rows.
            layout_inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            density = activity.getResources().getDisplayMetrics().density;
            calend = Calendar.getInstance();
            formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            larghezza_qr = activity.getResources().getInteger(R.integer.gmap_dimension);
            altezza_qr = activity.getResources().getInteger(R.integer.gmap_dimension);
            graph = new Graphics(activity);
            
            // Fonts are loaded from assets once here. SetHolderFont applies them only to newly
            // inflated rows.
            LucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
            LucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
            
            // Bundled avatars that ItemCommonFields picks by gender when an entry has no profile
            // photo URL.
            acc_ph1 = R.drawable.account_photo_1;
            acc_ph2 = R.drawable.account_photo_2;
            acc_ph3 = R.drawable.account_photo_3;
            
            label_miles =" "+activity.getResources().getString(R.string.miles);
            label_type_event = activity.getResources().getDrawable(R.drawable.style_generic_header_event);
            label_type_offer = activity.getResources().getDrawable(R.drawable.style_generic_header_offer);
            label_name_user = activity.getResources().getDrawable(R.drawable.style_generic_name_flow);
            label_name_user_no_radius = activity.getResources().getDrawable(R.drawable.style_generic_name_noradius_flow);
            // Both date prefixes end with a space so they join directly with the formatted date.
            // label_event_offer is used for event and offer dates, while photo dates are shown
            // with no prefix.
            label_shoot = activity.getResources().getString(R.string.data_shoot)+" ";
            label_event_offer = activity.getResources().getString(R.string.data_evento)+" ";
            // The singular label is shown as it is. The plural label is a format string that
            // ItemCommonFields fills with the formatted count.
            label_commento_singolare = activity.getResources().getString(R.string.comment_view_singular);
            label_commento_plurale = activity.getResources().getString(R.string.comment_view_plural);
            label_all_cities = activity.getResources().getString(R.string.all_cities);
            label_all_tags = activity.getResources().getString(R.string.all_tags);
            // Singular and plural pairs, chosen by count in GetEvent and GetOffer.
            label_partecipanti = activity.getResources().getString(R.string.partecipanti);
            label_partecipante = activity.getResources().getString(R.string.partecipante);
            label_visualizzazioni = activity.getResources().getString(R.string.visualizzazioni);
            label_visualizzazione = activity.getResources().getString(R.string.visualizzazione);
            label_offerta_accettata = activity.getResources().getString(R.string.offerta_accettata);
            label_offerte_accettate = activity.getResources().getString(R.string.offerte_accettate);
            button_cities_tag_disabled =  activity.getResources().getDrawable(R.drawable.style_button_blue_disabled);
            
            label_cool_view_singular_str = activity.getResources().getString(R.string.cool_for_singular);;
            label_cool_view_plural_str = activity.getResources().getString(R.string.cool_for_plural);
            
            // Corner radius of 80 dp with oval turned off; Picasso applies this to every avatar.
            mTransformation = new RoundedTransformationBuilder()
            .cornerRadiusDp(80)
            .oval(false)
            .build();
            
            // A local array holding the map width and height is stored in the field.
            // getSizeResized then receives that array together with the raw width, height and
            // density.
            int[] size = {larghezza_qr, altezza_qr};
            this.size = size;
            Generics.getSizeResized(this.size,larghezza_qr, altezza_qr, density);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel costruttore (" + e.toString() + ")");
        } 
    }
    
    /**
     * Returns the list size. If data is null, the exception is caught and 0 is returned, so the
     * list shows no rows.
     */
    public int getCount()
    {
        int ris = 0;
        try
        {
            ris = data.size();
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo getCount ("+e.toString()+")");
        }
        return ris;
    }

    /**
     * Returns null for every position, and getItemId returns 0 for every position. Rows are bound
     * straight from data in getView rather than through these methods.
     */
    @Override
    public Object getItem(int arg0)
    {
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }
    
    /**
     * Applies the bold font to the name and button views and the regular font to labels and
     * counters of holder_item, so GenerateHolder must run first. getView calls it only for newly
     * inflated rows; recycled rows keep the fonts they were given then.
     */
    private void SetHolderFont()
    {
        try
        {
            View[] itemTextFlowLucidaBold = {
                    holder_item.user,
                    holder_item.btn_cities,
                    holder_item.btn_tags,
                    holder_item.bottone_cool,
                    holder_item.bottone_path,
                    holder_item.bottone_commenta,
                    holder_item.bottone_commenta_foto,
                    holder_item.bottone_cool_foto,
                    holder_item.label_cool_view,
                    holder_item.viewAllComment
                };
            graph.SetFontRunOnce(itemTextFlowLucidaBold,-1,LucidaBold,"setpaint");
            
            View[] itemTextFlowLucidaRegular = {
                    holder_item.label_type_item,
                    holder_item.titolo,
                    holder_item.data_post,
                    holder_item.miglia,
                    holder_item.commenti,
                    holder_item.see_counter,
                    holder_item.cools,
                    holder_item.pin_counter,
                    holder_item.accepts_offer,
                    holder_item.visualizzazioni,
                    holder_item.partecipanti
                };
            graph.SetFontRunOnce(itemTextFlowLucidaRegular,-1,LucidaRegular,"setpaint");
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo GenerateHolder (" + e.toString() + ")");
            e.printStackTrace();
        }
    }
    
    /**
     * Looks up each child view of a newly inflated row once and keeps it in a new ViewHolder
     * stored in holder_item. Later binds of the same view then skip findViewById.
     */
    private void GenerateHolder(View vista)
    {
        try
        {
            //creare il pattern Holder
            this.holder_item = new ViewHolder();
            this.holder_item.photo = (ImageView)vista.findViewById(R.id.photo_image);
            this.holder_item.avatar = (ImageView)vista.findViewById(R.id.avatar);
            this.holder_item.titolo = (TextView)vista.findViewById(R.id.titolo_testo);
            this.holder_item.user = (TextView)vista.findViewById(R.id.user);
            this.holder_item.data_post = (TextView)vista.findViewById(R.id.shot);
            this.holder_item.label_cool_view = (TextView)vista.findViewById(R.id.label_cool_view);
            
            this.holder_item.commenti = (TextView)vista.findViewById(R.id.commenti);
            this.holder_item.cools = (TextView)vista.findViewById(R.id.cools);
            this.holder_item.see_counter = (TextView)vista.findViewById(R.id.see_counter);
            this.holder_item.pin_counter = (TextView)vista.findViewById(R.id.pin_counter);
            this.holder_item.box_cool = (RelativeLayout)vista.findViewById(R.id.box_cool);
            this.holder_item.bottone_share = (ImageButton)vista.findViewById(R.id.share_btn);
            this.holder_item.bottone_cool = (Button)vista.findViewById(R.id.button_cool);
            this.holder_item.bottone_commenta = (Button)vista.findViewById(R.id.button_commenta);
            this.holder_item.label_type_item = (TextView)vista.findViewById(R.id.label_type_item);
            this.holder_item.bottoni_evento_offerta = (LinearLayout)vista.findViewById(R.id.container_bottoni_evento_offerta);
            this.holder_item.container_button_cities_tags = (LinearLayout)vista.findViewById(R.id.container_button_cities_tags);
            this.holder_item.cont_nameuser =  (LinearLayout)vista.findViewById(R.id.cont_nameuser);
            this.holder_item.progressBar =  (RelativeLayout)vista.findViewById(R.id.progressBar);
            
            this.holder_item.cont_view_message =  (RelativeLayout)vista.findViewById(R.id.cont_view_message);
            this.holder_item.line_info_add =  (View)vista.findViewById(R.id.line_info_add);
            this.holder_item.accepts_offer = (TextView)vista.findViewById(R.id.accepts_offer);
            this.holder_item.visualizzazioni = (TextView)vista.findViewById(R.id.box_visualizzazioni);
            this.holder_item.partecipanti = (TextView)vista.findViewById(R.id.box_partecipanti);
            this.holder_item.bottone_cool_foto = (Button)vista.findViewById(R.id.button_cool_foto);
            this.holder_item.bottone_path = (Button)vista.findViewById(R.id.button_see_the_path);
            this.holder_item.bottone_commenta_foto = (Button)vista.findViewById(R.id.button_commenta_foto);
            this.holder_item.btn_cities = (Button)vista.findViewById(R.id.button_cities);
            this.holder_item.btn_tags = (Button)vista.findViewById(R.id.button_tags);
            this.holder_item.box_see = (RelativeLayout)vista.findViewById(R.id.box_see);
            this.holder_item.box_pin = (RelativeLayout)vista.findViewById(R.id.box_pin);
            this.holder_item.gmap = (ImageView)vista.findViewById(R.id.gmap);
            this.holder_item.bottoni_foto = (LinearLayout)vista.findViewById(R.id.container_bottoni_foto);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo GenerateHolder (" + e.toString() + ")");
            e.printStackTrace();
        }
    }
    
    /**
     * Binds the entry at pos. A new row is inflated, given a holder and fonts, and tagged with the
     * holder; a recycled row gets its holder back from the tag. Both paths load the photo with
     * Picasso, but only the new-row path passes the progress bar and true to the callback. The
     * type check then sends "classified" to offer binding, "event" to event binding, and any other
     * type to photo binding. On any exception it logs and returns null.
     */
    public View getView(int pos, View _vista, ViewGroup parent)
    {
        try
        {
            // Sets the shared fields that the helper methods read for this row.
            item = data.get(pos);
            object_id = item.object_id;
            object_type = item.object_type;
            String image_url = item.photo_url;
            // _vista is the recycled row the list offers, or null when a new one is needed.
            View vi=_vista;
            if(vi == null)
            {
                vi = layout_inflater.inflate(R.layout._fragment_item_flow, null);
                GenerateHolder(vi);
                SetHolderFont();
                // The holder is stored as the row's tag so a recycled view can hand it back in the
                // else branch.
                vi.setTag(holder_item);              
                Picasso.with(activity)
                .load(image_url)
                .noFade()
                .into(holder_item.photo, new PicassoCallbackOne(holder_item.photo,this.holder_item.progressBar,true));
            }
            else
            {                 
                this.holder_item = (ViewHolder)vi.getTag();
                 Picasso.with(activity)
                .load(image_url)
                .noFade()
                .into(holder_item.photo, new PicassoCallbackOne(holder_item.photo));
            }
            // Case is ignored, so "Event" or "EVENT" also selects event binding.
            if(object_type.equalsIgnoreCase("classified"))
            {
                ItemCommonFields("offer",pos);
            }
            else if(object_type.equalsIgnoreCase("event"))
            {
                ItemCommonFields("event",pos);
            }
            else
            {
                ItemCommonFields("photo",pos);
            } 
            return vi;
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo getView (" + e.toString() + ")");
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Fills the parts that every row type shares (avatar, title, user name, comment line, share
     * data, cool count and click listeners), then calls the helper for the row's type. Every value
     * comes from item and every view from holder_item as getView left them. type is compared with
     * == below. That matches because getView passes the same string literals, and Java interns
     * string literals.
     */
    private void ItemCommonFields(String type, int pos)
    {
        try
        {
            //IMPOSTO GLI USER INFO
            String avatar_url = item.subject_photo_profile_url;
            // An empty profile URL selects a bundled avatar: acc_ph3 for "M", acc_ph1 for "W"
            // (case ignored), and acc_ph2 otherwise. A null URL throws here, and the catch below
            // then skips the rest of the row.
            if(avatar_url.equals(""))
            {
                String gender = item.subject_user_gender;
                int avatar_locale = acc_ph2;
                if(gender.equalsIgnoreCase("M"))
                {
                    avatar_locale = acc_ph3; 
                }
                else if(gender.equalsIgnoreCase("W"))
                {
                    avatar_locale = acc_ph1; 
                }
                Picasso.with(activity)
                .load(avatar_locale)
                .noFade()
                .transform(mTransformation)
                .into(holder_item.avatar, new PicassoCallbackOne(holder_item.avatar));

            }
            else
            {
                //leggo l'immagine e se no ce l'ho il drawable
                Picasso.with(activity)
                .load(avatar_url)
                .noFade()
                .transform(mTransformation)
                .into(holder_item.avatar, new PicassoCallbackOne(holder_item.avatar));
            }
            
            // The photo URL is used again as the first part of the share button's tag.
            String image_url = item.photo_url;
           
            
            // fromHtml strips markup and decodes entities, so "&amp;" shows as "&".
            String titolo_item = Html.fromHtml(item.object_title).toString();
            holder_item.titolo.setText(titolo_item);
            holder_item.user.setText(item.subject_username);
            
            // Both views are made visible first because a recycled row may have hidden them for an
            // entry with no comments.
            holder_item.line_info_add.setVisibility(View.VISIBLE);
            holder_item.cont_view_message.setVisibility(View.VISIBLE);
            
            // Counter cases: 1 shows the singular label, and 2 or more shows the plural label
            // filled with manageNum of the count (for example "5" fills it with manageNum("5")). 0
            // or less hides the comment line and its container and leaves the text empty. A
            // non-numeric counter makes parseInt throw; the catch logs it, and the rest of the row
            // keeps what the recycled view held.
            String msgComment = "";
            if(Integer.parseInt(item.comment_counter) == 1)
            {
                msgComment = label_commento_singolare;
                
            }
            else if(Integer.parseInt(item.comment_counter) > 1)
            {
                msgComment = String.format(label_commento_plurale, graph.manageNum(item.comment_counter));
                
            }
            else
            {
                holder_item.line_info_add.setVisibility(View.GONE);
                holder_item.cont_view_message.setVisibility(View.GONE);
            }
            holder_item.commenti.setText(msgComment);
            
            // Cool state as a string. The helpers treat "1" as already cooled and any other value
            // as not cooled.
            String user_cool_flag = item.user_cool.toString();
            // One CommentHolder per bind carries this row's id and type. It becomes the tag of the
            // comment text here and of the type's comment button in the helper, so
            // CommentsListener knows which item to open.
            CommentHolder obj_comment = new CommentHolder();
            obj_comment.temp_object_type = object_type;
            obj_comment.temp_photo_id = object_id;
            holder_item.commenti.setTag(obj_comment);
            holder_item.commenti.setOnClickListener(new CommentsListener());
            
            // Only event rows update the static views-counter reference.
            if(type == "event")
            {
                curr_visualizzazioni = holder_item.visualizzazioni;
            }
            
            // The photo's tag holds the holder so ItemDetailListener can reach this row's comment,
            // cool and button views when a photo is opened.
            holder_item.photo.setTag(holder_item);
            // Uses the four-argument listener, so the photo URL and orientation stay empty. type
            // is "photo", "event" or "offer" and selects the detail screen.
            holder_item.photo.setOnClickListener(
                new ItemDetailListener(type, object_id, object_type, item.object_title));
            
            // The avatar and the name both open the user info screen for the entry's subject id.
            holder_item.avatar.setOnClickListener(new UserInfoListener(activity, String.valueOf(item.subject_id), null, null));
            holder_item.user.setOnClickListener(new UserInfoListener(activity, String.valueOf(item.subject_id), null, null));  
            
            // Share data is a single string: URL, type, QR details and id joined by "<>".
            // DialogOnClickListener reads it back with getTag().toString().
            holder_item.bottone_share.setTag(image_url+"<>"+object_type+"<>"+item.qr_details+"<>"+object_id);
            holder_item.bottone_share.setOnClickListener(new ShareFlowOnClickListener(activity));
            
            // The shown count goes through manageNum, while the raw count below decides whether
            // the box gets a listener.
            String manageNumCools = item.object_cools.toString();
            holder_item.cools.setText(graph.manageNum(manageNumCools));
        
            // Tag read by PhotoActionListener: type, id and an action name joined by "<>".
            holder_item.box_cool.setTag(object_type+"<>"+object_id+"<>get-coolers<>"+holder_item.cools);
            // The coolers listener is attached only when the count is positive.
            if(Integer.parseInt(item.object_cools)>0)
            {
                holder_item.box_cool.setOnClickListener(
                    new PhotoActionListener(activity));
            }
            
            // Event and photo rows also wire the path button with the six-argument listener, which
            // passes the photo URL and orientation. Offer rows leave the path button untouched.
            if(type == "event")
            {
                GetEvent(user_cool_flag, obj_comment, pos);
                holder_item.bottone_path.setEnabled(true);
                holder_item.bottone_path.setOnClickListener(
                         new ItemDetailListener("paths",object_id, object_type, item.object_title,item.photo_url,item.image_orientation));
                
            }
            else if(type == "offer")
            {
                GetOffer(user_cool_flag, obj_comment, pos);
            }
            else
            {
                GetPhoto(user_cool_flag, obj_comment, pos);
                holder_item.bottone_path.setEnabled(true);
                holder_item.bottone_path.setOnClickListener(
                        new ItemDetailListener("paths",object_id, object_type, item.object_title,item.photo_url,item.image_orientation));
            }   
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo ItemCommonFields (" + e.toString() + ")");
            e.printStackTrace();
        }
    }
    
    /**
     * Shows the event-only parts (type label, views, participants, photo buttons) and hides the
     * photo and offer parts, because a recycled view may carry another type's visibility. Sets the
     * cool button's text and background from user_cool_flag, shows the map when an upload city
     * exists, and fills in the date and counters.
     */
    private void GetEvent(String user_cool_flag, CommentHolder obj_comment, int pos)
    {
        try
        {
            holder_item.label_type_item.setBackgroundDrawable
                (label_type_event);
            holder_item.label_type_item.setVisibility(View.VISIBLE);
            holder_item.label_type_item.setText(R.string.circle_event_str);
            holder_item.container_button_cities_tags.setVisibility(View.GONE);
            holder_item.box_see.setVisibility(View.GONE);
            holder_item.box_pin.setVisibility(View.GONE);            
            holder_item.gmap.setVisibility(View.GONE);
            holder_item.accepts_offer.setVisibility(View.GONE);
            holder_item.visualizzazioni.setVisibility(View.VISIBLE);
            holder_item.partecipanti.setVisibility(View.VISIBLE);
            holder_item.data_post.setVisibility(View.VISIBLE);
            holder_item.cont_nameuser.setBackgroundDrawable(label_name_user_no_radius);
            holder_item.bottoni_evento_offerta.setVisibility(View.GONE);
            // "1" shows the orange uncool style; any other value shows the normal cool style.
            if(user_cool_flag.equals("1"))
            {
                Drawable res_orange = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
                holder_item.bottone_cool_foto.setBackgroundDrawable(res_orange);
                holder_item.bottone_cool_foto.setText(R.string.uncool);
            }
            else
            {
                Drawable res = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item_selector);
                holder_item.bottone_cool_foto.setBackgroundDrawable(res);
                holder_item.bottone_cool_foto.setText(R.string.cool);
            }
            holder_item.bottoni_foto.setVisibility(View.VISIBLE);
            // The map is shown only for a non-empty city, and gmap was hidden above, so a recycled
            // row with no city stays hidden. A null city throws inside this inner try, which logs
            // the error and lets the rest of the event binding continue.
            String upload_city = null;
            try
            {
                if(activity != null)
                {
                    upload_city = item.upload_city.toString();
                    if(upload_city != null && !upload_city.isEmpty())
                    {
                        holder_item.gmap.setVisibility(View.VISIBLE);
                        Picasso.with(activity)
                        .load(item.map_upload_img_url.toString())
                        .noFade()
                        .into(holder_item.gmap,new PicassoCallbackOne(holder_item.gmap, holder_item.progressBar,true));
                    }
                }
            } 
            catch (Exception ex)
            {
                Log.e(TAG, ex.toString());
            }
            // upload_date is read as seconds. Appending "000" turns it into milliseconds, so
            // "1400000000" becomes 1400000000000. A null field gives "null000", which throws
            // NumberFormatException into the outer catch.
            calend.setTimeInMillis(Long.valueOf(item.upload_date+"000"));
            holder_item.data_post.setText(label_event_offer+formatter.format(calend.getTime()));
            // Exactly 1 uses the singular label; any other number, 0 included, uses the plural.
            if(Integer.parseInt(item.attended_users)==1)
            {
                holder_item.partecipanti.setText(item.attended_users +" "+ label_partecipante);
            }
            else
            {
                holder_item.partecipanti.setText(item.attended_users +" "+ label_partecipanti);
            }
            // 0 and counts above 1 use the plural label; 1 and any negative value use the
            // singular.
            if((Integer.parseInt(item.views)==0) || (Integer.parseInt(item.views)>1))
            { 
                holder_item.visualizzazioni.setText(item.views +" "+ label_visualizzazioni);
            }
            else
            {
                holder_item.visualizzazioni.setText(item.views +" "+ label_visualizzazione);
            }
            // The keyed tags store the cool state that MakeCool reads. On event rows the visible
            // button is bottone_cool_foto, and it also gets the untagged Object array of count
            // text and box that CoolListener reads.
            holder_item.bottone_cool.setTag(holder_item.bottone_cool.getId(),user_cool_flag);
            holder_item.bottone_cool_foto.setTag(holder_item.bottone_cool_foto.getId(),user_cool_flag);
            
            Object[] aryObjTag = { holder_item.cools, holder_item.box_cool };
            holder_item.bottone_cool_foto.setTag(aryObjTag);
            // CoolListener captures type, id and pos now, because the shared fields change with
            // the next bind.
            holder_item.bottone_cool_foto.setOnClickListener(
                                            new CoolListener(object_type,object_id, pos));
            holder_item.bottone_commenta_foto.setTag(obj_comment);
            holder_item.bottone_commenta_foto.setOnClickListener(new CommentsListener());
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo GetEvent (" + e.toString() + ")");
            e.printStackTrace();
        }
    }
    
    /**
     * Shows the offer label, the accepted count and the offer button row, and hides the photo,
     * event and map parts. Offers use bottone_cool and bottone_commenta instead of the photo
     * buttons.
     */
    private void GetOffer(String user_cool_flag, CommentHolder obj_comment, int pos)
    {
        try
        {
            holder_item.label_type_item.setBackgroundDrawable
                (label_type_offer);
            holder_item.label_type_item.setText(R.string.circle_offer_str);
            holder_item.label_type_item.setVisibility(View.VISIBLE);
            holder_item.container_button_cities_tags.setVisibility(View.GONE);
            holder_item.box_see.setVisibility(View.GONE);
            holder_item.box_pin.setVisibility(View.GONE);
            holder_item.data_post.setVisibility(View.VISIBLE);
            holder_item.gmap.setVisibility(View.GONE);
            holder_item.accepts_offer.setVisibility(View.VISIBLE);
            holder_item.visualizzazioni.setVisibility(View.GONE);
            holder_item.partecipanti.setVisibility(View.GONE);
            holder_item.cont_nameuser.setBackgroundDrawable(label_name_user_no_radius);
            holder_item.bottoni_foto.setVisibility(View.GONE);
            // The offer button row is hidden here and shown again after the cool style is set, so
            // it ends up visible.
            holder_item.bottoni_evento_offerta.setVisibility(View.GONE);
            if(user_cool_flag.equals("1"))
            {
                Drawable res_orange = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
                holder_item.bottone_cool.setBackgroundDrawable(res_orange);
                holder_item.bottone_cool.setText(R.string.uncool);
            }
            else
            {
                Drawable res = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item_selector);
                holder_item.bottone_cool.setBackgroundDrawable(res);
                holder_item.bottone_cool.setText(R.string.cool);
            }
            holder_item.bottoni_evento_offerta.setVisibility(View.VISIBLE);
            // Uses the same seconds-to-milliseconds conversion as GetEvent, with the event/offer
            // date prefix.
            calend.setTimeInMillis(Long.valueOf(item.upload_date+"000"));
            holder_item.data_post.setText(label_event_offer+formatter.format(calend.getTime()));
            // Exactly 1 accepted offer uses the singular label; other counts use the plural.
            if(Integer.parseInt(item.accepting_users)==1)
            {
                holder_item.accepts_offer.setText(item.accepting_users +" "+ label_offerta_accettata);
            }
            else
            {
                holder_item.accepts_offer.setText(item.accepting_users +" "+ label_offerte_accettate);
            }
            // The keyed tag holds the cool state for MakeCool, and the plain tag holds the count
            // text and box for CoolListener. For offers both tags live on bottone_cool.
            holder_item.bottone_cool.setTag(holder_item.bottone_cool.getId(),user_cool_flag);
            Object[] aryObjTag = { holder_item.cools, holder_item.box_cool };
            holder_item.bottone_cool.setTag(aryObjTag);
            holder_item.bottone_cool.setOnClickListener(
                                            new CoolListener(object_type,object_id, pos));
            holder_item.bottone_commenta.setTag(obj_comment);
            holder_item.bottone_commenta.setOnClickListener(new CommentsListener());
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo GetOffer (" + e.toString() + ")");
            e.printStackTrace();
        }
    }
    
    /**
     * Binds a photo row: shows the see, pin and city/tag parts and hides the type label and the
     * event/offer parts. Fills in the date without a prefix and the see and pin counters via
     * manageNum. Each box or button gets a listener only when its count or array is non-empty;
     * otherwise its listener is removed, so a recycled row does not keep another photo's handler.
     */
    private void GetPhoto(String user_cool_flag, CommentHolder obj_comment, int pos )
    {
        try
        {
            holder_item.data_post.setVisibility(View.VISIBLE);
            holder_item.box_see.setVisibility(View.VISIBLE);
            holder_item.box_pin.setVisibility(View.VISIBLE);
            holder_item.data_post.setVisibility(View.VISIBLE);
            holder_item.container_button_cities_tags.setVisibility(View.VISIBLE);
            holder_item.label_type_item.setVisibility(View.GONE);
            holder_item.accepts_offer.setVisibility(View.GONE);
            holder_item.visualizzazioni.setVisibility(View.GONE);
            holder_item.partecipanti.setVisibility(View.GONE);
            holder_item.gmap.setVisibility(View.GONE);
            holder_item.cont_nameuser.setBackgroundDrawable(label_name_user);
            holder_item.bottoni_evento_offerta.setVisibility(View.GONE);     
            if(user_cool_flag.equals("1"))
            {
                Drawable res_orange = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
                holder_item.bottone_cool_foto.setBackgroundDrawable(res_orange);
                holder_item.bottone_cool_foto.setText(R.string.uncool);
            }
            else
            {
                Drawable res = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item_selector);
                holder_item.bottone_cool_foto.setBackgroundDrawable(res);
                holder_item.bottone_cool_foto.setText(R.string.cool);
            }
            holder_item.bottoni_foto.setVisibility(View.VISIBLE);
            // Unlike GetEvent, upload_city is read outside the inner try. A null city therefore
            // throws into the outer catch and the rest of the photo row is skipped.
            String upload_city = item.upload_city.toString();
            try
            {
                if(activity != null)
                {
                    if(upload_city != null && !upload_city.isEmpty())
                    {
                        holder_item.gmap.setVisibility(View.VISIBLE);
                        Picasso.with(activity)
                        .load(item.map_upload_img_url.toString())
                        .noFade()
                        .into(holder_item.gmap,new PicassoCallbackOne(holder_item.gmap, this.holder_item.progressBar,true));
                    }
                }
            } 
            catch (Exception ex)
            {
                Log.e(TAG, ex.toString());
            }
            holder_item.bottoni_foto.setVisibility(View.VISIBLE);
            // Photo dates are shown without the event/offer prefix.
            calend.setTimeInMillis(Long.valueOf(item.upload_date+"000"));
            holder_item.data_post.setText(formatter.format(calend.getTime()));    
            String manageNumSee = item.photo_see_counter.toString();
            holder_item.see_counter.setText(graph.manageNum(manageNumSee));
            String manageNumPin = item.pin_counter.toString();
            holder_item.pin_counter.setText(graph.manageNum(manageNumPin));
            holder_item.bottone_cool_foto.setTag(holder_item.bottone_cool_foto.getId(),user_cool_flag);
            Object[] aryObjTag = { holder_item.cools, holder_item.box_cool };
            holder_item.bottone_cool_foto.setTag(aryObjTag);
            holder_item.bottone_cool_foto.setOnClickListener(
                                            new CoolListener(object_type,object_id, pos));
            holder_item.bottone_commenta_foto.setTag(obj_comment);
            holder_item.bottone_commenta_foto.setOnClickListener(new CommentsListener());
            // A positive count tags the box with type, id and action name for PhotoActionListener;
            // zero or less removes the listener.
            if(Integer.parseInt(item.photo_see_counter)>0)
            {
                holder_item.box_see.setTag(object_type+"<>"+object_id+"<>get-viewers<>");
                holder_item.box_see.setOnClickListener(
                    new PhotoActionListener(activity));
            }
            else
            {
                holder_item.box_see.setOnClickListener(null);
            }
            
            if(Integer.parseInt(item.pin_counter)>0)
            {
                holder_item.box_pin.setTag(object_type+"<>"+object_id+"<>get-moovers<>");
                holder_item.box_pin.setOnClickListener(
                    new PhotoActionListener(activity));
            }
            else
            {
                holder_item.box_pin.setOnClickListener(null);
            }

            // The button text is the number of cities, for example 3 for a three-element array. An
            // empty array gets the disabled background and no listener.
            holder_item.btn_cities.setText(Integer.toString(item.photo_cities.length));
            if(item.photo_cities.length > 0)
            {
                Drawable res_city = activity.getResources().getDrawable(R.drawable.style_button_brown_selector);
                holder_item.btn_cities.setBackgroundDrawable(res_city);
                holder_item.btn_cities.setOnClickListener(
                    new TagsListener(activity, cities_type_dialog, item.photo_cities,label_all_cities));
            }
            else
            {
                holder_item.btn_cities.setOnClickListener(null);
                holder_item.btn_cities.setBackgroundDrawable(button_cities_tag_disabled);
            }
            
            // Tags follow the same rule: the count as text, plus the gray selector and a
            // TagsListener when the array is non-empty, or the disabled background when it is
            // empty.
            holder_item.btn_tags.setText(Integer.toString(item.photo_tags.length));
            if(item.photo_tags.length > 0)
            {
                Drawable res_city = activity.getResources().getDrawable(R.drawable.style_button_gray_selector);
                holder_item.btn_tags.setBackgroundDrawable(res_city);
                holder_item.btn_tags.setOnClickListener(
                    new TagsListener(activity, tags_type_dialog, item.photo_tags,label_all_tags));
            }
            else
            {
                holder_item.btn_tags.setOnClickListener(null);
                holder_item.btn_tags.setBackgroundDrawable(button_cities_tag_disabled);
            }  
        }
        catch(Exception e)
        {
            Log.e(TAG, "Errore nel metodo GetPhoto (" + e.toString() + ")");
            e.printStackTrace();
        }
    }
    
    /**
     * Per-row cool toggle. It keeps the row's type, id and position so a tap acts on that entry
     * even after the shared fields have moved on.
     */
    public class CoolListener implements View.OnClickListener
    {
        private String object_type="",object_id="";
        private int pos=0;
        
        public CoolListener(String _object_type, String _object_id,int _pos)
        {
            object_type = _object_type;
            object_id = _object_id;
            pos = _pos;
        }
        
        @Override
        public void onClick(View vista)
        {
            Log.d(TAG,"onClick");
            // These adapter-level fields name the views of the row tapped last. MakeCool keeps
            // them with its request and points them back at that row when its response arrives.
            cool_button = (Button)vista;
            // The button stays disabled until OnWSRequestComplete runs, which blocks repeat taps
            // while the request is in flight.
            cool_button.setEnabled(false);
            // The plain tag set by the type helpers: element 0 is the cool count TextView and
            // element 1 is the cool box.
            Object[] _cools = (Object[])((Button)vista).getTag();
            curr_text_view = (TextView)_cools[0];
            current_box_cool = (RelativeLayout)_cools[1];
            MakeCool(object_type,object_id, cool_button, pos);
        }
    }
    
    /**
     * Sends a cool or uncool request for one item. The button's keyed tag decides which: "0"
     * selects the cool URL and flips the tag to "1", while any other value selects the uncool URL
     * and flips it to "0". The flip happens before the request is sent. Credentials come from User
     * storage, with DeviceSM as a fallback for the device id, and everything is sent as a UTF-8
     * form POST.
     */
    private void MakeCool(String objectType, String objectID, Button cool_button, int pos)
    {
        try
        {
            // If the stored device id comes back empty, DeviceSM is asked for one. If that also
            // fails, the empty value is sent.
            String deviceId = User.GetDataWithKeyAndEncrypt(activity, "");
            if(deviceId.equals(""))
            {
                DeviceSM dev = new DeviceSM(activity);
                if(dev.GetDeviceID())
                {
                    deviceId = dev.device_id;
                } 
            }
            String authToken = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_AuthToken");
            String userId = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");
            
            String url = activity.getString(R.string.socialmatic_base_url);
            // the button tag keyed by its id holds the current cool state ("0" = not cooled)
            String do_type = cool_button.getTag(cool_button.getId()).toString();
            String new_do_type = "0";
            if(do_type.equals("0"))
            {
                url += activity.getString(R.string.make_cool_url);
                new_do_type = "1";
            }
            else
            {
                url += activity.getString(R.string.make_uncool_url);
            }  
            Log.i(TAG,"do_type:"+do_type+", url:"+url);
            
            // The tapped row's views and position are copied now, because another tap can
            // overwrite the shared fields before the response arrives. The wrapper puts these
            // copies back just before delegating.
            final Button req_button = cool_button;
            final TextView req_text_view = curr_text_view;
            final RelativeLayout req_box_cool = current_box_cool;
            final int req_position = pos;
            WebService ws = new WebService(new WebService.WebServiceCallbackInterface()
            {
                @Override
                public void OnWSRequestComplete(Result res, int status, String do_type)
                {
                    // Restoring these fields makes OnWSRequestComplete update the row that made
                    // this request, not whichever row was tapped last.
                    FlowAdapter.this.cool_button = req_button;
                    curr_text_view = req_text_view;
                    current_box_cool = req_box_cool;
                    curr_position = req_position;
                    callback.OnWSRequestComplete(res, status, do_type);
                }

                @Override
                public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id)
                {
                    // Flow results are only passed through; this adapter's handler for them does
                    // nothing.
                    callback.OnWSFlowRequestComplete(array_flow, status, action, action_id);
                }
            }, activity);
            // Form fields of the POST: token, device id, user id, object type and object id.
            ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
            name_value_pairs.add(new BasicNameValuePair("authtoken", authToken));
            name_value_pairs.add(new BasicNameValuePair("deviceID", deviceId));
            name_value_pairs.add(new BasicNameValuePair("userID", userId));
            name_value_pairs.add(new BasicNameValuePair("objectType",objectType));
            name_value_pairs.add(new BasicNameValuePair("objectID", objectID));
            cool_button.setTag(cool_button.getId(),new_do_type);
            
            // Set here as well; the callback wrapper sets it again from req_position when the
            // response arrives.
            curr_position = pos;
                                    
            // WebService receives the state read before the tag was flipped.
            ws.SetDoType(do_type);
            ws.SetActionType("Cool_Request");
            
            try 
            {
                // The platform always supports UTF-8, so this catch only logs.
                ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
            } 
            catch (UnsupportedEncodingException e) 
            {
                Log.d(TAG,"SetEntity");
            }
            // The URL and the HTTP method are passed as the two execute arguments.
            ws.execute(new String[] {url, "POST"});      
        }
        catch(Exception e)
        {
            Log.e(TAG,"Errore nel metodo MakeCool ("+e.toString()+")");
        }
    }
    
    /**
     * Handles a cool or uncool response. Only status 200 changes the row. A do_type of "1" (case
     * ignored) shows the uncool style and marks the entry as cooled; any other value shows the
     * cool style and marks it as not cooled. The new count from res replaces the text and the
     * entry's object_cools, so later binds of that position show it. The button is enabled again
     * whatever the status, unless an exception is thrown first.
     */
    @Override
    public void OnWSRequestComplete(Result res, int status, String do_type) 
    {  
        try
        {
            Log.d(TAG,"status: "+status+", do_type:"+do_type+", curr_text_view:"+curr_text_view.getText());
            if(status==200)
            {
                // MakeCool's wrapper restored curr_position, so this is the entry that made the
                // request.
                Flow item_curr = data.get(curr_position);
                
                Drawable ris;
                int cools_num = Integer.parseInt(res.numOfCool);
                
                if(do_type.equalsIgnoreCase("1"))
                {
                    ris = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
                    cool_button.setBackgroundDrawable(ris);
                    cool_button.setText(R.string.uncool);
                    item_curr.user_cool = "1";
                }
                else 
                {
                    // The not-cooled style here is the plain item drawable, not the selector that
                    // the type helpers use.
                    ris= activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item);
                    cool_button.setBackgroundDrawable(ris);
                    cool_button.setText(R.string.cool);
                    item_curr.user_cool = "0";   
                }
                
                curr_text_view.setText(String.valueOf(cools_num));
                // For example, numOfCool "3" sets the text to 3 and attaches a coolers listener to
                // the box, while "0" removes the listener.
                if(cools_num  > 0)
                {
                    current_box_cool.setOnClickListener(
                        new PhotoActionListener(activity));
                }
                else
                {
                    current_box_cool.setOnClickListener(null);
                }
                item_curr.object_cools = res.numOfCool;
            }
            cool_button.setEnabled(true);
        }
        catch(Exception e)
        {   
            Log.e(TAG, "Errore nel metodo OnWSRequestComplete (" + e.toString() + ")");
        } 
    }
    
    /**
     * Flow list responses get no handling in this adapter.
     */
    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
        
    }
    
    
    /**
     * Opens a screen for one entry by type: "photo" opens photo detail, "paths" the map, "event"
     * event detail and "offer" offer detail; any other type does nothing. The four-argument
     * constructor leaves the photo URL and orientation as empty strings.
     */
    private class ItemDetailListener implements View.OnClickListener
    {
        private String type="photo", item_id="", object="", titolo= "", url_photo="", orientation="";
        
        public ItemDetailListener(String _type, String _item_id, String _object, String _titolo)
        {
            type = _type;
            item_id = _item_id;
            object = _object;
            titolo = _titolo;
        }
        
        public ItemDetailListener(String _type, String _item_id, String _object, String _titolo, String url_photo, String orientation)
        {
            type = _type;
            item_id = _item_id;
            object = _object;
            titolo = _titolo;
            this.url_photo = url_photo;
            this.orientation = orientation;
        }
        
        @Override
        public void onClick(View vista)
        {    
            try
            {
                Log.d(TAG,"onClick ItemDetailListener");
                if(type.equals("photo"))
                {
                    // Reads the ViewHolder that ItemCommonFields stored on the photo view, so this
                    // branch needs the clicked view to be that photo.
                    ViewHolder holder = (ViewHolder) vista.getTag();
                    
                    //gli passo il riferimento del cool
                    num_comments_flow = holder.commenti;
                    box_cools_flow = holder.box_cool;
                    text_cools_flow = holder.cools;
                    btn_cool_flow = holder.bottone_cool_foto;
                    
                    Intent intent = new Intent(activity, PhotoDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", item_id);
                    bundle.putString("object_type", object);
                    bundle.putString("titolo", titolo);
                    bundle.putString("photo_url", url_photo);
                    bundle.putString("orientation", orientation);
                    
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    // Passing 0 for both resources turns off the enter and exit animations.
                    activity.overridePendingTransition(0, 0);
                }
                else if(type.equals("paths"))
                {
                    
                    // The path button is kept in the static field and disabled before the map
                    // screen starts.
                    curr_btn_path = (Button)vista;
                    vista.setEnabled(false);//prevents multiple taps
                    Intent intent = new Intent(activity, MapFlowActivity.class);
                    // Only the map screen is started with the NEW_TASK flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", item_id);
                    bundle.putString("object_type", object);
                    bundle.putString("titolo", titolo);
                    bundle.putString("photo_url", url_photo);
                    bundle.putString("orientation", orientation);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
                else if(type.equals("event"))
                {
                    // Event and offer screens receive only the id, type and title.
                    Intent intent = new Intent(activity, EventDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", item_id);
                    bundle.putString("object_type", object);
                    bundle.putString("titolo", titolo);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
                else if(type.equals("offer"))
                {
                    Intent intent = new Intent(activity, OfferDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", item_id);
                    bundle.putString("object_type", object);
                    bundle.putString("titolo", titolo);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            }
            catch(Exception e)
            {
                Log.e(TAG, "Errore nel metodo ItemDetailListener ("+e.toString()+")");
            } 
        }
    }
    
    /**
     * Opens the comments screen for the row whose CommentHolder is the tapped view's tag. The id
     * and type are written into static fields of FlowCommentsActivity before the screen starts.
     * The id also goes as the "photo_id" extra, with "from" set to "FlowAdapter". The screen is
     * started for a result with request code 100, and the tapped view is kept in
     * current_btn_comment.
     */
    private class CommentsListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {  
                // The view is disabled first so a second tap cannot start another comments screen.
                v.setEnabled(false);

                comments_holder = (CommentHolder) v.getTag();   

                FlowCommentsActivity.m_photo_id = comments_holder.temp_photo_id;
                FlowCommentsActivity.comment_type = comments_holder.temp_object_type;
                Intent i = new Intent(activity,FlowCommentsActivity.class);
                i.putExtra("photo_id", ""+comments_holder.temp_photo_id);
                i.putExtra("from", "FlowAdapter");
                activity.startActivityForResult(i,100);
                current_btn_comment = v;
                activity.overridePendingTransition(0, 0);
            }
            catch(Exception e)
            {
                Log.e(TAG, "Errore nel metodo CommentsListener ("+e.toString()+")");
            }
        }
    }
    
    /**
     * Shows a single-choice dialog of share targets for one row. The clicked share button's tag
     * carries the row's share string.
     */
    private class ShareFlowOnClickListener implements View.OnClickListener
    {

        /**
         * Activity passed in by the caller; inside this class it shadows the adapter's own
         * activity field.
         */
        Activity activity;
        public ShareFlowOnClickListener(Activity activity)
        {
            this.activity = activity;
        }
        @Override
        public void onClick(final View v)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
            
            builder.setTitle("Share via");
            builder.setCancelable(true);
            builder.setIcon(android.R.drawable.ic_menu_more);
           
            // Names and icons must stay in the same order. Index 0 is the first service and index
            // 1 the second, and DialogOnClickListener maps the chosen index the same way.
            String[] providerNames = 
            {
                activity.getResources().getString(R.string.share_facebook),
                activity.getResources().getString(R.string.share_twitter),
            }; 
            
            // Item 0 starts checked, and each pick runs DialogOnClickListener with the share
            // button.
            builder.setSingleChoiceItems(
                    new CustomShareButtonAdapter(activity, providerNames, 
                        new int[]
                        {   
                           
                            R.drawable.facebook,
                            R.drawable.twitter
                        }), 0, new DialogOnClickListener(v));
           
            AlertDialog dialog = builder.create();
            
            dialog.show();
            
        }
        
      
        /**
         * Runs the matching share listener with the share button's tag string and the dialog,
         * calling its onClick directly with that same button.
         */
        private class DialogOnClickListener implements DialogInterface.OnClickListener {

            private View view;

            public DialogOnClickListener(View v) {
                this.view = v; 
            } 
            
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // Indexes 0 and 1 match the two entries built in onClick.
                if (item==0)
                {
                    //Share via facebook
                    new FacebookOnClickListener(activity,view.getTag().toString(),dialog).onClick(view);
                    
                }
                else if (item==1)
                {
                    //Share via Twitter
                    new TwitterOnClickListener(activity,view.getTag().toString(),dialog).onClick(view);
                    
                }
                else if (item==2)
                {
                    //Suggest on Socialmatic
                    new SuggestOnSocialmaticClickListener(activity,view.getTag().toString(),dialog).onClick(view);
                    
                }
            }
        };
    }
    
    /**
     * Item id and type that a comment view needs. ItemCommonFields sets it as the view's tag and
     * CommentsListener reads it.
     */
    public static class CommentHolder
    {
        public String temp_photo_id;
        public String temp_object_type;
    }
    
    /**
     * Per-row cache of child views, filled by GenerateHolder and stored both as the row's tag and
     * as the photo's tag.
     */
    static class ViewHolder
    {
        ImageView photo;
        ImageView avatar;
        TextView titolo;
        TextView user;
        TextView data_post;
        TextView commenti;
        TextView cools;
        TextView see_counter;
        TextView pin_counter;
        RelativeLayout box_cool;
        ImageButton bottone_share;
        Button bottone_cool;
        Button bottone_commenta;
        TextView label_type_item;
        LinearLayout bottoni_evento_offerta;
        RelativeLayout cont_view_message;
        RelativeLayout progressBar;
        TextView miglia;
        TextView partecipanti;
        TextView visualizzazioni;
        TextView accepts_offer;
        Button bottone_commenta_foto;
        Button bottone_cool_foto;
        Button bottone_path;
        ImageView qrcode;
        Button btn_cities;
        Button btn_tags;
        Button button_cities;
        Button button_tags;
        TextView viewAllComment;
        LinearLayout cont_nameuser;
        RelativeLayout box_see, box_pin;
        ImageView gmap;
        LinearLayout bottoni_foto;
        View line_info_add;
        LinearLayout container_button_cities_tags;
        TextView label_cool_view;
    }
}
