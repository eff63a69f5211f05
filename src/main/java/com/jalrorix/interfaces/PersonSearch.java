/*
 * One person search hit with identity, status, QR details, follow state, messaging permission and
 * current rank.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class PersonSearch {

    @SerializedName("username")
    public String username;

    @SerializedName("gender")
    public String gender ;

    @SerializedName("type")
    public String type ;

    @SerializedName("photoProfilePath")
    public String photoProfilePath ;

    @SerializedName("user_id")
    public String user_id ;

    @SerializedName("displayname")
    public String displayname ;

    /**
     * already_followed is a string, while can_send_message is a primitive boolean that reads false
     * when absent.
     */
    @SerializedName("already_followed")
    public String already_followed ;

    @SerializedName("can_send_message")
    public boolean can_send_message ;

    @SerializedName("status")
    public String status ;

    @SerializedName("qr_details")
    public String qr_details ;

    /**
     * currRank is a boxed Long and stays null when absent.
     */
    @SerializedName("currRank")
    public Long currRank ;

}
