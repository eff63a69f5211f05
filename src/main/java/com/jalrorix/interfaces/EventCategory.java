/*
 * One event category: a numeric id and a title that defaults to empty.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class EventCategory {

    @SerializedName("category_id")
    public Integer category_id ;

    @SerializedName("title")
    public String title ="";


}
