/*
 * Pairs a Photo with its Owner, read from the keys photo and owner.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class PhotoDetail {

    @SerializedName("owner")
    public Owner owner;

    @SerializedName("photo")
    public Photo photo ;
}
