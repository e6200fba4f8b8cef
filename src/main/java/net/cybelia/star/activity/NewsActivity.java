/*
 * Lists star news. onCreate first reads the LitePal cache, ordered by id. Only when the cache is
 * empty does it ask Bmob for visible news, newest first, save the result to the cache and record
 * the newest object id. Both paths end in show, which appends to mAllData (the list the adapter
 * reads) and toggles the empty hint. Tapping a row opens that item in ReadNewsActivity.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.bmob.News;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * Star news: from the local cache, or else from the backend, which then fills the cache.
 */
public class NewsActivity extends DiscoverBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<News> mAllData = new ArrayList<News>();
    private TextView mTextHint;
    private ImageButton mBtnBack;
    private DataAdapter mAdapter = new DataAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.textTitle)).setText(mTitle);
        mTextHint = (TextView) findViewById(R.id.textHint);
        ListView listData = (ListView) findViewById(R.id.listData);
        listData.setAdapter(mAdapter);
        listData.setOnItemClickListener(this);
        // A pending update flag is cleared first and then announced once on the EventBus, so the
        // screens listening for EVENT_UPDATE_NEW hear of it a single time.
        if (mConfig.getUpdatedOfNews()) {
            mConfig.setUpdatedOfNews(false);
            EventBus.getDefault().post(Constants.EVENT_UPDATE_NEW);
        }
        List<News> cached = new ArrayList<News>();
        for (LocalNews local : DataSupport.order("id").find(LocalNews.class)) {
            cached.add(new News(local));
        }
        // Any cached row ends the work here, and no query runs. The backend is asked only when the
        // cache holds nothing, so this screen does not fetch newer server items while cached rows
        // exist.
        if (!cached.isEmpty()) {
            show(cached);
            return;
        }
        BmobQuery<News> query = new BmobQuery<News>();
        // Only rows with visibility 1 are fetched, sorted by updatedAt in descending order (the
        // leading minus). That makes list.get(0) below the most recently updated item.
        query.addWhereEqualTo("visibility", 1);
        query.order("-updatedAt");
        query.findObjects(new FindListener<News>() {
            @Override
            public void done(List<News> list, BmobException e) {
                // On an error or an empty result, nothing is cached and the stored id is left
                // unchanged. show still runs, so the empty hint appears. list.get(0) is reached
                // only when the list has at least one item.
                if (e == null && !NormalUtils.isEmpty(list)) {
                    List<LocalNews> locals = new ArrayList<LocalNews>();
                    for (News news : list) {
                        locals.add(new LocalNews(news));
                    }
                    DataSupport.saveAll(locals);
                    // The newest item is what LoadingActivity compares on the next launch.
                    mConfig.setNewsUpdated(list.get(0).getObjectId());
                }
                // show tolerates a null list, which is what the callback can pass here on failure.
                show(list);
            }
        });
    }

    private void show(List<News> list) {
        if (list != null) {
            for (News news : list) {
                news.translate(this);
                mAllData.add(news);
            }
        }
        // Rows are only ever appended, so the hint is visible exactly when neither path produced
        // any item.
        mAdapter.notifyDataSetChanged();
        mTextHint.setVisibility(mAllData.isEmpty() ? View.VISIBLE : View.GONE);
        mTextHint.setText(R.string.no_data);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mAllData directly because the list view adds no header rows.
        ReadNewsActivity.open(this, mAllData.get(position));
    }

    /**
     * Reads mAllData directly, so every change to that list must be followed by
     * notifyDataSetChanged, as show does. Item ids are simply the positions.
     */
    private class DataAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);
            }
            News news = mAllData.get(position);
            ((TextView) convertView.findViewById(R.id.textTitle)).setText(Html.fromHtml(String.valueOf(news.getTitle())));
            ((TextView) convertView.findViewById(R.id.textDescription)).setText(Html.fromHtml(String.valueOf(news.getBrief())));
            // When NormalUtils.displayImage returns false, a null URL is passed, so no thumbnail
            // is loaded into the recycled icon view.
            GlideDisplayUtils.display(NewsActivity.this, (ImageView) convertView.findViewById(R.id.imgIcon),
                    NormalUtils.displayImage(NewsActivity.this) ? news.getThumbnail() : null);
            return convertView;
        }
    }
}
