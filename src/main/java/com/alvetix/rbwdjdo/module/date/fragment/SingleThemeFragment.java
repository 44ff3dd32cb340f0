/*
 * Shows the places of one theme in the inherited paged list, under a header holding the theme's
 * image and description. parsePage stores the header fields from each parsed theme, and onResponse
 * caches them per theme id for flags 1 and 2. loadData reads that cache so the header can be drawn
 * before the request returns, and refreshHeader renders the fields into the views initHeader
 * created.
 */
package com.alvetix.rbwdjdo.module.date.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.HotPlace;
import com.alvetix.rbwdjdo.bean.PhoneInfo;
import com.alvetix.rbwdjdo.bean.SingleTheme;
import com.alvetix.rbwdjdo.module.date.adapter.SingleThemeAdapter;
import com.alvetix.rbwdjdo.parser.DataParser;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.alvetix.rbwdjdo.utils.LogUtils;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.base.bean.PageList;
import frame.cache.CacheStore;
import frame.http.core.ApiRequest;
import frame.http.core.ApiResponse;
import frame.list.BaseListFragment;

public class SingleThemeFragment extends BaseListFragment<HotPlace> {
    private View headerView;
    private SimpleDraweeView headerImage;
    private TextView headerDesc;
    private String title;
    private String imageUrl;
    private String description;
    private PhoneInfo phoneInfo;
    /**
     * Image height in pixels, which is the screen width scaled by 450/720. For example, a
     * 1080-pixel-wide screen gives 1080*450/720 = 675, and multiplying first keeps integer
     * division from truncating the ratio.
     */
    private int headerHeight;
    private String themeId;
    private SingleTheme theme;
    private CacheStore<String> cache;

    public SingleThemeFragment() {
    }

    /**
     * themeId must be a numeric string because createRequest parses it as a long, and the page key
     * must parse as an int. phoneInfo is read once here to size the header.
     */
    @SuppressLint("ValidFragment")
    public SingleThemeFragment(SingleThemeAdapter adapter, String themeId, String title) {
        super(adapter,title);
        this.themeId = themeId;
        phoneInfo = MyApplication.phoneInfo;
        headerHeight = phoneInfo.screenWidth * 450 / 720;
    }

    @Override
    public ApiRequest createRequest(String key) {
        return ApiClient.getSingleTheme(Long.parseLong(themeId), Integer.parseInt(key));
    }

    @Override
    public PageList<HotPlace> parsePage(ApiResponse response) {
        // Overwrites the header fields on every parsed page, so the header and the cache follow
        // the latest response.
        theme = DataParser.parseSingleTheme(response.getJson());
        imageUrl=theme.getImage();
        description=theme.getDescription();
        title=theme.getTitle();
        return theme.getPlaces();
    }

    @Override
    public void initHeader() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.yh_date_single_theme_header, null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.yh_date_single_theme_header_img);
        headerImage.getLayoutParams().height=headerHeight;
        headerDesc = (TextView) headerView.findViewById(R.id.yh_date_single_theme_header_titledesc_tx);
        listView.addHeaderView(headerView);
    }

    @Override
    public void initListView() {
        listView.setOnRefreshListener(refreshListener);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
    }
    @Override
    public void loadData(String type, String dataFlag, int notifyId) {
        // 读取缓存的头部数据
        cache=new CacheStore<>();
        // The cache keys append themeId, so each theme keeps its own header. initHeader must
        // already have created the header views, since refreshHeader writes to them.
        imageUrl = cache.read("single_theme_img"+themeId);
        description = cache.read("single_theme_desc"+themeId);
        if (!TextUtils.isEmpty(imageUrl)){
            refreshHeader();
        }
        showLoading(dataFlag);
        super.loadData(type, dataFlag, notifyId);


    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        hideLoading();
        super.onResponse(response, flag);
        // Saves whatever imageUrl and description hold after the parent has handled the response,
        // and other flags leave the cache alone.
        switch (flag){
            case 1:
            case 2:
                // 缓存头部数据
                CacheStore.save("single_theme_img"+themeId, imageUrl);
                CacheStore.save("single_theme_desc"+themeId, description);
                break;
        }
    }

    @Override
    public void refreshHeader() {
        // With neither an image nor a description, the image height is set to 0 so the header
        // collapses.
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(description)){
            headerImage.getLayoutParams().height=0;
        }else {
            headerImage.setImageURI(Uri.parse(ClickThrottle.getImageUrl(imageUrl)));
            LogUtils.d("refreshHeader",""+title);
            // Two full-width spaces are prefixed to indent the description's first line.
            headerDesc.setText("　　"+description);
        }
    }


    @Override
    public int getListViewId() {
        return R.id.date_lv;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.date_lv_nullTx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.yh_datelist_nearby_listview;
    }
}
