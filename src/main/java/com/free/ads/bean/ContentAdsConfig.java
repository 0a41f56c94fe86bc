/*
 * The top-level configuration parsed by fastjson: an app status code and the list of content ads
 * described by ContentAdsBean.
 */
package com.free.ads.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ContentAdsConfig {

    /**
     * Compared against the APP_STATUS constants; if the key is absent the value stays 0, which is
     * APP_STATUS_NORMAL.
     */
    @JSONField(name = "app_status")
    private int appStatus;

    public static final int APP_STATUS_NORMAL = 0;
    public static final int APP_STATUS_PAUSED_STILL_CAN_USE = 1;
    public static final int APP_STATUS_PAUSED = 2;

    /**
     * Null when the JSON has no ads_list key.
     */
    @JSONField(name = "ads_list")
    private List<ContentAdsBean> adsList;

    public List<ContentAdsBean> getAdsList() {
        return adsList;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAdsList(List<ContentAdsBean> adsList) {
        this.adsList = adsList;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    @Override
    public String toString() {
        return "ContentAdsConfig{" +
                "appStatus=" + appStatus +
                ", adsList=" + adsList +
                '}';
    }
}
