/*
 * Serializable holder for one dynamic post: its text, topic text, images, counters and author; it
 * has accessors only, with no logic.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 动态
 */
public class Dynamic implements Serializable {
    /**
     * Boxed, so it may be null when the post has no id yet.
     */
    private Long id;
    // -2 话题, 0 视频, 1 图片, 2 纯文字
    private Integer type;
    private String content;
    private String topicContent;
    private String bigImageUrl;
    /**
     * The big image sizes are ints, but the thumbnail sizes below are Strings and must be parsed
     * before any arithmetic.
     */
    private int bigImageWidth;
    private int bigImageHeight;
    private String thumbUrl;
    /**
     * Sizes held as text; a missing value is null, not 0.
     */
    private String thumbWidth;
    private String thumbHeight;
    /**
     * Primitive counters default to 0 when the field is never set.
     */
    private int imageCount;
    private int zanCount;
    private int commentCount;
    /**
     * The author is a nested User, so this object serializes along with it.
     */
    private User user;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns a boxed Integer that may be null, and comparing it against an int literal unboxes it
     * and throws on null. The codes in the field comment differ from the type codes that the
     * publishDynamic comment gives, so do not copy a value from one to the other without checking.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public int getBigImageWidth() {
        return bigImageWidth;
    }

    public void setBigImageWidth(int bigImageWidth) {
        this.bigImageWidth = bigImageWidth;
    }

    public int getBigImageHeight() {
        return bigImageHeight;
    }

    public void setBigImageHeight(int bigImageHeight) {
        this.bigImageHeight = bigImageHeight;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(String thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public String getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(String thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
