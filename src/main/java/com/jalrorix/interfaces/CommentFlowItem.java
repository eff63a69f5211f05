/*
 * Carries one comment shown inside a feed item: its id, the poster's username, type and profile
 * photo path, and the text. Gson fills it from the JSON keys named in the annotations, and because
 * every field is a String the whole object can also travel through Java serialization. The getters
 * and setters read and write the same public fields, so code using either route sees the same
 * values.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentFlowItem implements Serializable {

    @SerializedName("comment_id")
    public String comment_id ;

    @SerializedName("poster_username")
    public String poster_username ;

    @SerializedName("user_type")
    public String user_type ;

    @SerializedName("poster_photoprofilepath")
    public String poster_photoprofilepath ;

    @SerializedName("body")
    public String body ;


    /**
     * This is the only constructor and it takes every field; with no no-argument constructor, Gson
     * by default creates instances without calling it.
     */
    public CommentFlowItem(String comment_id, String poster_username, String user_type, String poster_photoprofilepath, String body) {
        this.comment_id = comment_id;
        this.poster_username = poster_username;
        this.user_type = user_type;
        this.poster_photoprofilepath = poster_photoprofilepath;
        this.body = body;

    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getPoster_username() {
        return poster_username;
    }

    public void setPoster_username(String poster_username) {
        this.poster_username = poster_username;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getPoster_photoprofilepath() {
        return poster_photoprofilepath;
    }

    public void setPoster_photoprofilepath(String poster_photoprofilepath) {
        this.poster_photoprofilepath = poster_photoprofilepath;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
