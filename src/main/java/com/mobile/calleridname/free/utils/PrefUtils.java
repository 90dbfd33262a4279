/*
 * Reads and writes three string values in the app's default SharedPreferences, with one key for
 * each getter and setter pair. Each getter returns an empty string when its key was never written,
 * so callers cannot tell an unset value from one saved as empty.
 */
package com.mobile.calleridname.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static final String PREF_DEFAULT_SEARCH_LIST = "Pref_default_search_list";
    public static final String PREF_DEFAULT_CONTACT_LIST = "Pref_default_contact_list";
    /**
     * This key starts lowercase, unlike the two above, and lookups are case-sensitive, so changing
     * its spelling would stop reading the block data already stored.
     */
    public static final String PREF_DEFAULT_BLOCK_LIST = "pref_default_block_list";

    public static String getDefaultSearchDataInfo(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharePref.getString(PREF_DEFAULT_SEARCH_LIST, "");
    }

    public static void setDefaultSearchDataInfo(Context context, String name) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously and blocks the calling thread until the value is
        // persisted, and the boolean success result is discarded here and in the other setters.
        sharePref.edit().putString(PREF_DEFAULT_SEARCH_LIST, name).commit();
    }

    public static String getDefaultContactDataInfo(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharePref.getString(PREF_DEFAULT_CONTACT_LIST, "");
    }

    public static void setDefaultContactDataInfo(Context context, String Number) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        sharePref.edit().putString(PREF_DEFAULT_CONTACT_LIST, Number).commit();
    }

    public static String getBlockUserInfo(Context context) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharePref.getString(PREF_DEFAULT_BLOCK_LIST, "");
    }

    public static void setBlockUserInfo(Context context, String Number) {
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(context);
        sharePref.edit().putString(PREF_DEFAULT_BLOCK_LIST, Number).commit();
    }

}
