/*
 * Sends fixed-name analytics events, with the application as context; the ad events pass the
 * package name as their label, so the SDK can count each app apart.
 */
package frame.analytics;

import com.alvetix.rbwdjdo.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's own analytics events, sent through the analytics SDK.
 */
public class AnalyticsTracker {
    public static void trackHeaderClick() {
        MobclickAgent.onEvent(MyApplication.instance, "yuehui_yuena_header_01");
    }

    public static void trackClick(String pkg) {
        MobclickAgent.onEvent(MyApplication.instance, "ad_click", pkg);
    }

    public static void trackDownload(String pkg) {
        MobclickAgent.onEvent(MyApplication.instance, "ad_download", pkg);
    }
}
