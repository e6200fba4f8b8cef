package net.cybelia.star;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cybelia.star.activity.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the launch flow the way a user does, and reads what a screen shows.
 */
public class Screens {

    /** The visible texts of a view tree, one per line. */
    public static String text(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), builder);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the launcher screen and taps Agree (or Disagree) in its instructions dialog. */
    public static ActivityController<LoadingActivity> launch(boolean agree) {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        Dialog dialog = latestDialog();
        dialog.findViewById(agree ? R.id.btn2 : R.id.btn1).performClick();
        return controller;
    }

    /** Grants the permissions the system asked for and answers the request, then lets the splash delay pass. */
    public static void grantPermissionsAndWait(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(LoadingActivity.PERMISSIONS);
        int[] results = new int[LoadingActivity.PERMISSIONS.length];
        activity.onRequestPermissionsResult(LoadingActivity.PERMISSION_REQUEST_CODE, LoadingActivity.PERMISSIONS, results);
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
    }
}
