/*
 * Photo picker grid that lists every image path in the device's external media store, newest
 * first, and lets the user toggle selections. The selection is seeded from the "pathList" extra,
 * changed by taps in the adapter, and returned in "pathList" when the title's right text is
 * pressed. In multiselect mode each new tap adds a path; in single mode a new pick replaces the
 * earlier ones.
 */
package com.alvetix.rbwdjdo.module.base.photoselector.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: 选择图片, 以 "pathList" 返回
 */
public class PhotoSelectorActivity extends BaseActivity {
    /**
     * Image file paths from the media store query, in DATE_ADDED descending order; the adapter
     * reads it by position.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    /**
     * Chosen paths, compared by string equality; returned as is on finish, so it can include given
     * paths that are not in photos.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * False unless the caller sets "multiselect"; then a tap on an unselected photo clears the
     * other selections first.
     */
    private boolean multiselect;
    private int itemSize;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_media_grid);
        multiselect = getIntent().getBooleanExtra("multiselect", false);
        List<String> given = (List<String>) getIntent().getSerializableExtra("pathList");
        if (given != null) {
            selected.addAll(given);
        }
        // 三列, 与视频选择相同: 屏幕宽减 20dp 分成 3 份
        itemSize = (MyApplication.phoneInfo.screenWidth - MyApplication.phoneInfo.dip2px(20)) / 3;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        // A null cursor leaves the list and the grid empty.
        while (cursor != null && cursor.moveToNext()) {
            photos.add(cursor.getString(0));
        }

        initTitleBar("相册");
        TextView finishText = (TextView) findViewById(R.id.title_right_tx);
        finishText.setText("完成");
        finishText.setVisibility(View.VISIBLE);
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current selection even when it is empty.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathList", selected));
                finish();
            }
        });
        adapter = new PhotoAdapter();
        ((GridView) findViewById(R.id.media_gv)).setAdapter(adapter);
    }

    //选中的图片带边框
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells arrive as ImageViews; new ones get a square size and 8 px padding, so
            // the background color shows as a frame around a selected photo.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(PhotoSelectorActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setPadding(8, 8, 8, 8);
            }
            final String path = photos.get(position);
            new ImageLoader(path, path).load(image, -1, itemSize);
            // 0 is fully transparent, so an unselected cell shows no frame.
            image.setBackgroundColor(selected.contains(path) ? 0xFF7B52C8 : 0);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.contains(path)) {
                        selected.remove(path);
                    } else {
                        // In single mode a new pick clears earlier paths first; tapping a selected
                        // path only removes it.
                        if (!multiselect) {
                            selected.clear();
                        }
                        selected.add(path);
                    }
                    // Rebinding every visible cell redraws all frames, which matters in single
                    // mode where another cell loses its highlight.
                    adapter.notifyDataSetChanged();
                }
            });
            return image;
        }
    }
}
