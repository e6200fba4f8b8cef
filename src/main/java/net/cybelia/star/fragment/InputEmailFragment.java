/*
 * First screen of the email reset: checks the typed address with UserUtils.isEmail, then either
 * has the host ResetPasswordActivity show the format error on the field or passes the address on
 * to its nextStepByEmail.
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
 * First step of the reset by email: the address the reset mail goes to.
 */
public class InputEmailFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEditEmail;
    private Button mBtnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input_email, container, false);
        mEditEmail = (EditText) v.findViewById(R.id.editEmail);
        mBtnNext = (Button) v.findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The cast requires a ResetPasswordActivity host; any other host throws ClassCastException
        // on the tap.
        ResetPasswordActivity activity = (ResetPasswordActivity) getActivity();
        // The text is taken as typed, without trimming, so surrounding spaces reach isEmail.
        String email = mEditEmail.getText().toString();
        if (!UserUtils.isEmail(email)) {
            activity.displayInputError(mEditEmail, R.string.email_format_error_label);
        } else {
            activity.nextStepByEmail(email);
        }
    }
}
