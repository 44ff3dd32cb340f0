package com.alvetix.rbwdjdo.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.AbsListView;

import frame.http.core.ApiRequest;

public class ClickThrottle {
    /**
     * -1 means nothing was allowed yet, so the first call always passes.
     */
    private static long lastAllowed = -1;

    /** Whether the given time has passed since the last allowed action. */
    public static boolean isAllowed(long interval) {
        // Uptime does not follow changes to the wall clock. Example: interval 500, last allowed at
        // 1000. A call at 1300 is refused and keeps 1000; a call at 1500 passes.
        long now = SystemClock.uptimeMillis();
        if (lastAllowed >= 0 && now - lastAllowed < interval) {
            return false;
        }
        lastAllowed = now;
        return true;
    }

    /** Stops a fling of the list. */
    public static void cancel(AbsListView listView) {
        // Scrolling by zero takes over the running fling, and so ends it.
        listView.smoothScrollBy(0, 0);
    }

    /** A full image address: a path of the server gets its address. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url == null ? "" : url;
        }
        return ApiRequest.baseUrl + url;
    }

    public static String getImageUrl(String url) {
        return formatUrl(url);
    }

    /** "广东·广州"; a municipality shows its name once. */
    public static String formatLocation(String province, String city) {
        // Example: "北京" and "北京市" give "北京市" only.
        if (TextUtils.isEmpty(province) || city.startsWith(province)) {
            return city;
        }
        return province + "·" + city;
    }
}
