/*
 * Drives each queued post through a chain of network callbacks rather than a loop. sendNext starts
 * at most one upload, and that upload's success handler stores the returned url and id on the post
 * and calls sendNext again, until nothing is missing and the post itself is sent. The static
 * stateList is shared by every post, and each step first checks that the post is still in it.
 * Video and thumbnail steps run only for type 2, and a failed request or a non-zero ret simply
 * ends the chain with no retry.
 */
package com.alvetix.rbwdjdo.module.dynamic.upload;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishImgFileBean;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishStateBean;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.http.core.ApiResponse;
import frame.http.core.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态发布队列: 先上传还没有地址的图片、视频和视频缩略图, 再发布动态; 发布成功的动态离开队列,
 * 失败的留下(带着已上传的地址)以便编辑后再发
 */
public class UploadManager {
    /**
     * Public and static, so any caller can read or change it. Removing a post stops that post's
     * chain at its next step.
     */
    public static List<PublishStateBean> stateList = new ArrayList<PublishStateBean>();

    private interface Uploaded {
        void done(String url, long id);
    }

    public static void addState(final PublishStateBean state) {
        stateList.add(state);
        sendNext(state);
    }

    /** Uploads the first file that the post still lacks and comes back here; then publishes. */
    private static void sendNext(final PublishStateBean state) {
        if (!stateList.contains(state)) {
            return;
        }
        for (final PublishImgFileBean image : state.getImageFiles()) {
            // With three images and the first already uploaded, this picks the second. Its
            // callback re-enters sendNext, which then finds the third.
            if (image.getUrl() == null) {
                upload(state, new File(image.getPath()), (url, id) -> {
                    image.setUrl(url);
                    image.setId(id);
                });
                return;
            }
        }
        // getType is unboxed for this comparison, so type must be set before the post is queued.
        if (state.getType() == 2 && state.getVideoUrl() == null) {
            upload(state, new File(state.getVideoPath()), (url, id) -> {
                state.setVideoUrl(url);
                state.setVideoId(id);
            });
            return;
        }
        // When no frame can be taken, thumb is null and the post is published without a thumbnail
        // instead of stalling here.
        File thumb = state.getType() == 2 && state.getThumbUrl() == null ? thumbnail(state.getVideoPath()) : null;
        if (thumb != null) {
            upload(state, thumb, (url, id) -> {
                state.setThumbUrl(url);
                state.setThumbId(id);
            });
            return;
        }
        ApiClient.publishDynamic(state).send(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response, int flag) {
                if (response.getJson().optInt("ret") == 0) {
                    stateList.remove(state);
                }
            }

            @Override
            public void onRequestFailed(int flag) {
            }
        }, 1);
    }

    private static void upload(final PublishStateBean state, File file, final Uploaded uploaded) {
        ApiClient.upload(file).send(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response, int flag) {
                // Storing the url and id before sendNext runs is what marks this file as done, so
                // the next pass moves past it.
                if (response.getJson().optInt("ret") == 0) {
                    uploaded.done(response.getJson().optString("url"), response.getJson().optLong("id"));
                    sendNext(state);
                }
            }

            @Override
            public void onRequestFailed(int flag) {
            }
        }, 1);
    }

    /** A frame of the video as a JPEG file, or null when none can be taken. */
    private static File thumbnail(String videoPath) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        File file = new File(MyApplication.IMAGE_CACHE, "thumb_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
