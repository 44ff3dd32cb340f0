/*
 * Serializable holder for one date theme.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 约会主题
 */
public class DateTheme implements Serializable {
    /**
     * A primitive long, so it is never null and reads 0 until set. getSingleTheme takes the same
     * long type.
     */
    private long id;
    private String title;
    private String image;
    // 单一主题(只有地点列表)
    private boolean single;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    /**
     * Marks a theme whose content is only a list of places, as the field comment says.
     */
    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }
}
