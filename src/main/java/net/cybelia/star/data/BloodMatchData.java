/*
 * Holds one blood-type pairing row: your type, the other person's type and the match result. All
 * three are read as strings from a cursor and rewritten in place by translate.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

public class BloodMatchData implements ITranslate {

	private String mYou;//你的血型
	private String mHe;//他的血型
	private String mResult;//配对结果
	
	/**
	 * Reads the cursor's current row; a missing you, he or result column throws
	 * IllegalArgumentException.
	 */
	public BloodMatchData(Cursor cursor) {
		mYou = cursor.getString(cursor.getColumnIndexOrThrow("you"));
		mHe = cursor.getString(cursor.getColumnIndexOrThrow("he"));
		mResult = cursor.getString(cursor.getColumnIndexOrThrow("result"));
	}

	public String getYou() {
		return mYou;
	}

	public void setYou(String you) {
		mYou = you;
	}

	public String getHe() {
		return mHe;
	}

	public void setHe(String he) {
		mHe = he;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	@Override
	public String toString() {
		return "BloodMatchData [你的血型=" + mYou + ", 他的血型=" + mHe + ", 配对结果=" + mResult + "]";
	}

	/**
	 * All three fields are text, so each one is translated, not only the result.
	 */
	@Override
	public void translate(Context context) {
		mYou = TranslateUtils.translate(context, mYou);
		mHe = TranslateUtils.translate(context, mHe);
		mResult = TranslateUtils.translate(context, mResult);
	}

}
