/*
 * Represents one chat message, either text or photo, with its sender, date and conversation id,
 * plus optional participant and formatted-date fields. It can be filled by Gson or built through
 * one of three constructors, each setting a wider set of fields than the one before.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("msg_id")
    public String msg_id;

    @SerializedName("sender")
    public Poster sender ;

    @SerializedName("sending_date")
    public String sending_date;

    @SerializedName("message")
    public String message ="";

    @SerializedName("conversation_id")
    public String conversation_id ;

    /**
     * These photo fields carry defaults, but with no no-argument constructor Gson by default
     * creates instances without running these initializers, so a parsed message missing these keys
     * gets false and null instead.
     */
    @SerializedName("isPhoto")
    public boolean isPhoto = false;

    @SerializedName("photoID")
    public String photoID ="";

    @SerializedName("detailsLink")
    public String detailsLink = "";

    @SerializedName("orientation")
    public String orientation = "";

    @SerializedName("photo_title")
    public String photo_title = "";

    /**
     * participants and formatted_last_received_date have no annotation, so Gson uses their field
     * names as keys by default, and only the widest constructor sets them.
     */
    public Poster[] participants;

    public String formatted_last_received_date ;

    /**
     * Text-only form: the photo fields keep their initial values, so isPhoto is false and photoID
     * is empty.
     */
    public Message(String msg_id, String  message, Poster sender, String sending_date, String conversation_id){
        this.msg_id = msg_id;
        this.message = message ;
        this.sender = sender;
        this.sending_date = sending_date;
        this.conversation_id = conversation_id;
    }

    /**
     * Adds the photo flag, id and orientation, while photo_title and detailsLink keep their empty
     * defaults.
     */
    public Message(String msg_id, String  message, Poster sender, String sending_date, String conversation_id, boolean isPhoto, String photoID, String orientation){
        this.msg_id = msg_id;
        this.message = message ;
        this.sender = sender;
        this.sending_date = sending_date;
        this.conversation_id = conversation_id;
        this.isPhoto = isPhoto ;
        this.photoID = photoID ;
        this.orientation = orientation;
    }

    public Message(String msg_id, String message, Poster sender, String sending_date, String conversation_id, boolean isPhoto, String photoID, String orientation, Poster[] participants, String formatted_last_received_date) {
        this.msg_id = msg_id;
        this.message = message;
        this.sender = sender;
        this.sending_date = sending_date;
        this.conversation_id = conversation_id;
        this.isPhoto = isPhoto;
        this.photoID = photoID;
        this.orientation = orientation;
        this.participants = participants;
        this.formatted_last_received_date = formatted_last_received_date;
    }


}
