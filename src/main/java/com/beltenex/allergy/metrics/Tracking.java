/*
 * Builds and sends Adobe Mobile analytics calls: page views through Analytics.trackState and ad
 * hoc actions through Analytics.trackAction. A lazily created singleton owns a map that renames
 * prop keys to context-data keys. Static fields hold the current page name, section, subsection,
 * last page viewed and a pending beacon table, and every caller shares them. A page view merges
 * defaults built from shared preferences, selected allergies and persona birth dates with the
 * caller's values and any pending beacon. It then builds the page name, splits the module value
 * into page, module and link fields, renames prop keys and sends the result. getInstance must run
 * with a context before any instance method, because the static context used for preference reads
 * is assigned there.
 */
package com.beltenex.allergy.metrics;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.papix.WAServiceHelper;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tracking {
    /**
     * Assigned only on the first getInstance call; later calls with another context leave it
     * unchanged.
     */
    private static Context context;
    private static String mPageName;
    private static String mLastPageNameViewed;
    private static String mSection;
    private static String mSubSection;
    /**
     * Pending extra variables for the next page view: OmnitureTrackingPage merges them over
     * everything else and then sets this to null, so each beacon is sent at most once.
     */
    private static Hashtable<String, String> mbeacon;
    private static Tracking sharedInstance;
    private final String TAG = "Tracking";
    private static final String OMNITURE_CURRENCY_CODE = "propnew1";
    /**
     * Maps prop keys to the context-data key names actually sent; filled once by
     * configureContextData in the constructor and read by transformDictForContextVariables.
     */
    private Map<String, String> contextData = new HashMap<String, String>();
    private static final String OMNITURE_TRACKING_SERVER = "std.o.analytics.example";
    private static final String OMNITURE_ACCOUNT = "YOUR_OMNITURE_ACCOUNT";
    public static final String VISITOR_ID_VAR = "visitorID";
    public static final String MAID = "wapp.maid";
    public static final String MMODULE = "wapp.mmodule";
    public static final String MLINK = "wapp.mlink";
    public static final String MPAGE_NAME = "wapp.mpage";
    public static final String INTERNAL_CAMPAIGN_DRIVER = "prop42";
    public static final String EXTERNAL_CAMPAIGN_DRIVER = "prop43";
    public static final String SPONSOR_URI = "prop45";
    public static final String BUSINESS_UNIT_VAR = "prop1";
    public static final String METRICS_APP_NAME_WITH_PREFIX = "app-alg";
    public static final String PREFIX_METRICS = "app";
    public static final String SITE_CLASS_CODE = "prop2";
    public static final String TOPIC_ID_VAR = "prop4";
    public static final String CONTENT_CLASSIFICATION_GROUP_VAR = "prop5";
    public static final String CONTENT_CLASSIFICATION_VAR = "prop6";
    public static final String ASSET_ID_VAR = "prop7";
    public static final String PUBLICATION_SOURCE = "prop8";
    public static final String APP_NAME_VAR = "prop3";
    public static final String APP_AUDIENCE_SURVEY = "prop40";
    public static final String APP_VERSION_DEVICE_TYPE = "prop23";
    public static final String USER_TYPE_CODE = "prop19";
    public static final String REGISTERED_USER_FLAG = "prop41";
    public static final String REGISTERED_USER_ID = "prop47";
    public static final String DEVICE_ID_VAR = "prop49";
    public static final String REPORT_SUITE = "prop50";

    public static final String SUPER_CENTER_NAME = "prop37";
    public static final String HEALTH_CENTER_NAME = "prop38";
    public static final String SEGMENTATION_APP = "prop39";
    public static final String PAGE_NAME_VAR = "pageName";
    public static final String SEARCH_FILTER_NAME = "prop11";
    public static final String SEARCH_TERMS = "prop10";
    public static final String SEARCH_RESULTS_COUNT = "prop12";
    public static final String S_PACKAGE_NAME_VAR = "prop31";
    public static final String S_PACKAGE_TYPE_VAR = "prop30";
    public static final String MODULE_ID_C_VAR = "prop20";
    public static final String MOBILE_TARGET_SEGMENT = "prop13";
    public static final String IS_ONLINE = "prop14";
    public static final String REFERING_QUERY_TEXT = "prop21";
    public static final String SEARCH_LOCATION_VAR = "prop22";
    public static final String LINK_TEXT = "prop32";
    public static final String PROGRAM_NAME = "prop15";
    public static final String PAGE_NUMBER = "prop9";


    /**
     * Lazily creates the single instance; the context passed on later calls is ignored.
     */
    public static Tracking getInstance(Context contextPassed) {
        if (null == sharedInstance) {
            sharedInstance = new Tracking(contextPassed);
            context = contextPassed;
        }
        return sharedInstance;
    }

    private Tracking(Context contextPassed) {
        // The application context is handed to the Adobe Config rather than the caller's context,
        // so the SDK does not keep a reference to a short-lived component.
        Config.setContext(contextPassed.getApplicationContext());
        configureContextData();
    }

    /**
     * Returns a fresh map of default page-view variables: fixed "ntc" placeholders and app
     * identifiers, user state from getParameterValue and shared preferences, and a prop13 segment
     * built from the user's allergies and personas.
     */
    private Map<String, String> setTrackingDefaults() {
        Map<String, String> trackingInfo = new HashMap<String, String>();
        trackingInfo.put(BUSINESS_UNIT_VAR, "cns");
        trackingInfo.put(SITE_CLASS_CODE, "ooc");
        trackingInfo.put(APP_NAME_VAR, METRICS_APP_NAME_WITH_PREFIX);
        trackingInfo.put(TOPIC_ID_VAR, "ntc");
        trackingInfo.put(CONTENT_CLASSIFICATION_GROUP_VAR, "ntc");
        trackingInfo.put(CONTENT_CLASSIFICATION_VAR, "mobileapp");
        trackingInfo.put(ASSET_ID_VAR, "ntc");
        trackingInfo.put(PUBLICATION_SOURCE, "ntc");
        // Build string, e.g. version name 2.1 gives "app-alg_2.1_android".
        trackingInfo.put(APP_VERSION_DEVICE_TYPE, METRICS_APP_NAME_WITH_PREFIX + "_" + BelteNexApplication.getInstance().getVersionName() + "_android");
        trackingInfo.put(REGISTERED_USER_FLAG, getParameterValue(REGISTERED_USER_FLAG));
        trackingInfo.put(REGISTERED_USER_ID, getParameterValue(REGISTERED_USER_ID));
        trackingInfo.put(USER_TYPE_CODE, getParameterValue(USER_TYPE_CODE));
        trackingInfo.put(DEVICE_ID_VAR, WAServiceHelper.getUserGuid());
        trackingInfo.put(VISITOR_ID_VAR, SharedPreferenceUtil.getStringFromSP(context, "uuid"));
        trackingInfo.put(S_PACKAGE_TYPE_VAR, "ntc");

        trackingInfo.put(S_PACKAGE_NAME_VAR, "ntc");
        trackingInfo.put(HEALTH_CENTER_NAME, getParameterValue(HEALTH_CENTER_NAME));
        trackingInfo.put(SUPER_CENTER_NAME, getParameterValue(SUPER_CENTER_NAME));

        trackingInfo.put(SEGMENTATION_APP, "ntc");
        trackingInfo.put(SPONSOR_URI, "ntc");

        // The list is sorted in place before use so the same selection always yields the same
        // segment string regardless of storage order.
        List<WAAllergy> mCurrentAllergiesList =
                WAUserDataSQLHelper.getSelectedAllergies();
        sortByAllergyId(mCurrentAllergiesList);
        String allergies = "";
        if (mCurrentAllergiesList.size() > 0) {
            for (WAAllergy allergy : mCurrentAllergiesList) {
                int id = allergy.getAllergyId();
                // Ids 2 to 13 map to names; any other id adds nothing, so a list holding only
                // unknown ids leaves the string empty and prop13 becomes "app-alg-".
                switch (id) {
                    case 2:
                        allergies = addAllergyTypeToTypes(allergies, "pollen");
                        break;
                    case 3:
                        allergies = addAllergyTypeToTypes(allergies, "mold");
                        break;
                    case 4:
                        allergies = addAllergyTypeToTypes(allergies, "idk");
                        break;
                    case 5:
                        allergies = addAllergyTypeToTypes(allergies, "indoor");
                        break;
                    case 6:
                        allergies = addAllergyTypeToTypes(allergies, "tree");
                        break;
                    case 7:
                        allergies = addAllergyTypeToTypes(allergies, "grass");
                        break;
                    case 8:
                        allergies = addAllergyTypeToTypes(allergies, "weed");
                        break;
                    case 9:
                        allergies = addAllergyTypeToTypes(allergies, "food");
                        break;
                    case 10:
                        allergies = addAllergyTypeToTypes(allergies, "skin");
                        break;
                    case 11:
                        allergies = addAllergyTypeToTypes(allergies, "drug");
                        break;
                    case 12:
                        allergies = addAllergyTypeToTypes(allergies, "insect");
                        break;
                    case 13:
                        allergies = addAllergyTypeToTypes(allergies, "latex");
                        break;
                }
            }

        } else {
            // An empty selection is marked with the "ntc" placeholder rather than left empty.
            allergies = "ntc";
        }

        // Any persona under 13 appends "-children", or replaces an empty or "ntc" value outright.
        // Example: ids 7 and 2 sort to 2, 7 and give "pollen-grass", then "pollen-grass-children",
        // sent as "app-alg-pollen-grass-children"; no allergies with a child gives
        // "app-alg-children".
        if (personaWithKids(context) > 0) {
            if (!allergies.equalsIgnoreCase("ntc") && !allergies.equalsIgnoreCase("")) {
                allergies = allergies.concat("-children");
            } else {
                allergies = "children";
            }
        }
        // Literal key equal to MOBILE_TARGET_SEGMENT.
        trackingInfo.put("prop13", "app-alg-" + allergies);
        return trackingInfo;
    }

    private void sortByAllergyId(List<WAAllergy> allergies) {
        // Ascending by allergy id; equal ids compare as 0, so their relative order is kept by the
        // stable Collections.sort.
        Collections.sort(allergies, new Comparator<WAAllergy>() {
            @Override
            public int compare(WAAllergy item1, WAAllergy item2) {
                int result = 0;
                if (item1.getAllergyId() == item2.getAllergyId()) {
                    result = 0;
                } else if (item1.getAllergyId() < item2.getAllergyId()) {
                    result = -1;
                } else {
                    result = 1;
                }
                return result;
            }

        });
    }

    // children under 13
    private int personaWithKids(Context context) {
        // Returns 1 as soon as one persona birth value lies after the cutoff, else 0, including
        // when there are no personas.
        ArrayList<Long> personas = UserDataSQLHelper.getAllPersonaDobs();
        Calendar calCurrentDate = Calendar.getInstance();
        // Cutoff is midnight of today's date 13 years back, so a persona born on that exact
        // instant does not count, since the test is strictly greater.
        calCurrentDate.set(Calendar.YEAR, (calCurrentDate.get(Calendar.YEAR) - 13));
        calCurrentDate.set(Calendar.HOUR_OF_DAY, 0);
        calCurrentDate.set(Calendar.MINUTE, 0);
        calCurrentDate.set(Calendar.SECOND, 0);
        calCurrentDate.set(Calendar.MILLISECOND, 0);
        // Despite the name this holds the cutoff as returned by getTimeInMillis, and each stored
        // persona value is compared against it directly.
        final long secondsSince1970 = calCurrentDate.getTimeInMillis();
        // iterate through all personas
        for (Long personaDOB : personas) {
            if (personaDOB > secondsSince1970) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Joins names with hyphens: "" plus "mold" gives "mold", then "mold" plus "tree" gives
     * "mold-tree".
     */
    private String addAllergyTypeToTypes(String allergies, String allergyName) {
        if (!allergies.equalsIgnoreCase("")) {
            allergies = allergies.concat("-" + allergyName);
        } else {
            allergies = allergyName;
        }
        return allergies;
    }

    /**
     * Sends an action named after the last page viewed. It mutates the caller's map: user state,
     * app name and build are added, prop40 is applied, and prop20 is split into module fields and
     * removed. Every value then has its spaces stripped and is lowercased, prop keys are renamed,
     * and the result is sent.
     */
    public void OmnitureTrackingAdHoc(Map<String, String> o_vars) {
        Trace.i(TAG, "OTP Adhoc Start");
        o_vars.put(REGISTERED_USER_FLAG, getParameterValue(REGISTERED_USER_FLAG));
        o_vars.put(REGISTERED_USER_ID, getParameterValue(REGISTERED_USER_ID));
        o_vars.put(USER_TYPE_CODE, getParameterValue(USER_TYPE_CODE));
        o_vars.put(VISITOR_ID_VAR, SharedPreferenceUtil.getStringFromSP(context, "uuid"));
        o_vars.put(APP_NAME_VAR, METRICS_APP_NAME_WITH_PREFIX);
        o_vars.put(APP_VERSION_DEVICE_TYPE, METRICS_APP_NAME_WITH_PREFIX + "_" + BelteNexApplication.getInstance().getVersionName() + "_android");

        addProp40(o_vars);

        if (o_vars != null && o_vars.size() >= 1) {
            // processProp20 always removes prop20, so the later setValuesFromModule call finds no
            // module value and only returns the map.
            processProp20(o_vars);
        }

        for (String key : o_vars.keySet()) {
            // Only values of existing keys are replaced, so the key set is not changed during
            // iteration; every value must be non-null here.
            o_vars.put(key, o_vars.get(key).replace(" ", ""));
        }
        Map<String, String> _vars = setValuesFromModule(o_vars, true);
        // Runs after processProp20, so its "Unknown" placeholders are sent as "unknown".
        convertStringValuesToLowercase(_vars);
        transformDictForContextVariables(_vars);
        Analytics.trackAction(mLastPageNameViewed, convertMap(_vars));
        Trace.i(TAG, "Tracking:Adhoc call ###################::" + _vars);
        Trace.i(TAG, "OTP Adhoc End");
    }

    /**
     * Copies the stored survey value into prop40 only when it is non-empty, overwriting any value
     * the caller supplied.
     */
    private void addProp40(Map<String, String> o_vars) {
        if (o_vars != null) {
            String prop_40_value = SharedPreferenceUtil.getStringFromSP(context, "prop_40_value");
            if (!prop_40_value.isEmpty()) {
                o_vars.put(APP_AUDIENCE_SURVEY, prop_40_value);
            }
        }
    }

    /**
     * Splits prop20 of the form page_module[_link] at underscores. Example: "home_alg-btn_share"
     * gives mpage "home", mmodule "alg-btn", mlink "share" and "&&pageName" "home". "home_alg-btn"
     * sets no link, and "_alg-btn" sets the page fields to "Unknown". An empty module segment, as
     * in "home__x", sets nothing.
     */
    private void processProp20(Map<String, String> o_vars) {
        String prop20 = o_vars.get(MODULE_ID_C_VAR);

        if (prop20 != null) {
            int location = prop20.indexOf('_');
            if (location >= 0) {
                String page = prop20.substring(0, location);
                page = page.replace("_", "");
                if (prop20.length() > location) {
                    String tmp = prop20.substring(location + 1, prop20.length());
                    // Only the first two segments are used; a third and later segments are
                    // dropped.
                    String[] segs = tmp.split("_");
                    String mmodule = segs[0].replace("_", "");

                    if (segs.length <= 1 || mmodule == null || mmodule.length() <= 0) {
                        if (mmodule != null && mmodule.length() > 0) {
                            o_vars.put(MMODULE, mmodule);
                            o_vars.put(MPAGE_NAME, page);

                            if (page == null || page.length() <= 0) {
                                o_vars.put(MPAGE_NAME, "Unknown");
                                o_vars.put("&&pageName", "Unknown");
                            } else {
                                o_vars.put("&&pageName", page);
                            }
                        }
                    } else {
                        String mlink = segs[1].replace("_", "");
                        o_vars.put(MMODULE, mmodule);
                        o_vars.put(MLINK, mlink);
                        o_vars.put(MPAGE_NAME, page);
                        o_vars.put("&&pageName", page);
                    }
                }
            }
        }
        // Removed whether or not parsing produced fields, so the raw module string is never sent.
        o_vars.remove(MODULE_ID_C_VAR);
    }

    /**
     * Copies into a Map<String, Object>, the value type the Analytics track calls take.
     */
    private Map<String, Object> convertMap(Map<String, String> _vars) {
        Map<String, Object> retMap = new HashMap<String, Object>();
        for (Map.Entry<String, String> entry : _vars.entrySet()) {
            retMap.put(entry.getKey(), entry.getValue());
        }
        return retMap;
    }


    public void OmnitureTrackingAdHocWithModule(String mod_id) {
        Map<String, String> o_vars = new HashMap<String, String>();
        // The module id is prefixed with the last page viewed, e.g. last page "x/home" and id
        // "share" give "x/home_alg-share", which processProp20 splits into page "x/home" and
        // module "alg-share".
        o_vars.put(MODULE_ID_C_VAR, getFormattedModule(mod_id));
        OmnitureTrackingAdHoc(o_vars);
    }

    /* Metrics "Page view" call */
    public void OmnitureTrackingPage(Map<String, String> o_vars) {

        Map<String, String> _vars = setTrackingDefaults();

        convertStringValuesToLowercase(o_vars);

        for (String key : o_vars.keySet()) {
            _vars.put(key, o_vars.get(key));
        }
        if (mbeacon != null) {
            Enumeration<String> keys = mbeacon.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                _vars.put(key, mbeacon.get(key).toLowerCase());
            }
            mbeacon = null;
        }
        String _pageName = (_vars.get(PAGE_NAME_VAR) instanceof String ? (String) _vars.get(PAGE_NAME_VAR) : "");
        // Page path is the prefix plus "-section", plus "-subsection" only when a section is set,
        // then "/page". Example: section "PollenCount" and page "todaysforecast" give
        // "analytics.example/app-alg-PollenCount/todaysforecast".
        String pname = "analytics.example/app-alg";
        if ((null != mSection) && (!mSection.equals(""))) {
            pname = pname.concat("-" + mSection);
            if ((null != mSubSection) && (!mSubSection.equals(""))) {
                pname = pname.concat("-" + mSubSection);
            }
        }
        pname = pname.concat("/" + _pageName);
        // The last page name is stored before normalisation, so it keeps the section's case and
        // any underscores, and later module strings are built from this form.
        setLastPageNameViewed(pname);
        // Applied after the merge, so a stored survey value overrides prop40 from the caller or a
        // beacon.
        addProp40(_vars);
        if (_pageName != null) {
            // Normalised form sent as the state name: underscores removed, lowercased, spaces
            // turned into hyphens, e.g. "analytics.example/app-alg-pollencount/todaysforecast".
            pname = pname.replaceAll("_", "");
            pname = pname.toLowerCase();
            pname = pname.replaceAll(" ", "-");
            _vars.put(PAGE_NAME_VAR, pname);
        }

        Object prop20 = _vars.get(MODULE_ID_C_VAR);

        if (prop20 != null && prop20 instanceof String) {
            String p20value = (String) prop20;
            if (p20value.length() > 0) {
                if (p20value.contains("reg-success")) {

                }
            }
        }
        if (_vars != null) {
            Trace.i(TAG, "Tracking:Metrics Call #########################::" + _vars);
        }

        String pageName = "";
        if (_vars.get(PAGE_NAME_VAR) instanceof String) {
            pageName = (String) _vars.get(PAGE_NAME_VAR);
        }

        // isAction is false, so a module value, usually from a beacon, yields mpage, mmodule and
        // mlink fields but no "&&pageName".
        Map<String, String> _vars2 = setValuesFromModule(_vars, false);
        // The page name travels as the trackState name, so it is dropped from the variables.
        _vars2.remove(PAGE_NAME_VAR);
        transformDictForContextVariables(_vars2);
        Analytics.trackState(pageName, convertMap(_vars2));
    }

    /* Metrics "Page view" call */
    public void OmnitureTrackingPage(Map<String, String> o_vars, boolean isNeedDefaultTracking) {

        Map<String, String> _vars = setTrackingDefaults();

        convertStringValuesToLowercase(o_vars);

        for (String key : o_vars.keySet()) {
            _vars.put(key, o_vars.get(key));
        }
        if (mbeacon != null) {
            Enumeration<String> keys = mbeacon.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                _vars.put(key, mbeacon.get(key).toLowerCase());
            }
            mbeacon = null;
        }
        String pageName = "";
        if (_vars.get(PAGE_NAME_VAR) instanceof String) {
            pageName = (String) _vars.get(PAGE_NAME_VAR);
        }
        // Recorded after caller values were lowercased but before underscores and spaces are
        // replaced.
        setLastPageNameViewed(pageName);
        if (pageName != null) {
            pageName = pageName.replaceAll("_", "");
            pageName = pageName.toLowerCase();
            pageName = pageName.replaceAll(" ", "-");
            _vars.put(PAGE_NAME_VAR, pageName);
        }
        if (_vars != null) {
            Trace.i(TAG, "Tracking:Metrics Call #########################::" + _vars);
        }

        Map<String, String> _vars2 = setValuesFromModule(_vars, false);
        _vars2.remove(PAGE_NAME_VAR);
        transformDictForContextVariables(_vars2);
        Analytics.trackState(pageName, convertMap(_vars2));
    }

    public static String getPageName() {
        return mPageName;
    }

    public static void setPageName(String pageName) {
        // Also overwrites the last page name; a following OmnitureTrackingPage call replaces it
        // again with the built path.
        mPageName = pageName;
        mLastPageNameViewed = pageName;
    }

    public static String getLastPageViewed() {
        return mLastPageNameViewed;
    }

    public static String getSection() {
        return mSection == null ? "" : mSection;
    }

    // setting a section clears the subsection
    public static void setSection(String section) {
        mSection = section;
        mSubSection = null;
    }

    public static String getSubSection() {
        return mSubSection == null ? "" : mSubSection;
    }

    public static void setSubSection(String subSection) {
        mSubSection = subSection;
    }

    public static Hashtable<String, String> getbeaconHashTable() {
        // Returns the live pending table, so changes through it affect the next page view.
        return mbeacon;
    }

    public static void setLastPageNameViewed(String lastViewedPage) {
        mLastPageNameViewed = lastViewedPage;
    }

    public static String getFormattedModule(String moduleId) {
        // Format parsed later at its first underscore: the part before it is the page, and "alg-"
        // plus the id is the module.
        return mLastPageNameViewed + "_alg-" + moduleId;
    }

    /**
     * @param item
     * @Description : stores a module beacon for the item, sent with the next page view call.
     */
    public static void setBeaconString(String item) {
        // Replaces any pending beacon entirely rather than adding to it.
        Hashtable<String, String> extraParams = new Hashtable<String, String>();
        extraParams.put(MODULE_ID_C_VAR, getFormattedModule(item));
        setBeaConHashTable(extraParams);
    }


    public static void setBeaConHashTable(Hashtable<String, String> hastable) {
        mbeacon = hastable;
    }

    /**
     * @Description : Based on pagename, section and sub section calling omniture method.
     */
    public void trackPage() {
        // Spaces, hyphens and apostrophes are stripped and written back to the shared fields, so
        // later calls and getParameterValue see the stripped form. Example: "Pollen Count" becomes
        // "PollenCount".
        if ((null != mSection) && (!mSection.equals(""))) {
            mSection = mSection.replaceAll(" ", "");
            mSection = mSection.replace("-", "");
            mSection = mSection.replace("'", "");
        }
        if ((null != mSubSection) && (!mSubSection.equals(""))) {
            mSubSection = mSubSection.replaceAll(" ", "");
            mSubSection = mSubSection.replace("-", "");
            mSubSection = mSubSection.replace("'", "");
            setSubSection(mSubSection);
        }
        // Nothing is sent when the page name is null or empty, though the section and subsection
        // are still rewritten.
        if ((null != mPageName) && (!mPageName.equals(""))) {
            mPageName = mPageName.replaceAll(" ", "");
            mPageName = mPageName.replace("-", "");
            mPageName = mPageName.replace("'", "");
            // Example: "Today's Forecast" becomes "TodaysForecast", which OmnitureTrackingPage
            // lowercases to "todaysforecast" before building the path.
            setPageName(mPageName);
            Map<String, String> pageValue = new HashMap<String, String>();
            pageValue.put(PAGE_NAME_VAR, mPageName);
            OmnitureTrackingPage(pageValue);
        }
    }


    /**
     * @Description : Based on pagename calling omniture method.
     * @ Examples :Search page
     */
    public void trackSearchPage() {
        // The map already holds the full page path, so the overload that skips the section prefix
        // is used.
        OmnitureTrackingPage(getSearchPageMap(), true);

    }

    public Map<String, String> getSearchPageMap() {
        Map<String, String> defaultPageName = new HashMap<String, String>();
        defaultPageName.put(PAGE_NAME_VAR, "analytics.example/app-alg/search-results");
        // Overrides the section-based prop37 default for this page.
        defaultPageName.put(SUPER_CENTER_NAME, "app-alg-search");
        return defaultPageName;

    }

    /**
     * Queues a beacon for the next page view. Its prop20 parses into page
     * "analytics.example/app-alg/search-results" and module "alg-srch-cncl". Example: "Oak" with 5
     * results gives prop10 "app-alg-oak" and prop12 "app-alg-5".
     */
    public void setBeaconForEndSearchString(String searchWord, int resultsCount) {
        Hashtable<String, String> smartLinks = new Hashtable<String, String>();
        smartLinks.put(MODULE_ID_C_VAR, "analytics.example" + "/app-alg/search-results" + "_" + "alg-srch-cncl");
        smartLinks.put(SEARCH_TERMS, (METRICS_APP_NAME_WITH_PREFIX + "-" + searchWord.toLowerCase()));
        smartLinks.put(SEARCH_FILTER_NAME, (PREFIX_METRICS + "_search"));
        smartLinks.put(SEARCH_RESULTS_COUNT, (METRICS_APP_NAME_WITH_PREFIX + "-" + resultsCount));
        setBeaConHashTable(smartLinks);
    }

    public void setSearchBeacon(String actionEventName, String searchWord, String resultsType, int resultsCount) {
        // Spaces become hyphens before the word is used, e.g. "Tree Pollen" gives prop10 and
        // prop21 "app-alg-tree-pollen".
        searchWord = searchWord.replaceAll(" ", "-");
        Hashtable<String, String> smartLinks = new Hashtable<String, String>();
        // Parsed later into module "alg-srch-list" and link equal to the results type; if the type
        // itself contains an underscore, only its first part is kept as the link.
        smartLinks.put(MODULE_ID_C_VAR, "analytics.example" + "/app-alg/search-results" + "_" + ("alg-srch-list_" + resultsType));
        smartLinks.put(SEARCH_TERMS, (METRICS_APP_NAME_WITH_PREFIX + "-" + searchWord.toLowerCase()));
        smartLinks.put(SEARCH_FILTER_NAME, (PREFIX_METRICS + "_search"));
        smartLinks.put(SEARCH_RESULTS_COUNT, (METRICS_APP_NAME_WITH_PREFIX + "-" + resultsCount));
        smartLinks.put(REFERING_QUERY_TEXT, (METRICS_APP_NAME_WITH_PREFIX + "-" + searchWord.toLowerCase()));
        setBeaConHashTable(smartLinks);
    }

    /**
     * Resolves user and navigation values; unrecognised keys give "". The first four keys are
     * matched ignoring case, and the section keys exactly.
     */
    private String getParameterValue(String key) {
        String paramValue = "ntc";
        if (key.equalsIgnoreCase(REGISTERED_USER_ID)) {
            // Falls back to "ntc" when no registration id is stored.
            paramValue = SharedPreferenceUtil.getStringFromSP(context, "SHARED_PREFERENCE_REG_ID", "ntc");
        } else if (key.equalsIgnoreCase(REGISTERED_USER_FLAG)) {
            // Registration flag depends only on a non-empty stored auth cookie, while the user
            // type below depends on the registration id, so the two can disagree.
            String token = SharedPreferenceUtil.getStringFromSP(context, "SHAREDPREFERENCE_AUTH_COOKIE", null);
            if (token != null && !token.equals("")) {
                paramValue = "consumer-full";
            } else {
                paramValue = "consumer-unregistered";
            }
        } else if (key.equalsIgnoreCase(USER_TYPE_CODE)) {
            String token = SharedPreferenceUtil.getStringFromSP(context, "SHARED_PREFERENCE_REG_ID", null);
            if (token != null && !token.equals("")) {
                paramValue = "consumer";
            } else {
                paramValue = "unregistered";
            }
        } else if (key.equalsIgnoreCase(IS_ONLINE)) {
            paramValue = (AllergyUtils.isOnline(context) ? "app-alg-y" : "app-alg-n");

        } else if (key.equals(SUPER_CENTER_NAME)) {
            // Uses the section as currently stored, e.g. "PollenCount" gives
            // "app-alg-PollenCount"; with no section the "ntc" default stays.
            paramValue = ((mSection != null && !mSection.equals("")) ? "app-alg-" + mSection : paramValue);
        } else if (key.equals(HEALTH_CENTER_NAME)) {
            paramValue = ((mSubSection != null && !mSubSection.equals("")) ? ("app-alg-" + mSubSection) : paramValue);
        } else {
            paramValue = "";
        }
        return paramValue;
    }


    /**
     * Same splitting as processProp20, with blank checks, applied to the passed map and returning
     * that same instance. Differences: with a link segment, a blank link sets nothing;
     * "&&pageName" is only set for actions. Example: "p_m_l" gives mpage "p", mmodule "m", mlink
     * "l".
     */
    private Map<String, String> setValuesFromModule(Map<String, String> _vars, boolean isAction) {
        String tmp = null;
        if (_vars != null && _vars.size() > 0) {
            tmp = (String) _vars.get(MODULE_ID_C_VAR);
            // get the value if it exists and parse it (protecting from bad inputs where necessary)
            if (tmp != null && tmp.trim().length() > 0 && tmp.contains("_")) {
                int location = tmp.indexOf("_");

                String page = "";
                String mmodule = "";
                String mlink = "";

                //Set page with substring of position 0 to location
                page = tmp.substring(0, location).replaceAll("_", "");

                //Is length > location?
                if (tmp.length() > location) {

                    tmp = tmp.substring(location + 1);

                    //Check if null again
                    if (tmp != null && tmp.trim().length() > 0) {

                        //Split on _
                        String[] segs = tmp.split("_");
                        if (segs != null && segs[0] != null) {

                            tmp = segs[0];
                            mmodule = tmp.replaceAll("_", "");

                            //Now that we have mmodule, check the length of segs
                            if (segs.length > 1 && tmp.trim().length() > 0) {
                                //Get mlink with segs[1] after nulling check
                                if (segs[1] != null && segs[1].trim().length() > 0) {
                                    mlink = segs[1].replaceAll("_", "");

                                    _vars.put(MPAGE_NAME, page);
                                    _vars.put(MMODULE, mmodule);
                                    _vars.put(MLINK, mlink);
                                }
                            } else if (tmp.trim().length() > 0) //Check length of mmodule just to be safe
                            {
                                _vars.put(MPAGE_NAME, page);
                                _vars.put(MMODULE, mmodule);
                                if (isAction) {
                                    if (page.trim().length() > 0) {
                                        _vars.put("&&pageName", page);
                                    } else {
                                        //DEFAULT TO PLACEHOLDER VALUES
                                        _vars.put(MPAGE_NAME, "Unknown");
                                        _vars.put("&&pageName", "Unknown");
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // the module value is not sent once it has been parsed
            _vars.remove(MODULE_ID_C_VAR);

        }

        return _vars;
    }

    /**
     * Example: prop13 "app-alg-pollen" is moved to key "wapp.tarseg". Keys absent from
     * contextData, such as visitorID, "&&pageName" and the wapp.m* fields, pass through unchanged.
     * Iteration is over contextData, so removing from the passed map here does not disturb it.
     */
    private void transformDictForContextVariables(Map<String, String> _vars) {
        //Run through contextData keys testing to see if the key is present in the
        //dict passed in.  If it is then use the context variable as a key into the
        //dict to set the value stored with the original key.
        Set<String> keys = contextData.keySet();

        for (String contextKey : keys) {
            String value = _vars.get(contextKey);
            if (value != null && !contextData.get(contextKey).isEmpty()) {
                _vars.put(contextData.get(contextKey), value);
                _vars.remove(contextKey);
            }
        }
    }


    /**
     * Replaces values of existing keys only, so iterating the key set stays valid; every value
     * must be non-null.
     */
    private void convertStringValuesToLowercase(Map<String, String> _vars) {
        for (String key : _vars.keySet()) {
            _vars.put(key, _vars.get(key).toLowerCase());
        }
    }


    /**
     * Called once from the constructor. Any prop not listed here, or listed with an empty name, is
     * sent under its original prop key.
     */
    private void configureContextData() {
        contextData.put("prop1", "wapp.bu");
        contextData.put("prop2", "wapp.class");
        contextData.put("prop3", "wapp.site");
        contextData.put("prop4", "wapp.topic");
        contextData.put("prop5", "wapp.ccgroup");
        contextData.put("prop6", "wapp.busref");
        contextData.put("prop7", "wapp.asset");
        contextData.put("prop8", "wapp.pubsource");
        contextData.put("prop9", "wapp.pagination");
        contextData.put("prop10", "wapp.query");
        contextData.put("prop11", "wapp.filter");
        contextData.put("prop12", "wapp.results");
        contextData.put("prop13", "wapp.tarseg");
        contextData.put("prop14", "wapp.offline");
        contextData.put("prop15", "wapp.spmodule");
        contextData.put("prop17", "");
        contextData.put("prop18", "wapp.modulelink");
        contextData.put("prop19", "wapp.usergroup");
        contextData.put("prop20", "wapp.module");
        contextData.put("prop21", "wapp.querytext");
        contextData.put("prop22", "wapp.arturl");
        contextData.put("prop23", "wapp.build");
        contextData.put("prop28", "wapp.spbrnd");
        contextData.put("prop29", "wapp.sppgrm");
        contextData.put("prop30", "wapp.pkgtyp");
        contextData.put("prop31", "wapp.pkgnm");
        contextData.put("prop32", "wapp.lnktxt");
        contextData.put("prop34", "");
        contextData.put("prop37", "wapp.section");
        contextData.put("prop38", "wapp.subsection");
        contextData.put("prop39", "");
        contextData.put("prop40", "wapp.userseg");
        contextData.put("prop41", "wapp.registered");
        contextData.put("prop42", "wapp.icd");
        contextData.put("prop43", "wapp.ecd");
        contextData.put("prop45", "wapp.spuri");
        contextData.put("prop47", "wapp.regid");
        contextData.put("prop49", "wapp.wbmdid");
        contextData.put("prop50", "wapp.rs");
        contextData.put("prop52", "wapp.age");
        contextData.put("prop53", "wapp.gender");
        contextData.put("prop54", "wapp.cond");
        contextData.put("prop55", "wapp.sympt");
        contextData.put("prop56", "wapp.meds");
        contextData.put("prop57", "wapp.socond");
        contextData.put("prop58", "wapp.symptlevel");
    }

}
