/*
 * Gathers app-wide constants as static fields: URLs and asset paths, package names, intent actions
 * and extra keys, request codes, event names, online-config keys with their defaults, and time
 * units in milliseconds. Every field except the two display flags at the top is final. Some values
 * are meant to be combined, such as the pay-state bit flags, or filled in, such as the URI formats
 * that take an object id.
 */
package net.cybelia.star.constant;

public class Constants {

	/**
	 * Not final, so these two flags are mutable shared state: a change made anywhere is seen by
	 * every later reader in the same process, with no synchronization around it.
	 */
	public static boolean DISPLAY_HOROSCOPE_STYLE = true;
	public static boolean DISPLAY_PERMISSION_USE_INSTRUCTIONS = true;

	public static final String CYBELIA_ROOT = "cybelia";
	public static final String HOROSCOPE_ROOT = "horoscope";

	public static final String HELP_URL = "file:///android_asset/help/help.html";
	public static final String QQ_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=net.cybelia.star";
	public static final String INTRODUCTION_URL = "http://www.pgyer.com/star_lucky";
	public static final String FEEDBACK_URL = "https://www.wjx.cn/jq/40570355.aspx";
	public static final String MY_URL = "http://www.starapp.example";
	public static final String LOCAL_DEFAULT_IMAGE = "file:///android_asset/ic_default.png";
	public static final String PREVIEW_IMAGE_JS_PATH = "file:///android_asset/js/preview_image.js";
	public static final String QQ_GROUP = "100000002";
	public static final String QQ = "100000001";
	public static final String WEIXIN = "star_helper";
	public static final String PRIVACY_POLICY_URL = "http://www.appsite.example/privacy_policy.html";
	public static final String SERVICES_AGREEMENT_URL = "http://www.appsite.example/services_agreement.html";

	public static final String PACKAGE_WEIXIN = "com.tencent.mm";
	public static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
	public static final String PACKAGE_BMOB_PAY = "cn.bmob.knowledge";
	public static final String PACKAGE_HOROSCOPE = "net.cybelia.star";

	/**
	 * A fraction rather than pixels; for example, 0.9 of a 1080-pixel width is 972 pixels.
	 */
	public static final float DIALOG_WIDTH_RATION = 0.9f;

	/**
	 * Distinct powers of two, so several can share one int: 1 | 2 | 4 = 7 holds all three, and
	 * (state & PAY_STATE_ALIPAY) != 0 tests one of them. A new state would need the next free bit,
	 * 1 << 3.
	 */
	public static final int PAY_STATE_WEIXIN = 1;
	public static final int PAY_STATE_ALIPAY = 1 << 1; // 2
	public static final int PAY_STATE_CODE = 1 << 2; // 4

	public static final String HOROSCOPE_ICON = "http://cdn.starapp.example/horoscope_icon_20190826.png";

	/**
	 * Consecutive ids 0 to 3; a new entry needs a value not already used here to stay
	 * distinguishable.
	 */
	public static final int ID_SHARE = 0;
	public static final int ID_FAVORITES = 1;
	public static final int ID_TEXT_SIZE = 2;
	public static final int ID_REPORT_ERROR = 3;

	public static final int NOTIFICATION_ID = 1000;

	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String MIME_TYPE_HTML = "text/html";
	public static final String ENCODING_GBK = "GBK";
	public static final String MIME_TYPE_TEXT = "text/plain";

	/**
	 * Spelled as it stands; any stored or compared value must use this exact string.
	 */
	public static final String UNKNOW = "unknow";
	public static final String PERMISSION_UPDATE_DATA = "net.cybelia.star.permission.PERMISSION_UPDATE_DATA";
	public static final String ADS_APPS_UNIQUE_NAME = "ads_apps";

	public static final String RES_TYPE_DRAWABLE = "drawable";
	public static final String RES_TYPE_ID = "id";
	public static final String RES_TYPE_STRING = "string";

