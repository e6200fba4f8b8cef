/*
 * Lets the user pick a zodiac sign and a blood type from two spinners; on search, a background
 * task looks up the matching database row and shows its text in a WebView, or a no-data message
 * when nothing is found. onCreate binds the views, applies the stored text zoom and fills the
 * spinners, and onClick sends back, search and text-size taps to their handlers. LoadDataTask
 * opens the database before the query and closes it once the result arrives, so each search opens
 * and closes it once. The text-size dialog's callback reapplies the zoom from the saved index
 * without reloading the content.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.ZodiacBloodData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class ZodiacBloodActivity extends DiscoverBaseActivity implements View.OnClickListener {

	private DatabaseManager mDatabaseManager;

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private Spinner mSpinnerZodiac;
	private Spinner mSpinnerBlood;
	private TextView mTextEmpty;
	private Button mBtnSearch;
	private StringArrayAdapter mZodiacAdapter;
	private StringArrayAdapter mBloodAdapter;
	private View mProgress;

	private WebView mWebContent;

	/**
	 * Zoom percentages from a resource array; the index kept in the config selects one, so that
	 * index has to stay within this array's length.
	 */
	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zodiac_blood);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
		mSpinnerBlood = (Spinner) findViewById(R.id.spinnerBlood);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		mDatabaseManager = DatabaseManager.getInstance(this);

		mTextTitle.setText(mTitle);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();

		// The stored index picks an entry by position, for example index 2 applies the third value
		// of the array as the WebView text zoom.
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		initData();
	}

	/**
	 * Each adapter pairs display labels with values, but only the selected positions are later
	 * sent to the query.
	 */
	private void initData() {
		Resources res = getResources();
		String[] zodiacOptions = res.getStringArray(R.array.zodiac_options);
		String[] zodiacValues = res.getStringArray(R.array.zodiac_values);
		String[] bloodOptions = res.getStringArray(R.array.blood_options);
		String[] bloodValues = res.getStringArray(R.array.blood_values);

		mZodiacAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
		mBloodAdapter = new StringArrayAdapter(this, bloodOptions, bloodValues);
		mSpinnerZodiac.setAdapter(mZodiacAdapter);
		mSpinnerBlood.setAdapter(mBloodAdapter);
	}

	private void loadData() {
		// The adapters are null only until initData runs, so a search cannot start before the
		// spinners are filled.
		if (mZodiacAdapter != null && mBloodAdapter != null) {
			int zodiacPosition = mSpinnerZodiac.getSelectedItemPosition();
			int bloodPosition = mSpinnerBlood.getSelectedItemPosition();

			// The background task receives the two zero-based spinner positions, zodiac first and
			// blood second, in the order doInBackground reads them.
			new LoadDataTask().execute(zodiacPosition, bloodPosition);
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		} else if (mBtnRight == v) {
			displayContentTextSizeOptionsDialog(mCallback);
		}
	}

	/**
	 * Run by the text-size dialog after a choice; it rereads the index from the config and changes
	 * only the zoom, leaving the loaded page in place.
	 */
	private BaseActivity.Callback mCallback = new Callback() {

		@Override
		public void callback() {
			int index = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
		}
	};

	private class LoadDataTask extends AbstractAsyncTask<Integer, ZodiacBloodData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);

			// Opened on the UI thread before the background query; onPostExecute closes it again
			// whether or not a row was found.
			mDatabaseManager.openDatabase();
		}

		@Override
		protected ZodiacBloodData doInBackground(Integer... params) {
			ZodiacBloodData result = null;
			Cursor cursor = null;
			// Both positions are required; with fewer arguments the result stays null and the
			// no-data text is shown.
			if (params != null && params.length > 1) {
				int zodiac = params[0];
				int blood = params[1];

				try {
					cursor = mDatabaseManager.getZodiacBlood(zodiac, blood);
					// Only the first row is read; an empty cursor leaves the result null.
					if (cursor != null && cursor.moveToFirst()) {
						result = new ZodiacBloodData(cursor);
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
		protected void onPostExecute(ZodiacBloodData result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			mDatabaseManager.closeDatabase();

			// A found row replaces the empty text with the WebView; a null result hides the
			// WebView and sets the no-data string.
			if (result != null) {
				loadWeb(mWebContent, result.getResult());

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
