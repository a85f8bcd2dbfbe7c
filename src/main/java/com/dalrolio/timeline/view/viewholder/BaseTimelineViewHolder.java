/*
 * Binds one timeline post to a RecyclerView row: its text, update time and read count, comment and
 * like counts, and the author's profile. Subclasses supply the type-specific body through
 * initSubView, which the constructor calls with the row's ViewStub once the shared views are
 * found. update stores the bound item in mtimelineItem. Each asynchronous answer (the author
 * lookup, adding a like, cancelling a like) compares its captured item with that field by
 * reference before touching views, so a recycled row does not show another post's data. The like
 * count lives on the item itself, and the liked state comes from FireUtil, so refreshLikeState can
 * redraw from the item alone.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.FireUtil;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.OnCommentItemListener;
import com.dalrolio.timeline.view.PersonCenterReviewActivity;
import com.dalrolio.timeline.view.PersonOtherDetailActivity;
import com.dalrolio.timeline.widget.ActionTextView;

public abstract class BaseTimelineViewHolder extends RecyclerView.ViewHolder  {
    /**
     * View-type codes. This class only stores the viewType it is given and passes it to
     * initSubView.
     */
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_IMAGE = 2;
    /**
     * Item most recently passed to update. Callbacks compare their captured item with this by
     * reference to tell whether the row has been rebound since they started.
     */
    TimelineItem mtimelineItem;
    protected Context mcontext;
    public int viewType;
    private ImageView headphotoImageView;
    private TextView nicknameTextView;
    private ActionTextView titleTextView;
    private TextView likeNumTextView;
    private TextView commentNumTextView;
    private TextView readNumTextView;
    private TextView createTime_readcountTextView;
    private TextView nation, age;
    /**
     * Optional. While it is null, a tap on the comment count does nothing.
     */
    private OnCommentItemListener onCommentItemListener;

    /**
     * Views are looked up once here and reused for every bind. initSubView runs after the shared
     * views are set, and it receives the stub for the type-specific body.
     */
    public BaseTimelineViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        mcontext=context;
        headphotoImageView=(ImageView)itemView.findViewById(R.id.headphoto);
        nicknameTextView=(TextView)itemView.findViewById(R.id.nickname);
        titleTextView=(ActionTextView)itemView.findViewById(R.id.title);
        likeNumTextView=(TextView)itemView.findViewById(R.id.like_num);
        commentNumTextView=(TextView)itemView.findViewById(R.id.comment_num);
        createTime_readcountTextView=(TextView)itemView.findViewById(R.id.time_readcount);

        nicknameTextView=(TextView)itemView.findViewById(R.id.nickname);
        nation= (TextView)itemView.findViewById(R.id.nation);
        age=(TextView)itemView.findViewById(R.id.age);

        ViewStub viewStub=(ViewStub)itemView.findViewById(R.id.viewStub);
        initSubView(viewType,viewStub);

    }
    /**
     * Rebinds the shared views from timelineItem. A null item stores null in mtimelineItem and
     * leaves the views as they were, so any callback still pending for the earlier item skips its
     * display update. position is used only by the comment click.
     */
    public void update(final TimelineItem timelineItem, final int position)
    {
        mtimelineItem=timelineItem;
        if(timelineItem!=null) {
            // An empty text empties the title. When quick actions are on, TranslateUtils fills the
            // title instead of plain text.
            if (!TextUtils.isEmpty(timelineItem.getText())) {
                if(TranslateUtils.isActionQuickEnable()){
                    TranslateUtils.setActionQuick(mcontext,titleTextView,timelineItem);
                } else {
                    titleTextView.setText(timelineItem.getText());
                }
            } else {
                titleTextView.setText("");
            }
            // The text is the formatted time followed by " | " and the raw read count, so a read
            // count of 40 ends the text with " | 40".
            createTime_readcountTextView.setText(TimeUtil.getTimeFormatText(timelineItem.getLastUpdateTime())+" | "+timelineItem.getReadCount());
            // Concatenating with "" turns the int into text; setText(int) would instead treat the
            // count as a resource id.
            commentNumTextView.setText(""+timelineItem.getCommentCount());
            refreshLikeState(timelineItem);


            // The author is fetched once and cached on the item, so later binds of the same item
            // go straight to updateforUser. An answer is shown only while the row still holds
            // this item.
            if(timelineItem.getCreateUser()==null){
                FirebaseManager.getInstance(mcontext.getApplicationContext()).getUser(timelineItem.getCreateUid(), new IDataChange<User>() {
                    @Override
                    public void OnSuccess(User obj) {
                        timelineItem.setCreateUser(obj);
                        if (mtimelineItem == timelineItem) {
                            updateforUser(obj);
                        }
                    }

                    @Override
                    public void OnFailed() {

                    }
                });
            } else {
                updateforUser(timelineItem.getCreateUser());
            }

            // Listeners are replaced on every bind so that they close over the current item and
            // position. Listeners from an earlier bind would act on the previous post after the
            // row is recycled.
            commentNumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onCommentItemListener!=null)
                    {
                        onCommentItemListener.onItemClick(v,position,timelineItem);
                    }
                }
            });
            likeNumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // FireUtil's current liked flag decides the direction: a liked topic sends
                    // cancelLike, any other topic sends addLike.
                    if(FireUtil.isLiked(timelineItem.getId())){//cancel


                        LikeItem likeItem=new LikeItem();
                        likeItem.setTopicId(timelineItem.getId());
                        // Add and cancel both send the signed-in user's uid as creator.
                        likeItem.setCreateUid(UserManager.getInstance().user.getUid());
                        // The UserManager like set and the local count change only after the
                        // server reports success. A failure leaves both untouched and shows
                        // nothing.
                        HttpController.getInstance().cancelLike(likeItem, new TimelineCallback() {
                            @Override
                            public void onSuccess(String bodyJson) {
                                Log.e("@@11ms", bodyJson+"ass");
                                UserManager.getInstance().removeUserLike(timelineItem.getId());
                                // For example, a count of 6 becomes 5, and the row is redrawn only
                                // if it still holds this item.
                                timelineItem.setLikeCount(timelineItem.getLikeCount() - 1);
                                if (mtimelineItem == timelineItem) {
                                    refreshLikeState(timelineItem);
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    } else {//add
                        LikeItem likeItem=new LikeItem();
                        likeItem.setCreateUid(UserManager.getInstance().user.getUid());
                        likeItem.setTopicId(timelineItem.getId());
                        HttpController.getInstance().addLike(likeItem, new TimelineCallback() {
                            @Override
                            public void onSuccess(String bodyJson) {
                                Log.e("@@11ms", bodyJson+"ass");
                                UserManager.getInstance().addUserLike(timelineItem.getId());
                                // For example, a count of 5 becomes 6, then refreshLikeState
                                // redraws the number and the icon if the row still holds the item.
                                timelineItem.setLikeCount(timelineItem.getLikeCount() + 1);
                                if (mtimelineItem == timelineItem) {
                                    refreshLikeState(timelineItem);
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {}

                            @Override
                            public void onFinish() {}
                        });
                    }





                }
            });
            // A tap before the author has loaded does nothing. The signed-in user's own post opens
            // PersonCenterReviewActivity with no extras. Anyone else's post opens
            // PersonOtherDetailActivity with the author's uid under "uid". The uid comparison
            // ignores case.
            headphotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(timelineItem.getCreateUser()!=null){
                        if(UserManager.getInstance().user.getUid().equalsIgnoreCase(timelineItem.getCreateUser().getUid())){
                            Intent intent=new Intent(mcontext,PersonCenterReviewActivity.class);
                            mcontext.startActivity(intent);
                        } else {
                            Intent intent=new Intent(mcontext,PersonOtherDetailActivity.class);
                            intent.putExtra("uid",timelineItem.getCreateUser().getUid());
                            mcontext.startActivity(intent);
                        }
                    }
                }
            });

        }
    }
    /**
     * Writes the like count, then sets the filled haslike icon or the plain like icon as the left
     * drawable from FireUtil's liked state. It reads only the item, so callers change the count
     * before calling it.
     */
    private void refreshLikeState(TimelineItem timelineItem) {
        likeNumTextView.setText(""+timelineItem.getLikeCount());
        if(FireUtil.isLiked(timelineItem.getId()))
        {
            likeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.haslike,0,0,0);
        } else {
            likeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like,0,0,0);
        }
    }
    /**
     * Called from the base constructor, which runs before the subclass constructor body. Fields
     * that a subclass assigns in its own constructor are therefore still unset when this runs.
     */
    public abstract void initSubView(int viewType, ViewStub viewStub);
    /**
     * The comment click reads this field at tap time, so a listener set after binding still takes
     * effect.
     */
    public void setOnCommentItemListener(OnCommentItemListener onCommentItemListener) {
        this.onCommentItemListener = onCommentItemListener;
    }
    /**
     * A null user changes nothing. An empty nickname or nation keeps whatever text those views
     * already hold. The avatar loads through ImagerManager and falls back to default_headphoto.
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
