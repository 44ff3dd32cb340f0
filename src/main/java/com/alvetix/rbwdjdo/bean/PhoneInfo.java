/*
 * Holds the screen size and density and turns dp values into pixels.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 屏幕信息
 */
public class PhoneInfo implements Serializable {
    public int screenWidth;
    public int screenHeight;
    private float density;

    public PhoneInfo(int screenWidth, int screenHeight, float density) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.density = density;
    }

    public int dip2px(int dp) {
        // Rounds to the nearest pixel: dp 10 at density 2.75 gives 27.5 + 0.5 = 28.0, which is 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Same result as dip2px under another name.
     */
    public int dpToPx(int dp) {
        return dip2px(dp);
    }
}
