/*
 * Shows the birthday-flower entry for a month and day. It starts with today's date and switches to
 * whatever date the user picks in a month/day picker dialog. Every date change goes through
 * loadData, which updates the date button and heading and starts a LoadDataTask. That task shows
 * the progress view, opens the shared DatabaseManager and reads one row into a translated
 * BirthdayFlowerData. It then closes the database and shows either the WebView content or a
 * no-data message. The text-size button reapplies the configured zoom through a callback.
 */
package net.cybelia.star.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.data.BirthdayFlowerData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class BirthdayFlowerActivity extends DiscoverBaseActivity implements View.OnClickListener,
        OnDateSetListener {
    private Button mBtnDate;
    private ImageButton mBtnBack, mBtnTextSize;
    private TextView mTextTitle, mTextEmpty, mTextBirthdayFlowerTitle;
    private View mProgress;
    private WebView mWebContent;

    private DatabaseManager mDatabaseManager;
    private TimePickerDialog mTimePickerDialog;

    /**
     * Zoom percentages read from resources and indexed by the stored content text size index,
     * which must lie inside this array or the lookup throws.
     */
    private int[] mContentTextSizeValues;
    /**
     * Given to the text-size dialog so that a new choice takes effect at once: it rereads the
     * index and resets the WebView's text zoom.
     */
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
        setContentView(R.layout.activity_birthday_flower);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnTextSize = (ImageButton) findViewById(R.id.btnTextSize);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextBirthdayFlowerTitle = (TextView) findViewById(R.id.textBirthdayFlowerTitle);

        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mBtnTextSize.setOnClickListener(this);

        // Applies the saved zoom before any content is loaded; WebSettings text zoom is a
        // percentage.
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        mDatabaseManager = DatabaseManager.getInstance(this);

        // Built once here; onClick shows this same instance each time the date button is tapped.
        initTimePickerDialog();

        mTextTitle.setText(mTitle);

        initData();
    }

    /**
     * Calendar.MONTH is zero-based, so one is added: on 5 March, MONTH is 2 and loadData gets
     * month 3, day 5.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        loadData(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * For month 3, day 5 the label is "3", the month label, "5" and the day label joined together.
     * It goes on the button and as the heading prefix before the background query starts. Each
     * call starts a new task, and earlier tasks are not cancelled.
     */
    private void loadData(int month, int day) {
        String date = month + getString(R.string.month_label) + day
                + getString(R.string.day_label);
        mBtnDate.setText(date);
        mTextBirthdayFlowerTitle.setText(date + getString(R.string.birthday_flower_title));
        new LoadDataTask().execute(month, day);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three buttons wired in onCreate.
        if (mBtnBack == v) {
            finish();
        } else if (mBtnDate == v) {
            if (mTimePickerDialog != null) {
                mTimePickerDialog.show(mFragmentManager, "month_day");
            }
        } else if (mBtnTextSize == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private void initTimePickerDialog() {
        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title)).setType(Type.MONTH_DAY)
                .setCyclic(false).setCallBack(this).build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        loadData(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private class LoadDataTask extends AbstractAsyncTask<Integer, BirthdayFlowerData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);

            // Opened here and closed in onPostExecute, so the database stays open for the whole
            // background query.
            mDatabaseManager.openDatabase();
        }

        @Override
        protected BirthdayFlowerData doInBackground(Integer... params) {
            BirthdayFlowerData data = null;
            // Both month and day are needed; with fewer parameters the task returns null and the
            // no-data message appears.
            if (params != null && params.length > 1) {
                int month = params[0], day = params[1];
                Cursor cursor = null;
                try {
                    cursor = mDatabaseManager.getBirthdayFlower(month, day);
                    // Only the first matching row is used; a null or empty cursor leaves data
                    // null.
                    if (cursor != null && cursor.moveToFirst()) {
                        data = new BirthdayFlowerData(cursor);
                        data.translate(getBaseContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the cursor is released whether the read succeeds or
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(BirthdayFlowerData data) {
            super.onPostExecute(data);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            mDatabaseManager.closeDatabase();

            // Exactly one of the content view and the empty text is made visible.
            if (data != null) {
                loadWeb(mWebContent, data.getResult());
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }
}
