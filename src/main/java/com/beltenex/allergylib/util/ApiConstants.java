/*
 * Holds HTTP method names, content types and numeric codes, plus a table of endpoint URLs for four
 * environments, and switches the public URL fields between those environments. The public URL
 * fields start with production values. prepareURLS runs initializeAppEnv, initializeContentEnv and
 * initializeAdEnv, each of which maps an int from 0 to 3 (production, development, QA, perf, the
 * same numbering as the STATE_ constants) onto its own fields. It then runs applyLocalBaseUrl,
 * which passes every public URL field through localUrl so that a set beltenex.baseUrl system
 * property sends them all to one host. All of this is mutable static state, so any field read
 * before prepareURLS runs still holds its production default.
 */
package com.beltenex.allergylib.util;

/**
 * All members are static; nothing here is tied to an instance.
 */
public class ApiConstants {
    public static final String GET_METHOD                                 = "GET";
    public static final String POST_METHOD                                = "POST";
    public static final String CONTENT_TYPE_URL_ENCODED                   = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_JSON                          = "application/json";
    /**
     * The value is 30 * 1000 = 30000, kept as an int.
     */
    public static final int HTTP_TIMEOUT        = 30 * 1000;

    /**
     * Written only by initializeAppEnv, which stores whatever env it was given. Until then it
     * holds Java's default 0, which equals STATE_PRODUCTION.
     */
    public static int STATE_CURRENT_ENV;
    /**
     * These four values are the indices into MAPPING_ENV: 0 is "Production", 1 "Development", 2
     * "QA" and 3 "Perf".
     */
    public static final int STATE_QA                                      = 2;
    public static final int STATE_DEVELOPEMENT                            = 1;
    public static final int STATE_PRODUCTION                              = 0;
    public static final int STATE_PERF                                    = 3;

    /**
     * Written only by initializeAdEnv. Until then it holds the int default 0, the same as
     * ADS_PROD_ENV.
     */
    public static int ADS_CURRENT_ENV;
    /**
     * The numbers match the suffix after the colon in MAPPING_ENV_ADS, e.g. "QA:2" pairs with
     * ADS_QA_ENV = 2.
     */
    public static final int ADS_QA_ENV                                    = 2;
    public static final int ADS_DEV_ENV                                   = 1;
    public static final int ADS_PROD_ENV                                  = 0;
    public static final int ADS_PERF_ENV                                  = 3;

    /**
     * These use a different order from the STATE_ and ADS_ numbering: perf is 2 here, and
     * MAPPING_XTIFY puts "Perf" at index 2 to match.
     */
    public static final int XTIFY_PERF_ENV                                = 2;
    private static final int XTIFY_DEV_ENV                                = 1;
    private static final int XTIFY_PROD_ENV                               = 0;
    /**
     * Not final. initializeAppEnv replaces it with the prod key for env 0 or the perf key for env
     * 3.
     */
    public static String XTIFY_APP_KEY                                    = "YOUR_XTIFY_APP_KEY_PROD";
    public static String XTIFY_PROJECT_NUMBER                             = "YOUR_XTIFY_PROJECT_NUMBER";
    private static final String XTIFY_APP_KEY_PROD                        = "YOUR_XTIFY_APP_KEY_PROD";
    private static final String XTIFY_APP_KEY_PERF                        = "YOUR_XTIFY_APP_KEY_PERF";
    /**
     * Not final, but it is read once during static initialization when the web registration and
     * login URLs below are built. Changing it later does not change those strings, and it must
     * stay declared above them, or the concatenation would see null.
     */
    public static String APP_ID                                           = "46";
    public static String SOURCE_ID                                        = "26";
    public static final int RELATIONSHIP_OWNER                            = 12;
    public static final int RESULT_LIMIT                                  = 50;
    /**
     * Same text as SOURCE_ID, but this one is final, so it cannot be reassigned at run time.
     */
    public static final String ALLERGY_SOURCE_ID                          = "26";
    
    /**
     * Indexed by the STATE_ values, so MAPPING_ENV[STATE_CURRENT_ENV] gives the display name of
     * the current app environment.
     */
    public static final String[] MAPPING_ENV                              = {"Production", "Development", "QA", "Perf"};
    /**
     * Each entry carries its ADS_ number after a colon, so it can be split on ':' to recover the
     * int.
     */
    public static final String[] MAPPING_ENV_ADS                          = {"Production:0", "Development:1", "QA:2", "Perf:3"};
    /**
     * Only three entries, indexed by the XTIFY_ values rather than by STATE_.
     */
    public static final String[] MAPPING_XTIFY                            = {"Production", "Development", "Perf"};

