/*
 * Holds one post while it waits in the upload queue: its text, topics and sync flag, the pictures
 * or video to upload, and the urls and ids the uploads return. The queue reads type to decide
 * whether a video and a thumbnail must be sent. It checks each url for null to know what still
 * lacks an upload.
 */
package com.alvetix.rbwdjdo.module.dynamic.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待发布(上传中)的动态
 */
public class PublishStateBean implements Serializable {
    private String content;
    // 0 纯文字, 1 图片, 2 视频
    private Integer type;
    private Integer syncFlag;
    private List<String> topics;
    /**
     * Starts as an empty list rather than null because the queue iterates it for every post,
     * text-only ones included. Keep it non-null when replacing it.
     */
    private List<PublishImgFileBean> imageFiles = new ArrayList<PublishImgFileBean>();
    private String videoPath;
    /**
     * Null means the video is not uploaded yet, so while type is 2 and this is null the queue
     * uploads the file at videoPath.
     */
    private String videoUrl;
    /**
     * While this is null for a type 2 post, the queue tries to grab a frame from videoPath and
     * upload it. If no frame can be taken, it publishes without one.
     */
    private String thumbUrl;
    private Long videoId;
    private Long thumbId;
    private Double rotate;
    private String cutPosition;
    // 1 只传图片, 2 只传视频
    private int videoPicType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(Integer syncFlag) {
        this.syncFlag = syncFlag;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public List<PublishImgFileBean> getImageFiles() {
        return imageFiles;
    }

    public void setImageFiles(List<PublishImgFileBean> imageFiles) {
        this.imageFiles = imageFiles;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public Long getThumbId() {
        return thumbId;
    }

    public void setThumbId(Long thumbId) {
        this.thumbId = thumbId;
    }

    public Double getRotate() {
        return rotate;
    }

    public void setRotate(Double rotate) {
        this.rotate = rotate;
    }

    public String getCutPosition() {
        return cutPosition;
    }

    public void setCutPosition(String cutPosition) {
        this.cutPosition = cutPosition;
    }

    public int getVideoPicType() {
        return videoPicType;
    }

    public void setVideoPicType(int videoPicType) {
        this.videoPicType = videoPicType;
    }
}
