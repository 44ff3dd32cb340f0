/*
 * Serializable holder for one home-screen ad; its fields are read and written only through plain
 * getters and setters.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 首页广告
 */
public class Ad implements Serializable {
    /**
     * id is a boxed Long and may be null, while type and showType are ints that read 0 until set.
     */
    private Long id;
    private int type;
    private String target;
    private String content;
    private String imageUrl;
    // 0 所有人, 1 非会员, 2 会员
    private int showType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Defaults to 0 when never set, the first of the values listed on the field.
     */
    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
