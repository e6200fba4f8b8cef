/*
 * Shows events that happened on a chosen month and day. onCreate starts with today's date.
 * loadData updates the date button and runs LoadDataTask, which queries JuheUtils with
 * "month/day", puts a heading item first and reverses the event order. The resulting array is
 * shown through HistoryEventAdapter. The date button opens a month/day TimePickerDialog whose
 * onDateSet calls loadData again. Tapping an event that has an id opens
 * HistoryTodayDetailsActivity. Each successful load replaces mAdapter, which onItemClick uses to
 * map a position to its event.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.data.HistoryEventList;
import net.cybelia.star.data.HistoryEventList.EventItem;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JuheUtils;
import net.cybelia.star.util.NormalUtils;

/**
 * 历史上的今天界面
 */
public class HistoryTodayActivity extends DiscoverBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnDateSetListener {

    private TextView mTextTitle; // 标题控件
    private ImageButton mBtnBack; // 返回按钮
    private Button mBtnDate; // 日期显示，点击可以转到日期选择器

    private ListView mListEvents;
    private TextView mTextEmpty;
    private View mProgress;

    /**
     * Set only by a successful load and null until then, so list taps before that are ignored.
     */
    private HistoryEventAdapter mAdapter;

    /**
     * Built once in onCreate with this activity as its date callback.
     */
    private TimePickerDialog mTimePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_today);

        // 初始化组件
        mProgress = findViewById(R.id.progress);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnDate = (Button) findViewById(R.id.btnDate);

        mListEvents = (ListView) findViewById(R.id.listEvents);

        // 添加点击监听
        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mListEvents.setOnItemClickListener(this);

        initTimePickerDialog();

        // 初始化数据
        mTextTitle.setText(mTitle);

        initData();
    }

    /**
     * 初始化界面上展示的数据
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        loadData(month, day);
    }

    /**
     * 加载指定日期的数据
     *
     * @param month 月份
     * @param day   哪天
     */
    private void loadData(int month, int day) {
        // Packed as varargs for the task; doInBackground expects the month at index 0 and the day
        // at index 1.
        Integer[] args = new Integer[2];
        args[0] = month;
        args[1] = day;

        // Button text such as 3, the month label, 7, then the day label.
        String dateText = month + getString(R.string.month_label) + day + getString(R.string.day_label);

        mBtnDate.setText(dateText);

        // Each date change starts a new task, and whichever finishes replaces the list.
        new LoadDataTask().execute(args);
    }

    /**
     * 根据数据来源加载数据
     */
    private final class LoadDataTask extends AbstractAsyncTask<Integer, EventItem[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // The old list and the empty text are both hidden so only the progress view shows
            // during loading.
            mTextEmpty.setVisibility(View.GONE);
            mListEvents.setVisibility(View.GONE);
        }

        @Override
        protected EventItem[] doInBackground(Integer... params) {
            // Fewer than two params returns null, which onPostExecute shows as no data.
            if (params != null && params.length > 1) {
                int month = params[0];
                int day = params[1];

                // The query key is unpadded month/day, for example 3/7.
                String date = month + "/" + day;
                HistoryEventList eventList = JuheUtils.queryHistoryEvent(date);
                if (eventList != null) {
                    // translate runs on the fetched list before its items are read.
                    eventList.translate(getBaseContext());

                    EventItem[] eventItems = eventList.getResult();
                    if (eventItems != null && eventItems.length > 0) {
                        // One extra slot holds the heading row at index 0.
                        EventItem[] availableItems = new EventItem[eventItems.length + 1];

                        // The heading text is formatted from the same month and day params.
                        String formatDate = NormalUtils.getString(getBaseContext(), R.string.history_today_title_format, params);
                        availableItems[0] = new EventItem(null, null, formatDate, null);

                        // Copies the events in reverse, so e0, e1, e2 become heading, e2, e1, e0.
                        int index = eventItems.length - 1;
                        for (int i = 1; index >= 0; i++, index--) {
                            availableItems[i] = eventItems[index];
                        }
                        return availableItems;
                    }
                }
            }

            // A null or empty result also returns null, so a day without events shows the no-data
            // text.
            return null;
        }

        @Override
        protected void onPostExecute(EventItem[] eventItems) {
            super.onPostExecute(eventItems);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            if (eventItems != null) {
                mListEvents.setVisibility(View.VISIBLE);

                // A fresh adapter is built per load rather than refilling the previous one.
                HistoryEventAdapter adapter = new HistoryEventAdapter(eventItems);
                mAdapter = adapter;
                mListEvents.setAdapter(adapter);

                mTextEmpty.setVisibility(View.GONE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }

    /**
     * 历史事件数据适配器
     */
    private final class HistoryEventAdapter extends BaseAdapter {

        /**
         * The heading row always sits at position 0 and uses its own layout.
         */
        private static final int ITEM_TITLE = 0; // 第一行标题样式
        private static final int ITEM_EVENT = 1; // 内容样式

        private EventItem[] mAllHistoryEvent;

        public HistoryEventAdapter(EventItem[] allHistoryEvent) {
            mAllHistoryEvent = allHistoryEvent;
        }

        @Override
        public int getCount() {
            if (mAllHistoryEvent != null) {
                return mAllHistoryEvent.length;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mAllHistoryEvent != null && position >= 0 && position < mAllHistoryEvent.length) {
                return mAllHistoryEvent[position];
            }

            return null;
        }

        /**
         * 获取指定位置的事件
         *
         * @param position 位置
         * @return 返回事件对象
         */
        public EventItem get(int position) {
            return (EventItem) getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep ListView from recycling a heading row into an event position or
            // the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TITLE;
            } else {
                return ITEM_EVENT;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Layouts are inflated only for fresh rows; recycled rows reuse the holder in their
            // tag.
            if (convertView == null) {
                int itemViewType = getItemViewType(position);
                if (itemViewType == ITEM_TITLE) { // 标题
                    convertView = mLayoutInflater.inflate(R.layout.history_title_item, parent, false);
                } else { // 内容
                    convertView = mLayoutInflater.inflate(R.layout.history_event_item, parent, false);
                }

                holder = new ViewHolder();
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                // textYear can be missing from a row layout, so it is null-checked before use
                // below.
                holder.textYear = (TextView) convertView.findViewById(R.id.textYear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EventItem eventItem = get(position);
            if (eventItem != null) {
                holder.textTitle.setText(eventItem.getTitle());

                if (holder.textYear != null) {
                    holder.textYear.setText(eventItem.getDate());
                }
            }

            return convertView;
        }

        private class ViewHolder {

            private TextView textTitle; // 标题
            private TextView textYear; // 哪一年

        }

    }

    @Override
    public void onClick(View view) {
        if (mBtnBack == view) { // 返回按钮
            finish();
        } else if (mBtnDate == view) { // 选择时间
            if (mTimePickerDialog != null) {
                // The tag month_day names the dialog fragment in the fragment manager.
                mTimePickerDialog.show(mFragmentManager, "month_day");
            }
        }
    }

    /**
     * 初始化月份、天数选择器
     */
    private void initTimePickerDialog() {
        // Month-and-day wheels that do not wrap; the picked time comes back through onDateSet.
        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.MONTH_DAY)
                .setCyclic(false)
                .setCallBack(this)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // 重新选择日期后加载数据
        Calendar calendar = Calendar.getInstance();
        // Only the month and day of the picked time are used; the year is ignored.
        calendar.setTimeInMillis(millseconds);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        loadData(month, day);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // The position indexes the adapter array directly, heading included; an item with no
            // event id opens nothing.
            EventItem item = mAdapter.get(position);
            if (item != null) {
                String eventDetailId = item.getE_id();
                if (eventDetailId != null) {
                    HistoryTodayDetailsActivity.open(this, eventDetailId);
                }
            }
        }
    }

}
