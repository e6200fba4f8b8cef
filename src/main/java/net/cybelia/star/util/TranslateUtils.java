package net.cybelia.star.util;

import android.content.Context;
import android.icu.text.Transliterator;

import net.cybelia.star.config.Configuration;

/**
 * Stored text is simplified Chinese (language index 0); index 1 shows it in traditional Chinese.
 */
public class TranslateUtils {
    public static final int LANGUAGE_TRADITIONAL = 1;

    public static String translate(Context context, String text) {
        if (text == null || Configuration.getInstance(context).getLanguageIndex() != LANGUAGE_TRADITIONAL) {
            return text;
        }
        return Transliterator.getInstance("Hans-Hant").transliterate(text);
    }
}
