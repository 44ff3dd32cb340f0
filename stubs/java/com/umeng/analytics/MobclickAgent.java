// Stand-in for the Umeng analytics SDK, which is not served: it records and logs each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Every event so far, as "id" or "id:value". */
    public static final List<String> events = new ArrayList<String>();

    public static void onEvent(Context context, String id) {
        record(id);
    }

    public static void onEvent(Context context, String id, String value) {
        record(id + ":" + value);
    }

    public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        record(id + ":" + value);
    }

    private static void record(String event) {
        events.add(event);
        Log.i("MobclickAgent", event);
    }
}
