/*
 * Shows the birthday-password entry for a chosen month and day. The screen first loads today's
 * date; picking a date in the month/day dialog calls onDateSet, which reloads through the same
 * loadData path. loadData sets the button and heading labels, then runs LoadDataTask. That task
 * opens the DatabaseManager, turns the first matching row into a translated BirthdayPasswordData,
 * closes the database and fills the WebView or the no-data text. A callback passed to the
 * text-size dialog reapplies the zoom whenever the setting changes.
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
import net.cybelia.star.data.BirthdayPasswordData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class BirthdayPasswordActivity extends DiscoverBaseActivity implements View.OnClickListener,
        OnDateSetListener {

    private ImageButton mBtnBack, mBtnTextSize;
    private TextView mTextTitle, mTextEmpty, mTextBirthdayPasswordTitle;
    private Button mBtnDate;
    private View mProgress;
    private WebView mWebContent;

    private DatabaseManager mDatabaseManager;
    private TimePickerDialog mTimePickerDialog;

    /**
     * Percent zoom values from resources; the configured index selects one entry and must stay
     * within the array's length.
     */
    private int[] mContentTextSizeValues;
    /**
     * Runs after the text-size dialog changes the setting, so the open page picks up the new zoom
     * without reloading.
     */
    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_password);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnTextSize = (ImageButton) findViewById(R.id.btnTextSize);
        mTextBirthdayPasswordTitle = (TextView) findViewById(R.id.textBirthdayPasswordTitle);

        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mBtnTextSize.setOnClickListener(this);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        // Sets the stored zoom before the first load so the content is rendered at the chosen
        // size.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        mDatabaseManager = DatabaseManager.getInstance(this);

        // Creates the picker once; onClick reuses it on every tap of the date button.
        initTimePickerDialog();

        mTextTitle.setText(mTitle);

        // Called last, after the views, database manager and picker exist, because loadData uses
        // the date button, heading and database manager.
        initData();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adds one because Calendar.MONTH counts from zero: 31 December gives MONTH 11, so
        // loadData receives 12 and 31.
        loadData(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Concatenates month, month label, day and day label, shows the result on the button and as
     * the heading prefix, then starts a fresh background task. A new call does not cancel a task
     * already running.
     */
    private void loadData(int month, int day) {
        String date = month + getString(R.string.month_label) + day
                + getString(R.string.day_label);
        mBtnDate.setText(date);
        mTextBirthdayPasswordTitle.setText(date
                + getString(R.string.birthday_password_title));
        new LoadDataTask().execute(month, day);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by reference with the buttons registered in onCreate.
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

    private class LoadDataTask extends AbstractAsyncTask<Integer, BirthdayPasswordData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);

            // Opening before the background query pairs with closeDatabase in onPostExecute, so
            // the query never runs against a closed database.
            mDatabaseManager.openDatabase();
        }

        @Override
        protected BirthdayPasswordData doInBackground(Integer... params) {
            BirthdayPasswordData data = null;
            // Both month and day must be passed; otherwise null is returned and the no-data text
            // is shown.
            if (params != null && params.length > 1) {
                int month = params[0], day = params[1];
                Cursor cursor = null;
                try {
                    cursor = mDatabaseManager.getBirthdayPassword(month, day);
                    // Reads only the first row; no row or a null cursor keeps data null.
                    if (cursor != null && cursor.moveToFirst()) {
                        data = new BirthdayPasswordData(cursor);
                        data.translate(getBaseContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the cursor on both the success and the error path.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(BirthdayPasswordData data) {
            super.onPostExecute(data);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            mDatabaseManager.closeDatabase();

            // Non-null data shows the translated page and hides the empty text; null does the
            // reverse.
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
