package net.cybelia.star;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import juhe.JuheServer;

import net.cybelia.star.util.JuheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. It starts the manifest's launcher activity, agrees,
 * grants the permissions, lets the launch flow open the main screen, and prints what each screen
 * and dialog shows. The Juhe API stand-in is started for the tool screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty(JuheUtils.SERVER_PROPERTY, JuheServer.start(0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("net.cybelia.star");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity loading = start(launcher);
        Screens.latestDialog().findViewById(R.id.btn2).performClick();
        Screens.grantPermissionsAndWait(loading);
        start(shadowOf(loading).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        print("Screen " + type.getSimpleName(), Screens.text(activity.getWindow().getDecorView()));
        Dialog dialog = Screens.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("Dialog", Screens.text(dialog.getWindow().getDecorView()));
        }
        return activity;
    }

    private static void print(String title, String text) {
        System.out.println("==== " + title + " ====");
        System.out.println(text);
    }
}
