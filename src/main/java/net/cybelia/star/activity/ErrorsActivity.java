/*
 * Shows two tabs of reported errors, psychological tests and news, in a ViewPager with a sliding
 * tab strip. initView builds the tab titles and the fragments in the same order, the inner adapter
 * looks both up by position, and the strip is then bound to the pager. onDestroy releases the
 * strip.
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
import net.cybelia.star.fragment.NewsErrorFragment;
import net.cybelia.star.fragment.PsychologicalTestErrorFragment;

public class ErrorsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept parallel by index with mBodyFragments: position 0 is the test tab and position 1 the
	 * news tab.
	 */
	private String[] mTitles = null;
	private ArrayList<Fragment> mBodyFragments = null;
	private ErrorsFragmentPagerAdapter mBodyPagerAdapter;

	private ImageButton mBtnBack;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mBodyPager;
	private TextView mTextTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_errors);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

		mBtnBack.setOnClickListener(this);

		mTextTitle.setText(R.string.my_report_error_label);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after the parent's teardown so the strip is released on every destroy.
		mTabs.destory();
	}

	private void initView() {
		// This order must match the order in which the fragments are added below.
		mTitles = new String[] { getString(R.string.ceshi_label), getString(R.string.xingwen_label) };

		mBodyFragments = new ArrayList<Fragment>(mTitles.length);

		Fragment fragment = new PsychologicalTestErrorFragment();
		mBodyFragments.add(fragment);

		fragment = new NewsErrorFragment();
		mBodyFragments.add(fragment);

		// mFragmentManager comes from the parent activity.
		mBodyPagerAdapter = new ErrorsFragmentPagerAdapter(mFragmentManager);
		mBodyPager.setAdapter(mBodyPagerAdapter);

		mTabs.setViewPager(mBodyPager);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}

	/**
	 * Serves the prebuilt fragments from the list, so each position always maps to the same
	 * fragment instance.
	 */
	private class ErrorsFragmentPagerAdapter extends FragmentPagerAdapter {

		public ErrorsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Out-of-range or pre-init positions return null instead of throwing.
			if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
				return mBodyFragments.get(position);
			} else {
				return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (mTitles != null && position >= 0 && position < mTitles.length) {
				return mTitles[position];
			}

			// Fallback title for a position with no matching entry.
			return "unknow";
		}

		@Override
		public int getCount() {
			// Before initView runs the pager sees zero pages; afterwards the count equals the
			// number of fragments.
			if (mBodyFragments != null) {
				return mBodyFragments.size();
			} else {
				return 0;
			}
		}

	}

	public static void open(Context context) {
		Intent intent = new Intent(context, ErrorsActivity.class);
		context.startActivity(intent);
	}

}
