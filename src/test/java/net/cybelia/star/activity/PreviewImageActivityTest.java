/*
 * Opens the image preview on a generated 20 by 10 PNG and waits for the decoded bitmap. It then
 * drives the save, share and close buttons in turn. It checks the toast, the copy under the image
 * root, the share intent and that the screen finishes.
 */
package net.cybelia.star.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import net.cybelia.star.R;
import net.cybelia.star.util.NormalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest {

    /** A 20 x 10 picture in a temporary file. */
    static File picture() throws Exception {
        File image = File.createTempFile("avatar", ".png");
        // Only the 2:1 size of the picture matters for the shape check.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", image);
        return image;
    }

    /** Waits for Glide and answers the decoded bitmap that the view shows instead of a placeholder. */
    static Bitmap shownBitmap(ImageView view) throws Exception {
        // getCurrent unwraps a container drawable such as a transition. The loop polls up to 50
        // times, 100 ms apart, about 5 seconds. The cast below fails if the bitmap never arrives.
        for (int i = 0; i < 50 && !(view.getDrawable().getCurrent() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return ((GlideBitmapDrawable) view.getDrawable().getCurrent()).getBitmap();
    }

    @Test
    public void savesSharesAndCloses() throws Exception {
        File image = picture();
        // A file URI is passed as extra_url, so the loading reads a local file.
        String url = image.toURI().toString();
        PreviewImageActivity activity = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class).putExtra("extra_url", url))
                .setup().get();
        // The picture is scaled to fit the screen and keeps its shape.
        Bitmap bitmap = shownBitmap((ImageView) activity.findViewById(R.id.imagePhoto));
        // Whatever the scale, a 20 by 10 source keeps its width at twice its height, for example
        // 1080 by 540.
        assertEquals(2 * bitmap.getHeight(), bitmap.getWidth());

        activity.findViewById(R.id.btnSave).performClick();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
        // The saved copy must sit under the image root with the temp file's name and the same byte
        // length.
        assertEquals(image.length(), new File(NormalUtils.getImageRoot(activity), image.getName()).length());

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser; the real share intent is its EXTRA_INTENT and carries
        // the URL as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
