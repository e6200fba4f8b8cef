/*
 * Lets the user pick a constellation and a zodiac sign from two spinners and shows the stored text
 * for that pair in a WebView. Nothing is queried on create; the search button calls loadData,
 * which passes the two spinner positions to LoadDataTask. Like the other loaders, the task opens
 * the database before the background query, builds a ConstellationZodiacData from the first row
 * and closes the database in onPostExecute. The WebView text zoom comes from the configured size
 * index; mCallback applies it again after the size dialog closes.
 */
package net.cybelia.star.activity;

import android.content.Context;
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
import net.cybelia.star.data.ConstellationZodiacData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class ConstellationZodiacActivity extends DiscoverBaseActivity implements View.OnClickListener {

	private DatabaseManager mDatabaseManager = null;
	private StringArrayAdapter mZodiacAdapter, mConstellationAdapter;
	/**
	 * Zoom percentages, looked up by the text-size index saved in mConfig; that index must lie
	 * inside this array.
	 */
	private int[] mContentTextSizeValues;

	private View mProgress;
	private ImageButton mBtnBack, mBtnRight;
	private WebView mWebContent;
	private Button mBtnSearch;
	private Spinner mSpinnerZodiac, mSpinnerConstellation;
	private TextView mTextTitle, mTextEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_zodiac);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);

		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mDatabaseManager = DatabaseManager.getInstance(ConstellationZodiacActivity.this);
		// mTitle comes from the parent activity.
		mTextTitle.setText(mTitle);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();
		// Applies the saved text size before any content is loaded.
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		// Only the spinners are filled here; the first query waits for the search button.
		initData();
	}

	private void initData() {
		Resources resources = getResources();
		String[] constellationTexts = resources.getStringArray(R.array.constellation_options);
		String[] constellationValues = resources.getStringArray(R.array.constellation_values);
		String[] zodiacTexts = resources.getStringArray(R.array.zodiac_options);
		String[] zodiacValues = resources.getStringArray(R.array.zodiac_values);

		// Each adapter pairs display texts with a values array of the same order.
		mConstellationAdapter = new StringArrayAdapter(ConstellationZodiacActivity.this, constellationTexts, constellationValues);
		mZodiacAdapter = new StringArrayAdapter(ConstellationZodiacActivity.this, zodiacTexts, zodiacValues);

		mSpinnerConstellation.setAdapter(mConstellationAdapter);
		mSpinnerZodiac.setAdapter(mZodiacAdapter);
	}

	/**
	 * Requires initData to have run. Spinner positions are passed as they are, and the values
	 * arrays are not consulted here.
	 */
	private void loadData() {
		if (mConstellationAdapter != null && mZodiacAdapter != null) {
			// getSelectedItemPosition gives -1 when nothing is selected, and that value would go
			// straight into the query.
			int constellationPosition = mSpinnerConstellation.getSelectedItemPosition();
			int zodiacPosition = mSpinnerZodiac.getSelectedItemPosition();
			new LoadDataTask().execute(constellationPosition, zodiacPosition);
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

	private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationZodiacData> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			mTextEmpty.setVisibility(View.GONE);
			mWebContent.setVisibility(View.GONE);

			mDatabaseManager.openDatabase();
		}

		@Override
		protected ConstellationZodiacData doInBackground(Integer... params) {
			ConstellationZodiacData data = null;

			// Order matters: constellation position first, then zodiac position.
			if (params != null && params.length > 1) {
				int constellationPosition = params[0];
				int zodiacPosition = params[1];

				Cursor cursor = null;
				try {
					cursor = mDatabaseManager.getConstellationZodiac(constellationPosition, zodiacPosition);
					if (cursor != null && cursor.moveToFirst()) {
						data = new ConstellationZodiacData(cursor);
						data.translate(getBaseContext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(ConstellationZodiacData data) {
			super.onPostExecute(data);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// Matches the openDatabase call in onPreExecute, for both the found and not-found
			// results.
			mDatabaseManager.closeDatabase();

			if (data != null) {
				// loadWeb comes from the parent activity and renders the stored result text in the
				// WebView.
				loadWeb(mWebContent, data.getResult());
				mTextEmpty.setVisibility(View.GONE);
				mWebContent.setVisibility(View.VISIBLE);
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mWebContent.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	/**
	 * Runs after the size dialog; it reads the index again so the WebView follows the new choice
	 * without reloading.
	 */
	private Callback mCallback = new Callback() {
		@Override
		public void callback() {
			int index = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
		}
	};
}
