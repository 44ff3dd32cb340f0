/*
 * Serializable set of switches; each field is only stored and read back, with no logic.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;

/**
 * 服务器下发的开关配置
 */
public class DataConfig implements Serializable {
    /**
     * Every boolean defaults to false and every int to 0, so a config that was never filled reads
     * as all switches off.
     */
    private boolean adHidden;
    private boolean dateEnabled;
    private boolean hidePayEntries;
    /**
     * An int rather than a boolean, so it can hold more than two states; it reads 0 until set.
     */
    private int exchangeCodeSwitch;
    private int miniDiversionId;
    private boolean miniDiversionOpen;
    private boolean presentHidden;

    public boolean isAdHidden() {
        return adHidden;
    }

    public void setAdHidden(boolean adHidden) {
        this.adHidden = adHidden;
    }

    public boolean isDateEnabled() {
        return dateEnabled;
    }

    public void setDateEnabled(boolean dateEnabled) {
        this.dateEnabled = dateEnabled;
    }

    /**
     * The getter for hidePayEntries is named shouldHidePayEntries instead of using the is prefix,
     * so look for that name when tracing callers.
     */
    public boolean shouldHidePayEntries() {
        return hidePayEntries;
    }

    public void setHidePayEntries(boolean hidePayEntries) {
        this.hidePayEntries = hidePayEntries;
    }

    public int getExchangeCodeSwitch() {
        return exchangeCodeSwitch;
    }

    public void setExchangeCodeSwitch(int exchangeCodeSwitch) {
        this.exchangeCodeSwitch = exchangeCodeSwitch;
    }

    public int getMiniDiversionId() {
        return miniDiversionId;
    }

    public void setMiniDiversionId(int miniDiversionId) {
        this.miniDiversionId = miniDiversionId;
    }

    public boolean isMiniDiversionOpen() {
        return miniDiversionOpen;
    }

    public void setMiniDiversionOpen(boolean miniDiversionOpen) {
        this.miniDiversionOpen = miniDiversionOpen;
    }

    public boolean isPresentHidden() {
        return presentHidden;
    }

    public void setPresentHidden(boolean presentHidden) {
        this.presentHidden = presentHidden;
    }
}
