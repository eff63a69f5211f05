/*
 * One interest: an id and its text content, both strings.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Interest {


    @SerializedName("interest_id")
    public String interest_id;

    @SerializedName("content")
    public String content;


}
