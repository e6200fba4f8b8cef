/*
 * Drives a two-step password reset inside one content container. The intent action set by the two
 * static openers decides the first step: the email-entry fragment for the email action and the
 * mobile-entry fragment for anything else. nextStepByMobile and nextStepByEmail then replace that
 * entry step with the matching reset fragment, hand it the value that was entered, and change the
 * header title. The back button finishes the activity.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.fragment.InputEmailFragment;
import net.cybelia.star.fragment.InputMobileFragment;
import net.cybelia.star.fragment.ResetPasswordByEmailFragment;
import net.cybelia.star.fragment.ResetPasswordByMobileFragment;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String ACTION_RESET_PASSWORD_BY_EMAIL = "net.cybelia.star.action.ACTION_RESET_PASSWORD_BY_EMAIL";
	private static final String ACTION_RESET_PASSWORD_BY_MOBILE = "net.cybelia.star.action.ACTION_RESET_PASSWORD_BY_MOBILE";

	private TextView mTextTitle;

	private ImageButton mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextTitle.setText(R.string.forget_password_lable);

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);

		Intent intent = getIntent();
		// A missing intent or action falls into the else branch, so the mobile flow is the
		// default. The mobile action string itself is never compared here and only serves the
		// opener.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_RESET_PASSWORD_BY_EMAIL.equals(action)) {
			InputEmailFragment fragment = new InputEmailFragment();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.content, fragment);
			ft.commit();
		} else {
			InputMobileFragment fragment = new InputMobileFragment();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.content, fragment);
			ft.commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}

	}

	public void nextStepByMobile(String mobile) {
		mTextTitle.setText(R.string.find_password_lable);
		ResetPasswordByMobileFragment fragment = new ResetPasswordByMobileFragment();
		// The number is handed to the new instance before the transaction commits, so it is in
		// place before the fragment is attached.
		fragment.setMobile(mobile);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The replace is not added to the back stack, so once this commits the entry step is gone
		// from the container rather than kept for popping.
		ft.replace(R.id.content, fragment);
		ft.commit();
	}

	public void nextStepByEmail(String email) {
		mTextTitle.setText(R.string.find_password_lable);
		ResetPasswordByEmailFragment fragment = new ResetPasswordByEmailFragment();
		// The same order as nextStepByMobile applies: the address is handed over before the
		// commit.
		fragment.setEmail(email);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();
	}

	public static void openResetPasswordByMobile(Context context) {
		Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.setAction(ACTION_RESET_PASSWORD_BY_MOBILE);
		context.startActivity(intent);
	}

	public static void openResetPasswordByEmail(Context context) {
		Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.setAction(ACTION_RESET_PASSWORD_BY_EMAIL);
		context.startActivity(intent);
	}
}
