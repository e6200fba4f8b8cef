package net.cybelia.star.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import cn.bmob.v3.datatype.BmobDate;

import net.cybelia.star.bmob.User;

/**
 * Format checks for the account fields, and the login and VIP state of a user.
 */
public class UserUtils {
    private static final Pattern USER_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{2,15}$");
    // Visible ASCII characters only; the length is checked by the screens.
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

    public static boolean isUserName(String text) {
        return text != null && USER_NAME.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isQQ(String text) {
        return text != null && QQ.matcher(text).matches();
    }

    public static boolean isLogin(User user) {
        return user != null && user.getObjectId() != null;
    }

    /**
     * A VIP is a user whose vipDeadline is still to come.
     */
    public static boolean isVIP(User user) {
        return user != null && getTimeMillis(user.getVipDeadline()) > System.currentTimeMillis();
    }

    /**
     * The time of a Bmob date ("yyyy-MM-dd HH:mm:ss", local time), 0 when there is none.
     */
    public static long getTimeMillis(BmobDate date) {
        if (date == null || date.getDate() == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date.getDate()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The file name the cropped avatar of this user is saved under.
     */
    public static String getUserIconName(String username) {
        return "icon_" + username + ".jpg";
    }
}
