/*
 * Collects a man's and a woman's zodiac sign, either from two spinners or from a preset list of
 * pairs, and opens ZodiacMatchResultActivity with the two chosen adapter values. The search button
 * reads the spinner positions, and a list tap parses a position pair from the row's value; both
 * paths go through loadData(int, int), which turns positions into values. No data is loaded here;
 * the lookup happens in the result screen.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;

public class ZodiacMatchActivity extends DiscoverBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private Spinner mSpinnerMan;
	private Spinner mSpinnerWoman;
	private ListView mListStar;
	private Button mBtnSearch;
	private StringArrayAdapter mManAdapter;
	private StringArrayAdapter mWomanAdapter;
	private StringArrayAdapter mStarAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zodiac_match);


		mListStar = (ListView) findViewById(R.id.listStar);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerMan = (Spinner) findViewById(R.id.spinnerMan);
		mSpinnerWoman = (Spinner) findViewById(R.id.spinnerWoman);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mListStar.setOnItemClickListener(this);

		mTextTitle.setText(mTitle);

		initData();
	}

	private void initData() {
		Resources res = getResources();
		String[] zodiacOptions = res.getStringArray(R.array.zodiac_options);
		String[] zodiacValues = res.getStringArray(R.array.zodiac_values);

		mManAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);
		// Each spinner gets its own adapter built from the same label and value arrays.
		mWomanAdapter = new StringArrayAdapter(this, zodiacOptions, zodiacValues);

		mSpinnerMan.setAdapter(mManAdapter);
		mSpinnerWoman.setAdapter(mWomanAdapter);

		String[] starOptions = res.getStringArray(R.array.zodiac_star_list_options);
		String[] starValues = res.getStringArray(R.array.zodiac_star_list_values);

		// The pair list uses its own row layout; each row's value holds two comma-separated
		// positions, man first.
		mStarAdapter = new StringArrayAdapter(this, starOptions, starValues,
				R.layout.match_data_item, R.id.textTitle);

		mListStar.setAdapter(mStarAdapter);

	}

	private void loadData() {
		int manPosition = mSpinnerMan.getSelectedItemPosition();
		int womanPosition = mSpinnerWoman.getSelectedItemPosition();

		loadData(manPosition, womanPosition);
	}

	private void loadData(int manPosition, int womanPosition) {
		if (mManAdapter != null && mWomanAdapter != null) {
			// Positions become the stored values from zodiac_values, and those values are what the
			// result screen passes to the database.
			ZodiacMatchResultActivity.open(this, mManAdapter.getValue(manPosition),
					mWomanAdapter.getValue(womanPosition));
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mStarAdapter != null) {
			String value = mStarAdapter.getValue(position);

			if (value != null) {
				// For example, a value of "3,7" gives manPosition 3 and womanPosition 7 and opens
				// the result for that pair; a part containing any non-digit keeps position 0, and
				// parts past the second are ignored.
				String[] values = value.split(",");
				// A value without a comma yields one part and no result screen is opened.
				if (values != null && values.length > 1) {
					String manValue = values[0];
					String womanValue = values[1];
					int manPosition = 0;
					int womanPosition = 0;

					if (manValue != null && TextUtils.isDigitsOnly(manValue)) {
						manPosition = Integer.parseInt(manValue);
					}

					if (womanValue != null && TextUtils.isDigitsOnly(womanValue)) {
						womanPosition = Integer.parseInt(womanValue);
					}

					loadData(manPosition, womanPosition);
				}
			}
		}
	}
}
