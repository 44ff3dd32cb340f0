/*
 * Serializable in-memory counters and flags for the red-dot badges; plain fields with no logic.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 红点消息计数(只在内存中)
 */
public class RedPointNews implements Serializable {
    /**
     * The counts default to 0 and the flags to false.
     */
    private int fansCount;
    private int replyCount;
    private int messageCount;
    private boolean giftNews;
    private boolean newsPending;
    private boolean fcoinReceived;
    private boolean redPointShown;
    private int dateCount;
    private int friendCount;
    private int mineCount;

    public int getFansCount() {
        return fansCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean hasGiftNews() {
        return giftNews;
    }

    /**
     * newsPending and redPointShown are the only flags here that have both a getter and a setter.
     */
    public boolean hasNewsPending() {
        return newsPending;
    }

    public void setNewsPending(boolean newsPending) {
        this.newsPending = newsPending;
    }

    public boolean isFcoinReceived() {
        return fcoinReceived;
    }

    public boolean isRedPointShown() {
        return redPointShown;
    }

    public void setRedPointShown(boolean redPointShown) {
        this.redPointShown = redPointShown;
    }

    public void setDateCount(int dateCount) {
        this.dateCount = dateCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setMineCount(int mineCount) {
        this.mineCount = mineCount;
    }
}
