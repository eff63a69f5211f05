/*
 * Binds a list of Following entries to RecyclerView rows that show each user's avatar, nickname,
 * account type and status, with a footer row after the list. getItemCount reports one extra
 * position past the data whenever the list is non-empty. getItemViewType maps that last position
 * to a loader footer until removeFooter sets footerRemoved, and to a spacer footer after that.
 * onCreateViewHolder inflates the layout for the type, and onBindViewHolder fills item rows and
 * wires the row, follow button and message button to their listeners. The data list is held by
 * reference and handed, with each row's position, to FollowUnfollowListener.
 */
package com.jalrorix.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorix.callbacks.PicassoCallback;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.Following;
import com.jalrorix.listeners.FollowUnfollowListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.messages.NewMessageView;
import com.jalrorix.socialmatic_mob.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Calendar;

public class RecyclerFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; the two
     * footer types only ever occur at the last position.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER_NOT_TOOLBAR = 2;
    private static final String TAG = "RecyclerFollowingAdapter";
    /**
     * Same list object the caller passed in, not a copy, so the caller's changes show up at the
     * next count or bind.
     */
    private ArrayList<Following> data;
    private static final int dimensione_gmap = 100;
    private Activity activity;

    private Calendar calend;
    private Graphics graph;
    private Typeface lucidaRegular, lucidaBold, tahoma;
    private int account_photo_1, account_photo_2, account_photo_3;
    private int  icon_follow_press, icon_follow, icon_message;
    private int button_add_follow_selector,button_add_follow_check_selector;
    private int unfollow_url, add_follow_url;
    private int account_type_personal_str, account_type_business_str;

    private float density;
    /**
     * Pixel size from the 100 dp constant scaled by screen density, e.g. density 2.0 gives 200 px;
     * the cast truncates any fraction.
     */
    private int qr_dim;

    private Transformation mTransformation;

    /**
     * Entry of the row being bound, overwritten on every bind, so listeners must not read it
     * later; the message button reads its values from the view tag instead.
     */
    private Following item;
    private Drawable styleItemWhite, styleItemGray;

    /**
     * False keeps the loader footer as the last row; removeFooter sets it true so that row becomes
     * the spacer footer.
     */
    private boolean footerRemoved = false;

    /**
     * Loads the three fonts from assets and caches the resource ids and the transformation once,
     * so each bind reuses them instead of creating them again.
     */
    public RecyclerFollowingAdapter(Activity activity, ArrayList<Following> data) {
        this.activity = activity;

        this.data = data;

        density = activity.getResources().getDisplayMetrics().density;
        qr_dim = (int)((float) dimensione_gmap*density);

        calend = Calendar.getInstance();
        graph = new Graphics(activity);

        lucidaRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/LucidaGrandeRegular.ttf");
        lucidaBold = Typeface.createFromAsset(activity.getAssets(),"fonts/LucidaGrandeBold.ttf");
        tahoma = Typeface.createFromAsset(activity.getAssets(), "fonts/Tahoma.ttf");

        account_photo_1 = R.drawable.account_photo_1;
        account_photo_2 = R.drawable.account_photo_2;
        account_photo_3 = R.drawable.account_photo_3;
        icon_follow_press = R.drawable.icon_follow_press;
        icon_follow = R.drawable.icon_follow;
        icon_message = R.drawable.icon_message;
        button_add_follow_selector = R.drawable.button_add_follow_selector;
        button_add_follow_check_selector = R.drawable.button_add_follow_check_selector;
        unfollow_url = R.string.unfollow_url;
        add_follow_url = R.string.add_follow_url;
        account_type_personal_str = R.string.account_type_personal_str;
        account_type_business_str = R.string.account_type_business_str;

        // Rounded-corner transformation with an 80 dp radius, not an oval, applied to both remote
        // and bundled avatars so they share one shape.
        mTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(80)
                .oval(false)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_ITEM) {
            // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._fragment_item_following, viewGroup, false);
            vh = RecyclerItemFollowingViewHolder.newInstance(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._loader_footer_with_viewstub, viewGroup, false);
            vh = new RecyclerFooterFollowingViewHolder(view);
        }
        else if (viewType == TYPE_FOOTER_NOT_TOOLBAR && footerRemoved) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._empty_space_menu_bottom_app, viewGroup, false);
            vh = new RecyclerFooterFollowingViewHolderNoProgress(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof RecyclerItemFollowingViewHolder) {

            RecyclerItemFollowingViewHolder holder = (RecyclerItemFollowingViewHolder)viewHolder;

            // Only item positions reach here, because the last position always gets a footer
            // holder, so position stays within the data.
            item = data.get(position);

            // A missing photo URL counts as none, as an empty one does.
            String photo_image_url = item.photo_profile_url == null ? "" : item.photo_profile_url;
            // Any "https:" in the URL becomes "http:", so an address that starts with "https:" is
            // loaded with "http:" instead.
            photo_image_url = photo_image_url.replace("https:", "http:");

            // Exact, case-sensitive match picks a string resource. Any other value keeps 0, and
            // the label is then cleared so a recycled row does not keep the previous user's type.
            int type_account = 0;
            if(item.user_type.equals("Personal")){
                type_account = account_type_personal_str;
            }
            else if(item.user_type.equals("Business")){
                type_account = account_type_business_str;
            }

            if(type_account != 0) holder.getUser_type().setText(type_account); else holder.getUser_type().setText("");
            graph.SetFontRunOnce(holder.getUser_type(), -1, lucidaRegular, "setpaint");

            holder.getDisplay_name().setText(item.nickname);
            graph.SetFontRunOnce(holder.getDisplay_name(), -1, lucidaBold,  "setpaint");

            // A tap anywhere on the row goes to UserInfoListener with this user's id.
            holder.getFollowing_item().setOnClickListener( new UserInfoListener(activity, item.user_id, null, null) );
            holder.getStatus().setText(item.status);
            graph.SetFontRunOnce(holder.getStatus(), -1, tahoma,  "setpaint");

            try {
                int avatar_locale = account_photo_2;

                // An empty URL falls back to a bundled avatar. "M" gives account_photo_3, "W"
                // gives account_photo_1, and any other gender, null included, gives
                // account_photo_2. Matching ignores case.
                if (photo_image_url.equals("")) {
                    if (item.gender != null) {
                        if (item.gender.equalsIgnoreCase("M")) {
                            avatar_locale = account_photo_3;
                        } else if (item.gender.equalsIgnoreCase("W")) {
                            avatar_locale = account_photo_1;
                        }
                    } else {
                        avatar_locale = account_photo_2;
                    }

                    // The bundled avatar still goes through Picasso so it gets the same
                    // transformation, and the callback gets the row's progress bar.
                    Picasso.with(activity).load(avatar_locale).noFade().transform(mTransformation).into(holder.getPhoto_image(), new PicassoCallback(holder.getPhoto_image(), holder.getProgressBar() ) );
                }
                else {
                    photo_image_url.replace("https:", "http:");
                    Picasso.with(activity).load(photo_image_url).noFade().transform(mTransformation).into(holder.getPhoto_image(), new PicassoCallback(holder.getPhoto_image(), holder.getProgressBar() ) );
                }

                //Listener Follow and setting start image icon of follow
                int typeServiceToCall, complementTypeServiceToCall;
                String wsFollowUnFollowParameter, wsComplementFollowUnFollowParameter;
                int toTransform, complementToTransform;
                String userIDShowed = item.user_id;
                // The saved follow state decides the button background and two sets of values: the
                // action for the current state and its opposite, each with a background and a
                // request parameter name. Only the exact string "true" counts as followed; null or
                // any other value takes the follow branch.
                if("true".equals(data.get(position).already_followed)){
                    holder.getFollow_btn().setBackgroundResource(button_add_follow_check_selector);
                    typeServiceToCall = unfollow_url;
                    complementTypeServiceToCall = add_follow_url;
                    toTransform = button_add_follow_selector;
                    complementToTransform = button_add_follow_check_selector;
                    wsFollowUnFollowParameter = "userIDToUnfollow";
                    wsComplementFollowUnFollowParameter = "userIDToFollow";
                }
                else{
                    holder.getFollow_btn().setBackgroundResource(button_add_follow_selector);
                    typeServiceToCall = add_follow_url;
                    complementTypeServiceToCall = unfollow_url;
                    toTransform = button_add_follow_check_selector;
                    complementToTransform = button_add_follow_selector;;
                    wsFollowUnFollowParameter = "userIDToFollow";
                    wsComplementFollowUnFollowParameter = "userIDToUnfollow";
                }

                // Each bind creates a new listener, so a recycled row never keeps the previous
                // user's id or state.
                holder.getFollow_btn().setOnClickListener( new FollowUnfollowListener(activity, typeServiceToCall, userIDShowed, holder.getFollow_btn(), toTransform, complementTypeServiceToCall, complementToTransform, wsFollowUnFollowParameter, wsComplementFollowUnFollowParameter, data, position) );

                // Values for the message screen, stored as the button's tag in a fixed order: user
                // id, nickname, display name, gender, photo URL.
                ArrayList<String> parametersTag = new ArrayList<String>();
                parametersTag.add(item.user_id); //user_id
                parametersTag.add(item.nickname); //nickName
                parametersTag.add(item.display_name); //display_name
                parametersTag.add(item.gender); //gender
                parametersTag.add(photo_image_url); //photo_profile_url

                holder.getMessage_btn().setTag(parametersTag);

                holder.getMessage_btn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the tag by index, so these indexes must match the order used when
                        // the list was built above; display name is index 2 and nickname index 1.
                        ArrayList<String> parametri = (ArrayList<String>) v.getTag();

                        Intent intent = new Intent(activity, NewMessageView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", parametri.get(0));
                        bundle.putString("display_name", parametri.get(2));
                        bundle.putString("nickName", parametri.get(1));
                        bundle.putString("user_gender", parametri.get(3));
                        bundle.putString("photo_profile_url", parametri.get(4));

                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        // Slide animation for the new screen, applied right after startActivity.
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

            } catch (Exception e) {
            }//The execution can be continued!!
        }
        else if (viewHolder instanceof RecyclerFooterFollowingViewHolder) {
            RecyclerFooterFollowingViewHolder holder = (RecyclerFooterFollowingViewHolder) viewHolder;
            //Do nothing.
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty data gives 0 rows with no footer; otherwise one footer row is added, e.g.
        // 5 entries give 6 rows with the footer at position 5.
        return data == null ? 0 : data.isEmpty() ? data.size() : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is a footer in every state; footerRemoved only picks which footer
        // layout it uses.
        return (isPositionFooter(position)) && !footerRemoved ? TYPE_FOOTER : (isPositionFooter(position)) && footerRemoved ? TYPE_FOOTER_NOT_TOOLBAR : TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        return position == getItemCount() - 1;
    }

    public void removeFooter(){
        // Does nothing on an empty list. The footer stays in the count; after this, the last row
        // rebinds as the spacer footer type.
        if (getItemCount() > 0) {
            notifyItemRangeChanged(getItemCount() - 1, 1);
            footerRemoved = true;
        }
    }

    private class RecyclerFooterFollowingViewHolderNoProgress extends RecyclerView.ViewHolder {

        public RecyclerFooterFollowingViewHolderNoProgress(View itemView) {
            super(itemView);
        }
    }

    private class RecyclerFooterFollowingViewHolder extends RecyclerView.ViewHolder {

        public RecyclerFooterFollowingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
