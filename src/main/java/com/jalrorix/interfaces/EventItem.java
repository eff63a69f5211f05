/*
 * A compact event record used in lists, holding the id, counts, image details, start time, text
 * and QR details.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class EventItem {

    @SerializedName("event_id")
    public String event_id ;

    /**
     * view_count is a boxed Integer and may be null, while member_count arrives as a string.
     */
    @SerializedName("view_count")
    public Integer view_count ;

    @SerializedName("image_orientation")
    public String image_orientation;

    @SerializedName("photo_url")
    public String photo_url ;

    @SerializedName("starttime")
    public String starttime;

    @SerializedName("description")
    public String description;

    @SerializedName("title")
    public String title;

    @SerializedName("qr_details")
    public String qr_details;

    @SerializedName("member_count")
    public String member_count;


}
