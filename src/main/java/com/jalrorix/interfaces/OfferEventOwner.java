/*
 * Profile of the user or business that owns an offer or event, as Gson reads it, with identity,
 * company, social counters and display details. Most string fields default to empty, so missing
 * keys yield "", but birthday, display_name and cities have no default and stay null.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class OfferEventOwner {

    /**
     * The JSON key user_id fills the field userinfo_id.
     */
    @SerializedName("user_id")
    public String  userinfo_id ;

    @SerializedName("photo_profile_url")
    public String  photo_profile_url ="";

    @SerializedName("company_name")
    public String  company_name ="";

    @SerializedName("is_authentic")
    public String  is_authentic ="";

    @SerializedName("vat")
    public String  vat ="";

    @SerializedName("country")
    public String  country ="";

    @SerializedName("cities")
    public String[]  cities ;

    /**
     * These boxed Booleans are null when absent, so unboxing them without a check throws
     * NullPointerException.
     */
    @SerializedName("already_followed")
    public Boolean already_followed ;

    @SerializedName("can_send_message")
    public Boolean can_send_message ;

    /**
     * The primitive counts read 0 when the key is missing.
     */
    @SerializedName("follower_number")
    public int  follower_number ;

    @SerializedName("following_number")
    public int  following_number ;

    @SerializedName("nickname")
    public String  nickname ="";

    @SerializedName("name")
    public String  name ="";

    @SerializedName("email")
    public String  email ="";

    @SerializedName("surname")
    public String  surname ="";

    @SerializedName("status_msg")
    public String status_msg ="";

    @SerializedName("account_type")
    public String account_type ="";

    @SerializedName("gender")
    public String gender ="";

    @SerializedName("subject_user_gender")
    public String subject_user_gender ="";

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("display_name")
    public String display_name;

    @SerializedName("location")
    public String location ="";

    /**
     * profile_photo_url and photo_profile_url are separate keys with separate fields.
     */
    @SerializedName("profile_photo_url")
    public String profile_photo_url ="";

    @SerializedName("qr_details")
    public String qr_details ="";

    @SerializedName("flow_photo_url")
    public String flow_photo_url ="";

    @SerializedName("miles")
    public String miles ="";

}
