/*
 * Carries the follower's and the followed user's uids, which HttpController.follow and unFollow
 * send as the JSON body.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * A follow of targetUid by fromUid.
 */
public class FansItem implements Serializable {

    private String fromUid;
    private String targetUid;

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }
}
