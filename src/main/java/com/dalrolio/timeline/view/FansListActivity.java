/*
 * Shows a list of users tied to the signed-in user, chosen by the int extra "type": 1 loads
 * getUserFollowsList, 2 getWhoSeeMeList, 3 getUserFansList, 4 getUserlikemeList, each with its own
 * title. A missing extra means 3. Every loader fetches the whole list once and replaces the
 * adapter's data on success; failures leave the current list in place. Asking for more items loads
 * nothing.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.FansAdapter;

import java.util.ArrayList;

public class FansListActivity extends BaseListActivity {
    /**
     * Set before super.onCreate, so it is in place if the base class builds its adapter there
     * through getListAdapter, which passes it to FansAdapter.
     */
    public int type;
    private static final String KEY_Fans = "fans_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 3);
        super.onCreate(savedInstanceState);
        // A type outside 1 to 4 sets no title here and, in onRefresh, loads no data.
        if (type == 1) {
            myTitleBar.setTitle(LanguageManager.getLangByKey("112104"));
        } else if (type == 2) {
            myTitleBar.setTitle(LanguageManager.getLangByKey("112113"));
        } else if (type == 3) {
            myTitleBar.setTitle(LanguageManager.getLangByKey("112115"));
        } else if (type == 4) {

            myTitleBar.setTitle(LanguageManager.getLangByKey("112116"));
        }
        superRecyclerView.setupMoreListener(null, 1);

        // The first load is started directly rather than waiting for a pull to refresh.
        onRefresh();

    }


    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        // The adapter receives the same type that picks the query.
        return new FansAdapter(this, type);
    }

    @Override
    public void onRefresh() {
        // Same type chain as the title in onCreate, so each title is paired with its query.
        if (type == 1) {
            getUserFollows();
        } else if (type == 2) {
            getWhoSeeMelist();
        } else if (type == 3) {
            getuserfans();
        } else if (type == 4) {
            getuserWholikemeList();

        }
    }

    /**
     * Left empty: every list arrives whole from one call, so scrolling to the end requests
     * nothing.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    /**
     * Entry point; type should be 1 to 4 to get a title and data.
     */
    public static void showActivity(Context context, int type) {
        Intent intent = new Intent(context, FansListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void getuserfans() {
        // Each of the four loaders has this shape: query by the signed-in user's uid, then
        // setDatas replaces the list and notifyDataSetChanged redraws every row.
        FirebaseManager.getInstance(getApplicationContext()).getUserFansList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> list) {


                mAdapter.setDatas(list);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void OnFailed() {

            }
        });


    }

    private void getUserFollows() {
        FirebaseManager.getInstance(getApplicationContext()).getUserFollowsList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> list) {

                mAdapter.setDatas(list);
                mAdapter.notifyDataSetChanged();


            }

            @Override
            public void OnFailed() {

            }
        });


    }


    private void getuserWholikemeList() {
        FirebaseManager.getInstance(getApplicationContext()).getUserlikemeList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> list) {
                mAdapter.setDatas(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {

            }
        });

    }

    private void getWhoSeeMelist() {
        FirebaseManager.getInstance(getApplicationContext()).getWhoSeeMeList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> list) {
                mAdapter.setDatas(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {


            }
        });
    }
}
