package net.cybelia.star.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.Constellation;

/**
 * The twelve signs, by id in the order of constellation_options (0 = Aries ... 11 = Pisces).
 */
public class ConstellationUtils {
    private static final String[] KEYS = {
            "aries", "taurus", "gemini", "cancer", "leo", "virgo",
            "libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"
    };

    /**
     * The sign with this id, or null for an id outside 0..11.
     */
    public static Constellation getConstellationById(Context context, int id) {
        if (id < 0 || id >= KEYS.length) {
            return null;
        }
        return new Constellation(Constants.ASSET_ROOT_DIR + "constellation/analysis/" + KEYS[id] + ".html",
                Constants.ASSET_ROOT_DIR + "constellation/character/" + KEYS[id] + ".html");
    }

    /**
     * The luck reading of a mobile number: the list fragment (from "<ul " to "</ul>") of the
     * phone-luck page, or null when the page cannot be read.
     */
    public static String getPhoneResult(String mobile) {
        String server = System.getProperty(JuheUtils.SERVER_PROPERTY, "http://127.0.0.1:8765");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        try {
            String page = HttpUtils.getJson(server + "/phone/luck", params, HttpUtils.METHOD_GET);
            int start = page == null ? -1 : page.indexOf("<ul ");
            int end = start < 0 ? -1 : page.indexOf("</ul>", start);
            if (end > 0) {
                return page.substring(start, end + "</ul>".length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
