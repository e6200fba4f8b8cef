/*
 * Lets the user pick a man's and a woman's blood option from two spinners and shows the matching
 * text in a WebView. onCreate wires the views and fills both spinners through initData. Pressing
 * search runs loadData, which turns each selected position into a value string through its adapter
 * and starts a LoadDataTask. The task opens the shared DatabaseManager before the query, builds a
 * BloodMatchData from the first cursor row and closes the database once it finishes, then shows
 * either the web content or the no-data text.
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
import net.cybelia.star.data.BloodMatchData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class BloodMatchActivity extends DiscoverBaseActivity implements View.OnClickListener {
    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private TextView mTextEmpty;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private Button mBtnSearch;
    private Spinner mSpinnerMan;
    private Spinner mSpinnerWoman;
    private StringArrayAdapter mManAdapter;
    private StringArrayAdapter mWomanAdapter;
    private int[] mContentTextSizeValues;
    private DatabaseManager mDatabaseManager;
    /**
     * Run after the text-size dialog: it rereads the stored index so the WebView zoom follows the
     * new choice, and that index must lie within the content_text_size_values array loaded in
     * onCreate.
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
        setContentView(R.layout.activity_blood_match);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerMan = (Spinner) findViewById(R.id.spinnerMan);
        mSpinnerWoman = (Spinner) findViewById(R.id.spinnerWoman);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        // 设置按钮事件
        mBtnRight.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        
        // Kept in a field so LoadDataTask can open, query and close the same manager across its
        // separate steps.
        mDatabaseManager = DatabaseManager.getInstance(this);

        // 设置标题
        mTextTitle.setText(mTitle);

        // 根据配置进行设定
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        // 初始化数据
        initData();
    }

    /**
     * 初始化血型数据
     */
    private void initData() {
        Resources res = getResources();
        String[] valueNames = res.getStringArray(R.array.blood_options);
        String[] valueIds = res.getStringArray(R.array.blood_values);
        // Both adapters get the same name and value arrays, so the two spinners offer identical
        // choices but keep separate selections.
        mManAdapter = new StringArrayAdapter(this, valueNames, valueIds);
        mWomanAdapter = new StringArrayAdapter(this, valueNames, valueIds);
        mSpinnerMan.setAdapter(mManAdapter);
        mSpinnerWoman.setAdapter(mWomanAdapter);
    }

    /**
     * 读取血型配对数据
     */
    private void loadData() {
        // The adapters are only set in initData; before that, a search press returns here without
        // starting a task.
        if (mManAdapter == null || mWomanAdapter == null) {
            return;
        }

        int itemPositionMan = mSpinnerMan.getSelectedItemPosition();
        // The adapter maps the spinner position to the value string sent to the query, not to the
        // displayed name.
        String valueMan = mManAdapter.getValue(itemPositionMan);
        int itemPositionWoman = mSpinnerWoman.getSelectedItemPosition();
        String valueWoman = mWomanAdapter.getValue(itemPositionWoman);

        // Argument order matters: doInBackground reads index 0 as the man's value and index 1 as
        // the woman's.
        new LoadDataTask().execute(valueMan, valueWoman);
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
     * 读取配对数据 异步操作
     *
     */
    private class LoadDataTask extends AbstractAsyncTask<String, BloodMatchData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }

            mWebContent.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);

            // Opened here and closed in onPostExecute, so each search keeps the database open only
            // for one task.
            mDatabaseManager.openDatabase();
        }

        @Override
        protected BloodMatchData doInBackground(String... params) {
            Cursor cursor = null;
            BloodMatchData result = null;
            
            // Fewer than two params skips the query and returns null, which onPostExecute shows as
            // no data.
            if (params != null && params.length > 1) {
                String man = params[0];
                String woman = params[1];

                try {
                    cursor = mDatabaseManager.getBloodMatch(man, woman);
                    if (null != cursor && cursor.moveToFirst()) {
                        result = new BloodMatchData(cursor);

                        result.translate(getBaseContext());
                    }
                } catch (Exception e) {
                    // A failure in the query or in building BloodMatchData leaves result null and
                    // shows no data; a failure inside translate comes after result is set, so the
                    // untranslated result is still displayed.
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
        protected void onPostExecute(BloodMatchData result) {
            super.onPostExecute(result);

            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }

            // Closed whether or not a row was found, balancing the open in onPreExecute.
            mDatabaseManager.closeDatabase();
            
            if (result != null) {
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
                loadWeb(mWebContent, result.getResult());
            } else {
                // A null result covers missing params, an empty cursor and a failed query alike;
                // all show the same no_data string.
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }
}
