/*
 * Stand-in for the skin-support library (not served by any registry here): the stored name of the
 * current skin.
 */
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {
    private static SkinPreference instance;

    private final SharedPreferences preferences;

    private SkinPreference(Context context) {
        preferences = context.getSharedPreferences("skin_support", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SkinPreference(context.getApplicationContext());
    }

    public static SkinPreference getInstance() {
        return instance;
    }

    /**
     * "red", the app's default skin, until another is loaded.
     */
    public String getSkinName() {
        return preferences.getString("skin-name", "red");
    }

    public void setSkinName(String skinName) {
        // This saves at once, while skin-support waits for commitEditor.
        preferences.edit().putString("skin-name", skinName).apply();
    }
}