    // URL Constants
    private static final String URL_PROD_WEB_REG_URL                      = "https://member.medsite.example/register?returl=beltenex://signup-success&appid="+APP_ID;
    /**
     * The web registration and login URLs for all four environments are concatenated with APP_ID
     * when the class is initialized, so each one ends with the appid query value "46".
     */
    private static final String URL_PROD_WEB_LOGIN_URL                    = "https://member.medsite.example/signin?returl=beltenex://signin-success&appid="+APP_ID;
    private static final String URL_QA00_WEB_REG_URL                      = "https://member.qa00.medsite.example/register?returl=beltenex://signup-success&appid="+APP_ID;
    private static final String URL_QA00_WEB_LOGIN_URL                    = "https://member.qa00.medsite.example/signin?returl=beltenex://signin-success&appid="+APP_ID;
    private static final String URL_PERF_WEB_REG_URL                      = "https://member.perf.medsite.example/register?returl=beltenex://signup-success&appid="+APP_ID;
    private static final String URL_PERF_WEB_LOGIN_URL                    = "https://member.perf.medsite.example/signin?returl=beltenex://signin-success&appid="+APP_ID;
    private static final String URL_DEV_WEB_REG_URL                      = "https://member.dev02.medsite.example/register?returl=beltenex://signup-success&appid="+APP_ID;
    private static final String URL_DEV_WEB_LOGIN_URL                    = "https://member.dev02.medsite.example/signin?returl=beltenex://signin-success&appid="+APP_ID;

    /**
     * initializeAppEnv chooses one of these four re-auth endpoints, by env, for URL_LOGIN_RE_AUTH.
     */
    private static final String URL_QA00_LOGIN_RE_AUTH                    = "https://regapi.qa00.medsite.example/regapi.svc/json2/iscookievalid";
    private static final String URL_PERF_LOGIN_RE_AUTH                    = "https://regapi.perf.medsite.example/regapi.svc/json2/iscookievalid";
    private static final String URL_DEV_LOGIN_RE_AUTH                     = "https://regapi.dev02.medsite.example/regapi.svc/json2/iscookievalid";
    private static final String URL_PROD_LOGIN_RE_AUTH                    = "https://regapi.medsite.example/regapi.svc/json2/iscookievalid";

    /**
     * Per environment, the dependent and persona groups below feed URL_PAPI_DEPENDENT,
     * URL_PAPI_UPDATE_DEPENDENT, URL_PAPI_ADD_DEPENDENT and URL_GET_USER_PERSONA in
     * initializeAppEnv.
     */
    private static final String URL_QA00_PAPI_DEPENDENT                   = "https://www.qa00.medsite.example/api/reg/RegAPI.svc/json2/personas";
    private static final String URL_PERF_PAPI_DEPENDENT                   = "http://www.perf.medsite.example/api/reg/regapi.svc/json2/personas";
    private static final String URL_DEV_PAPI_DEPENDENT                    = "http://member.devint.medsite.example/api/reg/regapi.svc/json2/personas";
    private static final String URL_PROD_PAPI_DEPENDENT                   = "https://www.medsite.example/api/reg/regapi.svc/json2/personas";

    private static final String URL_QA00_PAPI_UPDATE_DEPENDENT            = "https://www.qa00.medsite.example/api/reg/RegAPI.svc/json2/updatedep";
    private static final String URL_PERF_PAPI_UPDATE_DEPENDENT            = "http://www.perf.medsite.example/api/reg/regapi.svc/json2/updatedep";
    private static final String URL_DEV_PAPI_UPDATE_DEPENDENT             = "http://member.devint.medsite.example/api/reg/regapi.svc/json2/updatedep";
    private static final String URL_PROD_PAPI_UPDATE_DEPENDENT            = "https://regapi.medsite.example//RegAPI.svc/json2/updatedep";

    private static final String URL_QA00_PAPI_ADD_DEPENDENT               = "https://www.qa00.medsite.example/api/reg/RegAPI.svc/json2/adddep";
    private static final String URL_PERF_PAPI_ADD_DEPENDENT               = "http://www.perf.medsite.example/api/reg/regapi.svc/json2/adddep";
    private static final String URL_DEV_PAPI_ADD_DEPENDENT                = "http://member.devint.medsite.example/api/reg/regapi.svc/json2/adddep";
    private static final String URL_PROD_PAPI_ADD_DEPENDENT               = "https://regapi.medsite.example//RegAPI.svc/json2/adddep";

    /**
     * No method shown here assigns the PERSONA_ADD_DEPENDANT and PERSONA_UPDATE_DEPENDANT
     * constants to a public field.
     */
    private static final String URL_QA00_PERSONA_ADD_DEPENDANT            = "https://www.qa00.medsite.example/api/reg/RegAPI.svc/json2/adddep";
    private static final String URL_PERF_PERSONA_ADD_DEPENDANT            = "http://www.perf.medsite.example/api/reg/regapi.svc/json2/adddep";
    private static final String URL_DEV_PERSONA_ADD_DEPENDANT             = "http://member.devint.medsite.example/api/reg/regapi.svc/json2/adddep";
    private static final String URL_PROD_PERSONA_ADD_DEPENDANT            = "https://www.medsite.example/api/reg/RegAPI.svc/json2/adddep";

