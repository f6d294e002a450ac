package in.talnera.crditester.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (the clean run values), kept in one shared preferences file.
 */
public class UnitrakPreferences {

    private static final String PREFERENCES_NAME = "UnitrakPreferences";

    public static void savePreferences(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never saved.
     */
    public static String loadStringPreferences(String key, Context context) {
        return getPreferences(context).getString(key, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
