// Stand-in for com.jzxiang.pickerview.TimePickerDialog (date picker library, not on Maven Central):
// a dialog with a framework DatePicker; OK calls back with the picked date's millis.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    /**
     * Month-and-day pickers use this leap year, so 2/29 can be picked.
     */
    private static final int MONTH_DAY_YEAR = 2000;

    private String mTitle;
    private Type mType = Type.YEAR_MONTH_DAY;
    private long mMin = Long.MIN_VALUE, mMax = Long.MAX_VALUE, mCurrent = System.currentTimeMillis();
    private OnDateSetListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrent);
        if (mType == Type.MONTH_DAY) {
            calendar.set(Calendar.YEAR, MONTH_DAY_YEAR);
            picker.setMinDate(new Calendar.Builder().setDate(MONTH_DAY_YEAR, Calendar.JANUARY, 1).build().getTimeInMillis());
            picker.setMaxDate(new Calendar.Builder().setDate(MONTH_DAY_YEAR, Calendar.DECEMBER, 31).build().getTimeInMillis());
        } else {
            if (mMin != Long.MIN_VALUE) {
                picker.setMinDate(mMin);
            }
            if (mMax != Long.MAX_VALUE) {
                picker.setMaxDate(mMax);
            }
        }
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long millis = new Calendar.Builder().setDate(picker.getYear(), picker.getMonth(),
                                picker.getDayOfMonth()).build().getTimeInMillis();
                        mCurrent = millis;
                        if (mListener != null) {
                            mListener.onDateSet(TimePickerDialog.this, millis);
                        }
                    }
                }).create();
    }

    public static class Builder {
        private TimePickerDialog mDialog = new TimePickerDialog();

        public Builder(Context context) {
        }

        public Builder setTitleString(String title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setType(Type type) {
            mDialog.mType = type;
            return this;
        }

        /**
         * The flag is ignored here, while in the library it makes the picker wheels wrap around.
         */
        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            mDialog.mMin = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            mDialog.mMax = millis;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            mDialog.mCurrent = millis;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            mDialog.mListener = listener;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
