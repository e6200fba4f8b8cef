/*
 * Checks, requests and explains runtime permissions for an activity. getDeniedPermissions narrows
 * the given permissions to those not granted. checkMorePermissions sorts that list into one of the
 * three PermissionCheckCallBack calls, and onRequestMorePermissionsResult reruns the same check
 * after the system dialog closes. The four message builders join the system labels of the
 * permissions into a string resource.
 */
package net.cybelia.star.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;

/**
 * Runtime permissions (Android 6.0 and later).
 */
public class PermissionUtils {

    public interface PermissionCheckCallBack {
        void onHasPermission();

        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * The other methods call Activity permission methods that exist only from API 23, so on older
     * systems callers check this first.
     */
    public static boolean canMakeSmores() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own, so the list keeps the input order and may be
            // empty.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Denied permissions that the system would explain go to onUserHasAlreadyTurnedDown, the rest
     * (never asked, or "don't ask again") to onUserHasAlreadyTurnedDownAndDontAsk.
     */
    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = getDeniedPermissions(activity, permissions);
        // An empty permissions array also lands here, since nothing in it can be denied.
        if (denied.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        List<String> rationale = new ArrayList<>();
        for (String permission : denied) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                rationale.add(permission);
            }
        }
        // Example: if CAMERA and LOCATION are denied and only CAMERA needs a rationale, just
        // CAMERA goes to onUserHasAlreadyTurnedDown, and LOCATION is not reported in that call.
        if (rationale.isEmpty()) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied.toArray(new String[denied.size()]));
        } else {
            callBack.onUserHasAlreadyTurnedDown(rationale.toArray(new String[rationale.size()]));
        }
    }

    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        // The grant results are not read; the current grant state is read again from the activity
        // instead.
        checkMorePermissions(activity, permissions, callBack);
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = getDeniedPermissions(activity, permissions);
        // The answer comes back in the activity's onRequestPermissionsResult with this
        // requestCode.
        activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
    }

    public static void openAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Each of the four builders returns null for a null or empty permission list, and a message
     * otherwise.
     */
    public static String getAllowAppPermissionMessage(Context context, String... permissions) {
        String names = getPermissionNames(context, permissions);
        return names == null ? null : context.getString(R.string.allow_permission_message, names);
    }

    public static String getOpenAppPermissionMessage(Context context, String... permissions) {
        String names = getPermissionNames(context, permissions);
        return names == null ? null : context.getString(R.string.open_permission_message, names);
    }

    public static String getAllowFunctionPermissionMessage(Context context, String... permissions) {
        String names = getPermissionNames(context, permissions);
        return names == null ? null : context.getString(R.string.allow_function_permission_message, names);
    }

    public static String getOpenFunctionPermissionMessage(Context context, String... permissions) {
        String names = getPermissionNames(context, permissions);
        return names == null ? null : context.getString(R.string.open_function_permission_message, names);
    }

    private static String getPermissionNames(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return null;
        }
        PackageManager manager = context.getPackageManager();
        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            CharSequence label = permission;
            try {
                // A permission the system does not know keeps its raw name as its label, so the
                // message still lists it.
                label = manager.getPermissionInfo(permission, 0).loadLabel(manager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (builder.length() > 0) {
                // Labels are joined with the ideographic comma, for example Camera、Location.
                builder.append("、");
            }
            builder.append(label);
        }
        return builder.toString();
    }
}
