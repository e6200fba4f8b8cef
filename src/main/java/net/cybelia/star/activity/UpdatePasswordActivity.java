/*
 * Lets the signed-in Bmob user change their password. validate checks the old and new passwords
 * locally, then updatePassword calls BmobUser.updateCurrentUserPassword while a progress dialog is
 * open. Success shows a toast and closes. On error code 206 the user is logged out,
 * "event_update_user_data" is posted and LoginActivity opens; on code 210 the old-password field
 * is marked. Two separate toggles switch each password field between plain and masked text, each
 * with its own flag.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.UserUtils;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private EditText mEditOldPassword;
	private ImageButton mImgBtnOldVisible;
	private EditText mEditNewPassword;
	private ImageButton mImgBtnNewVisible;
	private Button mBtnUpdatePassword;

	/**
	 * Separate flags let each field be shown or masked on its own; both start masked.
	 */
	private boolean mOldPasswordVisable = false;
	private boolean mNewPasswordVisable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_password);

		mTextTitle = (TextView) this.findViewById(R.id.textTitle);
		mTextTitle.setText(R.string.update_password);

		mBtnBack = (ImageButton) this.findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);

		mEditOldPassword = (EditText) this.findViewById(R.id.editOldPassword);
		mImgBtnOldVisible = (ImageButton) this.findViewById(R.id.imgBtnOldVisible);
		mEditNewPassword = (EditText) this.findViewById(R.id.editNewPassword);
		mImgBtnNewVisible = (ImageButton) this.findViewById(R.id.imgBtnNewVisible);
		mBtnUpdatePassword = (Button) this.findViewById(R.id.btnUpdatePassword);

		mImgBtnOldVisible.setOnClickListener(this);
		mImgBtnNewVisible.setOnClickListener(this);
		mBtnUpdatePassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			this.finish();
		} else if (v == mImgBtnOldVisible) {
			switchOldPasswordVisable();
		} else if (v == mImgBtnNewVisible) {
			switchNewPasswordVisable();
		} else if (v == mBtnUpdatePassword) {
			updatePassword();
		}
	}

	private void switchNewPasswordVisable() {
		mNewPasswordVisable = !mNewPasswordVisable;
		if (mNewPasswordVisable) {
			mEditNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mImgBtnNewVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mImgBtnNewVisible.setImageResource(R.drawable.ic_password_invisible);
		}
		// Puts the cursor at the end after the transformation swap so editing continues after the
		// existing text; switchOldPasswordVisable does the same for the old field.
		int length = mEditNewPassword.getText().length();
		mEditNewPassword.setSelection(length);
	}

	private void switchOldPasswordVisable() {
		mOldPasswordVisable = !mOldPasswordVisable;
		if (mOldPasswordVisable) {
			mEditOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mImgBtnOldVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mImgBtnOldVisible.setImageResource(R.drawable.ic_password_invisible);
		}
		int length = mEditOldPassword.getText().length();
		mEditOldPassword.setSelection(length);
	}

	private void updatePassword() {
		if (!validate())
			return;
		String oldPassword = mEditOldPassword.getText().toString();
		String newPassword = mEditNewPassword.getText().toString();
		CustomDialog dialog = new CustomDialog(this, R.string.updating);
		dialog.show();
		BmobUser.updateCurrentUserPassword(oldPassword, newPassword, new UpdateListener() {

			@Override
			public void done(BmobException error) {
				if (error == null) {
					toast(R.string.update_success);
					finish();
				} else {
					int errorCode = error.getErrorCode();
					int errorID = ErrorUtils.getError(getBaseContext(), errorCode);
					// Codes with no mapped string, where getError returns 0, use the generic
					// update-failure text.
					errorID = errorID == 0 ? R.string.update_failure : errorID;
					// On code 206 the user is logged out before the event is posted and
					// LoginActivity is opened, and then this screen closes.
					if (errorCode == 206) {
						BmobUser.logOut();
						EventBus.getDefault().post("event_update_user_data");
						LoginActivity.open(UpdatePasswordActivity.this);
						finish();
					} else if (errorCode == 210) {
						// Code 210 is marked on the old-password field, since it is reported
						// against that input.
						displayInputError(mEditOldPassword, errorID);
					}
					// The toast runs for every error code, including 206 and 210, besides any
					// field marking.
					toast(errorID);
				}
				// The dialog is dismissed after both success and failure.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	private boolean validate() {
		String oldPassword = mEditOldPassword.getText().toString();
		String newPassword = mEditNewPassword.getText().toString();
		// The old password only needs the format check and at least 6 characters, with no upper
		// limit; the new one must be 6 to 16 characters.
		if (!UserUtils.isPassword(oldPassword)) {
			displayInputError(mEditOldPassword, R.string.password_format_error_label);
			return false;
		}
		if (oldPassword.length() < 6) {
			displayInputError(mEditOldPassword, R.string.password_error_label);
			return false;
		}
		if (!UserUtils.isPassword(newPassword)) {
			displayInputError(mEditNewPassword, R.string.password_format_error_label);
			return false;
		}
		if (newPassword.length() < 6 || newPassword.length() > 16) {
			displayInputError(mEditNewPassword, R.string.password_error_label);
			return false;
		}
		// Rejects an unchanged password with a toast instead of a field error; for example, old
		// and new both "abc123" pass the length checks but stop here.
		if (oldPassword.equals(newPassword)) {
			toast(R.string.old_new_password_equal_failure);
			return false;
		}
		return true;
	}

	/**
	 * Starts the activity with an explicit intent; callers pass an Activity context, because
	 * FLAG_ACTIVITY_NEW_TASK is not set for other contexts.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, UpdatePasswordActivity.class);
		context.startActivity(intent);
	}

}
