/*
 * Shows the logged-in Bmob user's profile and lets each field be edited in place. Every field edit
 * builds a fresh User holding only the changed value and calls update with the current user's
 * objectId. On success it posts "event_update_user_data" through EventBus, and onEventMainThread
 * reacts by rerunning initUser to refresh every view. Constellation and zodiac picks arrive as
 * permission-guarded broadcasts handled by mReceiver, which is registered in onCreate and
 * unregistered in onDestroy. A new icon goes through the image selector result, then upload, user
 * update and deletion of the old file, with one progress dialog passed along that chain.
 */
package net.cybelia.star.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import me.nereo.multi_image_selector.MultiImageSelector;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.UserUtils;

/**
 * All clicks are routed through the single onClick below, and the birthday picker reports back
 * through onDateSet.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

	private TextView mTextTitle;
	private TextView mTextNickname;
	private TextView mTextGender;
	private TextView mTextConstellation;
	private TextView mTextZodiac;
	private TextView mTextBirthday;
	private TextView mTextUsername;
	private TextView mTextMobile;
	private TextView mTextEmail;
	private TextView mTextQQ;
	private TextView mTextVip;
	private TextView mTextVipDate;
	private TextView mTextCreateAt;

	/**
	 * Holds the icon URL last shown by initUser and is handed to the preview screen when the
	 * avatar is tapped; it is null when the user has no icon.
	 */
	private String mIconUrl;
	/**
	 * Labels indexed by the stored gender value; initUser bounds-checks the value before indexing.
	 */
	private String[] mGenderOptions;
	/**
	 * Stays -1 until initUser finds a stored value and is passed as the current selection to
	 * pickConstellation. Because initUser only overwrites it for non-null values, an earlier id
	 * survives a refresh that finds none; the same holds for mZodiacId.
	 */
	private int mConstellationId = -1;
	private int mZodiacId = -1;

	private CircleImageView mImageUser;

	private Button mBtnUpdatePassword;
	private Button mBtnLogout;
	private ImageButton mBtnBack;

	private RelativeLayout mGroupUserIcon;
	private RelativeLayout mGroupNickname;
	private RelativeLayout mGroupGender;
	private RelativeLayout mGroupConstellation;
	private RelativeLayout mGroupZodiac;
	private RelativeLayout mGroupBirthday;
	private RelativeLayout mGroupMobile;
	private RelativeLayout mGroupEmail;
	private RelativeLayout mGroupQQ;
	private RelativeLayout mGroupVip;

	/**
	 * Built once in onCreate from the birthday known at that moment; later refreshes through
	 * initUser do not rebuild it.
	 */
	private TimePickerDialog mTimePickerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mTextTitle.setText(R.string.my_info);

		mImageUser = (CircleImageView) findViewById(R.id.imageUser);

		mGroupUserIcon = (RelativeLayout) findViewById(R.id.groupUserIcon);
		mGroupNickname = (RelativeLayout) findViewById(R.id.groupNickname);
		mGroupGender = (RelativeLayout) findViewById(R.id.groupGender);
		mGroupConstellation = (RelativeLayout) findViewById(R.id.groupConstellation);
		mGroupZodiac = (RelativeLayout) findViewById(R.id.groupZodiac);
		mGroupBirthday = (RelativeLayout) findViewById(R.id.groupBirthday);
		mGroupMobile = (RelativeLayout) findViewById(R.id.groupMobile);
		mGroupEmail = (RelativeLayout) findViewById(R.id.groupEmail);
		mGroupQQ = (RelativeLayout) findViewById(R.id.groupQQ);
		mGroupVip = (RelativeLayout) findViewById(R.id.groupVip);

		mTextNickname = (TextView) findViewById(R.id.textNickname);
		mTextGender = (TextView) findViewById(R.id.textGender);
		mTextConstellation = (TextView) findViewById(R.id.textConstellation);
		mTextZodiac = (TextView) findViewById(R.id.textZodiac);
		mTextBirthday = (TextView) findViewById(R.id.textBirthday);
		mTextUsername = (TextView) findViewById(R.id.textUsername);
		mTextMobile = (TextView) findViewById(R.id.textMobile);
		mTextEmail = (TextView) findViewById(R.id.textEmail);
		mTextQQ = (TextView) findViewById(R.id.textQQ);
		mTextVip = (TextView) findViewById(R.id.textVip);
		mTextVipDate = (TextView) findViewById(R.id.textVipDate);
		mTextCreateAt = (TextView) findViewById(R.id.textCreateAt);

		mBtnUpdatePassword = (Button) findViewById(R.id.btnUpdatePassword);
		mBtnLogout = (Button) findViewById(R.id.btnLogout);

		// Must be loaded before initUser runs, because initUser indexes this array to pick the
		// gender label.
		mGenderOptions = getResources().getStringArray(R.array.gender_options);

		mImageUser.setOnClickListener(this);
		mGroupUserIcon.setOnClickListener(this);
		mBtnUpdatePassword.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mGroupNickname.setOnClickListener(this);
		mGroupGender.setOnClickListener(this);
		mGroupConstellation.setOnClickListener(this);
		mGroupZodiac.setOnClickListener(this);
		mGroupBirthday.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mGroupMobile.setOnClickListener(this);
		mGroupEmail.setOnClickListener(this);
		mGroupQQ.setOnClickListener(this);
		mGroupVip.setOnClickListener(this);

		// initUser may call finish when nobody is logged in, but onCreate keeps running, so
		// initTimePickerDialog copes with a null user.
		initUser();
		initTimePickerDialog();

		// The permission argument means only senders holding that permission can reach mReceiver.
		// The null handler makes onReceive run on the main thread, where it is safe to start
		// updates. This registration must stay paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.cybelia.star.action.ACTION_PICK_CONSTELLATION");
		filter.addAction("net.cybelia.star.action.ACTION_PICK_ZODIAC");
		registerReceiver(mReceiver, filter,
				"net.cybelia.star.permission.PERMISSION_UPDATE_DATA", null);
	}

	private void initUser() {
		// The cached login user is read on every call, so a refresh triggered by the update event
		// shows the values the SDK now holds.
		final User user = BmobUser.getCurrentUser(User.class);
		if (UserUtils.isLogin(user)) {

			// A gender of -1 marks it as unset. With a two-entry options array, a stored 1 shows
			// options[1], while -1 or 5 fails the range check and shows the unknown label.
			int gender = -1;
			if (user.getGender() != null) {
				gender = user.getGender();
			}

			mTextNickname.setText(user.getNickname());
			BmobFile icon = user.getIcon();
			String url = icon != null ? icon.getUrl() : null;
			if (gender >= 0 && mGenderOptions.length > gender) {
				mTextGender.setText(mGenderOptions[gender]);
			} else {
				mTextGender.setText(R.string.unknow_label);
			}
			if (user.getConstellation() != null) {
				mConstellationId = user.getConstellation();
			}
			// The id passes through mConfig to get display text, including -1 when nothing was
			// ever stored.
			mTextConstellation.setText(mConfig
					.getConstellationById(mConstellationId));
			if (user.getZodiac() != null) {
				mZodiacId = user.getZodiac();
			}
			mTextZodiac.setText(mConfig.getZodiacById(mZodiacId));

			BmobDate birthday = user.getBirthday();
			if (birthday == null) {
				mTextBirthday.setText(R.string.unknow_label);
			} else {
				mTextBirthday.setText(DateTimeUtils.getDateString(
						getBaseContext(), birthday));
			}
			mTextUsername.setText(user.getUsername());
			mTextMobile.setText(user.getMobilePhoneNumber());
			mTextEmail.setText(user.getEmail());
			mTextQQ.setText(user.getQq());
			mTextCreateAt.setText(user.getCreatedAt());

			// A null deadline means the user never had VIP, so the row is hidden. Otherwise the
			// text depends on whether isVIP still holds, and visibility follows the mDisplayVip
			// flag.
			BmobDate vipDeadline = user.getVipDeadline();
			if (vipDeadline == null) {
				mTextVip.setText(R.string.buy_vip_block_ads);
				mGroupVip.setVisibility(View.GONE);
			} else {
				if (UserUtils.isVIP(user)) {
					mTextVip.setText(R.string.vip_block_ads_date);
				} else {
					mTextVip.setText(R.string.vip_block_ads_overdue);
				}
				mTextVipDate.setText(vipDeadline.getDate());
				mGroupVip.setVisibility(mDisplayVip ? View.VISIBLE : View.GONE);
			}

			mIconUrl = url;
			GlideDisplayUtils.display(getBaseContext(), mImageUser, url,
					R.drawable.ic_user_default, R.drawable.ic_user_default);
		} else {
			// With no logged-in user there is nothing to show, so the screen closes after the
			// toast.
			toast(R.string.no_data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipping this would leave the receiver registered with a context that is already
		// destroyed.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Missing extras default to -1, and any id below 0 is ignored, so a malformed broadcast
	 * triggers no update.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("net.cybelia.star.action.ACTION_PICK_CONSTELLATION".equals(action)) {
				int constellationId = intent.getIntExtra(
						"extra_constellation_id", -1);
				if (constellationId >= 0) {
					updateConstellation(constellationId);
				}
			} else if ("net.cybelia.star.action.ACTION_PICK_ZODIAC".equals(action)) {
				int zodiacId = intent.getIntExtra(
						"extra_zodiac_id", -1);
				if (zodiacId >= 0) {
					updateZodiac(zodiacId);
				}
			}
		}
		
	};

	@Override
	public void onEventMainThread(String event) {
		// Every successful edit in this class posts this event, so one handler keeps all displayed
		// fields in step with the server copy.
		if ("event_update_user_data".equals(event)) {
			initUser();
		}
	}

	/**
	 * Views are matched by identity against the fields set in onCreate. Views that are not listed
	 * fall through without any action.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnUpdatePassword) {
			UpdatePasswordActivity.open(this);
		} else if (v == mBtnLogout) {
			logout();
		} else if (v == mGroupNickname) {
			displayUpdateNick();
		} else if (v == mGroupGender) {
			displayUpdateGender();
		} else if (v == mGroupMobile) {
			displayUpdateMobile();
		} else if (v == mGroupEmail) {
			displayUpdateEmail();
		} else if (v == mGroupUserIcon) {
			final User user = BmobUser.getCurrentUser(User.class);
			// The crop output file name comes from the username. The selector's result comes back
			// in onActivityResult under REQUEST_CODE_CROP_IMAGE.
			String filename = UserUtils.getUserIconName(user.getUsername());
			MultiImageSelector.create().single().cropImage(filename)
					.showCamera(true).start(this, Constants.REQUEST_CODE_CROP_IMAGE);
		} else if (v == mGroupConstellation) {
			pickConstellation(mConstellationId);
		} else if (v == mGroupZodiac) {
			pickZodiac(mZodiacId);
		} else if (v == mGroupVip) {
			VipActivity.open(this);
		} else if (v == mImageUser) {
			PreviewImageActivity.open(this, mIconUrl);
		} else if (v == mGroupQQ) {
			displayUpdateQQ();
		} else if (v == mGroupBirthday) {
			displayUpdateBirthday();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed crop request is handled. Only the first path in the selector's
		// "select_result" list is used, and an empty or absent list is ignored.
		if (requestCode == Constants.REQUEST_CODE_CROP_IMAGE
				&& resultCode == RESULT_OK) {
			ArrayList<String> pathList = data
					.getStringArrayListExtra("select_result");
			if (pathList != null && pathList.size() > 0) {
				String path = pathList.get(0);
				uploadIcon(path);
			}
		}
	}

	/**
	 * The dialog shown here is closed on upload failure right here. On success it is passed along
	 * to updateIcon and deleteOldUserIcon so the final step of the chain closes it.
	 */
	private void uploadIcon(String path) {
		final BmobFile iconFile = new BmobFile(new File(path));
		final CustomDialog dialog = new CustomDialog(this,
				R.string.uploading_icon);
		dialog.show();
		iconFile.uploadblock(new UploadFileListener() {

			@Override
			public void done(BmobException e) {
				if (e == null) {
					updateIcon(dialog, iconFile);
				} else {
					toast(R.string.upload_icon_failure);
					dialog.dismiss();
				}
			}
		});
	}

	private void updateIcon(final CustomDialog dialog, final BmobFile iconFile) {
		final User user = BmobUser.getCurrentUser(User.class);
		BmobFile icon = user.getIcon();
		// The old URL is captured before the update so its file can be removed once the new icon
		// is saved. With no old icon the chain ends at once with a success toast.
		final String oldIconUrl = icon != null ? icon.getUrl() : null;
		User newUser = new User();
		newUser.setIcon(iconFile);
		newUser.update(user.getObjectId(), new UpdateListener() {

			@Override
			public void done(BmobException e) {
				if (e == null) {
					if (!TextUtils.isEmpty(oldIconUrl)) {
						deleteOldUserIcon(dialog, oldIconUrl);
					} else {
						toast(R.string.update_success);
						EventBus.getDefault().post(
								"event_update_user_data");
						dialog.dismiss();
					}
				} else {
					// On failure the new uploaded file is kept and the user record is left
					// unchanged.
					doneBmobException(e);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * The delete result is not inspected: success and failure alike report success, refresh the
	 * views and close the dialog, because the user record already points at the new icon.
	 */
	private void deleteOldUserIcon(final CustomDialog dialog, String iconUrl) {
		BmobFile file = new BmobFile();
		file.setUrl(iconUrl);
		file.delete(new UpdateListener() {

			@Override
			public void done(BmobException e) {
				toast(R.string.update_success);
				EventBus.getDefault()
						.post("event_update_user_data");
				dialog.dismiss();
			}
		});
	}

	private void logout() {
		// The first listener only cancels. The second logs out, posts the update event so
		// listeners can refresh, and closes this screen.
		showDialog(R.string.friend_hint, R.string.logout_account_message,
				R.string.cancel, R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BmobUser.logOut();
						EventBus.getDefault().post(
								"event_update_user_data");
						finish();
					}
				});
	}

	private void displayUpdateNick() {
		// The field is prefilled with the shown nickname and fully selected, so typing replaces
		// it. With setAutoDismiss(false) the dialog stays open until updateNick succeeds, so empty
		// input or a server error lets the user retry.
		final View view = mLayoutInflater.inflate(R.layout.input_layout,
				mGroupNickname, false);
		final EditText editText = (EditText) view
				.findViewById(R.id.editText1);
		String nickname = mTextNickname.getText().toString();
		editText.setHint(R.string.nickname_hint_label);
		if (!TextUtils.isEmpty(nickname)) {
			editText.setText(nickname);
			editText.setSelection(0, nickname.length());
		}

		new AlertDialog.Builder(this).setAutoDismiss(false)
				.setDialogTitle(R.string.update_nickname_lable)
				.setDialogView(view)
				.setButton1(R.string.cancel_lable, null)
				.setButton2(R.string.update_lable, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nick = editText.getText().toString();
						updateNick(dialog, nick);
					}
				}).show();
	}

	private void updateNick(final DialogInterface dialog, String nick) {
		// An empty nickname is rejected locally, and the dialog remains open.
		if (!TextUtils.isEmpty(nick)) {
			final User user = BmobUser.getCurrentUser(User.class);
			User newUser = new User();
			newUser.setNickname(nick);
			// The update carries only the nickname and targets the record with the current user's
			// objectId. The dialog closes only on success.
			newUser.update(user.getObjectId(), new UpdateListener() {

				@Override
				public void done(BmobException e) {
					if (e == null) {
						dialog.dismiss();
						toast(R.string.update_success);
						EventBus.getDefault().post(
								"event_update_user_data");
					} else {
						doneBmobException(e);
					}
				}
			});
		} else {
			toast(R.string.empty_error_label);
		}
	}

	private void displayUpdateGender() {
		final User user = BmobUser.getCurrentUser(User.class);
		// When no gender is stored, the male button is preselected. A stored value other than 0 or
		// 1 leaves both buttons unchecked.
		int genderValue = 1;
		if (user.getGender() != null) {
			genderValue = user.getGender();
		}
		final RadioGroup groupGender = (RadioGroup) mLayoutInflater.inflate(
				R.layout.gender_layout, mGroupGender, false);
		RadioButton radioMale = (RadioButton) groupGender
				.findViewById(R.id.radioMale);
		RadioButton radioFemale = (RadioButton) groupGender
				.findViewById(R.id.radioFemale);
		// 1 = male, 0 = female
		if (genderValue == 1) {
			radioMale.setChecked(true);
		} else if (genderValue == 0) {
			radioFemale.setChecked(true);
		}

		new AlertDialog.Builder(this).setAutoDismiss(false)
				.setDialogTitle(R.string.update_gender_lable)
				.setDialogView(groupGender)
				.setButton1(R.string.cancel_lable, null)
				.setButton2(R.string.update_lable, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With neither button checked the value stays -1, which updateGender
						// rejects with a failure toast.
						int gender = -1;
						switch (groupGender.getCheckedRadioButtonId()) {
						case R.id.radioMale:
							gender = 1;
							break;
						case R.id.radioFemale:
							gender = 0;
							break;
						default:
							break;
						}
						updateGender(dialog, gender);
					}
				}).show();
	}

	private void updateGender(final DialogInterface dialog, int gender) {
		if (gender >= 0) {
			final User user = BmobUser.getCurrentUser(User.class);
			User newUser = new User();
			newUser.setGender(gender);
			newUser.update(user.getObjectId(), new UpdateListener() {

				@Override
				public void done(BmobException e) {
					if (e == null) {
						dialog.dismiss();
						toast(R.string.update_success);
						EventBus.getDefault().post(
								"event_update_user_data");
					} else {
						doneBmobException(e);
					}
				}
			});
		} else {
			toast(R.string.update_failure);
		}
	}

	private void displayUpdateMobile() {
		// This follows the same prefill, select-all and stay-open pattern as the nickname dialog.
		final View view = mLayoutInflater.inflate(R.layout.input_layout,
				mGroupMobile, false);
		final EditText editText = (EditText) view.findViewById(R.id.editText1);
		String mobile = mTextMobile.getText().toString();
		editText.setHint(R.string.mobile_hint_label);
		if (!TextUtils.isEmpty(mobile)) {
			editText.setText(mobile);
			editText.setSelection(0, mobile.length());
		}

		new AlertDialog.Builder(this)
				.setAutoDismiss(false)
				.setDialogTitle(R.string.update_mobile_lable)
				.setDialogView(view)
				.setButton1(R.string.cancel_lable, null)
				.setButton2(R.string.update_lable, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mobile = editText.getText().toString();
						updateMobile(dialog, mobile);
					}
				}).show();
	}

	private void updateMobile(final DialogInterface dialog, String mobile) {
		// The mobile number is checked for emptiness first, then for format with
		// UserUtils.isMobile. Only input that passes both reaches the server.
		if (TextUtils.isEmpty(mobile)) {
			toast(R.string.empty_error_label);
		} else if (!UserUtils.isMobile(mobile)) {
			toast(R.string.mobile_format_error_label);
		} else {
			final User user = BmobUser.getCurrentUser(User.class);
			User newUser = new User();
			newUser.setMobilePhoneNumber(mobile);
			newUser.update(user.getObjectId(), new UpdateListener() {

				@Override
				public void done(BmobException e) {
					if (e == null) {
						dialog.dismiss();
						toast(R.string.update_success);
						EventBus.getDefault().post(
								"event_update_user_data");
					} else {
						doneBmobException(e);
					}
				}
			});
		}
	}

	private void displayUpdateEmail() {
		final View view = mLayoutInflater.inflate(R.layout.input_layout,
				mGroupEmail, false);
		final EditText editText = (EditText) view
				.findViewById(R.id.editText1);
		String email = mTextEmail.getText().toString();
		editText.setHint(R.string.email_hint_label);
		if (!TextUtils.isEmpty(email)) {
			editText.setText(email);
			editText.setSelection(0, email.length());
		}

		new AlertDialog.Builder(this).setAutoDismiss(false)
				.setDialogTitle(R.string.update_email_lable)
				.setDialogView(view)
				.setButton1(R.string.cancel_lable, null)
				.setButton2(R.string.update_lable, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = editText.getText().toString();
						updateEmail(dialog, email);
					}
				}).show();
	}

	private void updateEmail(final DialogInterface dialog, String email) {
		// The same two-stage check applies to email: it must be non-empty, then pass
		// UserUtils.isEmail.
		if (TextUtils.isEmpty(email)) {
			toast(R.string.empty_error_label);
		} else if (!UserUtils.isEmail(email)) {
			toast(R.string.email_format_error_label);
		} else {
			final User user = BmobUser.getCurrentUser(User.class);
			User newUser = new User();
			newUser.setEmail(email);
			newUser.update(user.getObjectId(), new UpdateListener() {

				@Override
				public void done(BmobException e) {
					if (e == null) {
						dialog.dismiss();
						toast(R.string.update_success);
						EventBus.getDefault().post(
								"event_update_user_data");
					} else {
						doneBmobException(e);
					}
				}
			});
		}
	}

	private void displayUpdateQQ() {
		final View view = mLayoutInflater.inflate(R.layout.input_layout,
				mGroupQQ, false);
		final EditText editText = (EditText) view
				.findViewById(R.id.editText1);
		String qq = mTextQQ.getText().toString();
		editText.setHint(R.string.qq_label);
		// A numeric keyboard is requested; the format is still checked in updateQQ.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (!TextUtils.isEmpty(qq)) {
			editText.setText(qq);
			editText.setSelection(0, qq.length());
		}

		new AlertDialog.Builder(this).setAutoDismiss(false)
				.setDialogTitle(R.string.update_qq_lable).setDialogView(view)
				.setButton1(R.string.cancel_lable, null)
				.setButton2(R.string.update_lable, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String qq = editText.getText().toString();
						updateQQ(dialog, qq);
					}
				}).show();
	}
	
	private void displayUpdateBirthday() {
		// The picker is built in onCreate, so this guard only matters if that step did not run.
		if (mTimePickerDialog != null) {
			mTimePickerDialog.show(mFragmentManager, "year_month_day");
		}
	}
	
	private void initTimePickerDialog() {
		User user = BmobUser.getCurrentUser(User.class);
		// The picker starts on the stored birthday, or on today when there is none or no user is
		// logged in.
		BmobDate birthday = user != null ? user.getBirthday() : null;
		long currentMillis = System.currentTimeMillis();
		if (birthday != null) {
			currentMillis = UserUtils.getTimeMillis(birthday);
		}
		
		// The lower bound is 1930-01-01 at 00:00:00 local time and the upper bound is the moment
		// the picker is built, so future dates cannot be chosen.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 1930);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long minMillis = calendar.getTimeInMillis();
		long maxMillis = System.currentTimeMillis();
		mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
			.setTitleString(getString(R.string.picker_date_title))
			.setType(Type.YEAR_MONTH_DAY)
			.setCyclic(false)
			.setMinMillseconds(minMillis)
			.setMaxMillseconds(maxMillis)
			.setCurrentMillseconds(currentMillis)
			.setCallBack(this)
			.build();
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millis) {
		// The chosen date is moved to local midnight before saving; for example 1995-06-15
		// 14:35:20 is stored as 1995-06-15 00:00:00. Milliseconds are not reset.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		User user = BmobUser.getCurrentUser(User.class);
		User newUser = new User();
		newUser.setBirthday(new BmobDate(calendar.getTime()));
		// There is no dialog to close here, and on success the refresh comes only through the
		// posted event.
		newUser.update(user.getObjectId(), new UpdateListener() {

			@Override
			public void done(BmobException e) {
				if (e == null) {
					toast(R.string.update_success);
					EventBus.getDefault().post(
							"event_update_user_data");
				} else {
					doneBmobException(e);
				}
			}
		});
	}

	private void updateQQ(final DialogInterface dialog, String qq) {
		// The QQ value is rejected if empty, then checked for format with UserUtils.isQQ, before
		// any server call.
		if (TextUtils.isEmpty(qq)) {
			toast(R.string.empty_error_label);
		} else if (!UserUtils.isQQ(qq)) {
			toast(R.string.qq_format_error_label);
		} else {
			final User user = BmobUser.getCurrentUser(User.class);
			User newUser = new User();
			newUser.setQq(qq);
			newUser.update(user.getObjectId(), new UpdateListener() {

				@Override
				public void done(BmobException e) {
					if (e == null) {
						dialog.dismiss();
						toast(R.string.update_success);
						EventBus.getDefault().post(
								"event_update_user_data");
					} else {
						doneBmobException(e);
					}
				}
			});
		}
	}

	/**
	 * This is only called from mReceiver with an id of 0 or more. mConstellationId is not changed
	 * here; it is refreshed when the posted event makes initUser run.
	 */
	private void updateConstellation(int constellationId) {
		User user = BmobUser.getCurrentUser(User.class);
		User newUser = new User();
		newUser.setConstellation(constellationId);
		newUser.update(user.getObjectId(), new UpdateListener() {

			@Override
			public void done(BmobException e) {
				if (e == null) {
					toast(R.string.update_success);
					EventBus.getDefault().post(
							"event_update_user_data");
				} else {
					doneBmobException(e);
				}
			}
		});
	}
	
	/**
	 * This mirrors updateConstellation for the zodiac, with mZodiacId refreshed the same way
	 * through initUser.
	 */
	private void updateZodiac(int zodiacId) {
		User user = BmobUser.getCurrentUser(User.class);
		User newUser = new User();
		newUser.setZodiac(zodiacId);
		newUser.update(user.getObjectId(), new UpdateListener() {

			@Override
			public void done(BmobException e) {
				if (e == null) {
					toast(R.string.update_success);
					EventBus.getDefault().post(
							"event_update_user_data");
				} else {
					doneBmobException(e);
				}
			}
		});
	}

	/**
	 * Starts this screen from any context.
	 */
	public static void open(Context context) {
		context.startActivity(new Intent(context, UserActivity.class));
	}

}
