/*
 * Shows the chosen image paths as square thumbnails of one fixed size and reports a tap by sending
 * message 114, with the position as arg1, to the given handler.
 */
package com.alvetix.rbwdjdo.module.dynamic.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.image.ImageLoader;

import java.util.List;

/**
 * 发布动态时选择的图片
 */
public class PicGridAdapter extends BaseAdapter {
    private Context context;
    private Handler handler;
    /**
     * Keeps the owner's list reference, so the grid follows changes the owner makes once
     * notifyDataSetChanged is called.
     */
    private List<String> paths;
    private int size;

    public PicGridAdapter(Context context, Handler handler, List<String> paths) {
        this.context = context;
        this.handler = handler;
        this.paths = paths;
        // 与发布页相同: 屏幕宽减去 78dp 分成 4 列
        size = (MyApplication.phoneInfo.screenWidth - MyApplication.phoneInfo.dip2px(78)) / 4;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The same path fills both ImageLoader arguments, with -1 and the cell size passed as in
        // the photo selector.
        new ImageLoader(paths.get(position), paths.get(position)).load(image, -1, size);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on each bind, so a recycled cell reports its current
                // position in arg1; arg2 is always 0.
                handler.obtainMessage(114, position, 0).sendToTarget();
            }
        });
        return image;
    }
}
