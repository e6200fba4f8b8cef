/*
 * Holds one analysis row for a constellation and blood-type pair: two int codes and a text result
 * read from a cursor. translate rewrites only the result and leaves the two codes as they were
 * read.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

public class ConstellationBloodData implements ITranslate {

	private int mConstellation;//星座
	private int mBlood;//血型
	private String mResult;//分析结果
	
	/**
	 * Reads the cursor's current row; constellation and blood are read with getInt, so they stay
	 * numeric codes rather than names.
	 */
	public ConstellationBloodData(Cursor cursor) {
		mConstellation = cursor.getInt(cursor.getColumnIndexOrThrow("constellation"));
		mBlood = cursor.getInt(cursor.getColumnIndexOrThrow("blood"));
		mResult = cursor.getString(cursor.getColumnIndexOrThrow("result"));
	}

	public int getConstellation() {
		return mConstellation;
	}

	public void setConstellation(int constellation) {
		mConstellation = constellation;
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

	/**
	 * Unlike the other data classes, the labels here use the raw field names.
	 */
	@Override
	public String toString() {
		return "ConstellationBloodData [mConstellation=" + mConstellation + ", mBlood=" + mBlood + ", mResult="
				+ mResult + "]";
	}

	@Override
	public void translate(Context context) {
		mResult = TranslateUtils.translate(context, mResult);
	}
	
}
