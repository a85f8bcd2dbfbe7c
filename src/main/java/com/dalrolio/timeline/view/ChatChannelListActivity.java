/*
 * Lists chat channels. onCreate sets the title, turns off load-more, attaches the row listener and
 * loads the channels through onRefresh, which replaces the adapter's data with what
 * FirebaseManager returns. Tapping a row opens ChatActivity for that channel. A long press offers
 * two choices, and the first one removes the channel through HttpController.
 */
package com.dalrolio.timeline.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.model.ChannelInfo;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.ChatChannelListAdapter;

import java.util.ArrayList;

public class ChatChannelListActivity extends  BaseListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title text comes from a language key.
        myTitleBar.setTitle(LanguageManager.getLangByKey("164322"));
        // 使用默认更多以及样式
        superRecyclerView.setupMoreListener(null, 1);
        mAdapter.setItemListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(int position) {
                ChannelInfo channelInfo = (ChannelInfo) mAdapter.getDatas().get(position);
                // The channel id is passed as ChatActivity's opposite uid.
                ChatActivity.showActivity(ChatChannelListActivity.this, channelInfo.getChannelId());
            }

            @Override
            public boolean onItemLongClick(int position) {
                final ChannelInfo channelInfo = (ChannelInfo) mAdapter.getDatas().get(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(ChatChannelListActivity.this);
                // Two choices, both labels taken from language keys; the index chosen decides the
                // action below.
                String[] items = new String[] {LanguageManager.getLangByKey("108523"), LanguageManager.getLangByKey("9400633")};
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Only the first choice acts, and it then falls through to the
                                // break. The row stays in the list until a later refresh returns
                                // data without it.
                                HttpController.getInstance().channelRemove(channelInfo.getChannelId());
                            default:
                                break;
                        }
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                return false;
            }
        });
        // An empty list gives the adapter data to index before the first load finishes.
        mAdapter.setDatas(new ArrayList<ChannelInfo>());
        // The first load goes through the same path as pull-to-refresh.
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new ChatChannelListAdapter(this);
    }

    @Override
    public void onRefresh() {
        FirebaseManager.getInstance(this).getChannelInfoList(new IDataChangeList<ChannelInfo>() {
            @Override
            public void OnSuccess(ArrayList<ChannelInfo> list) {
                // Each successful load replaces the whole list.
                mAdapter.setDatas(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {
                // Ends the refresh; the list stays as it was.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Nothing to do: load-more is turned off in onCreate.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, ChatChannelListActivity.class);
        context.startActivity(intent);
    }
}
