/*
 * Collects a username, password, nickname and mobile number and checks them locally in validate.
 * signUp then registers a Bmob User while a progress dialog is shown. On success it posts
 * "event_update_user_data" on the default EventBus and closes; on failure it maps the server error
 * code to a string resource and shows it on the matching field or as a toast. The visibility
 * button switches the password field between plain and masked text.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditUser;
	private EditText mEditPassword;
	private EditText mEditNick;
	private EditText mEditMobile;

	private ImageButton mBtnVisible;
	private Button mBtnSignUp;
	private ImageButton mBtnBack;
	private TextView mTextTitle;
	/**
	 * Current display state of the password; it starts false to match the masked field.
	 */
	private boolean mPasswordVisable = false;
	private TextView mTextPrivacyServices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sign_up);

		mTextTitle = (TextView) this.findViewById(R.id.textTitle);
		mTextTitle.setText(R.string.signup_label);

		mBtnBack = (ImageButton) this.findViewById(R.id.btnBack);
		mEditUser = (EditText) this.findViewById(R.id.editUser);
		mEditPassword = (EditText) this.findViewById(R.id.editPassword);
		mBtnVisible = (ImageButton) this.findViewById(R.id.imgBtnVisible);
		mEditNick = (EditText) this.findViewById(R.id.editNick);
		mEditMobile = (EditText) this.findViewById(R.id.editMobile);
		mBtnSignUp = (Button) this.findViewById(R.id.btnSignUp);
		mTextPrivacyServices = (TextView) this.findViewById(R.id.textPrivacyServices);

		mBtnBack.setOnClickListener(this);
		mBtnVisible.setOnClickListener(this);
		mBtnSignUp.setOnClickListener(this);

		displayPrivacyServices(mTextPrivacyServices);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			this.finish();
		} else if (v == mBtnVisible) {
			switchPasswordVisable();
		} else if (v == mBtnSignUp) {
			signUp();
		}
	}

	private void switchPasswordVisable() {
		mPasswordVisable = !mPasswordVisable;
		if (mPasswordVisable) {
			mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_invisible);
		}
		// Moves the cursor to the end after the transformation swap, so typing continues after the
		// existing characters.
		int length = mEditPassword.getText().length();
		mEditPassword.setSelection(length);
	}

	private void signUp() {
		if (!validate()) {
			return;
		}
		String username = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();
		String nick = mEditNick.getText().toString();
		String mobile = mEditMobile.getText().toString();
		String channel = NormalUtils.getChannel(this.getBaseContext());
		// Falls back to the literal "unknow" when no channel is found, so the user record never
		// gets an empty channel.
		channel = TextUtils.isEmpty(channel) ? "unknow" : channel;

		User user = new User();
		user.setUsername(username);
		user.setPassword(password);
		user.setNickname(nick);
		user.setMobilePhoneNumber(mobile);
		user.setChannel(channel);
		CustomDialog dialog = new CustomDialog(this, R.string.signuping);
		dialog.show();
		// The listener runs when the request finishes; the dialog is dismissed after either
		// branch, so it does not stay up on failure.
		user.signUp(new SaveListener<User>() {

			@Override
			public void done(User signedUpUser, BmobException error) {
				if (error == null) {
					toast(R.string.sign_up_success);
					EventBus.getDefault().post("event_update_user_data");
					finish();
				} else {
					int errorCode = error.getErrorCode();
					int errorID = ErrorUtils.getError(getBaseContext(), errorCode);
					// ErrorUtils.getError returns 0 for codes it has no string for, and those use
					// the generic sign-up failure text.
					errorID = errorID == 0 ? R.string.sign_up_failure : errorID;
					// Code 202 is reported on the username field and code 209 on the mobile field;
					// any other code becomes a toast.
					if (errorCode == 202) {
						displayInputError(mEditUser, errorID);
					} else if (errorCode == 209) {
						displayInputError(mEditMobile, errorID);
					} else {
						toast(errorID);
					}
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

	}

	private boolean validate() {
		String username = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();
		String nick = mEditNick.getText().toString();
		String mobile = mEditMobile.getText().toString();
		// Checks run in field order and stop at the first failure, so only one error shows at a
		// time; for example, a bad username hides a too-short password.
		if (!UserUtils.isUserName(username)) {
			displayInputError(mEditUser, R.string.username_error_label);
			return false;
		}
		if (!UserUtils.isPassword(password)) {
			displayInputError(mEditPassword, R.string.password_format_error_label);
			return false;
		}
		// Length must be 6 to 16 characters inclusive, checked after the format test in
		// UserUtils.isPassword.
		if (password.length() < 6 || password.length() > 16) {
			displayInputError(mEditPassword, R.string.password_error_label);
			return false;
		}
		if (nick.length() < 1) {
			displayInputError(mEditNick, R.string.empty_error_label);
			return false;
		}
		// An empty mobile number gets the empty-field message instead of the format message from
		// isMobile below.
		if (mobile.length() < 1) {
			displayInputError(mEditMobile, R.string.empty_error_label);
			return false;
		}
		if (!UserUtils.isMobile(mobile)) {
			displayInputError(mEditMobile, R.string.mobile_format_error_label);
			return false;
		}
		return true;
	}

	/**
	 * Starts the activity with an explicit intent; callers pass an Activity context, because
	 * FLAG_ACTIVITY_NEW_TASK is not set for other contexts.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, SignUpActivity.class);
		context.startActivity(intent);
	}
}
