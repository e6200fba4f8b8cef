/*
 * Drives the launch screen under Robolectric through its three ways out. Agreeing and granting
 * permissions leads to the main screen after the database import. Declining closes the app.
 * Repeated permission denials lead first to a fresh request and then to this app's page in system
 * settings. Each test starts from Screens.launch, whose argument is true on the agreeing paths and
 * false on the declining one.
 */
package net.cybelia.star.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import java.util.Arrays;

import net.cybelia.star.R;
import net.cybelia.star.Screens;
import net.cybelia.star.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void agreeAndGrantOpensMainWithItsTabs() throws InterruptedException {
        ActivityController<LoadingActivity> controller = Screens.launch(true);
        LoadingActivity activity = controller.get();
        // Agreeing is expected to trigger the permission request at once, under the activity's own
        // request code.
        assertEquals(LoadingActivity.PERMISSION_REQUEST_CODE,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        // The backend's newest test differs from the stored one, so it is marked new.
        assertTrue(Configuration.getInstance(activity).getUpdatedOfPsychologicalTest());

        Screens.grantPermissionsAndWait(activity);
        // The import runs off the main thread. The loop sleeps 50 ms and drains the main looper up
        // to 50 times, about 2.5 seconds, and stops as soon as any toast appears.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.import_database_success), ShadowToast.getTextOfLatestToast());

        // The launch screen must both start MainActivity and finish itself; the captured intent is
        // then replayed to build the main screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.bodyPager);
        // The main pager is expected to hold three pages, and the decor view's text must contain
        // the discover tab's label.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(Screens.text(main.getWindow().getDecorView()).contains("发现"));
    }

    @Test
    public void disagreeClosesTheApp() {
        // Declining must finish the screen without starting any other activity.
        LoadingActivity activity = Screens.launch(false).get();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsAreAskedAgainThenSentToSettings() {
        LoadingActivity activity = Screens.launch(true).get();
        // Every requested permission is reported denied, with one result per entry in PERMISSIONS.
        int[] denied = new int[LoadingActivity.PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // With the rationale flag set, the denial dialog's second button is expected to ask again
        // rather than leave, so the activity stays open.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LoadingActivity.PERMISSIONS[0], true);
        activity.onRequestPermissionsResult(LoadingActivity.PERMISSION_REQUEST_CODE, LoadingActivity.PERMISSIONS, denied);
        Screens.latestDialog().findViewById(R.id.btn2).performClick();
        assertEquals(LoadingActivity.PERMISSION_REQUEST_CODE,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());

        // Clearing the flag makes the denial look permanent. The same button must then open this
        // app's details in system settings and finish the launch screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LoadingActivity.PERMISSIONS[0], false);
        activity.onRequestPermissionsResult(LoadingActivity.PERMISSION_REQUEST_CODE, LoadingActivity.PERMISSIONS, denied);
        Screens.latestDialog().findViewById(R.id.btn2).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
