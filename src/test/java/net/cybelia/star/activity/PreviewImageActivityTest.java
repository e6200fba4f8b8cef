package net.cybelia.star.activity;

import android.content.Intent;

import net.cybelia.star.R;
import net.cybelia.star.util.NormalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest {

    @Test
    public void savesSharesAndCloses() throws Exception {
        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        String url = image.toURI().toString();
        PreviewImageActivity activity = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class).putExtra("extra_url", url))
                .setup().get();

        activity.findViewById(R.id.btnSave).performClick();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
        assertEquals(3, new File(NormalUtils.getImageRoot(activity), image.getName()).length());

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
