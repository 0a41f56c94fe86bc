/*
 * A mutable holder for the notification code: the two country fields change together through
 * updateParams, and extra holds the traffic line.
 */
package com.free.base.bean;

import android.content.Context;

/**
 * What the connection notification shows besides its state: the country and the traffic line.
 */
public class NotificationBaseParam {

    private Context context;
    private String countryCode;
    private String countryName;
    private String extra;
    /**
     * On unless it is turned off.
     */
    private boolean soundAndVibrate = true;

    public NotificationBaseParam(Context context) {
        this.context = context;
    }

    public void destroy() {
        // After destroy, getContext returns null, so the object must not be used for a
        // notification any more.
        context = null;
    }

    public void updateParams(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public Context getContext() {
        return context;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isSoundAndVibrate() {
        return soundAndVibrate;
    }

    public void setSoundAndVibrate(boolean soundAndVibrate) {
        this.soundAndVibrate = soundAndVibrate;
    }
}
