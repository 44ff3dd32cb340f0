/*
 * Carries one picture of a post through publishing: the local path it is uploaded from, its pixel
 * size, and the url and id that the upload answer fills in.
 */
package com.alvetix.rbwdjdo.module.dynamic.bean;

import java.io.Serializable;

/**
 * 准备上传的图片; 上传后有 url 和 id
 */
public class PublishImgFileBean implements Serializable {
    private String path;
    private int width;
    private int height;
    /**
     * Stays null until the upload succeeds, and the upload queue picks the first image whose url
     * is null as the next file to send.
     */
    private String url;
    private Long id;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
