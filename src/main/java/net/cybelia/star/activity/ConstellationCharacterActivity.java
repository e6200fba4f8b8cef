/*
 * Shows the text for one chosen constellation in a WebView. On create, it reads the saved
 * text-size index and constellation id from mConfig, fills the spinner, and starts loading the
 * selected entry. LoadDataTask maps the spinner position to a Constellation, reads that entry's
 * asset file, translates it and hands the result to loadWeb. If any step yields nothing, the
 * WebView stays hidden. The right toolbar button opens a text-size dialog, and mCallback reapplies
 * the zoom from the same values array.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.TranslateUtils;

public class ConstellationCharacterActivity extends DiscoverBaseActivity implements View.OnClickListener {
	private Spinner mSpinnerConstellation;
	private Button mBtnSearch;
	private WebView mWebContent;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private TextView mTextTitle;
	private View mProgress;

	private StringArrayAdapter mAdapter;

	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_character);
		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		final Resources res = getResources();
		// The stored index is used directly to index this array, so it must lie within
		// content_text_size_values; the same holds in mCallback.
		mContentTextSizeValues = res.getIntArray(R.array.content_text_size_values);
		final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();

		WebSettings settings = mWebContent.getSettings();
		settings.setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);

		initData();
		loadData();
	}

	private void initData() {
		final Resources res = getResources();
		String[] options = res.getStringArray(R.array.constellation_options);
		String[] values = res.getStringArray(R.array.constellation_values);
		mAdapter = new StringArrayAdapter(this, options, values);
		mSpinnerConstellation.setAdapter(mAdapter);

		int constellationId = mConfig.getConstellationId();
		// The stored id is used as a spinner position, so ids must follow the order of
		// constellation_options.
		mSpinnerConstellation.setSelection(constellationId);
	}

	private void loadData() {
		if (mAdapter != null) {
			// The spinner position itself, not the adapter value, is passed on, and doInBackground
			// treats it as the id for getConstellationById.
			new LoadDataTask().execute(mSpinnerConstellation.getSelectedItemPosition());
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
	 * Passed to the text-size dialog; it rereads the stored index and applies the matching zoom,
	 * so the open page follows the new size without reloading.
	 */
	private BaseActivity.Callback mCallback = new BaseActivity.Callback() {
		@Override
		public void callback() {
			final int index = mConfig.getContentTextSizeIndex();
			WebSettings settings = mWebContent.getSettings();
			settings.setTextZoom(mContentTextSizeValues[index]);
		}
	};


	private class LoadDataTask extends AbstractAsyncTask<Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			// Hides the WebView while loading so the page for the previous selection is not left
			// showing.
			mWebContent.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Integer... params) {
			if (params != null && params.length > 0) {
				int id = params[0];
				Constellation constellation = ConstellationUtils.getConstellationById(getBaseContext(), id);
				if (constellation != null) {
					String assetPath = constellation.getCharacter();
					if (assetPath != null) {
						String text = readAsset(assetPath);
						if (!TextUtils.isEmpty(text)) {
							return TranslateUtils.translate(getBaseContext(), text);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// Both a null result and an empty one keep the WebView hidden.
			if (!TextUtils.isEmpty(result)) {
				loadWeb(mWebContent, result);
				mWebContent.setVisibility(View.VISIBLE);
			} else {
				mWebContent.setVisibility(View.GONE);
			}
		}
	}
}
