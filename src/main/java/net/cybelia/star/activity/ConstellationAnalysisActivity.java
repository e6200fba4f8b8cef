/*
 * Shows the analysis text for one constellation chosen from a spinner, loading it once when the
 * screen opens and again on each search. initData fills the spinner and preselects the stored
 * constellation id. loadData passes the selected position to LoadDataTask, which resolves the
 * constellation through ConstellationUtils, reads its analysis asset, translates it and loads the
 * result into the WebView. No database is used here, and an empty result only hides the WebView.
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
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.TranslateUtils;

public class ConstellationAnalysisActivity extends DiscoverBaseActivity implements View.OnClickListener {
    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private Button mBtnSearch;
    private Spinner mSpinnerConstellation;
    private StringArrayAdapter mAdapter;
    private int[] mContentTextSizeValues;
    /**
     * Run after the text-size dialog; it reapplies the zoom from the stored index, which must lie
     * within mContentTextSizeValues.
     */
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置自定义的布局文件
        setContentView(R.layout.activity_constellation_analysis);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        // 设置按钮事件
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        // 设置标题
        mTextTitle.setText(mTitle);
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        // 初始化数据
        initData();

        // Load data default
        loadData();
    }

    /**
     * 初始化星座数据
     */
    private void initData() {
        Resources res = getResources();
        String[] valueNames = res.getStringArray(R.array.constellation_options);
        String[] valueIds = res.getStringArray(R.array.constellation_values);
        mAdapter = new StringArrayAdapter(this, valueNames, valueIds);
        mSpinnerConstellation.setAdapter(mAdapter);
        // The stored constellation id is used directly as a spinner position, so a stored id of 3
        // selects the fourth entry of constellation_options.
        int defaultId = mConfig.getConstellationId();
        mSpinnerConstellation.setSelection(defaultId);
    }

    /**
     * 读取星座分析，使用异步操作
     */
    private void loadData() {
        // mAdapter is set in initData, which onCreate calls just before the first loadData, so
        // this check only guards a call made before setup.
        if (null != mAdapter) {
            int itemPosition = mSpinnerConstellation.getSelectedItemPosition();
            // The position itself becomes the id given to getConstellationById, so spinner order
            // and constellation ids have to line up, as they do in initData.
            new LoadDataTask().execute(itemPosition);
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

    /**
     * 读取星座分析数据 异步操作
     *
     */
    private class LoadDataTask extends AbstractAsyncTask<Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }

            mWebContent.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            // With no param the lookup is skipped and null is returned.
            if (null != params && params.length > 0) {
                int constellationId = params[0];

                Constellation constellation = ConstellationUtils.getConstellationById(getBaseContext(),
                        constellationId);
                // Any missing link stops the chain: an unknown id, a constellation without an
                // analysis asset, or an empty asset all leave result null.
                if (null != constellation) {
                    String asset = constellation.getAnalysis();
                    if (null != asset) {
                        String content = readAsset(asset);
                        if (!TextUtils.isEmpty(content)) {
                            result = TranslateUtils.translate(getBaseContext(), content);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }

            // Null or empty text keeps the WebView hidden; this screen has no separate empty
            // message, so the page is just left blank.
            if (!TextUtils.isEmpty(result)) {
                loadWeb(mWebContent, result);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mWebContent.setVisibility(View.GONE);
            }

        }

    }
}
