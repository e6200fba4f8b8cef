package net.cybelia.star.util;

import android.content.Context;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationData;

/**
 * Keys of the backend's Luck rows: one per luck category and constellation.
 */
public class LuckUtils {

    public static String getKey(Context context, int category, int constellationId) {
        return "luck_" + category + "_" + constellationId;
    }

    /**
     * The text the luck page and its preview show for one category.
     */
    public static String getContent(Context context, ConstellationData data) {
        return context.getString(R.string.luck_content_format, data.getDate(), data.getAll(), data.getLove(),
                data.getWork(), data.getMoney(), data.getHealth(), data.getColor(), data.getNumber(),
                data.getFriend(), data.getSummary());
    }
}
