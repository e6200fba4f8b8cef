/*
 * Holds one pairing row read from a database cursor: two integer codes and a result text. The
 * constructor fills the fields by column name, and translate rewrites only the result text through
 * TranslateUtils, leaving both codes as they were.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * 配对信息，包括生辰所属的十二星座和十二生肖，以及配对结果
 * 
 * @param mConstellation 十二星座
 * @param mZodiac 十二生肖
 * @param mResult 配对结果
 */
public class ConstellationZodiacData implements ITranslate {

	private int mConstellation;

	private int mZodiac;

	private String mResult;

	/**
	 * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
	 * when a column named constellation, zodiac or result is missing.
	 */
	public ConstellationZodiacData(Cursor cursor) {
		mConstellation = cursor.getInt(cursor
				.getColumnIndexOrThrow("constellation"));
		mZodiac = cursor.getInt(cursor
				.getColumnIndexOrThrow("zodiac"));
		mResult = cursor.getString(cursor
				.getColumnIndexOrThrow("result"));
	}

	public int getConstellation() {
		return mConstellation;
	}

	public void setConstellation(int constellation) {
		mConstellation = constellation;
	}

	public int getZodiac() {
		return mZodiac;
	}

	public void setZodiac(int zodiac) {
		mZodiac = zodiac;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	@Override
	public String toString() {
		return "ConstellationZodiacData [mConstellation=" + mConstellation + ", mZodiac=" + mZodiac
				+ ", mResult=" + mResult + "]";
	}

	@Override
	public void translate(Context context) {
		// Overwrites the stored text, so getResult returns the translated value from then on.
		mResult = TranslateUtils.translate(context, mResult);
	}

}
