/*
 * Runs a timed number-grid game. LoadDataTask fills a 25-cell GridView either with zeros, which
 * show as blank cells, or with NormalUtils.randomArray(MAX_COUNT), and the player must tap the
 * numbers in ascending order starting from 1. Start calls playGame, which resets mNumber and
 * mCurrentTime, loads a shuffled grid and starts a handler tick that re-posts itself every
 * Constants.SECOND and raises the shown time. A correct tap on MAX_COUNT calls completeGame, which
 * stops the tick, saves a best time through Configuration and opens the result dialog. mStarted is
 * the shared flag that gates the exit and restart confirmations and decides what a wrong tap does.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.MyHandler;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

public class ShureBoxActivity extends DiscoverBaseActivity implements View.OnClickListener {
	private static final String SHUERTE_RULE_URL = "file:///android_asset/help/shure_box_rule.html";

	/**
	 * Message code for the game tick; the handler re-posts it while a round runs, and
	 * completeGame, playGame and onDestroy remove it by this code.
	 */
	private static final int WHAT_PLAY_GAME = 0;
	private ImageButton mBtnBack;
	private GridView mGridPattern;
	private TextView mTextTitle;
	private TextView mTextEmpty;

	private Button mBtnStart;
	private Button mBtnRule;
	private TextView mTextTime;
	private TextView mTextRecordTime;
	private NumberAdapter mAdapter;
	/**
	 * Last correctly tapped cell; a wrong tap during a round re-applies its selected state.
	 */
	private View mSelectedView;
	/**
	 * Next number the player must tap, from 1 up to MAX_COUNT; it never goes above MAX_COUNT
	 * because onItemClick only increments it while it is below.
	 */
	private int mNumber = 1;
	private static final int MAX_COUNT = 25;
	/**
	 * Tick count for the current round, shown by initGameTime and compared with the stored record
	 * in completeGame.
	 */
	private int mCurrentTime = 0;

	private boolean mStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shure_box);

		mGridPattern = (GridView) this.findViewById(R.id.gridPattern);
		mTextTitle = (TextView) this.findViewById(R.id.textTitle);

		mBtnBack = (ImageButton) this.findViewById(R.id.btnBack);
		mTextEmpty = (TextView) this.findViewById(R.id.textEmpty);
		mBtnStart = (Button) this.findViewById(R.id.btnStart);
		mBtnRule = (Button) this.findViewById(R.id.btnRule);
		mTextTime = (TextView) this.findViewById(R.id.textTime);
		mTextRecordTime = (TextView) this.findViewById(R.id.textRecordTime);

		mGridPattern.setOnItemClickListener(mOnItemClickListener);
		mBtnBack.setOnClickListener(this);
		mBtnStart.setOnClickListener(this);
		mBtnRule.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		// Loads a zero-filled grid so the cells show before any round; taps on it never match
		// mNumber, so they only prompt the player to start.
		loadData(false);
		initGameRecordTime();
		initGameTime(mCurrentTime);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData(boolean needArray) {
		new LoadDataTask().execute(needArray);
	}

	private void completeGame() {
		mHandler.removeMessages(WHAT_PLAY_GAME);
		mStarted = false;
		int time = Configuration.getInstance(this.getBaseContext()).getRecordOfShuerte();
		// A stored record of 0 or less counts as no record, so the first finished round is always
		// saved; otherwise only a faster round replaces it, e.g. with record 30 a round of 25
		// saves 25 while a round of 32 keeps 30.
		if (time > mCurrentTime || time <= 0) {
			Configuration.getInstance(this.getBaseContext()).setRecordOfShuerte(mCurrentTime);
			initGameRecordTime();
		}
		displayResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the handler stops posting once the activity is destroyed.
		mHandler.removeMessages(WHAT_PLAY_GAME);
	}

	protected void displayResult() {
		// Reads the record back after completeGame may have replaced it, so a new best shows the
		// same value twice.
		int record = Configuration.getInstance(getBaseContext()).getRecordOfShuerte();
		String message = getString(R.string.shuerte_result_label, String.valueOf(mCurrentTime), String.valueOf(record));
		new AlertDialog.Builder(this).setDialogTitle(R.string.result_label).setDialogMessage(message)
				.setButton2(R.string.restart_label, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						playGame();
					}
				}).setButton1(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadData(false);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						loadData(true);
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Restart has already loaded the new round's grid; otherwise the grid is blank.
						if (!mStarted) {
							loadData(false);
						}
					}
				}).setDialogCancelable(false).show();
	}

	private void playGame() {
		// Clearing the pending tick first stops two tick chains from running after a restart,
		// which would advance the time twice per interval.
		mHandler.removeMessages(WHAT_PLAY_GAME);
		mCurrentTime = 0;
		mNumber = 1;
		loadData(true);
		// mStarted becomes true at once, before LoadDataTask delivers the shuffled grid.
		mStarted = true;
		mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, Constants.SECOND);
	}

	private void initGameTime(int time) {
		String result = getString(R.string.game_time_format, String.valueOf(time));
		mTextTime.setText(result);
	}

	private void initGameRecordTime() {
		String result = getString(R.string.game_record_time_format,
				String.valueOf(Configuration.getInstance(getBaseContext()).getRecordOfShuerte()));
		mTextRecordTime.setText(result);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mAdapter != null) {
				int tappedNumber = mAdapter.get(position);
				// Only a tap on the expected number counts: with mNumber 3, tapping 3 selects that
				// cell and moves on to 4, while tapping 7 goes to the else branch.
				if (mNumber == tappedNumber) {
					if (mNumber < MAX_COUNT) {
						mNumber++;
					}
					view.setSelected(true);
					mSelectedView = view;
					// Completion is tested on the tapped value, so the round ends when MAX_COUNT
					// is tapped as the expected number.
					if (MAX_COUNT == tappedNumber) {
						completeGame();
					}
				} else {
					// Outside a round every tap misses on the blank grid, so the player is
					// prompted to press start.
					if (!mStarted) {
						ShureBoxActivity.this.toast(R.string.please_click_to_start);
					} else {
						if (mSelectedView != null) {
							mSelectedView.setSelected(true);
						}
					}
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			// exitGameDialog returns true only when no round is running; during a round it shows a
			// confirmation whose OK button finishes the activity instead.
			if (exitGameDialog())
				this.finish();
		} else if (mBtnStart == v) {
			// With no round running this starts at once; during a round the confirmation's OK
			// button does the same relabel and playGame.
			if (restartGameDialog()) {
				mBtnStart.setText(R.string.restart_label);
				playGame();
			}
		} else if (mBtnRule == v) {
			BrowserActivity.open(this, null, null, 0, null, SHUERTE_RULE_URL, true, false, true, true);
		}
	}

	@Override
	public void onBackPressed() {
		if (exitGameDialog()) {
			super.onBackPressed();
		}
	}

	private boolean exitGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
					.setDialogMessage(R.string.exit_game_message)
					.setButton2(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ShureBoxActivity.this.finish();
						}
					}).setButton1(R.string.cancel, null).show();
			return false;
		}
		return true;
	}

	private boolean restartGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint)
					.setDialogMessage(R.string.restart_game_message)
					.setButton2(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBtnStart.setText(R.string.restart_label);
							playGame();
						}
					}).setButton1(R.string.cancel, null).show();
			return false;
		}
		return true;
	}

	private class NumberAdapter extends BaseAdapter {
		public int[] mAllData;

		public NumberAdapter(int[] allData) {
			mAllData = allData;
		}

		@Override
		public int getCount() {
			if (mAllData != null) {
				return mAllData.length;
			}
			return 0;
		}

		public int get(int position) {
			// A null array or an out-of-range position reads as 0, the same value as a blank cell,
			// so it never matches mNumber.
			if (mAllData != null && position >= 0 && position < mAllData.length) {
				return mAllData[position];
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.length) {
				return mAllData[position];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a view and tags a holder only for new rows; recycled views reuse the
			// CellView found earlier.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.shure_box_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mCellView = (CellView) convertView.findViewById(R.id.cellView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			int number = get(position);
			// Cells holding 0 or less get no text, which is how the zero-filled grid shows as
			// blank.
			if (number > 0) {
				String text = String.valueOf(number);
				int textColor = getResources().getColor(R.color.white);
				int textSize = getResources().getDimensionPixelSize(R.dimen.shuerte_text_size);
				viewHolder.mCellView.setText(text, textColor, textSize);
			}
			return convertView;
		}

		private class ViewHolder {
			private CellView mCellView;
		}
	}

	private class LoadDataTask extends AbstractAsyncTask<Boolean, int[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextEmpty.setVisibility(View.GONE);
			initGameRecordTime();
		}

		@Override
		protected int[] doInBackground(Boolean... params) {
			int[] array = new int[MAX_COUNT];
			// Only a true first argument asks for shuffled numbers; false, null or no argument
			// keeps the MAX_COUNT zeros that render as a blank grid.
			if (params != null && params.length > 0 && params[0]) {
				array = NormalUtils.randomArray(MAX_COUNT);
			}
			return array;
		}

		@Override
		protected void onPostExecute(int[] result) {
			super.onPostExecute(result);
			if (result != null) {
				// Each load swaps in a new adapter, which onItemClick then reads through mAdapter.
				mAdapter = new NumberAdapter(result);
				mGridPattern.setAdapter(mAdapter);
			}
		}
	}

	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_PLAY_GAME) {
				// Re-posting before the increment keeps the chain running until some code removes
				// WHAT_PLAY_GAME.
				this.sendEmptyMessageDelayed(WHAT_PLAY_GAME, Constants.SECOND);
				mCurrentTime++;
				initGameTime(mCurrentTime);
			}
		}
	};
}
