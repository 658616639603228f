/*
 * Writes a boolean flag into the application's default shared preferences so that another part of
 * the app can read it later.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the default preferences, read by another screen (e.g. "flagLoadFilesChanged").
 */
public class FlagUtils {

    /** Stores the flag; commit() writes synchronously. */
    public static void setFlag(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
