/*
 * Serializable page of home ads together with the show type for that page.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据: 广告及其显示方式
 */
public class Home implements Serializable {
    // 0 所有人, 1 非会员, 2 会员
    private int showType;
    /**
     * Starts as an empty list and has no setter, so callers add to the list that getAds returns.
     */
    private List<Ad> ads = new ArrayList<Ad>();

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<Ad> getAds() {
        return ads;
    }
}
