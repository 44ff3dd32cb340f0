/*
 * Binds a feed of Dynamic posts into list rows. Each row shows author info, a say-hello button,
 * media laid out by post type, the post text and counters. Image sizes come from screen metrics
 * computed once in the constructor: a half-screen column width and a height cap. Taps go to the
 * handler with the row position: 703 for say-hello and 701 for the row. setDynamics swaps the
 * whole list and refreshes. controller and indentText are fields but serve as per-call scratch, so
 * getView relies on being called from one thread at a time.
 */
package com.alvetix.rbwdjdo.module.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.Dynamic;
import com.alvetix.rbwdjdo.bean.PhoneInfo;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.alvetix.rbwdjdo.utils.LogUtils;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.image.FrescoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicAdapter extends BaseAdapter {

    private Context context;
    private List<Dynamic> dynamics;
    private PhoneInfo screenInfo;
    private int maxImageHeight, imageWidth;
    private Handler handler;
    /**
     * Reassigned for every row that shows media; it holds no state between rows.
     */
    private DraweeController controller;
    private boolean indentText;

    public DynamicAdapter(Context context, Handler handler, List<Dynamic> dynamics) {
        this.dynamics = dynamics;
        this.handler = handler;
        this.context = context;
        this.screenInfo = MyApplication.phoneInfo;
        // Tallest an image may be drawn, e.g. 1920 - 312 = 1608 px when 104dp is 312 px.
        maxImageHeight = screenInfo.screenHeight - screenInfo.dpToPx(104);
        // Half the screen width less 24dp, e.g. (1080 - 72) / 2 = 504 px.
        imageWidth = (screenInfo.screenWidth - screenInfo.dpToPx(24)) / 2;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the Dynamic itself rather than its position.
        return dynamics.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, null);
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.yh_home_dynamics_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_theme_tx);
            holder.themeIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_theme_img);
            holder.zanCount = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_zan_num_tx);
            holder.commentCount = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_comment_num_tx);
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.yh_home_dynamics_item_head_img);
            holder.nickname = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_name_tx);
            holder.city = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_city_tx);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_video_img);
            holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.yh_home_dynamics_item_img_rl);
            holder.multiImageContainer = (RelativeLayout) convertView.findViewById(R.id.yh_home_dynamics_item_multi_img_rl);
            holder.multiImageCount = (TextView) convertView.findViewById(R.id.yh_home_dynamics_item_multi_img_tx);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.yh_home_dynamics_item_vipLevel_img);
            //打招呼
            holder.sayHelloButton = (LinearLayout) convertView
                    .findViewById(R.id.yh_home_dynamics_item_sayhello_btn);
            holder.sayHelloText = (TextView) convertView
                    .findViewById(R.id.yh_home_dynamics_item_sayhello_tv);
            holder.sayHelloIcon = (ImageView) convertView
                    .findViewById(R.id.yh_home_dynamics_item_sayhello_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Dynamic dynamic = dynamics.get(position);
        User user = dynamic.getUser();
        // The author is dereferenced without a check, so every Dynamic must carry a User.
        LogUtils.d("user.getSayHelloStep()", "user.getSayHelloStep()" + user.getSayHelloStep());

        //打招呼
        if (user.getSayHelloStep() != null && user.getSayHelloStep() == 0) {
            holder.sayHelloIcon.setVisibility(View.GONE);
            holder.sayHelloText.setText("已打招呼");
            holder.sayHelloText.setTextColor(Color.parseColor("#a7a6a8"));
            holder.sayHelloButton.setBackgroundResource(R.drawable.x_yh_home_find_white_bg);
            // Disabling is what blocks taps here, since a recycled row may still hold a listener
            // from an earlier binding.
            holder.sayHelloButton.setEnabled(false);
        } else {
            holder.sayHelloIcon.setVisibility(View.VISIBLE);
            holder.sayHelloText.setText("打招呼");
            holder.sayHelloText.setTextColor(Color.parseColor("#fea837"));
            holder.sayHelloButton.setBackgroundResource(R.drawable.yh_date_theme_interest_yellow_bg);
            holder.sayHelloButton.setEnabled(true);
            holder.sayHelloButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position, not the Dynamic, so the receiver must index the same
                    // list this adapter shows.
                    handler.obtainMessage(703, position).sendToTarget();
                }
            });
        }

        // Reset for each row because it is a field; otherwise a topic row's indent would carry
        // into the next rows bound.
        indentText = false;//是否缩进话题文字
        int imgW, imgH, itemImgH;
        // Hidden by default since rows are recycled; only an image post with more than one image
        // shows it again.
        holder.multiImageContainer.setVisibility(View.GONE);
        // A null or unlisted type skips all media setup, leaving the media views as the recycled
        // row had them.
        if (dynamic.getType() != null) {
            int dynamicType = dynamic.getType();
            switch (dynamicType) {
                case -2:// 话题类型
                    indentText = true;//话题文字缩进
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.themeIcon.setVisibility(View.VISIBLE);

                    //设置图片宽高
                    imgW = 0;
                    imgH = 0;
                    String imgUrl = "";
                    // The big image wins when it has a URL. Thumbnail dimensions go through
                    // Double.valueOf and are truncated to int.
                    if (!TextUtils.isEmpty(dynamic.getBigImageUrl())) {//优先拿大图
                        imgW = dynamic.getBigImageWidth();
                        imgH = dynamic.getBigImageHeight();
                        imgUrl = dynamic.getBigImageUrl();
                    } else if (!TextUtils.isEmpty(dynamic.getThumbUrl())) {
                        imgW = Double.valueOf(dynamic.getThumbWidth()).intValue();
                        imgH = Double.valueOf(dynamic.getThumbHeight()).intValue();
                        imgUrl = dynamic.getThumbUrl();
                    }
                    // Height keeps the source aspect ratio at the column width, e.g. 504 * 1200 /
                    // 800 = 756 px, then is capped at maxImageHeight. Without a width (no image
                    // URL, or none reported) the image is square.
                    itemImgH = imgW > 0 ? imageWidth * imgH / imgW : imageWidth;
                    // Caps tall images, e.g. 504 * 3000 / 800 = 1890 exceeds 1608, so 1608 is
                    // used.
                    itemImgH = itemImgH <= maxImageHeight ? itemImgH : maxImageHeight;
                    RelativeLayout.LayoutParams topicParams = new RelativeLayout.LayoutParams(imageWidth, itemImgH);
                    holder.image.setLayoutParams(topicParams);
                    // The controller requests half the displayed size, e.g. 252 x 378 for a 504 x
                    // 756 slot.
                    controller = FrescoUtils.createResizeController(holder.image, Uri.parse(ClickThrottle.formatUrl(imgUrl)), imageWidth / 2, itemImgH / 2);
                    holder.image.setController(controller);
                    break;
                // Same sizing as a topic post, but shows the video badge instead of the topic icon
                // and does not indent the text.
                case 0:// 视频
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.themeIcon.setVisibility(View.GONE);

                    //设置图片宽高
                    imgW = 0;
                    imgH = 0;
                    String coverUrl = "";
                    if (!TextUtils.isEmpty(dynamic.getBigImageUrl())) {//优先拿大图
                        imgW = dynamic.getBigImageWidth();
                        imgH = dynamic.getBigImageHeight();
                        coverUrl = dynamic.getBigImageUrl();
                    } else if (!TextUtils.isEmpty(dynamic.getThumbUrl())) {
                        imgW = Double.valueOf(dynamic.getThumbWidth()).intValue();
                        imgH = Double.valueOf(dynamic.getThumbHeight()).intValue();
                        coverUrl = dynamic.getThumbUrl();
                    }
                    itemImgH = imgW > 0 ? imageWidth * imgH / imgW : imageWidth;
                    itemImgH = itemImgH <= maxImageHeight ? itemImgH : maxImageHeight;
                    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(imageWidth, itemImgH);
                    holder.image.setLayoutParams(videoParams);
                    controller = FrescoUtils.createResizeController(holder.image, Uri.parse(ClickThrottle.formatUrl(coverUrl)), imageWidth / 2, itemImgH / 2);
                    holder.image.setController(controller);
                    break;
                // Same sizing again with neither icon, plus an image-count badge.
                case 1:// 普通带图
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.themeIcon.setVisibility(View.GONE);

                    //设置图片宽高
                    imgW = 0;
                    imgH = 0;
                    String imageUrl = "";
                    if (!TextUtils.isEmpty(dynamic.getBigImageUrl())) {//优先拿大图
                        imgW = dynamic.getBigImageWidth();
                        imgH = dynamic.getBigImageHeight();
                        imageUrl = dynamic.getBigImageUrl();
                    } else if (!TextUtils.isEmpty(dynamic.getThumbUrl())) {
                        imgW = Double.valueOf(dynamic.getThumbWidth()).intValue();
                        imgH = Double.valueOf(dynamic.getThumbHeight()).intValue();
                        imageUrl = dynamic.getThumbUrl();
                    }
                    itemImgH = imgW > 0 ? imageWidth * imgH / imgW : imageWidth;
                    itemImgH = itemImgH <= maxImageHeight ? itemImgH : maxImageHeight;
                    LogUtils.d("tutuutu", "imgW" + imgW + "    imgH" + imgH + "     itemImgH" + itemImgH + "   i temImgW" + imageWidth);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, itemImgH);
                    holder.image.setLayoutParams(imageParams);
                    controller = FrescoUtils.createResizeController(holder.image,
                            Uri.parse(ClickThrottle.formatUrl(imageUrl)), imageWidth / 2, itemImgH / 2);
                    holder.image.setController(controller);
                    LogUtils.d("图片地址", "" + imageUrl);
                    //多图
                    if (dynamic.getImageCount() > 1) {
                        holder.multiImageContainer.setVisibility(View.VISIBLE);
                        holder.multiImageCount.setText("" + dynamic.getImageCount());
                    }
                    break;
                case 2:// 纯文字
                    LogUtils.d("纯文字动态", "纯文字动态");
                    // Text-only posts drop the image area entirely, so no sizing or loading
                    // happens.
                    holder.imageContainer.setVisibility(View.GONE);
                    holder.themeIcon.setVisibility(View.GONE);
                    break;
            }
        }

        //动态内容
        String content = dynamic.getContent();
        if (TextUtils.isEmpty(content)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);

            // With topic text present, every "@REPLACE_CONTENT@" in the content is replaced by it.
            // The match offsets are collected only to test whether any match exists. For example
            // "Join @REPLACE_CONTENT@ now" with topic "#run" becomes "Join #run now".
            if (dynamic.getTopicContent() != null && !dynamic.getTopicContent().equals("")) {
                List<Integer> hashList = new ArrayList<>();
                String regexStr = "@REPLACE_CONTENT@";
                Pattern pattern = Pattern.compile(regexStr);
                Matcher m = pattern.matcher(content);

                while (m.find()) {
                    hashList.add(m.start());
                }

                if (hashList.size() > 0) {
                    String topicContent = dynamic.getTopicContent();
                    content = content.replace("@REPLACE_CONTENT@", topicContent);
                    // When indentText is set (topic posts), seven leading spaces shift the text.
                    if (indentText) {
                        holder.title.setText("       " + content);
                    } else {
                        holder.title.setText(content);
                    }
                } else {
                    if (indentText) {
                        holder.title.setText("       " + content);
                    } else {
                        holder.title.setText(content);
                    }
                }
            } else {
                if (indentText) {
                    holder.title.setText("       " + content);
                } else {
                    holder.title.setText(content);
                }
            }
        }
        // Counts are turned into text by concatenating them with an empty string.
        holder.zanCount.setText(dynamic.getZanCount() + "");
        holder.commentCount.setText(dynamic.getCommentCount() + "");
        holder.headImage.setImageURI(Uri.parse(ClickThrottle.formatUrl(user.getHeadImage())));
        holder.nickname.setText(user.getNickname());
        Integer vipLevel = user.getVipLevel();

        //用户的vip信息
        if (vipLevel != null && vipLevel > 0) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setBackgroundResource(R.drawable.vip_label_vip);

        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        String city = user.getCity();
        String province = user.getProvince();
        // Only when both fields are the placeholder "附近" is the app's own city and province shown
        // instead. If either of the final values is null, the location text is cleared.
        if (TextUtils.equals(city, "附近") && TextUtils.equals(province, "附近")) {
            city = MyApplication.getCity();
            province = MyApplication.getProvince();
        }
        if (city != null && province != null) {
            holder.city.setText(ClickThrottle.formatLocation(province, city));
        } else {
            holder.city.setText("");
        }
        // Row taps send 701 with the position, rebound on each call so recycled rows stay correct.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(701, position).sendToTarget();
            }
        });
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView zanCount;
        TextView commentCount;
        SimpleDraweeView headImage;
        TextView nickname;
        TextView city;
        ImageView videoIcon;
        RelativeLayout imageContainer;
        ImageView themeIcon;
        RelativeLayout multiImageContainer;
        TextView multiImageCount;
        ImageView vipIcon;//会员等级

        TextView sayHelloText;
        ImageView sayHelloIcon;
        LinearLayout sayHelloButton;


    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up on the next
     * refresh.
     */
    public void setDynamics(List<Dynamic> dynamics) {
        this.dynamics = dynamics;
        LogUtils.d("notifyDataSetChanged", "notifyDataSetChanged");
        notifyDataSetChanged();
    }
}
