/*
 * Holds the child views of a following row: avatar, nickname, status, account type, follow and
 * message buttons, the row container and a progress bar. RecyclerFollowingAdapter creates it
 * through newInstance, which looks each view up once by id, and then fills the views through the
 * getters on every bind. The setters only swap the stored references.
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

public class RecyclerItemFollowingViewHolder extends RecyclerView.ViewHolder {

    private ImageView photo_image;
    private TextView display_name;
    private TextView status;
    private TextView user_type;
    private ImageButton follow_btn;
    private ImageButton message_btn;
    private LinearLayout following_item;
    private ProgressBar progressBar;

    /**
     * Takes views that were already found; super(parent) makes the whole row the holder's
     * itemView.
     */
    public RecyclerItemFollowingViewHolder(View parent, ImageView photo_image, TextView display_name, TextView status, TextView user_type, ImageButton follow_btn, ImageButton message_btn, LinearLayout following_item, ProgressBar progressBar) {
        super(parent);

        this.photo_image = photo_image;
        this.display_name = display_name;
        this.status = status;
        this.user_type = user_type;
        this.follow_btn = follow_btn;
        this.message_btn = message_btn;
        this.following_item = following_item;
        this.progressBar = progressBar;
    }

    /**
     * Needs a row inflated from a layout that holds these ids. An id that is missing gives a null
     * field, and a view of another type makes its cast throw ClassCastException.
     */
    public static RecyclerItemFollowingViewHolder newInstance(View parent) {
        ImageView photo_image = (ImageView) parent.findViewById(R.id.photo_image);
        // The name field comes from the view with id user; the adapter writes the nickname into
        // it.
        TextView display_name = (TextView) parent.findViewById(R.id.user);
        TextView status = (TextView) parent.findViewById(R.id.status);
        TextView user_type = (TextView) parent.findViewById(R.id.user_type);
        ImageButton follow_btn = (ImageButton) parent.findViewById(R.id.follow_btn);
        ImageButton message_btn = (ImageButton) parent.findViewById(R.id.message_btn);
        // Row container, which gets the tap listener that opens the user's details.
        LinearLayout following_item = (LinearLayout) parent.findViewById(R.id.following_item);
        ProgressBar progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);

        return new RecyclerItemFollowingViewHolder(parent, photo_image, display_name, status, user_type, follow_btn, message_btn, following_item, progressBar);
    }

    public LinearLayout getFollowing_item() {
        return following_item;
    }

    public void setFollowing_item(LinearLayout following_item) {
        this.following_item = following_item;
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

    /**
     * The adapter hands this bar to the Picasso callback together with the avatar view.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
