/*
 * Runs a timed memory-matching game on a 36-cell grid. LoadDataTask builds the cells off the UI
 * thread, giving each one of six icons based on a random number, and installs a fresh
 * PatternAdapter. The start button calls playGame, which resets the click slots and the elapsed
 * time and starts a timer in mHandler that ticks once per Constants.SECOND. The grid click
 * listener then reveals cells, matches or hides pairs, and clears matched cells to null. When the
 * last pair clears, completeGame stops the timer, saves a best time through Configuration and
 * shows a result dialog. mStarted, mCurrentTime and the three position slots are shared by the
 * listener, the handler and the dialogs.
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
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

@SuppressWarnings("FieldCanBeLocal")
public class JiyiActivity extends DiscoverBaseActivity implements View.OnClickListener {
    /**
     * Board size: doInBackground builds exactly this many cells, and every click position indexes
     * an array of this length.
     */
    private static final int MAX_COUNT = 36;
    /**
     * Local asset page that the rule button opens in BrowserActivity.
     */
    private static final String JIYI_RULE_URL = "file:///android_asset/help/jiyi_rule.html";
    /**
     * Message code the timer reschedules itself with; removeMessages with this code is what stops
     * the clock.
     */
    private static final int WHAT_PLAY_GAME = 0;
    /**
     * Icons dealt to the cells; a cell gets the entry at (number - 1) modulo this length, and
     * pairs are matched by comparing these resource ids.
     */
    private static final int[] ICONS = new int[]{
            R.drawable.ic_flag1,
            R.drawable.ic_flag2,
            R.drawable.ic_flag3,
            R.drawable.ic_flag4,
            R.drawable.ic_flag5,
            R.drawable.ic_flag6,
    };
    private GridView mGridPattern;
    private TextView mTextEmpty;
    private PatternAdapter mAdapter;
    private TextView mTextTime;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private Button mBtnStart;
    private Button mBtnRule;
    private TextView mTextRecordTime;

    /**
     * Up to three tapped positions, filled in order, with -1 meaning empty. A pair in slots 1 and
     * 2 is judged only when slot 3 fills, so a wrong pair stays face up until the next tap.
     */
    private int mPosition1 = -1;
    private int mPosition2 = -1;
    private int mPosition3 = -1;
    /**
     * Whole timer ticks since playGame; shown in mTextTime and compared with the stored record on
     * completion.
     */
    private int mCurrentTime = 0;
    /**
     * True from playGame until completeGame; grid clicks, the back button and the start button
     * each behave differently while it is set.
     */
    private boolean mStarted = false;

    private View mSelectedView;

    /**
     * Grid click logic: reveals the tapped cell and records its position, then matches or hides
     * pairs depending on how many cells remain.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mStarted) {
                if (mAdapter != null) {
                    PatternData data = mAdapter.get(position);
                    if (data != null) {
                        // An already revealed cell is ignored, so tapping one cell twice cannot
                        // fill two slots with the same position.
                        if (data.display) {
                            return;
                        }
                    }

                    // Only the last pair is left: a match finishes the game
                    if (mAdapter.getLeaveSize() == 2) {

                        mAdapter.display(position);
                        mAdapter.notifyDataSetChanged();

                        // With only two cells left, no third tap will come to trigger the usual
                        // check, so the pair is judged as soon as slot 2 fills. Example: b1 and b2
                        // remain and b1 was carried into slot 1 from the last round; tapping b2
                        // fills slot 2, the icons match, both clear and completeGame runs.
                        if (mPosition1 == -1) {
                            mPosition1 = position;
                        } else if (mPosition1 != -1 && mPosition2 == -1) {
                            mPosition2 = position;
                        }

                        PatternData data1 = mAdapter.get(mPosition1);
                        PatternData data2 = mAdapter.get(mPosition2);

                        // get returns null for -1, so nothing is compared until both slots hold a
                        // position.
                        if (data1 != null && data2 != null) {
                            if (data1.icon != 0 && data2.icon != 0) {
                                if (data1.icon == data2.icon) {
                                    mAdapter.clear(mPosition1);
                                    mAdapter.clear(mPosition2);
                                    mAdapter.notifyDataSetChanged();
                                    mPosition1 = -1;
                                    mPosition2 = -1;
                                    mPosition3 = -1;
                                    completeGame();
                                }
                            }
                        }
                    } else {
                        // Normal round: the tapped cell is revealed at once, while the pair it
                        // belongs to is judged on a later tap.
                        mAdapter.display(position);
                        mAdapter.notifyDataSetChanged();

                        if (mPosition1 == -1) {
                            mPosition1 = position;
                        } else if (mPosition1 != -1 && mPosition2 == -1) {
                            mPosition2 = position;
                        } else if (mPosition1 != -1 && mPosition2 != -1 && mPosition3 == -1) {
                            mPosition3 = position;
                        }

                        // get returns null for an empty slot, so this check waits until all three
                        // slots are filled.
                        PatternData data1 = mAdapter.get(mPosition1);
                        PatternData data2 = mAdapter.get(mPosition2);
                        PatternData data3 = mAdapter.get(mPosition3);


                        if (data1 != null && data2 != null && data3 != null) {
                            if (data1.icon != 0 && data2.icon != 0 && data3.icon != 0) {
                                // Only slots 1 and 2 form the pair; the tap in slot 3 triggers the
                                // check and becomes slot 1 of the next pair. Example: tap A
                                // (flag1), then B (flag2), then C; A and B are turned back by
                                // reset, and C moves to slot 1 while staying revealed.
                                if (data1.icon == data2.icon) {
                                    // Matched cells become null in the adapter, which draws them
                                    // invisible and lowers getLeaveSize by two, for example from
                                    // 36 to 34.
                                    mAdapter.clear(mPosition1);
                                    mAdapter.clear(mPosition2);
                                    mAdapter.notifyDataSetChanged();

                                    mPosition1 = mPosition3;
                                    mPosition2 = -1;
                                    mPosition3 = -1;
                                } else {
                                    mAdapter.reset(mPosition1);
                                    mAdapter.reset(mPosition2);
                                    mAdapter.notifyDataSetChanged();

                                    mPosition1 = mPosition3;
                                    mPosition2 = -1;
                                    mPosition3 = -1;
                                }
                            }
                        } else {
                            if (mSelectedView != null) {
                                mSelectedView.setSelected(true);
                            }
                        }
                    }
                }
            } else {
                // Clicks made before the game starts only show a hint.
                toast(R.string.please_click_to_start);
            }
        }
    };

    /**
     * Self-rescheduling timer: each tick queues the next one Constants.SECOND later before it
     * counts, so the clock keeps running until removeMessages stops it.
     */
    private MyHandler mHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_PLAY_GAME) {
                mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, Constants.SECOND);
                mCurrentTime++;
                initGameTime(mCurrentTime);
            }
        }
    };

    /**
     * Shows a face-down board, the stored record and a time of 0; the game itself starts only from
     * the start button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jiyi);

        mGridPattern = (GridView) findViewById(R.id.gridPattern);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnRule = (Button) findViewById(R.id.btnRule);
        mTextTime = (TextView) findViewById(R.id.textTime);
        mTextRecordTime = (TextView) findViewById(R.id.textRecordTime);

        mGridPattern.setOnItemClickListener(mOnItemClickListener);

        mBtnBack.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnRule.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        loadData(false);
        initGameRecordTime();
        initGameTime(mCurrentTime);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a new shuffled board asynchronously and gives every cell this reveal flag. The
     * adapter is replaced only in onPostExecute, so until then the grid keeps showing the old
     * board.
     */
    private void loadData(boolean display) {
        new LoadDataTask().execute(display);
    }

    /**
     * Stops the timer first so the time in the result is final. It then saves mCurrentTime when it
     * beats the stored record or when no record is stored (zero or less). Example: stored 50 and
     * finished in 42, so 42 is saved and the label refreshed; stored 30, so nothing changes.
     */
    private void completeGame() {
        mHandler.removeMessages(WHAT_PLAY_GAME);
        mStarted = false;
        Configuration config = Configuration.getInstance(getBaseContext());
        int recordTime = config.getRecordOfJiyi();
        if (recordTime > mCurrentTime || recordTime <= 0) {
            config.setRecordOfJiyi(mCurrentTime);
            initGameRecordTime();
        }
        displayResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued tick, because the timer would otherwise keep rescheduling itself
        // after the activity is gone.
        mHandler.removeMessages(WHAT_PLAY_GAME);
    }

    /**
     * Shows the final time and the record as read back after completeGame may have updated it. The
     * user cannot cancel the dialog. Restart calls playGame, while the cancel button and the
     * cancel and dismiss listeners each reload a face-down board with the timer stopped.
     */
    protected void displayResult() {
        Configuration config = Configuration.getInstance(getBaseContext());
        int recordTime = config.getRecordOfJiyi();
        String message = getString(R.string.jiyi_result_label, String.valueOf(mCurrentTime), String.valueOf(recordTime));
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.result_label)
                .setDialogMessage(message)
                .setButton2(R.string.restart_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playGame();
                    }
                })
                .setButton1(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadData(false);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadData(false);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadData(false);
            }
        })
                .setDialogCancelable(false)
                .show();
    }

    /**
     * Order matters here. Pending ticks are removed before a new one is scheduled, so a restart
     * never runs two timers. The slots are reset, so positions from the old board are not compared
     * on the new one. mStarted is set straight away, even though the new adapter arrives later
     * from the task.
     */
    private void playGame() {
        mHandler.removeMessages(WHAT_PLAY_GAME);
        mCurrentTime = 0;
        mPosition1 = -1;
        mPosition2 = -1;
        mPosition3 = -1;
        loadData(false);
        mStarted = true;
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, Constants.SECOND);
    }

    /**
     * Formats the elapsed ticks into the time label.
     */
    private void initGameTime(int time) {
        String text = getString(R.string.game_time_format, String.valueOf(time));
        mTextTime.setText(text);
    }

    /**
     * Shows the stored record as is, including zero when none has been saved yet.
     */
    private void initGameRecordTime() {
        Configuration config = Configuration.getInstance(getBaseContext());
        int recordTime = config.getRecordOfJiyi();
        String text = getString(R.string.game_record_time_format, String.valueOf(recordTime));
        mTextRecordTime.setText(text);
    }

    /**
     * Back and start consult the dialog helpers, which return true only when no game is running;
     * during a game, the confirmation's OK button performs the action instead.
     */
    @Override
    public void onClick(View view) {
        if (mBtnBack == view) {
            if (exitGameDialog()) {
                finish();
            }
        } else if (mBtnStart == view) {
            if (restartGameDialog()) {
                mBtnStart.setText(R.string.restart_label);
                playGame();
            }
        } else if (mBtnRule == view) {
            BrowserActivity.open(this, null, null, 0, null, JIYI_RULE_URL, true, false, true, true);
        }
    }

    /**
     * Hardware back goes through the same confirmation as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (exitGameDialog()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the caller may leave at once. During a game it shows a confirmation whose
     * OK finishes the activity, and it returns false so the caller does nothing.
     */
    private boolean exitGameDialog() {
        if (mStarted) {
            new AlertDialog.Builder(this)
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.exit_game_message)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setButton1(R.string.cancel, null)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when the caller may start the game at once. During a game it returns false, and
     * the confirmation's OK relabels the button and calls playGame itself.
     */
    private boolean restartGameDialog() {
        if (mStarted) {
            new AlertDialog.Builder(this)
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.restart_game_message)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBtnStart.setText(R.string.restart_label);
                            playGame();
                        }
                    })
                    .setButton1(R.string.cancel, null)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * One grid cell: its index, the random number its icon came from, the icon resource id (0 when
     * none was assigned) and whether it is revealed. The click listener and the adapter read and
     * write these fields directly rather than through the accessors.
     */
    public static final class PatternData {
        private int position = -1;
        private int number = 0;
        private int icon = 0;
        private boolean display = false;

        public PatternData(int position, int number, int icon, boolean display) {
            this.position = position;
            this.number = number;
            this.icon = icon;
            this.display = display;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public boolean isDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }

    }

    /**
     * Builds a complete board off the UI thread; the Boolean parameter becomes every cell's
     * display flag. onPreExecute hides the empty text and refreshes the record label.
     */
    private class LoadDataTask extends AbstractAsyncTask<Boolean, PatternData[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTextEmpty.setVisibility(View.GONE);
            initGameRecordTime();
        }

        @Override
        protected PatternData[] doInBackground(Boolean... params) {
            PatternData[] result = new PatternData[MAX_COUNT];
            // Without a parameter the array stays all null, which the adapter draws as 36
            // invisible cells.
            if (params != null && params.length > 0) {
                int[] numbers = NormalUtils.randomArray(MAX_COUNT);
                int[] cellIcons = new int[MAX_COUNT];

                int iconLength = ICONS.length;
                for (int i = 0; i < MAX_COUNT; i++) {
                    // Example: number 8 gives (8 - 1) % 6 = 1, so ICONS[1]; numbers 2, 8, 14 and
                    // so on share that icon.
                    int index = (numbers[i] - 1) % iconLength;
                    if (index < iconLength) {
                        cellIcons[i] = ICONS[index];
                    }
                }

                for (int i = 0; i < MAX_COUNT; i++) {
                    int value = numbers[i];
                    int icon = cellIcons[i];
                    boolean display = params[0];
                    result[i] = new PatternData(i, value, icon, display);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(PatternData[] result) {
            super.onPostExecute(result);
            // A new adapter replaces the old one, so a reload discards every cleared and revealed
            // state.
            if (result != null) {
                mAdapter = new PatternAdapter(result);
                mGridPattern.setAdapter(mAdapter);
            }
        }

    }

    /**
     * Holds the board array. A cleared cell becomes null but keeps its slot, so getCount stays at
     * the array length and positions never shift. clear, reset and display return false for an
     * out-of-range position, and reset and display also return false for a cleared cell.
     */
    private class PatternAdapter extends BaseAdapter {
        public PatternData[] mAllData;

        public PatternAdapter(PatternData[] allData) {
            this.mAllData = allData;
        }

        public boolean clear(int position) {
            if (mAllData != null && mAllData.length > position && position >= 0) {
                mAllData[position] = null;
                return true;
            }
            return false;
        }

        public boolean reset(int position) {
            if (mAllData != null && mAllData.length > position && position >= 0) {
                PatternData data = mAllData[position];
                if (data != null) {
                    data.display = false;
                    return true;
                }
            }

            return false;
        }

        public boolean display(int position) {
            if (mAllData != null && mAllData.length > position && position >= 0) {
                PatternData data = mAllData[position];
                if (data != null) {
                    data.display = true;
                    return true;
                }
            }

            return false;
        }

        /**
         * Counts the cells not yet cleared; the click listener uses a count of 2 to detect the
         * last pair.
         */
        public int getLeaveSize() {
            int size = 0;
            if (mAllData != null) {
                for (PatternData data : mAllData) {
                    if (data != null) {
                        size++;
                    }
                }
            }
            return size;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.length;
            }
            return 0;
        }

        /**
         * Returns null both for a cleared cell and for any position outside the array, including
         * the -1 used for an empty slot.
         */
        public PatternData get(int position) {
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.length) {
                    return mAllData[position];
                }
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.length) {
                    return mAllData[position];
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through ViewHolder. A cleared cell is drawn invisible on a white
         * background, so the grid keeps its shape.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatternData data = get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.jiyi_item, parent, false);
                holder = new ViewHolder();
                holder.mCellView = (CellView) convertView.findViewById(R.id.cellView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (data != null) {
                int icon = data.icon;
                boolean display = data.display;
                // A reused view may have been hidden for a cleared cell.
                convertView.setVisibility(View.VISIBLE);
                // A cell with icon 0 leaves the reused view's icon as it was.
                if (icon != 0) {
                    int size = getResources().getDimensionPixelSize(R.dimen.jiyi_image_size);
                    // The pixel size is read from a dimension resource on every bind and passed
                    // with the reveal flag.
                    holder.mCellView.setIcon(icon, size, display);
                }
            } else {
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            private CellView mCellView;
        }
    }
}
