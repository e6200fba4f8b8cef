/*
 * Second step of resetting a password by SMS. The mobile number arrives through fragment arguments
 * set by setMobile, the user requests a code through the Bmob SMS service, then enters the code
 * and a new password, which BmobUser.resetPasswordBySMSCode submits. After each request a
 * CountDownTimer keeps the send button disabled for 120 seconds and shows the seconds left on it.
 * Input errors are shown through the host ResetPasswordActivity, and that activity is finished
 * after a successful reset.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.R;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.util.UserUtils;

public class ResetPasswordByMobileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 120000 ms between code requests, counted down one second at a time.
     */
    private static final long SMS_CODE_WAIT_TIME = 120 * 1000;// 120 seconds
    private static final String EXTRA_MOBILE = "extra_mobile";

    private EditText mEditCode;
    private Button mBtnSendCode;
    private EditText mEditNewPassword;
    private ImageButton mImgBtnVisible;
    private Button mBtnUpdatePassword;

    private boolean mPasswordVisable = false;
    /**
     * Stays null when the host is not a ResetPasswordActivity; validate then passes any input, and
     * a successful reset does not finish the activity.
     */
    private ResetPasswordActivity mResetPasswordActivity;
    private MyCount mMyCount;
    private String mMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password_by_mobile, container, false);

        mEditCode = (EditText) v.findViewById(R.id.editCode);
        mBtnSendCode = (Button) v.findViewById(R.id.btnSendCode);
        mEditNewPassword = (EditText) v.findViewById(R.id.editNewPassword);
        mImgBtnVisible = (ImageButton) v.findViewById(R.id.imgBtnVisible);
        mBtnUpdatePassword = (Button) v.findViewById(R.id.btnUpdatePassword);

        mBtnUpdatePassword.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mImgBtnVisible.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ResetPasswordActivity) {
            mResetPasswordActivity = (ResetPasswordActivity) activity;
        }

        // The mobile is read here, so setMobile has to be called before this view is created for
        // the number to be used.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            mMobile = arguments.getString(EXTRA_MOBILE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer stops onTick and onFinish from touching the button after the view
        // is gone.
        if (mMyCount != null) {
            mMyCount.cancel();
        }
    }

    /**
     * Replaces any arguments already set with a bundle that holds only the mobile.
     */
    public void setMobile(String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MOBILE, mobile);
        this.setArguments(bundle);
    }

    /**
     * Checks run in order and stop at the first failure: a non-empty code, then
     * UserUtils.isPassword, then a length of 6 to 16. A 5-character password that passes
     * isPassword gets password_error_label.
     */
    private boolean validate() {
        if (mResetPasswordActivity != null) {
            String code = mEditCode.getText().toString();
            if (code.length() < 1) {
                mResetPasswordActivity.displayInputError(mEditCode, R.string.empty_error_label);
                return false;
            }

            String password = mEditNewPassword.getText().toString();

            if (!UserUtils.isPassword(password)) {
                mResetPasswordActivity.displayInputError(mEditNewPassword, R.string.password_format_error_label);
                return false;
            } else if (password.length() < 6 || password.length() > 16) {
                mResetPasswordActivity.displayInputError(mEditNewPassword, R.string.password_error_label);
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnUpdatePassword) {
            if (validate()) {
                resetPassword();
            }
        } else if (v == mBtnSendCode) {
            sendCode();
        } else if (v == mImgBtnVisible) {
            switchPasswordVisable();
        }
    }

    /**
     * After the transformation method changes, the cursor is moved to the end of the text.
     */
    private void switchPasswordVisable() {
        mPasswordVisable = !mPasswordVisable;
        if (mPasswordVisable) {
            mEditNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mImgBtnVisible.setImageResource(R.drawable.ic_password_visible);
        } else {
            mEditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mImgBtnVisible.setImageResource(R.drawable.ic_password_invisible);
        }
        int pos = mEditNewPassword.getText().length();
        mEditNewPassword.setSelection(pos);
    }

    /**
     * The button is disabled and greyed before anything else, and the timer starts in both
     * branches, so the button stays disabled for the full countdown even when no mobile was set.
     */
    private void sendCode() {
        mBtnSendCode.setEnabled(false);
        mBtnSendCode.setBackgroundResource(R.drawable.button_gray_selector);
        mBtnSendCode.setTextColor(getResources().getColor(R.color.default_content_text_color));
        if (TextUtils.isEmpty(mMobile)) {
            toast(R.string.mobile_format_error_label);
        } else {
            sendSmsCode(mMobile);

        }

        mMyCount = new MyCount(SMS_CODE_WAIT_TIME, 1000l);
        mMyCount.start();
    }

    private void resetPassword() {
        // Sends the code and new password as typed. On success it cancels the timer before
        // finishing the activity; on failure it only shows a toast.
        BmobUser.resetPasswordBySMSCode(mEditCode.getText().toString(), mEditNewPassword.getText().toString(), new UpdateListener() {

            @Override
            public void done(BmobException ex) {
                if (ex == null) {
                    toast(R.string.update_success);
                    if (mResetPasswordActivity != null) {
                        if (mMyCount != null) {
                            mMyCount.cancel();
                        }
                        mResetPasswordActivity.finish();
                    }
                } else {
                    toast(R.string.update_failure);
                }
            }
        });
    }

    private void sendSmsCode(String mobile) {
        // Only the outcome is shown as a toast; the returned smsId is not used.
        BmobSMS.requestSMSCode(mobile, "sms_code1", new QueryListener<Integer>() {

            @Override
            public void done(Integer smsId, BmobException ex) {
                if (ex == null) {
                    toast(R.string.sms_code_send_success);
                } else {
                    toast(R.string.sms_code_send_failure);
                }
            }
        });
    }

    /**
     * Shows the remaining seconds on the send button each second, then restores its label, colours
     * and enabled state when the countdown ends.
     */
    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnSendCode.setText(R.string.get_sms_code_lable);
            mBtnSendCode.setEnabled(true);
            mBtnSendCode.setBackgroundResource(R.drawable.button_pink_selector);
            mBtnSendCode.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // getString needs an attached fragment, so ticks after detaching are skipped. With
            // 119500 ms left, the label shows 119.
            if (getActivity() != null) {
                String time = getString(R.string.sms_code_time_format, String.valueOf(millisUntilFinished / 1000));
                mBtnSendCode.setText(time);
            }
        }

    }

}
