/*
 * Reads one row's month, day and result from a cursor already positioned on that row; translate
 * then replaces the result in place with its text in the chosen language.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * One row of table birthday_flower: month, day and the HTML result.
 */
public class BirthdayFlowerData implements ITranslate {

	private int mMonth;

	private int mDay;

	private String mResult;

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the three
	 * columns.
	 */
	public BirthdayFlowerData(Cursor cursor) {
		mMonth = cursor.getInt(cursor.getColumnIndexOrThrow("month"));
		mDay = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
		mResult = cursor.getString(cursor.getColumnIndexOrThrow("result"));
	}

	public String getResult() {
		return mResult;
	}

	@Override
	public void translate(Context context) {
		mResult = TranslateUtils.translate(context, mResult);
	}
}
