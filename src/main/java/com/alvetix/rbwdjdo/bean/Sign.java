/*
 * Serializable holder for one sign-in reward.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 签到奖励
 */
public class Sign implements Serializable {
    // -1 银币和数量, 0 只有银币, 其他 数量和图片
    private int type;
    /**
     * Coins are a double and can be fractional, while amount is a whole int.
     */
    private double coins;
    private int amount;
    private String imageUrl;

    /**
     * Reads 0 until set, and 0 is one of the listed cases.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getCoins() {
        return coins;
    }

    public void setCoins(double coins) {
        this.coins = coins;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
