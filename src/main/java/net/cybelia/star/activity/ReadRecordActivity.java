/*
 * Shows two reading-history lists, psychological test records and news records, as swipeable pages
 * under a tab strip. onCreate binds the header views and then calls initView, which builds a title
 * array and a fragment list in matching order, wraps them in the inner pager adapter and binds the
 * strip to the pager. The adapter reads both collections by position, so they are state shared
 * between the activity and its adapter. The back button finishes the screen, and open() starts it
 * from any Context.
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
import net.cybelia.star.fragment.NewsRecordFragment;
import net.cybelia.star.fragment.PsychologicalTestRecordFragment;

public class ReadRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private String[] mTitles = null;

	private TextView mTextTitle;
	private ImageButton mBtnBack;

	private PagerSlidingTabStrip mTabs;
	private ViewPager mBodyPager;
	private RecordFragmentPagerAdapter mBodyPagerAdapter;
	private ArrayList<Fragment> mBodyFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_record);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

		mBtnBack.setOnClickListener(this);

		mTextTitle.setText(R.string.read_record_label);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabs.destory();
	}

	private void initView() {
		mTitles = new String[] { getString(R.string.ceshi_label),
				getString(R.string.xingwen_label) };
		// Index i in mTitles labels index i in mBodyFragments. To add a page, add to both in the
		// same order, or its tab shows the fallback title from getPageTitle.
		mBodyFragments = new ArrayList<Fragment>(mTitles.length);
		mBodyFragments.add(new PsychologicalTestRecordFragment());
		mBodyFragments.add(new NewsRecordFragment());

		// The page count comes from mBodyFragments, so the number of tabs follows the fragment
		// list, not the title array.
		mBodyPagerAdapter = new RecordFragmentPagerAdapter(mFragmentManager);
		mBodyPager.setAdapter(mBodyPagerAdapter);
		mTabs.setViewPager(mBodyPager);
	}

	private class RecordFragmentPagerAdapter extends FragmentPagerAdapter {

		public RecordFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a page only when no fragment exists for that position
			// yet, so each prebuilt instance is handed out from the list. Positions outside the
			// list give null.
			if (mBodyFragments != null && position >= 0
					&& position < mBodyFragments.size()) {
				return mBodyFragments.get(position);
			}
			return null;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position without a title, including one where the fragment list is longer than
			// the title array, gets the literal fallback string.
			if (mTitles != null && position >= 0 && position < mTitles.length) {
				return mTitles[position];
			}
			return "unknow";
		}

		@Override
		public int getCount() {
			if (mBodyFragments != null) {
				return mBodyFragments.size();
			} else {
				return 0;
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}
	
	public static void open(Context context) {
		context.startActivity(new Intent(context, ReadRecordActivity.class));
	}

}
