/*
 * Checks the hidden developer panel. After the online parameters are fetched, the channel label
 * must be tapped nineteen times to show the parameter group. Tapping the parameter text then
 * copies the full parameter string to the clipboard.
 */
package net.cybelia.star.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsActivityTest {

    @Test
    public void nineteenQuickTapsShowTheOnlineParamsAndATapCopiesThem() {
        // Fetches the online parameters and idles so they are loaded before the screen reads them.
        OnlineConfigAgent.getInstance().updateOnlineConfig();
        ShadowLooper.idleMainLooper();
        DeveloperOptionsActivity activity = Robolectric.buildActivity(DeveloperOptionsActivity.class).setup().get();
        TextView channel = (TextView) activity.findViewById(R.id.textChannel);
        assertEquals("渠道：official", channel.getText().toString());
        View params = activity.findViewById(R.id.groupParams);

        // No simulated time passes between taps, so all taps count as quick.
        for (int i = 0; i < 18; i++) {
            channel.performClick();
        }
        assertEquals(View.GONE, params.getVisibility());
        // Eighteen taps leave the group hidden and this nineteenth one shows it, which pins the
        // exact count.
        channel.performClick();

        assertEquals(View.VISIBLE, params.getVisibility());
        TextView textParams = (TextView) activity.findViewById(R.id.textOnlineParams);
        // block_ads12 is a key the fetched parameters are expected to contain.
        assertTrue(textParams.getText().toString().contains("block_ads12"));
        textParams.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the whole getConfigParams string.
        assertEquals(OnlineConfigAgent.getInstance().getConfigParams(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
