/*
 * Holds one row read from a database cursor: integer zodiac and blood codes, plus a result text.
 * translate rewrites only that text through TranslateUtils, so the codes can still be compared
 * after translation.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * 生肖和血型生成的结果
 * 
 * @param mZodiac 十二生肖
 * @param mBlood 四种血型
 * @param mResult 生成结果
 */
public class ZodiacBloodData implements ITranslate {

	private int mZodiac;

	private int mBlood;

	private String mResult;

	/**
	 * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
	 * when zodiac, blood or result is missing.
	 */
	public ZodiacBloodData(Cursor cursor) {
		mZodiac = cursor.getInt(cursor
				.getColumnIndexOrThrow("zodiac"));
		mBlood = cursor.getInt(cursor
				.getColumnIndexOrThrow("blood"));
		mResult = cursor.getString(cursor
				.getColumnIndexOrThrow("result"));
	}

	public int getZodiac() {
		return mZodiac;
	}

	public void setZodiac(int zodiac) {
		mZodiac = zodiac;
	}

	public int getBlood() {
		return mBlood;
	}

	public void setBlood(int blood) {
		mBlood = blood;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	@Override
	public String toString() {
		return "ZodiacBloodData [mZodiac=" + mZodiac + ", mBlood=" + mBlood + ", mResult=" + mResult
				+ "]";
	}

	@Override
	public void translate(Context context) {
		// Overwrites the result in place.
		mResult = TranslateUtils.translate(context, mResult);
	}

}
