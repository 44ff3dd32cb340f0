package com.alvetix.rbwdjdo.activity;

import com.alvetix.rbwdjdo.module.base.view.BottomBarView;

/**
 * A tab screen: it has the bottom bar and shows the red dots of news.
 */
public class BaseWithRedActivity extends BaseActivity {
    /**
     * Set by subclasses. The hooks below do nothing here and are for tab screens to override.
     */
    protected BottomBarView bottomBar;

    public void updateRedPoint() {
    }

    public void onRefresh() {
    }

    public void onEmptyHook() {
    }

    public void onEmptyEvent(int event) {
    }
}
