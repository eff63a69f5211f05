/*
 * Data holder that Gson fills from a JSON notification, with every field kept as text, including
 * the read and mitigated flags and the ids. Code that builds a notification by hand can use either
 * constructor. The fifteen-argument one leaves comment_id null, and setComment_id can fill it in
 * later. The sixteen-argument one sets all fields at once.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class PhotoNotification {
    @SerializedName("notification_id")
    public String notification_id;
    @SerializedName("type")
    public String type;
    @SerializedName("read")
    public String read;
    @SerializedName("mitigated")
    public String mitigated;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("display_name")
    public String display_name;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("qr_details")
    public String qr_details;
    @SerializedName("photo_profile_url")
    public String photo_profile_url;
    @SerializedName("gender")
    public String gender;
    @SerializedName("user_type")
    public String user_type;
    @SerializedName("action_id")
    public String action_id;
    @SerializedName("object_type")
    public String object_type;
    @SerializedName("object_id")
    public String object_id;
    @SerializedName("label")
    public String label;
    /**
     * The JSON key is commentID, written in camel case unlike every other key here. Gson fills
     * comment_id only while this annotation matches that key.
     */
    @SerializedName("commentID")
    public String comment_id;


    /**
     * Copies each argument into the field of the same name with no null or format checks.
     * comment_id is not a parameter, so it keeps its default of null.
     */
    public PhotoNotification(String notification_id, String type, String read, String mitigated,
                             String user_id, String display_name, String nickname,
                             String qr_details, String photo_profile_url, String gender,
                             String user_type, String action_id, String object_type,
                             String object_id, String label
    ) {
        super();
        this.notification_id=notification_id;
        this.type=type;
        this.read=read;
        this.mitigated=mitigated;
        this.user_id=user_id;
        this.display_name=display_name;
        this.nickname=nickname;
        this.qr_details=qr_details;
        this.photo_profile_url=photo_profile_url;
        this.gender=gender;
        this.user_type=user_type;
        this.action_id=action_id;
        this.object_type=object_type;
        this.object_id=object_id;
        this.label=label;
    }


    /**
     * Does the same assignments as the shorter constructor and also stores comment_id. An object
     * built with it needs no later call to setComment_id.
     */
    public PhotoNotification(String notification_id, String type, String read, String mitigated,
                             String user_id, String display_name, String nickname,
                             String qr_details, String photo_profile_url, String gender,
                             String user_type, String action_id, String object_type,
                             String object_id, String label, String comment_id
    ) {
        super();
        this.notification_id=notification_id;
        this.type=type;
        this.read=read;
        this.mitigated=mitigated;
        this.user_id=user_id;
        this.display_name=display_name;
        this.nickname=nickname;
        this.qr_details=qr_details;
        this.photo_profile_url=photo_profile_url;
        this.gender=gender;
        this.user_type=user_type;
        this.action_id=action_id;
        this.object_type=object_type;
        this.object_id=object_id;
        this.label=label;
        this.comment_id=comment_id;
    }

    /**
     * This is the only setter; all fields are public and can also be written directly.
     */
    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
