/*
 * Holds one topic: its author, text, pictures, times and counters. HttpController.createTopic
 * posts it as its JSON body, and the controller's app id is added because the object has no appId
 * field. topicType tells how to read mediaInfo: with 1 the topic has only text, with 2 mediaInfo
 * lists PhotoInfo entries such as ImageUtil.sendImageToAws returns.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One topic, as stored under coreData/topic. topicType 1 is text only, 2 text with pictures.
 */
public class TimelineItem implements Serializable {

    private String id;
    private String createUid;
    /**
     * The author's profile, carried beside createUid. Each one is set on its own, so either can be
     * present without the other.
     */
    private User createUser;
    private String text;
    private int topicType;
    private ArrayList<PhotoInfo> mediaInfo;
    private long createTime;
    private long lastUpdateTime;
    /**
     * Has no setter here. HttpController.readTopic adds one read for the signed-in user.
     */
    private long readCount;
    private int commentCount;
    private long likeCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public User getCreateUser() {
        return createUser;
    }

    public void setCreateUser(User createUser) {
        this.createUser = createUser;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    /**
     * Returns the list itself, not a copy. It is null unless set.
     */
    public ArrayList<PhotoInfo> getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(ArrayList<PhotoInfo> mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getReadCount() {
        return readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }
}
