/*
 * Wraps three Firebase Realtime Database roots behind a lazily created singleton. Reads of topics,
 * comments, users, likes, chat channels and messages go to the community root, and the rule
 * version is read from the config root. New topics, rule versions and picture-update notices are
 * written to the open root. Every read attaches a ValueEventListener and hands results to an
 * IDataChange or IDataChangeList callback: persistent listeners call back again whenever the
 * watched node changes, and single-value ones answer once. Several lists are built in two stages,
 * where a query yields keys or top-level records and then one single-value lookup per key fills in
 * the full records.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.optc.log.Utils;
import com.dalrolio.timeline.model.ChannelInfo;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.MsgInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopiclikeItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.GsonUtil;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.IDataChangeList;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Callers reach the one instance through getInstance. All three database roots are fixed when it
 * is built, so their addresses depend on the first context passed in.
 */
public class FirebaseManager {
    /**
     * Branch under the community root that holds the records themselves, keyed by id: comment,
     * likeOfTopic, user, topic and message are all read from here.
     */
    public static final String CoreData = "coreData";    //核心数据
    public static final String ObserveNodeData = "observeNode";   //监听数据
    /**
     * Branch under the community root that holds per-user index nodes (fans, follows, visits, chat
     * channels, message id lists) whose child keys point at users or at records in CoreData.
     */
    public static final String FreeData = "freeData"; //自由数据

    /**
     * Appended to each database host prefix for release builds; APP_ID_TEST takes its place when
     * the package name contains dev.
     */
    public static final String APP_ID = "100086";
    public static final String APP_ID_TEST = "200086";

    /**
     * Set once by getInstance and never cleared afterwards.
     */
    private static FirebaseManager instance;
    /**
     * Root for the list, user, topic, message and relation reads; every get and is method except
     * getRuleVersion starts from it.
     */
    private Firebase communityFireBase = null;
    /**
     * Only getRuleVersion reads from this root.
     */
    private Firebase configFireBase = null;
    /**
     * Write-only in this class: topics, regulation versions and picture notices are written here,
     * never read back.
     */
    private Firebase openFireBase = null;

    private FirebaseManager(Context context) {
        // The Android context must be handed to Firebase before any Firebase reference is created,
        // so this call has to stay first.
        Firebase.setAndroidContext(context);
        //社区server，数据从这里取
        communityFireBase = new Firebase(System.getProperty("timeline.community.url", getFirebaseUrl(context)));
        //配置server，规则版本从这里取
        configFireBase = new Firebase(System.getProperty("timeline.config.url", getConfigFirebaseUrl(context)));
        //上传server，客户端的数据在这里上传
        openFireBase = new Firebase(System.getProperty("timeline.open.url", getOpenFirebaseUrl(context)));
        // Reconnects the client in case it had been put offline, so that listeners attached right
        // after construction can receive data.
        Firebase.goOnline();
    }

    /**
     * Uses double-checked locking. The unsynchronized check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from
     * building two managers. The context passed on any later call is ignored.
     */
    public static FirebaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Exposes the community root so other classes can build their own queries from the same root.
     */
    public Firebase getCommunityFireBase() {
        return communityFireBase;
    }

