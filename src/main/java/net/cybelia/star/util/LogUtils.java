/*
 * Logs at info level; String.valueOf makes a null message log as the text null.
 */
package net.cybelia.star.util;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
