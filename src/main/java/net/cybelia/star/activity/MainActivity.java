/*
 * Main screen: three fragments are paged under a sliding tab strip, and a location service runs
 * for as long as the screen exists. The luck page comes first, followed by two DiscoverFragment
 * lists built from different XML resources. Tab titles come from a string array that is matched to
 * the fragment array by position, so the two must stay in the same order.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import net.cybelia.star.R;
import net.cybelia.star.fragment.DiscoverFragment;
import net.cybelia.star.fragment.LuckFragment;
import net.cybelia.star.service.BaiduLocationService;

/**
 * The main screen: tabs for the luck page, the discover list and the personal list.
 */
public class MainActivity extends BaseActivity {
    private BaiduLocationService mLocationService;

    public static void open(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final String[] titles = getResources().getStringArray(R.array.main_tabs);
        // The adapter calls getItem only for positions that have no fragment yet, and then takes
        // these instances by index. titles[position] requires main_tabs to have at least as many
        // entries as this array.
        final Fragment[] fragments = new Fragment[]{new LuckFragment(),
                DiscoverFragment.newInstance(R.xml.discover), DiscoverFragment.newInstance(R.xml.personal)};
        ViewPager bodyPager = (ViewPager) findViewById(R.id.bodyPager);
        bodyPager.setAdapter(new FragmentPagerAdapter(mFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(bodyPager);

        // The application context is passed to the shared service instance so that it does not
        // hold this Activity. Location starts here and is stopped again in onDestroy.
        mLocationService = BaiduLocationService.getInstance(getApplicationContext());
        mLocationService.startLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops the service this screen started, before the Activity's own teardown runs.
        mLocationService.destory();
        super.onDestroy();
    }
}