    /**
     * 获取评论列表
     *
     * @param topicId
     * @param iDataChangeList
     */
    public void getCommentList(String topicId, final IDataChangeList<CommentItem> iDataChangeList) {
        // Queries every comment whose topicId child equals topicId. Because the listener is
        // persistent, any change to a matching comment reruns this whole pass with a fresh list.
        // If the topic has no comments, the snapshot does not exist and no callback is made.
        getCommunityFireBase().child(CoreData).child("comment").orderByChild("topicId").equalTo(topicId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final ArrayList<CommentItem> list = new ArrayList<>();
                    for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot != null && postSnapshot.getValue() != null) {
                            // The snapshot key is the comment id. It is not part of the stored
                            // record, so it is copied onto the item after parsing.
                            CommentItem commentItem = GsonUtil.fromJson(postSnapshot, CommentItem.class);
                            commentItem.setId(postSnapshot.getKey());
                            // Only top-level comments, with neither a parent nor a reply target,
                            // enter the list; replies reach the tree only through the child query
                            // below. Example: A is top-level, B has parent A, and C has parent A
                            // and replies to B. The list becomes [A], and A's child list becomes
                            // [B, C].
                            if (TextUtils.isEmpty(commentItem.getParentCommentId()) && TextUtils.isEmpty(commentItem.getReplyToCommentId())) {
                                list.add(commentItem);
                            }
                        }
                    }
                    // Runs one single-value child query per top-level comment. Each answer,
                    // success or failure, reports the same shared list, so the callback fires once
                    // per top-level comment. Child lists filled by earlier answers are already in
                    // that list, and those still pending are not.
                    for (int i = 0; i < list.size(); i++) {
                        CommentItem commentItem = list.get(i);
                        FirebaseManager.this.getCommentChildrenListForSingle(commentItem, commentItem.getId(), new IDataChangeList<CommentItem>() {
                            @Override
                            public void OnSuccess(ArrayList<CommentItem> t) {
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(list);
                                }
                            }

                            @Override
                            public void OnFailed() {
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(list);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * 获取对当前用户喜欢的帖子列表
     *
     * @param uid
     * @param iDataChangeList
     */
    public void getUidLike(String uid, final IDataChangeList<TopiclikeItem> iDataChangeList) {
        // Finds the like records whose createUid equals uid. The check here is only for null and
        // not exists(), so a user with no likes still gets a callback with an empty list.
        getCommunityFireBase().child(CoreData).child("likeOfTopic").orderByChild("createUid").equalTo(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    ArrayList<TopiclikeItem> list = new ArrayList<>();
                    for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot != null && postSnapshot.getValue() != null) {
                            // The record key is not copied onto the item, unlike the comment and
                            // user reads.
                            TopiclikeItem topiclikeItem = GsonUtil.fromJson(postSnapshot, TopiclikeItem.class);
                            list.add(topiclikeItem);
                        }
                    }
                    if (iDataChangeList != null) {
                        iDataChangeList.OnSuccess(list);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param uid
     * @param iDataChange
     */
    public void getUser(String uid, final IDataChange<User> iDataChange) {
        if (uid != null) {
            // The listener is persistent, so the callback fires again on every change to this user
            // node. A missing node produces no callback, and a null uid attaches no listener at
            // all.
            getCommunityFireBase().child(CoreData).child("user").child(uid).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        // The node key is the uid. After parsing, it is copied onto the user
                        // object because the record itself does not carry it.
                        User user = GsonUtil.fromJson(dataSnapshot, User.class);
                        if (dataSnapshot.getKey() != null && user != null) {
                            user.setUid(dataSnapshot.getKey());
                        }

                        if (iDataChange != null) {
                            iDataChange.OnSuccess(user);
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    if (iDataChange != null) {
                        iDataChange.OnFailed();
                    }
                }
            });
        }
    }

    /**
     * 获取用户信息-single
     *
     * @param uid
     * @param iDataChange
     */
    public void getUserForSingle(String uid, final IDataChange<User> iDataChange) {
        if (uid != null) {
            // Performs the same read as getUser but answers exactly once. The list builders depend
            // on this, because they count one answer per lookup.
            getCommunityFireBase().child(CoreData).child("user").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        User user = GsonUtil.fromJson(dataSnapshot, User.class);
                        if (dataSnapshot.getKey() != null && user != null) {
                            user.setUid(dataSnapshot.getKey());
                        }

                        if (iDataChange != null) {
                            iDataChange.OnSuccess(user);
                        }
                    } else if (iDataChange != null) {
                        // A missing user node is reported as a failure, so a list waiting for
                        // every lookup still hears from this one.
                        iDataChange.OnFailed();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    if (iDataChange != null) {
                        iDataChange.OnFailed();
                    }
                }
            });
        }
    }

    /**
     * 获取时间线信息
     *
     * @param topicId
     * @param iDataChange
     */
    public void getTimelineById(String topicId, final IDataChange<TimelineItem> iDataChange) {
        // Reads topic/topicId once and copies the node key onto the item as its id. A missing
        // topic produces no callback; only a cancelled read reports failure.
        getCommunityFireBase().child(CoreData).child("topic").child(topicId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    TimelineItem timelineItem = GsonUtil.fromJson(dataSnapshot, TimelineItem.class);
                    if (dataSnapshot.getKey() != null && timelineItem != null) {
                        timelineItem.setId(dataSnapshot.getKey());
                    }

                    if (iDataChange != null) {
                        iDataChange.OnSuccess(timelineItem);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 获取时间线评论总数信息
     *
     * @param topicId
     * @param iDataChange
     */
    public void getTimelineCommentCountById(String topicId, final IDataChange<Integer> iDataChange) {
        // Reads only the commentCount child of the topic, once, and getValue(Integer.class)
        // converts the stored number. A topic without this field produces no callback.
        getCommunityFireBase().child(CoreData).child("topic").child(topicId).child("commentCount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(dataSnapshot.getValue(Integer.class));
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 获取子评论对象
     *
     * @param commentId
     * @param iDataChangeList
     */
    public void getCommentChildrenList(String commentId, final IDataChangeList<CommentItem> iDataChangeList) {
        // Returns the direct children of one comment, matched on parentCommentId, and keeps
        // listening so that any change reruns it. With no replies the snapshot does not exist and
        // no callback is made, unlike getCommentChildrenListForSingle.
        getCommunityFireBase().child(CoreData).child("comment").orderByChild("parentCommentId").equalTo(commentId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final ArrayList<CommentItem> list = new ArrayList<>();
                    for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot != null && postSnapshot.getValue() != null) {
                            CommentItem commentItem = GsonUtil.fromJson(postSnapshot, CommentItem.class);
                            commentItem.setId(postSnapshot.getKey());
                            list.add(commentItem);
                        }
                    }
                    if (iDataChangeList != null) {
                        iDataChangeList.OnSuccess(list);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * *[single]获取子评论对象
     *
     * @param parentCommentItem
     * @param commentId
     * @param iDataChangeList
     */
    public void getCommentChildrenListForSingle(final CommentItem parentCommentItem, String commentId, final IDataChangeList<CommentItem> iDataChangeList) {
        // Answers once. With no replies it reports an empty list and leaves the parent's child
        // list untouched. Otherwise the parsed replies are stored on parentCommentItem before the
        // callback, which is how the result of getCommentList carries its reply trees.
        getCommunityFireBase().child(CoreData).child("comment").orderByChild("parentCommentId").equalTo(commentId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<CommentItem> list = new ArrayList<>();
                if (!dataSnapshot.exists()) {
                    if (iDataChangeList != null) {
                        iDataChangeList.OnSuccess(list);
                    }
                } else {
                    for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot != null && postSnapshot.getValue() != null) {
                            CommentItem commentItem = GsonUtil.fromJson(postSnapshot, CommentItem.class);
                            commentItem.setId(postSnapshot.getKey());
                            list.add(commentItem);
                        }
                    }

                    // Must run before OnSuccess, because getCommentList's callback reports the
                    // parent list and relies on this child list already being set.
                    parentCommentItem.setChildList(list);
                    if (iDataChangeList != null) {
                        iDataChangeList.OnSuccess(list);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * 获取当前用户用户的粉丝列表
     */
    public void getUserFansList(String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid != null) {
            // Keys under userFans/uid are the fans' uids. Only the keys are read, and each one is
            // resolved once with getUserForSingle.
            getCommunityFireBase().child(FreeData).child("userFans").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // All keys are collected first so that the total number of lookups is
                        // known before any answer arrives; onAnswered compares its count against
                        // this size.
                        final ArrayList<String> uidList = new ArrayList<>();
                        for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            if (postSnapshot != null) {
                                uidList.add(postSnapshot.getKey());
                            }
                        }
                        final ArrayList<User> userArrayList = new ArrayList<>();
                        // A one-element array lets the anonymous callbacks increment a shared
                        // counter. A fresh counter and list are created on each rerun of the outer
                        // listener. Example: with three fans, one of whom has no user node,
                        // answers one and two report nothing, and the third reports the two users
                        // found.
                        final int[] answered = {0};
                        for (int i = 0; i < uidList.size(); i++) {
                            FirebaseManager.this.getUserForSingle(uidList.get(i), new IDataChange<User>() {
                                @Override
                                public void OnSuccess(User user) {
                                    // The list is reported once every lookup has answered, in the
                                    // order they answered; users whose lookup fails are left out.
                                    userArrayList.add(user);
                                    onAnswered();
                                }

                                @Override
                                public void OnFailed() {
                                    onAnswered();
                                }

                                private void onAnswered() {
                                    // Failures also advance the counter, so exactly one report is
                                    // made per pass as long as every lookup answers.
                                    if (++answered[0] == uidList.size() && iDataChangeList != null) {
                                        iDataChangeList.OnSuccess(userArrayList);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    if (iDataChangeList != null) {
                        iDataChangeList.OnFailed();
                    }
                }
            });
        }
    }

    /**
     * 获取当前用户用户的关注的用户列表
     */
    public void getUserFollowsList(String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid != null) {
            // Applies the fans pattern to the userFollow index: the keys are the uids of followed
            // users, each is resolved once, and the list is reported after the last answer.
            getCommunityFireBase().child(FreeData).child("userFollow").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        final ArrayList<String> uidList = new ArrayList<>();
                        for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            if (postSnapshot != null) {
                                uidList.add(postSnapshot.getKey());
                            }
                        }
                        final ArrayList<User> userArrayList = new ArrayList<>();
                        // The counter and list belong to this pass only, so a rerun of the outer
                        // listener starts counting from zero against its own key list.
                        final int[] answered = {0};
                        for (int i = 0; i < uidList.size(); i++) {
                            FirebaseManager.this.getUserForSingle(uidList.get(i), new IDataChange<User>() {
                                @Override
                                public void OnSuccess(User user) {
                                    userArrayList.add(user);
                                    onAnswered();
                                }

                                @Override
                                public void OnFailed() {
                                    onAnswered();
                                }

                                private void onAnswered() {
                                    // Reports once, when the answer count reaches the number of
                                    // keys; users who failed are absent from the list.
                                    if (++answered[0] == uidList.size() && iDataChangeList != null) {
                                        iDataChangeList.OnSuccess(userArrayList);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    if (iDataChangeList != null) {
                        iDataChangeList.OnFailed();
                    }
                }
            });
        }
    }

    /**
     * 获取当前用户用户(被喜欢)的用户列表
     */
    public void getUserlikemeList(String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid != null) {
            // Applies the same two-stage pattern to the userBeLike index, whose keys are the uids
            // of users who liked this one.
            getCommunityFireBase().child(FreeData).child("userBeLike").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        final ArrayList<String> uidList = new ArrayList<>();
                        for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            if (postSnapshot != null) {
                                uidList.add(postSnapshot.getKey());
                            }
                        }
                        final ArrayList<User> userArrayList = new ArrayList<>();
                        // Uses a per-pass counter, as in getUserFansList; the array form is what
                        // allows the inner callbacks to change it.
                        final int[] answered = {0};
                        for (int i = 0; i < uidList.size(); i++) {
                            FirebaseManager.this.getUserForSingle(uidList.get(i), new IDataChange<User>() {
                                @Override
                                public void OnSuccess(User user) {
                                    userArrayList.add(user);
                                    onAnswered();
                                }

                                @Override
                                public void OnFailed() {
                                    onAnswered();
                                }

                                private void onAnswered() {
                                    // The report is made once per pass, after the final lookup
                                    // answers, whether that answer was a success or a failure.
                                    if (++answered[0] == uidList.size() && iDataChangeList != null) {
                                        iDataChangeList.OnSuccess(userArrayList);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    if (iDataChangeList != null) {
                        iDataChangeList.OnFailed();
                    }
                }
            });
        }
    }

    /**
     * 获取当前用户的聊天列表
     */
    public void getChannelInfoList(final IDataChangeList<ChannelInfo> iDataChangeList) {
        // Lists the current user's chat channels under messageChannel, ordered by createtime. The
        // user must already be set in UserManager; if it is null, reading its uid throws before
        // any query is made.
        getCommunityFireBase().child(FreeData).child("messageChannel").child(UserManager.getInstance().user.getUid()).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final ArrayList<ChannelInfo> list = new ArrayList<>();
                    for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot != null && postSnapshot.getValue() != null) {
                            ChannelInfo channelInfo = GsonUtil.fromJson(postSnapshot, ChannelInfo.class);
                            // The node key is the channel id, copied onto the item because the
                            // record does not store it.
                            channelInfo.setChannelId(postSnapshot.getKey());
                            list.add(channelInfo);
                        }
                    }
                    // Reported once per data change, in query order. If the user has no channels
                    // the snapshot does not exist and no callback is made.
                    if (iDataChangeList != null) {
                        iDataChangeList.OnSuccess(list);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * 获取谁看过我的列表
     */
    public void getWhoSeeMeList(String uid, final IDataChangeList<User> iDataChangeList) {
        if (uid != null) {
            // Applies the same two-stage pattern to the userBeVisit index, whose keys are the uids
            // of visitors.
            getCommunityFireBase().child(FreeData).child("userBeVisit").child(uid).orderByChild("createtime").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        final ArrayList<String> uidList = new ArrayList<>();
                        for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            if (postSnapshot != null) {
                                uidList.add(postSnapshot.getKey());
                            }
                        }
                        final ArrayList<User> userArrayList = new ArrayList<>();
                        // Counts answers for this pass only, so that the list is reported once
                        // every visitor lookup has answered.
                        final int[] answered = {0};
                        for (int i = 0; i < uidList.size(); i++) {
                            FirebaseManager.this.getUserForSingle(uidList.get(i), new IDataChange<User>() {
                                @Override
                                public void OnSuccess(User user) {
                                    userArrayList.add(user);
                                    onAnswered();
                                }

                                @Override
                                public void OnFailed() {
                                    onAnswered();
                                }

                                private void onAnswered() {
                                    // The report is made once per pass, when the answer count
                                    // reaches the number of visitor keys.
                                    if (++answered[0] == uidList.size() && iDataChangeList != null) {
                                        iDataChangeList.OnSuccess(userArrayList);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    if (iDataChangeList != null) {
                        iDataChangeList.OnFailed();
                    }
                }
            });
        }
    }

    /**
     * 获取被留言列表
     */
    public void getMyCommentList(String uid, final IDataChangeList<CommentItem> iDataChangeList) {
        // The userBeComment index for uid holds comment ids as keys, ordered by their values. Each
        // id's comment is then fetched once from CoreData. Each arrival adds to the shared list
        // and calls back with it, so the callback fires once per comment found, in arrival order
        // rather than index order.
        getCommunityFireBase().child(FreeData).child("userBeComment").child(uid).orderByValue().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final ArrayList<CommentItem> list = new ArrayList<>();
                    for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Only the key is used; the index value serves only for ordering and is
                        // not read.
                        if (postSnapshot != null && postSnapshot.getValue() != null) {
                            //按评论id取评论内容
                            FirebaseManager.this.getCommunityFireBase().child(CoreData).child("comment").child(postSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    CommentItem commentItem = GsonUtil.fromJson(dataSnapshot, CommentItem.class);
                                    // An id whose comment is gone has no value and is skipped.
                                    if (commentItem != null) {
                                        commentItem.setId(dataSnapshot.getKey());
                                        list.add(commentItem);
                                        if (iDataChangeList != null) {
                                            iDataChangeList.OnSuccess(list);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {

                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取我的回复列表
     */
    public void getMyReplyCommentList(String uid, final IDataChangeList<CommentItem> iDataChangeList) {
        // Applies the same two-stage read to the userComment index, whose keys are ids of comments
        // written by this user. Each fetched comment triggers a callback with the growing list.
        getCommunityFireBase().child(FreeData).child("userComment").child(uid).orderByValue().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final ArrayList<CommentItem> list = new ArrayList<>();
                    for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (postSnapshot != null && postSnapshot.getValue() != null) {
                            //按评论id取评论内容
                            FirebaseManager.this.getCommunityFireBase().child(CoreData).child("comment").child(postSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // A deleted comment parses to null, is skipped, and produces
                                    // no callback for that id.
                                    CommentItem commentItem = GsonUtil.fromJson(dataSnapshot, CommentItem.class);
                                    if (commentItem != null) {
                                        commentItem.setId(dataSnapshot.getKey());
                                        list.add(commentItem);
                                        if (iDataChangeList != null) {
                                            iDataChangeList.OnSuccess(list);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {

                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 获取聊天信息
     *
     * @param limitToLast //一次获取几条聊天信息
     */
    public void getMessageList(String oppositeUid, int limitToLast, final IDataChangeList<MsgInfo> iDataChangeList) {
        // Takes the last limitToLast entries of the message id index for this pair of users,
        // ordered by value: the keys are message ids and the values set the order. Example:
        // limitToLast 20 over 50 ids returns the 20 with the largest values.
        getCommunityFireBase().child(FreeData).child("messageIdList").child(UserManager.getInstance().user.getUid()).child(oppositeUid).orderByValue().limitToLast(limitToLast).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<String> list = new ArrayList<>();
                for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Only ids whose index entry has a value are kept; each of them is then
                    // fetched from CoreData/message.
                    if (postSnapshot != null && postSnapshot.getValue() != null) {
                        list.add(postSnapshot.getKey());
                    }
                }

                final ArrayList<MsgInfo> msgInfoArrayList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each message id is looked up once; a new message reruns this whole pass
                    // with a new list. Every arrival calls back with the list built so far, so its
                    // size grows from 1 up to the number of ids, in the order the lookups complete.
                    FirebaseManager.this.getCommunityFireBase().child(CoreData).child("message").child(list.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Unlike the comment reads, the result is added without a null check,
                            // so an id whose message node is missing still adds an entry and
                            // triggers a callback.
                            MsgInfo msgInfo = GsonUtil.fromJson(dataSnapshot, MsgInfo.class);
                            msgInfoArrayList.add(msgInfo);
                            if (iDataChangeList != null) {
                                iDataChangeList.OnSuccess(msgInfoArrayList);
                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }

    /**
     * 获取聊天信息-下拉变更列表也能用
     *
     * @param limitToLast //一次获取几条聊天信息
     * @param endTime     //结束时间（就是当前最早聊天的时间，获取时间比他小的聊天信息）
     */
    public void getMessageListMore(String oppositeUid, int limitToLast, long endTime, final IDataChangeList<MsgInfo> iDataChangeList) {
        // endAt(endTime) keeps only ids whose value is at most endTime, and limitToLast then takes
        // the largest of those. Paging back from the oldest shown message's time therefore
        // includes that message again. Example: limitToLast 20 with endTime T returns up to 20 ids
        // valued at or before T.
        getCommunityFireBase().child(FreeData).child("messageIdList").child(UserManager.getInstance().user.getUid()).child(oppositeUid).orderByValue().limitToLast(limitToLast).endAt(endTime).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<String> list = new ArrayList<>();
                for (com.firebase.client.DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    if (postSnapshot != null && postSnapshot.getValue() != null) {
                        list.add(postSnapshot.getKey());
                    }
                }
                final ArrayList<MsgInfo> msgInfoArrayList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    FirebaseManager.this.getCommunityFireBase().child(CoreData).child("message").child(list.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            MsgInfo msgInfo = GsonUtil.fromJson(dataSnapshot, MsgInfo.class);
                            // Lookups answer in any order, so completion is detected by the list
                            // reaching the id count rather than by which lookup answered last.
                            msgInfoArrayList.add(msgInfo);
                            // Reported once every message of the page has arrived (the anchor, already
                            // shown, may answer first), oldest first, so the anchor is the last item.
                            if (msgInfoArrayList.size() == list.size()) {
                                // Sorts by the message's own send time, not by its index value,
                                // using Long.compare so that large time differences are compared
                                // without subtraction.
                                Collections.sort(msgInfoArrayList, new Comparator<MsgInfo>() {
                                    @Override
                                    public int compare(MsgInfo lhs, MsgInfo rhs) {
                                        return Long.compare(lhs.getSendLocalTime(), rhs.getSendLocalTime());
                                    }
                                });
                                if (iDataChangeList != null) {
                                    iDataChangeList.OnSuccess(msgInfoArrayList);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChangeList != null) {
                    iDataChangeList.OnFailed();
                }
            }
        });
    }


    /**
     * 判断某个人是不是自己关注的用户
     */
    public void isMyFollow(String uid, final IDataChange<Boolean> iDataChange) {
        // Persistent check: any value at userFollow/currentUid/uid means true and a missing node
        // means false. The callback fires again whenever that follow is added or removed.
        getCommunityFireBase().child(FreeData).child("userFollow").child(UserManager.getInstance().user.getUid()).child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(false);
                    }
                } else {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(true);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 判断某个人是否是自己的粉丝
     */
    public void isMyFans(String uid, final IDataChange<Boolean> iDataChange) {
        // Performs the same presence check on userFans under the current user: the node exists
        // only while uid follows the current user.
        getCommunityFireBase().child(FreeData).child("userFans").child(UserManager.getInstance().user.getUid()).child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(false);
                    }
                } else {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(true);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 判断某个人是不是自己的喜欢的用户
     */
    public void isMyLike(String uid, final IDataChange<Boolean> iDataChange) {
        // Performs the same presence check on userLikeUser under the current user. It is the only
        // relation read here whose index node has no list counterpart in this class.
        getCommunityFireBase().child(FreeData).child("userLikeUser").child(UserManager.getInstance().user.getUid()).child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(false);
                    }
                } else {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(true);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * Picks the app id for the community host. A package name that contains dev anywhere selects
     * APP_ID_TEST, and any other selects APP_ID. Example: a package ending in .dev gets the test
     * id.
     */
    public String getFirebaseUrl(Context context) {
        if (context.getPackageName().contains("dev")) {  //正式环境APP_ID要写成100086
            //测试环境
            return "https://forumdb" + APP_ID_TEST + ".firebase.example/";
        } else {
            //正式环境
            return "https://forumdb" + APP_ID + ".firebase.example/";
        }
    }

    /**
     * Uses the same package rule as getFirebaseUrl, with the config host prefix.
     */
    public String getConfigFirebaseUrl(Context context) {
        if (context.getPackageName().contains("dev")) {
            //测试环境
            return "https://forumdbconfig" + APP_ID_TEST + ".firebase.example/";
        } else {
            //正式环境
            return "https://forumdbconfig" + APP_ID + ".firebase.example/";
        }
    }

    /**
     * Uses the same package rule as getFirebaseUrl, with the open host prefix that all writes go
     * to.
     */
    public String getOpenFirebaseUrl(Context context) {
        if (context.getPackageName().contains("dev")) {
            //测试环境
            return "https://forumdbopen" + APP_ID_TEST + ".firebase.example/";
        } else {
            //正式环境
            return "https://forumdbopen" + APP_ID + ".firebase.example/";
        }
    }

    /**
     * 发布时间线
     *
     * @param timelineItem
     * @param iDataChange
     */
    public void createTopic(TimelineItem timelineItem, IDataChange iDataChange) {
        // push() creates a child under topic with a new generated key, and setValue writes the
        // whole item there. The completion listener reports success with null, because no value is
        // returned, and failure when the server reports an error.
        openFireBase.child("topic").push().setValue(timelineItem, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError == null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(null);
                    }
                } else {
                    if (iDataChange != null) {
                        iDataChange.OnFailed();
                    }
                }
            }
        });
    }

    /**
     * 获取规则版本
     *
     * @param iDataChange
     */
    public void getRuleVersion(final IDataChange<Integer> iDataChange) {
        // Persistent read of regulation/version on the config root, so the callback fires again
        // whenever the version changes. A missing value produces no callback.
        configFireBase.child("regulation/version").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    if (iDataChange != null) {
                        iDataChange.OnSuccess(dataSnapshot.getValue(Integer.class));
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (iDataChange != null) {
                    iDataChange.OnFailed();
                }
            }
        });
    }

    /**
     * 设置规则版本
     *
     * @param version
     */
    public void setRegulationVersion(final int version) {
        // Writes version and the local time in milliseconds under regulation/currentUid on the
        // open root.
        HashMap<String, Object> map = new HashMap<>();
        map.put("version", version);
        map.put("time", System.currentTimeMillis());
        // updateChildren sets only these two fields and leaves any other fields on the node. No
        // completion listener is attached, so the caller learns nothing of the outcome.
        openFireBase.child("regulation").child(UserManager.getInstance().user.getUid()).updateChildren(map);
    }

    /**
     * 通知后台更新用户头像
     *
     * @param version
     */
    public void updateUserHead(long version) {
        // The node key is the MD5 hex of the uid string followed by the version's digits. For
        // example, uid u1 with version 3 hashes the text u13, so each pair of uid and version maps
        // to one node.
        String md5 = Utils.getMD5Hex(UserManager.getInstance().user.getUid() + version);
        HashMap<String, Object> map = new HashMap<>();
        map.put("createUid", UserManager.getInstance().user.getUid());
        map.put("lastUpdateTime", System.currentTimeMillis());
        map.put("headPicVer", version);
        // The key is derived from the uid, which createUid also carries; the server side can
        // therefore read the owner from the record without decoding the key.
        openFireBase.child("userhead").child(md5).updateChildren(map);
    }

    /**
     * 通知后台更新我的背景卡片
     *
     * @param version
     */
    public void updateUserBg(long version) {
        // Uses the same keying as updateUserHead, but writes under background and carries
        // backgroundPicVer.
        String md5 = Utils.getMD5Hex(UserManager.getInstance().user.getUid() + version);
        HashMap<String, Object> map = new HashMap<>();
        map.put("createUid", UserManager.getInstance().user.getUid());
        map.put("lastUpdateTime", System.currentTimeMillis());
        map.put("backgroundPicVer", version);
        // Like the head notice, this is a merge with no completion listener, and writing the same
        // version twice updates the same node.
        openFireBase.child("background").child(md5).updateChildren(map);
    }
}
