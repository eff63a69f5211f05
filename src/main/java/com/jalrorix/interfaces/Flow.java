/*
 * Describes one activity-feed entry as Gson reads it: an action of some type linking a subject, a
 * user with follower counts, ranking and photo, to an object such as a photo with its URLs,
 * cities, tags and counters, plus the embedded comments. Most fields are Strings that default to
 * empty, so a missing key yields "" rather than null. Counters such as views or pin_counter must
 * therefore be parsed before any arithmetic.
 */
package com.jalrorix.interfaces;

import com.google.gson.annotations.SerializedName;

public class Flow {

    // ---------------------
    // flow item base
    // ---------------------

    @SerializedName("upload_date")
    public String upload_date="";

    @SerializedName("image_orientation")
    public String image_orientation="";

    @SerializedName("qr_details")
    public String  qr_details="";

    /**
     * Counter-like values here are strings with empty defaults, and parsing "" as a number throws,
     * so callers need to treat an empty value as unset.
     */
    @SerializedName("object_cools")
    public String  object_cools ="";

    @SerializedName("accepting_users")
    public String  accepting_users ="";

    @SerializedName("user_cool")
    public String  user_cool ="";

    @SerializedName("comment_counter")
    public String  comment_counter ="";

    /**
     * The arrays and map_upload_img_url have no default and stay null when their key is absent.
     */
    @SerializedName("comments")
    public CommentFlowItem[] comments ;



    @SerializedName("action_id")
    public String  action_id="";

    /**
     * type, subject_type and object_type hold the raw kind strings from the JSON; this class does
     * not interpret them.
     */
    @SerializedName("type")
    public String  type="";

    @SerializedName("subject_type")
    public String  subject_type="";

    @SerializedName("subject_id")
    public String  subject_id="";

    @SerializedName("object_type")
    public String  object_type="";

    @SerializedName("object_id")
    public String  object_id="";


    // ---------------------
    // subject details
    // ---------------------

    @SerializedName("subject_username")
    public String  subject_username="";

    @SerializedName("subject_followers")
    public String  subject_followers="";

    @SerializedName("subject_followings")
    public String  subject_followings="";

    @SerializedName("subject_display_name")
    public String  subject_display_name="";

    @SerializedName("subject_photo_profile_url")
    public String  subject_photo_profile_url="";

    @SerializedName("subject_qr_details")
    public String  subject_qr_details="";

    @SerializedName("subject_user_type")
    public String  subject_user_type="";

    @SerializedName("subject_ranking")
    public String  subject_ranking="";

    @SerializedName("subject_positions_ranking")
    public String  subject_positions_ranking="";

    /**
     * Tags here are a String array, while Photo keeps its tags as a raw JsonArray.
     */
    @SerializedName("photo_tags")
    public String[] photo_tags;


    // ---------------------
    // object details
    // ---------------------

    @SerializedName("upload_city")
    public String  upload_city="";

    @SerializedName("photo_url")
    public String  photo_url="";

    @SerializedName("originalphoto_url")
    public String  originalphoto_url="";

    @SerializedName("object_title")
    public String  object_title="";

    @SerializedName("map_upload_img_url")
    public String  map_upload_img_url ;

    /**
     * Each City wraps a single name string.
     */
    @SerializedName("photo_cities")
    public City[] photo_cities ;

    @SerializedName("views")
    public String  views ="";

    @SerializedName("attended_users")
    public String  attended_users ="";


    @SerializedName("subject_user_gender")
    public String  subject_user_gender="";

    @SerializedName("photo_see_counter")
    public String  photo_see_counter="";

    @SerializedName("photo_movers_counter")
    public String  photo_movers_counter="";

    @SerializedName("photo_miles")
    public String  photo_miles ="";

    @SerializedName("pin_counter")
    public String pin_counter ="";




 }
