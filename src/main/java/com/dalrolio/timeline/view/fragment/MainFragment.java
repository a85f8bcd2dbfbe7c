/*
 * Builds a three-tab timeline screen: a title bar whose left and right buttons both finish the
 * host activity, and a TabLayout bound to a ViewPager of TimelineFragment pages made with
 * "lastUpdateTime", "createTime" and "createUid". onViewCreated finds the views and wires the
 * title bar. onActivityCreated then builds the pages, titles and adapter, so tabLayout and
 * viewPager must already be set when it runs. While pages scroll or are selected, the shown page's
 * linearLayoutManager is copied into MainActivity's field. addCommentCallBack fetches a topic's
 * comment count through FirebaseManager and writes it into a row of the current tab's list.
 */
package com.dalrolio.timeline.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.MainActivity;
import com.dalrolio.timeline.view.MyTitleBar;
import com.dalrolio.timeline.view.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyTitleBar titleBar;
    /**
     * Shared by the adapter, the page listener and addCommentCallBack, with each index matching a
     * ViewPager position.
     */
    private List<BaseFragment> fragments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_ attributes are not resolved
        // against container.
        return View.inflate(getContext(), R.layout.fragment_main,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout)view.findViewById(R.id.tablayout);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        titleBar=(MyTitleBar)view.findViewById(R.id.main_title_bar);
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setRightImageResource(R.drawable.close);
        titleBar.setTitle(LanguageManager.getLangByKey("112122"));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each pass adds one page and its title at the same index, which keeps fragments,
        // tabTitleArray and the tabs aligned for the adapter's getItem and getPageTitle.
        fragments = new ArrayList<>(3);
        String [] tabTitleArray = new String [3];
        for(int i = 0;i<3;i++){
            TimelineFragment fragment=null;
           if(i==0){
                fragment = TimelineFragment.newInstance("lastUpdateTime");
               tabTitleArray[i] = LanguageManager.getLangByKey("112160");
           }else if(i==1){
                fragment = TimelineFragment.newInstance("createTime");
               tabTitleArray[i] = LanguageManager.getLangByKey("112124");
           }else if(i==2){
                fragment = TimelineFragment.newInstance("createUid");
               tabTitleArray[i] = LanguageManager.getLangByKey("112114");

            }
            fragments.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(tabTitleArray[i]));
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(),fragments, tabTitleArray);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 covers every page other than the shown one, so no page is
        // torn down while swiping between tabs.
        viewPager.setOffscreenPageLimit(3);
        // Binds tabs and pager both ways, so a tab tap changes the page and a swipe moves the
        // selected tab. The tab labels are taken from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the first page visible, so while swiping from tab 0 to tab 1,
                // MainActivity keeps getting tab 0's manager until the swipe settles.
                if(fragments.get(position) instanceof TimelineFragment) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).linearLayoutManager = ((TimelineFragment) fragments.get(position)).linearLayoutManager;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Runs once a new page becomes selected, so MainActivity ends up with the manager
                // of the page actually chosen.
                if(fragments.get(position) instanceof TimelineFragment) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).linearLayoutManager = ((TimelineFragment) fragments.get(position)).linearLayoutManager;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //评论回调
    public void addCommentCallBack(final int position, final String topicId){
        // The count is applied to whichever tab is current when the reply arrives, at position in
        // that tab's list, if the topic there is still the one commented on.
        FirebaseManager.getInstance(getActivity()).getTimelineCommentCountById(topicId, new IDataChange<Integer>() {
            @Override
            public void OnSuccess(Integer data) {
                // getCurrentItem can index fragments directly because the adapter serves this same
                // list.
                BaseFragment currentFra = fragments.get(viewPager.getCurrentItem());
                // Skips the update when that list has fewer than position + 1 items, or another
                // topic at position.
                if (currentFra instanceof TimelineFragment && position<=((TimelineFragment)currentFra).mAdapter.getDatas().size()-1
                        && topicId.equals(((TimelineFragment)currentFra).mAdapter.getDatas().get(position).getId())) {
                    ((TimelineFragment)currentFra).mAdapter.getDatas().get(position).setCommentCount(data.intValue());
                    ((TimelineFragment)currentFra).mAdapter.notifyItemChanged(position);
                }
            }

            // A failed lookup leaves the row's count and display as they were.
            @Override
            public void OnFailed() {

            }
        });
    }

}
