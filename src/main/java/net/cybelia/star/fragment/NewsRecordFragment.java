/*
 * Lists the news read records stored in the local LitePal database, most recently read first, one
 * page at a time, and lets the user open or delete them. Each page passes through two background
 * steps. LoadDataTask turns the page's NewsReadRecord rows into News objects, ProcessDataTask
 * translates them, and initData then appends them to DataAdapter on the main thread. mLoading
 * holds the step in flight, so scrolling asks for no page meanwhile, and a step that a refresh has
 * replaced ends its chain. mPage and mDeleted together give the row offset of the next page, and
 * the progress footer stays until a short or empty page ends paging.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.News;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * Listens to its own list for scrolling, taps and long presses; the scroll listener is what asks
 * for each page after the first.
 */
public class NewsRecordFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private View mProgress;
    private ListView mListData;
    private DataAdapter mAdapter;
    private TextView mTextHint;
    private LayoutInflater mLayoutInflater;

    /**
     * Index of the last page asked for, counted from 0; it rises by one for each scroll that
     * reaches the footer.
     */
    private int mPage = 0;
    /**
     * Turns false once a page comes back shorter than a full page or empty; after that no page is
     * asked for and the footer is removed.
     */
    private boolean mAlsoHasData = true;
    /**
     * The task of the page being loaded, or null. No other page is asked for meanwhile, and the
     * rows of a task that a refresh has replaced are dropped.
     */
    private Object mLoading;
    /**
     * Rows deleted from the pages listed so far; each later page starts that many rows earlier.
     */
    private int mDeleted = 0;

    private Context mContext;
    /**
     * While true, each loaded News is translated in the background before it is listed.
     */
    private boolean mTranslate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Kept for translation and image loading, and read from the background step as well.
        mContext = getActivity().getBaseContext();
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);
        // The progress row is inflated against the list so that its layout parameters fit a list
        // row.
        mProgress = inflater.inflate(R.layout.custom_progress_color, mListData, false);
        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);
        mAdapter = new DataAdapter();
        mListData.setOnScrollListener(this);
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);
        // Page 0 starts loading as soon as the view exists.
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empties the list and starts again from page 0. The new task takes over mLoading, so a step
     * still running from before finds itself replaced and drops its rows.
     */
    public void refreshData() {
        mPage = 0;
        mAlsoHasData = true;
        mDeleted = 0;
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        loadData();
    }

    private void loadData() {
        mLoading = new LoadDataTask().execute();
    }

    private void processData(List<News> list) {
        mLoading = new ProcessDataTask(list).execute();
    }

    /**
     * Runs when a load's last step finishes; clearing mLoading first lets the next scroll ask for
     * a page. With 20 rows a page, a page of 13 rows is appended and ends paging, since no later
     * page can hold rows.
     */
    private void initData(List<News> list) {
        mLoading = null;
        if (!NormalUtils.isEmpty(list)) {
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();
            mTextHint.setVisibility(View.GONE);
            if (list.size() < Constants.PAGE_SIZE) {
                mAlsoHasData = false;
            }
        } else {
            // An empty page after earlier pages leaves the list as it is; the no-data hint shows
            // only when nothing is listed.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                if (mTextHint != null) {
                    mTextHint.setVisibility(View.VISIBLE);
                    mTextHint.setText(R.string.no_data);
                }
            }
            mAlsoHasData = false;
        }
        if (!mAlsoHasData && mListData != null) {
            mListData.removeFooterView(mProgress);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer. With 20 rows plus the footer the count is 21, so the test
        // holds once position 20, the footer, is in view and scrolling has stopped.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (mAlsoHasData && mLoading == null) {
                mPage += 1;
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // A tap on the footer gives a position equal to the row count, which get turns into
            // null.
            News news = mAdapter.get(position);
            if (news != null) {
                ReadNewsActivity.open(getActivity(), news);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            News news = mAdapter.get(position);
            if (news != null) {
                delete(news);
            }
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private void delete(final News news) {
        new AlertDialog.Builder(getActivity())
                .setDialogTitle(R.string.friend_hint)
                .setDialogMessage(R.string.confire_delete)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every stored record with this objectId, so count can be above
                        // one, and all of them go into mDeleted. After pages 0 and 1 (40 rows) and
                        // one deletion, page 2 starts at offset 40 - 1 = 39, so the row that moved
                        // up into the gap is not skipped.
                        int count = DataSupport.deleteAll(NewsReadRecord.class, "objectId = ?", news.getObjectId());
                        if (count > 0) {
                            toast(R.string.delete_success);
                            mDeleted += count;
                            // remove drops the first listed entry equal to news, and the list is
                            // redrawn only if one was found.
                            if (mAdapter.remove(news)) {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(R.string.delete_failure);
                        }
                    }
                })
                .setButton1(R.string.cancel, null)
                .show();
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<News>> {
        @Override
        protected List<News> doInBackground(Void... params) {
            List<News> list = null;
            List<NewsReadRecord> records = loadDataFromDatabase(mPage);
            // A page with no records yields a null list, which initData treats as the end of
            // paging.
            if (!NormalUtils.isEmpty(records)) {
                list = new ArrayList<>();
                for (NewsReadRecord record : records) {
                    // Null records are skipped, so a page can give fewer News than rows read and
                    // then ends paging in initData.
                    if (record != null) {
                        list.add(new News(record));
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<News> list) {
            super.onPostExecute(list);
            // The rows of a load that a refresh has replaced are dropped.
            if (mLoading == this) {
                // Hands the rows to the translation step, which takes over mLoading.
                processData(list);
            }
        }
    }

    private List<NewsReadRecord> loadDataFromDatabase(int page) {
        // For example, with no row deleted, page 2 gives offset 40, which is rows 41 to 60
        // ordered by readedAt descending.
        return DataSupport.order("readedAt desc").limit(Constants.PAGE_SIZE).offset(page * Constants.PAGE_SIZE - mDeleted).find(NewsReadRecord.class);
    }

    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        /**
         * The page to show; its items are translated in place and then passed to initData.
         */
        private List<News> mAllData;

        public ProcessDataTask(List<News> list) {
            mAllData = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (News news : mAllData) {
                    if (news != null && mTranslate) {
                        news.translate(mContext);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A refresh has replaced this task when mLoading differs, and its rows are then
            // dropped.
            if (mLoading == this) {
                initData(mAllData);
            }
        }
    }

    private class DataAdapter extends BaseAdapter {
        /**
         * Rows in list order; the list exists from construction, so clear needs no null check.
         */
        private List<News> mAllData = new ArrayList<>();

        public DataAdapter() {

        }

        public void addAll(List<News> newAllData) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }
            if (newAllData != null) {
                mAllData.addAll(newAllData);
            }
        }

        public boolean remove(News news) {
            if (mAllData != null && news != null) {
                return mAllData.remove(news);
            }
            return false;
        }

        public void clear() {
            mAllData.clear();
        }

        public News get(int position) {
            // Positions outside the rows, the footer included, give null instead of throwing.
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows carry no stable id here.
            return position;
        }

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A row view is inflated only when no recycled one is offered. Its ViewHolder is
            // stored as the tag, so later binds skip findViewById.
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.news_item, parent, false);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) view.findViewById(R.id.textTitle);
                holder.textDescription = (TextView) view.findViewById(R.id.textDescription);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            News news = get(position);
            if (news != null) {
                String title = news.getTitle();
                String brief = news.getBrief();
                String thumbnail = news.getThumbnail();
                // Title and brief are parsed as HTML. An empty or null value shows the
                // not-available text, which also replaces text left on a recycled row.
                if (!TextUtils.isEmpty(title)) {
                    holder.textTitle.setText(Html.fromHtml(title));
                } else {
                    holder.textTitle.setText(R.string.not_available);
                }
                if (!TextUtils.isEmpty(brief)) {
                    holder.textDescription.setText(Html.fromHtml(brief));
                } else {
                    holder.textDescription.setText(R.string.not_available);
                }
                // The image is fetched only when there is an address and NormalUtils.displayImage
                // allows it. display is called with null otherwise, because a recycled row view
                // arrives holding an earlier row's image.
                if (!TextUtils.isEmpty(thumbnail) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, thumbnail);
                } else {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, null);
                }
            }
            return view;
        }

    }
}
