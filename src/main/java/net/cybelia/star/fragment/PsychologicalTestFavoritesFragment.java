/*
 * Lists the locally stored favourite psychological tests a page at a time, most recently favoured
 * first. A tap opens a test, and a confirmed long press removes it from the favourites.
 * LoadDataTask queries a page of favourite rows and turns each into a PsychologicalTest,
 * ProcessDataTask translates those tests, and initData appends them to DataAdapter. mLoading holds
 * whatever the latest execute() returned, and each task hands its result on only while it still
 * equals that value, so a refresh drops late results. mPage, mDeleted and mAlsoHasData decide
 * which page comes next and whether another is requested.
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
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class PsychologicalTestFavoritesFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Zero-based number of the last page requested. It is raised when the list stops at its end
     * and set back to 0 by refreshData.
     */
    private int mPage = 0;
    /**
     * Cleared when a page returns short or empty. After that no page is requested and the spinner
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
    private TextView mTextHint;
    private ListView mListData;
    /**
     * Spinner footer that stays at the bottom of the list while more pages may follow.
     */
    private View mProgress;
    private DataAdapter mAdapter;
    /**
     * Read by ProcessDataTask. Nothing in this class sets it to false.
     */
    private boolean mTranslate = true;
    private LayoutInflater mLayoutInflater;
    /**
     * Base context of the host activity, used for translate() and for image display in the
     * adapter.
     */
    private Context mContext;

    public PsychologicalTestFavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContext = getActivity().getBaseContext();
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);
        mProgress = mLayoutInflater.inflate(R.layout.custom_progress_color, mListData, false);
        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);
        mAdapter = new DataAdapter();
        mListData.setOnScrollListener(this);
        // The footer is added before setAdapter, as older ListView versions require, so the
        // spinner shows during the first load.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);
        // Page 0 is requested as soon as the view is built.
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
     * Resets paging and the deleted-row count and empties the list, then starts page 0. The new
     * task in mLoading makes any task still in flight discard its result.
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
        // The stored task is what the guards in both tasks compare themselves against.
        mLoading = new LoadDataTask().execute();
    }

    /**
     * One page of 20 favourites, most recently favoured first. With no row deleted, page 3
     * covers rows 60 to 79.
     */
    private List<PsychologicalTestFavorites> loadDataFromDatabase(int page) {
        // Subtracting mDeleted makes up for favourites removed from pages already listed, since
        // each removal moves the later rows up by one. Example with a page size of 20: after 2
        // removals, page 3 starts at 3 * 20 - 2 = 58, which is the row that stood at 60.
        return DataSupport.order("favoredAt desc").limit(Constants.PAGE_SIZE).offset(page * Constants.PAGE_SIZE - mDeleted)
                .find(PsychologicalTestFavorites.class);
    }

    private void processData(List<PsychologicalTest> data) {
        // The translation task takes over mLoading, so a refresh during translation still drops
        // this page.
        mLoading = new ProcessDataTask(data).execute();
    }

    /**
     * Receives the tests built from favourite rows, not the rows themselves, so the adapter holds
     * PsychologicalTest objects.
     */
    private void initData(List<PsychologicalTest> data) {
        // Clearing mLoading lets the next stop at the bottom of the list request another page.
        mLoading = null;
        if (!NormalUtils.isEmpty(data)) {
            mAdapter.addAll(data);
            mAdapter.notifyDataSetChanged();
            mTextHint.setVisibility(View.GONE);
            int size = data.size();
            // A page shorter than the page size ends paging. With a page size of 20, 12 tests
            // means no page follows.
            if (size < Constants.PAGE_SIZE) {
                mAlsoHasData = false;
            }
        } else {
            // An empty page that follows listed pages keeps the list as it is. The no-data hint
            // only appears when nothing is listed.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                if (mTextHint != null) {
                    mTextHint.setVisibility(View.VISIBLE);
                    mTextHint.setText(R.string.no_data);
                }
            }
            mAlsoHasData = false;
        }
        // Once paging has ended, the spinner footer is removed so the list ends at its last test.
        if (!mAlsoHasData) {
            if (mListData != null) {
                mListData.removeFooterView(mProgress);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() includes the footer, so this triggers when scrolling stops with the last
        // entry, the spinner while more may follow, in view.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Only one page is requested at a time, and none after the last page has arrived.
            if (mAlsoHasData && mLoading == null) {
                ++mPage;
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
            // A footer tap lands past the adapter's rows, so get() returns null and nothing opens.
            PsychologicalTest test = mAdapter.get(position);
            if (test != null) {
                ReadPsychologicalTestActivity.open(getActivity(), test);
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
        // Consumes the long press, so no click follows it.
        return true;
    }

    private void delete(final PsychologicalTest test) {
        // The favourite is removed only after the user confirms with the ok button. Cancel does
        // nothing.
        new AlertDialog.Builder(getActivity())
                .setDialogTitle(R.string.friend_hint)
                .setDialogMessage(R.string.confire_delete)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every favourite row whose objectId matches the test's. result is
                        // the number of rows deleted.
                        int result = DataSupport.deleteAll(PsychologicalTestFavorites.class,
                                "objectId = ?", test.getObjectId());
                        if (result > 0) {
                            toast(R.string.delete_success);
                            // Adding the count keeps later page offsets aligned with the
                            // favourites not yet listed.
                            mDeleted += result;
                            // test is the instance taken from the adapter, so remove() finds it.
                            // The list is redrawn only if something was removed.
                            if (mAdapter.remove(test)) {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            toast(R.string.delete_failure);
                        }
                    }
                }).setButton1(R.string.cancel, null).show();
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<PsychologicalTest>> {
        @Override
        protected List<PsychologicalTest> doInBackground(Void... params) {
            // mPage and mDeleted are read at the moment the query runs.
            List<PsychologicalTestFavorites> favoritesList = loadDataFromDatabase(mPage);
            // Stays null when the page has no rows, and that null is passed on through
            // ProcessDataTask to initData.
            List<PsychologicalTest> tests = null;
            if (!NormalUtils.isEmpty(favoritesList)) {
                tests = new ArrayList<>();
                for (PsychologicalTestFavorites favorites : favoritesList) {
                    if (favorites != null) {
                        // Null rows are skipped, and each remaining favourite becomes a new
                        // PsychologicalTest.
                        tests.add(new PsychologicalTest(favorites));
                    }
                }
            }
            return tests;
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

    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<PsychologicalTest> mAllData;

        public ProcessDataTask(List<PsychologicalTest> data) {
            mAllData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (PsychologicalTest test : mAllData) {
                    if (test != null) {
                        if (mTranslate) {
                            // The tests handed to initData are these same objects, so whatever
                            // translate() sets on them is what the list shows.
                            test.translate(mContext);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Same guard as in LoadDataTask: if a refresh happened during translation, these tests
            // are dropped.
            if (mLoading == this) {
                initData(mAllData);
            }
        }
    }

    private class DataAdapter extends BaseAdapter {
        /**
         * Tests listed so far, in load order. Adapter positions index this list directly.
         */
        private List<PsychologicalTest> mAllData = new ArrayList<PsychologicalTest>();

        public DataAdapter() {
        }

        public void addAll(List<PsychologicalTest> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<PsychologicalTest>();
            }
            if (data != null) {
                mAllData.addAll(data);
            }
        }

        public boolean remove(PsychologicalTest test) {
            if (mAllData != null && test != null) {
                return mAllData.remove(test);
            }
            return false;
        }

        public void clear() {
            mAllData.clear();
        }

        /**
         * Positions outside the list, such as the footer's, give null instead of throwing.
         */
        public PsychologicalTest get(int position) {
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.size()) {
                    return mAllData.get(position);
                }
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
            if (mAllData != null) {
                if (position >= 0 && position < mAllData.size()) {
                    return mAllData.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated only when no recycled one is offered. Its ViewHolder is kept
            // as the tag so reuse skips the lookups.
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
            PsychologicalTest item = get(position);
            if (item != null) {
                String title = item.getTitle();
                String description = item.getBrief();
                String thumbnail = item.getThumbnail();
                // Title and brief are rendered as HTML, and an empty value shows the not-available
                // text. setText is called either way, so recycled views never keep an old row's
                // text.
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

                // The thumbnail is loaded only when it is non-empty and NormalUtils.displayImage
                // allows images. Otherwise display is still called for this icon, with null in
                // place of a thumbnail.
                if (!TextUtils.isEmpty(thumbnail) && NormalUtils.displayImage(mContext)) {
                    GlideDisplayUtils.display(mContext, holder.imgIcon, thumbnail);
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
