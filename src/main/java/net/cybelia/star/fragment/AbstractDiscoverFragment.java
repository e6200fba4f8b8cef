/*
 * Base for fragments that show discover entries. getDiscover turns an XML resource into
 * DiscoverData items. itemClick either opens the chosen item as an activity or a web page, or
 * first asks the user to rate the app. Accepting that prompt runs mEncourage, which sets
 * mForceLikeApp and opens the market page; onPause then clears the DiscoverUtils flag, so the
 * prompt's condition no longer holds. Opening an item clears its new mark in DiscoverUtils and on
 * the object, and posts "event_update_new" through EventBus.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.DiscoverBaseActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.DiscoverUtils;
import net.cybelia.star.util.NormalUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 拥有发现的Fragment
 * 
 */
public abstract class AbstractDiscoverFragment extends BaseFragment {
	/**
	 * Set only by mEncourage and read in onPause. Nothing resets it to false, so every later pause
	 * clears the flag again.
	 */
	private boolean mForceLikeApp = false;

	private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {
		@Override
		public void callback() {
			mForceLikeApp = true;
			// Opens the store listing for this package.
			NormalUtils.installAppOnMarket(getActivity(), "net.cybelia.star");
		}
	};

	/**
	 * 载数据
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	protected List<DiscoverData> getDiscover(Context context, int resId) {
		// A parse or I/O error ends the loop, and the items read up to then are still returned.
		List<DiscoverData> discoverList = null;
		Resources resources = context.getResources();
		XmlResourceParser parser = resources.getXml(resId);
		try {
			Configuration configuration = Configuration.getInstance(context);
			discoverList = new ArrayList<DiscoverData>();
			// Steps through events with next until END_DOCUMENT. Each START_TAG whose name ends
			// with "item" becomes one entry (for example "item" or "discover_item"); every other
			// event only advances.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().endsWith("item")) {
						Bundle bundle = new Bundle();
						// Without an id attribute the entry keeps -1. Icons stay 0 when they are
						// missing or not found.
						int id = -1;
						String name = null;
						String desc = null;
						int icon = 0;
						int flagIcon = 0;
						String type = null;
						String value = null;
						int num = parser.getAttributeCount();
						for (int i = 0; i < num; i++) {
							String attr = parser.getAttributeName(i);
							String attrVal = parser.getAttributeValue(i);
							if (attr != null && attrVal != null) {
								if ("id".equals(attr)) {
									// An all-digit value is used as is, so "12" gives 12. Any
									// other value is looked up as an id resource name, and
									// getIdentifier returns 0 when it is not found.
									id = TextUtils.isDigitsOnly(attrVal) ? Integer
											.parseInt(attrVal) : resources.getIdentifier(attrVal,
											"id", context.getPackageName());
								} else if ("name".equals(attr)) {
									// Here and for desc, type and value, a value naming a string
									// resource is replaced by that string's text; otherwise the
									// raw text is kept.
									int nameId = resources.getIdentifier(attrVal, "string",
											context.getPackageName());
									if (nameId != 0) {
										attrVal = resources.getString(nameId);
									}
									name = attrVal;
								} else if ("desc".equals(attr)) {
									int descId = resources.getIdentifier(attrVal, "string",
											context.getPackageName());
									if (descId != 0) {
										attrVal = resources.getString(descId);
									}
									desc = attrVal;
								} else if ("icon".equals(attr)) {
									icon = context.getResources().getIdentifier(attrVal,
											"drawable", context.getPackageName());
								} else if ("flag_icon".equals(attr)) {
									flagIcon = context.getResources().getIdentifier(attrVal,
											"drawable", context.getPackageName());
								} else if ("type".equals(attr)) {
									int typeId = resources.getIdentifier(attrVal, "string",
											context.getPackageName());
									if (typeId != 0) {
										attrVal = resources.getString(typeId);
									}
									type = attrVal;
								} else if ("value".equals(attr)) {
									int valueId = resources.getIdentifier(attrVal, "string",
											context.getPackageName());
									if (valueId != 0) {
										attrVal = resources.getString(valueId);
									}
									value = attrVal;
								} else if (attr.startsWith("extra_")) {
									// The value has the form "value|type". Example:
									// extra_count="3|integer" puts int 3 under the key
									// "extra_count". Without a "|", or with an unknown type,
									// nothing is added.
									String[] values = attrVal.split("\\|");
									if (values.length > 1) {
										String v = values[0];
										String valueType = values[1];
										if ("boolean".equals(valueType)) {
											bundle.putBoolean(attr, Boolean.parseBoolean(v));
										} else if ("integer".equals(valueType)) {
											bundle.putInt(attr, Integer.parseInt(v));
										} else if ("string".equals(valueType)) {
											bundle.putString(attr, v);
										} else if ("float".equals(valueType)) {
											bundle.putFloat(attr, Float.parseFloat(v));
										} else if ("double".equals(valueType)) {
											bundle.putDouble(attr, Double.parseDouble(v));
										}
									}
								}
							}
						}
						// The psychological test entry takes its new mark from Configuration;
						// every other entry looks its mark up by id in DiscoverUtils.
						boolean isNew = R.id.id_psychological_test == id ? configuration
								.getUpdatedOfPsychologicalTest() : DiscoverUtils.getNew(context,
								id);
						DiscoverData data = new DiscoverData(id, name, desc, icon, flagIcon, type,
								value, bundle);
						data.setNew(isNew);
						discoverList.add(data);
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return discoverList;
	}

	/**
	 * 响应点击事件。
	 * 
	 * @param data
	 *            选择项
	 */
	protected void itemClick(DiscoverData data) {
		if (data != null) {
			int id = data.getId();
			String name = data.getName();
			String desc = data.getDesc();
			String type = data.getType();
			String value = data.getValue();
			Bundle extras = data.getExtras();
			FragmentActivity context = getActivity();
			// The rating prompt needs all five conditions. When it shows, nothing opens and the
			// new mark is kept until a later click passes through.
			boolean forceLikeApp = DiscoverUtils.forceLikeApp(id);
			boolean appForceLike = DiscoverUtils.getForceLikeApp();
			if (forceLikeApp && appForceLike && DiscoverUtils.DISPLAY_FORCE_RATING
					&& BaseActivity.mOnlineDisplayAds && context instanceof BaseActivity) {
				((BaseActivity) context).evaluateApp(R.string.unlock_new_function_message,
						R.string.encourage_label, R.string.refuse_label, mEncourage, null);
			} else {
				if (name != null) {
					MobclickAgent.onEvent(context, "discover_click", name);
				}
				// For "activity", value is handed to openDiscover; for "web", it is the last
				// argument to openWeb; any other type only shows a failure toast.
				if ("activity".equals(type)) {
					DiscoverBaseActivity.openDiscover(context, value, id, name, extras);
				} else if ("web".equals(type)) {
					NormalUtils.openWeb(context, name, desc, 0, null, value);
				} else {
					toast(R.string.open_failure);
				}
				// Runs after the toast case too, so any click outside the prompt clears the mark.
				DiscoverUtils.setNew(context, id, false);
				data.setNew(false);
				EventBus.getDefault().post("event_update_new");// 发布更新事件，界面根据其标识认领
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The stored flag is cleared only after the user accepted the prompt from this fragment.
		if (mForceLikeApp) {
			DiscoverUtils.setForceLikeApp(false);
		}
	}
}