    private static final String URL_QA00_PERSONA_UPDATE_DEPENDANT         = "https://www.qa00.medsite.example/api/reg/RegAPI.svc/json2/updatedep";
    private static final String URL_PERF_PERSONA_UPDATE_DEPENDANT         = "http://www.perf.medsite.example/api/reg/regapi.svc/json2/updatedep";
    private static final String URL_DEV_PERSONA_UPDATE_DEPENDANT          = "http://member.devint.medsite.example/api/reg/regapi.svc/json2/updatedep";
    private static final String URL_PROD_PERSONA_UPDATE_DEPENDANT         = "https://www.medsite.example/api/reg/RegAPI.svc/json2/updatedep";

    private static final String URL_QA00_GET_USER_PERSONA                 = "https://www.qa00.medsite.example/api/reg/RegAPI.svc/json2/personas";
    private static final String URL_PERF_GET_USER_PERSONA                 = "http://www.perf.medsite.example/api/reg/regapi.svc/json2/personas";
    private static final String URL_DEV_GET_USER_PERSONA                  = "http://member.devint.medsite.example/api/reg/regapi.svc/json2/personas";
    private static final String URL_PROD_GET_USER_PERSONA                 = "https://www.medsite.example/api/reg/regapi.svc/json2/personas";

    /**
     * Chosen by app env for URL_PAPI_APP_DATA_COLLECTION.
     */
    private static final String URL_QA00_PAPI_APP_DATA_COLLECTION         = "https://www.qa00.medsite.example/api/papi/feed/appdatacoll";
    private static final String URL_PERF_PAPI_APP_DATA_COLLECTION         = "http://www.perf.medsite.example/api/papi/feed/appdatacoll";
    private static final String URL_DEV_PAPI_APP_DATA_COLLECTION          = "http://member.live.devint.medsite.example/api/papi/feed/appdatacoll";
    private static final String URL_PROD_PAPI_APP_DATA_COLLECTION         = "https://www.medsite.example/api/papi/feed/appdatacoll";

    /**
     * The master update and legal update groups are chosen by initializeContentEnv, not by the app
     * environment.
     */
    private static final String URL_QA00_MASTER_UPDATE                    = "http://203.0.113.10/allergy/ver.txt";
    private static final String URL_PERF_MASTER_UPDATE                    = "http://203.0.113.10/allergy/android/ver.txt";
    private static final String URL_DEV_MASTER_UPDATE                     = "http://register.stg.vendor.example/extras/content/ver.txt";
    private static final String URL_PROD_MASTER_UPDATE                    = "https://img.medsite.example/allergy-app-updates/android/ver.txt";

    /**
     * Each legal URL holds one %d, so the int placed into it becomes part of the file name, e.g.
     * formatting with 3 gives a path ending in "legal-3.zip".
     */
    private static final String URL_QA00_LEGAL_UPDATE                     = "http://203.0.113.10/allergy/legal-%d.zip";
    private static final String URL_PERF_LEGAL_UPDATE                     = "http://203.0.113.10/allergy/android/legal-%d.zip";
    private static final String URL_DEV_LEGAL_UPDATE                      = "http://register.stg.vendor.example/extras/content/legal-%d.zip";
    private static final String URL_PROD_LEGAL_UPDATE                     = "https://img.medsite.example/allergy-app-updates/android/legal-%d.zip";

    /**
     * The %d takes the location as an int, so the location must be numeric when the string is
     * filled by String.format.
     */
    private static final String URL_QA00_FIND_CITY_WS                     = "http://webmdindices.accu-weather.com/widget/webmdindices/city-find.asp?location=%d";
    private static final String URL_PERF_FIND_CITY_WS                     = "http://webmdindices.accu-weather.com/widget/webmdindices/city-find.asp?location=%d";
    private static final String URL_DEV_FIND_CITY_WS                      = "http://webmdindices.accu-weather.com/widget/webmdindices/city-find.asp?location=%d";
    private static final String URL_PROD_FIND_CITY_WS                     = "https://webmdindices.accu-weather.com/widget/webmdindices/city-find.asp?location=%d";

    /**
     * Despite its content-like name, the 30-day service URL is chosen by initializeAppEnv, not
     * initializeContentEnv.
     */
    private static final String URL_QA00_ACCU_30_DAY_SERVICE              = "http://www.qa00.medsite.example/api/weather/WeatherAPI.svc/indices";
    private static final String URL_PERF_ACCU_30_DAY_SERVICE              = "http://www.perf.medsite.example/api/weather/WeatherAPI.svc/indices";
    private static final String URL_DEV_ACCU_30_DAY_SERVICE               = "http://weatherapi.live.devint.medsite.example/WeatherAPI.svc/indices";
    private static final String URL_PROD_ACCU_30_DAY_SERVICE              = "https://www.medsite.example/api/weather/WeatherAPI.svc/indices";

    /**
     * Like the find-city URLs, three of these take a numeric location through %d.
     */
    private static final String URL_QA00_WEATHER_DATA_WS                  = "http://webmdindices.accu-weather.com/widget/webmdindices/weather-data.asp?location=%d";
    private static final String URL_PERF_WEATHER_DATA_WS                  = "http://webmdindices.accu-weather.com/widget/webmdindices/weather-data.asp?location=%d";
    /**
     * The dev weather URL has no %d. String.format ignores surplus arguments, so formatting it
     * with a location returns the string unchanged.
     */
    private static final String URL_DEV_WEATHER_DATA_WS                   = "http://register.stg.vendor.example/extras/content/weather-data.xml";
    private static final String URL_PROD_WEATHER_DATA_WS                  = "https://webmdindices.accu-weather.com/widget/webmdindices/weather-data.asp?location=%d";

