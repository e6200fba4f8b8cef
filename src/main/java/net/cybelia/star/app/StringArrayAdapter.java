/*
 * Shows labels in a Spinner or ListView and keeps a parallel array of string values, looked up by
 * position through getValue. The three-argument constructor uses the platform spinner layouts,
 * with a separate drop-down layout. The five-argument one takes a caller's row layout and text
 * view id and uses them for both states. getView and getDropDownView share bindView.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows labels in a Spinner or ListView; each position carries the value at the same index.
 */
public class StringArrayAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] mLabels;
    private String[] mValues;
    private int mLayoutId;
    /**
     * Equals mLayoutId unless the three-argument constructor sets it to the platform drop-down
     * layout.
     */
    private int mDropDownLayoutId;
    private int mTextViewId;

    public StringArrayAdapter(Context context, String[] labels, String[] values) {
        // Delegates with the platform spinner row, whose text view is android.R.id.text1, then
        // switches only the drop-down rows to the drop-down layout. The assignment must come after
        // this call, because the delegate sets both layouts to the same value.
        this(context, labels, values, android.R.layout.simple_spinner_item, android.R.id.text1);
        mDropDownLayoutId = android.R.layout.simple_spinner_dropdown_item;
    }

    public StringArrayAdapter(Context context, String[] labels, String[] values, int layoutId, int textViewId) {
        mInflater = LayoutInflater.from(context);
        mLabels = labels;
        mValues = values;
        mLayoutId = layoutId;
        mDropDownLayoutId = layoutId;
        mTextViewId = textViewId;
    }

    /**
     * The value at position, or null outside the list.
     */
    public String getValue(int position) {
        // For example, with three values, getValue(3) and getValue(-1) both return null. That
        // covers AdapterView.INVALID_POSITION (-1) when nothing is selected.
        return position >= 0 && position < mValues.length ? mValues[position] : null;
    }

    @Override
    public int getCount() {
        // The count comes from labels. If values is shorter, for example three labels and two
        // values, position 2 shows a label but getValue returns null.
        return mLabels.length;
    }

    @Override
    public Object getItem(int position) {
        return mLabels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(mLayoutId, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(mDropDownLayoutId, position, convertView, parent);
    }

    private View bindView(int layoutId, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused without inflating. The text view is looked up by mTextViewId,
        // so the given layout must contain it.
        View view = convertView != null ? convertView : mInflater.inflate(layoutId, parent, false);
        ((TextView) view.findViewById(mTextViewId)).setText(mLabels[position]);
        return view;
    }
}
