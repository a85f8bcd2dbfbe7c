/*
 * Hands a ViewPager the pages from a list supplied by the caller, through
 * FragmentStatePagerAdapter. The page count and each item come straight from that list, and the
 * tab titles come from an optional array that runs alongside it.
 */
package com.dalrolio.timeline.view.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalrolio.timeline.view.fragment.BaseFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private String[] tabTitleArray;

    private List<BaseFragment> data;

    public ViewPagerAdapter(FragmentManager fm,List<BaseFragment> data) {
        super(fm);
        this.data=data;
    }

    public ViewPagerAdapter(FragmentManager fm,List<BaseFragment> data, String[] tabTitleArray) {
        super(fm);
        this.data=data;
        this.tabTitleArray = tabTitleArray;
    }

    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public BaseFragment getItem(int position) {
       return  data.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no title array, every page title is empty. With one, the array must have at least
        // as many entries as data, because position indexes it directly.
        return tabTitleArray == null ? "" : tabTitleArray[position];
    }
}