    /**
     * The download URLs end with a slash, unlike the upload URLs below, so any text appended to
     * them starts a new path segment.
     */
    private static final String URL_QA00_SSS_DOWNLOAD_TIMESTAMP           = "https://syncapi.qa00.medsite.example/SyncAPI.svc/downloadChanges/";
    private static final String URL_PERF_SSS_DOWNLOAD_TIMESTAMP           = "http://syncapi.perf.medsite.example/SyncAPI.svc/downloadChanges/";
    private static final String URL_DEV_SSS_DOWNLOAD_TIMESTAMP            = "https://syncsvc.devint.medsite.example/SyncAPI.svc/downloadChanges/";
    private static final String URL_PROD_SSS_DOWNLOAD_TIMESTAMP           = "https://syncapi.medsite.example/SyncAPI.svc/downloadChanges/";

    private static final String URL_QA00_SYNC_SERVICE_UPLOAD_CHANGES      = "https://syncapi.qa00.medsite.example/SyncAPI.svc/uploadChanges";
    private static final String URL_PERF_SYNC_SERVICE_UPLOAD_CHANGES      = "http://syncapi.perf.medsite.example/SyncAPI.svc/uploadChanges";
    private static final String URL_DEV_SYNC_SERVICE_UPLOAD_CHANGES       = "https://syncsvc.devint.medsite.example/SyncAPI.svc/uploadChanges";
    private static final String URL_PROD_SYNC_SERVICE_UPLOAD_CHANGES      = "https://syncapi.medsite.example/SyncAPI.svc/uploadChanges";

    /**
     * Each push API URL ends with "source/", so a source value appended to it becomes the next
     * path segment.
     */
    private static final String URL_QA00_PUSHAPI                          = "https://pushapi.qa00.medsite.example/pushapi.svc/source/";
    private static final String URL_PERF_PUSHAPI                          = "http://pushapi.perf.medsite.example/pushapi.svc/source/";
    private static final String URL_DEV_PUSHAPI                           = "http://pushapi.live.devint.medsite.example/pushapi.svc/source/";
    private static final String URL_PROD_PUSHAPI                          = "https://pushapi.medsite.example/pushapi.svc/source/";


    /**
     * Named QA01 and QA02 rather than by environment: initializeAppEnv uses QA01 for env 2 and
     * QA02 for env 3 (perf).
     */
    private static final String URL_QA01_PAPIX                            = "https://www.qa00.medsite.example/api/svcgateway/papix/papi.svc";
    private static final String URL_QA02_PAPIX                            = "http://www.qa02.medsite.example/api/svcgateway/papix/papi.svc";
    private static final String URL_DEV_PAPIX                             = "https://www.dev01.medsite.example/api/svcgateway/papix/papi.svc";
    private static final String URL_PROD_PAPIX                            = "https://www.medsite.example/api/svcgateway/papix/papi.svc";
    
    /**
     * initializeAppEnv picks one of these for URL_PUSH_2_API. QA01 goes with env 2, QA02 with env
     * 3 and DEV01 with env 1.
     */
    private static final String URL_QA01_PUSH_2                           = "https://www.qa01.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/5";
    private static final String URL_QA02_PUSH_2                           = "http://www.qa02.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/4";
    private static final String URL_DEV01_PUSH2                           = "https://www.dev01.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/5";
    private static final String URL_PROD_PUSH2                            = "https://www.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/5";

    /**
     * Chosen by initializeAppEnv for URL_APPBOY_PUSH.
     */
    private static final String URL_QA00_APPBOY_PUSH                      = "https://www.qa00.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/4";
    private static final String URL_QA01_APPBOY_PUSH                      = "https://www.qa00.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/4";
    private static final String URL_DEV01_APPBOY_PUSH                     = "https://www.dev01.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/4";
    private static final String URL_PROD_APPBOY_PUSH                      = "https://www.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/4";

    /**
     * Chosen by initializeAppEnv for URL_FIREBASE_PUSH.
     */
    private static final String URL_QA00_FIREBASE_PUSH                    = "https://www.qa00.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/5";
    private static final String URL_QA01_FIREBASE_PUSH                    = "https://www.qa00.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/5";
    private static final String URL_DEV01_FIREBASE_PUSH                   = "https://www.dev01.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/5";
    private static final String URL_PROD_FIREBASE_PUSH                    = "https://www.medsite.example/api/svcgateway/push/push2.svc/source/26/appid/33/schedule/5";

    /**
     * No environment switch reassigns URL_NEWSLETTER_REG, so only applyLocalBaseUrl can change it
     * after class initialization.
     */
    private static final String URL_PROD_NEWSLETTER_REG                   = "https://www.medsite.example";

