/*
 * Runs a two-choice questionnaire, then opens a bundled HTML result page chosen by the answers.
 * displayQuestion inflates one row per string in the fingerprint_questions array and stores a
 * ViewHolder as each row's tag. search and reset later walk the rows of mGroupTest and reach each
 * question's RadioGroup through that tag. search turns the answers into a digit code and opens the
 * page only when every question has an answer; otherwise it shows an error toast.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * 测指纹界面
 */
public class FingerPrintActivity extends DiscoverBaseActivity implements View.OnClickListener {

    /**
     * The %s is replaced by the answer code, so code 101 selects the asset fingerprint/101.html.
     */
    private static final String FINGERPRINT_FORMAT_URL = "file:///android_asset/fingerprint/%s.html";

    private TextView mTextTitle; // 标题控件
    private ImageButton mBtnBack; // 返回按钮

    private Button mBtnSearch; // 搜索按钮
    private Button mBtnReset; // 重置测试内容的按钮
    /**
     * Holds one inflated row per question in array order, so a row's child index is its question
     * index.
     */
    private LinearLayout mGroupTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finger_print);

        // 初始化组件
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnReset = (Button) findViewById(R.id.btnReset);
        mGroupTest = (LinearLayout) findViewById(R.id.groupTest);

        // 添加事件监听
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);

        // 初始化数据
        mTextTitle.setText(mTitle);

        displayQuestion();
    }

    /**
     * 将所有默认的问题显示出来
     */
    private void displayQuestion() {
        String[] questions = getResources().getStringArray(R.array.fingerprint_questions);

        for (String question : questions) {
            // Not attached on inflate, so the tag can be set before addView adds the row
            // explicitly below.
            View convertView = mLayoutInflater.inflate(R.layout.finger_print_item, mGroupTest, false);
            ViewHolder holder = new ViewHolder();
            holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            holder.radioGroupQuestion = (RadioGroup) convertView.findViewById(R.id.radioGroupQuestion);

            holder.textTitle.setText(question);

            // search and reset use this tag to reach the RadioGroup without looking it up by id
            // again.
            convertView.setTag(holder);

            mGroupTest.addView(convertView);
        }
    }

    @Override
    public void onClick(View view) {
        if (mBtnBack == view) { // 返回
            finish();
        } else if (mBtnSearch == view) { // 提交问题结果
            search();
        } else if (mBtnReset == view) { // 重置所有回答
            reset();
        }
    }

    /**
     * 提交所有回答的问题，并转到结果显示页面
     */
    private void search() {
        int childCount = mGroupTest.getChildCount();

        // Slots start at 0, so a child whose tag is not a ViewHolder keeps 0 and counts as a
        // first-answer choice.
        int[] results = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            View childAt = mGroupTest.getChildAt(i);
            Object tag = childAt.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;

                int checkedId = holder.radioGroupQuestion.getCheckedRadioButtonId();
                // The first answer maps to digit 0, the second to 1, and no selection to -1.
                if (checkedId == R.id.radioAnswer1) { // 1
                    results[i] = 0;
                } else if (checkedId == R.id.radioAnswer2) { // 2
                    results[i] = 1;
                } else {
                    results[i] = -1;
                }
            }
        }

        // 所有问题都回答后才有效，结果拼成指纹编码
        boolean resultVaild = true;
        StringBuilder buffer = new StringBuilder();
        for (int result : results) {
            // Once any slot is -1 the flag stays false for good. Answers 2,1,2 build code 101,
            // while 2,none,2 makes the whole result invalid and the digits are discarded.
            if (result != -1) {
                resultVaild = resultVaild & true;
                buffer.append(String.valueOf(result));
            } else {
                resultVaild = resultVaild & false;
            }
        }

        if (resultVaild) {
            String code = buffer.toString();
            String fingerprintUrl = String.format(FINGERPRINT_FORMAT_URL, code);
            // The code-specific local page opens through BrowserActivity.
            BrowserActivity.open(this, null, null, 0, null, fingerprintUrl, true, false, true, true);
        } else {
            toast(R.string.fingerprint_error);
        }
    }

    /**
     * 重置所有回答
     */
    private void reset() {
        int childCount = mGroupTest.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = mGroupTest.getChildAt(i);
            Object tag = childAt.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;

                int checkedId = holder.radioGroupQuestion.getCheckedRadioButtonId();
                // Only groups that have a selection are cleared; unanswered ones are left as they
                // are.
                if (checkedId != RadioGroup.NO_ID) {
                    holder.radioGroupQuestion.clearCheck();
                }
            }
        }

    }

    /**
     * 视图缓存
     */
    private static final class ViewHolder {

        private TextView textTitle;
        private RadioGroup radioGroupQuestion;

    }

}
