/*
 * Lists how one chosen constellation matches the others, using rows read from the database.
 * LoadDataTask opens the database before its background query and closes it after posting. Rows
 * whose man value equals the chosen one become the shown results; the rest go into mOtherData so
 * that each result can find its reverse pairing with man and woman swapped. The post step rebuilds
 * mGroupResult from scratch, one block per result, ending with up to two shortened advice entries
 * whose trailing label opens ConstellationMatchResultActivity for that pairing. mOtherData is
 * filled on the background thread and read on the UI thread after the task ends.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.ConstellationMatchData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class ConstellationFastMatchActivity extends DiscoverBaseActivity implements View.OnClickListener {
	private Spinner mSpinnerConstellation;
	private Button mBtnSearch;
	private ImageButton mBtnBack;
	private LinearLayout mGroupResult;
	private TextView mTextTitle;
	private View mProgress;
	private ScrollView mScrollView;

	/**
	 * Its values, not its display options, are what the query and the row comparisons use.
	 */
	private StringArrayAdapter mManAdapter;

	private DatabaseManager mDatabaseManager;

	/**
	 * Holds the rows of the last query whose man value differs from the chosen one. It is cleared
	 * and refilled on each load and cleared again in onDestroy.
	 */
	private ArrayList<ConstellationMatchData> mOtherData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_fast_match);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);
		mGroupResult = (LinearLayout) findViewById(R.id.groupResult);
		mProgress = findViewById(R.id.progress);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		mDatabaseManager = DatabaseManager.getInstance(this);

		initData();
		loadData();
	}

	private void initData() {
		final Resources res = getResources();
		String[] options = res.getStringArray(R.array.constellation_options);
		String[] values = res.getStringArray(R.array.constellation_values);
		mManAdapter = new StringArrayAdapter(this, options, values);
		mSpinnerConstellation.setAdapter(mManAdapter);
	}

	private void loadData() {
		int pos = mSpinnerConstellation.getSelectedItemPosition();
		if (mManAdapter != null) {
			// Sends the value string for the position, which is later compared with
			// ConstellationMatchData.getMan().
			String man = mManAdapter.getValue(pos);
			new LoadDataTask().execute(man);
		}
	}

	/**
	 * Searches mOtherData linearly for a row with exactly this man and woman and skips null
	 * entries. Returns null when mOtherData is null or nothing matches. The man argument must be
	 * non-null because equals is called on it, and woman must be non-null when a row's man
	 * matches.
	 */
	private ConstellationMatchData getConstellationMatchData(String man, String woman) {
		if (mOtherData != null) {
			Iterator<ConstellationMatchData> iterator = mOtherData.iterator();
			ConstellationMatchData data = null;
			while (iterator.hasNext()) {
				data = iterator.next();
				if (data != null && man.equals(data.getMan()) && woman.equals(data.getWoman())) {
					return data;
				}
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOtherData != null) {
			mOtherData.clear();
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

	private class LoadDataTask extends AbstractAsyncTask<String, ArrayList<ConstellationMatchData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mGroupResult.setVisibility(View.GONE);
			// Opened here on the UI thread and closed in onPostExecute, so each open is paired
			// with a close once the task finishes.
			mDatabaseManager.openDatabase();
		}

		@Override
		protected ArrayList<ConstellationMatchData> doInBackground(String... arg) {
			if (arg != null && arg.length > 0) {
				String man = arg[0];
				ArrayList<ConstellationMatchData> result = null;
				Cursor cursor = null;
				try {
					result = new ArrayList<ConstellationMatchData>();
					// Reuses the list and drops the rows of the previous search before new ones
					// are added.
					if (mOtherData == null) {
						mOtherData = new ArrayList<ConstellationMatchData>();
					} else {
						mOtherData.clear();
					}
					cursor = mDatabaseManager.getConstellationMatch(man);
					if (cursor != null) {
						ConstellationMatchData data = null;
						while (cursor.moveToNext()) {
							data = new ConstellationMatchData(cursor);
							data.translate(getBaseContext());
							// Splits rows by owner: the chosen sign's own pairings are shown, and
							// all others are kept only for reverse lookups.
							if (man.equals(data.getMan())) {
								result.add(data);
							} else {
								mOtherData.add(data);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return result;
			} else {
				// A null result makes onPostExecute hide the group.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ConstellationMatchData> result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			mDatabaseManager.closeDatabase();
			// Clears the previous search's views and scrolls to the top before the new list is
			// built.
			mGroupResult.removeAllViews();
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (result != null && result.size() > 0) {
				// Advice longer than 50 characters is cut to its first 50 plus the
				// more_detail_point text. For example, 80 characters of advice show as 50 plus
				// that suffix, while 30 characters are kept whole.
				final int MAX_ADVICE = 50;
				int size = result.size();
				for (int i = 0; i < size; i++) {
					ConstellationMatchData data = result.get(i);
					if (data != null) {
						String man = data.getMan();
						String woman = data.getWoman();
						String title = getString(R.string.constellation_fast_match_title_format, man, woman);
						View view = createHorizontalItem(mGroupResult, title, null, false);
						mGroupResult.addView(view);

						title = getString(R.string.constellation_match_index);
						String value = data.getMatchIndex() + " " + data.getResult();
						view = createHorizontalItem(mGroupResult, title, value, false);
						mGroupResult.addView(view);

						title = getString(R.string.constellation_match_scale);
						String scale = data.getMatchScale();
						view = createHorizontalItem(mGroupResult, title, scale, false);
						mGroupResult.addView(view);

						title = getString(R.string.constellation_match_love_index);
						int rating = data.getLoveIndex();
						view = createRatingItem(mGroupResult, title, rating, false);
						mGroupResult.addView(view);

						title = getString(R.string.constellation_match_time_index);
						rating = data.getTimeIndex();
						view = createRatingItem(mGroupResult, title, rating, false);
						mGroupResult.addView(view);

						String detailedString = getString(R.string.match_detailed);

						// The forward entry takes its advice from this row, and its click opens
						// the result for (man, woman).
						title = getString(R.string.constellation_match1, man, woman);
						String content = data.getLoveAdvise();
						if (content != null) {
							if (content.length() > MAX_ADVICE) {
								content = content.substring(0, MAX_ADVICE) + getString(R.string.more_detail_point);
							}
						}
						if (content != null) {
							value = content + detailedString;
							// The span from content.length() to value.length() covers only the
							// appended "detailed" text. For example, 53 characters of content plus
							// 4 characters of label gives the span 53 to 57.
							view = createVerticalItem(mGroupResult, title, value, content.length(),
									value.length(), new MatchOnClickListener(man, woman), -1, false);
							mGroupResult.addView(view);
						}

						// Looks up the pairing with roles swapped. When the chosen sign is paired
						// with itself, that row has man equal to the chosen value, so it went into
						// result rather than mOtherData; the lookup then returns null and this
						// entry is skipped.
						ConstellationMatchData reverseData = getConstellationMatchData(woman, man);
						title = getString(R.string.constellation_match2, man, woman);
						content = null;
						if (reverseData != null) {
							content = reverseData.getLoveAdvise();
						}
						if (content != null) {
							if (content.length() > MAX_ADVICE) {
								content = content.substring(0, MAX_ADVICE) + getString(R.string.more_detail_point);
							}
						}
						if (content != null) {
							value = content + detailedString;
							view = createVerticalItem(mGroupResult, title, value, content.length(),
									value.length(), new MatchOnClickListener(woman, man), -1, false);
							mGroupResult.addView(view);
						}

						// Adds a separator between blocks but none after the last one.
						if (i < size - 1) {
							view = createHorizontalLine(mGroupResult);
							mGroupResult.addView(view);
						}
					}
				}
				mGroupResult.setVisibility(View.VISIBLE);
			} else {
				mGroupResult.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Remembers one man and woman pair and opens ConstellationMatchResultActivity with it when its
	 * view is clicked.
	 */
	private final class MatchOnClickListener implements View.OnClickListener {
		private String man;
		private String woman;

		public MatchOnClickListener(String man, String woman) {
			this.man = man;
			this.woman = woman;
		}

		@Override
		public void onClick(View v) {
			ConstellationMatchResultActivity.open(ConstellationFastMatchActivity.this, man, woman);
		}
	}
}
