/*
 * Developer screen that shows the install channel and data source and hides a panel of online
 * config values. That panel appears only after a fast burst of taps on the channel text. onTouch
 * turns each finger lift into a click, and onClick passes channel taps to the tap counter. Tapping
 * the params text copies the raw config string to the clipboard.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;

public class DeveloperOptionsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * The reveal needs the 19th tap to come within 5000 ms of the first.
	 */
	private static final int MAX_TOUCH_TIMES = 18;
	private static final long MAX_TIME = 1000 * 5;
	/**
	 * Once true, further channel taps are ignored for this activity instance.
	 */
	private boolean mAlreadyDisplay = false;
	private long mTouchTime = 0;
	private int mTimes = 0;

	private ImageButton mBtnBack;
	private TextView mTextTitle, mTextChannel, mTextOnlineParams, mTextDataSource;
	private TextView mTextDisplayAds, mTextOnlineDisplayAds, mTextDisplayVip;
	private View mGroupParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer_options);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextChannel = (TextView) findViewById(R.id.textChannel);
		mTextDataSource = (TextView) findViewById(R.id.textDataSource);
		mTextOnlineParams = (TextView) findViewById(R.id.textOnlineParams);
		mTextDisplayAds = (TextView) findViewById(R.id.textDisplayAds);
		mTextOnlineDisplayAds = (TextView) findViewById(R.id.textOnlineDisplayAds);
		mTextDisplayVip = (TextView) findViewById(R.id.textDisplayVip);
		mGroupParams = findViewById(R.id.groupParams);

		mGroupParams.setVisibility(View.GONE);
		mBtnBack.setOnClickListener(this);
		mTextOnlineParams.setOnClickListener(this);

		mTextChannel.setOnClickListener(this);
		mTextChannel.setOnTouchListener(this);
		mTextTitle.setText(R.string.developer_options);

		initData();
	}

	private void initData() {
		String channel = NormalUtils.getChannel(getBaseContext());
		if (TextUtils.isEmpty(channel)) {
			// Placeholder shown when no channel is found.
			channel = "unknow";
		}

		// 设置渠道
		mTextChannel.setText(getString(R.string.channel_format, channel));

		// 设置数据来源
		mTextDataSource.setText(getString(R.string.data_source_format, "bmob"));
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mTextChannel) {
			// 显示线上配置
			displayOnlineConfigParams();
		} else if (v == mTextOnlineParams) {
			// 复制配置信息
			copyConfigParams();
		}
	}

	/**
	 * Trace: taps 1 to 18 only count, and the first one stamps the time. Tap 19 checks the elapsed
	 * time, resets both counters, and then counts itself as 1. After a slow burst, the next tap
	 * restarts the clock, so 18 more taps are needed.
	 */
	private void displayOnlineConfigParams() {
		if (!mAlreadyDisplay) {
			if (mTimes < MAX_TOUCH_TIMES) {
				if (mTouchTime == 0) {
					mTouchTime = System.currentTimeMillis();
				}
			} else {
				long currentTime = System.currentTimeMillis();
				if (currentTime - mTouchTime <= MAX_TIME) {
					initOnlineConfigParams();
					mAlreadyDisplay = true;
				}
				// Reset on every 19th tap, whether or not it came in time.
				mTimes = 0;
				mTouchTime = 0;
			}
			mTimes++;
		}
	}

	private void copyConfigParams() {
		String configParams = OnlineConfigAgent.getInstance().getConfigParams();
		// When there is no config string, nothing is copied and no toast appears.
		if (configParams != null) {
			ClipboardUtils.copy(getBaseContext(), configParams);
			toast(R.string.copy_success);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so the view never clicks by itself. performClick on
		// ACTION_UP gives exactly one onClick per touch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.performClick();
		}
		return true;
	}

	/**
	 * 初始化线上参数
	 */
	private void initOnlineConfigParams() {
		// Fills the panel only when a config string exists; otherwise it shows only a no-data
		// toast.
		String configParams = OnlineConfigAgent.getInstance().getConfigParams();
		if (configParams != null) {
			mGroupParams.setVisibility(View.VISIBLE);
			mTextOnlineParams.setText(getString(R.string.online_config_params_format, configParams));
			// The three flags come from the parent activity and are shown as true or false text.
			mTextDisplayAds.setText(getString(R.string.display_ads_format, String.valueOf(mDisplayAds)));
			mTextOnlineDisplayAds.setText(getString(R.string.online_display_ads_format, String.valueOf(mOnlineDisplayAds)));
			mTextDisplayVip.setText(getString(R.string.display_vip_format, String.valueOf(mDisplayVip)));
		} else {
			toast(R.string.no_data);
		}
	}

	public static final void open(Context context) {
		context.startActivity(new Intent(context, DeveloperOptionsActivity.class));
	}
}
