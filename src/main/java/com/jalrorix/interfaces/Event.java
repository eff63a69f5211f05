/*
 * A full event record as Gson reads it, including the embedded Owner, the logged-in user's RSVP
 * and cool state, and view, photo and comment counters.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Event {

    @SerializedName("event_id")
    public String event_id ;

    /**
     * The coordinates arrive and stay as strings, as do location and participants_number, so any
     * numeric use needs parsing first.
     */
    @SerializedName("latitude")
    public String latitude;

    @SerializedName("location")
    public String location;

    @SerializedName("participants_number")
    public String participants_number;

    @SerializedName("hashtag")
    public String hashtag;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("photo_url")
    public String photo_url;

    @SerializedName("starttime")
    public String starttime;

    @SerializedName("endtime")
    public String endtime;

    @SerializedName("description")
    public String description;

    @SerializedName("title")
    public String title;

    @SerializedName("category")
    public String category;

    @SerializedName("owner")
    public Owner owner ;

    @SerializedName("image_orientation")
    public String image_orientation;

    /**
     * Primitive, so a missing key leaves it false.
     */
    @SerializedName("exist_friendship_channel")
    public boolean exist_friendship_channel ;

    /**
     * The boxed counters (Integer and Long) stay null when their key is missing, unlike the
     * primitive flag above, so callers must check before unboxing.
     */
    @SerializedName("event_cools")
    public Integer event_cools ;

    @SerializedName("user_cool")
    public Integer user_cool ;

    @SerializedName("userlogged_rsvp")
    public String userlogged_rsvp;

    @SerializedName("views")
    public Long views;

    @SerializedName("album_photo_counter")
    public Long album_photo_counter ;

    @SerializedName("comment_counter")
    public Long comment_counter ;

}
