/*
 * A Dialog whose Builder fills one fixed layout. Each setter finds its view in dialog_alert, sets
 * the content and makes the view visible, so only the parts that were set appear. The dialog is
 * created in the Builder's constructor, so every setter works on the real views at once, and show
 * returns that same instance. An item or button click first calls the caller's listener with the
 * dialog and the position or BUTTON_* constant, then dismisses unless auto-dismiss was turned off.
 */
package net.cybelia.star.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * The app's dialog: a title, a message, a view or a list of items, and up to two buttons. Button 1
 * is the left (negative) one, button 2 the right (positive) one.
 */
public class AlertDialog extends Dialog {
    /**
     * Read at click time rather than when a listener is attached, so setAutoDismiss applies to
     * buttons and items set before it as well as after.
     */
    private boolean mAutoDismiss = true;

    /**
     * Private, so instances come only from Builder. The content view is set here so that
     * findViewById works in every setter.
     */
    private AlertDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_alert);
    }

    public static class Builder {
        /**
         * Built at once by the constructor, and changed by each setter in place.
         */
        private AlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new AlertDialog(context);
        }

        public Builder setDialogTitle(int titleId) {
            TextView textTitle = (TextView) mDialog.findViewById(R.id.textTitle);
            textTitle.setText(titleId);
            textTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setDialogMessage(int messageId) {
            // Looks up the string through the dialog's context and uses the String overload.
            return setDialogMessage(mDialog.getContext().getString(messageId));
        }

        public Builder setDialogMessage(String message) {
            TextView textMessage = (TextView) mDialog.findViewById(R.id.textMessage);
            textMessage.setText(message);
            textMessage.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * The view is added to the frame. A second call stacks another child in the same
         * FrameLayout, and a view that already has a parent makes addView throw.
         */
        public Builder setDialogView(View view) {
            FrameLayout groupView = (FrameLayout) mDialog.findViewById(R.id.groupView);
            groupView.addView(view);
            groupView.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setDialogItems(int itemsId, final DialogInterface.OnClickListener listener) {
            ListView listItems = (ListView) mDialog.findViewById(R.id.listItems);
            Context context = mDialog.getContext();
            // One row per entry of the string-array resource, so the position passed to the
            // listener is the index in that array.
            listItems.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                    context.getResources().getStringArray(itemsId)));
            listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null listener is allowed. The item then only closes the dialog.
                    if (listener != null) {
                        listener.onClick(mDialog, position);
                    }
                    // Without a listener the dialog always closes, so a list with no handler can't
                    // keep it open.
                    if (mDialog.mAutoDismiss || listener == null) {
                        mDialog.dismiss();
                    }
                }
            });
            listItems.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * btn1 reports BUTTON_NEGATIVE to its listener.
         */
        public Builder setButton1(int textId, DialogInterface.OnClickListener listener) {
            return setButton(R.id.btn1, textId, listener, DialogInterface.BUTTON_NEGATIVE);
        }

        /**
         * btn2 reports BUTTON_POSITIVE to its listener.
         */
        public Builder setButton2(int textId, DialogInterface.OnClickListener listener) {
            return setButton(R.id.btn2, textId, listener, DialogInterface.BUTTON_POSITIVE);
        }

        /**
         * Shared by both buttons. which is the constant passed on, so one listener can tell the
         * buttons apart. A second call on the same button replaces its text and listener.
         */
        private Builder setButton(int buttonId, int textId, final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) mDialog.findViewById(buttonId);
            button.setText(textId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(mDialog, which);
                    }
                    if (mDialog.mAutoDismiss || listener == null) {
                        mDialog.dismiss();
                    }
                }
            });
            return this;
        }

        /**
         * With false, a button or item that has a listener leaves the dialog open, and its listener
         * dismisses it; one with no listener still closes the dialog.
         */
        public Builder setAutoDismiss(boolean autoDismiss) {
            mDialog.mAutoDismiss = autoDismiss;
            return this;
        }

        /**
         * With false, neither the back key nor a touch outside closes the dialog, and only a click
         * or code dismisses it.
         */
        public Builder setDialogCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mDialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDialog.setOnDismissListener(listener);
            return this;
        }

        public AlertDialog show() {
            mDialog.show();
            return mDialog;
        }
    }
}
