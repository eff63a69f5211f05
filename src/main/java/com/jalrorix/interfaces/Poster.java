/*
 * Gson model of a user shown as a poster. Most string fields start as empty strings, so an absent
 * key reads as "" rather than null. user_id has no default and is null when absent. The explicit
 * no-argument constructor lets Gson run these field initializers.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Poster {
    @SerializedName("user_id")
    public String user_id;
    /**
     * displayname and display_name are separate keys that fill separate fields; nothing here
     * copies one into the other.
     */
    @SerializedName("displayname")
    public String displayname= "";
    @SerializedName("display_name")
    public String display_name= "";
    @SerializedName("nickname")
    public String nickname= "";
    @SerializedName("username")
    public String username= "";
    @SerializedName("status")
    public String status= "";
    @SerializedName("photo_profile_url")
    public String photo_profile_url= "";
    @SerializedName("photoProfilePath")
    public String photoProfilePath= "";
    @SerializedName("user_type")
    public String user_type= "";
    @SerializedName("user_gender")
    public String user_gender= "";
    @SerializedName("gender")
    public String gender= "";
    @SerializedName("qr_details")
    public String qr_details= "";
    /**
     * rsvp is a primitive int, so it reads 0 when the key is absent.
     */
    @SerializedName("rsvp")
    public int rsvp;
    @SerializedName("type")
    public String type= "";


    public Poster(){
        super();
    }

    /**
     * Sets only the id, nickname and photo URL; every other string keeps its "" default.
     */
    public Poster(String user_id,
    String nickname,
    String photo_profile_url
    ){
        super();
        this.user_id=user_id;
        this.nickname=nickname;
        this.photo_profile_url=photo_profile_url;
    }
}
