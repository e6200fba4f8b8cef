/*
 * Shows a character description for the zodiac sign chosen in a spinner: the selected position
 * indexes a fixed table of twelve HTML asset files, and a background task reads and translates the
 * chosen file before loading its text into a WebView. onCreate binds the views, applies the stored
 * text zoom, fills the spinner and loads the initially selected sign straight away; later searches
 * repeat the same load for the current selection. The text-size button opens a dialog whose
 * callback reapplies the zoom from the config.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.TranslateUtils;

public class ZodiacCharacterActivity extends DiscoverBaseActivity implements View.OnClickListener {

	/**
	 * Indexed directly by spinner position, from position 0 for mouse.html to position 11 for
	 * pig.html, so the order of these entries lines up with the order of the spinner options.
	 */
	private static final String[] ZODIAC_CHARACTER = {
		"file:///android_asset/character/zodiac/mouse.html",
		"file:///android_asset/character/zodiac/cattle.html",
		"file:///android_asset/character/zodiac/tiger.html",
		"file:///android_asset/character/zodiac/rabbit.html",
		"file:///android_asset/character/zodiac/dragon.html",
		"file:///android_asset/character/zodiac/snake.html",
		"file:///android_asset/character/zodiac/horse.html",
		"file:///android_asset/character/zodiac/sheep.html",
		"file:///android_asset/character/zodiac/monkey.html",
		"file:///android_asset/character/zodiac/chicken.html",
		"file:///android_asset/character/zodiac/dog.html",
		"file:///android_asset/character/zodiac/pig.html"
	};

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private Spinner mSpinnerZodiac;
	private Button mBtnSearch;
	private StringArrayAdapter mAdapter;
	private View mProgress;

	private WebView mWebContent;

	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zodiac_character);

		mProgress = findViewById(R.id.progress);
		mWebContent = (WebView) findViewById(R.id.webContent);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerZodiac = (Spinner) findViewById(R.id.spinnerZodiac);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
		mBtnRight.setVisibility(View.VISIBLE);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();

		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		initData();
		// Runs at once with the spinner's initial selection, so a description is shown before any
		// search tap.
		loadData();
	}

	private void initData() {
		Resources res = getResources();
		String[] options = res.getStringArray(R.array.zodiac_options);
		String[] values = res.getStringArray(R.array.zodiac_values);

		mAdapter = new StringArrayAdapter(this, options, values);
		mSpinnerZodiac.setAdapter(mAdapter);
	}

	/**
	 * The adapter is null only before initData, which guards against loading with an empty
	 * spinner.
	 */
	private void loadData() {
		if (mAdapter != null) {
			int position = mSpinnerZodiac.getSelectedItemPosition();

			new LoadDataTask().execute(position);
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

	private BaseActivity.Callback mCallback = new Callback() {

		@Override
		public void callback() {
			int index = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
		}
	};

	private class LoadDataTask extends AbstractAsyncTask<Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			// The WebView stays hidden while the asset is read and is shown again only if text
			// came back.
			mWebContent.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			if (params != null && params.length > 0) {
				int position = params[0];

				// Positions of 12 or more skip reading, leaving the result null and the WebView
				// hidden.
				if (position < ZODIAC_CHARACTER.length) {
					String url = ZODIAC_CHARACTER[position];
					if (url != null) {
						// The asset is read by its file URL string and the text is then passed
						// through TranslateUtils with the base context before display.
						result = readAsset(url);
						result = TranslateUtils.translate(getBaseContext(), result);
					}
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// Null or empty text only keeps the WebView hidden; this screen has no separate empty
			// message.
			if (!TextUtils.isEmpty(result)) {
				loadWeb(mWebContent, result);
				mWebContent.setVisibility(View.VISIBLE);
			} else {
				mWebContent.setVisibility(View.GONE);
			}

		}

	}
}
