/*
 * One shared instance drives the loop: setHandler gives it a message to schedule, and each refresh
 * samples the counters, updates the speeds and, while connected, the totals, notifies the
 * listeners and schedules the next message; release ends the loop.
 */
package com.free.allconnect.traffic;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.free.base.helper.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samples the device byte counters (TrafficStats) on each refresh, tells the listeners the
 * session totals and speeds, and asks the handler for the next refresh a second later. The
 * session runs from onConnected to onDisconnected; its totals stay readable after that.
 */
public class TrafficManager {
    private static final TrafficManager instance = new TrafficManager();
    private final List<TrafficListener> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    private int what;
    private boolean connected;
    /**
     * The start values are the session baseline and the last values are the previous sample;
     * lastTime 0 means there is no sample yet.
     */
    private long rxStart, txStart, rxTotal, txTotal, lastRx, lastTx, lastTime;

    public static TrafficManager getInstance() {
        return instance;
    }

    public void addListener(TrafficListener listener) {
        // A listener added twice is notified once; the copy-on-write list lets a listener remove
        // itself during a notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TrafficListener listener) {
        listeners.remove(listener);
    }

    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public void refresh() {
        // Negative counter values are read as zero.
        long rx = Math.max(TrafficStats.getTotalRxBytes(), 0);
        long tx = Math.max(TrafficStats.getTotalTxBytes(), 0);
        long now = SystemClock.elapsedRealtime();
        // At least 1 ms, so two refreshes in the same millisecond cannot divide by zero.
        long interval = Math.max(now - lastTime, 1);
        // Bytes per second since the previous sample; e.g. 512000 new bytes over 2000 ms give
        // 256000. The first sample reports 0.
        long rxSpeed = lastTime == 0 ? 0 : Math.max(rx - lastRx, 0) * 1000 / interval;
        long txSpeed = lastTime == 0 ? 0 : Math.max(tx - lastTx, 0) * 1000 / interval;
        lastRx = rx;
        lastTx = tx;
        lastTime = now;
        if (connected) {
            // Counted from the onConnected baseline; a counter that falls below it gives 0 instead
            // of a negative total.
            rxTotal = Math.max(rx - rxStart, 0);
            txTotal = Math.max(tx - txStart, 0);
        }
        for (TrafficListener listener : listeners) {
            // The totals are the last session values, frozen once disconnected; upload is passed
            // first, then download.
            listener.updateTraffic(getTotalUpload(), getTotalDownload(), format(txSpeed) + "/s", format(rxSpeed) + "/s");
        }
        if (handler != null) {
            // The loop goes on only while the handler's owner answers this message by calling
            // refresh.
            handler.sendEmptyMessageDelayed(what, 1000);
        }
    }

    public void release() {
        if (handler != null) {
            // Drops any refresh already queued; no later refresh reschedules until setHandler is
            // called again.
            handler.removeMessages(what);
            handler = null;
        }
    }

    public void onConnected() {
        rxStart = Math.max(TrafficStats.getTotalRxBytes(), 0);
        txStart = Math.max(TrafficStats.getTotalTxBytes(), 0);
        rxTotal = 0;
        txTotal = 0;
        connected = true;
    }

    public void onDisconnected() {
        connected = false;
    }

    public String getTotalDownload() {
        return format(rxTotal);
    }

    public String getTotalUpload() {
        return format(txTotal);
    }

    private static String format(long bytes) {
        return Formatter.formatFileSize(Utils.getApp(), bytes);
    }

    /**
     * One callback under two names and argument orders; a listener overrides either one.
     */
    public interface TrafficListener {
        /**
         * Forwards with the download values first; a listener that overrides updateTraffic
         * bypasses onTrafficUpdate.
         */
        default void updateTraffic(String upData, String downData, String upSpeed, String downSpeed) {
            onTrafficUpdate(downData, upData, downSpeed, upSpeed);
        }

        default void onTrafficUpdate(String download, String upload, String downloadSpeed, String uploadSpeed) {
        }
    }
}
