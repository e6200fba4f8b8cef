package net.cybelia.star.util;

import android.content.Context;

/**
 * Texts for Bmob error codes: the string resource named "error" + code.
 */
public class ErrorUtils {

    /**
     * The string resource id for the code, or 0 when there is no text for it.
     */
    public static int getError(Context context, int code) {
        return context.getResources().getIdentifier("error" + code, "string", context.getPackageName());
    }
}
