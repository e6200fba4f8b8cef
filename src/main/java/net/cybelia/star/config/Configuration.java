/*
 * Wraps the app's persisted settings behind typed getters and setters, each mapping one fixed key
 * to a SettingsUtils call and supplying the default returned when nothing is stored. A single
 * shared instance is created lazily from the first Context passed in, and its Resources turn
 * stored constellation and zodiac indexes into display names. Several settings come in pairs used
 * together: a check method compares stored state against today's date or a given object id, and
 * the matching set method records it so the next check on the same day or id returns false.
 */
package net.cybelia.star.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import net.cybelia.star.R;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.SettingsUtils;

/**
 * 配置文件
 * 
 */
public class Configuration {

	/**
	 * Created on the first getInstance call and reused afterwards; the Context given then is the
	 * one kept for resource and version lookups.
	 */
	private static Configuration mInstance;
	private Context mContext;
	private Resources mRes;
	
	/**
	 * Setting keys; changing any of these strings leaves previously stored values unreachable, so
	 * reads fall back to their defaults.
	 */
	private static final String KEY_CREATE_SHORTCUT = "key_create_shortcut";
	private static final String KEY_AWARD_NEW_USER_POINTS = "key_award_new_user_points";
	private static final String KEY_AWARD_POINTS_CHECKIN_DATE = "key_award_score_checkin_date";
	private static final String KEY_AWARD_POINTS_ADS_DATE = "key_award_score_ads_date";
	private static final String ALWAY_DISPLAY_ADS = "key_alway_display_ads";
	private static final String KEY_CONSTELLATION = "key_constellation";
	private static final String KEY_ZODIAC = "key_zodiac";
	private static final String KEY_ALARM_CONSTELLATION = "key_alarm_constellation";
	private static final String KEY_SHUERTE_RECORD_TIME = "key_shuerte_record_time";
	private static final String KEY_JIYI_RECORD_TIME = "key_jiyi_record_time";
	private static final String KEY_FIND_COLOR_RECORD_SCORE = "key_find_color_record_score";
	private static final String KEY_UPDATED_OF_PSYCHOLOGICAL_TEST = "key_updated_of_psychological_test";
	private static final String KEY_UPDATED_OF_NEWS = "key_updated_of_news";
	private static final String KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID = "key_last_psychological_test_object_id";
	private static final String KEY_LAST_NEWS_OBJECT_ID = "key_last_news_object_id";
	private static final String KEY_LIKE_APP_OF_VERSION = "key_like_app_of_version"; 
	private static final String KEY_ALARM_HOUR = "key_alarm_hour";
	private static final String KEY_ALARM_MINUTE = "key_alarm_minute";
	private static final String KEY_NO_IMAGE_WHERE_NO_WIFI = "key_no_image_where_no_wifi";
	private static final String KEY_DATABASE_VERSION = "key_database_version";
	private static final String KEY_PROVINCE = "key_province";
	private static final String KEY_CITY = "key_city";
	private static final String KEY_LOGIN_NAME = "key_login_name";
	private static final String KEY_CONTENT_TEXT_SIZE_INDEX = "key_content_text_size_index";
	private static final String KEY_LANGUAGE_INDEX = "key_language_index";
	private static final String KEY_CYCLE_AD_VERSION = "key_cycle_ad_version";
	private static final String KEY_DISPLAY_PERMISSION_USE_INSTRUCTIONS = "key_display_permission_use_instructions";
	
	
	/**
	 * Day-granularity stamp for the daily award checks: any two moments on the same calendar day
	 * format to the same string.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Default reminder time of 10:00:00, used until an hour or minute has been stored.
	 */
	private static final int NOTIFY_DEFAULT_TIME_HOUR = 10;
	private static final int NOTIFY_DEFAULT_TIME_MINUTE = 0;
	private static final int NOTIFY_DEFAULT_TIME_SECOND = 0;
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static Configuration getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new Configuration(context);
		}
		
		return mInstance;
	}
	
	private Configuration(Context context) {
		this.mContext = context;
		this.mRes = mContext.getResources();
	}
	
	public boolean setCreateShortCut(boolean create) {
		return SettingsUtils.putBoolean(KEY_CREATE_SHORTCUT, create);
	}
	
	public boolean getCreateShortCut() {
		return SettingsUtils.getBoolean(KEY_CREATE_SHORTCUT, false);
	}
	
	public boolean setAwardNewUserPoints(boolean award) {
		return SettingsUtils.putBoolean(KEY_AWARD_NEW_USER_POINTS, award);
	}
	
	public boolean getAwardNewUserPoints() {
		return SettingsUtils.getBoolean(KEY_AWARD_NEW_USER_POINTS, false);
	}
	
	/**
	 * Returns true when no check-in date is stored or the stored date is not today; a stamp left
	 * from yesterday gives true, while calling setAwardPointsForCheckin first makes every later
	 * call that day return false.
	 */
	public boolean getAwardPointsForCheckin() {
		boolean result = false;
		String date = SettingsUtils.getString(KEY_AWARD_POINTS_CHECKIN_DATE);
		String currentDate = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		if (null == date || !date.equals(currentDate)) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Stamps today's date, so together with getAwardPointsForCheckin the award is granted at most
	 * once per calendar day.
	 */
	public boolean setAwardPointsForCheckin() {
		String date = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		return SettingsUtils.putString(KEY_AWARD_POINTS_CHECKIN_DATE, date);
	}
	
	/**
	 * Same daily rule as the check-in award but with its own stored date, so the two awards are
	 * tracked independently.
	 */
	public boolean getAwardPointsForClickAds() {
		boolean result = false;
		String date = SettingsUtils.getString(KEY_AWARD_POINTS_ADS_DATE);
		String currentDate = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		if (null == date || !date.equals(currentDate)) {
			result = true;
		}
		
		return result;
	}
	
	public boolean setAwardPointsForClickAds() {
		String date = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		return SettingsUtils.putString(KEY_AWARD_POINTS_ADS_DATE, date);
	}
	
	public boolean setConstellationId(int id) {
		return SettingsUtils.putInt(KEY_CONSTELLATION, id);
	}
	
	/**
	 * -1 is returned when no constellation has been chosen yet.
	 */
	public int getConstellationId() {
		return SettingsUtils.getInt(KEY_CONSTELLATION, -1);
	}
	
	public boolean setZodiacId(int id) {
		return SettingsUtils.putInt(KEY_ZODIAC, id);
	}

	public int getZodiacId() {
		return SettingsUtils.getInt(KEY_ZODIAC, -1);
	}

	/**
	 * An unset id of -1 is clamped to index 0, so the first array entry is returned; an id at or
	 * beyond the array length yields null rather than the unknown label.
	 */
	public String getConstellationOfSetting() {
		int id = getConstellationId();
		if (id < 0) {
			id = 0;
		}
		
		String[] constellations = mRes.getStringArray(R.array.constellation_options);
		if (null != constellations && id < constellations.length) {
			return constellations[id];
		}
		return null;
	}
	
	/**
	 * Unlike getConstellationOfSetting, any negative or too-large id returns the localized unknown
	 * label instead of a clamped entry or null.
	 */
	public String getConstellationById(int id) {
		String unkown = mRes.getString(R.string.unknow_label);;
		String[] constellations = mRes.getStringArray(R.array.constellation_options);
		if (null != constellations && id < constellations.length && id >= 0) {
			return constellations[id];
		}
		return unkown;
	}
	
	/**
	 * Same bounds rule as getConstellationById, applied to the zodiac array.
	 */
	public String getZodiacById(int id) {
		String unkown = mRes.getString(R.string.unknow_label);;
		String[] zodiacs = mRes.getStringArray(R.array.zodiac_options);
		if (null != zodiacs && id < zodiacs.length && id >= 0) {
			return zodiacs[id];
		}
		return unkown;
	}

	public boolean setAlwayDislayAds(boolean dislay) {
		return SettingsUtils.putBoolean(ALWAY_DISPLAY_ADS, dislay);
	}
	
	/**
	 * Defaults to true, so ads are shown until this is explicitly turned off.
	 */
	public boolean getAlwayDislayAds() {
		return SettingsUtils.getBoolean(ALWAY_DISPLAY_ADS, true);
	}
	
	public boolean setAlarmConstellation(boolean alarm) {
		return SettingsUtils.putBoolean(KEY_ALARM_CONSTELLATION, alarm);
	}
	
	/**
	 * The reminder is on by default until explicitly disabled.
	 */
	public boolean getAlarmConstellation() {
		return SettingsUtils.getBoolean(KEY_ALARM_CONSTELLATION, true);
	}
	
	public boolean setUpdatedOfPsychologicalTest(boolean updated) {
		return SettingsUtils.putBoolean(KEY_UPDATED_OF_PSYCHOLOGICAL_TEST, updated);
	}
	
	public boolean getUpdatedOfPsychologicalTest() {
		return SettingsUtils.getBoolean(KEY_UPDATED_OF_PSYCHOLOGICAL_TEST, false);
	}
	
	public boolean setUpdatedOfNews(boolean updated) {
		return SettingsUtils.putBoolean(KEY_UPDATED_OF_NEWS, updated);
	}
	
	public boolean getUpdatedOfNews() {
		return SettingsUtils.getBoolean(KEY_UPDATED_OF_NEWS, false);
	}
	
	public boolean setPsychologicalTestUpdated(String objectId) {
		return SettingsUtils.putString(KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID, objectId);
	}
	
	/**
	 * Returns true when no object id has been recorded or the recorded one differs from the given
	 * id; after setPsychologicalTestUpdated with the same id it returns false, and a null objectId
	 * against a stored value counts as changed.
	 */
	public boolean checkPsychologicalTestUpdated(String objectId) {
		boolean result = false;
		String found = SettingsUtils.getString(KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID);
		if (null == found) {
			result = true;
		} else {
			if (!found.equals(objectId)) {
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean setNewsUpdated(String objectId) {
		return SettingsUtils.putString(KEY_LAST_NEWS_OBJECT_ID, objectId);
	}
	
	/**
	 * Same comparison as checkPsychologicalTestUpdated, against the separately stored news id.
	 */
	public boolean checkNewsUpdated(String objectId) {
		boolean result = false;
		String found = SettingsUtils.getString(KEY_LAST_NEWS_OBJECT_ID);
		if (null == found) {
			result = true;
		} else {
			if (!found.equals(objectId)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 0 is returned until a record has been saved; each game record below uses its own key and the
	 * same default.
	 */
	public int getRecordOfShuerte() {
		return SettingsUtils.getInt(KEY_SHUERTE_RECORD_TIME, 0);
	}
	
	public boolean setRecordOfShuerte(int time) {
		return SettingsUtils.putInt(KEY_SHUERTE_RECORD_TIME, time);
	}
	
	public int getRecordOfJiyi() {
		return SettingsUtils.getInt(KEY_JIYI_RECORD_TIME, 0);
	}
	
	public boolean setRecordOfJiyi(int time) {
		return SettingsUtils.putInt(KEY_JIYI_RECORD_TIME, time);
	}
	
	public int getRecordOfFindColor() {
		return SettingsUtils.getInt(KEY_FIND_COLOR_RECORD_SCORE, 0);
	}
	
	public boolean setRecordOfFindColor(int score) {
		return SettingsUtils.putInt(KEY_FIND_COLOR_RECORD_SCORE, score);
	}
	
	public boolean setLikeAppOfVersion(boolean like) {
		// The key carries the current version code as a suffix, so each app version keeps its own
		// flag and a newly installed version reads false.
		return SettingsUtils.putBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), like);
	}
	
	public boolean getLikeAppOfVersion() {
		return SettingsUtils.getBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), false);
	}
 
	public boolean setAlarmHour(int hour) {
		return SettingsUtils.putInt(KEY_ALARM_HOUR, hour);
	}
	
	public int getAlarmHour() {
		return SettingsUtils.getInt(KEY_ALARM_HOUR, NOTIFY_DEFAULT_TIME_HOUR);
	}
	
	public boolean setAlarmMinute(int minute) {
		return SettingsUtils.putInt(KEY_ALARM_MINUTE, minute);
	}
	
	public int getAlarmMinute() {
		return SettingsUtils.getInt(KEY_ALARM_MINUTE, NOTIFY_DEFAULT_TIME_MINUTE);
	}
	
	/**
	 * Seconds are not persisted; the value is always the fixed constant.
	 */
	public int getAlarmSecond() {
		return NOTIFY_DEFAULT_TIME_SECOND;
	}
	
	public boolean setNoImageWhereNoWifi(boolean no) {
		return SettingsUtils.putBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, no);
	}
	
	public boolean getNoImageWhereNoWifi() {
		return SettingsUtils.getBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, false);
	}
	
	/**
	 * 0 is returned when no database version has been stored.
	 */
	public int getDatabaseVersion() {
		return SettingsUtils.getInt(KEY_DATABASE_VERSION, 0);
	}
	
	public boolean setDatabaseVersion(int version) {
		return SettingsUtils.putInt(KEY_DATABASE_VERSION, version);
	}
	
	public String getProvince() {
		return SettingsUtils.getString(KEY_PROVINCE);
	}

	public boolean setProvince(String province) {
		return SettingsUtils.putString(KEY_PROVINCE, province);
	}
	
	public String getCity() {
		return SettingsUtils.getString(KEY_CITY);
	}

	public boolean setCity(String city) {
		return SettingsUtils.putString(KEY_CITY, city);
	}
	
	public String getLoginName() {
		return SettingsUtils.getString(KEY_LOGIN_NAME);
	}

	public boolean setLoginName(String name) {
		return SettingsUtils.putString(KEY_LOGIN_NAME, name);
	}
	
	/**
	 * Defaults to index 2 when nothing is stored.
	 */
	public int getContentTextSizeIndex() {
		return SettingsUtils.getInt(KEY_CONTENT_TEXT_SIZE_INDEX, 2);
	}
	
	public boolean setContentTextSizeIndex(int index) {
		return SettingsUtils.putInt(KEY_CONTENT_TEXT_SIZE_INDEX, index);
	}
	
	/**
	 * Defaults to index 0 when nothing is stored.
	 */
	public int getLanguageIndex() {
		return SettingsUtils.getInt(KEY_LANGUAGE_INDEX, 0);
	}
	
	public boolean setLanguageIndex(int index) {
		return SettingsUtils.putInt(KEY_LANGUAGE_INDEX, index);
	}
	
	public String getCycleAdVersion() {
		return SettingsUtils.getString(KEY_CYCLE_AD_VERSION);
	}

	public boolean setCycleAdVersion(String version) {
		return SettingsUtils.putString(KEY_CYCLE_AD_VERSION, version);
	}
	
	/**
	 * Defaults to true, so the instructions are shown until turned off.
	 */
	public boolean getDisplayPermissionUseInstructions() {
		return SettingsUtils.getBoolean(KEY_DISPLAY_PERMISSION_USE_INSTRUCTIONS, true);
	}
	
	public boolean setDisplayPermissionUseInstructions(boolean display) {
		return SettingsUtils.putBoolean(KEY_DISPLAY_PERMISSION_USE_INSTRUCTIONS, display);
	}
	
}