    /**
     * Base of the AccuWeather-style locations, indices and forecasts API read by AWRepository.
     */
    private static final String URL_PROD_ACCU_WEATHER_API                 = "https://dataservice.accuweather.com";

    /**
     * The public URL fields below are what the rest of the program reads. Each starts as the
     * production constant and is overwritten by the initializers and then by applyLocalBaseUrl.
     */
    public static String URL_WEB_REG                                      = URL_PROD_WEB_REG_URL;
    public static String URL_WEB_LOGIN                                    = URL_PROD_WEB_LOGIN_URL;
    public static String URL_LOGIN_RE_AUTH                                = URL_PROD_LOGIN_RE_AUTH;
    public static String URL_PAPI_ADD_DEPENDENT                           = URL_PROD_PAPI_ADD_DEPENDENT;
    public static String URL_PAPI_DEPENDENT                               = URL_PROD_PAPI_DEPENDENT;
    public static String URL_PAPI_UPDATE_DEPENDENT                        = URL_PROD_PAPI_UPDATE_DEPENDENT;
    public static String URL_GET_USER_PERSONA                             = URL_PROD_GET_USER_PERSONA;
    public static String URL_SSS_DOWNLOAD_TIMESTAMP                       = URL_PROD_SSS_DOWNLOAD_TIMESTAMP;
    public static String URL_PAPI_APP_DATA_COLLECTION                     = URL_PROD_PAPI_APP_DATA_COLLECTION;
    /**
     * The master update, legal update, find-city and weather-data URLs are the only ones set by
     * initializeContentEnv, so they can point to a different environment than the app URLs.
     */
    public static String URL_MASTER_UPDATE                                = URL_PROD_MASTER_UPDATE;
    public static String URL_LEGAL_UPDATE                                 = URL_PROD_LEGAL_UPDATE;
    public static String URL_FIND_CITY                                    = URL_PROD_FIND_CITY_WS;
    public static String URL_ACCU_30_DAY_SERVICE                          = URL_PROD_ACCU_30_DAY_SERVICE;
    public static String URL_WEATHER_DATA                                 = URL_PROD_WEATHER_DATA_WS;
    public static String URL_SSS_UPLOAD_CHANGES                           = URL_PROD_SYNC_SERVICE_UPLOAD_CHANGES;
    public static String URL_PUSHAPI                                      = URL_PROD_PUSHAPI;
    public static String URL_PAPIX                                        = URL_PROD_PAPIX;
    public static String URL_PUSH_2_API                                   = URL_PROD_PUSH2;
    public static String URL_NEWSLETTER_REG                               = URL_PROD_NEWSLETTER_REG;
    public static String URL_FIREBASE_PUSH                                = URL_PROD_FIREBASE_PUSH;
    public static String URL_APPBOY_PUSH                                  = URL_PROD_APPBOY_PUSH;
    /**
     * Like URL_NEWSLETTER_REG, this has only a production value.
     */
    public static String URL_ACCU_WEATHER_API                             = URL_PROD_ACCU_WEATHER_API;
    /**
     * The allergy type codes run from 1 to 13 without gaps. No code here gives meaning to 0.
     */
    public static final int ALLERGYIDTYPEENUMOUTDOOR                  = 1;
    public static final int ALLERGYIDTYPEENUMPOLLEN                   = 2;
    public static final int ALLERGYIDTYPEENUMMOLD                     = 3;
    public static final int ALLERGYIDTYPEENUMDONTKNOW                 = 4;
    public static final int ALLERGYIDTYPEENUMDUSTDANDER               = 5;
    public static final int ALLERGYIDTYPEENUMTREE                     = 6;
    public static final int ALLERGYIDTYPEENUMGRASS                    = 7;
    public static final int ALLERGYIDTYPEENUMWEED                     = 8;
    public static final int ALLERGYIDTYPEENUMFOOD                     = 9;
    public static final int ALLERGYIDTYPEENUMSKIN                     = 10;
    public static final int ALLERGYIDTYPEENUMDRUG                     = 11;
    public static final int ALLERGYIDTYPEENUMINSECTS                  = 12;
    public static final int ALLERGYIDTYPEENUMLATEX                    = 13;
    
    /**
     * The SSS_ codes run from 1 to 9 without gaps.
     */
    public static final int SSS_ALLERGY_INTAKE                        = 1;
    public static final int SSS_ALLERGY_TRACKER                       = 2;
    public static final int SSS_ALLERGY_PREF                          = 3;
    public static final int SSS_ALLERGY_APP_PREF                      = 4;
    public static final int SSS_USER_SYMPTOMS                         = 5;
    public static final int SSS_MED_CABINET                           = 6;
    public static final int SSS_SYM_TRACKER                           = 7;
    public static final int SSS_DRUG_TRACKER                          = 8;
    public static final int SSS_CUSTOM_SYM                            = 9;
    
    /**
     * A compile-time constant, so the compiler inlines it at each use. It does not follow
     * STATE_CURRENT_ENV or any other value that prepareURLS sets.
     */
    public static final boolean IS_PRODUCTION                         = true;

