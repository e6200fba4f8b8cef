/*
 * Fetches a result for a mobile number: the user types a number or picks one from contacts,
 * loadData validates it, and LoadDataTask fetches HTML through ConstellationUtils.getPhoneResult,
 * restyles it and shows it in a WebView. Picking a contact goes through a READ_CONTACTS permission
 * flow built from two PermissionUtils callbacks and the dialog listeners. The pick then returns
 * through onActivityResult and getContactPhone into the phone field. The right title button opens
 * a text size dialog whose choice is applied as WebView text zoom from the
 * content_text_size_values array. mTextEmpty and mWebContent are toggled so that at most one of
 * them is visible at a time.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.PermissionUtils;
import net.cybelia.star.util.TranslateUtils;
import net.cybelia.star.util.UserUtils;

public class PhoneLuckActivity extends DiscoverBaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to requestMorePermissions and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int PERMISSION_REQUEST_CODE = 8;
	public static final String[] PERMISSIONS = new String[] {
			Manifest.permission.READ_CONTACTS
	};

	private View mProgress;
	private TextView mTextEmpty;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private Button mBtnSearch;
	private ImageButton mBtnContacts;
	private EditText mEditPhone;
	private WebView mWebContent;
	private int[] mContentTextSizeValues;
	/**
	 * Used on the button press, before any request is made: a refusal marked do-not-ask goes
	 * straight to requestMorePermissions, while a plain refusal first shows the allow dialog.
	 */
	private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

		@Override
		public void onHasPermission() {
			openContacts();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permissions) {
			String message = PermissionUtils.getAllowFunctionPermissionMessage(getBaseContext(), permissions);
			if (message != null) {
				showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {
			PermissionUtils.requestMorePermissions(PhoneLuckActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};
	/**
	 * Used after the permission request returns; unlike the check callback, a refusal marked
	 * do-not-ask shows the dialog that leads to the app settings.
	 */
	private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

		@Override
		public void onHasPermission() {
			openContacts();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permissions) {
			String message = PermissionUtils.getAllowFunctionPermissionMessage(getBaseContext(), permissions);
			if (message != null) {
				showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {
			String message = PermissionUtils.getOpenFunctionPermissionMessage(getBaseContext(), permissions);
			if (message != null) {
				showPermissionsDialog(message, R.string.open_permission, mOpenListener);
			}
		}
	};

	private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			PermissionUtils.requestMorePermissions(PhoneLuckActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};
	private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			PermissionUtils.openAppSetting(PhoneLuckActivity.this);
		}
	};
	private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_luck);
		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mEditPhone = (EditText) findViewById(R.id.editPhone);
		mBtnContacts = (ImageButton) findViewById(R.id.btnContacts);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnContacts.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		// The saved index picks the zoom percentage from the array, so the stored index must stay
		// within the array's length; the same lookup runs again in mCallback after the size
		// dialog.
		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
		mTextTitle.setText(mTitle);
	}

	/**
	 * Checks run in order: network first, then an empty field, then UserUtils.isMobile; only a
	 * number that passes all three hides the keyboard and starts LoadDataTask with that number as
	 * its single parameter.
	 */
	private void loadData() {
		if (NetworkUtils.isConnected(getBaseContext())) {
			String phone = mEditPhone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				displayInputError(mEditPhone, R.string.empty_error_label);
			} else {
				if (!UserUtils.isMobile(phone)) {
					displayInputError(mEditPhone, R.string.mobile_format_error_label);
				} else {
					hiddenInputMethod();
					new LoadDataTask().execute(phone);
				}
			}
		} else {
			// Without a network, any earlier result is hidden and the empty text shows the
			// no-network message instead.
			mTextEmpty.setVisibility(View.VISIBLE);
			mWebContent.setVisibility(View.GONE);
			mTextEmpty.setText(R.string.no_network);
		}
	}

	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		} else if (mBtnContacts == v) {
			// When canMakeSmores returns true, the runtime permission check runs first; otherwise
			// contacts open directly.
			if (PermissionUtils.canMakeSmores()) {
				PermissionUtils.checkMorePermissions(this, PERMISSIONS, mCheckPermissionCheckCallBack);
			} else {
				openContacts();
			}
		} else if (mBtnRight == v) {
			displayContentTextSizeOptionsDialog(mCallback);
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Other request codes are ignored; the result is read again through PermissionUtils rather
		// than from grantResults.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, mRequestPermissionCheckCallBack);
		}
	}

	private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

		public void callback() {
			int index = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
		}
	};

	private void showPermissionsDialog(String message, int resId, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setDialogTitle(R.string.request_permission_title).setDialogMessage(message)
				.setButton1(R.string.cancel_permission, mCancelListener).setButton2(resId, listener)
				.setDialogCancelable(false).show();
	}

	private void openContacts() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// The start is wrapped because a missing handler for ACTION_PICK on contacts surfaces as
		// an exception, which becomes the open-failure toast.
		try {
			startActivityForResult(intent, Constants.REQUEST_PICKER_CONTACT);
		} catch (Exception e) {
			e.printStackTrace();
			toast(R.string.open_failure);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick under REQUEST_PICKER_CONTACT is handled; the chosen contact is
		// queried by its URI and only the first row is read.
		if (requestCode == Constants.REQUEST_PICKER_CONTACT && resultCode == RESULT_OK) {
			Uri contactUri = data.getData();
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(contactUri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String phone = getContactPhone(cursor);
					// The number passes through formatMobile before use; if that yields an empty
					// string the user gets no_phone_number instead of a blank field, and otherwise
					// the cursor moves to the end so typing continues after the number.
					phone = NormalUtils.formatMobile(phone);
					if (!TextUtils.isEmpty(phone)) {
						mEditPhone.setText(phone);
						mEditPhone.setSelection(phone.length());
					} else {
						toast(R.string.no_phone_number);
					}
				}
			} catch (Exception e) {
				// Any failure during the query is only printed; the finally block closes the
				// contact cursor either way.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns an empty string when HAS_PHONE_NUMBER is 0; otherwise it queries the phone table by
	 * CONTACT_ID and walks every row, overwriting phone each time, so a contact with numbers A
	 * then B yields B.
	 */
	private String getContactPhone(Cursor cursor) {
		int index = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int hasPhone = cursor.getInt(index);
		String phone = "";
		if (hasPhone > 0) {
			index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String id = cursor.getString(index);
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					phone = phones.getString(index);
					phones.moveToNext();
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return phone;
	}

	/**
	 * onPreExecute hides both content views and shows the spinner, doInBackground returns restyled
	 * HTML or null, and onPostExecute shows the WebView for non-empty text and the no-data message
	 * otherwise.
	 */
	private class LoadDataTask extends AbstractAsyncTask<String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mWebContent.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			if (params != null && params.length > 0) {
				String content = ConstellationUtils.getPhoneResult(params[0]);
				if (content != null) {
					// Strips ul tags, turns each clear li into a paragraph and wraps h5 and label
					// text in a colored span, so <li class="clear ">x</li> becomes <p>x</p> and
					// <h5>y</h5> becomes a span holding y.
					content = content.replaceAll("<ul >|</ul>", "").replaceAll("<li class=\"clear \">", "<p>")
							.replaceAll("</li>", "</p>").replaceAll("<h5>|<label>", "<span style='color: #f93967;'>")
							.replaceAll("</h5>|</label>", "</span>");
					content = TranslateUtils.translate(getBaseContext(), content);
				}
				return content;
			}
			// A null from a missing parameter or a failed fetch ends in the no-data message in
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(result)) {
				loadWeb(mWebContent, result);
				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebContent.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}
}
