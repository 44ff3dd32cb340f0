/*
 * Lists the device's videos in a grid, newest first, and hands back the chosen file's path.
 * onCreate runs queryVideos once and gives the list, together with videoHandler, to
 * ChoiceVideoAdapter. Messages that reach videoHandler either show the duration toast and stay on
 * the screen, or put the path in the result under "path" and close the screen.
 */
package com.alvetix.rbwdjdo.module.base.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.GridView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.module.base.adapter.ChoiceVideoAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择本地视频
 */
public class ChoiceVideoActivity extends BaseActivity {

    /**
     * Immutable once built. thumbPath is null when the thumbnail table has no row for the video.
     */
    public static class VideoItem {
        private String path;
        private String thumbPath;
        /**
         * Taken from the DURATION column of the media store, which holds milliseconds.
         */
        private long duration;

        public VideoItem(String path, String thumbPath, long duration) {
            this.path = path;
            this.thumbPath = thumbPath;
            this.duration = duration;
        }

        public String getPath() {
            return path;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public long getDuration() {
            return duration;
        }
    }

    /**
     * Made in a field initializer on the main thread, so it handles messages on that thread, where
     * touching the UI is allowed.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen stays open after the toast, so another video can be picked.
            if (msg.what == 555) {
                showToast("视频时长不能超过20秒");
            } else if (msg.what == 444) {
                // msg.obj must be the path String, or the cast throws.
                setResult(RESULT_OK, new Intent().putExtra("path", (String) msg.obj));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold title_tx and title_back_ly for initTitleBar, as well as media_gv.
        setContentView(R.layout.yh_media_grid);
        initTitleBar("选择视频");
        GridView gridView = (GridView) findViewById(R.id.media_gv);
        // Both queries run here on the main thread before the grid is filled.
        gridView.setAdapter(new ChoiceVideoAdapter(this, queryVideos(), videoHandler));
    }

    //设备上的视频, 新的在前
    private ArrayList<VideoItem> queryVideos() {
        // Maps a video id to its thumbnail path. It is built first so that each video row below
        // can find its thumbnail in a single pass. When a video id appears twice, the later row
        // wins.
        HashMap<Long, String> thumbs = new HashMap<Long, String>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA}, null, null, null);
        // A null cursor skips the loop and leaves the map empty.
        while (cursor != null && cursor.moveToNext()) {
            thumbs.put(cursor.getLong(0), cursor.getString(1));
        }
        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " desc");
        while (cursor != null && cursor.moveToNext()) {
            // Column indices follow the projection: 0 is _ID, 1 is DATA and 2 is DURATION.
            videos.add(new VideoItem(cursor.getString(1), thumbs.get(cursor.getLong(0)), cursor.getLong(2)));
        }
        // Empty when there are no videos or the query gave a null cursor.
        return videos;
    }
}
