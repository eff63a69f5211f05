/*
 * Gson model holding a user id and auth token under the keys userID and authtoken; Result.data is
 * of this type.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("userID")
    public String user_id;
    @SerializedName("authtoken")
    public String auth_token;
}
