/*
 * Collects a payment amount, checks that the chosen wallet app (and, on the non-Alipay path, a
 * plugin package) is installed, builds an OrderForm, and hands it with mPListener to BP.pay.
 * Callers start the screen through open, which passes the title, description, editability and
 * amount as extras and waits for a result under Constants.REQUEST_PAY. The listener records the
 * order id, saves the OrderForm through Bmob on success or failure, and on success sets RESULT_OK
 * and closes the screen. mOrderForm is the state shared between bmobPay and the listener, so
 * callbacks can record nothing until a payment has been started.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import c.b.BP;
import c.b.PListener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.NormalUtils;

public class PayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Because it uses startActivityForResult, the caller receives RESULT_OK through its
	 * onActivityResult when doneOrder runs after a successful payment.
	 */
	public static void open(Activity activity, String title, String description, boolean editable, double money) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_description", description);
		intent.putExtra("extra_editable", editable);
		intent.putExtra("extra_money", money);
		activity.startActivityForResult(intent, Constants.REQUEST_PAY);
	}

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private EditText mEditMoney;
	private Button mBtnWeixinPay;
	private Button mBtnAlipay;

	private String mTitle;
	private String mDescription;
	private OrderForm mOrderForm;
	/**
	 * Every callback checks mOrderForm for null, because it is only created in bmobPay once the
	 * amount passes the range check.
	 */
	private PListener mPListener = new PListener() {

		public void succeed() {
			LogUtils.i(mTag, "succeed");
			toast(R.string.pay_success);
			if (mOrderForm != null) {
				// The form is marked paid and available only here; a failed payment saves it with
				// the false values it was built with.
				mOrderForm.setIsPay(true);
				mOrderForm.setAvailability(true);
				mOrderForm.save(new SaveListener<String>() {

					public void done(String objectId, BmobException e) {
						if (e == null) {
							LogUtils.i(mTag, "save succeed order success");
						} else {
							LogUtils.i(mTag, "save succeed order failure");
						}
					}
				});
				// doneOrder is called right after the save is requested rather than inside done,
				// so the screen closes without waiting for the save result, which is only logged.
				doneOrder();
			}
		}

		public void orderId(String orderId) {
			LogUtils.i(mTag, "orderId:" + orderId);
			if (mOrderForm != null) {
				mOrderForm.setOrderId(orderId);
			}
		}

		public void fail(int code, String reason) {
			LogUtils.i(mTag, "code:" + code + ",reason:" + reason);
			if (mOrderForm != null) {
				mOrderForm.save(new SaveListener<String>() {

					public void done(String objectId, BmobException e) {
						if (e == null) {
							LogUtils.i(mTag, "save fail order success");
						} else {
							LogUtils.i(mTag, "save fail order failure");
						}
					}
				});
			}
			// Codes -2 and 6001 are both treated as a user cancel and -3 as a missing plugin; any
			// other code gets the generic failure toast.
			if (code == -2 || code == 6001) {
				toast(R.string.user_cancel_pay);
			} else if (code == -3) {
				displayInstallPayPluginDialog(R.string.not_install_plugin);
			} else {
				toast(R.string.pay_failure);
			}
		}

		public void unknow() {
			toast(R.string.pay_unknow_failure);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditMoney = (EditText) findViewById(R.id.editMoney);
		mBtnWeixinPay = (Button) findViewById(R.id.btnWeixinPay);
		mBtnAlipay = (Button) findViewById(R.id.btnAlipay);

		mBtnBack.setOnClickListener(this);
		mBtnWeixinPay.setOnClickListener(this);
		mBtnAlipay.setOnClickListener(this);

		// mPayState is a bit mask and each button is shown only when its own flag is fully set, so
		// a state holding both flags shows both buttons and a state of zero hides both.
		boolean isSupportWeixinPay = (mPayState & Constants.PAY_STATE_WEIXIN) == Constants.PAY_STATE_WEIXIN;
		boolean isSupportAlipay = (mPayState & Constants.PAY_STATE_ALIPAY) == Constants.PAY_STATE_ALIPAY;
		mBtnWeixinPay.setVisibility(isSupportWeixinPay ? View.VISIBLE : View.GONE);
		mBtnAlipay.setVisibility(isSupportAlipay ? View.VISIBLE : View.GONE);

		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("extra_title");
			mDescription = intent.getStringExtra("extra_description");
			boolean editable = intent.getBooleanExtra("extra_editable", false);
			// The amount defaults to 0 when the extra is missing and is shown through
			// String.valueOf, so 5 appears as 5.0; editable decides whether the user may change
			// it.
			double money = intent.getDoubleExtra("extra_money", 0);
			mTextTitle.setText(mTitle);
			mEditMoney.setEnabled(editable);
			mEditMoney.setText(String.valueOf(money));
			mEditMoney.requestFocus();
		}
	}

	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnWeixinPay) {
			bmobPay(false);
		} else if (v == mBtnAlipay) {
			bmobPay(true);
		}
	}

	protected void bmobPay(boolean isAlipay) {
		if (isAlipay) {
			boolean installed = NormalUtils.checkPackageInstalled(this, "com.eg.android.AlipayGphone", true);
			if (!installed) {
				toast(R.string.please_install_alipay);
				return;
			}
		} else {
			boolean installed = NormalUtils.checkPackageInstalled(this, "com.tencent.mm", true);
			if (!installed) {
				toast(R.string.please_install_weixin);
				return;
			}
			// The non-Alipay path also needs the cn.bmob.knowledge package at mPayPluginVersion;
			// the dialog text separates an outdated install from no install at all.
			boolean isUpdate = BP.isAppUpToDate(getBaseContext(), "cn.bmob.knowledge", mPayPluginVersion);
			if (!isUpdate) {
				boolean exists = NormalUtils.checkPackageInstalled(this, "cn.bmob.knowledge", false);
				if (exists) {
					displayInstallPayPluginDialog(R.string.not_new_version_plugin);
				} else {
					displayInstallPayPluginDialog(R.string.not_install_plugin);
				}
				return;
			}
		}
		// An empty field leaves money at 0, which then fails the minimum check instead of reaching
		// the payment call.
		double money = 0;
		String price = mEditMoney.getText().toString();
		if (!TextUtils.isEmpty(price)) {
			money = Double.parseDouble(price);
		}
		if (money < Constants.MIN_REWARD_MONEY) {
			toast(getString(R.string.pay_minimum_amount, String.valueOf(Constants.MIN_REWARD_MONEY)));
		} else if (money > Constants.MAX_REWARD_MONEY) {
			toast(getString(R.string.pay_maximum_amount, String.valueOf(Constants.MAX_REWARD_MONEY)));
		} else {
			String orderId = getOrderId();
			String subject = mTitle;
			String body = mDescription;
			String channel = NormalUtils.getChannel(getBaseContext());
			// An empty channel is stored as the literal unknow, so the order always carries a
			// channel value.
			if (TextUtils.isEmpty(channel)) {
				channel = "unknow";
			}
			User user = User.getCurrentUser(User.class);
			String payType = getString(isAlipay ? R.string.alipay_pay_label : R.string.weixin_pay_label);
			// mOrderForm must exist before BP.pay is called, because orderId and the other
			// listener methods skip their work while it is null; it starts unpaid and unavailable.
			mOrderForm = new OrderForm(user, orderId, null, subject, body, false, payType, channel, false, money);
			startBmobPay();
			BP.pay(subject, body, money, isAlipay, mPListener);
		}
	}

	private void doneOrder() {
		setResult(RESULT_OK);
		finish();
	}
}
