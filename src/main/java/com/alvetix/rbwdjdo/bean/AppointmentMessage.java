/*
 * Serializable holder for one date post and the user who made it.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 约会
 */
public class AppointmentMessage implements Serializable {
    private Long id;
    /**
     * User is itself Serializable, so the whole object can travel in an Intent extra or a Bundle.
     */
    private User user;
    private String title;
    private String place;
    /**
     * Time is kept as the text it came in; nothing here parses it.
     */
    private String time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
