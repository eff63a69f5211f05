/*
 * A compact owner profile embedded in events, offer hits and photos, with identity, follow state
 * and ranking.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Owner {

    @SerializedName("user_id")
    public String user_id ;



    @SerializedName("user_type")
    public String user_type ;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("gender")
    public String gender;

    @SerializedName("display_name")
    public String display_name ;

    @SerializedName("photo_profile_url")
    public String photo_profile_url ;

    @SerializedName("qr_details")
    public String qr_details ;

    @SerializedName("status")
    public String status ;

    /**
     * already_followed is text here, not a boolean.
     */
    @SerializedName("already_followed")
    public String already_followed ;

    /**
     * positions_ranking is a primitive int that reads 0 when missing, while ranking is a Long that
     * stays null.
     */
    @SerializedName("positions_ranking")
    public int positions_ranking ;

    @SerializedName("ranking")
    public Long ranking ;

    /**
     * Besides gender there are two more gender keys, subject_user_gender and user_gender, each
     * mapped to its own field.
     */
    @SerializedName("subject_user_gender")
    public String subject_user_gender ;

    @SerializedName("user_gender")
    public String user_gender ;



}
