/*
 * One photo in an event album, with full and thumbnail URLs, description, counters and the owning
 * user.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class PhotoEventAlbum {

    @SerializedName("photo_id")
    public String photo_id ;

    @SerializedName("photo_url_full")
    public String photo_url_full ;

    @SerializedName("photo_url_thumb")
    public String photo_url_thumb;

    @SerializedName("image_orientation")
    public String image_orientation ;

    @SerializedName("photo_description")
    public String photo_description ;

    /**
     * The dates and counters are boxed Longs that stay null when their keys are missing, while
     * is_user_cooler reads false.
     */
    @SerializedName("upload_date")
    public Long upload_date ;

    @SerializedName("photo_miles")
    public Long photo_miles ;

    @SerializedName("photo_cools_counter")
    public Long photo_cools_counter ;

    @SerializedName("is_user_cooler")
    public boolean is_user_cooler ;

    @SerializedName("comment_counter")
    public Long comment_counter ;

    /**
     * Read from the JSON key user_owner, not owner.
     */
    @SerializedName("user_owner")
    public Owner owner ;


}
