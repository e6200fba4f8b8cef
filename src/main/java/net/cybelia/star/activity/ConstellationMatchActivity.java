/*
 * Lets the user pick two constellations with spinners, or a preset pair from a list, and then
 * opens ConstellationMatchResultActivity with their values. Both spinners use the same options and
 * values arrays but have separate adapters. Each list item's value is a "man,woman" string of
 * spinner positions; these are parsed and then mapped to values through the spinner adapters, just
 * as for the search button.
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

public class ConstellationMatchActivity extends DiscoverBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Spinner mSpinnerMan;
	private Spinner mSpinnerWoman;
	private Button mBtnSearch;
	private ImageButton mBtnBack;
	private ListView mListStar;
	private TextView mTextTitle;

	private StringArrayAdapter mManAdapter;
	private StringArrayAdapter mWomanAdapter;
	private StringArrayAdapter mStarAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_match);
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
		final Resources res = getResources();
		String[] options = res.getStringArray(R.array.constellation_options);
		String[] values = res.getStringArray(R.array.constellation_values);
		mManAdapter = new StringArrayAdapter(this, options, values);
		mWomanAdapter = new StringArrayAdapter(this, options, values);
		mSpinnerMan.setAdapter(mManAdapter);
		mSpinnerWoman.setAdapter(mWomanAdapter);

		String[] starListOptions = res.getStringArray(R.array.constellation_star_list_options);
		String[] starListValues = res.getStringArray(R.array.constellation_star_list_values);
		// This adapter uses a custom item layout, and its values hold two comma-separated spinner
		// positions rather than constellation values.
		mStarAdapter = new StringArrayAdapter(this, starListOptions, starListValues, R.layout.match_data_item,R.id.textTitle);
		mListStar.setAdapter(mStarAdapter);
	}

	private void loadData() {
		int manPosition = mSpinnerMan.getSelectedItemPosition();
		int womanPosition = mSpinnerWoman.getSelectedItemPosition();
		loadData(manPosition, womanPosition);
	}

	/**
	 * Converts positions to values through each spinner's adapter, and opens nothing while either
	 * adapter is null.
	 */
	private void loadData(int manPosition, int womanPosition) {
		if (mManAdapter != null && mWomanAdapter != null) {
			ConstellationMatchResultActivity.open(this, mManAdapter.getValue(manPosition), mWomanAdapter.getValue(womanPosition));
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
				// For example, "3,7" gives positions 3 and 7. A value with no comma is ignored,
				// and any fields after the second are unused.
				String[] values = value.split(",");
				if (values != null && values.length > 1) {
					String manValue = values[0];
					String womanValue = values[1];
					int manPosition = 0;
					int womanPosition = 0;
					// A part that is not all digits leaves its position at 0, so "3,x" opens
					// pairing (3, 0).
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
