/*
 * Binds one top-level comment row: its content, time, author profile and a "more" link to its
 * child comments. The author is fetched through FirebaseManager.getUser unless mUser is set, and
 * the author's nickname is copied onto the CommentItem. refreshMoreView runs last. It builds the
 * link text from the size of the child list and wires the link to open CommentListActivity for
 * this comment.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.CommentListActivity;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.widget.ActionTextView;

import java.util.ArrayList;

public class CommentTextViewHolder extends RecyclerView.ViewHolder {
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_IMAGE = 2;
    protected Context mcontext;
    public int viewType;
    private ImageView headphotoImageView;
    private TextView nicknameTextView;
    private ActionTextView contentTextView;
    private TextView createTimeTextView;
    private TextView moreTextView;
    private User mUser;
    private TextView nation, age;

    public CommentTextViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        mcontext = context;
        headphotoImageView = (ImageView) itemView.findViewById(R.id.headphoto);
        nicknameTextView = (TextView) itemView.findViewById(R.id.nickname);
        contentTextView = (ActionTextView) itemView.findViewById(R.id.content);
        createTimeTextView = (TextView) itemView.findViewById(R.id.time_readcount);
        nation = (TextView) itemView.findViewById(R.id.nation);
        age = (TextView) itemView.findViewById(R.id.age);
        moreTextView = (TextView) itemView.findViewById(R.id.more_tv);
    }
    /**
     * A null comment leaves every view and listener as it was.
     */
    public void update(final CommentItem commentItem)
    {
        if(commentItem!=null) {
            // Empty content empties the text view. When quick actions are on, TranslateUtils fills
            // it instead.
            if(!TextUtils.isEmpty(commentItem.getCommentContent())){
                if(TranslateUtils.isActionQuickEnable()){
                    TranslateUtils.setActionQuick(mcontext,contentTextView,commentItem);
                } else {
                    contentTextView.setText(commentItem.getCommentContent());
                }
            } else {
                contentTextView.setText("");
            }
            createTimeTextView.setText(TimeUtil.getTimeFormatText(commentItem.getCreateTime()));
            // While mUser is null, each bind starts a getUser lookup. Otherwise mUser is shown
            // directly, and its nickname is copied to the item.
            if(mUser==null){
                FirebaseManager.getInstance(mcontext.getApplicationContext()).getUser(commentItem.getCreateUid(), new IDataChange<User>() {
                    @Override
                    public void OnSuccess(User obj) {
                        // Also called with a null answer, which updateforUser ignores.
                        updateforUser(obj);
                        if(obj!=null)
                            commentItem.setCreateUsername(obj.getNickName());
                    }

                    @Override
                    public void OnFailed() {

                    }
                });
            } else {
                updateforUser(mUser);
                if(mUser!=null)
                    commentItem.setCreateUsername(mUser.getNickName());
            }
            refreshMoreView(commentItem.getChildList(),commentItem);
        }
    }
    /**
     * Example: 3 children give the string for key 112120, then "3", then the string for key 112121
     * and " >>". A null or empty list hides the link.
     */
    private void refreshMoreView(final ArrayList<CommentItem> list,final CommentItem commentItem) {
        if (list != null && list.size() > 0) {
            moreTextView.setText(LanguageManager.getLangByKey("112120") + list.size() + LanguageManager.getLangByKey("112121")+" >>");
            moreTextView.setVisibility(View.VISIBLE);
        } else
            moreTextView.setVisibility(View.GONE);
        // The listener is set even when the link is hidden. It is replaced on every bind, so it
        // always opens the comment that is currently bound.
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentListActivity.showActivity(view.getContext(),commentItem);
            }
        });
    }
    /**
     * A null user does nothing. An empty nickname or nation keeps the current text. The age badge
     * is styled by gender, or hidden for any other value, while its text is still set. The avatar
     * falls back to default_headphoto.
     */
    public void updateforUser(User user){
        if(user!=null)
        {
            if(!TextUtils.isEmpty(user.getNickName())){
                nicknameTextView.setText(user.getNickName());
            }


            if (!TextUtils.isEmpty(user.getNation()))
                nation.setText(user.getNation());

            // Visibility is reset first because an earlier bind of this recycled row may have
            // hidden the badge.
            age.setVisibility(View.VISIBLE);
            if (user.getGender() == User.GENDER_MALE) {
                age.setBackgroundResource(R.drawable.man_background);
                age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
            } else if (user.getGender() == User.GENDER_FEMALE) {
                age.setBackgroundResource(R.drawable.lady_background);
                age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lady, 0, 0, 0);
            } else
                age.setVisibility(View.GONE);

            age.setText(user.getAgeStr());

            ImagerManager.getInstance().load(mcontext,0, CommonUtils.getHeadPic(user),headphotoImageView,R.drawable.default_headphoto);
        }
    }
}
