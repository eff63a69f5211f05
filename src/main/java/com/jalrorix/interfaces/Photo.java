/*
 * A full photo record as Gson reads it, with URLs, orientation, tags, description, counters,
 * viewers and upload position.
 */
package com.jalrorix.interfaces;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Photo {

    @SerializedName("photo_id")
    public String photo_id;

    @SerializedName("upload_city")
    public String upload_city;

    /**
     * Declared as Object, so Gson picks the value type from the JSON: a string becomes String, a
     * number Double and an object a map, and callers must check the type before use.
     */
    @SerializedName("photo_url")
    public Object photo_url;

    @SerializedName("photo_url_thumb")
    public Object photo_url_thumb;

    @SerializedName("image_orientation")
    public Object image_orientation;

    @SerializedName("comment_counter")
    public int comment_counter;

    /**
     * Kept as a raw JsonArray, so the tag entries can be read in whatever form they arrive.
     */
    @SerializedName("photo_tags")
    public JsonArray photo_tags;

    @SerializedName("photo_description")
    public String photo_description;

    /**
     * photo_upload_date is a Long, separate from the Object-typed upload_date below.
     */
    @SerializedName("photo_upload_date")
    public Long photo_upload_date;

    @SerializedName("photo_see_counter")
    public int photo_see_counter;

    @SerializedName("photo_cools_number")
    public int photo_cools_number;

    @SerializedName("photo_miles")
    public Object photo_miles ;

    @SerializedName("photo_movers_counter")
    public Object photo_movers_counter;

    @SerializedName("upload_date")
    public Object upload_date ;

    @SerializedName("qr_details")
    public Object qr_details;

    @SerializedName("cool_counter")
    public int cool_counter;

    @SerializedName("user_cool")
    public int user_cool;

    @SerializedName("pin_counter")
    public int pin_counter;

    /**
     * The list stays null when the key is missing.
     */
    @SerializedName("photo_see")
    public ArrayList<PhotoSee> photo_see ;

    @SerializedName("upload_lat")
    public String upload_lat = "";

    @SerializedName("upload_lon")
    public String upload_lon = "";



}
