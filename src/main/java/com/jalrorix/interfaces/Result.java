/*
 * Shared response envelope that Gson fills from many different JSON replies. Each reply sets only
 * the keys it carries; the rest stay null, or 0 for the int counters. Fields without an annotation
 * use their own field name as the JSON key. Counters are typed inconsistently: follower totals are
 * strings, while unread counts are ints.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Result {
    //Request list Follower/Followed List
    @SerializedName("total_following")
    public String total_following;
    @SerializedName("total_follower")
    public String total_follower;
    /**
     * The C-style bracket declaration is still a Following array to Gson.
     */
    @SerializedName("following")
    public Following followings[];
    @SerializedName("follower")
    public Follower followers[];

    /**
     * errors and message carry failure details alongside any data.
     */
    @SerializedName("errors")
    public Error errors;
    @SerializedName("message")
    public String message;

    @SerializedName("message_notifications_unread")
    public int message_notifications_unread;

    /**
     * The key starts with a capital R, unlike the other keys.
     */
    @SerializedName("Response")
    public String response;
    /**
     * Has no annotation, so the key read is user_info.
     */
    public UserInfo user_info;
    @SerializedName("data")
    public User data;
    public NotificationSettings[] notificationSettings;

    @SerializedName("numOfCool")
    public String numOfCool;

    @SerializedName("conversation_id")
    public String conversation_id;

    public Conversation conversations[];

    public Message conversationMessages[];

    @SerializedName("friend_notifications_unread")
    public int friend_notifications_unread;

    @SerializedName("see_count")
    public int see_count;

    /**
     * These four search results are read from keys equal to their field names.
     */
    public PhotoResultSearch photo_result_search;
    public OfferResultSearch offer_result_search;
    public PersonResultSearch person_result_search;
    public EventResultSearch event_result_search;

    //Event Listing
    public EventListItem[] eventListItem;
    public EventCategory[] event_category;
    public OfferItemList[] offerListItem;

    public Interest[] interests;
    public ProfessionalWorkFields[] professionalWorkFields;

    public PhotoNotification[] photoNotification;
    @SerializedName("photo_notifications_unread")
    public int photo_notifications_unread;

    @SerializedName("profile_privacy_option")
    public String profile_privacy_option;

    @SerializedName("tagged_photo_id")
    public String tagged_photo_id;

    @SerializedName("msg_id")
    public String msg_id;



    public PhotoDetail photo_detail;
    public PhotosDetail photos_detail;
    public Flow flows;
    public PhotoEventAlbum[] eventAlbum;
    public Comment[] comments;

    /**
     * The key event fills event_detail, and the key offer below fills offer_detail.
     */
    @SerializedName("event")
    public Event event_detail;

    public Partecipant partecipants[];

    @SerializedName("offer")
    public OfferItemList offer_detail;


    /**
     * Has no annotation, so the JSON key is posters.
     */
    public Poster posters[];

    @SerializedName("upload")
    public String upload;
}
