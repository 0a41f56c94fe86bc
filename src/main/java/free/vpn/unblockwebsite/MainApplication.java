/*
 * Tracks which activity is on screen and shows an app-open ad when the whole app comes back to the
 * foreground. Per-activity callbacks keep two pointers: currentActivity, which is the last started
 * activity while no ad is showing, and lastActivity, which is the last created or stopped
 * activity. Process-wide ON_START and ON_STOP events then read these pointers to decide whether to
 * show the ad. onCreate registers both kinds of callback, publishes the static instance,
 * initializes the stores, Firebase, analytics and the ads manager, and creates the AppOpenManager
 * last.
 */
package free.vpn.unblockwebsite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.free.ads.openads.AppOpenManager;
import com.free.vpn.app.App;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;

import free.vpn.unblockwebsite.more.SplashActivity;

import unnamed.AdsManager2;
import unnamed.AnalyticsInitializer;
import unnamed.AppSelectionStore;

public class MainApplication extends App implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Assigned in onCreate and null before that.
     */
    public static MainApplication instance;
    /**
     * Created at the end of onCreate and read by the activity and process callbacks below.
     */
    public static AppOpenManager appOpenManager;
    /**
     * The activity that an app-open ad is shown over.
     */
    public Activity currentActivity;
    /**
     * Null until the first activity is created, which makes onMoveToForceGround return early.
     */
    public Activity lastActivity;
    // Old home and server screens: their merged server list and the rating-dialog and ad timestamps.
    public long lastRatingTime, lastAdTime;
    /**
     * Held only in memory and null until setServers is called.
     */
    private java.util.List<free.vpn.unblockwebsite.model.Server> servers;

    public java.util.List<free.vpn.unblockwebsite.model.Server> getServers() {
        return servers;
    }

    public void setServers(java.util.List<free.vpn.unblockwebsite.model.Server> servers) {
        this.servers = servers;
    }

    public static AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    public static MainApplication getInstance() {
        return instance;
    }
    public static void initializeAds(Context context) {
        // The completion listener ignores the initialization status.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before secondary dex files are loaded.
        MultiDex.install(this);
    }

    /**
     * Walks the running processes and returns the name of the one whose pid equals this process's
     * pid; it returns null for a null context or when no entry matches.
     */
    public final String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        lastActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Keep the activity that was visible before an ad went fullscreen
        if (!appOpenManager.isShowingAd()) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping also updates this pointer, so after a trip to the background it holds the
        // activity that left the screen.
        lastActivity = activity;
        System.out.println("======>on onActivityStopped: " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // WebView needs a separate data directory in every non-main process
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            // The main process is named after the package and keeps the default WebView directory;
            // each other process gets its own name as a suffix.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
        instance = this;
        AppSelectionStore.init(this);
        FirebaseApp.initializeApp(this);
        AnalyticsInitializer.init(this);
        // The ads manager must be initialized before getInstance() can start it.
        AdsManager2.init(this);
        AdsManager2.getInstance().start();
        appOpenManager = new AppOpenManager();
    }
    /**
     * The process lifecycle sends ON_STOP once, when the app as a whole leaves the foreground, not
     * for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveBackground() {
        if (appOpenManager != null) {
            // Hands the manager the moment the app went to the background.
            appOpenManager.setCurrentTimeBackground(System.currentTimeMillis());
        }
    }
    /**
     * Process-level ON_START fires at the first start and again each time the app returns from the
     * background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForceGround() {
        System.out.println("======>on onMoveToForceGround: " + currentActivity.getLocalClassName());
        System.out.println("======>on onMoveToForceGround:1 " + currentActivity.getLocalClassName());
        // No activity has been created or stopped yet
        if (null == lastActivity) {
            return;
        }
        // No ad is shown when an ad activity or the splash screen is involved, so an app-open ad
        // never stacks on another ad or on the splash.
        if (lastActivity instanceof AdActivity
                || currentActivity instanceof AdActivity || currentActivity instanceof SplashActivity) {

        } else {
            // Also skipped while an ad is already showing; the dismiss callback does nothing.
            if(currentActivity != null && null != appOpenManager && !appOpenManager.isShowingAd()){
                appOpenManager.showAdIfAvailable(currentActivity, false,new AppOpenManager.ShowListener() {
                    @Override
                    public void onDismiss() {

                    }
                });}
        }
    }
}
