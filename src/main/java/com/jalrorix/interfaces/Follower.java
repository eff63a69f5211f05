/*
 * One follower entry tied to a notification id, holding user details and flags that are all kept
 * as strings.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

/**
 * Silences all compiler and IDE warnings for this class.
 */
@SuppressWarnings("ALL")
public class Follower {



    @SerializedName("notification_id")
    public String notification_id;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("user_type")
    public String user_type;

    /**
     * already_followed is a string rather than a boolean, so checks must compare its text.
     */
    @SerializedName("already_followed")
    public String already_followed;

    @SerializedName("gender")
    public String gender;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("display_name")
    public String display_name;

    @SerializedName("mitigated")
    public String mitigated;

    @SerializedName("photo_profile_url")
    public String photo_profile_url;

    @SerializedName("qr_details")
    public String qr_details;

    @SerializedName("status")
    public String status;


    /**
     * Has no annotation, so Gson reads it from the key total_follower by default.
     */
    public String total_follower;

}
