package net.cybelia.star.data;

import android.content.Context;

/**
 * Data whose stored text is shown in the user's chosen language.
 */
public interface ITranslate {
    void translate(Context context);
}
