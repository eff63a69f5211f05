/*
 * Gson model with the same keys as User, userID and authtoken, but here the id is parsed as a Long
 * rather than a String.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Tag{
    @SerializedName("userID")
    public Long user_id;
    @SerializedName("authtoken")
    public String auth_token;
}
