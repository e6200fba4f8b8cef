/*
 * Holds one row read from a database cursor and keyed by month and day, along with its result
 * text. translate replaces that text in place through TranslateUtils.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * 历史上的今天
 * 
 * @param mMonth 月
 * @param mDay 日
 * @param mResult 结果
 */
public class HistoryTodayData implements ITranslate {

	private int mMonth;

	private int mDay;

	private String mResult;

	/**
	 * The cursor must already sit on a row. A missing month, day or result column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public HistoryTodayData(Cursor cursor) {
		mMonth = cursor.getInt(cursor
				.getColumnIndexOrThrow("month"));
		mDay = cursor.getInt(cursor
				.getColumnIndexOrThrow("day"));
		mResult = cursor.getString(cursor
				.getColumnIndexOrThrow("result"));
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int month) {
		mMonth = month;
	}

	public int getDay() {
		return mDay;
	}

	public void setDay(int day) {
		mDay = day;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	@Override
	public String toString() {
		return "BirthdayPasswordData [month=" + mMonth + ", day=" + mDay + ", result=" + mResult
				+ "]";
	}

	@Override
	public void translate(Context context) {
		// Only the result text changes; month and day stay the same.
		mResult = TranslateUtils.translate(context, mResult);
	}

}
