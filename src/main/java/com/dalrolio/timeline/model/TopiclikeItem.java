/*
 * Serializable record of one like: its likeId, the liked topicId, the creating uid and a
 * createTime, each with a plain getter and setter.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;

public class TopiclikeItem extends BaseModel implements Serializable {

    private String likeId;
    private String topicId;
    private long createTime;
    private String createUid;
    public TopiclikeItem() {
    }
    /**
     * Sets only likeId and createTime; topicId and createUid stay null until set.
     */
    public TopiclikeItem(String likeId, long createTime) {
        this.likeId = likeId;
        this.createTime = createTime;
    }

    /**
     * Accessor pair for topicId despite the lowercase "id" in its name; UserManager collects these
     * values into its liked-topic set.
     */
    public String getTopicid() {
        return topicId;
    }

    public void setTopicid(String topicid) {
        this.topicId = topicid;
    }

    public String getLikeId() {
        return likeId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }
}
