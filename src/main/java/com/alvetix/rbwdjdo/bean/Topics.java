/*
 * Serializable holder for one topic.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 话题
 */
public class Topics implements Serializable {
    private Long id;
    // 话题文字, 动态里写作 #content#
    private String content;
    private String image;
    // 话题下的动态数
    private int count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Reads 0 until set.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
