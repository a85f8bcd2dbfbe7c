/*
 * Serializable profile record for one user: identifiers, display and personal details, picture
 * versions and counters, most behind a plain getter and setter. The only computed member is
 * getAgeStr, which turns the birthday timestamp into whole years using the default Calendar. The
 * hobby accessors read and write the like field.
 */
package com.dalrolio.timeline.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class User extends BaseModel implements Serializable {

    /**
     * Values meant for gender; any other number, including the default 0, matches neither.
     */
    public static final int GENDER_FEMALE = 1;//女
    public static final int GENDER_MALE = 2;//男


    private String serverId;//serverid
    private String gameUid;//uid
    private String uid;
    private String nickName;
    private String accountId;
    private int birthdayStr;
    private int gender;
    private String nation;
    /**
     * These times are stored exactly as set; nothing here converts or checks them.
     */
    private long registerTime;
    private long lastSignTime;
    private long lastUpdateTime;
    private String coupleUid;
    private long headPicVer;
    private long backgroundPicVer;
    private String backgroundPicUrl;// 个人主页背景图片的url
    private String gameServerId;
    private String region;
    private String motto;
    // 关注数、粉丝数、送礼数、浏览数、积分数、连续登录、发帖数
    private long followCount;
    private long fansCount;
    private long giftCount;
    private long visitCount;
    private long score;
    private long continuousSign;
    private long topicCount;
    /**
     * Milliseconds since the epoch, since getAgeStr passes it to Calendar.setTimeInMillis.
     */
    private long birthday;
    /**
     * These two counters are int, while the counters above are long.
     */
    private int beLikeCount;
    private int beVisitCount;
    private int unreadBeCommentCount;
    private int unreadChatMsgCount;//通知模块：聊天
    private String lifestatus;//恋爱
    private String like;//爱好

    public String getBackgroundPicUrl() {
        return backgroundPicUrl;
    }

    public void setBackgroundPicUrl(String backgroundPicUrl) {
        this.backgroundPicUrl = backgroundPicUrl;
    }

    public int getBeLikeCount() {
        return beLikeCount;
    }

    public void setBeLikeCount(int beLikeCount) {
        this.beLikeCount = beLikeCount;
    }

    public int getUnreadBeCommentCount() {
        return unreadBeCommentCount;
    }

    public void setUnreadBeCommentCount(int unreadBeCommentCount) {
        this.unreadBeCommentCount = unreadBeCommentCount;
    }

    public long getLastSignTime() {
        return lastSignTime;
    }

    public void setLastSignTime(long lastSignTime) {
        this.lastSignTime = lastSignTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getBeVisitCount() {
        return beVisitCount;
    }

    public void setBeVisitCount(int beVisitCount) {
        this.beVisitCount = beVisitCount;
    }

    public long getBackgroundPicVer() {
        return backgroundPicVer;
    }

    public void setBackgroundPicVer(long backgroundPicVer) {
        this.backgroundPicVer = backgroundPicVer;
    }

    /**
     * Reads the like field; setHobby writes it.
     */
    public String getHobby() {
        return like;
    }

    public void setHobby(String like) {
        this.like = like;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getHeadPicVer() {
        return headPicVer;
    }

    public void setHeadPicVer(long headPicVer) {
        this.headPicVer = headPicVer;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * Widens the int field to long; comparing with GENDER_FEMALE or GENDER_MALE still works by
     * value.
     */
    public long getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getCoupleUid() {
        return coupleUid;
    }

    public void setCoupleUid(String coupleUid) {
        this.coupleUid = coupleUid;
    }

    public long getFollowCount() {
        return followCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public long getFansCount() {
        return fansCount;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public long getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(long giftCount) {
        this.giftCount = giftCount;
    }

    public long getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(long visitCount) {
        this.visitCount = visitCount;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public long getContinuousSign() {
        return continuousSign;
    }

    public void setContinuousSign(long continuousSign) {
        this.continuousSign = continuousSign;
    }

    public long getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(long topicCount) {
        this.topicCount = topicCount;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    /**
     * Returns the age in completed years as a decimal string, measured from birthday to the
     * current date in the default time zone.
     */
    public String getAgeStr() {
        final Calendar cal = Calendar.getInstance();
        if (cal.before(new Date(birthday))) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        // Today's year, zero-based month and day must be read before the same Calendar is moved to
        // the birthday below, which overwrites them.
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTimeInMillis(birthday);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the difference in calendar years and takes one off while this year's
        // birthday is still ahead.
        int age = yearNow - yearBirth;

        // Born 20 May (month 4): on 10 May the months match and 10 < 20, so 30 becomes 29. On 10
        // April (month 3) it also drops by one. On 10 June (month 5) there is no change, and on
        // the birthday itself the full count stays.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        // Concatenating with an empty string gives the plain decimal form, such as "29".
        return age + "";
    }

    public String getLifestatus() {
        return lifestatus;
    }

    public void setLifestatus(String lifestatus) {
        this.lifestatus = lifestatus;
    }

    public int getUnreadChatMsgCount() {
        return unreadChatMsgCount;
    }

    public void setUnreadChatMsgCount(int unreadChatMsgCount) {
        this.unreadChatMsgCount = unreadChatMsgCount;
    }
}
