/*
 * Shows two power pages, today's consumption and the statistics, in a pager with sliding tabs. The
 * page fragments are kept in mFragments and served by a state pager adapter on the child fragment
 * manager, and the tab layout takes its tab count and titles from that adapter. The pager opens on
 * the first page.
 */
package com.prinerio.smartlamppost.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.extend.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 功率
 */
public class PowerFragment extends Fragment {

    private MyPagerAdapter mAdapter;
    private SlidingTabLayout tabLayout;
    private NoScrollViewPager viewPager;

    /**
     * Titles are indexed by page position and need an entry for every fragment in mFragments,
     * since getPageTitle does no bounds check.
     */
    private final String[] mTitles = {
            "今日功耗",  "功耗统计"
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_power, container, false);
        viewPager = v.findViewById(R.id.vp);
        tabLayout = v.findViewById(R.id.tl);
        // A view made again for the same fragment starts from an empty page list.
        mFragments.clear();
        mFragments.add(new PowerTodayFragment());
        mFragments.add(new PowerStatFragment());
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // This must come after setAdapter, because the tab layout builds its tabs from the
        // adapter's count and titles.
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {

            }

            @Override
            public void onTabReselect(int i) {

            }
        });
        viewPager.setCurrentItem(0);
        return v;
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }
}
