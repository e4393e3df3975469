/*
 * Static helpers that read and write boolean and int values in the app's default
 * SharedPreferences, such as "ISLOCK", "ISSOUND" and "selecttheme". Writes use apply, so they are
 * saved in the background but are visible to reads right away.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Prefs {
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setBoolean(String key, boolean value, Context context) {
        // Each call opens a fresh editor and applies that single value.
        getEditor(context).putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        // defValue is returned only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return getPrefs(context).getBoolean(key, defValue);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static int getInt(String key, int defValue, Context context) {
        return getPrefs(context).getInt(key, defValue);
    }
    public static void setInt(String key, int value, Context context) {
        getEditor(context).putInt(key, value).apply();
    }
}