	public static final String ACTION_PICK_ZODIAC = "net.cybelia.star.action.ACTION_PICK_ZODIAC";
	public static final String ACTION_PICK_CONSTELLATION = "net.cybelia.star.action.ACTION_PICK_CONSTELLATION";
	public static final String ACTION_SWITCH_ZODIAC = "net.cybelia.star.action.ACTION_SWITCH_ZODIAC";
	public static final String ACTION_SWITCH_CONSTELLATION = "net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION";
	public static final String ACTION_NOTIFICATION = "net.cybelia.star.action.NOTIFICATION";
	/**
	 * Unlike the other actions, this one is in the launcher's namespace rather than the app's own.
	 */
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * The same key is written literally into NEWS_URI_FORMAT and TEST_URI_FORMAT, so changing it
	 * here alone makes them disagree.
	 */
	public static final String QUERY_PARAM_OBJECT_ID = "objectId";

	public static final String EXTRA_EDITABLE = "extra_editable";
	public static final String EXTRA_USER = "extra_user";
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_CATEGORY_ID = "extra_category_id";
	public static final String EXTRA_CONSTELLATION_ID = "extra_constellation_id";
	public static final String EXTRA_ZODIAC_ID = "extra_zodiac_id";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_TEXT = "extra_text";
	public static final String EXTRA_IMAGE = "extra_image";
	public static final String EXTRA_ICON = "extra_icon";
	public static final String EXTRA_MONEY = "extra_money";
	public static final String EXTRA_DESCRIPTION = "extra_description";
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_CONTENT_SIZE = "extra_content_size";
	public static final String EXTRA_MOBILE = "extra_mobile";
	public static final String EXTRA_KEYWORD = "extra_keyword";
	public static final String EXTRA_EMAIL = "extra_email";
	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_COMMENT = "extra_comment";
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_NEWS = "extra_news";
	public static final String EXTRA_TRANSLATE = "extra_translate";
	public static final String EXTRA_TO_MAIN = "extra_to_main";
	public static final String EXTRA_TO_BROWSER = "extra_to_browser";
	public static final String EXTRA_ACTION = "extra_action";
	/**
	 * Unlike the extra_ keys around them, this key and EXTRA_DUPLICATE use bare names, result and
	 * duplicate.
	 */
	public static final String EXTRA_RESULT = "result";
	public static final String EXTRA_NEW = "extra_new";

	public static final String EXTRA_WITH_IMAGE = "extra_with_image";
	public static final String EXTRA_JUMP = "extra_jump";
	public static final String EXTRA_DISPLAY_WEB_TITLE = "extra_display_web_title";
	public static final String EXTRA_DISPLAY_TITLE = "extra_display_title";
	public static final String EXTRA_TEST = "extra_test";

	public static final String EXTRA_IMAGE_ID = "extra_image_id";
	
	public static final String EXTRA_DISPLAY_ADS = "extra_display_ads";
	
	public static final String EXTRA_ORDER = "extra_order";
	
	public static final String EXTRA_DUPLICATE = "duplicate";
	public static final String EXTRA_WOMAN = "extra_woman";
	public static final String EXTRA_MAN = "extra_man";

	/**
	 * Distinct codes 2000 to 5000 let a result handler tell these requests apart.
	 */
	public static final int REQUEST_CODE_NOTIFICATION = 2000;
	public static final int REQUEST_CODE_CROP_IMAGE = 3000;
	public static final int REQUEST_PICKER_CONTACT = 4000;
	public static final int REQUEST_PAY = 5000;

	/**
	 * HELP_URL, LOCAL_DEFAULT_IMAGE and PREVIEW_IMAGE_JS_PATH spell this prefix out in full
	 * instead of building on this constant, so changing it does not move them.
	 */
	public static final String ASSET_ROOT_DIR = "file:///android_asset/";

	public static final String NEWS_URI_FORMAT = "horoscope://detail/news?objectId=%s";
	public static final String TEST_URI_FORMAT = "horoscope://detail/test?objectId=%s";

	public static final int PAGE_SIZE = 20;

	public static final String EVENT_UPDATE_NEW = "event_update_new";
	public static final String EVENT_UPDATE_USER_DATA = "event_update_user_data";

