/*
 * Search response for people: per-kind totals as strings, and the matching PersonSearch hits.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class PersonResultSearch {

    @SerializedName("total_events")
    public String total_events;

    @SerializedName("total_users")
    public String total_users ;

    @SerializedName("total_offers")
    public String total_offers ;

    @SerializedName("total_photos")
    public String total_photos;

    /**
     * Filled from the JSON key payload.
     */
    @SerializedName("payload")
    public PersonSearch[] get_search_person ;


}
