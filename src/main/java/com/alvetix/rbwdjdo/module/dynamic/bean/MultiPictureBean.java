/*
 * Holds the path of one picture, which the picture options dialog reads to load it.
 */
package com.alvetix.rbwdjdo.module.dynamic.bean;

import java.io.Serializable;

/**
 * 浏览的图片
 */
public class MultiPictureBean implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
