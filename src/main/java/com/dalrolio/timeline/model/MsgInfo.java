/*
 * Holds one chat message between two uids, and reports whether the signed-in user from UserManager
 * sent it. HttpController.messageSend posts it as its JSON body.
 */
package com.dalrolio.timeline.model;

import com.dalrolio.timeline.manager.UserManager;

import java.io.Serializable;

/**
 * One chat message, as stored under coreData/message. Type 1 is a text message.
 */
public class MsgInfo implements Serializable {

    private String senderUid;
    private String receiverUid;
    private int type;
    private String text;
    private long sendLocalTime;

    /**
     * True when the signed-in user sent this message.
     */
    public boolean isSend() {
        // Returns false while no user is signed in. Only senderUid is compared, so a message the
        // user sent to their own uid also counts as sent.
        return UserManager.getInstance().user != null && UserManager.getInstance().user.getUid().equals(senderUid);
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getSendLocalTime() {
        return sendLocalTime;
    }

    public void setSendLocalTime(long sendLocalTime) {
        this.sendLocalTime = sendLocalTime;
    }
}
