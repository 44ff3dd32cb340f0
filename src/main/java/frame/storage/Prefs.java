/*
 * Keeps the app's settings in one private SharedPreferences file named prefs, through static
 * methods only, so init must run with a Context before any other call or store is still null. put
 * picks the typed editor method by the value's runtime class and writes with apply. save and
 * putBoolean only forward to put, and isSet and the one-argument getBoolean read a boolean with
 * false as default.
 */
package frame.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences store.
 */
public class Prefs {
    private static SharedPreferences store;

    public static void init(Context context) {
        store = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Stores a value by its type; null removes the key. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = store.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as a Float or a Double, is stored as its String.valueOf text,
            // so it can be read back only through getString.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void save(String key, Object value) {
        put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static int getInt(String key, int defValue) {
        return store.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return store.getLong(key, defValue);
    }

    public static String getString(String key) {
        return store.getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    /** Whether a flag is set to true. */
    public static boolean isSet(String key) {
        return getBoolean(key, false);
    }
}
