/*
 * Shows the compatibility text for a man's and a woman's zodiac value passed as intent extras.
 * open() writes the extras and starts the screen; onCreate reads them and starts LoadDataTask,
 * which opens the database, reads the first matching row, translates it and then closes the
 * database. A found row retitles the screen with the two signs from the result and loads its text
 * into a WebView, while no match shows a no-data message. The text-size button reapplies the zoom
 * from the config through a dialog callback.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.data.ZodiacMatchData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class ZodiacMatchResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private TextView mTextEmpty;
	private View mProgress;

	private WebView mWebContent;

	private int[] mContentTextSizeValues;

	private String mManZodiac;
	private String mWomanZodiac;

	private DatabaseManager mDatabaseManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zodiac_match_result);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();

		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		mBtnBack.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		mDatabaseManager = DatabaseManager.getInstance(this);

		// Without an intent there are no values to query, so the screen finishes at once.
		Intent intent = getIntent();
		if (intent != null) {
			// These keys are the same ones open() writes.
			mManZodiac = intent.getStringExtra("extra_man");
			mWomanZodiac = intent.getStringExtra("extra_woman");

			// A generic title is shown until the loaded result supplies the two sign names.
			mTextTitle.setText(R.string.zodiac_match_title);

			loadData();
		} else {
			finish();
		}
	}

	private void loadData() {
		// If either extra is missing, no task runs and no query is made.
		if (mManZodiac != null && mWomanZodiac != null) {
			new LoadDataTask().execute(mManZodiac, mWomanZodiac);
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnRight == v) {
			displayContentTextSizeOptionsDialog(mCallback);
		}

	}

	private BaseActivity.Callback mCallback = new Callback() {

		@Override
		public void callback() {
			int index = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
		}
	};

	private class LoadDataTask extends AbstractAsyncTask<String, ZodiacMatchData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);

			// Opened on the UI thread before the query and closed in onPostExecute, pairing one
			// open with one close per load.
			mDatabaseManager.openDatabase();
		}

		@Override
		protected ZodiacMatchData doInBackground(String... params) {
			ZodiacMatchData result = null;
			Cursor cursor = null;
			// Both values are required; otherwise the result stays null and the no-data text
			// appears.
			if (params != null && params.length > 1) {
				String man = params[0];
				String woman = params[1];

				try {
					cursor = mDatabaseManager.getZodiacMatch(man, woman);
					// Only the first row is used; an empty cursor leaves the result null.
					if (cursor != null && cursor.moveToFirst()) {
						result = new ZodiacMatchData(cursor);
						result.translate(getBaseContext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed on every path, including after an exception.
					if (cursor != null) {
						cursor.close();
					}
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(ZodiacMatchData result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			mDatabaseManager.closeDatabase();

			if (result != null) {
				// The title is formatted from the names carried by the result rather than from the
				// extras passed in.
				String title = getString(R.string.zodiac_match_title_format, result.getMan(),
						result.getWoman());
				mTextTitle.setText(title);

				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);
				loadWeb(mWebContent, result.getResult());

			} else {
				// With no result the WebView is hidden and the empty text is shown with the
				// no-data string.
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebContent.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}

	}

	/**
	 * Starts the result screen with both values as extras; onCreate reads them back under the same
	 * keys.
	 */
	public static void open(Context context, String man, String woman) {
		Intent intent = new Intent(context, ZodiacMatchResultActivity.class);
		intent.putExtra("extra_man", man);
		intent.putExtra("extra_woman", woman);
		context.startActivity(intent);
	}
}
