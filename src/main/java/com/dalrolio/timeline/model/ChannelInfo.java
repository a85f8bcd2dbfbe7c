/*
 * Holds a summary of one chat channel: the other user's uid and profile, the last message and its
 * time, and the unread count. Only channelId and channelUser can be set here; the other fields can
 * only be read.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * One chat channel of the signed-in user; channelId is the other user's uid.
 */
public class ChannelInfo implements Serializable {

    private String channelId;
    private String lastMessage;
    private long lastUpdateTime;
    private int unreadCount;
    /**
     * The other user's profile, kept apart from channelId; it is null until set.
     */
    private User channelUser;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public User getChannelUser() {
        return channelUser;
    }

    public void setChannelUser(User channelUser) {
        this.channelUser = channelUser;
    }
}