	public static final String EVENT_DISCOVER_CLICK = "discover_click";
	public static final String EVENT_CYCLE_AD_CLICK = "cycle_ad_click";
	public static final String EVENT_REWARD = "reward";
	public static final String EVENT_NEWS_READ = "news_read";
	public static final String EVENT_JOKE_READ = "joke_read";
	public static final String EVENT_PSYCHOLOGICAL_TEST_READ = "psychological_test_read";
	public static final String EVENT_ALARM_TIME = "alarm_time";
	public static final String EVENT_LOCATION = "location";
	public static final String EVENT_NOTIFICATION_MESSAGE = "notification_message";
	public static final String EVENT_NATIVE_AD_CLICK = "native_ad_click";
	public static final String EVENT_NATIVE_AD_DISPLAY = "native_ad_display";
	public static final String EVENT_REFRESH_LANGUAGE = "event_refresh_language";

	public static final int STATUS_FAVOR = 1;
	public static final int STATUS_CANCEL_FAVOR = 2;

	/**
	 * Point amounts: a new user gets 5, while a check-in or an ad click gives 1.
	 */
	public static final int CHECKIN_POINTS = 1;
	public static final int NEW_USER_POINTS = 5;
	public static final int CLICK_ADS_POINTS = 1;
	/**
	 * Durations in milliseconds: MINUTE = 60,000, HOUR = 3,600,000, DAY = 86,400,000 and WEEK =
	 * 604,800,000, all within int range (max 2,147,483,647). Going further in int arithmetic
	 * overflows: 4 * WEEK = 2,419,200,000 wraps to a negative number, so longer spans need long
	 * arithmetic.
	 */
	public static final int SECOND = 1000;
	public static final int MINUTE = 60 * SECOND;
	public static final int HOUR = 60 * MINUTE;
	public static final int DAY = 24 * HOUR;
	public static final int WEEK = 7 * DAY;

	public static final int BRIGHTNESS_NIGHT_MODE = 20;

	public static final String UMENG_CHANNEL = "UMENG_CHANNEL";

	public static final String ONLINE_CONFIG_AD_SPEND_AMOUNT = "ad_spend_amount";
	public static final String ONLINE_CONFIG_AD_ALWAY_SPEND_AMOUNT = "ad_alway_spend_amount";
	public static final String ONLINE_CONFIG_PAY_STATE = "pay_state";
	public static final String ONLINE_CONFIG_PAY_PLUGIN_VERSION = "pay_plugin_version";
	public static final String ONLINE_CONFIG_CYCLE_AD_VERSION = "cycle_ad_version";
	/**
	 * The stored key is block_ads12, not block_ads; the suffix is part of the key and must match
	 * exactly.
	 */
	public static final String ONLINE_CONFIG_BLOCK_ADS = "block_ads12";
	public static final String ONLINE_CONFIG_BLOCK_VIP = "block_vip";
	public static final String ONLINE_CONFIG_DISPLAY_COMMENTS = "display_comments";
	public static final String ONLINE_CONFIG_ADS_APPS_API = "ads_apps_api";
	public static final String ONLINE_CONFIG_DOWNLOAD_URL = "download_url";

	public static final int DEFAULT_PAY_PLUGIN_VERSION = 8;

	public static final String DEFAULT_PAY_PLUGIN_NAME = "bp.db";
	public static final String DATA_SOURCE_BMOB = "bmob";

	public static final String DEFAULT_CYCLE_ADS = "cycle_ads/default_cycle_ads.xml";

	/**
	 * A comma-separated list with no spaces. DEFAULT_BLOCK_VIP holds the same list as a separate
	 * literal, so editing one does not change the other.
	 */
	public static final String DEFAULT_BLOCK_ADS = "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other";

	public static final String DEFAULT_BLOCK_VIP = "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other";

	/**
	 * The default of 2.0 lies inside the range 0.01 to 200.0 set by the two bounds below.
	 */
	public static final double DEFAULT_REWARD_MONEY = 2.0;
	public static final double MIN_REWARD_MONEY = 0.01;
	public static final double MAX_REWARD_MONEY = 200.0;

	/**
	 * Points spent: 1 for a one-time block and 6000 for a permanent one.
	 */
	public static final int DEFAULT_ONCE_BLOCK_ADS_SPEND_POINTS = 1;
	public static final int DEFAULT_FOREVER_BLOCK_ADS_SPEND_POINTS = 6000;
}
