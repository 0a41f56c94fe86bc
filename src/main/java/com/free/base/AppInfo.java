/*
 * Static, process-wide state: the lookup answers are held in memory only, the URLs come from
 * preferences through SpUtils, and getCountryCode combines them.
 */
package com.free.base;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.free.base.bean.IPApiBean;
import com.free.base.bean.IPBean;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.Utils;

import java.util.Locale;

/**
 * App-wide info: the IP-lookup endpoints (a setting, stored under "ip_info_url" / "ip_api_url";
 * empty by default, so no lookup is sent), the lookup answers, and the country taken from them.
 */
public class AppInfo {

    private static IPBean ipBean;
    private static IPApiBean ipApiBean;
    private static final Settings settings = new Settings();

    public static String getIpInfoUrl() {
        return SpUtils.getInstance().getString("ip_info_url");
    }

    public static String getIpApiUrl() {
        return SpUtils.getInstance().getString("ip_api_url");
    }

    public static void setIpBean(IPBean bean) {
        ipBean = bean;
    }

    public static void setIpApiBean(IPApiBean bean) {
        ipApiBean = bean;
    }

    /**
     * The lookup answers first, else the device locale's country.
     */
    public static String getCountryCode() {
        // The ipinfo answer wins over ip-api; an empty country field falls through to the next
        // source.
        if (ipBean != null && !TextUtils.isEmpty(ipBean.country)) {
            return ipBean.country;
        }
        if (ipApiBean != null && !TextUtils.isEmpty(ipApiBean.countryCode)) {
            return ipApiBean.countryCode;
        }
        // May be empty when the locale has no region.
        return Locale.getDefault().getCountry();
    }

    public static Settings getSettings() {
        return settings;
    }

    public static boolean isDebugBuild() {
        // Reads the debuggable flag of the installed package rather than a build constant.
        return (Utils.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static class Settings {
        public void setStartTimeDelay(long startTimeDelay) {
        }

        public void setEndTimeDelay(long endTimeDelay) {
        }

        public void setConnected(boolean connected) {
        }
    }
}
