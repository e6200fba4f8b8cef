/*
 * Shows the compatibility result for a pair of constellations that arrives as two intent extras.
 * open() stores the pair under "extra_man" and "extra_woman", and onCreate reads it back and
 * starts LoadDataTask. The task opens the shared database on the main thread, reads the first
 * matching row in the background, and closes the database when the result comes back.
 * onPostExecute then either fills the group with label and value rows or shows the no-data text.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationMatchData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DatabaseManager;

public class ConstellationMatchResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared manager; each load opens it in onPreExecute and closes it in onPostExecute, so the
	 * query runs between those two calls.
	 */
	private DatabaseManager mDatabaseManager = null;
	private String mManConstellation = null;
	private String mWomanConstellation = null;

	private View mProgress;
	private ImageButton mBtnBack;
	private LinearLayout mGroupConstellation;
	private TextView mTextTitle, mTextEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_match_result);

		mProgress = findViewById(R.id.progress);
		mGroupConstellation = (LinearLayout) findViewById(R.id.groupConstellation);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);

		mBtnBack.setOnClickListener(this);
		mDatabaseManager = DatabaseManager.getInstance(ConstellationMatchResultActivity.this);

		// Without an intent the screen closes. Otherwise the title is a generic string until a
		// loaded result replaces it with the formatted pair.
		Intent intent = getIntent();
		if (intent != null) {
			mManConstellation = intent.getStringExtra("extra_man");
			mWomanConstellation = intent.getStringExtra("extra_woman");

			mTextTitle.setText(R.string.constellation_match_title);

			loadData();
		} else {
			finish();
		}
	}

	/**
	 * Both extras must be non-null. If either is missing, no task starts and the views keep the
	 * visibility the layout gives them.
	 */
	private void loadData() {
		if (mManConstellation != null && mWomanConstellation != null) {
			new LoadDataTask().execute(mManConstellation, mWomanConstellation);
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		}
	}

	private class LoadDataTask extends AbstractAsyncTask<String, ConstellationMatchData> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			mTextEmpty.setVisibility(View.GONE);
			mGroupConstellation.setVisibility(View.GONE);

			mDatabaseManager.openDatabase();
		}

		@Override
		protected ConstellationMatchData doInBackground(String... params) {
			ConstellationMatchData data = null;

			// Needs at least two values, man first and woman second; fewer leaves data null, which
			// leads to the no-data text.
			if (params != null && params.length > 1) {
				String man = params[0];
				String woman = params[1];

				Cursor cursor = null;
				try {
					cursor = mDatabaseManager.getConstellationMatch(man, woman);
					// Only the first row is used; an empty cursor makes moveToFirst false and data
					// stays null.
					if (cursor != null && cursor.moveToFirst()) {
						data = new ConstellationMatchData(cursor);
						data.translate(getBaseContext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, so the cursor is closed even after an exception.
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(ConstellationMatchData data) {
			super.onPostExecute(data);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			mDatabaseManager.closeDatabase();

			// Cleared before adding, so a second load does not stack rows under the first.
			mGroupConstellation.removeAllViews();
			if (data != null) {
				String title = getString(R.string.constellation_match_title_format, data.getMan(), data.getWoman());
				mTextTitle.setText(title);

				// Rows are appended in a fixed order: index, scale, love and time ratings, result,
				// then advice and attention as vertical items.
				String label = getString(R.string.constellation_match_index);
				// The match index is a number and is turned into text for the row.
				String value = String.valueOf(data.getMatchIndex());
				View itemView = createHorizontalItem(mGroupConstellation, label, value, false);
				mGroupConstellation.addView(itemView);

				label = getString(R.string.constellation_match_scale);
				value = data.getMatchScale();
				itemView = createHorizontalItem(mGroupConstellation, label, value, false);
				mGroupConstellation.addView(itemView);

				label = getString(R.string.constellation_match_love_index);
				int star = data.getLoveIndex();
				itemView = createRatingItem(mGroupConstellation, label, star, false);
				mGroupConstellation.addView(itemView);

				label = getString(R.string.constellation_match_time_index);
				star = data.getTimeIndex();
				itemView = createRatingItem(mGroupConstellation, label, star, false);
				mGroupConstellation.addView(itemView);

				label = getString(R.string.constellation_match_result);
				value = data.getResult();
				itemView = createHorizontalItem(mGroupConstellation, label, value, false);
				mGroupConstellation.addView(itemView);

				label = getString(R.string.constellation_match_love_advise);
				value = data.getLoveAdvise();
				itemView = createVerticalItem(mGroupConstellation, label, value, false);
				mGroupConstellation.addView(itemView);

				label = getString(R.string.constellation_match_attention);
				value = data.getAttention();
				itemView = createVerticalItem(mGroupConstellation, label, value, false);
				mGroupConstellation.addView(itemView);

				mTextEmpty.setVisibility(View.GONE);
				mGroupConstellation.setVisibility(View.VISIBLE);
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mGroupConstellation.setVisibility(View.GONE);
				mTextEmpty.setText(R.string.no_data);
			}
		}
	}

	/**
	 * These extra keys must stay identical to the ones read in onCreate, or the activity gets
	 * nulls and loads nothing.
	 */
	public static void open(Context context, String man, String woman) {
		Intent intent = new Intent(context, ConstellationMatchResultActivity.class);
		intent.putExtra("extra_man", man);
		intent.putExtra("extra_woman", woman);
		context.startActivity(intent);
	}

}
