/*
 * Serializable header and paged place list for a theme that holds only places.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

import frame.base.bean.PageList;

/**
 * 单一主题: 头部信息和地点列表
 */
public class SingleTheme implements Serializable {
    private String title;
    private String image;
    private String description;
    /**
     * Made up front and without a setter, so getPlaces always returns the same object, which
     * callers fill in place.
     */
    private PageList<HotPlace> places = new PageList<HotPlace>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public PageList<HotPlace> getPlaces() {
        return places;
    }
}
