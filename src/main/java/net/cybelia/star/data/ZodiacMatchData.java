/*
 * Holds one pairing row read from a database cursor, with the man and woman kept as strings next
 * to the result text. Unlike the integer-coded rows, translate passes all three strings through
 * TranslateUtils, so comparisons on the man or woman value after translating use the translated
 * text.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

/**
 * 生肖配对
 * 
 * @param mMan 男生肖
 * @param mWoman 女生肖
 * @param mResult 配对结果
 */
public class ZodiacMatchData implements ITranslate {

	private String mMan;

	private String mWoman;

	private String mResult;

	/**
	 * The cursor must already sit on a row. A missing man, woman or result column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public ZodiacMatchData(Cursor cursor) {
		mMan = cursor.getString(cursor
				.getColumnIndexOrThrow("man"));
		mWoman = cursor.getString(cursor
				.getColumnIndexOrThrow("woman"));
		mResult = cursor.getString(cursor
				.getColumnIndexOrThrow("result"));
	}

	public String getMan() {
		return mMan;
	}

	public void setMan(String man) {
		mMan = man;
	}

	public String getWoman() {
		return mWoman;
	}

	public void setWoman(String woman) {
		mWoman = woman;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	@Override
	public String toString() {
		return "ChinaConstellationMatchData [男生肖=" + mMan + ", 女生肖=" + mWoman + ", 配对结果="
				+ mResult + "]";
	}

	@Override
	public void translate(Context context) {
		// Each field is replaced in place, so translating again works on text that is already
		// translated.
		mMan = TranslateUtils.translate(context, mMan);
		mWoman = TranslateUtils.translate(context, mWoman);
		mResult = TranslateUtils.translate(context, mResult);
	}

}
