/*
 * Shows date themes as rows of image and title and reports a tap by sending message 666, with the
 * tapped DateTheme as obj, to the handler given at construction. setData swaps the whole list and
 * redraws; positions index straight into the current list.
 */
package com.alvetix.rbwdjdo.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.DateTheme;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 约会主题列表, 点击主题发消息666(obj为主题)
 */
public class DateListAdapter extends BaseAdapter {
    private Context context;
    private List<DateTheme> themes;
    /**
     * Receives the click messages on the thread of its own looper.
     */
    private Handler handler;

    public DateListAdapter(Context context, List<DateTheme> themes, Handler handler) {
        this.context = context;
        this.themes = themes;
        this.handler = handler;
    }

    /**
     * Keeps the passed list reference, so later changes to that list appear on the next redraw.
     */
    public void setData(List<DateTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_date_theme_item, parent, false);
        }
        DateTheme theme = themes.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.date_theme_item_img)).setImageURI(Uri.parse(ClickThrottle.formatUrl(theme.getImage())));
        ((TextView) convertView.findViewById(R.id.date_theme_item_title_tx)).setText(theme.getTitle());
        // The listener is set on every bind, so a recycled row reports its current theme rather
        // than the one it was built for.
        convertView.setOnClickListener(v -> handler.obtainMessage(666, theme).sendToTarget());
        return convertView;
    }
}
