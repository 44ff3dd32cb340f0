package com.alvetix.rbwdjdo.utils;

import android.content.Context;

import com.alvetix.rbwdjdo.module.pay.activity.VipActivity;

/**
 * Opens the screens that the plugin host serves.
 */
public class HostPluginManager {
    /**
     * This is created when the class loads, so every caller shares the one instance.
     */
    private static final HostPluginManager INSTANCE = new HostPluginManager();

    public static HostPluginManager getInstance() {
        return INSTANCE;
    }

    /** The levels are shown in the privilege centre. */
    public void openLevelInfo(Context context) {
        ActivityJumper.start(context, VipActivity.class);
    }
}
