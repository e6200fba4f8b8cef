/*
 * Shows the favorites screen as two swipeable pages, psychological tests first and news second,
 * under a sliding tab strip. onCreate binds the title bar and back button, then initView builds a
 * title array and a fragment list that run in parallel. The inner adapter reads both lists by
 * position, one for page content and one for tab labels. The strip is attached to the pager once
 * the adapter is set, and its destory method is called when the activity is destroyed.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.view.PagerSlidingTabStrip;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.fragment.NewsFavoritesFragment;
import net.cybelia.star.fragment.PsychologicalTestFavoritesFragment;

/**
 * 我的收藏页面
 */
public class FavoritesActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextTitle; // 标题控件
    private ImageButton mBtnBack; // 返回按钮

    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;

    private FavoritesFragmentPagerAdapter mBodyPagerAdapter;

    /**
     * Tab labels; entry i labels the fragment at the same index of mBodyFragments.
     */
    private String[] mTitles = null;

    /**
     * Page fragments created once in initView and handed out by the adapter, not created inside
     * getItem.
     */
    private ArrayList<Fragment> mBodyFragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites);

        // 初始化组件
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

        // 添加事件监听
        mBtnBack.setOnClickListener(this);

        // 初始化数据
        mTextTitle.setText(R.string.my_favorites_label);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destory();
    }

    /**
     * 初始化界面展示
     */
    private void initView() {
        // Array order sets the tab order: tests at 0, news at 1.
        mTitles = new String[] { getString(R.string.ceshi_label), getString(R.string.xingwen_label) };

        mBodyFragments = new ArrayList<>(mTitles.length);

        // Index 0 pairs with mTitles[0] and index 1 pairs with mTitles[1].
        mBodyFragments.add(new PsychologicalTestFavoritesFragment());
        mBodyFragments.add(new NewsFavoritesFragment());

        // mFragmentManager comes from BaseActivity.
        mBodyPagerAdapter = new FavoritesFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        // Attached last, once the pager already holds the adapter that supplies the page count and
        // titles.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        }
    }

    /**
     * 打开我的收藏页面
     *
     * @param context 上下文
     */
    public static void open(Context context) {
        // Starts the screen with no extras; it needs no input.
        Intent intent = new Intent(context, FavoritesActivity.class);
        context.startActivity(intent);
    }

    /**
     * 我的收藏页面适配器
     */
    private class FavoritesFragmentPagerAdapter extends FragmentPagerAdapter {

        public FavoritesFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // An out-of-range position or a list not yet built returns null instead of throwing.
            if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
                return mBodyFragments.get(position);
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mTitles != null && position >= 0 && position < mTitles.length) {
                return mTitles[position];
            }

            // Fallback label for a position that has no title.
            return "unknow";
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list and is zero before initView has run.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }

            return 0;
        }

    }

}
