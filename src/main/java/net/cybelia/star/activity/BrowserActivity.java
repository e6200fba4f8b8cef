/*
 * Shows one page in a WebView under a title bar. open packs its arguments into intent extras and
 * starts this screen. onCreate reads back the title, whether to show it, whether the page's own
 * title may replace it, and the URL to load. The back button finishes the screen.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.constant.Constants;

/**
 * Shows a local (file:///android_asset/...) or web page.
 */
public class BrowserActivity extends BaseActivity {

    public static void open(Context context, String title, String desc, int icon, String image, String url,
                            boolean displayWebTitle, boolean toMain, boolean displayTitle, boolean displayAds) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(Constants.EXTRA_TITLE, title);
        intent.putExtra(Constants.EXTRA_DESCRIPTION, desc);
        intent.putExtra(Constants.EXTRA_ICON, icon);
        intent.putExtra(Constants.EXTRA_IMAGE, image);
        intent.putExtra(Constants.EXTRA_URL, url);
        intent.putExtra(Constants.EXTRA_DISPLAY_WEB_TITLE, displayWebTitle);
        intent.putExtra(Constants.EXTRA_TO_MAIN, toMain);
        intent.putExtra(Constants.EXTRA_DISPLAY_TITLE, displayTitle);
        intent.putExtra(Constants.EXTRA_DISPLAY_ADS, displayAds);
        // A context that is not an Activity, such as the application context, has no task to start
        // into, so the new screen gets its own task. When open is called from an Activity, the
        // caller's task is used.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private TextView mTextTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Intent intent = getIntent();
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setText(intent.getStringExtra(Constants.EXTRA_TITLE));
        // The title bar is shown when the extra is absent, since the default here is true. Only an
        // explicit false hides it.
        mTextTitle.setVisibility(intent.getBooleanExtra(Constants.EXTRA_DISPLAY_TITLE, true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Declared final so the anonymous client below can read it. When the flag is false or
        // absent, the title keeps the text passed in.
        final boolean displayWebTitle = intent.getBooleanExtra(Constants.EXTRA_DISPLAY_WEB_TITLE, false);
        WebView webContent = (WebView) findViewById(R.id.webContent);
        webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page finishes, including pages reached by links inside the
                // WebView, so the bar follows the page on screen. A null page title leaves the
                // previous text in place.
                if (displayWebTitle && view.getTitle() != null) {
                    mTextTitle.setText(view.getTitle());
                }
            }
        });
        webContent.loadUrl(intent.getStringExtra(Constants.EXTRA_URL));
    }
}
