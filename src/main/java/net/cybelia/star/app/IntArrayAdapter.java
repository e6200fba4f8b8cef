/*
 * Shows labels in a Spinner and keeps a parallel array of ints, so a selected position converts
 * straight to its value through getValue. getView and getDropDownView both go through bind and
 * differ only in the platform layout inflated for a new row.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter showing labels, each paired with the int value at the same position.
 */
public class IntArrayAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mLabels;
	private int[] mValues;

	public IntArrayAdapter(Context context, String[] labels, int[] values) {
		mInflater = LayoutInflater.from(context);
		mLabels = labels;
		mValues = values;
	}

	/**
	 * No bounds check. values needs at least as many entries as labels, because the count comes
	 * from labels and getValue indexes values directly.
	 */
	public int getValue(int position) {
		return mValues[position];
	}

	@Override
	public int getCount() {
		return mLabels.length;
	}

	@Override
	public Object getItem(int position) {
		return mLabels[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the label order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View bind(int layout, int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is. The platform spinner layouts have a TextView as
		// their root, which the cast below relies on.
		if (convertView == null) {
			convertView = mInflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText(mLabels[position]);
		return convertView;
	}
}
