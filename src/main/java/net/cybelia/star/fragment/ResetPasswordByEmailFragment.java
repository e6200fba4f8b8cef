/*
 * Shows the address to reset and, on a button tap, asks the Bmob backend to mail a password reset
 * link to it. The address goes in through setEmail and lives in the fragment arguments.
 * onCreateView reads it into mEmail and shows it, and onClick sends that same mEmail. setEmail
 * therefore has to be called before the view is built, or mEmail stays null.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.R;

/**
 * Sends the password reset mail to the address passed in through setEmail.
 */
public class ResetPasswordByEmailFragment extends BaseFragment implements View.OnClickListener {
    private static final String EXTRA_EMAIL = "extra_email";

    private Button mBtnSendEmail;
    private String mEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password_by_email, container, false);
        if (getArguments() != null) {
            mEmail = getArguments().getString(EXTRA_EMAIL);
        }
        ((TextView) v.findViewById(R.id.textEmail)).setText(mEmail);
        mBtnSendEmail = (Button) v.findViewById(R.id.btnSendEmail);
        mBtnSendEmail.setOnClickListener(this);
        return v;
    }

    /**
     * The address goes into the arguments Bundle rather than a plain field, so it survives the
     * system recreating the fragment.
     */
    public void setEmail(String email) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EMAIL, email);
        setArguments(bundle);
    }

    @Override
    public void onClick(View v) {
        BmobUser.resetPasswordByEmail(mEmail, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    toast(R.string.reset_email_send_success);
                    // The reply is asynchronous and the fragment may have been detached by then,
                    // in which case getActivity is null.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    toast(R.string.reset_email_send_failure);
                }
            }
        });
    }
}
