/*
 * Shows local videos as a grid of square thumbnails, each with a formatted duration, reusing row
 * views through a ViewHolder. A stored thumbnail file is loaded through a Fresco resize
 * controller; without one, ImageLoader builds the thumbnail from the video path. Taps go to the
 * handler: message 555 for videos of 21 seconds or more, otherwise message 444 carrying the video
 * path.
 */
package com.alvetix.rbwdjdo.module.base.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.module.base.activity.ChoiceVideoActivity;
import frame.image.FrescoUtils;
import frame.image.ImageLoader;
import com.alvetix.rbwdjdo.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ChoiceVideoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ChoiceVideoActivity.VideoItem> videos;
    private int itemSize;
    private Handler handler;

    public ChoiceVideoAdapter(Context context,ArrayList<ChoiceVideoActivity.VideoItem> videos,Handler handler) {
        this.context=context;
        this.videos=videos;
        this.handler=handler;
        // Three cells share the screen width less 20dp. With 20dp equal to 60 px, a 1080 px screen
        // gives (1080 - 60) / 3 = 340 px per side.
        this.itemSize = (MyApplication.phoneInfo.screenWidth - MyApplication.phoneInfo.dpToPx(20)) / 3;
    }
    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(this.context).inflate(R.layout.yh_base_choice_video_item,null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.video_rl);
            holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.video_img);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            // Size is set only when a cell is inflated; recycled cells keep it.
            holder.container.getLayoutParams().width=itemSize;
            holder.container.getLayoutParams().height=itemSize;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChoiceVideoActivity.VideoItem item = videos.get(position);
        if(TextUtils.isEmpty(item.getThumbPath())) {// 缩略图不存在,从视频加载

            ImageLoader loader = new ImageLoader(item.getPath(), item.getPath()+position);
            loader.load(holder.thumb, -1, itemSize, itemSize);
        } else {
            DraweeController controller = FrescoUtils.createResizeController(
                    holder.thumb,Uri.parse("file://"+item.getThumbPath()),itemSize,itemSize);
            holder.thumb.setController(controller);
        }
        holder.duration.setText(formatDuration(item.getDuration()));
        // Reassigned on every bind so a recycled cell reports its current item, not the one it was
        // created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is inclusive: 21000 ms is rejected with 555, while 20999 ms passes its
                // path on with 444.
                if(item.getDuration()>=21000) {//视频时间必须小于21秒
                    handler.obtainMessage(555).sendToTarget();
                } else {
                    handler.obtainMessage(444,item.getPath()).sendToTarget();
                }
            }
        });
        return convertView;
    }

    /**
     * 格式化输出视频长度
     * @param milliseconds 毫秒
     */
    private String formatDuration(long milliseconds) {
        SimpleDateFormat simpleDateFormat = null;
        // 3,600,000 ms and above shows hours, e.g. 3,725,000 ms gives 01:02:05. Shorter values
        // drop the hour, e.g. 65,000 ms gives 01:05.
        if (milliseconds >= 3600 * 1000) {// 超过一小时的，显示“小时:分钟:秒”
            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {// 没超过一小时的，显示为“分钟:秒”
            simpleDateFormat = new SimpleDateFormat("mm:ss");
        }
        try {
            // The duration is formatted as a Date at that many milliseconds after the epoch. GMT
            // keeps the local zone offset from being added to it.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = new Date(milliseconds);
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            // Any formatting failure shows a zero duration instead of leaving the text unset.
            return "00:00";
        }
    }

    class ViewHolder{
        RelativeLayout container;
        SimpleDraweeView thumb;//缩略图
        TextView duration;//时长
    }
}
