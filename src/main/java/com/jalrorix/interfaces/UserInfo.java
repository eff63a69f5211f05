/*
 * Gson model of a user profile. Most strings default to "", so absent keys read as empty.
 * birthday, professional_work_fld, display_name and userinfo_id have no default and read null when
 * absent. The implicit no-argument constructor lets Gson apply these defaults. Numbers are ints
 * that default to 0.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("company_name")
    public String company_name= "";
    @SerializedName("vat")
    public String vat= "";
    @SerializedName("country")
    public String country= "";
    /**
     * The user_id key lands in a field named userinfo_id.
     */
    @SerializedName("user_id")
    public String userinfo_id;
    @SerializedName("photo_profile_url")
    public String photo_profile_url= "";
    @SerializedName("nickname")
    public String nickname= "";
    @SerializedName("name")
    public String name= "";
    @SerializedName("email")
    public String email= "";
    @SerializedName("surname")
    public String surname= "";
    @SerializedName("status_msg")
    public String status_msg= "";
    @SerializedName("account_type")
    public String account_type= "";
    @SerializedName("gender")
    public String gender= "";
    @SerializedName("subject_user_gender")
    public String subject_user_gender= "";
    @SerializedName("location")
    public String location= "";
    @SerializedName("profile_photo_url")
    public String profile_photo_url= "";
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("qr_details")
    public String qr_details= "";
    /**
     * Null until the JSON holds a rank object.
     */
    @SerializedName("rank")
    public Rank rank= null;
    @SerializedName("follower_number")
    public int follower_number;
    @SerializedName("following_number")
    public int following_number;
    @SerializedName("cities")
    public String cities[];
    @SerializedName("miles")
    public String miles= "";
    /**
     * This is a boxed Boolean, as is can_send_message below, so both are null when absent.
     * Unboxing either without a null check throws NullPointerException.
     */
    @SerializedName("already_followed")
    public Boolean already_followed;
    @SerializedName("can_send_message")
    public Boolean can_send_message;
    /**
     * interests and interessi read two different keys, interests and user_interests, into two
     * separate arrays.
     */
    @SerializedName("interests")
    public Interest interests[];
    @SerializedName("user_interests")
    public Interest interessi[];

    @SerializedName("user_cities")
    public String user_cities[];

    /**
     * The flag is held as text, not a boolean.
     */
    @SerializedName("is_authentic")
    public String is_authentic= "";
    @SerializedName("professional_work_fld")
    public String professional_work_fld;
    @SerializedName("flow_photo_url")
    public String flow_photo_url= "";
    /**
     * This is a primitive, so it reads false when the key is absent.
     */
    @SerializedName("is_public")
    public boolean is_public;
    @SerializedName("display_name")
    public String display_name;
}
