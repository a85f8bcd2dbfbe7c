package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * A like by createUid, either on a topic (topicId) or on a person (targetUid).
 */
public class LikeItem implements Serializable {

    private String createUid;
    private String targetUid;
    private String topicId;

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
