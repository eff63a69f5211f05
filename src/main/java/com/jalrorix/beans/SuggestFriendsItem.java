/*
 * Holds the fields of a user offered for an @mention. Every field is final and is set once by the
 * constructor. toString returns the nickname, so an adapter that shows each item's string shows
 * the nickname.
 */
package com.jalrorix.beans;

/** A user offered when typing an @mention. */
public class SuggestFriendsItem {
    private final String displayName;
    private final String userId;
    private final String gender;
    private final String photoProfileUrl;
    private final String nickname;

    public SuggestFriendsItem(String displayName, String userId, String gender, String photoProfileUrl, String nickname) {
        this.displayName = displayName;
        this.userId = userId;
        this.gender = gender;
        this.photoProfileUrl = photoProfileUrl;
        this.nickname = nickname;
    }

    public String getPhotoProfileUrl() {
        return photoProfileUrl;
    }

    public String getGender() {
        return gender;
    }

    public String getUsername() {
        return nickname;
    }

    @Override
    public String toString() {
        return nickname;
    }
}
