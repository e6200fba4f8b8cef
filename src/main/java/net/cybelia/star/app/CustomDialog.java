/*
 * A progress dialog that can't be cancelled, with a fixed layout and the given message. Neither
 * back nor a touch outside closes it, so the code that shows it must also dismiss it.
 */
package net.cybelia.star.app;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * A progress dialog with a message.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity, int messageId) {
        super(activity);
        setContentView(R.layout.dialog_custom);
        setCancelable(false);
        ((TextView) findViewById(R.id.textMessage)).setText(messageId);
    }
}
