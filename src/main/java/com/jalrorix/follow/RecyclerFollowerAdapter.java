/*
 * Binds followers to a RecyclerView as one row each, plus a trailing footer row when the list is
 * non-empty. A row shows a Picasso-loaded avatar, account type, nickname and status, and wires
 * three taps: the row opens user info through UserInfoListener, the follow button toggles
 * following through FollowUnfollowListener, and the message button opens NewMessageView. The
 * footer is a loading view until footerRemoved is set, by removeFooter or by a one-follower list,
 * and then becomes a plain spacer. getItemCount, getItemViewType and onCreateViewHolder all rely
 * on that flag and on the footer being the last position.
 */
package com.jalrorix.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Follower;
import com.jalrorix.listeners.FollowUnfollowListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.messages.NewMessageView;
import com.jalrorix.socialmatic_mob.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Calendar;

public class RecyclerFollowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RecyclerFollowerAdapter";

    // Data
    private ArrayList<Follower> data            = new ArrayList<Follower>();
    private LayoutInflater layout_inflater      = null;
    private static final int TYPE_FOOTER        = 0;
    private static final int TYPE_ITEM          = 1;
    private static final int TYPE_FOOTER_NOT_TOOLBAR   = 2;

    /**
     * Once true it is never reset in this class; it decides whether the last position gets the
     * loader layout or the spacer layout.
     */
    private boolean footerRemoved    = false;
    private Activity activity;
    private static final int dimensione_gmap = 100;

    // Data View
    private  Calendar calend;
    /**
     * Overwritten on each bind, so it holds whichever row was bound last. Click handlers take
     * their values from copies captured at bind time or from view tags, not from this field.
     */
    private  Follower item;   // Item attivo
    private int type_account;
    private float density;
    private Graphics graph;
    private Typeface lucidaRegular,lucidaBold, tahoma;
    /**
     * Applied to both the bundled avatar and the remote photo loads, so every avatar gets the same
     * rounded corners.
     */
    private Transformation mTransformation;


    /**
     * Resource ids copied into fields; the follow logic below swaps these ids rather than the
     * resources themselves.
     */
    private int
            account_photo_1,
            account_photo_2,
            account_photo_3,
            button_add_follow_selector,
            button_add_follow_check_selector,
    unfollow_url,
    add_follow_url,
    account_type_personal_str,
    account_type_business_str;

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to it show up on the
     * next bind. Fonts are loaded from assets once here and reused for every row.
     */
    public RecyclerFollowerAdapter(Activity activity, ArrayList<Follower> data){

        this.activity   = activity;

        this.data       = data;
        density         = activity.getResources().getDisplayMetrics().density;

        // Data
        calend = Calendar.getInstance();
        graph       = new Graphics(activity);

        lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
        lucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
        tahoma = Typeface.createFromAsset(activity.getAssets(),"fonts/Tahoma.ttf");

        // Variabili a seconda del tipo
        account_photo_1 = R.drawable.account_photo_1;
        account_photo_2 = R.drawable.account_photo_2;
        account_photo_3 = R.drawable.account_photo_3;

        button_add_follow_selector  = R.drawable.button_add_follow_selector;
        button_add_follow_check_selector = R.drawable.button_add_follow_check_selector;

        unfollow_url = R.string.unfollow_url;
        add_follow_url = R.string.add_follow_url;

        account_type_personal_str = R.string.account_type_personal_str;
        account_type_business_str = R.string.account_type_business_str;

        // Serve a PICASSO per effettuare la trasformazione da SQUADRA a CERCHIO
        mTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(80.0F)
                .oval(false)
                .build();


    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each footer type is created only when footerRemoved agrees with it; any other
        // combination falls through to return null.
        if(viewType == TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._fragment_item_follower, parent, false);
            RecyclerItemFollowerViewHolder viewHolder= RecyclerItemFollowerViewHolder.newInstance(view);
            return viewHolder;

        } else if(viewType == TYPE_FOOTER && !footerRemoved){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._loader_footer_with_viewstub, parent, false);
            RecyclerFooterFollowerViewHolder viewHolder= new RecyclerFooterFollowerViewHolder(view);
            return viewHolder;

        } else if(viewType == TYPE_FOOTER_NOT_TOOLBAR && footerRemoved){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._empty_space_menu_bottom_app, parent, false);
            RecyclerFooterFollowerViewHolderNoProgress viewHolder= new RecyclerFooterFollowerViewHolderNoProgress(view);
            return viewHolder;

        }

        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof RecyclerItemFollowerViewHolder) {
            RecyclerItemFollowerViewHolder holder = (RecyclerItemFollowerViewHolder) viewHolder;
            // position indexes data directly because the footer is always the last position, after
            // every follower.
            item = data.get(position);

            // Photo
            String photo_image_url = item.photo_profile_url;

            // Notifica (se nuovo follower)
            if(item.mitigated!=null){
                if(item.mitigated.equals("0")) // la utilizo come NEW
                    holder.getNew_follower_badge().setVisibility(View.VISIBLE);
                else
                    holder.getNew_follower_badge().setVisibility(View.GONE);
            }
            else{
                holder.getNew_follower_badge().setVisibility(View.GONE);
            }


            // Type user
            if(item.user_type.equals("Personal")) type_account=account_type_personal_str;
            else if(item.user_type.equals("Business")) type_account=account_type_business_str;
            else type_account=0;

            if(type_account!=0) holder.getUser_type().setText(type_account); else holder.getUser_type().setText("");
            graph.SetFontRunOnce(holder.getUser_type(),-1,lucidaRegular,"setpaint");
            // Nickname
            holder.getDisplay_name().setText(item.nickname);
            graph.SetFontRunOnce(holder.getDisplay_name(), -1, lucidaBold, "setpaint");

            // Listener
            holder.getFollower_item().setOnClickListener(
                    new UserInfoListener(activity, item.user_id, item.notification_id, holder.getNew_follower_badge()));

            // Status
            holder.getStatus().setText(item.status);
            graph.SetFontRunOnce(holder.getStatus(), -1, tahoma, "setpaint");

            // Photo
            try {
                // An empty or null URL selects a bundled avatar by gender: "M" gives account_photo_3,
                // "W" gives account_photo_1, and anything else, including null, gives account_photo_2.
                if (photo_image_url == null || photo_image_url.equals("")) {
                    int avatar_locale = account_photo_2;
                    if(item.gender != null) {
                        if (item.gender.equalsIgnoreCase("M"))
                            avatar_locale = account_photo_3;
                        else if(item.gender.equalsIgnoreCase("W"))
                            avatar_locale = account_photo_1;
                    }

                    // Both loads attach a PicassoCallback holding the row's progress bar, so it
                    // runs for bundled and remote images alike.
                    Picasso.with(activity).load(avatar_locale)
                            .noFade()
                            .transform(mTransformation)
                            .into(holder.getPhoto_image(), new PicassoCallback(holder.getPhoto_image(), holder.getProgressBar()));
                } // locale
                else
                {
                    Picasso.with(activity).load(photo_image_url)
                            .noFade()
                            .transform(mTransformation)
                            .into(holder.getPhoto_image(), new PicassoCallback(holder.getPhoto_image(), holder.getProgressBar()));

                }


                // Bottone Follow

                activity.getResources();

                String userIDShowed = item.user_id;

                int typeServiceToCall =add_follow_url;
                int drawableToSetPositive = button_add_follow_check_selector;
                int drawableToSetNegative = button_add_follow_selector;


                int complementTypeServiceToCall =unfollow_url;
                int complementDrawableToSetPositive = button_add_follow_selector;
                int complementDrawableToSetNegative = button_add_follow_check_selector;

                String wsFollowUnFollowParameter = "userIDToFollow";
                String wsComplementFollowUnFollowParameter = "userIDToUnfollow";

                // Only the string "true" counts as followed. A followed user shows the check
                // drawable, and a tap calls unfollow_url with "userIDToUnfollow". Otherwise the
                // add drawable is shown, and a tap calls add_follow_url with "userIDToFollow". The
                // defaults above match the second case, which is why the else branch leaves the
                // parameter names as they are.
                if ("true".equals(item.already_followed)) {

                    drawableToSetPositive=button_add_follow_check_selector;
                    drawableToSetNegative=button_add_follow_selector;

                    typeServiceToCall = unfollow_url;
                    complementTypeServiceToCall = add_follow_url;
                    wsFollowUnFollowParameter = "userIDToUnfollow";
                    wsComplementFollowUnFollowParameter = "userIDToFollow";

                } else {

                    drawableToSetPositive=button_add_follow_selector;
                    drawableToSetNegative=button_add_follow_check_selector;

                    typeServiceToCall = add_follow_url;
                    complementTypeServiceToCall = unfollow_url;
                }

                holder.getFollow_btn().setBackgroundResource(drawableToSetPositive);

                //Listener
                holder.getFollow_btn().setOnClickListener(new FollowUnfollowListener(activity, typeServiceToCall, userIDShowed, holder.getFollow_btn(), drawableToSetNegative,
                        complementTypeServiceToCall, drawableToSetPositive, wsFollowUnFollowParameter, wsComplementFollowUnFollowParameter, data, position));


                // Button -> Message

                ArrayList<String> parametersTag = new ArrayList<String>();
                parametersTag.add(item.user_id);
                parametersTag.add(item.nickname);
                parametersTag.add(item.display_name);
                parametersTag.add(item.gender);
                parametersTag.add(photo_image_url);

                holder.getMessage_btn().setTag(parametersTag);
                holder.getMessage_btn().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<String> parametri = (ArrayList<String>)v.getTag();

                        Intent intent = new Intent(activity, NewMessageView.class);
                        Bundle bundle = new Bundle();

                        // These indices must match the order built into parametersTag; nickname
                        // and display name sit at 1 and 2, not in bundle order.
                        bundle.putString("user_id",parametri.get(0));
                        bundle.putString("display_name",parametri.get(2));
                        bundle.putString("nickName",parametri.get(1));
                        bundle.putString("user_gender",parametri.get(3));
                        bundle.putString("photo_profile_url",parametri.get(4));

                        intent.putExtras(bundle);
                        activity.startActivity(intent);

                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                    }  });



            }
            catch(Exception ex){
                // A failure in photo or button setup is only logged, leaving the row partly bound;
                // the text fields above are already set.
                ex.printStackTrace();
                Log.e(TAG, ex.toString());
            }
        }

        else if (viewHolder instanceof RecyclerFooterFollowerViewHolder) {
            RecyclerFooterFollowerViewHolder holder = (RecyclerFooterFollowerViewHolder) viewHolder;
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty data gives 0 rows and no footer; otherwise there is one extra row for the
        // footer. For example, 5 followers give 6 rows with the footer at position 5.
        return data == null ? 0 :data.isEmpty() ? data.size() : data.size()+1;
    }

    @Override
    public int getItemViewType(int position) {

        int_viewtype:{

            int viewType = TYPE_ITEM; // Inizialmente viene forzato

            // getItemCount()-1 == 1 means exactly one follower. Position 0 is then an item and
            // footerRemoved is set here, so the footer at position 1 is next typed
            // TYPE_FOOTER_NOT_TOOLBAR and inflated as a spacer.
            if(position==0 && getItemCount()-1 ==1) {
                viewType = TYPE_ITEM;
                footerRemoved = true;

            }
            else {

                // Only the last position can be a footer; every other position stays TYPE_ITEM.
                if (isPositionFooter(position) && !footerRemoved) { // Ultimo elemento e footer non rimosso
                    viewType = TYPE_FOOTER;
                } else if (isPositionFooter(position) && footerRemoved) { // Ultimo elemento e footer rimosso
                    viewType = TYPE_FOOTER_NOT_TOOLBAR;
                }
            }

            return viewType;

        }
    }

    private boolean isPositionFooter(int position) {
        return position == getItemCount() - 1;
    }


    /**
     * Marks the last position as changed so RecyclerView rebinds it. The flag set right after is
     * read when that position's type is next requested, which swaps the loader for the spacer
     * layout.
     */
    public void removeFooter(){
        // With no rows there is no footer to replace, so the flag is left unset.
        if(getItemCount()>0){
            notifyItemRangeChanged((getItemCount() -1), 1);
            footerRemoved = true;
        }
    }

    // -----------------------------------------------------------// Classe View Holder Footer
    // -----------------------------------------------------------//
    private class RecyclerFooterFollowerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerFooterFollowerViewHolder(View itemView) {
            super(itemView);
        }
    }

    // -----------------------------------------------------------// Classe View Holder Footer
    // -----------------------------------------------------------//
    private class RecyclerFooterFollowerViewHolderNoProgress extends RecyclerView.ViewHolder {


        public RecyclerFooterFollowerViewHolderNoProgress(View itemView) {
            super(itemView);
        }
    }



}
