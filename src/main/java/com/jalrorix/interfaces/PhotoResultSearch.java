/*
 * Gson target for a photo search response: the photo array comes from the payload key, and the
 * counts for events, offers, photos and users arrive as strings.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class PhotoResultSearch {
    /**
     * The field name differs from the JSON key; Gson maps it through the annotation.
     */
    @SerializedName("payload")
    public Photo[] get_search_photo;
    @SerializedName("total_events")
    public String total_events;
    @SerializedName("total_offers")
    public String total_offers;
    @SerializedName("total_photos")
    public String total_photos;
    @SerializedName("total_users")
    public String total_users;
}
