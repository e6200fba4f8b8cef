/*
 * Holds one day of almanac data read from a database row: the date as year, month and day ints,
 * plus thirteen text fields. The constructor copies the row at the cursor's current position.
 * translate rewrites every text field in place through TranslateUtils, and getCalendar turns the
 * stored date into a Calendar. The getters and setters expose each field with no checks.
 */
package net.cybelia.star.data;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

import net.cybelia.star.util.TranslateUtils;

public class AlmanacData implements ITranslate {

	private int mYear;// 年
	private int mMonth;// 月[1..12]
	private int mDay;// 日[1..31]

	private String mNongli;// 农历
	private String mTiangan;// 天干
	private String mYi;// 宜
	private String mJi;// 忌
	private String mTaishen;// 胎神
	private String mChongxiao;// 冲肖
	private String mChongfang;// 冲方
	private String mZhengchong;// 正冲
	private String mXingxiu;// 星宿
	private String mJishen;// 吉神宜趋
	private String mXiongshen;// 凶神宜忌
	private String mPengzu;// 彭祖百忌
	private String mWuxing;// 五行

	/**
	 * Reads the row the cursor is on, so the caller must move it to a valid row first.
	 * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the query
	 * must select all sixteen columns named here.
	 */
	public AlmanacData(Cursor cursor) {
		mYear = cursor.getInt(cursor.getColumnIndexOrThrow("year"));
		mMonth = cursor.getInt(cursor.getColumnIndexOrThrow("month"));
		mDay = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
		mNongli = cursor.getString(cursor.getColumnIndexOrThrow("nong_li"));
		mTiangan = cursor.getString(cursor.getColumnIndexOrThrow("tian_gan"));
		mYi = cursor.getString(cursor.getColumnIndexOrThrow("yi"));
		mJi = cursor.getString(cursor.getColumnIndexOrThrow("ji"));
		mTaishen = cursor.getString(cursor.getColumnIndexOrThrow("tai_shen"));
		mChongxiao = cursor.getString(cursor.getColumnIndexOrThrow("chong_xiao"));
		mChongfang = cursor.getString(cursor.getColumnIndexOrThrow("chong_fang"));
		mZhengchong = cursor.getString(cursor.getColumnIndexOrThrow("zheng_chong"));
		mXingxiu = cursor.getString(cursor.getColumnIndexOrThrow("xing_xiu"));
		mJishen = cursor.getString(cursor.getColumnIndexOrThrow("ji_shen"));
		mXiongshen = cursor.getString(cursor.getColumnIndexOrThrow("xiong_shen"));
		mPengzu = cursor.getString(cursor.getColumnIndexOrThrow("peng_zu"));
		mWuxing = cursor.getString(cursor.getColumnIndexOrThrow("wu_xing"));
	}

	public int getYear() {
		return mYear;
	}

	public void setYear(int year) {
		mYear = year;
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

	public String getNongli() {
		return mNongli;
	}

	public void setNongli(String nongli) {
		mNongli = nongli;
	}

	public String getTiangan() {
		return mTiangan;
	}

	public void setTiangan(String tiangan) {
		mTiangan = tiangan;
	}

	public String getYi() {
		return mYi;
	}

	public void setYi(String yi) {
		mYi = yi;
	}

	public String getJi() {
		return mJi;
	}

	public void setJi(String ji) {
		mJi = ji;
	}

	public String getTaishen() {
		return mTaishen;
	}

	public void setTaishen(String taishen) {
		mTaishen = taishen;
	}

	public String getChongxiao() {
		return mChongxiao;
	}

	public void setChongxiao(String chongxiao) {
		mChongxiao = chongxiao;
	}

	public String getChongfang() {
		return mChongfang;
	}

	public void setChongfang(String chongfang) {
		mChongfang = chongfang;
	}

	public String getZhengchong() {
		return mZhengchong;
	}

	public void setZhengchong(String zhengchong) {
		mZhengchong = zhengchong;
	}

	public String getXingxiu() {
		return mXingxiu;
	}

	public void setXingxiu(String xingxiu) {
		mXingxiu = xingxiu;
	}

	public String getJishen() {
		return mJishen;
	}

	public void setJishen(String jishen) {
		mJishen = jishen;
	}

	public String getXiongshen() {
		return mXiongshen;
	}

	public void setXiongshen(String xiongshen) {
		mXiongshen = xiongshen;
	}

	public String getPengzu() {
		return mPengzu;
	}

	public void setPengzu(String pengzu) {
		mPengzu = pengzu;
	}

	public String getWuxing() {
		return mWuxing;
	}

	public void setWuxing(String wuxing) {
		mWuxing = wuxing;
	}

	/**
	 * Calendar months are zero-based, so the stored month 1..12 is shifted down: year 2019, month
	 * 8, day 26 becomes set(2019, 7, 26). Hour, minute, second and millisecond keep the current
	 * time from getInstance, so two calls rarely compare equal. A new Calendar is lenient, so
	 * month 2 with day 30 in 2019 rolls to March 2 instead of throwing.
	 */
	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth - 1, mDay);
		return calendar;
	}

	/**
	 * Labels each value with its Chinese field name and shows the current values, so after
	 * translate it prints the translated text.
	 */
	@Override
	public String toString() {
		return "AlmanacData [年=" + mYear + ", 月=" + mMonth + ", 日=" + mDay + ", 农历=" + mNongli + ", 天干=" + mTiangan
				+ ", 宜=" + mYi + ", 忌=" + mJi + ", 胎神=" + mTaishen + ", 冲肖=" + mChongxiao + ", 冲方=" + mChongfang + ", 正冲="
				+ mZhengchong + ", 星宿=" + mXingxiu + ", 吉神宜趋=" + mJishen + ", 凶神宜忌=" + mXiongshen + ", 彭祖百忌=" + mPengzu
				+ ", 五行=" + mWuxing + "]";
	}

	/**
	 * Replaces each of the thirteen text fields with its translation and leaves the int date
	 * untouched. It works on the current values, so a second call receives the output of the first
	 * as its input.
	 */
	@Override
	public void translate(Context context) {
		mNongli = TranslateUtils.translate(context, mNongli);
		mTiangan = TranslateUtils.translate(context, mTiangan);
		mYi = TranslateUtils.translate(context, mYi);
		mJi = TranslateUtils.translate(context, mJi);
		mTaishen = TranslateUtils.translate(context, mTaishen);
		mChongxiao = TranslateUtils.translate(context, mChongxiao);
		mChongfang = TranslateUtils.translate(context, mChongfang);
		mZhengchong = TranslateUtils.translate(context, mZhengchong);
		mXingxiu = TranslateUtils.translate(context, mXingxiu);
		mJishen = TranslateUtils.translate(context, mJishen);
		mXiongshen = TranslateUtils.translate(context, mXiongshen);
		mPengzu = TranslateUtils.translate(context, mPengzu);
		mWuxing = TranslateUtils.translate(context, mWuxing);
	}

}
