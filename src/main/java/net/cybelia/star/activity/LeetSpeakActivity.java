/*
 * Converts typed text according to a type chosen in a spinner and shows the result with a share
 * button. The convert button starts LoadDataTask, which reads the input on the UI thread, calls
 * JuheUtils.convertData in the background and then shows either the output or the empty text. Two
 * TextWatchers show the clear button only while the input holds text, and the share button only
 * while the output holds text.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.IntArrayAdapter;
import net.cybelia.star.data.ConvertData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;

@SuppressWarnings("FieldCanBeLocal")
public class LeetSpeakActivity extends DiscoverBaseActivity implements View.OnClickListener {

    private ImageButton mBtnClear;
    private EditText mEditInStr;
    private View mProgress;
    private TextView mTextOutStr;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private Button mBtnConvert;
    private Spinner mSpinnerLanguage;
    private TextView mBtnShare;
    private TextView mTextEmpty;

    /**
     * Maps spinner positions to the int type values in leet_speak_list_values; it stays null until
     * initData runs.
     */
    private IntArrayAdapter mLeetSpeakAdapter;

    /**
     * Shows the clear button only while the input holds text.
     */
    private TextWatcher mInStrWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            initInStr();
        }
    };

    /**
     * Shows the share button only while the output holds text. It reacts to the setText calls in
     * onClick and onPostExecute.
     */
    private TextWatcher mOutStrWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            initOutStr();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leet_speak);

        mBtnClear = (ImageButton) findViewById(R.id.btnClear);
        mEditInStr = (EditText) findViewById(R.id.editInStr);
        mProgress = findViewById(R.id.progress);
        mTextOutStr = (TextView) findViewById(R.id.textOutStr);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
        mBtnConvert = (Button) findViewById(R.id.btnConvert);

        mBtnShare = (TextView) findViewById(R.id.btnShare);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);

        mBtnBack.setOnClickListener(this);
        mBtnConvert.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        mTextOutStr.addTextChangedListener(mOutStrWatcher);
        mEditInStr.addTextChangedListener(mInStrWatcher);

        initData();
    }

    /**
     * Sets both buttons' visibility for the initial empty texts before building the spinner. The
     * option labels and the int values are paired by index.
     */
    private void initData() {
        initInStr();
        initOutStr();
        Resources resources = getResources();
        String[] options = resources.getStringArray(R.array.leet_speak_list_options);
        int[] values = resources.getIntArray(R.array.leet_speak_list_values);
        mLeetSpeakAdapter = new IntArrayAdapter(this, options, values);
        mSpinnerLanguage.setAdapter(mLeetSpeakAdapter);
    }

    /**
     * Does nothing until the adapter exists. It hides the soft keyboard before starting the task,
     * and the selected position picks the type sent to the task.
     */
    private void loadData() {
        if (mLeetSpeakAdapter != null) {
            int position = mSpinnerLanguage.getSelectedItemPosition();
            int type = mLeetSpeakAdapter.getValue(position);
            hiddenInputMethod();
            new LoadDataTask().execute(type);
        }
    }

    private void initOutStr() {
        String outstr = mTextOutStr.getText().toString();
        mBtnShare.setVisibility(TextUtils.isEmpty(outstr) ? View.GONE : View.VISIBLE);
    }

    private void initInStr() {
        String instr = mEditInStr.getText().toString();
        mBtnClear.setVisibility(TextUtils.isEmpty(instr) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Convert ignores empty input. Clear empties both texts, and through the watchers this hides
     * the clear and share buttons; it also shows the empty text. Share passes the output as both
     * arguments of shareText.
     */
    @Override
    public void onClick(View view) {
        if (mBtnBack == view) {
            finish();
        } else if (mBtnConvert == view) {
            String instr = mEditInStr.getText().toString();
            if (!TextUtils.isEmpty(instr)) {
                loadData();
            }
        } else if (mBtnClear == view) {
            mEditInStr.setText("");
            mTextOutStr.setText("");
            mTextEmpty.setVisibility(View.VISIBLE);
            mTextOutStr.setVisibility(View.GONE);
        } else if (mBtnShare == view) {
            String outstr = mTextOutStr.getText().toString();
            shareText(outstr, outstr);
        }
    }

    /**
     * Shows the progress view and hides the output while JuheUtils.convertData runs. The type
     * value is passed as the task parameter.
     */
    private class LoadDataTask extends AbstractAsyncTask<Integer, ConvertData> {
        private String mInStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The input is read on the UI thread, as it was when the convert button checked it.
            mInStr = mEditInStr.getText().toString();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mTextOutStr.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected ConvertData doInBackground(Integer... params) {
            ConvertData data = null;
            // Without a type no conversion is attempted, and the null result takes the failure
            // path in onPostExecute.
            if (params != null && params.length > 0) {
                int language = params[0];
                data = JuheUtils.convertData(mInStr, language);
            }
            return data;
        }

        @Override
        protected void onPostExecute(ConvertData data) {
            super.onPostExecute(data);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // A null result leaves the empty text showing in place of any earlier output.
            if (data != null) {
                mTextOutStr.setText(data.getOutstr());
                mTextOutStr.setVisibility(View.VISIBLE);
                mTextEmpty.setVisibility(View.GONE);
            } else {
                // Clearing the old output also hides the share button.
                mTextOutStr.setText("");
                mTextOutStr.setVisibility(View.GONE);
                mTextEmpty.setVisibility(View.VISIBLE);
            }
        }

    }
}
