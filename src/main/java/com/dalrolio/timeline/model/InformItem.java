/*
 * Serializable BaseModel record carrying a fromUid and a topicId through plain getters and
 * setters, with no logic of its own.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;

public class InformItem extends BaseModel implements Serializable {

    private String fromUid;
    private String topicId;

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
