package ro.melritec.syncapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide access to the preferences that ServerCommunication writes and MainActivity reads: the
 * file named after MainActivity.
 */
public class StorageGlobal {

    private static SharedPreferences sPrefs;

    public static void create(Context context) {
        sPrefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getStringFromKey(String key) {
        return sPrefs.getString(key, "");
    }

    /**
     * Removes every stored value, the logged in flag included.
     */
    public static void clear() {
        sPrefs.edit().clear().commit();
    }
}