    /**
     * Selects all environment-dependent values in one call. currentAppEnv and currentEnv each take
     * 0 to 3 as in STATE_, and currentAdEnv takes 0 to 3 as in ADS_. Any other value leaves that
     * group's fields as they were. The three initializers write separate sets of fields, so their
     * order among themselves does not matter.
     */
    public static void prepareURLS(int currentEnv, int currentAppEnv, int currentAdEnv, int currentXtifyEnv)
    {
        //Set URLs based on the selected environments
        initializeAppEnv(currentAppEnv);
        // currentEnv drives only the four content URLs, independent of the app environment.
        initializeContentEnv(currentEnv);
        initializeAdEnv(currentAdEnv);
        // Must run after the initializers, because it rewrites whatever they have just assigned.
        // Run first, its result would be overwritten by the plain environment URLs. Fields the
        // initializers did not touch on this call still hold their value from an earlier call, so
        // localUrl may see a URL it has already localized.
        applyLocalBaseUrl();
    }

    /**
     * Name of the system property that, when set (for example to "http://127.0.0.1:40123"), points
     * every service host at that one local base URL. Unset, the URLs above stay as they are.
     */
    public static final String BASE_URL_PROPERTY = "beltenex.baseUrl";

    /**
     * Keeps the path and query of the URL and replaces its scheme and host with the base URL of
     * BASE_URL_PROPERTY, e.g. "https://www.medsite.example/api/x?y=1" becomes
     * "http://127.0.0.1:40123/api/x?y=1". Returns the URL unchanged when the property is unset.
     */
    public static String localUrl(String url) {
        // The property is read on every call, so it takes effect on the public fields only when
        // prepareURLS next runs. Calling this method directly sees the current value at once.
        String base = System.getProperty(BASE_URL_PROPERTY);
        // An unset or empty property, a null url, or a url without "://" all return the input as
        // it is, so relative strings pass through.
        if (base == null || base.isEmpty() || url == null || url.indexOf("://") < 0) {
            // Returning the same reference also means a null url stays null.
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        // Trailing slashes are stripped from the base so it joins the path without doubling them,
        // e.g. a base "b//" plus "/p" gives "b/p". With no slash after the host, pathStart is -1
        // and only the base is returned. If the base has no path of its own, running this again on
        // its own output gives the same string.
        return base.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Rewrites each of the 22 public URL fields in place. XTIFY_APP_KEY and the numeric fields are
     * not URLs and are left alone.
     */
    private static void applyLocalBaseUrl()
    {
        URL_WEB_REG                 = localUrl(URL_WEB_REG);
        URL_WEB_LOGIN               = localUrl(URL_WEB_LOGIN);
        URL_LOGIN_RE_AUTH           = localUrl(URL_LOGIN_RE_AUTH);
        URL_PAPI_ADD_DEPENDENT      = localUrl(URL_PAPI_ADD_DEPENDENT);
        URL_PAPI_DEPENDENT          = localUrl(URL_PAPI_DEPENDENT);
        URL_PAPI_UPDATE_DEPENDENT   = localUrl(URL_PAPI_UPDATE_DEPENDENT);
        URL_GET_USER_PERSONA        = localUrl(URL_GET_USER_PERSONA);
        URL_SSS_DOWNLOAD_TIMESTAMP  = localUrl(URL_SSS_DOWNLOAD_TIMESTAMP);
        URL_PAPI_APP_DATA_COLLECTION= localUrl(URL_PAPI_APP_DATA_COLLECTION);
        URL_MASTER_UPDATE           = localUrl(URL_MASTER_UPDATE);
        URL_LEGAL_UPDATE            = localUrl(URL_LEGAL_UPDATE);
        URL_FIND_CITY               = localUrl(URL_FIND_CITY);
        URL_ACCU_30_DAY_SERVICE     = localUrl(URL_ACCU_30_DAY_SERVICE);
        URL_WEATHER_DATA            = localUrl(URL_WEATHER_DATA);
        URL_SSS_UPLOAD_CHANGES      = localUrl(URL_SSS_UPLOAD_CHANGES);
        URL_PUSHAPI                 = localUrl(URL_PUSHAPI);
        URL_PAPIX                   = localUrl(URL_PAPIX);
        URL_PUSH_2_API              = localUrl(URL_PUSH_2_API);
        URL_NEWSLETTER_REG          = localUrl(URL_NEWSLETTER_REG);
        URL_FIREBASE_PUSH           = localUrl(URL_FIREBASE_PUSH);
        URL_APPBOY_PUSH             = localUrl(URL_APPBOY_PUSH);
        URL_ACCU_WEATHER_API        = localUrl(URL_ACCU_WEATHER_API);
    }
    /**
     * Copies env into ADS_CURRENT_ENV only when env is 0 to 3. Since each case assigns the
     * constant equal to its own label, the result equals env. Other values leave the previous
     * setting.
     */
    private static void initializeAdEnv(int env)
    {
        // There is no default branch, so an unknown env is ignored here instead of raising an
        // error.
        switch (env)
        {
            case 0:
                ADS_CURRENT_ENV = ADS_PROD_ENV;
                break;
            case 1:
                ADS_CURRENT_ENV = ADS_DEV_ENV;
                break;
            case 2:
                ADS_CURRENT_ENV = ADS_QA_ENV;
                break;
            case 3:
                ADS_CURRENT_ENV = ADS_PERF_ENV;
                break;
        }
    }
    
    /**
     * Points the account, dependent, persona, sync, push, papix and 30-day weather URLs at the
     * environment numbered env, using the STATE_ numbering. After the switch it records env in
     * STATE_CURRENT_ENV.
     */
    private static void initializeAppEnv(int env)
    {
        switch (env)
        {
            // The production case restores the same values the public fields had at class
            // initialization, including the prod XTIFY_APP_KEY.
            case 0:
                URL_PAPIX                   = URL_PROD_PAPIX;
                URL_APPBOY_PUSH             = URL_PROD_APPBOY_PUSH;
                URL_FIREBASE_PUSH           = URL_PROD_FIREBASE_PUSH;
                URL_WEB_REG                 = URL_PROD_WEB_REG_URL;
                // Only the production and perf cases assign XTIFY_APP_KEY. For env 1 or 2 it keeps
                // whatever value it had before.
                XTIFY_APP_KEY               = XTIFY_APP_KEY_PROD;
                URL_WEB_LOGIN               = URL_PROD_WEB_LOGIN_URL;
                URL_PUSHAPI                 = URL_PROD_PUSHAPI;
                URL_LOGIN_RE_AUTH           = URL_PROD_LOGIN_RE_AUTH;
                URL_PAPI_DEPENDENT          = URL_PROD_PAPI_DEPENDENT;
                URL_PAPI_ADD_DEPENDENT      = URL_PROD_PAPI_ADD_DEPENDENT;
                URL_PAPI_UPDATE_DEPENDENT   = URL_PROD_PAPI_UPDATE_DEPENDENT;
                URL_GET_USER_PERSONA        = URL_PROD_GET_USER_PERSONA;
                URL_SSS_DOWNLOAD_TIMESTAMP  = URL_PROD_SSS_DOWNLOAD_TIMESTAMP;
                URL_PAPI_APP_DATA_COLLECTION= URL_PROD_PAPI_APP_DATA_COLLECTION;
                URL_SSS_UPLOAD_CHANGES      = URL_PROD_SYNC_SERVICE_UPLOAD_CHANGES;
                URL_ACCU_30_DAY_SERVICE     = URL_PROD_ACCU_30_DAY_SERVICE;
                URL_PUSH_2_API              = URL_PROD_PUSH2;
                break;
            // Development takes the DEV and DEV01 constants. Its papi, persona and push URLs are
            // on other hosts than its sync and re-auth URLs.
            case 1:
                URL_PAPIX                   = URL_DEV_PAPIX;
                URL_APPBOY_PUSH             = URL_DEV01_APPBOY_PUSH;
                URL_FIREBASE_PUSH           = URL_DEV01_FIREBASE_PUSH;
                URL_WEB_REG                 = URL_DEV_WEB_REG_URL;
                URL_WEB_LOGIN               = URL_DEV_WEB_LOGIN_URL;
                URL_PUSHAPI                 = URL_DEV_PUSHAPI;
                URL_LOGIN_RE_AUTH           = URL_DEV_LOGIN_RE_AUTH;
                URL_PAPI_DEPENDENT          = URL_DEV_PAPI_DEPENDENT;
                URL_PAPI_ADD_DEPENDENT      = URL_DEV_PAPI_ADD_DEPENDENT;
                URL_PAPI_UPDATE_DEPENDENT   = URL_DEV_PAPI_UPDATE_DEPENDENT;
                URL_GET_USER_PERSONA        = URL_DEV_GET_USER_PERSONA;
                URL_SSS_DOWNLOAD_TIMESTAMP  = URL_DEV_SSS_DOWNLOAD_TIMESTAMP;
                URL_PAPI_APP_DATA_COLLECTION= URL_DEV_PAPI_APP_DATA_COLLECTION;
                URL_SSS_UPLOAD_CHANGES      = URL_DEV_SYNC_SERVICE_UPLOAD_CHANGES;
                URL_ACCU_30_DAY_SERVICE     = URL_DEV_ACCU_30_DAY_SERVICE;
                URL_PUSH_2_API              = URL_DEV01_PUSH2;
                break;
            // QA takes the QA00 constants for most URLs, and QA01 for papix, push2, appboy and
            // firebase.
            case 2:
                URL_PAPIX                   = URL_QA01_PAPIX;
                URL_APPBOY_PUSH             = URL_QA01_APPBOY_PUSH;
                URL_FIREBASE_PUSH           = URL_QA01_FIREBASE_PUSH;
                URL_WEB_REG                 = URL_QA00_WEB_REG_URL;
                URL_WEB_LOGIN               = URL_QA00_WEB_LOGIN_URL;
                URL_PUSHAPI                 = URL_QA00_PUSHAPI;
                URL_LOGIN_RE_AUTH           = URL_QA00_LOGIN_RE_AUTH;
                URL_PAPI_DEPENDENT          = URL_QA00_PAPI_DEPENDENT;
                URL_PAPI_ADD_DEPENDENT      = URL_QA00_PAPI_ADD_DEPENDENT;
                URL_PAPI_UPDATE_DEPENDENT   = URL_QA00_PAPI_UPDATE_DEPENDENT;
                URL_GET_USER_PERSONA        = URL_QA00_GET_USER_PERSONA;
                URL_SSS_DOWNLOAD_TIMESTAMP  = URL_QA00_SSS_DOWNLOAD_TIMESTAMP;
                URL_PAPI_APP_DATA_COLLECTION= URL_QA00_PAPI_APP_DATA_COLLECTION;
                URL_SSS_UPLOAD_CHANGES      = URL_QA00_SYNC_SERVICE_UPLOAD_CHANGES;
                URL_ACCU_30_DAY_SERVICE     = URL_QA00_ACCU_30_DAY_SERVICE;
                URL_PUSH_2_API              = URL_QA01_PUSH_2;
                break;
            // Perf takes the PERF constants, plus the QA02 papix and push2 URLs and the perf
            // XTIFY_APP_KEY.
            case 3:
                URL_PAPIX                   = URL_QA02_PAPIX;
                URL_WEB_REG                 = URL_PERF_WEB_REG_URL;
                XTIFY_APP_KEY               = XTIFY_APP_KEY_PERF;
                URL_WEB_LOGIN               = URL_PERF_WEB_LOGIN_URL;
                URL_PUSHAPI                 = URL_PERF_PUSHAPI;
                URL_LOGIN_RE_AUTH           = URL_PERF_LOGIN_RE_AUTH;
                URL_PAPI_DEPENDENT          = URL_PERF_PAPI_DEPENDENT;
                URL_PAPI_ADD_DEPENDENT      = URL_PERF_PAPI_ADD_DEPENDENT;
                URL_PAPI_UPDATE_DEPENDENT   = URL_PERF_PAPI_UPDATE_DEPENDENT;
                URL_GET_USER_PERSONA        = URL_PERF_GET_USER_PERSONA;
                URL_SSS_DOWNLOAD_TIMESTAMP  = URL_PERF_SSS_DOWNLOAD_TIMESTAMP;
                URL_PAPI_APP_DATA_COLLECTION= URL_PERF_PAPI_APP_DATA_COLLECTION;
                URL_SSS_UPLOAD_CHANGES      = URL_PERF_SYNC_SERVICE_UPLOAD_CHANGES;
                URL_ACCU_30_DAY_SERVICE     = URL_PERF_ACCU_30_DAY_SERVICE;
                URL_PUSH_2_API              = URL_QA02_PUSH_2;
                break;
        }
        // Runs after the switch for any env, so an env outside 0 to 3 is still stored here even
        // though no URL changed. MAPPING_ENV[STATE_CURRENT_ENV] would then be out of range.
        STATE_CURRENT_ENV = env;
    }
    /**
     * Sets only the master update, legal update, find-city and weather-data URLs, with the same 0
     * to 3 numbering as STATE_. It does not touch STATE_CURRENT_ENV, so that value reflects only
     * the app environment.
     */
    private static void initializeContentEnv(int env)
    {
        // With no default branch, an env outside 0 to 3 keeps the four content URLs as they were.
        switch (env)
        {
            case 0:
                URL_MASTER_UPDATE   = URL_PROD_MASTER_UPDATE;
                URL_LEGAL_UPDATE    = URL_PROD_LEGAL_UPDATE;
                URL_FIND_CITY       = URL_PROD_FIND_CITY_WS;
                URL_WEATHER_DATA    = URL_PROD_WEATHER_DATA_WS;
                break;
            // Development reads its master update, legal and weather content from a single
            // separate staging host, but it shares the find-city format with QA and perf.
            case 1:
                URL_MASTER_UPDATE   = URL_DEV_MASTER_UPDATE;
                URL_LEGAL_UPDATE    = URL_DEV_LEGAL_UPDATE;
                URL_FIND_CITY       = URL_DEV_FIND_CITY_WS;
                URL_WEATHER_DATA    = URL_DEV_WEATHER_DATA_WS;
                break;
            case 2:
                URL_MASTER_UPDATE   = URL_QA00_MASTER_UPDATE;
                URL_LEGAL_UPDATE    = URL_QA00_LEGAL_UPDATE;
                URL_FIND_CITY       = URL_QA00_FIND_CITY_WS;
                URL_WEATHER_DATA    = URL_QA00_WEATHER_DATA_WS;
                break;
            // Perf master update and legal URLs differ from QA only by an extra "android" path
            // segment on the same host.
            case 3:
                URL_MASTER_UPDATE   = URL_PERF_MASTER_UPDATE;
                URL_LEGAL_UPDATE    = URL_PERF_LEGAL_UPDATE;
                URL_FIND_CITY       = URL_PERF_FIND_CITY_WS;
                URL_WEATHER_DATA    = URL_PERF_WEATHER_DATA_WS;
                break;
        }
    }
}
