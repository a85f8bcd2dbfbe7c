/*
 * Holds one topic comment that can be part of a two-level thread. A top comment can hold child
 * comments in childList. Each reply points to the top comment through parentCommentId and to the
 * comment it answers through the replyTo fields. HttpController.addComment serializes the whole
 * object, childList included, as the JSON body. The object has no appId field, so send adds the
 * controller's app id.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment on a topic, as stored under coreData/comment. A reply names the thread's top
 * comment in parentCommentId and the comment it answers in replyToCommentId.
 */
public class CommentItem implements Serializable {

    private String id;
    private String topicId;
    private String createUid;
    private long createTime;
    private long lastUpdateTime;
    private String commentContent;
    private String parentCommentId;
    /**
     * The comment being answered. When the reply answers the top comment itself, this holds the
     * same id as parentCommentId.
     */
    private String replyToCommentId;
    /**
     * The uid of the answered comment's author, with replyToUsername as the name shown for it.
     */
    private String replyToUserId;
    private String replyToUsername;
    private String createUsername;
    /**
     * Stays null unless set. ArrayList is Serializable, so a CommentItem with children can still
     * be serialized.
     */
    private ArrayList<CommentItem> childList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Has no setter, so this value can only be read.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public void setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public String getReplyToCommentId() {
        return replyToCommentId;
    }

    public void setReplyToCommentId(String replyToCommentId) {
        this.replyToCommentId = replyToCommentId;
    }

    public String getReplyToUserId() {
        return replyToUserId;
    }

    public void setReplyToUserId(String replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public String getReplyToUsername() {
        return replyToUsername;
    }

    public void setReplyToUsername(String replyToUsername) {
        this.replyToUsername = replyToUsername;
    }

    public String getCreateUsername() {
        return createUsername;
    }

    public void setCreateUsername(String createUsername) {
        this.createUsername = createUsername;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes this comment's children.
     */
    public ArrayList<CommentItem> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<CommentItem> childList) {
        this.childList = childList;
    }
}
