/*
 * Shows the tests of one category, where PsychologicalTestActivity.CATEGORY_ID_ALL means every
 * category. startLoad first filters the LocalPsychologicalTest table by category and shows the
 * matches; only when none match does it query visible tests from the backend, most recently
 * updated first, save them to the table and show them. mLoaded marks a load as done or, before the
 * view exists, as requested, so onCreateView knows to start it. A tap on a row opens
 * ReadPsychologicalTestActivity for that test.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.PsychologicalTestActivity;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * The tests of one category: from the local cache, or else from the backend, which then fills
 * the cache. The "all" category loads by itself; the others when their tab is selected.
 */
public class PsychologicalTestFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private int mCategoryId;
    /**
     * True only while a backend query is pending; isLoading exposes it to callers.
     */
    private boolean mLoading = false;
    /**
     * Means "load requested before the view existed" when startLoad runs with no adapter, and
     * "already loaded" once show has run.
     */
    private boolean mLoaded = false;
    /**
     * Backs DataAdapter; show refills it in place and then notifies the adapter.
     */
    private List<PsychologicalTest> mAllData = new ArrayList<PsychologicalTest>();
    private TextView mTextHint;
    private DataAdapter mAdapter;

    public void setArguments(int categoryId) {
        Bundle args = new Bundle();
        args.putInt(Constants.EXTRA_CATEGORY_ID, categoryId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCategoryId = getArguments().getInt(Constants.EXTRA_CATEGORY_ID);
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        ListView listData = (ListView) view.findViewById(R.id.listData);
        mAdapter = new DataAdapter(inflater);
        listData.setAdapter(mAdapter);
        listData.setOnItemClickListener(this);
        // The all category loads at once; another category loads here only if startLoad ran before
        // this view existed, or a previous view had already loaded. mLoaded is cleared first
        // because startLoad would otherwise return without doing anything.
        if (mCategoryId == PsychologicalTestActivity.CATEGORY_ID_ALL || mLoaded) {
            mLoaded = false;
            startLoad();
        }
        return view;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void startLoad() {
        if (mAdapter == null) {
            // Selected before its view exists: it loads once the view is made.
            mLoaded = true;
            return;
        }
        // A call after a finished load does nothing, so selecting the tab again doesn't fetch
        // again.
        if (mLoaded) {
            return;
        }
        List<PsychologicalTest> tests = new ArrayList<PsychologicalTest>();
        for (LocalPsychologicalTest local : DataSupport.order("id").find(LocalPsychologicalTest.class)) {
            // Cached tests of every category share one table; each fragment keeps only its own
            // category, or all of them for the all category.
            if (mCategoryId == PsychologicalTestActivity.CATEGORY_ID_ALL || local.getCategory() == mCategoryId) {
                tests.add(new PsychologicalTest(local));
            }
        }
        // Any matching cached row skips the network, so tests added on the backend aren't fetched
        // while the table holds rows for this category.
        if (!tests.isEmpty()) {
            show(tests);
            return;
        }
        mLoading = true;
        BmobQuery<PsychologicalTest> query = new BmobQuery<PsychologicalTest>();
        query.addWhereEqualTo("visibility", 1);
        if (mCategoryId != PsychologicalTestActivity.CATEGORY_ID_ALL) {
            query.addWhereEqualTo("category", mCategoryId);
        }
        // The leading minus orders by updatedAt descending, so list.get(0) below is the most
        // recently updated test.
        query.order("-updatedAt");
        query.findObjects(new FindListener<PsychologicalTest>() {
            @Override
            public void done(List<PsychologicalTest> list, BmobException e) {
                mLoading = false;
                // Saving and recording need a successful, non-empty reply; list.get(0) below
                // relies on that.
                if (e == null && !NormalUtils.isEmpty(list)) {
                    List<LocalPsychologicalTest> locals = new ArrayList<LocalPsychologicalTest>();
                    for (PsychologicalTest test : list) {
                        locals.add(new LocalPsychologicalTest(test));
                    }
                    // Appends without deleting, which keeps the rows of other categories in the
                    // shared table.
                    DataSupport.saveAll(locals);
                    if (mCategoryId == PsychologicalTestActivity.CATEGORY_ID_ALL) {
                        // The newest test is what LoadingActivity compares on the next launch.
                        Configuration.getInstance(getActivity()).setPsychologicalTestUpdated(list.get(0).getObjectId());
                    }
                }
                // Runs on failure too, with whatever list arrived, so the no_data hint appears.
                show(list);
            }
        });
    }

    private void show(List<PsychologicalTest> tests) {
        // Set before the activity check, so a detached fragment still counts as loaded.
        mLoaded = true;
        if (getActivity() == null) {
            return;
        }
        mAllData.clear();
        if (!NormalUtils.isEmpty(tests)) {
            for (PsychologicalTest test : tests) {
                // Each test is translated in place before it is shown and before a tap passes it
                // on.
                test.translate(getActivity());
                mAllData.add(test);
            }
        }
        mAdapter.notifyDataSetChanged();
        mTextHint.setVisibility(mAllData.isEmpty() ? View.VISIBLE : View.GONE);
        mTextHint.setText(R.string.no_data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mAllData directly, since the list has no header rows.
        ReadPsychologicalTestActivity.open(getActivity(), mAllData.get(position));
    }

    private class DataAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        DataAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mAllData.size();
        }

        @Override
        public Object getItem(int position) {
            return mAllData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id, so ids change when the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.news_item, parent, false);
            }
            PsychologicalTest test = mAllData.get(position);
            ((TextView) convertView.findViewById(R.id.textTitle)).setText(Html.fromHtml(String.valueOf(test.getTitle())));
            ((TextView) convertView.findViewById(R.id.textDescription)).setText(Html.fromHtml(String.valueOf(test.getBrief())));
            // The thumbnail is loaded only when NormalUtils.displayImage allows it; otherwise null
            // goes to GlideDisplayUtils.
            GlideDisplayUtils.display(getActivity(), (ImageView) convertView.findViewById(R.id.imgIcon),
                    NormalUtils.displayImage(getActivity()) ? test.getThumbnail() : null);
            return convertView;
        }
    }
}
