/*
 * Runs a timed odd-colour-out game on a square grid: one cell is tinted slightly differently, and
 * each correct tap scores a point and draws a harder board. next() picks the grid size, the odd
 * cell and both colours, and resetGame() installs a fresh CellAdapter that paints cells from the
 * activity's colour fields. A self-rescheduling handler message shows and counts down the
 * remaining seconds. completeGame() runs when the time reaches zero or the colour gap cannot
 * shrink further; it stores a new best score and shows the result dialog. While a game runs, the
 * Start button, the back button and the back key are gated by confirm dialogs.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.graphics.Color;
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
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

public class SeeColorActivity extends DiscoverBaseActivity implements
		View.OnClickListener {

	private static final String FIND_COLOR_RULE_URL = "file:///android_asset/help/see_color_rule.html";
	
    private static final int WHAT_PLAY_GAME = 0;

	/**
	 * Grid side for each round: round 0 is 2x2. From round 7 on the grid stays 7x7, because next()
	 * stops updating mCellNum past the end of the array.
	 */
	private static final int CELL[] = { 2, 3, 4, 5, 5, 6, 6, 7 };
	/**
	 * Base channel values; next() draws the red, green and blue bases of each board from here.
	 */
	private static final int COLOR[] = { 0, 50, 100, 150, 200, 250 };

	/**
	 * Starting offset per channel between the normal and odd colours. It shrinks by
	 * mAccelerateStep as the player scores, down to 1.
	 */
	private static final int MAX_STEP = 50;
	private static final int MAX_TIME = 90;
	private int mCellNum = 2;
	private int mOtherIndex = 0;
	private int mNormalColor = 0;
	private int mOtherColor = 0;
	private int mRedStep = MAX_STEP;
	private int mGreenStep = MAX_STEP;
	private int mBlueStep = MAX_STEP;
	private int mAccelerateStep = 1;
	/**
	 * mRed, mGreen and mBlue rotate which channel's step shrinks on the next hit. The fourth hit
	 * in each cycle clears all three without shrinking anything.
	 */
	private boolean mRed = false;
	private boolean mGreen = false;
	private boolean mBlue = false;
	private int mScore = 0;
	private int mTime = MAX_TIME;
	private int mCellIndex = 0;
	private boolean mStarted = false;

	private TextView mTextTitle;
	private TextView mTextScore;
	private TextView mTextTime;
	private TextView mTextRecordScore;
	private Button mBtnStart;

	private GridView mGridCell;

	private ImageButton mBtnBack;

	private Button mBtnRule;

	private CellAdapter mAdapter;

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mAdapter != null) {
				// Only the odd cell counts, and only while time remains. Before a game starts
				// mOtherIndex is -1, so no tap matches.
				if (position == mOtherIndex && mTime > 0) {
					// All three offsets are at 1 and cannot shrink, so this hit ends the game
					// instead of scoring. Each four-hit cycle shrinks every channel once, and
					// steps start at 50, so 49 cycles and 196 scored hits come before this branch.
					if (mRedStep == 1 && mGreenStep == 1 && mBlueStep == 1) {
						completeGame();
					} else {
						mScore++;
						if (mRed == false) {
							mRed = true;
							if (mRedStep > mAccelerateStep) {
								// The guard stops a step from dropping below 1. Once it reaches 1,
								// later hits for that channel still score but leave it unchanged.
								mRedStep = mRedStep - mAccelerateStep;
							}
						} else if (mRed == true && mGreen == false) {
							mGreen = true;
							if (mGreenStep > mAccelerateStep) {
								mGreenStep = mGreenStep - mAccelerateStep;
							}
						} else if (mRed == true && mGreen == true
								&& mBlue == false) {
							mBlue = true;
							if (mBlueStep > mAccelerateStep) {
								mBlueStep = mBlueStep - mAccelerateStep;
							}
						} else {
							mRed = false;
							mGreen = false;
							mBlue = false;
						}
						// Each scored hit builds the next board with a new odd cell and the grid
						// size of the following round.
						next(true);
					}
				} else {
					if (!mStarted) {
						// Wrong taps during a game are ignored without feedback. The hint appears
						// only when no game is running.
						toast(R.string.please_click_to_start);
					}
				}
			}
		}
	};

	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The current second is shown, the next tick is queued one Constants.SECOND later, and
			// only then does the count drop. So the first tick shows MAX_TIME (90), and the label
			// reads 0 on the 91st tick, where initGameTime calls completeGame.
			if (msg.what == WHAT_PLAY_GAME) {
				initGameTime();
				mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, Constants.SECOND);
                mTime--;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_color);

		mGridCell = (GridView) findViewById(R.id.gridCell);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mBtnRule = (Button) findViewById(R.id.btnRule);
		mTextScore = (TextView) findViewById(R.id.textScore);
		mTextTime = (TextView) findViewById(R.id.textTime);
		mTextRecordScore = (TextView) findViewById(R.id.textRecordScore);

		mGridCell.setOnItemClickListener(mOnItemClickListener);

		mBtnBack.setOnClickListener(this);
		mBtnStart.setOnClickListener(this);
		mBtnRule.setOnClickListener(this);
		
		mTextTitle.setText(mTitle);
		
		initGameRecordScore();
		// This is an idle board: next(false) leaves no odd cell, so the grid shows one uniform
		// colour until Start is pressed.
		next(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown message is not handled after the screen is gone.
		mHandler.removeMessages(WHAT_PLAY_GAME);
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	private void completeGame() {
	    mStarted = false;
		mHandler.removeMessages(WHAT_PLAY_GAME);
		// A new best is stored when the score beats the saved record, or when no positive record
		// exists yet, so a first game that scores 0 still writes 0.
		int record = Configuration.getInstance(getBaseContext())
				.getRecordOfFindColor();
		if (record < mScore || record <= 0) {
			Configuration.getInstance(getBaseContext())
					.setRecordOfFindColor(mScore);
			initGameRecordScore();
		}
		showResult();
	}

	private void next(boolean started) {
		mStarted = started;
		if (mCellIndex < CELL.length) {
			mCellNum = CELL[mCellIndex];
		}
		
		if (started) {
			// A uniform index over all cells: on a 3x3 grid, Math.random()*9 truncates to 0..8.
			mOtherIndex = (int) (Math.random() * (mCellNum * mCellNum));
		} else {
			mOtherIndex = -1;
		}

		// The entries are used minus one as indexes into COLOR, so values from 1 to COLOR.length
		// are expected. The first three pick the base red, green and blue.
		int[] colorOrder = NormalUtils.randomArray(COLOR.length);
		int red = COLOR[colorOrder[0] - 1];
		int green = COLOR[colorOrder[1] - 1];
		int blue = COLOR[colorOrder[2] - 1];
		// A channel of the odd colour gains its step only if the sum stays within 255. For
		// example, base 200 with step 50 becomes 250, but base 250 stays 250, so that channel
		// shows no difference.
		if (red + mRedStep <= 255) {
			red = red + mRedStep;
		}
		if (green + mGreenStep <= 255) {
			green = green + mGreenStep;
		}
		if (blue + mBlueStep <= 255) {
			blue = blue + mBlueStep;
		}

		// The normal colour is the plain base, and the odd colour carries the offsets computed
		// above.
		resetGame(Color.rgb(COLOR[colorOrder[0] - 1], COLOR[colorOrder[1] - 1],
				COLOR[colorOrder[2] - 1]), Color.rgb(red, green, blue));
		String score = getString(R.string.points_label,
				String.valueOf(mScore));
		mTextScore.setText(score);

		// Refreshes the time label for the new board. If mTime is exactly 0, this also ends the
		// game.
		initGameTime();
		// The round advances on idle boards too; playGame resets it to 0 before its first
		// next(true).
		mCellIndex++;

	}

	private void resetGame(int normalColor, int otherColor) {
		mNormalColor = normalColor;
		mOtherColor = otherColor;
		mGridCell.setNumColumns(mCellNum);
		// Only the array's length matters. Cell colours are read from mOtherIndex, mNormalColor
		// and mOtherColor at draw time, so a new adapter per board forces a full redraw.
		int[] helps = new int[mCellNum * mCellNum];
		mAdapter = new CellAdapter(helps);
		mGridCell.setAdapter(mAdapter);
	}

	protected void showResult() {
		// Score bands are under 50, 50 to 99, and 100 or more; for example, a score of 72 picks
		// the second text.
		String level = mScore < 50 ? getString(R.string.find_color_result1)
				: mScore < 100 ? getString(R.string.find_color_result2)
						: getString(R.string.find_color_result3);
		// This is read after completeGame may have stored a new best, so a record-breaking score
		// shows as both the score and the record.
		int record = Configuration.getInstance(getBaseContext())
				.getRecordOfFindColor();

		String message = getString(R.string.find_color_result_label,
				String.valueOf(mScore), String.valueOf(record), level);
		new AlertDialog.Builder(SeeColorActivity.this).setDialogTitle(R.string.result_label)
				.setDialogMessage(message)
				.setButton2(R.string.restart_label,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								playGame();
							}
						})
				.setButton1(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								next(false);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						next(false);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Restart has already begun a new game, which keeps running.
						if (!mStarted) {
							next(false);
						}
					}
				}).setDialogCancelable(false).show();
	}

	private void initGameTime() {
		// Negative times are not displayed, and the game ends only on the exact value 0.
		if (mTime >= 0) {
			String time = getString(R.string.game_time_format,
					String.valueOf(mTime));
			mTextTime.setText(time);
			if (mTime == 0) {
				completeGame();
			}
		}
	}

	private void initGameRecordScore() {
		String score = getString(R.string.game_record_time_format, String
				.valueOf(Configuration.getInstance(getBaseContext())
						.getRecordOfFindColor()));
		mTextRecordScore.setText(score);
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			// exitGameDialog returns true only when no game is running. Otherwise it shows a
			// confirm dialog whose OK button calls finish itself.
			if (exitGameDialog()) {
				finish();
			}
		} else if (mBtnStart == v) {
			// This follows the same pattern as exit: with no game running, start at once; during a
			// game, the dialog's OK button relabels the button and restarts.
			if (restartGameDialog()) {
				mBtnStart.setText(R.string.restart_label);
				playGame();
			}

		} else if (mBtnRule == v) {

			// Opens the bundled rules page from the app assets.
			BrowserActivity.open(this, null, null, 0, null,
					FIND_COLOR_RULE_URL, true, false, true, true);
		}
	}

    private void playGame() {
		// Removing queued ticks first keeps a single countdown chain when restarting mid-game.
		mHandler.removeMessages(WHAT_PLAY_GAME);
		mHandler.sendEmptyMessage(WHAT_PLAY_GAME);
		mScore = 0;
		mTime = MAX_TIME;
		mCellIndex = 0;
		// Every offset and rotation flag goes back to its start, so a restart begins with the
		// widest colour gap.
		mRedStep = mGreenStep = mBlueStep = MAX_STEP;
		mRed = mGreen = mBlue = false;
		next(true);
	}

	@Override
	public void onBackPressed() {
		// The same gate as the on-screen back button: during a game the dialog decides, so the
		// default back handling is skipped.
		if (exitGameDialog()) {
			super.onBackPressed();
		}
	}

	private boolean exitGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(SeeColorActivity.this).setDialogTitle(R.string.friend_hint)
					.setDialogMessage(R.string.exit_game_message)
					.setButton2(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setButton1(R.string.cancel, null).show();
			return false;
		} else {
			return true;
		}
	}

	private boolean restartGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(SeeColorActivity.this).setDialogTitle(R.string.friend_hint)
					.setDialogMessage(R.string.restart_game_message)
					.setButton2(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mBtnStart.setText(R.string.restart_label);
									playGame();
								}
							}).setButton1(R.string.cancel, null).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Backs the grid with a placeholder array whose length sets the number of cells.
	 */
	private class CellAdapter extends BaseAdapter {

		private int[] mAllData;

		public CellAdapter(int[] allData) {
			mAllData = allData;
		}

		@Override
		public int getCount() {
			if (mAllData != null) {
				return mAllData.length;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0
					&& position < mAllData.length) {
				return mAllData[position];
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Views are recycled through the ViewHolder tag, and every bind sets the cell colour
			// again, because a reused view may have been the odd cell on an earlier board.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.see_color_item,
						parent, false);
				holder = new ViewHolder();
				holder.mCellView = (CellView) convertView
						.findViewById(R.id.cellView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == mOtherIndex) {
				holder.mCellView.setColor(mOtherColor);
			} else {
				holder.mCellView.setColor(mNormalColor);
			}

			return convertView;
		}

		private class ViewHolder {
			private CellView mCellView;
		}
	}

}
