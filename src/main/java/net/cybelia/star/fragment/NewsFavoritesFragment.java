/*
 * Shows favorited news from the local database page by page, most recently favored first, opens an
 * item in the news reader on tap, and removes it from favorites after confirmation on long press.
 * Each page passes through LoadDataTask, which reads favorites and wraps each one as a News; then
 * ProcessDataTask, which translates them; then initData on the UI thread, which appends them.
 * mLoading keeps one page in flight and lets refreshData void the results of older tasks. mDeleted
 * shifts later page offsets back by the number of rows removed.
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
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * All paging and row actions arrive through the listener callbacks this fragment registers on its
 * own list.
 */
public class NewsFavoritesFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private DataAdapter mAdapter;

    /**
     * Zero-based page last requested. LoadDataTask reads it in the background, so it is advanced
     * before loadData starts the task.
     */
    private int mPage = 0;
    /**
     * Becomes false after a short or empty page. Scrolling then stops requesting pages, and the
     * footer is removed.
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
     * When set, ProcessDataTask runs translate on each News in the background.
     */
    private boolean mTranslate = true;

    private TextView mTextHint;
    private ListView mListData;
    private View mProgress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        // This context is used both by the background translate pass and by image loading in
        // getView.
        mContext = getActivity().getBaseContext();

        View view = inflater.inflate(R.layout.fragment_news, container, false);


        mTextHint = (TextView)view.findViewById(R.id.textHint);
        mListData = (ListView)view.findViewById(R.id.listData);


        // The spinner is inflated with the list as parent only for layout params; addFooterView
        // does the attaching.
        mProgress = inflater.inflate(R.layout.custom_progress_color, mListData, false);


        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);

        mAdapter = new DataAdapter();

        mListData.setOnScrollListener(this);
        // The footer goes in before setAdapter, as older ListView versions require.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);


        // The first page is requested as soon as the view is built.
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
     * Resets paging, empties the list and starts page 0 again. The new task takes over mLoading,
     * so a load already running is ignored when it completes.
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
        // Holding the task here blocks scroll-triggered loads until initData clears it, and it
        // marks any earlier task as stale.
        mLoading = new LoadDataTask().execute();
    }

    private List<NewsFavorites> loadDataFromDatabase(int page) {
        // Pages are 20 favorites, most recently favored first; with no row deleted, page 3 covers
        // rows 60 to 79.
        return DataSupport.order("favoredAt desc").limit(Constants.PAGE_SIZE).offset(page * Constants.PAGE_SIZE - mDeleted).find(NewsFavorites.class);
    }


    private void processData(List<News> allData) {
        // The busy mark moves to the translate task, so no other page starts in between.
        mLoading = new ProcessDataTask(allData).execute();
    }


    /**
     * Runs on the UI thread as the last step of a load. It clears mLoading, appends the rows and
     * decides whether paging is over. A page under PAGE_SIZE ends it: with pages of 20, a page of
     * 7 items removes the footer.
     */
    private void initData(List<News> allData) {
        mLoading = null;

        if (!NormalUtils.isEmpty(allData)) {

            mAdapter.addAll(allData);
            mAdapter.notifyDataSetChanged();
            mTextHint.setVisibility(View.GONE);

            if (allData.size() < Constants.PAGE_SIZE) {
                mAlsoHasData = false;
            }

        } else {

            // The no-data hint appears only if the list is still empty. An empty page after
            // earlier pages only stops paging.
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
        // Because getCount counts the footer, this condition means scrolling stopped with the
        // spinner row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            // No new page is asked for while one is loading or once the end is reached.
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

        if (mAdapter != null) {
            // Positions past the data, such as the footer, return null, so nothing opens.
            News news = mAdapter.get(position);
            if (news != null) {
                ReadNewsActivity.open(getActivity(), news);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (mAdapter != null) {

            final News news = mAdapter.get(position);
            if (news != null) {
                delete(news);
            }

        }

        // Consuming the long press keeps a click from firing after it.
        return true;
    }


    /**
     * Shows a confirmation dialog. OK deletes every favorite row with the item's objectId, then
     * updates the list in place without reloading.
     */
    private void delete(final News news) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setDialogTitle(R.string.friend_hint);
        builder.setDialogMessage(R.string.confire_delete);
        builder.setButton2(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                int rowsAffected = DataSupport.deleteAll(NewsFavorites.class, "objectId = ?", news.getObjectId());

                if (rowsAffected > 0) {

                    toast(R.string.delete_success);
                    // Later pages start that many rows earlier: after 3 deletions, page 2 starts
                    // at 40 - 3 = 37.
                    mDeleted += rowsAffected;

                    // The list is redrawn only when the item was actually found in the adapter.
                    if (mAdapter.remove(news)) {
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



    private class LoadDataTask extends AbstractAsyncTask<Void, List<News>> {

        @Override
        protected List<News> doInBackground(Void... params) {

            List<News> newsList = null;
            // mPage is read inside the background pass, so its value at run time picks the page.
            List<NewsFavorites> favoritesList = loadDataFromDatabase(mPage);

            // An empty page leaves newsList null rather than an empty list. Null favorites are
            // skipped, so the result can hold fewer items than were read.
            if (!NormalUtils.isEmpty(favoritesList)) {

                newsList = new ArrayList<News>();

                for (NewsFavorites favorites : favoritesList) {

                    if (favorites == null) {
                        continue;
                    }

                    // Each favorite is converted into a News so that the rest of the pipeline and
                    // the reader handle a single type.
                    newsList.add(new News(favorites));
                }

            }

            return newsList;
        }

        @Override
        protected void onPostExecute(List<News> result) {
            super.onPostExecute(result);

            // The rows of a load that a refresh has replaced are dropped.
            if (mLoading == this) {
                processData(result);
            }
        }
    }

    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {


        /**
         * One page of items. Each is translated in place, then passed as-is to initData.
         */
        private List<News> mAllData;

        public ProcessDataTask(List<News> allData) {
            this.mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!NormalUtils.isEmpty(mAllData)) {

                for (News news : mAllData) {

                    if (news == null) {
                        continue;
                    }

                    if (mTranslate) {
                        news.translate(mContext);
                    }

                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A refresh may have started during translation, so ownership of mLoading is checked
            // again.
            if (mLoading == this) {
                initData(mAllData);
            }
        }
    }


    /**
     * Keeps every item loaded so far, in load order, so list positions index straight into it.
     */
    private class DataAdapter extends BaseAdapter {

        private List<News> mAllData;

        public DataAdapter() {
            mAllData = new ArrayList<News>();
        }

        public void addAll(List<News> allData) {

            if (mAllData == null) {
               mAllData = new ArrayList<News>();
            }

            if (allData != null) {
                mAllData.addAll(allData);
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

        /**
         * Returns null for any position outside the list, which covers the footer row.
         */
        public News get(int position) {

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
            // Ids are list positions and shift when an item is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row view caches its child views in a holder tag, and a recycled view reads
            // them back.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);

                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textDescription = (TextView) convertView.findViewById(R.id.textDescription);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            News news= get(position);

            if (news != null) {

                String title = news.getTitle();
                String description= news.getBrief();
                String imgURL = news.getThumbnail();


                // Title and brief are rendered as HTML. Empty values fall back to the
                // not-available text, so a recycled row never keeps another row's text.
                if (!TextUtils.isEmpty(title)) {
                    holder.textTitle.setText(Html.fromHtml(title));
                } else {
                    holder.textTitle.setText(R.string.not_available);
                }

                if (!TextUtils.isEmpty(description)) {
                    holder.textDescription.setText(Html.fromHtml(description));
                } else {
                    holder.textDescription.setText(R.string.not_available);
                }


                // An image is loaded only if the item has a thumbnail URL and
                // NormalUtils.displayImage allows it. Otherwise display is still called, with
                // null, so every recycled image view goes through display.
                if (!TextUtils.isEmpty(imgURL) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, imgURL);
                } else {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, null);
                }

            }

            return convertView;
        }



        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textDescription;
        }
    }


}
