/*
 * Feeds a ViewPager one ad image page per Ad. Every page view is inflated up front in the
 * constructor and reused by index. instantiateItem sizes and loads the image, attaches the page
 * and posts message 33 with the Ad to the handler on tap; destroyItem only detaches it. The view
 * list and ad list are parallel by index, so the ad list should not shrink after construction.
 */
package com.alvetix.rbwdjdo.module.base.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.Ad;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.alvetix.rbwdjdo.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AdsPagerAdapter extends PagerAdapter {

    private Context context;
    private Handler handler;
    /**
     * Overwritten on every instantiateItem call, so it only ever refers to the most recently
     * instantiated page.
     */
    private SimpleDraweeView imageView;
    private int width;

    private List<View> views;

    private List<Ad> ads;

    public AdsPagerAdapter(Context context, Handler handler, List<Ad> infos) {
        this.context = context;
        this.handler = handler;
        this.ads = infos;
        // Ads take 540/720 of the screen width. Multiplying before dividing keeps integer
        // precision: a 1080 px screen gives 1080 * 540 / 720 = 810 px.
        this.width = MyApplication.phoneInfo.screenWidth * 540 / 720;
        initViews();
    }

    private void initViews() {
        views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        for (int i = 0; i < ads.size(); i++) {
            View view = inflater.inflate(R.layout.yh_base_home_ads_imageview, null);
            views.add(view);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = views.get(position);
        imageView = (SimpleDraweeView) view.findViewById(R.id.home_ads_imageview);

        // 设置广告大小
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        imageView.setLayoutParams(params);

        imageView.setImageURI(Uri.parse(ClickThrottle.formatUrl(ads.get(position).getImageUrl())));
        // The same View object is handed out again for a position, and adding a view that still
        // has a parent throws IllegalStateException, so any previous attachment is dropped first.
        container.removeView(views.get(position));
        container.addView(views.get(position));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final position, so it reports the Ad at that index
                // when tapped.
                handler.obtainMessage(33, ads.get(position)).sendToTarget();

            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }
}
