/*
 * Fragment listing the comments of one topic, with the topic id and sort order taken from its
 * arguments. onRefresh loads the comments through FirebaseManager, sorts them and replaces the
 * adapter's data. Tapping a row builds a reply config, which is handed to the edit box only when
 * the host is DetailActivity.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.model.CommentConfig;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CommentListFragment extends BaseListFragment {
    public static final String KEY_TOPICID = "TOPIC_ID";
    public static final String KEY_SORT = "SORT";
    public static final int SORT_LATEST = 1;
    /**
     * Any sort value other than SORT_LATEST, including the 0 that getInt returns for a missing
     * key, sorts by creation time.
     */
    public static final int SORT_CREATE = 2;

    private int sortType;
    private String topicId;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 使用默认更多以及样式
        superRecyclerView.setupMoreListener(null, 1);
        // Arguments must be set before the view is created; both values are read here, before the
        // first onRefresh.
        topicId = getArguments().getString(KEY_TOPICID);
        sortType = getArguments().getInt(KEY_SORT);
        mAdapter.setItemListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(int position) {
                CommentItem commentItem = (CommentItem) mAdapter.getDatas().get(position);
                CommentConfig config = new CommentConfig();
                config.topicId = topicId;
                config.circlePosition = position;
                config.commentType = CommentConfig.Type.PUBLIC;
                // Unlike CommentListActivity, the reply user is set even for your own comment, and
                // the tapped comment becomes the parent.
                config.replyUser = commentItem.getCreateUid();
                config.replyUserNickname = commentItem.getCreateUsername();
                config.parentCommentId = commentItem.getId();
                // Taps do nothing when the host is any other activity.
                if (getActivity() instanceof DetailActivity) {
                    ((DetailActivity) getActivity()).commentEditTextView.commentConfig = config;
                    ((DetailActivity) getActivity()).commentEditTextView.updateEditTextBodyVisible(View.VISIBLE, config);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new CommentAdapter(getActivity());
    }

    @Override
    public void onRefresh() {
        // Needs the fragment to be attached, since getActivity supplies the context.
        FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommentList(topicId,
                new IDataChangeList<CommentItem>() {
                    @Override
                    public void OnSuccess(ArrayList<CommentItem> list) {
                        // SORT_LATEST puts the newest update first: update times 5 and 9 give 9,
                        // then 5. Any other value puts the earliest creation first. Equal times
                        // keep the order the comments were loaded in.
                        Collections.sort(list, new Comparator<CommentItem>() {
                            @Override
                            public int compare(CommentItem lhs, CommentItem rhs) {
                                int flag = 0;
                                if (sortType == SORT_LATEST) {
                                    flag = Long.compare(rhs.getLastUpdateTime(), lhs.getLastUpdateTime());
                                } else {
                                    flag = Long.compare(lhs.getCreateTime(), rhs.getCreateTime());
                                }
                                return flag;
                            }
                        });
                        // The sorted list replaces the data shown.
                        mAdapter.setDatas(list);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void OnFailed() {

                    }
                });
    }

    /**
     * Nothing to do: load-more is turned off in onViewCreated.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }
}
