/*
 * Shows a character description for the blood type selected in a spinner. After the spinner is
 * filled from resource arrays, the current selection is loaded at once, and the search button
 * reloads whatever is selected. LoadDataTask maps the spinner position to a bundled HTML asset,
 * reads it, translates non-empty text and puts it in the WebView. The title bar's right-hand
 * button becomes a text-size button whose callback reapplies the stored zoom.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.TranslateUtils;

public class BloodCharacterActivity extends DiscoverBaseActivity implements View.OnClickListener {
    /**
     * Indexed by spinner position, so this order must match the blood_options and blood_values
     * arrays: position 0 loads a.html and position 3 loads o.html.
     */
    private static final String[] BLOOD_CHARACTER = new String[] {
            "file:///android_asset/character/blood/a.html",
            "file:///android_asset/character/blood/b.html",
            "file:///android_asset/character/blood/ab.html",
            "file:///android_asset/character/blood/o.html",
    };
    private ImageButton mBtnBack, mBtnRight;
    private TextView mTextTitle;
    private View mProgress;
    private WebView mWebContent;
    private Spinner mSpinnerBlood;
    private Button mBtnSearch;

    private StringArrayAdapter mAdapter;

    /**
     * Zoom percentages chosen by the stored text size index, which must be a valid position in
     * this array.
     */
    private int[] mContentTextSizeValues;
    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_character);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerBlood = (Spinner) findViewById(R.id.spinnerBlood);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        // Turns the generic right-hand title button into the text-size control.
        mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        // initData must run first, since loadData does nothing until mAdapter is set.
        initData();
        loadData();
    }

    private void initData() {
        Resources res = getResources();
        String[] names = res.getStringArray(R.array.blood_options);
        String[] values = res.getStringArray(R.array.blood_values);
        mAdapter = new StringArrayAdapter(this, names, values);
        mSpinnerBlood.setAdapter(mAdapter);
    }

    private void loadData() {
        if (mAdapter != null) {
            // Passes the spinner's current position, so pressing search after changing the
            // selection loads the new blood type.
            new LoadDataTask().execute(mSpinnerBlood.getSelectedItemPosition());
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            loadData();
        } else if (mBtnRight == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // This screen has no empty-state text; the WebView just stays hidden until content
            // arrives.
            mWebContent.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Integer... params) {
            String content = null;
            if (params != null && params.length > 0) {
                int position = params[0];
                // A position at or past the array's end leaves content null, and nothing is shown.
                if (position < BLOOD_CHARACTER.length) {
                    String path = BLOOD_CHARACTER[position];
                    content = readAsset(path);
                    // Translation runs only on non-empty text, so an asset that reads as null or
                    // empty is returned unchanged.
                    if (!TextUtils.isEmpty(content)) {
                        content = TranslateUtils.translate(getBaseContext(), content);
                    }
                }
            }
            return content;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            // Null or empty content keeps the WebView hidden with no message.
            if (!TextUtils.isEmpty(content)) {
                loadWeb(mWebContent, content);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mWebContent.setVisibility(View.GONE);
            }
        }
    }
}
