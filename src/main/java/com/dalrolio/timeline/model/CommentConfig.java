package com.dalrolio.timeline.model;

/**
 * Where a comment being typed goes: the topic, the row it was opened from and, for a reply, the
 * comment and user it answers.
 */
public class CommentConfig {
    public static enum Type {
        PUBLIC
    }

    public String topicId;
    public int circlePosition;
    public Type commentType;
    public String replyUser;
    public String replyUserNickname;
    public String replyCommentId;
    public String parentCommentId;
}
