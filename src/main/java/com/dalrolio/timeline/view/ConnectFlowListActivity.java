/*
 * Shows a list of users fetched through getUserFansList for the signed-in user's uid. The title is
 * fixed, and the first load runs from onCreate through onRefresh, the same path as
 * pull-to-refresh.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.ConnectFlowAdapater;

import java.util.ArrayList;

public class ConnectFlowListActivity extends BaseListActivity {

    ArrayList<User> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myTitleBar.setTitle("添加好友");
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new ConnectFlowAdapater(this);
    }

    @Override
    public void onRefresh() {
        // When no user is signed in, nothing is requested and the list keeps its current data.
        if (UserManager.getInstance().user != null)
            FirebaseManager.getInstance(getApplicationContext()).getUserFansList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
                @Override
                public void OnSuccess(ArrayList<User> list) {
                    // Each successful load replaces the whole list.
                    mAdapter.setDatas(list);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void OnFailed() {

                }
            });
    }

    /**
     * Nothing to do: the list loads in one request, with no paging.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, ConnectFlowListActivity.class);
        context.startActivity(intent);
    }
}
