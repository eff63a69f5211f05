/*
 * Shows a conversation as chat bubbles. getItem reads the list from its end, so position 0 is the
 * last element and the view shows the list in reverse. Each row is inflated once and then
 * recycled. getView compares the sender's id with the stored user id to align and colour the
 * bubble. It then shows either an image loaded by Picasso or the text with smileys turned into
 * spans.
 */
package com.jalrorix.messages;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.interfaces.Message;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SmileyParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The messages of a conversation as chat bubbles. The list holds the newest message first and is
 * shown reversed, so the newest is at the bottom; mine are on the right.
 */
public class MessageHistoryAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Message> messages;
    private final SmileyParser smileyParser;

    public MessageHistoryAdapter(Activity activity, ArrayList<Message> messages) {
        this.activity = activity;
        this.messages = messages;
        this.smileyParser = new SmileyParser(activity);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        // With 3 messages, position 0 returns index 2 and position 2 returns index 0.
        return messages.get(messages.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not a message id, so it shifts when messages are added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.message_history_item, parent, false);
        Message message = getItem(position);
        // A message without a sender counts as another user's. The stored id is read again for
        // every row.
        boolean mine = message.sender != null
                && User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId").equals(message.sender.user_id);

        LinearLayout bubble = (LinearLayout) row.findViewById(R.id.message_bubble);
        ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity = mine ? Gravity.RIGHT : Gravity.LEFT;
        bubble.setBackgroundResource(mine ? R.drawable.style_generic_item_white : R.drawable.style_generic_item_gray);

        TextView text = (TextView) row.findViewById(R.id.message_body);
        ImageView photo = (ImageView) row.findViewById(R.id.message_photo);
        if (message.isPhoto) {
            text.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            if (message.message != null && message.message.length() > 0) {
                // A photo message holds the image URL in its text field; https is changed to http
                // before loading.
                Picasso.with(activity).load(message.message.replace("https:", "http:")).into(photo);
            }
        } else {
            photo.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.setText(smileyParser.addSmileySpans(new SpannableStringBuilder(message.message == null ? "" : message.message)));
        }
        return row;
    }
}
