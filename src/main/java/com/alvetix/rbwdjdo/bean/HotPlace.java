/*
 * Serializable holder for one place listed under a theme; it holds four plain strings.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 主题下的约会地点
 */
public class HotPlace implements Serializable {
    /**
     * Every field is a String and is null until set.
     */
    private String name;
    private String address;
    private String image;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
