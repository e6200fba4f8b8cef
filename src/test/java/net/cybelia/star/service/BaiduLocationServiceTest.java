/*
 * Checks that starting the main screen stores a reported location in Configuration. The test
 * supplies the province and city through the system properties location.province and
 * location.city, and expects MainActivity to save both after the main looper runs.
 */
package net.cybelia.star.service;

import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaiduLocationServiceTest {

    @After
    public void clear() {
        // System properties outlive a test, so they are cleared after each one to keep later tests
        // from seeing this location.
        System.clearProperty("location.province");
        System.clearProperty("location.city");
    }

    @Test
    public void theMainScreenStoresTheLocationFix() {
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", "深圳市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The location result reaches the app through a main-looper callback, so idling runs it
        // before Configuration is read.
        ShadowLooper.idleMainLooper();

        Configuration config = Configuration.getInstance(main);
        assertEquals("广东省", config.getProvince());
        assertEquals("深圳市", config.getCity());
    }
}
