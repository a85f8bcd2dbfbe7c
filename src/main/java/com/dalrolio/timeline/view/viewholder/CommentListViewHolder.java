/*
 * Binds one comment in a comment-list row: its time, its content with an optional reply prefix,
 * and the author's profile. The author is fetched through FirebaseManager.getUser, and the
 * author's nickname is written back onto the CommentItem. When the comment names a replied-to
 * comment but not that comment's author, two chained one-shot reads resolve the comment and then
 * its author. The author's uid and name are stored on the item, and update runs again so that the
 * reply prefix appears.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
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
import com.dalrolio.timeline.utils.GsonUtil;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.widget.ActionTextView;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

public class CommentListViewHolder extends RecyclerView.ViewHolder {
    protected Context mcontext;
    private ImageView headphotoImageView;
    private TextView nicknameTextView;
    private ActionTextView contentTextView;
    private TextView createTimeTextView;
    private User mUser;
    private TextView nation, age;

    public CommentListViewHolder(Context context, View itemView) {
        super(itemView);
        mcontext = context;
        headphotoImageView=(ImageView)itemView.findViewById(R.id.headphoto);
        nicknameTextView=(TextView)itemView.findViewById(R.id.nickname);
        contentTextView=(ActionTextView)itemView.findViewById(R.id.content);
        createTimeTextView=(TextView)itemView.findViewById(R.id.time_readcount);
        nation = (TextView) itemView.findViewById(R.id.nation);
        age = (TextView) itemView.findViewById(R.id.age);
    }
    /**
     * Also called from the reply-author callback with the same item. On that second pass the reply
     * user id is set, so the reply lookup does not start again.
     */
    public void update(final CommentItem commentItem)
    {
        if(commentItem!=null) {
            createTimeTextView.setText(TimeUtil.getTimeFormatText(commentItem.getCreateTime()));
            if (TranslateUtils.isActionQuickEnable()) {
                TranslateUtils.setActionQuick(mcontext, contentTextView, commentItem, true);
            } else {
                // Example: with reply name "X" and content "hi", the text is the localized string
                // for key 150692, then "X：hi". Without a reply name only "hi" remains, and with
                // both empty the view is cleared.
                SpannableStringBuilder commentContent = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(commentItem.getReplyToUsername())) {
                    commentContent.append(LanguageManager.getLangByKey("150692"));
                    // The separator is a full-width colon.
                    commentContent.append(commentItem.getReplyToUsername()).append("：");
                }
                if (!TextUtils.isEmpty(commentItem.getCommentContent()))
                    commentContent.append(commentItem.getCommentContent());
                contentTextView.setText(commentContent);
            }
            // While mUser is null, the author comes from getUser. Otherwise mUser is shown, and
            // its nickname is copied to the item.
            if (mUser == null) {
                FirebaseManager.getInstance(mcontext.getApplicationContext()).getUser(commentItem.getCreateUid(), new IDataChange<User>() {
                    @Override
                    public void OnSuccess(User obj) {
                        // A null answer leaves the author views unchanged and sets no name on the
                        // item.
                        updateforUser(obj);
                        if (obj != null)
                            commentItem.setCreateUsername(obj.getNickName());
                    }

                    @Override
                    public void OnFailed() {

                    }
                });
            } else {
                updateforUser(mUser);
                if (mUser != null)
                    commentItem.setCreateUsername(mUser.getNickName());
            }
            // Runs only while the reply target's author is unknown. Once the chained lookup fills
            // replyToUserId, later binds skip it.
            if (commentItem.getReplyToCommentId() != null && commentItem.getReplyToUserId() == null) {
                // Both reads are one-shot, so no listener outlives the row or repeats the rebind.
                FirebaseManager.getInstance(mcontext).getCommunityFireBase().child(FirebaseManager.CoreData).child("comment").child(commentItem.getReplyToCommentId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // GsonUtil maps the snapshot to a CommentItem. A null result, or one
                        // without a creator uid, ends the chain without any change.
                        CommentItem repliedComment = GsonUtil.fromJson(dataSnapshot, CommentItem.class);
                        if (repliedComment != null && repliedComment.getCreateUid() != null) {
                            FirebaseManager.getInstance(mcontext).getUserForSingle(repliedComment.getCreateUid(), new IDataChange<User>() {
                                @Override
                                public void OnSuccess(User obj) {
                                    if (obj == null) {
                                        return;
                                    }
                                    commentItem.setReplyToUserId(obj.getUid());
                                    commentItem.setReplyToUsername(obj.getNickName());
                                    // Re-running update redraws the content with the reply prefix
                                    // now that the name is set. With mUser still null, it also
                                    // repeats the author lookup.
                                    update(commentItem);
                                }

                                @Override
                                public void OnFailed() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });
            }

        }
    }
    /**
     * A null user does nothing. An empty nickname or nation keeps the current text. The age badge
     * is styled by gender, or hidden for any other value, and its text is always set. The avatar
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
