/*
 * Lists the user's records of psychological tests they have read, newest first, loading them a
 * page at a time from the local LitePal database, and lets the user open or delete them. Each page
 * passes through two background tasks: LoadDataTask reads the records and wraps each one as a
 * PsychologicalTest, then ProcessDataTask calls translate on each test while mTranslate is true,
 * and initData appends the result to the adapter. mLoading points at whichever task is current, so
 * scrolling to the bottom asks for the next page only while it is null. refreshData resets paging
 * and starts a new task, and mDeleted shifts the offsets of later pages after a delete.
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
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class PsychologicalTestRecordFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Zero-based page index; the query offset is mPage * 20 less mDeleted, so with no row
     * deleted page 2 reads rows 40 to 59.
     */
    private int mPage = 0;
    /**
     * Becomes false once a page comes back empty or shorter than Constants.PAGE_SIZE. After that
     * no further page is requested and the progress footer is removed; only refreshData sets it
     * back to true.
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

    private TextView mTextHint;
    private ListView mListData;
    private View mProgress;
    private DataAdapter mAdapter;
    private LayoutInflater mLayoutInflater;

    /**
     * While true, ProcessDataTask calls translate on every loaded test; nothing shown sets it to
     * false.
     */
    private boolean mTranslate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // The base context is used later by background translation and by image loading in
        // getView.
        mContext = getActivity().getBaseContext();

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);
        // The footer is inflated against the list for its layout params but is not attached, so it
        // can be added as a footer and removed once there is no more data.
        mProgress = inflater.inflate(R.layout.custom_progress_color, mListData, false);

        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);

        mAdapter = new DataAdapter();
        mListData.setOnScrollListener(this);
        // The footer is added before setAdapter because older platform versions only accept
        // footers added before an adapter is set.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        // Starts loading page 0 straight away.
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
     * Starts a new load whose task replaces mLoading, so a task still running from before fails
     * its mLoading == this check and its rows are dropped.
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

    /**
     * Runs on the LoadDataTask background thread and reads mDeleted at that moment. For example,
     * with a page size of 20 and 3 rows already deleted, page 1 starts at offset 17, so rows that
     * moved up after the deletes are not skipped.
     */
    private List<PsychologicalTestReadRecord> loadDataFromDatabase(int page) {
        return DataSupport.order("readedAt desc")
                .limit(Constants.PAGE_SIZE)
                .offset(page * Constants.PAGE_SIZE - mDeleted)
                .find(PsychologicalTestReadRecord.class);
    }

    /**
     * Replacing mLoading with the processing task keeps loading marked as busy until initData
     * clears it.
     */
    private void processData(List<PsychologicalTest> allData) {
        mLoading = new ProcessDataTask(allData).execute();
    }

    /**
     * Clears mLoading first so that the next scroll can request a page. An empty page shows the
     * no-data hint only when the list holds nothing, so an empty page 3 after earlier rows leaves
     * the list as it is. The footer goes once no more data is expected.
     */
    private void initData(List<PsychologicalTest> allData) {
        mLoading = null;
        if (!NormalUtils.isEmpty(allData)) {
            mAdapter.addAll(allData);
            mAdapter.notifyDataSetChanged();
            mTextHint.setVisibility(View.GONE);
            if (allData.size() < Constants.PAGE_SIZE) {
                mAlsoHasData = false;
            }
        } else {
            if (mAdapter == null || mAdapter.getCount() == 0) {
                if (mTextHint != null) {
                    mTextHint.setVisibility(View.VISIBLE);
                    mTextHint.setText(R.string.no_data);
                }
            }
            mAlsoHasData = false;
        }
        if (!mAlsoHasData) {
            if (mListData != null) {
                mListData.removeFooterView(mProgress);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer, so this matches when the footer, or the last row, is
            // on screen after scrolling stops.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && mAlsoHasData && mLoading == null) {
                // mPage is advanced before the task starts because LoadDataTask reads it in the
                // background.
                mPage++;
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
            // A tap on the footer gives a position equal to the row count, so get returns null and
            // the tap is ignored.
            PsychologicalTest psychologicalTest = mAdapter.get(position);
            if (psychologicalTest != null) {
                ReadPsychologicalTestActivity.open(getActivity(), psychologicalTest);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            PsychologicalTest test = mAdapter.get(position);
            if (test != null) {
                delete(test);
            }
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Asks for confirmation first. On OK it deletes every read record with the test's objectId and
     * removes the test from the list without reloading.
     */
    private void delete(final PsychologicalTest test) {
        new AlertDialog.Builder(getActivity()).setDialogTitle(R.string.friend_hint)
                .setDialogMessage(R.string.confire_delete)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int deleteResult = DataSupport.deleteAll(PsychologicalTestReadRecord.class, "objectId = ?", test.getObjectId());
                        if (deleteResult > 0) {
                            toast(R.string.delete_success);
                            // Adding the deleted count makes each later page start that many rows
                            // earlier; one deleted row moves the next offset back by one.
                            mDeleted += deleteResult;
                            if (mAdapter.remove(test)) {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(R.string.delete_failure);
                        }
                    }
                }).setButton1(R.string.cancel, null).show();
    }

    /**
     * Holds the loaded tests in display order. There is no header, so adapter positions equal
     * ListView positions.
     */
    private class DataAdapter extends BaseAdapter {

        private List<PsychologicalTest> mAllData;

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }

        public DataAdapter() {
            mAllData = new ArrayList<PsychologicalTest>();
        }

        public void addAll(List<PsychologicalTest> allData) {
            if (mAllData == null) {
                mAllData = new ArrayList<PsychologicalTest>();
            }
            if (allData != null) {
                mAllData.addAll(allData);
            }
        }

        /**
         * List.remove(Object) matches by equals and removes only the first match.
         */
        public boolean remove(PsychologicalTest test) {
            if (mAllData != null && test != null) {
                return mAllData.remove(test);
            }
            return false;
        }

        public void clear() {
            mAllData.clear();
        }

        public PsychologicalTest get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across deletes.
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the tag. Title and brief are
         * rendered as HTML, or as not_available when empty. When there is no URL or
         * NormalUtils.displayImage refuses, display is still called with null, so a recycled row
         * does not keep the previous row's image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                viewHolder.textDescription = (TextView) convertView.findViewById(R.id.textDescription);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PsychologicalTest test = get(position);
            if (test != null) {
                String title = test.getTitle();
                String description = test.getBrief();
                String imgUrl = test.getThumbnail();
                if (!TextUtils.isEmpty(title)) {
                    viewHolder.textTitle.setText(Html.fromHtml(title));
                } else {
                    viewHolder.textTitle.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(description)) {
                    viewHolder.textDescription.setText(Html.fromHtml(description));
                } else {
                    viewHolder.textDescription.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(imgUrl) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, viewHolder.imgIcon, imgUrl);
                } else {
                    GlideDisplayUtils.display(mContext, viewHolder.imgIcon, null);
                }
            }

            return convertView;
        }

    }

    /**
     * Does the translation off the main thread and passes the list on only if this task is still
     * the current one.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {

        private List<PsychologicalTest> mAllData;

        public ProcessDataTask(List<PsychologicalTest> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (PsychologicalTest test : mAllData) {
                    if (test != null && mTranslate) {
                        test.translate(mContext);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mLoading == this) {
                initData(mAllData);
            }
        }

    }

    /**
     * Returns null when no records are found; processData and initData then treat the null like an
     * empty page.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<PsychologicalTest>> {

        @Override
        protected List<PsychologicalTest> doInBackground(Void... params) {
            List<PsychologicalTestReadRecord> dataFromDatabase = loadDataFromDatabase(mPage);
            List<PsychologicalTest> allData = null;
            if (!NormalUtils.isEmpty(dataFromDatabase)) {
                allData = new ArrayList<PsychologicalTest>();
                for (PsychologicalTestReadRecord record : dataFromDatabase) {
                    if (record != null) {
                        allData.add(new PsychologicalTest(record));
                    }
                }
            }
            return allData;
        }

        @Override
        protected void onPostExecute(List<PsychologicalTest> result) {
            super.onPostExecute(result);
            // The rows of a load that a refresh has replaced are dropped.
            if (mLoading == this) {
                processData(result);
            }
        }

    }

}
