/*
 * Lists locally stored error reports page by page, newest first, opens a report in the news reader
 * on tap, and deletes it after confirmation on long press. Each page passes through two background
 * tasks: LoadDataTask reads it from the database, ProcessDataTask translates each row, and
 * initData then appends the rows to the adapter on the UI thread. mLoading holds whichever task is
 * running, so only one page loads at a time, and refreshData can void the results of an older
 * load. Deletions are counted in mDeleted so that later page offsets stay aligned with the
 * shrunken table.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.News;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * The fragment registers itself as the list's scroll, click and long-click listener, so paging and
 * all row actions run through these callbacks.
 */
public class NewsErrorFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private DataAdapter mAdapter;

    /**
     * Zero-based index of the last page asked for. The background task reads it, so it must be set
     * before loadData is called.
     */
    private int mPage = 0;
    /**
     * Cleared once a page comes back short or empty. After that, scrolling asks for no more pages
     * and the footer spinner is removed.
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
    /**
     * Checked per row in ProcessDataTask; when set, each row's translate runs with mContext, off
     * the UI thread.
     */
    private boolean mTranslate = true;

    private TextView mTextHint;
    private ListView mListData;
    private View mProgress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        // The activity's base context is kept for the background translate pass.
        mContext = getActivity().getBaseContext();

        View view = inflater.inflate(R.layout.fragment_news, container, false);


        mTextHint = (TextView)view.findViewById(R.id.textHint);
        mListData = (ListView)view.findViewById(R.id.listData);


        // The footer spinner is inflated against the list for its layout params but not attached,
        // because addFooterView attaches it.
        mProgress = inflater.inflate(R.layout.custom_progress_color, mListData, false);


        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);

        mAdapter = new DataAdapter();

        mListData.setOnScrollListener(this);
        // The footer is added before setAdapter, which older ListView versions require. It stays
        // until initData finds there is no more data.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);


        // Page 0 is requested as soon as the view exists.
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
     * Restarts paging from page 0: it resets the counters, empties the list and loads the first
     * page. Because the new task replaces mLoading, a page still in flight from before is
     * discarded when it finishes.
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
        // Storing the new task here both blocks further scroll-triggered loads and marks any older
        // task as stale.
        mLoading = new LoadDataTask().execute();
    }

    private List<LocalNewsError> loadDataFromDatabase(int page) {
        // Pages are 20 rows, newest report first; with no row deleted, page 2 reads rows 40
        // to 59.
        return DataSupport.order("reportedAt desc").limit(Constants.PAGE_SIZE).offset(page * Constants.PAGE_SIZE - mDeleted).find(LocalNewsError.class);
    }


    private void processData(List<LocalNewsError> allData) {
        // Replacing mLoading with the second-pass task keeps the load marked as busy until
        // initData runs.
        mLoading = new ProcessDataTask(allData).execute();
    }


    /**
     * Final step, on the UI thread. It clears the busy mark, appends the page and decides whether
     * more pages exist. A page shorter than PAGE_SIZE is the last one: with pages of 20, a page of
     * 13 rows ends paging and drops the footer.
     */
    private void initData(List<LocalNewsError> allData) {
        mLoading = null;

        if (!NormalUtils.isEmpty(allData)) {

            mAdapter.addAll(allData);
            mAdapter.notifyDataSetChanged();
            mTextHint.setVisibility(View.GONE);

            if (allData.size() < Constants.PAGE_SIZE) {
                mAlsoHasData = false;
            }

        } else {

            // An empty page shows the no-data hint only when the list holds nothing yet. An empty
            // later page just ends paging.
            if ((mAdapter == null || mAdapter.getCount() == 0) && mTextHint != null) {
                mTextHint.setVisibility(View.VISIBLE);
                mTextHint.setText(R.string.no_data);
            }

            mAlsoHasData = false;
        }


        if (!mAlsoHasData && mListData != null) {
            mListData.removeFooterView(mProgress);
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView view , int scrollState) {
        // getCount includes the footer, so this fires when scrolling stops with the spinner row in
        // view.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            // Both checks stop a second request from starting while a page is still loading or
            // after the last page.
            if (mAlsoHasData && mLoading == null) {
                mPage += 1;
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view , int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A tap on the footer gives a position past the data, so get returns null and nothing
        // opens.
        if (mAdapter != null) {

            final LocalNewsError error = mAdapter.get(position);

            if (error != null) {
                // The report is wrapped in a News so that the news reader can show it.
                ReadNewsActivity.open(getActivity(), new News(error));
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (mAdapter != null) {

            final LocalNewsError error = mAdapter.get(position);
            if (error != null) {
                delete(error);
            }

        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }


    /**
     * Asks for confirmation. On OK, it deletes every stored report with this objectId, then
     * removes the row from the list in place instead of reloading.
     */
    private void delete(final LocalNewsError error) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setDialogTitle(R.string.friend_hint);
        builder.setDialogMessage(R.string.confire_delete);
        builder.setButton2(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                int rowsAffected = DataSupport.deleteAll(LocalNewsError.class, "objectId = ?", error.getObjectId());

                if (rowsAffected > 0) {

                    toast(R.string.delete_success);
                    // Counting the deleted rows moves the next page's offset back by as many: with
                    // 2 rows deleted after page 0, page 1 starts at 20 - 2 = 18.
                    mDeleted += rowsAffected;
                    // The list is redrawn only if the tapped instance was found and removed.
                    if (mAdapter.remove(error)) {
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    toast(R.string.delete_failure);
                }

            }
        });
        builder.setButton1(R.string.cancel, null);
        builder.show();

    }



    private class LoadDataTask extends AbstractAsyncTask<Void, List<LocalNewsError>> {

        @Override
        protected List<LocalNewsError> doInBackground(Void... params) {

            // mPage is read when the task runs, so the page loaded is the one set before loadData.
            return loadDataFromDatabase(mPage);
        }

        @Override
        protected void onPostExecute(List<LocalNewsError> result) {
            super.onPostExecute(result);

            // Rows come back from the database first. They are then handed to a second background
            // pass before reaching the adapter.
            // The rows of a load that a refresh has replaced are dropped.
            if (mLoading == this) {
                processData(result);
            }
        }
    }

    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {


        /**
         * Rows of one page. They are translated in place and then handed unchanged to initData.
         */
        private List<LocalNewsError> mAllData;

        public ProcessDataTask(List<LocalNewsError> allData) {
            this.mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!NormalUtils.isEmpty(mAllData)) {

                for (LocalNewsError error : mAllData) {

                    if (error == null) {
                        continue;
                    }

                    if (mTranslate) {
                        error.translate(mContext);
                    }

                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The check is repeated because a refresh may have started while the rows were being
            // translated.
            if (mLoading == this) {
                initData(mAllData);
            }
        }
    }


    /**
     * Holds every row loaded so far, in load order, so a list position maps directly to an index
     * here.
     */
    private class DataAdapter extends BaseAdapter {

        private List<LocalNewsError> mAllData;

        public DataAdapter() {
            mAllData = new ArrayList<LocalNewsError>();
        }

        public void addAll(List<LocalNewsError> allData) {

            if (mAllData == null) {
                mAllData = new ArrayList<LocalNewsError>();
            }

            if (allData != null) {
                mAllData.addAll(allData);
            }

        }

        public boolean remove(LocalNewsError error) {

            if (mAllData != null && error != null) {
                return mAllData.remove(error);
            }

            return false;
        }

        public void clear() {
            mAllData.clear();
        }

        /**
         * Returns null for any position outside the list, which covers the footer row.
         */
        public LocalNewsError get(int position) {

            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }


        @Override
        public int getCount() {
            return mAllData != null ? mAllData.size() : 0;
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
            // Ids are positions, so they shift when a row is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Row views are reused: a new view stores its text views in a holder tag, and a
            // recycled view reads them back.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.report_error_item, parent, false);

                holder = new ViewHolder();
                holder.textContent = (TextView) convertView.findViewById(R.id.textContent);
                holder.textOriginal = (TextView) convertView.findViewById(R.id.textOriginal);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            LocalNewsError error = get(position);

            if (error != null) {

                String title = error.getTitle();
                String content = error.getReason();


                // Title and reason are rendered as HTML. An empty value shows the not-available
                // text, so a recycled row drops the text of its previous row.
                if (!TextUtils.isEmpty(title)) {
                    holder.textOriginal.setText(Html.fromHtml(title));
                } else {
                    holder.textOriginal.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(content)) {
                    holder.textContent.setText(Html.fromHtml(content));
                } else {
                    holder.textContent.setText(R.string.not_available);
                }

            }


            return convertView;
        }



        private class ViewHolder {
            private TextView textOriginal;
            private TextView textContent;
        }
    }


}
