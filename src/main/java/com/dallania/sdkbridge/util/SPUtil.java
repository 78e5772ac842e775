/*
 * Reads and writes flags in one private preferences file; the runtime type of the default, or of
 * the value, picks the Boolean or the String accessor.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean and String values in one SharedPreferences file.
 */
public class SPUtil {

    private static final String FILE_NAME = "sdkbridge";

    /**
     * Returns the stored value of the default's type, or the default when none is stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Only Boolean and String are supported: any other non-null default fails this cast, and a
        // null default reads as a String with a null fallback.
        return sp.getString(key, (String) defaultValue);
    }

    // commit, not apply: callers may end the process right after writing.
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }
}
