/*
 * Builds the alarm screen as four tabbed pages in a pager the user cannot swipe, so only the tab
 * strip or change() switches pages. The pages are created anew on each view creation, and the
 * adapter serves them from mFragments with titles from mTitles by the same position. mType is read
 * once, when the view is built, to pick the opening page.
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

import com.flyco.tablayout.SlidingTabLayout;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.extend.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 警报: help alarms, fault alarms and the two alarm message lists.
 */
public class AlarmFragment extends Fragment {

    /**
     * The page to open: 0 help alarms, 1 fault alarms.
     */
    public int mType;
    private NoScrollViewPager viewPager;

    private final String[] mTitles = {
            "求助报警", "故障报警", "语音报警消息", "故障报警消息"
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alarm, container, false);
        viewPager = v.findViewById(R.id.vp);
        SlidingTabLayout tabLayout = v.findViewById(R.id.tl);
        // Without this, a rebuilt view would add a second set of pages: eight fragments against
        // four titles, and page 4's title lookup would throw.
        mFragments.clear();
        mFragments.add(new HelpAlarmFragment());
        mFragments.add(new TroubleAlarmFragment());
        mFragments.add(new HelpMsgFragment());
        mFragments.add(new TroubleMsgFragment());
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        tabLayout.setViewPager(viewPager);
        // mType must be set before the view is created to take effect here.
        viewPager.setCurrentItem(mType);
        return v;
    }

    /**
     * Opens page type; before the view exists mType alone decides, and onCreateView opens it.
     */
    public void change(int type) {
        if (viewPager != null) {
            viewPager.setCurrentItem(type);
        }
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
            // Titles pair with mFragments by index, so both lists must keep the same order and
            // length.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Hands the pager the instances built in onCreateView rather than creating them on
            // demand.
            return mFragments.get(position);
        }
    }
}
