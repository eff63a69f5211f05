/*
 * Holds the child views of a follower row: avatar, nickname, status, account type, follow and
 * message buttons, a new-follower badge, the row container and a progress bar. newInstance looks
 * each view up once inside the inflated row by id and passes them to the constructor, so binding
 * code reaches them through the getters without searching the layout again. The setters only swap
 * the stored references and never search the layout.
 */
package com.jalrorix.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrorix.socialmatic_mob.R;

public class RecyclerItemFollowerViewHolder extends RecyclerView.ViewHolder {

    private ImageView photo_image;
    private TextView display_name;
    private TextView status;
    private TextView user_type;
    private ImageButton follow_btn;
    private ImageButton message_btn;
    private LinearLayout new_follower_badge;
    private LinearLayout follower_item;
    private ProgressBar progressBar;

    /**
     * Takes views that were already found; super(parent) makes the whole row the holder's
     * itemView.
     */
    public RecyclerItemFollowerViewHolder(View parent, ImageView photo_image, TextView display_name, TextView status, TextView user_type, ImageButton follow_btn, ImageButton message_btn, LinearLayout new_follower_badge, LinearLayout follower_item, ProgressBar progressBar) {
        super(parent);

        this.photo_image = photo_image;
        this.display_name = display_name;
        this.status = status;
        this.user_type = user_type;
        this.follow_btn = follow_btn;
        this.message_btn = message_btn;
        this.new_follower_badge = new_follower_badge;
        this.follower_item = follower_item;
        this.progressBar = progressBar;
    }

    /**
     * Needs a row inflated from a layout that holds these ids. findViewById returns null for an id
     * that is not in the layout, and that null is stored as is. A view of another type makes its
     * cast throw ClassCastException.
     */
    public static RecyclerItemFollowerViewHolder newInstance(View parent) {
        ImageView photo_image = (ImageView) parent.findViewById(R.id.photo_image);
        // The name field comes from the view with id user.
        TextView display_name = (TextView) parent.findViewById(R.id.user);
        TextView status = (TextView) parent.findViewById(R.id.status);
        TextView user_type = (TextView) parent.findViewById(R.id.user_type);
        ImageButton follow_btn = (ImageButton) parent.findViewById(R.id.follow_btn);
        ImageButton message_btn = (ImageButton) parent.findViewById(R.id.message_btn);
        // Badge container, which no other row holder in this package has.
        LinearLayout new_follower_badge = (LinearLayout) parent.findViewById(R.id.new_follower_badge);
        LinearLayout follower_item = (LinearLayout) parent.findViewById(R.id.follower_item);
        ProgressBar progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);

        return new RecyclerItemFollowerViewHolder(parent, photo_image, display_name, status, user_type, follow_btn, message_btn, new_follower_badge, follower_item, progressBar);
    }

    public ImageView getPhoto_image() {
        return photo_image;
    }

    public void setPhoto_image(ImageView photo_image) {
        this.photo_image = photo_image;
    }

    public TextView getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(TextView display_name) {
        this.display_name = display_name;
    }

    public TextView getStatus() {
        return status;
    }

    public void setStatus(TextView status) {
        this.status = status;
    }

    public TextView getUser_type() {
        return user_type;
    }

    public void setUser_type(TextView user_type) {
        this.user_type = user_type;
    }

    public ImageButton getFollow_btn() {
        return follow_btn;
    }

    public void setFollow_btn(ImageButton follow_btn) {
        this.follow_btn = follow_btn;
    }

    public ImageButton getMessage_btn() {
        return message_btn;
    }

    public void setMessage_btn(ImageButton message_btn) {
        this.message_btn = message_btn;
    }

    public LinearLayout getNew_follower_badge() {
        return new_follower_badge;
    }

    public void setNew_follower_badge(LinearLayout new_follower_badge) {
        this.new_follower_badge = new_follower_badge;
    }

    public LinearLayout getFollower_item() {
        return follower_item;
    }

    public void setFollower_item(LinearLayout follower_item) {
        this.follower_item = follower_item;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
