/*
 * Gathers unrelated helpers: opening pages in the in-app browser, reading the channel and version
 * code from the package, SD card checks, opening an app's market page, shuffling numbers, cleaning
 * phone numbers and deciding whether images may load. checkPackageInstalled falls back to
 * installAppOnMarket. displayImage combines the app Configuration with the connectivity service.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.constant.Constants;

public class NormalUtils {

    public static void openWeb(Context context, String title, String desc, int icon, String image, String url) {
        openWeb(context, title, desc, icon, image, url, false);
    }

    public static void openWeb(Context context, String title, String desc, int icon, String image, String url, boolean displayWebTitle) {
        BrowserActivity.open(context, title, desc, icon, image, url, displayWebTitle, false, true, true);
    }

    /**
     * The channel that the manifest's UMENG_CHANNEL meta-data names, or "unknow".
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Either the meta-data bundle or the key may be missing, and both cases fall through
            // to Constants.UNKNOW.
            if (info.metaData != null && info.metaData.getString(Constants.UMENG_CHANNEL) != null) {
                return info.metaData.getString(Constants.UMENG_CHANNEL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Constants.UNKNOW;
    }

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space of the SD card in MB.
     */
    public static long getSDCardFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are divided by 1,048,576 and truncated: 1,610,612,736 bytes gives 1536, and
        // anything under 1 MB gives 0.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static File getImageRoot(Context context) {
        File root = new File(context.getExternalFilesDir(null), Constants.HOROSCOPE_ROOT);
        // mkdirs returns false when the folder already exists; that result is ignored and the File
        // is returned either way.
        root.mkdirs();
        return root;
    }

    public static void installAppOnMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app that handles market: links, resolveActivity returns null and nothing starts,
        // instead of startActivity throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Whether the app is installed; when it is not and openMarket is set, its market page opens.
     */
    public static boolean checkPackageInstalled(Context context, String packageName, boolean openMarket) {
        try {
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // and that exception is taken as the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (openMarket) {
                installAppOnMarket(context, packageName);
            }
            return false;
        }
    }

    /**
     * A random order of the numbers 1..count, each once.
     */
    public static int[] randomArray(int count) {
        List<Integer> list = new ArrayList<Integer>();
        // Example: count 3 fills 1, 2, 3, and the shuffle may then give 2, 3, 1. A count of 0
        // gives an empty array.
        for (int i = 1; i <= count; i++) {
            list.add(i);
        }
        Collections.shuffle(list);
        int[] array = new int[count];
        for (int i = 0; i < count; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * A contact's number as a bare mobile number: spaces, dashes and the +86 prefix removed.
     */
    public static String formatMobile(String phone) {
        if (phone == null) {
            return null;
        }
        // Every non-digit is removed, so "+86 139-0000-0000" becomes 8613900000000: 13 digits
        // starting with 86, which is then cut to 13900000000. An 11-digit number that begins with
        // 86 keeps its digits.
        phone = phone.replaceAll("[^0-9]", "");
        if (phone.length() == 13 && phone.startsWith("86")) {
            phone = phone.substring(2);
        }
        return phone;
    }

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * False when the user wants no images off Wi-Fi and the device is not on Wi-Fi.
     */
    public static boolean displayImage(Context context) {
        if (!net.cybelia.star.config.Configuration.getInstance(context).getNoImageWhereNoWifi()) {
            return true;
        }
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only TYPE_WIFI counts here; mobile data, ethernet and no network all give false.
        return info != null && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The city as shown with a comment: "province city", or the one known, or "".
     */
    public static String getDisplayCity(String province, String city) {
        // Examples: ("Hubei", "Wuhan") gives "Hubei Wuhan", ("Beijing", "Beijing") gives
        // "Beijing", (null, "Shanghai") gives "Shanghai", ("Hubei", "") gives "Hubei", and two
        // empty values give "".
        if (android.text.TextUtils.isEmpty(province) || province.equals(city)) {
            return android.text.TextUtils.isEmpty(city) ? "" : city;
        }
        return android.text.TextUtils.isEmpty(city) ? province : province + " " + city;
    }
}
