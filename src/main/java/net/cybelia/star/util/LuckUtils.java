package net.cybelia.star.util;

import android.content.Context;

/**
 * Keys of the backend's Luck rows: one per luck category and constellation.
 */
public class LuckUtils {

    public static String getKey(Context context, int category, int constellationId) {
        return "luck_" + category + "_" + constellationId;
    }
}
