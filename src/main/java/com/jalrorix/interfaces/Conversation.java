/*
 * Summarises one chat thread for a list view: its id, read flag, participants and a preview of the
 * last message. Gson fills it through the no-argument constructor, while the full constructor lets
 * code build one directly.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Conversation  {

    @SerializedName("conversation_id")
    public String conversation_id ;

    /**
     * Kept as an int read from the key read, so a missing key gives 0.
     */
    @SerializedName("read")
    public int read;

    /**
     * The JSON key is the singular participant, though the field holds an array.
     */
    @SerializedName("participant")
    public Poster[] participants ;

    @SerializedName("last_message_body")
    public String last_message_body;

    @SerializedName("last_message_date")
    public String last_message_date;

    @SerializedName("last_message_userID")
    public String last_message_userID;

    @SerializedName("last_message_is_a_photo")
    public boolean last_message_is_a_photo;

    public Conversation(String conversation_id, int read, Poster[] participants, String last_message_body, String last_message_date, String last_message_userID, boolean last_message_is_a_photo) {
        this.conversation_id = conversation_id;
        this.read = read;
        this.participants = participants;
        this.last_message_body = last_message_body;
        this.last_message_date = last_message_date;
        this.last_message_userID = last_message_userID;
        this.last_message_is_a_photo = last_message_is_a_photo;
    }

    public Conversation() {

    }
}
