/*
 * A full classified offer as Gson reads it: text, price and currency, location, limits and expiry,
 * counters, and the logged-in user's cool and accept flags.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Offer {

    @SerializedName("body")
    public String body;

    @SerializedName("can_accept")
    public boolean can_accept;

    @SerializedName("category")
    public String category;

    @SerializedName("classified_id")
    public String classified_id;

    @SerializedName("closed")
    public boolean closed;

    @SerializedName("comment_counter")
    public Long comment_counter;

    @SerializedName("creation_date")
    public String creation_date;

    @SerializedName("currency")
    public String currency;

    /**
     * A boxed Boolean, so unlike closed it is null when the key is missing.
     */
    @SerializedName("expired")
    public Boolean expired;

    /**
     * The JSON key limit_date fills the field expiration_date; the annotation, not the field name,
     * sets the key.
     */
    @SerializedName("limit_date")
    public String expiration_date;

    @SerializedName("image_orientation")
    public String image_orientation;

    @SerializedName("latitude")
    public String latitude;

    /**
     * limit_data, limit_type and limited are separate keys from limit_date, and all are kept as
     * strings.
     */
    @SerializedName("limit_data")
    public String limit_data;

    @SerializedName("limit_type")
    public String limit_type;

    @SerializedName("limited")
    public String limited;

    @SerializedName("location")
    public String location;

    @SerializedName("longitude")
    public String longitude;

    /**
     * The primitive int counters read 0 when absent, while comment_counter is a Long that stays
     * null.
     */
    @SerializedName("offer_cools")
    public int offer_cools;

    @SerializedName("offer_id")
    public String offer_id;

    @SerializedName("participant_counter")
    public int participant_counter;

    @SerializedName("photo_url")
    public String photo_url;

    @SerializedName("price")
    public String price;

    @SerializedName("qr_details")
    public String qr_details;

    @SerializedName("title")
    public String title;

    @SerializedName("user_cool")
    public int user_cool;

    @SerializedName("view_count")
    public int view_count;


}
