/*
 * Lets the user pick a constellation and a blood option and shows the combined description in a
 * WebView. onCreate wires the views and fills both spinners in initData; nothing loads until
 * search is pressed. loadData sends the two selected positions to LoadDataTask, which opens the
 * shared DatabaseManager before the query, builds and translates a ConstellationBloodData from the
 * first cursor row, and closes the database afterward. onPostExecute then shows either the web
 * content or the no-data text.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.ConstellationBloodData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class ConstellationBloodActivity extends DiscoverBaseActivity implements View.OnClickListener {
    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private TextView mTextEmpty;
    private Button mBtnSearch;
    private Spinner mSpinnerConstellation;
    private Spinner mSpinnerBlood;
    private StringArrayAdapter mConstellationAdapter;
    private StringArrayAdapter mBloodAdapter;
    private int[] mContentTextSizeValues;
    private DatabaseManager mDatabaseManager;
    /**
     * Run after the text-size dialog; it rereads the stored index and reapplies the matching zoom
     * to the WebView.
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
        setContentView(R.layout.activity_constellation_blood);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
        mSpinnerBlood = (Spinner) findViewById(R.id.spinnerBlood);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        // 设置按钮事件
        mBtnRight.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        
        mDatabaseManager = DatabaseManager.getInstance(this);

        // 设置标题
        mTextTitle.setText(mTitle);
        // The stored size index must lie within this array, both here and when the callback
        // reapplies it.
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        // 初始化数据
        initData();
    }

    /**
     * 初始化星座和血型数据
     */
    private void initData() {
        Resources res = getResources();
        String[] constellationOptions = res.getStringArray(R.array.constellation_options);
        String[] constellationValues = res.getStringArray(R.array.constellation_values);
        String[] bloodOptions = res.getStringArray(R.array.blood_options);
        String[] bloodValues = res.getStringArray(R.array.blood_values);
        // Each spinner gets its own option and value arrays; the value arrays are handed to the
        // adapters, but loadData sends positions rather than values.
        mConstellationAdapter = new StringArrayAdapter(this, constellationOptions, constellationValues);
        mBloodAdapter = new StringArrayAdapter(this, bloodOptions, bloodValues);
        mSpinnerConstellation.setAdapter(mConstellationAdapter);
        mSpinnerBlood.setAdapter(mBloodAdapter);
    }

    /**
     * 读取星座血型数据
     */
    private void loadData() {
        // Both adapters come from initData; before it runs, a search press returns here without
        // starting a task.
        if (mConstellationAdapter == null || mBloodAdapter == null) {
            return;
        }

        int constellation = mSpinnerConstellation.getSelectedItemPosition();
        int blood = mSpinnerBlood.getSelectedItemPosition();

        // Raw positions go to the query, for example the first constellation and the second blood
        // option send 0 and 1; index 0 is read as the constellation and index 1 as the blood
        // option.
        new LoadDataTask().execute(constellation, blood);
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
     * 读取血型数据 异步操作
     */
    private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationBloodData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }

            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);
            
            // Opened here and closed in onPostExecute, so the database stays open only while one
            // task runs.
            mDatabaseManager.openDatabase();
        }

        @Override
        protected ConstellationBloodData doInBackground(Integer... params) {
            Cursor cursor = null;
            ConstellationBloodData result = null;
            
            // Fewer than two params skips the query and returns null, shown later as no data.
            if (params != null && params.length > 1) {
                int constellation = params[0];
                int blood = params[1];

                try {
                    cursor = mDatabaseManager.getConstellationBlood(constellation, blood);
                    // Only the first row is used; an empty cursor leaves result null.
                    if (null != cursor && cursor.moveToFirst()) {
                        result = new ConstellationBloodData(cursor);

                        result.translate(getBaseContext());
                    }
                } catch (Exception e) {
                    // A failure in the query or in building the data object leaves result null; a
                    // failure in translate comes after result is set, so the untranslated data is
                    // still shown. The finally block closes the cursor on every path.
                    e.printStackTrace();
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ConstellationBloodData result) {
            super.onPostExecute(result);

            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
            
            // Closed whether or not a row was found, balancing the open in onPreExecute.
            mDatabaseManager.closeDatabase();

            if (result != null) {
                loadWeb(mWebContent, result.getResult());
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                // Missing params, an empty cursor and a failed query all arrive here as null and
                // show the same no_data text.
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }
}
