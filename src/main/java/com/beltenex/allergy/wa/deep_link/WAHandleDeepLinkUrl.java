/*
 * Turns a deep-link Uri into a WADeepLinkAction, stores it in shared preferences for the home
 * screen, and reads it back. getActionData looks first for a non-empty "url" query parameter,
 * which makes an article action; otherwise the host picks home, tracker or library, and for
 * library the path picks a section. passDataToHomeActivity writes the request flag, the action
 * ordinal and the article or section, and getAction(Context) rebuilds the object from those keys.
 * Nothing here clears the stored keys; setIsDeepLinkActionRequested(context, false) is the only
 * reset this class offers.
 */
package com.beltenex.allergy.wa.deep_link;

import android.content.Context;
import android.net.Uri;

import com.beltenex.allergy.util.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class WAHandleDeepLinkUrl {
    //region Data Members
    public static String DEEP_LINK_ACTION_KEY = "wa_deep_link_action_key";
    public static String DEEP_LINK_ARTICLE_KEY = "wa_deep_link_article_key";
    public static String DEEP_LINK_SECTION_KEY = "wa_deep_link_section_key";
    /**
     * These keys name the preference entries written by passDataToHomeActivity and read back by
     * getAction(Context) and isDeepLinkActionRequested.
     */
    public static String DEEP_LINK_IS_ACTION_REQUESTED_KEY = "wa_deep_link_is_action_requested_key";

    /**
     * These are compared case-sensitively with the Uri host in getAction(Uri); any other non-empty
     * host yields UNKNOWN.
     */
    private static final String SHOW_HOME_HOST = "home";
    private static final String SHOW_TRACKER_HOST = "tracker";
    private static final String SHOW_LIBRARY_HOST = "library";
    //endregion

    //region Public Methods
    public static WADeepLinkAction getActionData(String potentialDeepLink) {
        return getActionData(Uri.parse(potentialDeepLink));
    }

    public static WADeepLinkAction getActionData(Uri potentialDeepLink) {
        WADeepLinkAction result = null;

        //Check if query parameters exist ie "url=..."
        String query = potentialDeepLink.getEncodedQuery();
        if (query != null){ //Parameters exist on final url, pull them out
            String articleUrl = getArticleUrl(query);
            // An empty value, as in ?url=, counts as absent, and the host then decides the action.
            // A non-empty url wins, and host and path are ignored.
            if (articleUrl != null && !articleUrl.isEmpty()) {
                //This is an Article to be shown, build WADeepLinkAction with
                //ShowArticle and url
                result = new WADeepLinkAction(WADeepLinkAction.DeepLinkAction.SHOW_ARTICLE, articleUrl);
            }
        }

        if (result == null) {
            //URL has no "url" query parameter

            //Figure out what action to perform and package it up into a WADeepLinkAction object
            // to pass on to Home Activity
            WADeepLinkAction.DeepLinkAction action = getAction(potentialDeepLink);

            result = new WADeepLinkAction(action);

            // This only adds a section for SHOW_LIBRARY; for other actions the section stays NONE.
            addLibraryData(potentialDeepLink, action, result);
        }

        return result;
    }

    public static void saveLastActivityStarted(Context context, String activityName) {
        // Stores a simple class name; WADeepLinkActivity compares it with WAHomeActivity's simple
        // name.
        SharedPreferenceUtil.saveStringInSP(context, "wa_last_activity", activityName);
    }

    public static String getLastActivityStarted(Context context) {
        return SharedPreferenceUtil.getStringFromSP(context, "wa_last_activity");
    }

    public static void passDataToHomeActivity(Context context, WADeepLinkAction action) {
        // An UNKNOWN action writes nothing, not even the flag, so whatever was stored earlier
        // stays in place.
        if (action.getAction() != WADeepLinkAction.DeepLinkAction.UNKNOWN) {

            setIsDeepLinkActionRequested(context, true);

            // The action is saved as its enum ordinal, for example SHOW_LIBRARY as 2, so the enum
            // order must stay stable for getActionFromSP to decode it.
            SharedPreferenceUtil.saveIntInSP(context, DEEP_LINK_ACTION_KEY, action.getAction().ordinal());

            // Home and tracker actions leave the article and section keys untouched.
            // getAction(Context) reads those keys only when the stored action matches.
            if (action.getAction() == WADeepLinkAction.DeepLinkAction.SHOW_ARTICLE) {
                //Deep Link is related to an article
                SharedPreferenceUtil.saveStringInSP(context, DEEP_LINK_ARTICLE_KEY, action.getArticle());
            } else if (action.getAction() == WADeepLinkAction.DeepLinkAction.SHOW_LIBRARY) {
                SharedPreferenceUtil.saveIntInSP(context, DEEP_LINK_SECTION_KEY, action.getSection().ordinal());
            }
        }
    }

    public static void setIsDeepLinkActionRequested(Context context, boolean isRequested) {
        SharedPreferenceUtil.saveBooleanInSP(context, DEEP_LINK_IS_ACTION_REQUESTED_KEY, isRequested);
    }

    public static boolean isDeepLinkActionRequested(Context context) {
        return SharedPreferenceUtil.getBooleanFromSP(context, DEEP_LINK_IS_ACTION_REQUESTED_KEY, false);
    }

    public static WADeepLinkAction getAction(Context context) {
        WADeepLinkAction result = new WADeepLinkAction();

        WADeepLinkAction.DeepLinkAction action = getActionFromSP(context);

        result.setAction(action);

        if (action == WADeepLinkAction.DeepLinkAction.SHOW_ARTICLE) {
            result.setArticle(getArticle(context));
        }
        if (action == WADeepLinkAction.DeepLinkAction.SHOW_LIBRARY) {
            result.setSection(getLibrarySection(context));
        }

        return result;
    }
    //endregion

    private static WADeepLinkAction.DeepLinkAction getActionFromSP(Context context) {
        WADeepLinkAction.DeepLinkAction action = WADeepLinkAction.DeepLinkAction.UNKNOWN;

        // Falls back to UNKNOWN's ordinal when nothing has been stored.
        int ordinal = SharedPreferenceUtil.getIntFromSP(context, DEEP_LINK_ACTION_KEY, WADeepLinkAction.DeepLinkAction.UNKNOWN.ordinal());

        // A stored ordinal at or past the enum length, such as 7, leaves the action UNKNOWN
        // instead of indexing out of range.
        if (ordinal < WADeepLinkAction.DeepLinkAction.values().length) {
            action = WADeepLinkAction.DeepLinkAction.values()[ordinal];
        }

        return action;
    }

    private static WADeepLinkAction.DeepLinkLibrarySection getLibrarySection(Context context){
        WADeepLinkAction.DeepLinkLibrarySection section = WADeepLinkAction.DeepLinkLibrarySection.NONE;

        // The default of 0 decodes to NONE, and an ordinal that is too large also leaves NONE.
        int ordinal = SharedPreferenceUtil.getIntFromSP(context, DEEP_LINK_SECTION_KEY, 0);

        if(ordinal < WADeepLinkAction.DeepLinkLibrarySection.values().length){
            section = WADeepLinkAction.DeepLinkLibrarySection.values()[ordinal];
        }

        return section;
    }

    private static String getArticle(Context context) {
        return SharedPreferenceUtil.getStringFromSP(context, DEEP_LINK_ARTICLE_KEY);
    }

    private static void addLibraryData(Uri uri, WADeepLinkAction.DeepLinkAction action,
                                       WADeepLinkAction deepLinkAction)
    {
        if(action == WADeepLinkAction.DeepLinkAction.SHOW_LIBRARY){
            String path = uri.getPath();

            if(path != null){
                // Paths must match exactly, so /indoor/ or /Indoor leaves the section NONE.
                if(path.equals("/indoor")){
                    deepLinkAction.setSection(WADeepLinkAction.DeepLinkLibrarySection.INDOOR);
                }else if(path.equals("/outdoor")){
                    deepLinkAction.setSection(WADeepLinkAction.DeepLinkLibrarySection.OUTDOOR);
                }
            }
        }
    }

    private static WADeepLinkAction.DeepLinkAction getAction(Uri potentialDeepLink){
        // A non-empty host picks the action by exact name and stays UNKNOWN if unmatched. An empty
        // host means SHOW_HOME, and a null host means UNKNOWN.
        WADeepLinkAction.DeepLinkAction result = WADeepLinkAction.DeepLinkAction.UNKNOWN;
        //Note: Host names the screen to show

        if(potentialDeepLink.getHost() != null && !potentialDeepLink.getHost().isEmpty()){
            if(potentialDeepLink.getHost().equals(SHOW_LIBRARY_HOST)){
                result = WADeepLinkAction.DeepLinkAction.SHOW_LIBRARY;
            }else if(potentialDeepLink.getHost().equals(SHOW_TRACKER_HOST)){
                result = WADeepLinkAction.DeepLinkAction.SHOW_TRACKER;
            }else if(potentialDeepLink.getHost().equals(SHOW_HOME_HOST)){
                result = WADeepLinkAction.DeepLinkAction.SHOW_HOME;
            }
        }else if(potentialDeepLink.getHost() != null && potentialDeepLink.getHost().isEmpty()){
            //If host is present but blank, this should bring up Home Activity
            result = WADeepLinkAction.DeepLinkAction.SHOW_HOME;
        }else{
            //Deep link did not follow expected form
            result = WADeepLinkAction.DeepLinkAction.UNKNOWN;
        }

        return result;
    }

    private static String getArticleUrl(String query) {
        String result = null;

        // Duplicate keys keep the last value, so url=a&url=b gives b.
        Map<String, String> parameterMap = new HashMap<>();

        //Process each parameter, key value pair separated by the '&' character
        for (String p : query.split("&")) {
            //parameters are split into key value pairs with the equals character '='
            String[] pair = p.split("=", 2);
            // Splitting at the first '=' keeps any later '=' in the value, so url=a=b gives a=b.
            // Parts without '=' are dropped, and Uri.decode undoes percent-escapes in both key and
            // value.
            if (pair.length == 2) {
                //Add key value pair to parameter Map
                parameterMap.put(Uri.decode(pair[0]), Uri.decode(pair[1]));
            }
        }

        //Check if parameter Map has "url" key
        result = parameterMap.get("url");

        // This is null when no url parameter exists, and getActionData treats that the same as an
        // empty value.
        return result;
    }
}
