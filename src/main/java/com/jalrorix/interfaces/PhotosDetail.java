/*
 * Gson target that pairs one owner object with an array of photos, both read from JSON.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class PhotosDetail {
    @SerializedName("owner")
    public Owner owner;

    @SerializedName("photos")
    public Photo[] photo;
}
