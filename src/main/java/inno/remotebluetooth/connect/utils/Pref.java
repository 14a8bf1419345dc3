/*
 * Reads and writes int values in a private preferences file named by Const.PREF_FILE.
 */
package inno.remotebluetooth.connect.utils;

import android.content.Context;

import inno.remotebluetooth.connect.cons.Const;

/**
 * Keeps int values in the Const.PREF_FILE shared preferences.
 */
public class Pref {

    public static int getValue(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setValue(Context context, String key, int value) {
        // commit writes synchronously and returns whether it succeeded. That result is ignored
        // here.
        context.getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
