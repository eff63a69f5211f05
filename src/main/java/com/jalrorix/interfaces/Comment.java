/*
 * A comment record with its id, body and date, plus the user who posted it.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Comment {
    @SerializedName("comment_id")
    public String  comment_id ;

    @SerializedName("comment_body")
    public String comment_body="";

    @SerializedName("comment_date")
    public String comment_date="";

    /**
     * Has no annotation, so Gson reads it from the key poster by default.
     */
    public Poster poster ;
}
