/*
 * Carries the visitor's and the visited profile's uids, which HttpController.visit sends as the
 * JSON body.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * A visit of targetUid's profile by fromUid.
 */
public class VisitItem implements Serializable {

    private String fromUid;
    private String targetUid;

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }
}
