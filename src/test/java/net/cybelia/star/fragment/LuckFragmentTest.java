/*
 * Checks that the main screen's luck panel shows the luck of the chosen star sign. The panel takes
 * stored LocalLuck rows when they exist. When no sign is set, it asks for one in a dialog and then
 * fetches and stores each category. The sign is kept in Configuration as a number, which selects
 * both the sign name shown and the stored row read.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.PreviewLuckActivity;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalLuck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LuckFragmentTest {

    @Test
    public void showsStoredLuckOfTheChosenSign() {
        Activity context = Robolectric.setupActivity(Activity.class);
        // Sign id 3 is stored before MainActivity starts, so no sign dialog should appear.
        Configuration.getInstance(context).setConstellationId(3);
        // Only the row keyed with suffix 3 matches the chosen sign. The row for sign 4 must be
        // ignored.
        DataSupport.saveAll(Arrays.asList(
                new LocalLuck(new Luck("luck_0_3", "{\"summary\":\"巨蟹今日宜读书\",\"all\":\"90%\"}")),
                new LocalLuck(new Luck("luck_0_4", "{\"summary\":\"狮子今日宜远行\"}"))));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("巨蟹座", text(main, R.id.textConstellation));
        TextView content = (TextView) main.findViewById(R.id.groupLuck).findViewById(R.id.textContent);
        assertTrue(content.getText().toString().contains("巨蟹今日宜读书"));
        assertTrue(content.getText().toString().contains("90%"));
        // Only one stored category exists, so exactly one luck view is shown.
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.groupLuck)).getChildCount());

        ((android.view.ViewGroup) main.findViewById(R.id.groupLuck)).getChildAt(0).performClick();
        assertEquals(PreviewLuckActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void picksASignAndFetchesItsLuckWhenNoneIsStored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no sign stored, starting MainActivity opens the sign list dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listItems);
        shadowOf(list).performItemClick(5);
        ShadowLooper.idleMainLooper();

        assertEquals(5, Configuration.getInstance(main).getConstellationId());
        assertEquals("处女座", text(main, R.id.textConstellation));
        // After a fetch, the panel holds one view per entry of LuckParam.CATEGORIES, and one
        // LocalLuck row is saved per category.
        assertEquals(LuckFragment.LuckParam.CATEGORIES.length,
                ((android.view.ViewGroup) main.findViewById(R.id.groupLuck)).getChildCount());
        assertEquals(LuckFragment.LuckParam.CATEGORIES.length,
                DataSupport.order("id").find(LocalLuck.class).size());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
