/*
 * Binds topics to list rows. Each row shows the topic image from its formatted url, the topic text
 * between # marks and its count followed by a posts label, and a tap on the row posts that row's
 * topic to the handler given at construction.
 */
package com.alvetix.rbwdjdo.module.dynamic.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.Topics;
import com.alvetix.rbwdjdo.utils.ClickThrottle;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;

/**
 * 话题列表; 点击话题发送 666, obj 为话题, arg2 为位置
 */
public class TopicsAdapter extends BaseListAdapter<Topics> {
    private Handler handler;

    public TopicsAdapter(Context context, PageList<Topics> topics, Handler handler, String tag) {
        super(context, topics);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused when the list hands back a recycled view, so only a new row is inflated,
        // and every field below is set again so no earlier topic shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_topics_item, parent, false);
        }
        final Topics topic = getItemData(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.topics_item_img))
                .setImageURI(Uri.parse(ClickThrottle.formatUrl(topic.getImage())));
        ((TextView) convertView.findViewById(R.id.topics_item_content_tx)).setText("#" + topic.getContent() + "#");
        ((TextView) convertView.findViewById(R.id.topics_item_count_tx)).setText(topic.getCount() + " 条动态");
        // The listener is replaced on each bind, so a reused row reports its current position and
        // topic rather than the ones it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(666, 0, position, topic).sendToTarget();
            }
        });
        return convertView;
    }
}
