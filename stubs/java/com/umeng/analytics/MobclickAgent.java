// Stand-in for the Umeng analytics SDK, which is not served: it logs each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String id) {
        record(id);
    }

    public static void onEvent(Context context, String id, String value) {
        record(id + ":" + value);
    }

    /**
     * The map is ignored here, while Umeng reports it.
     */
    public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        record(id + ":" + value);
    }

    /** Logs an event, as "id" or "id:value". */
    private static void record(String event) {
        Log.i("MobclickAgent", event);
    }
}
