package com.jalrorix.beans;

import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.profile.ProfileActivity;
import com.jalrorix.search.SearchResultActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*
 * This class describes an object which contains parameters in order to build an intent, so you can add an action
 * into the onClick of the LinkButton.
 * The object is built by a static method "buildUrlIntentIfCompliant" which analyzes the part of a url after the host.
 * If it is an acceptable url then it extracts the target id and builds a SocialmaticLinkParams with
 * the target activity class and a new HashMap<String, String> which contains the intent extras.
 *
 * If there is nothing to do (the url is not recognized as a "socialmatic-link") then the "buildUrlIntentIfCompliant method"
 * returns null, so you can understand where the method has to break.
 */
public class SocialmaticLinkParams {
    /**
     * First path segments handled as their own modules. This list is checked before notLinkable,
     * so "event", "classifieds" and "user" reach their branches below even though notLinkable also
     * holds them. The match is exact and case-sensitive.
     */
    private static List<String> allowedModulesFirstLevel = Arrays.asList("profile", "event", "classifieds", "user");
    /**
     * First segments, or whole strings without a slash, that must never become a profile link. The
     * match is exact and case-sensitive.
     */
    private static List<String> notLinkable = Arrays.asList("search", "photo", "photos",
            "offer", "offers", "classifieds", "classified",
            "event", "events",
            "signup", "login", "logout", "store",
            "video", "videos", "music",
            "blog", "blogs", "album", "albums",
            "activity", "activities",
            "forums", "forum",
            "group", "groups", "hecore",
            "message", "messages",
            "mobi", "polls", "socialdna",
            "update", "updates",
            "user", "users", "member", "members",
            "invite", "inviter-facebook",
            "faq", "faqs",
            "news"
    );
    private Class intentClass;
    private HashMap<String, String> intentParams;

    /**
     * Stores the map reference as given; later changes to the caller's map are visible through
     * getIntentParams().
     */
    public SocialmaticLinkParams(Class intentClass, HashMap<String, String> intentParams) {
        this.intentClass = intentClass;
        this.intentParams = intentParams;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public HashMap<String, String> getIntentParams() {
        return intentParams;
    }

    public void setIntentParams(HashMap<String, String> intentParams) {
        this.intentParams = intentParams;
    }

    /*  The Method is used to parse url present into textviews and choose if we have to implement a clickListener into the
        Extended Link Button of the textView or not
        We parse the url and decide if the URL should be encoded as a
        SocialmaticLinkParams object which contains parameters to build an intent,
        so that all the app can use the "SocialmaticLinkParams" object to employ the clickListener
        on link which appear like a textView but are linkable to app screens.
    */
    public static SocialmaticLinkParams buildUrlIntentIfCompliant(String rightPart) {
        SocialmaticLinkParams toReturn = null;
        HashMap<String, String> intentParams = new HashMap<String, String>();
        try {
            // StringTokenizer never returns empty tokens, so leading and doubled slashes are
            // skipped: "/profile//42" yields "profile", "42".
            if (rightPart.contains("/")) {
                StringTokenizer explodedBySlash = new StringTokenizer(rightPart, "/");
                String perhapsModuleNameOrNickname = explodedBySlash.nextToken();
                if(allowedModulesFirstLevel.contains(perhapsModuleNameOrNickname)) { //the nickname is a modulename
                    if (perhapsModuleNameOrNickname.equalsIgnoreCase("user")) {
                        //expects user/photodetail/view?p=<photo id>
                        if (explodedBySlash.hasMoreTokens() &&
                                explodedBySlash.nextToken().equalsIgnoreCase("photodetail") &&
                                explodedBySlash.hasMoreTokens()) {
                            // For "user/photodetail/view?p=123" this token is "view?p=123" and
                            // item_id becomes "123".
                            String photoIDLinked = explodedBySlash.nextToken();
                            if (photoIDLinked.contains("view?p=")) {
                                photoIDLinked = photoIDLinked.substring("view?p=".length());
                                intentParams.put("item_id", photoIDLinked);
                                intentParams.put("object_type", "album_photo");
                                toReturn = new SocialmaticLinkParams(PhotoDetailActivity.class, intentParams);
                            }
                        }
                    } else if (perhapsModuleNameOrNickname.equalsIgnoreCase("profile")) {
                        // "profile/" has no second token. nextToken throws NoSuchElementException,
                        // which is caught below, and the method returns null.
                        intentParams.put("UserID", explodedBySlash.nextToken());
                        toReturn = new SocialmaticLinkParams(ProfileActivity.class, intentParams);
                    } else if (perhapsModuleNameOrNickname.equalsIgnoreCase("event")) {
                        intentParams.put("item_id", explodedBySlash.nextToken());
                        intentParams.put("object_type", "event");
                        toReturn = new SocialmaticLinkParams(EventDetailActivity.class, intentParams);
                    } else if (perhapsModuleNameOrNickname.equalsIgnoreCase("classifieds")) {
                        intentParams.put("item_id", explodedBySlash.nextToken());
                        intentParams.put("object_type", "classified");
                        toReturn = new SocialmaticLinkParams(OfferDetailActivity.class, intentParams);
                    }
                } else {/*
                            The module requested differs from any specified like allowed.
                            That can be a plain nickname or it can differ from other types of urls.

                            users linkable to the profile has no more than one token.

                            Also everything specified like "not linkable"
                            must be not encoded as a SocialmaticLinkParams
                         */
                    if(explodedBySlash.countTokens() <= 1 && !notLinkable.contains(perhapsModuleNameOrNickname)) {
                        if (explodedBySlash.hasMoreTokens()) {
                            if (explodedBySlash.nextToken().equalsIgnoreCase("")) {
                                //This is a linkable profile
                                intentParams.put("UserID", perhapsModuleNameOrNickname);
                                toReturn = new SocialmaticLinkParams(ProfileActivity.class, intentParams);
                            }
                        } else { // the string is exactly a nickname
                            intentParams.put("UserID", perhapsModuleNameOrNickname);
                            toReturn = new SocialmaticLinkParams(ProfileActivity.class, intentParams);
                        }
                    }
                }
            } else { //there are not "/" into the String
                // Without a slash the whole string is compared with notLinkable, so "search" alone
                // gives null, while "search?query=x" passes on to the query check.
                if (!notLinkable.contains(rightPart)) {
                    if(rightPart.contains("?")) {
                        if (rightPart.contains("search?query=")) {
                            // "search?query=cats" gives query "cats". The text is passed on as it
                            // is, with no URL decoding.
                            intentParams.put("query", ("" + rightPart).substring("search?query=".length()));
                            toReturn = new SocialmaticLinkParams(SearchResultActivity.class, intentParams);
                        }
                    } else {
                        // Any slash-free string without "?" that is not in notLinkable is taken as
                        // a nickname.
                        intentParams.put("UserID", rightPart);
                        toReturn = new SocialmaticLinkParams(ProfileActivity.class, intentParams);
                    }

                }
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

}
