/*
 * Runs on its own thread once started: it posts onPingStart, pings every server in parallel, waits
 * for all the pings, then scans the results and posts onPingResult with the winner.
 */
package com.free.allconnect.ping;

import android.os.Handler;
import android.os.Looper;

import com.free.allconnect.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pings the servers of one country on a pool and reports the fastest one that answered within
 * 1000 ms (null if none did). Both callbacks arrive on the main thread.
 */
public class PingServer extends Thread {
    private final List<ServerBean> servers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PingListener listener;

    public PingServer(List<ServerBean> servers) {
        // A shallow copy: later changes to the caller's list do not affect this run, but the ping
        // results are written into the caller's ServerBean objects.
        this.servers = new ArrayList<>(servers);
    }

    public void setListener(PingListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        mainHandler.post(() -> {
            if (listener != null) listener.onPingStart();
        });
        ServerBean best = null;
        if (!servers.isEmpty()) {
            // At most eight pings run at once; twenty servers take three rounds of up to 1000 ms
            // each.
            ExecutorService pool = Executors.newFixedThreadPool(Math.min(servers.size(), 8));
            List<Callable<Object>> tasks = new ArrayList<>();
            for (ServerBean server : servers) {
                tasks.add(Executors.callable(() -> PingUtils.ping(server)));
            }
            try {
                // Blocks until every ping task has finished, so all the ping times are set before
                // the scan.
                pool.invokeAll(tasks);
                for (ServerBean server : servers) {
                    // The comparisons are strict: a server at exactly 1000 ms, the timeout value,
                    // never wins, and on a tie the earlier server in the list stays best.
                    if (server.getPingTime() < 1000 && (best == null || server.getPingTime() < best.getPingTime())) {
                        best = server;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Also runs after an interrupt, which leaves best null, so no server is reported.
                pool.shutdownNow();
            }
        }
        final ServerBean result = best;
        mainHandler.post(() -> {
            if (listener != null) listener.onPingResult(result);
        });
    }

    public interface PingListener {
        void onPingStart();

        void onPingResult(ServerBean server);
    }
}
