/*
 * Shows psychological tests in swipeable tabs, with one PsychologicalTestFragment per category.
 * initView builds a fixed Category array and one fragment for each entry. The adapter then pairs
 * tab i with the title at mCategoryList[i] and the fragment at mBodyFragments[i]. Choosing a tab
 * asks that fragment to start loading unless it is already loading. On create, a set "updated"
 * flag in the config is cleared and an "event_update_new" event is posted on EventBus.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.view.PagerSlidingTabStrip;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.fragment.PsychologicalTestFragment;

public class PsychologicalTestActivity extends DiscoverBaseActivity implements View.OnClickListener {
	
	/**
	 * Each fragment gets one of these ids through setArguments; their order in mCategoryList sets
	 * the tab order, with ALL first.
	 */
	public static final int CATEGORY_ID_ALL = 0;			// 全部
	public static final int CATEGORY_ID_LOVE = 1;			// 恋爱
	public static final int CATEGORY_ID_CHARACTER = 2;		// 性格
	public static final int CATEGORY_ID_INTEREST = 3;		// 兴趣
	public static final int CATEGORY_ID_WEALTH = 4;			// 财富
	public static final int CATEGORY_ID_IQ = 5;				// 智商
	public static final int CATEGORY_ID_OCCUPATION = 6;		// 职场
	public static final int CATEGORY_ID_SOCIALITY = 7;		// 社交
	public static final int CATEGORY_ID_HOAX = 8;			// 恶搞
	public static final int CATEGORY_ID_COMPREHENSIVE = 9;	// 综合
	
	private PagerSlidingTabStrip mTabs;  //tab标签页
	private ViewPager mBodyPager;
	private TestFragmentPagerAdapter mBodyPagerAdapter;
	private ArrayList<PsychologicalTestFragment> mBodyFragments; //fragment
	private ImageButton mBtnBack;
	private TextView mTextTitle;
	
	private Category[] mCategoryList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psychological_test);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
		mBtnBack.setOnClickListener(this);
		mTabs.setOnPageChangeListener(mOnPageChangeListener);
		mTextTitle.setText(R.string.psychological_test_title);
		// The flag is cleared before posting, so the event is sent only once for each time the
		// flag is set.
		if(mConfig.getUpdatedOfPsychologicalTest()) {
			mConfig.setUpdatedOfPsychologicalTest(false);
			EventBus.getDefault().post("event_update_new");
		}
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabs.destory();
	}

	/**
	 * 初始化各个组件
	 */
	private void initView() {
		mCategoryList = new Category[] {
				new Category(CATEGORY_ID_ALL, getString(R.string.all)), 
				new Category(CATEGORY_ID_LOVE, getString(R.string.love)), 
				new Category(CATEGORY_ID_CHARACTER, getString(R.string.character)), 
				new Category(CATEGORY_ID_INTEREST, getString(R.string.interest)), 
				new Category(CATEGORY_ID_WEALTH, getString(R.string.wealth)), 
				new Category(CATEGORY_ID_IQ, getString(R.string.iq)), 
				new Category(CATEGORY_ID_OCCUPATION, getString(R.string.occupation)), 
				new Category(CATEGORY_ID_SOCIALITY, getString(R.string.sociality)), 
				new Category(CATEGORY_ID_HOAX, getString(R.string.hoax)), 
				new Category(CATEGORY_ID_COMPREHENSIVE, getString(R.string.comprehensive))
				};
		// The limit equals the page count of 10, so every fragment stays alive off screen, and a
		// tab loaded once keeps its content while the user swipes.
		mBodyPager.setOffscreenPageLimit(mCategoryList.length);
		mBodyFragments = new ArrayList<PsychologicalTestFragment>(mCategoryList.length);
		// No entry here is null, so mBodyFragments lines up index for index with mCategoryList.
		// The adapter depends on this to match titles with pages; if an entry were skipped, every
		// later title would shift by one.
		for(Category cate: mCategoryList){
			if(null != cate) {
				PsychologicalTestFragment fragment = new PsychologicalTestFragment();
				fragment.setArguments(cate.getId());
				mBodyFragments.add(fragment);
			}
		}
		mBodyPagerAdapter  = new TestFragmentPagerAdapter(mFragmentManager);
		mBodyPager.setAdapter(mBodyPagerAdapter);
		mTabs.setViewPager(mBodyPager);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnBack){
			finish();
		}
	}
	
	/**
	 * 给定标签页对应的Fragment，并标题
	 */
	private class TestFragmentPagerAdapter extends FragmentPagerAdapter{
		public TestFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Returns null for an index outside the list.
			if(null != mBodyFragments && position >= 0 && position < mBodyFragments.size())
			{
				return mBodyFragments.get(position);
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if(null != mCategoryList && position >=0 && position < mCategoryList.length)
			{
				Category cate = mCategoryList[position];
				if(null != cate) {
					return cate.getTitle();
				}
			}
			// Fallback title for an index with no category.
			return "unknow";
		}

		@Override
		public int getCount() {
			// The page count comes from the fragment list, not the category array.
			return null == mBodyFragments ? 0 : mBodyFragments.size();
		}
	}
	
	/**
	 * 标签页改变监听器
	 * 真正的加载数据在Fragment的startLoad()中进行，这里只做一个是否加载中的判断
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		// The listener is registered on the tab strip, not on the pager; only page selection is
		// handled.
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only the upper bound is checked here.
			if(null != mBodyFragments && position < mBodyFragments.size())
			{
				PsychologicalTestFragment fragment = mBodyFragments.get(position);
				// isLoading stops a second load from starting while one is still running when the
				// tab is selected again.
				if(null != fragment && !fragment.isLoading()) {
					fragment.startLoad();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	
	/**
	 * 测试项分类
	 */
	private static final class Category {
		/**
		 * Set only in the constructor and never changed afterwards.
		 */
		private int id;
		private String title;
		
		public Category(int id, String title) {
			super();
			this.id = id;
			this.title = title;
		}

		public int getId() {
			return id;
		}
		
		public String getTitle() {
			return title;
		}

		@Override
		public String toString() {
			return "Category [id=" + id + ", title=" + title + "]";
		}
	}
}
