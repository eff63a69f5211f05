/*
 * Holds one city name, read by Gson from the JSON key city.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("city")
    public String city ;

}
