/*
 * One user the current account follows, read by Gson with every detail kept as a string.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Following {

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("user_type")
    public String user_type;

    /**
     * Has no annotation and is preset to "true", so if the JSON lacks an already_followed key the
     * entry stays marked as followed.
     */
    public String already_followed ="true";

    @SerializedName("gender")
    public String gender;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("display_name")
    public String display_name;


    @SerializedName("photo_profile_url")
    public String photo_profile_url;

    @SerializedName("qr_details")
    public String qr_details;

    @SerializedName("status")
    public String status;


}
