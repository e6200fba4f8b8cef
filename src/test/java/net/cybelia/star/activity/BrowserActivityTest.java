/*
 * Checks that the first clickable span in the launch screen's permission-instructions dialog opens
 * BrowserActivity, which then loads the services agreement page and shows its title.
 */
package net.cybelia.star.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import net.cybelia.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void theLaunchDialogsAgreementLinkOpensInTheBrowser() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.textPermissionUseInstructions);
        // Collects every BaseActivity.Clickable over the whole text, and the test expects the
        // first one returned to be the agreement link.
        BaseActivity.Clickable[] links = ((Spanned) text.getText()).getSpans(0, text.length(), BaseActivity.Clickable.class);
        links[0].onClick(text);

        // The intent the link started is replayed into a real BrowserActivity so the WebView
        // shadow can report what it loaded.
        Intent intent = shadowOf(loading).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webContent);
        // Pins both the exact agreement URL and the title string taken from resources.
        assertEquals("http://www.app-site.example/services_agreement.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(browser.getString(R.string.services_agreement),
                ((TextView) browser.findViewById(R.id.textTitle)).getText().toString());
    }
}
