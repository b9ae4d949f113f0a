/*
 * Reads and writes app settings in the shared "my_preferences" file through MyApplication, storing
 * strings directly and objects as Gson JSON. Each write calls commit, which saves to disk before
 * it returns. Every method needs MyApplication.onCreate to have run first, because the context
 * comes from MyApplication.getAppContext.
 */
package com.talvomex.data;

import com.google.gson.Gson;
import com.talvomex.MyApplication;

/**
 * This class allows to write and read data from Shared Preference that support commit.
 **/
public class Dependencies {

    /**
     * These four keys are public so other code can read the stored price values with getString.
     */
    public static final String TIME_TYPE = "time_type";
    public static final String TIME_VALUE = "type_value";
    public static final String DISTANCE_TYPE = "distance_type";
    public static final String DISTANCE_VALUE = "distance_value";
    private static final String SAVED_FCM_TOKEN = "saved_fcm_token";
    private static final String PREF_USER_DETAILS = "pref_user_details";
    private static final String PREF_APP_DATA = "pref_app_data";
    private static final String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";
    private static final String SAVE_IS_GUEST = "save_is_guest";
    private static final String PREF_IS_RATED = "pref_is_rated";
    private static final String PREF_IS_NOTIFICATION = "pref_is_notification";
    /**
     * The stored key string, not the constant's name, is what locates saved data; changing a value
     * leaves earlier entries unreachable.
     */
    private static final String RATING_SKIP_COUNTER = "saved_facts_new";

    /*-- Simple Method so different get String related method can use it --*/
    public static String getString(String key) {
        // A missing key yields an empty string, never null.
        return MyApplication.getSharedPrefRef(MyApplication.getAppContext()).getString(key, "");
    }

    public static void saveFCMToken(String token) {
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(SAVED_FCM_TOKEN, token).commit();
    }

    public static String getFCMToken() {
        return MyApplication.getSharedPrefRef(MyApplication.getAppContext()).getString(SAVED_FCM_TOKEN, "");
    }

    public static UserDetails getUserDetails() {
        // When nothing is stored, the empty string makes Gson return null, so callers must handle
        // a null result.
        return (new Gson()).fromJson(getString(PREF_USER_DETAILS), UserDetails.class);
    }

    public static void saveUserDetails(UserDetails userDetails) {
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(PREF_USER_DETAILS, (new Gson()).toJson(userDetails)).commit();
    }

    public static AppVersionDtls getAppData() {
        return (new Gson()).fromJson(getString(PREF_APP_DATA), AppVersionDtls.class);
    }

    public static void saveAppData(AppVersionDtls appVersionDtls) {
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(PREF_APP_DATA, (new Gson()).toJson(appVersionDtls)).commit();
    }


    public static void saveAccessToken(String accessToken) {
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(PREF_ACCESS_TOKEN, accessToken).commit();
    }

    public static String getAccessToken() {
        return MyApplication.getSharedPrefRef(MyApplication.getAppContext()).getString(PREF_ACCESS_TOKEN, "");
    }



    /**
     * Removes only the token, guest and rating keys; user details, app data, the FCM token,
     * notification and price values remain. Each removal is committed separately through the
     * shared editor.
     */
    public static void clearData() {

        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).remove(PREF_ACCESS_TOKEN).commit();
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).remove(SAVE_IS_GUEST).commit();
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).remove(PREF_IS_RATED).commit();
    }

    public static String getPrefIsNotification() {
        return MyApplication.getSharedPrefRef(MyApplication.getAppContext()).getString(PREF_IS_NOTIFICATION, "");
    }

    public static void saveNotification(String kVisibility) {
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(PREF_IS_NOTIFICATION, kVisibility).commit();
    }

    /**
     * Makes four separate commits, so a failure partway can leave some values updated and others
     * not.
     */
    public static void updatePriceValues(String timeType, String timeVal, String distType, String distVal) {
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(TIME_TYPE, timeType).commit();
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(TIME_VALUE, timeVal).commit();
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(DISTANCE_TYPE, distType).commit();
        MyApplication.getSharedPrefEditorRef(MyApplication.getAppContext()).putString(DISTANCE_VALUE, distVal).commit();
    }
}
