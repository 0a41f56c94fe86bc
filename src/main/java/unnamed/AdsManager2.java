/*
 * Singleton that holds the remote-configured ad and update switches in memory. init must run
 * before getInstance, which otherwise returns null. start then overlays the stored values on the
 * field defaults. The getters return whatever was last loaded, so values written to the
 * preferences afterwards are seen only after another start.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The switches for ads, the language screen and app updates. Their values come from the app's
 * "ads_config" settings (keys below), read by start(); until then, and for absent keys, the
 * defaults hold: every ad on, the language screen off, no update.
 */
public class AdsManager2 {
    private static AdsManager2 instance;

    private final SharedPreferences prefs;
    /**
     * The field initialisers are the defaults. start passes each current value as the fallback, so
     * an absent key keeps it.
     */
    private int status = 1;
    private int adType = 1;
    private int splashAdMode = 1;
    private int interShowType = 1;
    private int interAdType = 1;
    private int connectAdMode = 1;
    private int connectSuccessOption = 1;
    private int disconnectOption = 1;
    private int languageOption = 0;
    private int updateVersionCode = 0;
    private boolean forceUpdate = false;
    private String updateUrl = "";

    private AdsManager2(Context context) {
        prefs = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is stored, so the singleton does not hold an activity. A second
        // init replaces the instance, and its values return to the defaults until start runs
        // again.
        instance = new AdsManager2(context.getApplicationContext());
    }

    public static AdsManager2 getInstance() {
        return instance;
    }

    /**
     * Each call rereads every key. Because the current value is the fallback, a key removed since
     * the last call keeps its last value rather than going back to the default.
     */
    public void start() {
        status = prefs.getInt("status", status);
        adType = prefs.getInt("ad_type", adType);
        splashAdMode = prefs.getInt("splash_ad_mode", splashAdMode);
        interShowType = prefs.getInt("inter_show_type", interShowType);
        interAdType = prefs.getInt("inter_ad_type", interAdType);
        connectAdMode = prefs.getInt("connect_ad_mode", connectAdMode);
        connectSuccessOption = prefs.getInt("connect_success_option", connectSuccessOption);
        disconnectOption = prefs.getInt("disconnect_option", disconnectOption);
        languageOption = prefs.getInt("language_option", languageOption);
        updateVersionCode = prefs.getInt("update_version_code", updateVersionCode);
        forceUpdate = prefs.getBoolean("force_update", forceUpdate);
        // Stays empty when no url has been stored.
        updateUrl = prefs.getString("update_url", updateUrl);
    }

    /** 0 blocks the disconnect interstitial. */
    public int getStatus() {
        return status;
    }

    /** Non-zero: AdMob banners are collapsible and interstitials may be preloaded. */
    public int getAdType() {
        return adType;
    }

    public int getSplashAdMode() {
        return splashAdMode;
    }

    public int getInterShowType() {
        return interShowType;
    }

    public int getInterAdType() {
        return interAdType;
    }

    public int getConnectAdMode() {
        return connectAdMode;
    }

    public int getConnectSuccessOption() {
        return connectSuccessOption;
    }

    public int getDisconnectOption() {
        return disconnectOption;
    }

    /** Above 0: the first run shows the language screen. */
    public int getLanguageOption() {
        return languageOption;
    }

    /** An installed versionCode below this one shows the update dialog. */
    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
