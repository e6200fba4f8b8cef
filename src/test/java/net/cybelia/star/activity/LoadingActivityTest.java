package net.cybelia.star.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import net.cybelia.star.R;
import net.cybelia.star.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void agreeAndGrantOpensMainWithItsTabs() {
        ActivityController<LoadingActivity> controller = Screens.launch(true);
        LoadingActivity activity = controller.get();
        assertEquals(LoadingActivity.PERMISSION_REQUEST_CODE,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        Screens.grantPermissionsAndWait(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.bodyPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(Screens.text(main.getWindow().getDecorView()).contains("发现"));
    }

    @Test
    public void disagreeClosesTheApp() {
        LoadingActivity activity = Screens.launch(false).get();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
