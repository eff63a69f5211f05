/*
 * One participant entry with id, profile details, follow flag and RSVP state.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Partecipant {

    /**
     * user_id is a boxed Long here, unlike the string ids elsewhere, and is null when absent.
     */
    @SerializedName("user_id")
    public Long user_id;

    @SerializedName("photoProfilePath")
    public String photoProfilePath = "";

    @SerializedName("displayname")
    public String displayname;

    @SerializedName("username")
    public String username = "";

    @SerializedName("type")
    public String type = "";

    @SerializedName("gender")
    public String gender = "";

    @SerializedName("already_followed")
    public boolean already_followed = false ;

    /**
     * rsvp is an int that defaults to 0; this class gives its values no meaning.
     */
    @SerializedName("rsvp")
    public int rsvp=0;

    @SerializedName("status")
    public String status = "";


}
