/*
 * Holds notification preferences per category, each a string read from its own JSON key; no
 * defaults are given, so missing keys stay null.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class NotificationSettings {

    @SerializedName("friend_follow")
    public String friend_follow;

    @SerializedName("message_new")
    public String message_new;

    @SerializedName("commented_mention")
    public String commented_mention;

    @SerializedName("photo_seen")
    public String photo_seen;

    @SerializedName("photo_moved")
    public String photo_moved;

    @SerializedName("updates_subscribed")
    public String updates_subscribed;

}
