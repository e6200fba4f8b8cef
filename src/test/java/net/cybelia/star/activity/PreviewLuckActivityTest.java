/*
 * Builds the luck card preview from a constellation id and from data converted from a Luck record.
 * It taps the save button and waits up to about 5 seconds for the success toast. It then checks
 * that exactly one non-empty file starting with luck_ was written under the image root.
 */
package net.cybelia.star.activity;

import android.content.Intent;

import net.cybelia.star.R;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.util.NormalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreviewLuckActivityTest {

    @Test
    public void saveWritesTheCardAsAnImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewLuckActivity.class);
        intent.putExtra("extra_constellation_id", 1);
        // The record's JSON holds only a summary field, which is enough for the card to render.
        intent.putExtra("extra_data", new Luck("luck_0_1", "{\"summary\":\"金牛今日财运佳\"}").toConstellationData());
        PreviewLuckActivity activity = Robolectric.buildActivity(PreviewLuckActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnRight2).performClick();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(activity.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
        File[] files = NormalUtils.getImageRoot(activity).listFiles();
        // Exactly one file is expected, so the image root must be empty when the test starts.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("luck_") && files[0].length() > 0);
    }
}
