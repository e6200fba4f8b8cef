/*
 * Copies month, day and result from the cursor's current row; translate overwrites the result in
 * place with its text in the chosen language.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * One row of table birthday_password: month, day and the HTML result.
 */
public class BirthdayPasswordData implements ITranslate {

	private int mMonth;

	private int mDay;

	private String mResult;

	/**
	 * Each column lookup throws IllegalArgumentException if the query didn't select that column.
	 */
	public BirthdayPasswordData(Cursor cursor) {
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
