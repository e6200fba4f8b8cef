/*
 * Holds one constellation pairing row for a man's sign and a woman's sign. The row has three int
 * scores, a match scale kept as a string, and three blocks of text, all read from a cursor.
 * translate rewrites the six string fields in place and leaves the int scores as they were read.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import net.cybelia.star.util.TranslateUtils;

public class ConstellationMatchData implements ITranslate {

	private String mMan;//男星座
	private String mWoman;//女星座
	private int mMatchIndex;//配对指数
	private String mMatchScale;//配对比重
	private int mLoveIndex;//两情相约指数（最大是5）
	private int mTimeIndex;//天长地久指数（最大是5）
	private String mResult;//结果评述
	private String mLoveAdvise;//恋爱建议
	private String mAttention;//注意事项
	
	/**
	 * Reads all nine columns from the cursor's current row; any missing column throws
	 * IllegalArgumentException from getColumnIndexOrThrow. The love and time indices are copied as
	 * read, and no code here clamps them to the maximum of 5 given in their comments.
	 */
	public ConstellationMatchData(Cursor cursor) {
		mMan = cursor.getString(cursor.getColumnIndexOrThrow("man"));
		mWoman = cursor.getString(cursor.getColumnIndexOrThrow("woman"));
		mMatchIndex = cursor.getInt(cursor.getColumnIndexOrThrow("match_index"));
		mMatchScale = cursor.getString(cursor.getColumnIndexOrThrow("match_scale"));
		mLoveIndex = cursor.getInt(cursor.getColumnIndexOrThrow("love_index"));
		mTimeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("time_index"));
		mResult = cursor.getString(cursor.getColumnIndexOrThrow("result"));
		mLoveAdvise = cursor.getString(cursor.getColumnIndexOrThrow("love_advise"));
		mAttention = cursor.getString(cursor.getColumnIndexOrThrow("attention"));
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

	public int getMatchIndex() {
		return mMatchIndex;
	}

	public void setMatchIndex(int matchIndex) {
		mMatchIndex = matchIndex;
	}

	public String getMatchScale() {
		return mMatchScale;
	}

	public void setMatchScale(String matchScale) {
		mMatchScale = matchScale;
	}

	public int getLoveIndex() {
		return mLoveIndex;
	}

	public void setLoveIndex(int loveIndex) {
		mLoveIndex = loveIndex;
	}

	public int getTimeIndex() {
		return mTimeIndex;
	}

	public void setTimeIndex(int timeIndex) {
		mTimeIndex = timeIndex;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	public String getLoveAdvise() {
		return mLoveAdvise;
	}

	public void setLoveAdvise(String loveAdvise) {
		mLoveAdvise = loveAdvise;
	}

	public String getAttention() {
		return mAttention;
	}

	public void setAttention(String attention) {
		mAttention = attention;
	}

	@Override
	public String toString() {
		return "ConstellationMatchData [男星座=" + mMan + ", 女星座=" + mWoman + ", 配对指数=" + mMatchIndex + ", 配对比重="
				+ mMatchScale + ", 两情相约指数（最大是5）=" + mLoveIndex + ", 天长地久指数（最大是5）=" + mTimeIndex + ", 结果评述=" + mResult
				+ ", 恋爱建议=" + mLoveAdvise + ", 注意事项=" + mAttention + "]";
	}
	
	/**
	 * The man and woman fields are translated along with the text because they are stored as
	 * strings. The three int scores are not touched.
	 */
	@Override
	public void translate(Context context) {
		mMan = TranslateUtils.translate(context, mMan);
		mWoman = TranslateUtils.translate(context, mWoman);
		mMatchScale = TranslateUtils.translate(context, mMatchScale);
		mResult = TranslateUtils.translate(context, mResult);
		mLoveAdvise = TranslateUtils.translate(context, mLoveAdvise);
		mAttention = TranslateUtils.translate(context, mAttention);
	}

}
