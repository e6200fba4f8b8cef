package net.cybelia.star.util;

import android.content.Context;

/**
 * The discover items' "new" marks and the rate-to-unlock gate.
 */
public class DiscoverUtils {
    private static final String KEY_NEW = "key_discover_new_";
    private static final String KEY_FORCE_LIKE_APP = "key_force_like_app";

    /**
     * Whether a gated item asks for a rating before it opens.
     */
    public static boolean DISPLAY_FORCE_RATING = false;

    /**
     * No item is gated.
     */
    private static final int[] FORCE_LIKE_APP_IDS = new int[]{};

    public static boolean getNew(Context context, int id) {
        return SettingsUtils.getBoolean(KEY_NEW + id, true);
    }

    public static boolean setNew(Context context, int id, boolean isNew) {
        return SettingsUtils.putBoolean(KEY_NEW + id, isNew);
    }

    public static boolean forceLikeApp(int id) {
        for (int forceId : FORCE_LIKE_APP_IDS) {
            if (forceId == id) {
                return true;
            }
        }
        return false;
    }

    public static boolean getForceLikeApp() {
        return SettingsUtils.getBoolean(KEY_FORCE_LIKE_APP, true);
    }

    public static boolean setForceLikeApp(boolean force) {
        return SettingsUtils.putBoolean(KEY_FORCE_LIKE_APP, force);
    }
}
