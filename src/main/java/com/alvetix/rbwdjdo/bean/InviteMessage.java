/*
 * Serializable holder for one reply received to a date.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 收到的应约
 */
public class InviteMessage implements Serializable {
    // 应约的人
    private User user;
    // 约会标题
    private String title;
    private String time;
    // 1 待处理, 2 已接受, 3 已拒绝
    private int status;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * A fresh object has status 0, which is outside the 1 to 3 listed on the field, so 0 means the
     * status was never set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
