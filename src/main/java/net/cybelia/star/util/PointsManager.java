/*
 * Keeps a running points total as a single int in SettingsUtils under one key, reached through a
 * lazily created shared instance, so SettingsUtils.init must have run first.
 */
package net.cybelia.star.util;

/**
 * The user's points, kept in the settings store.
 */
public class PointsManager {
    private static final String KEY_POINTS = "key_points";
    private static PointsManager mInstance;

    public static PointsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PointsManager();
        }
        return mInstance;
    }

    public int queryPoints() {
        return SettingsUtils.getInt(KEY_POINTS, 0);
    }

    public boolean awardPoints(int points) {
        // Reads and then writes back, with a missing key counting as 0; a negative argument
        // subtracts, and the int sum wraps on overflow.
        return SettingsUtils.putInt(KEY_POINTS, queryPoints() + points);
    }
}
