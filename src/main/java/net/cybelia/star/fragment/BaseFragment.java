/*
 * Base for the app's fragments; toast shows a string resource briefly using the hosting activity
 * as context.
 */
package net.cybelia.star.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    protected void toast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }
}
