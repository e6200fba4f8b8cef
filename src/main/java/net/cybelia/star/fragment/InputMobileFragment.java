/*
 * First screen of the mobile reset: UserUtils.isMobile checks the typed number, and the host
 * ResetPasswordActivity either marks the field with the format error or moves on through
 * nextStepByMobile.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import net.cybelia.star.R;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.util.UserUtils;

/**
 * First step of the reset by mobile: the number the SMS code goes to.
 */
public class InputMobileFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEditMobile;
    private Button mBtnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input_mobile, container, false);
        mEditMobile = (EditText) v.findViewById(R.id.editMobile);
        mBtnNext = (Button) v.findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Casting requires a ResetPasswordActivity host; with any other host the tap throws
        // ClassCastException.
        ResetPasswordActivity activity = (ResetPasswordActivity) getActivity();
        // The number is used exactly as typed, untrimmed, both for the check and for the next
        // step.
        String mobile = mEditMobile.getText().toString();
        if (!UserUtils.isMobile(mobile)) {
            activity.displayInputError(mEditMobile, R.string.mobile_format_error_label);
        } else {
            activity.nextStepByMobile(mobile);
        }
    }
}
