/*
 * Shows two fragment pages, group management and single-light management, in a pager linked to a
 * sliding tab strip, and opens on the first page.
 */
package com.prinerio.smartlamppost.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.extend.NoScrollViewPager;
import com.prinerio.smartlamppost.fragment.LightGroupManageFragment;
import com.prinerio.smartlamppost.fragment.SingleLightManageFragment;

import java.util.ArrayList;

public class ControlCenterActivity extends BaseActivity {

    /**
     * Page order must match mTitles: index 0 is the group fragment and index 1 is the single-light
     * fragment.
     */
    private ArrayList<Fragment> mFragments=new ArrayList<Fragment>();
    private SlidingTabLayout tabLayout;
    private final String[] mTitles = {"灯组管理","单灯管理"};
    private NoScrollViewPager viewPager;
    private MyPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_center);
        viewPager=findViewById(R.id.vp);
        tabLayout=findViewById(R.id.tl);

        mFragments.add(new LightGroupManageFragment());
        mFragments.add(new SingleLightManageFragment());

        mAdapter=new MyPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        // Linked after the adapter is set, so the tab strip can read the page count and titles
        // from it.
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Only the back button is handled; it closes the activity.
     */
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Serves pages from mFragments and titles from mTitles by the same index, so both must keep
     * the same length; for example, getPageTitle(1) returns "单灯管理".
     */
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
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are destroyed and rebuilt instead of kept.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
