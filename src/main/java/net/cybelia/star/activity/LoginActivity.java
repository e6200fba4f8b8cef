/*
 * Shows a login form that checks the account and password formats, signs in through BmobUser, and
 * on success saves the account name, posts an update event and closes. The saved account name
 * fills the user field on later visits. The same screen also toggles password visibility, opens
 * sign-up, and offers password reset by mobile or by email.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.UserUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBtnBack, mBtnVisible;
    private TextView mTextTitle, mTextPrivacyServices;
    private EditText mEditUser, mEditPassword;
    private Button mBtnLogin, mBtnSignUp, mBtnForgetPassword;

    /**
     * When true, the password is shown as plain text; each tap on the eye button flips it.
     */
    private boolean mPasswordVisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setText(R.string.login_label);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);

        mEditUser = (EditText) findViewById(R.id.editUser);
        mEditPassword = (EditText) findViewById(R.id.editPassword);
        mBtnVisible = (ImageButton) findViewById(R.id.imgBtnVisible);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
        mBtnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
        mTextPrivacyServices = (TextView) findViewById(R.id.textPrivacyServices);

        addUnderlineForButton(mBtnSignUp);
        addUnderlineForButton(mBtnForgetPassword);

        mBtnVisible.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnSignUp.setOnClickListener(this);
        mBtnForgetPassword.setOnClickListener(this);

        displayPrivacyServices(mTextPrivacyServices);

        // The last successful account is pre-filled and fully selected, so typing a new name
        // replaces it.
        String loginName = mConfig.getLoginName();
        if (!TextUtils.isEmpty(loginName)) {
            mEditUser.setText(loginName);
            mEditUser.setSelection(0, loginName.length());
        }
    }

    /**
     * setFlags replaces every paint flag with the underline flag, which is why anti-aliasing is
     * turned back on afterwards.
     */
    private void addUnderlineForButton(Button button) {
        Paint paint = button.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setAntiAlias(true);
    }

    /**
     * The clicked view is matched by reference against each stored widget; other views are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        } else if (view == mBtnVisible) {
            switchPasswordVisable();
        } else if (view == mBtnLogin) {
            login();
        } else if (view == mBtnSignUp) {
            SignUpActivity.open(this);
        } else if (view == mBtnForgetPassword) {
            displayResetPassword();
        }
    }

    /**
     * Runs only after validate() passes. A progress dialog is shown until the async login returns,
     * and it is dismissed on both success and failure.
     */
    private void login() {
        if (validate()) {
            final String account = mEditUser.getText().toString();
            String password = mEditPassword.getText().toString();

            final CustomDialog dialog = new CustomDialog(this, R.string.logining);
            dialog.show();

            BmobUser.loginByAccount(account, password, new LogInListener<User>() {
                @Override
                public void done(User user, BmobException e) {
                    if (e == null && user != null) {
                        mConfig.setLoginName(account);

                        toast(R.string.login_success);
                        // Posts the event string on the default EventBus before this screen
                        // finishes.
                        EventBus.getDefault().post("event_update_user_data");
                        finish();
                    } else {
                        toast(R.string.login_failure);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Swaps the transformation method and the eye icon together, then puts the caret back at the
     * end of the text.
     */
    private void switchPasswordVisable() {
        mPasswordVisable = !mPasswordVisable;

        if (mPasswordVisable) {
            mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mBtnVisible.setImageResource(R.drawable.ic_password_visible);
        } else {
            mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mBtnVisible.setImageResource(R.drawable.ic_password_invisible);
        }

        int length = mEditPassword.getText().length();
        mEditPassword.setSelection(length);
    }

    /**
     * Item 0 opens reset by mobile and item 1 opens reset by email; any other index does nothing.
     */
    private void displayResetPassword() {
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.forget_password)
                .setDialogItems(R.array.reset_password_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ResetPasswordActivity.openResetPasswordByMobile(LoginActivity.this);
                        } else if (which == 1) {
                            ResetPasswordActivity.openResetPasswordByEmail(LoginActivity.this);
                        }
                    }
                })
                .show();
    }

    /**
     * The user field passes if it is a valid user name, mobile number or email. The password must
     * pass the format check and be at least 6 characters; for example, a 5-character password that
     * passes isPassword still fails here. The first failing field gets the error.
     */
    private boolean validate() {
        String userName = mEditUser.getText().toString();
        String password = mEditPassword.getText().toString();

        if (!UserUtils.isUserName(userName)
                && !UserUtils.isMobile(userName)
                && !UserUtils.isEmail(userName)) {
            displayInputError(mEditUser, R.string.username_error_label);
            return false;
        }

        if (!UserUtils.isPassword(password)) {
            displayInputError(mEditPassword, R.string.password_format_error_label);
            return false;
        }

        if (password.length() < 6) {
            displayInputError(mEditPassword, R.string.password_error_label);
            return false;
        }

        return true;
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
