/*
 * Runs an Android service that fetches the server configuration, pings every listed server and
 * stores the fastest free and VIP servers in ConfigManager. Either intent action leads to
 * handleIntent: a network refresh (requestAllSources) or a fresh cached copy
 * (applyCachedResponse). A network reply goes through handleResponse, which saves it to SpUtils
 * and then reparses the stored copy in applyCachedResponse; if no reply is handled within 10 s,
 * the stored copy is loaded instead. startPinging feeds one PingTask per server into a thread
 * pool, and finishPinging records the results and stops the service. Progress is polled through
 * ServiceHandler messages 0, 1 and 2, and bound listeners are told of each stage.
 */
package com.free.allconnect.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.free.ads.AdsManager;
import com.free.ads.k.TransformHelper;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.ping.PingUtils;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.base.BaseConfig;
import com.free.base.Cipher;
import com.free.base.helper.util.TimeUtils;
import com.free.base.helper.util.Utils;
import com.free.base.net.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.greenrobot.eventbus.EventBus;
import com.free.base.helper.util.SpUtils;
import com.free.base.utils.CodecUtils;


/**
 * Clients reach it either by starting it with one of the two actions or by binding through
 * LocalBinder to register a LoadStateListener.
 */
public class LoadDataService extends Service {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * These sizes feed the ThreadPoolExecutor built in startPinging.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 8 + 1;
    /**
     * A SynchronousQueue holds no tasks. Past the core threads, each execute starts a new thread
     * up to MAX_POOL_SIZE, and beyond that the rejected handler waits. With 4 CPUs that is 9 core
     * and 33 maximum threads.
     */
    private BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();
    private ThreadFactory threadFactory = new AsyncTaskThreadFactory();
    private RejectedExecutionHandler rejectedHandler = new QueueingRejectedHandler();
    /**
     * Filled by applyCachedResponse, read by the dispatcher thread and by finishPinging; every
     * access locks on the list itself.
     */
    private final List<ServerBean> listServerBean = new ArrayList<>();
    private final List<ServerBean> vipServerList = new ArrayList<>();
    private ExecutorService executor;
    private long pingStartTime;
    /**
     * pingTaskCount is raised by the dispatcher thread for each queued server, and
     * finishedPingCount by handler message 0 for each finished one; onPingTaskDone ends the round
     * when they match.
     */
    private int pingTaskCount;
    private int finishedPingCount;
    private long requestStartTime;
    /**
     * Cleared by requestAllSources and set by the first handleResponse that gets past the app-code
     * check, so a later reply from the other URL, or the 10 s fallback, is ignored.
     */
    private boolean responseHandled;
    private String firstServerUrl;
    private String secondServerUrl;

    private final IBinder binder = new LocalBinder();

    // 暂存的监听者.
    private final List<LoadStateListener> listeners = new ArrayList<>();

    // Handler.
    @SuppressLint("HandlerLeak")
    protected Handler handler = new ServiceHandler();

    /**
     * Starts the service with the action that handleIntent maps to refreshData, so the network is
     * always asked.
     */
    public static void startRefreshService(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("free.vpn.unblockwebsite.action.refresh_data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Starts the service with the action that handleIntent maps to loadDataFromCacheOrNetwork, so
     * a stored reply less than an hour old is used without a request.
     */
    public static void startRefreshFromCache(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("free.vpn.unblockwebsite.action.refresh_data_use_cache");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Each call starts a new ping round: listeners are told first, any earlier pool is stopped,
     * counters are reset, and the dispatch thread and the 15 s poll (message 2) are started.
     */
    private void startPinging() {
        // 标记当前进入Ping后台服务中.
        ConfigManager.getInstance().setBackupEnabled(true);

        // 通知监听者.
        notifyPingStart();

        // shutdownNow interrupts pings still running from an earlier round, so they cannot overlap
        // with the new one.
        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 新建一个线程池.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5, TimeUnit.SECONDS,
                workQueue, threadFactory, rejectedHandler);

        // 记录开始Ping的时间.
        pingStartTime = System.currentTimeMillis();

        // 初始化pingTask = 0, pingFinished = 0.
        pingTaskCount = 0;
        // Reset before the dispatcher starts, so that onPingTaskDone compares against counts from
        // this round only.
        finishedPingCount = 0;

        // 建立并且开启该分发线程.
        PingDispatchThread dispatcher = new PingDispatchThread();
        dispatcher.start();

        // 开启handler, 判断是否已经超过15s.
        handler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * Both the normal end (finishPinging) and every early exit go through here.
     */
    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Fallback reached from message 1 after 10 s with no handled reply. handleResponse is called
     * with b false, so the stored reply and its cache timestamp are left as they were.
     */
    private void loadFromLocalCache() {
        String encodeJson = SpUtils.getInstance().getString("pref_encode_server_response_key_6");
        String source = "data_load_from_local";
        try {
            SpUtils.getInstance().putString("load_source", source);
            SpUtils.getInstance().putLong("load_time", System.currentTimeMillis());
            // "-1" marks this load as not timed, unlike the seconds string that onSuccess writes.
            SpUtils.getInstance().putString("load_cost_time", "-1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        handleResponse(encodeJson, false, source);
    }

    /**
     * Post-increment returns the count before the increment. The dispatcher ignores the return
     * value and only uses the side effect.
     */
    public static int incrementTaskCount(LoadDataService service) {
        return service.pingTaskCount++;
    }

    /**
     * Valid only when a timestamp is stored (not -1), the stored reply is non-empty, and its age
     * is below 60 * 60 * 1000 = 3,600,000.
     */
    private boolean isCacheValid() {
        // ----------判断是否可以使用缓存-----
        // 获取缓存存储的时间戳
        long cacheTime = SpUtils.getInstance().getLong("pref_encode_response_cache_time_key_6");
        String encodeServerResponse = SpUtils.getInstance().getString("pref_encode_server_response_key_6");

        // 判断时间戳与当前时间作差
        long diff = TimeUtils.getTimeSpanByNow(cacheTime, 1);

        // 存在时间戳, 并且时间戳在指定时间范围内
        return (cacheTime != -1) && (!TextUtils.isEmpty(encodeServerResponse)) && (diff < 60 * 60 * 1000);
    }

    private void refreshData() {
        requestAllSources();
    }

    /**
     * 加载所有源的服务器的配置(如果当前缓存有效,则使用缓存记录)
     */
    private void loadDataFromCacheOrNetwork() {
        // With a valid cache there is no request, so neither handleResponse nor the 10 s poll
        // runs. ConfigManager keeps the settings that were saved from the earlier network reply.
        boolean cacheValid = isCacheValid();
        if (!cacheValid) {
            // 如果缓存无效, 则使用网络接口请求源
            requestAllSources();
        } else {
            applyCachedConfig();
        }
    }

    /**
     * 根据缓存记录应用到当前调用接口中.
     */
    private void applyCachedConfig() {
        applyCachedResponse();
    }

    /**
     * Always parses the copy stored in SpUtils, not a string passed in. On the network path this
     * works only because handleResponse saves the reply before calling here.
     */
    private void applyCachedResponse() {
        try {
            String encodeServerResponse = SpUtils.getInstance().getString("pref_encode_server_response_key_6");
            InitResponse initInfo = JSON.parseObject(CodecUtils.decode(encodeServerResponse), InitResponse.class);
            if (initInfo == null) {
                // A stored reply that parses to null means there are no servers to ping, so the
                // service ends.
                stopService();
            } else if (!ConfigManager.getInstance().isBackupEnabled()) {
                // 服务器信息写入列表中.
                synchronized (listServerBean) {
                    // Skipped while isBackupEnabled is true, that is while a ping round is under
                    // way, so the lists are never replaced while the dispatcher iterates them.
                    listServerBean.clear();
                    listServerBean.addAll(initInfo.getServers());
                }

                synchronized (vipServerList) {
                    vipServerList.clear();
                    if (initInfo.getVipServerList() != null && !initInfo.getVipServerList().isEmpty()) {
                        vipServerList.addAll(initInfo.getVipServerList());
                    }
                }

                // 调用方法开启此服务.
                startPinging();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用网络请求指定的源, 请求配置文件.
     */
    private void requestIfAllowed(String url) {
        // A request is sent only when this app's code equals one of the comma-separated entries in
        // AdsManager's appKey. Otherwise nothing is sent, and the 10 s poll later falls back to
        // loadFromLocalCache.
        String code = TransformHelper.getAppCode(Utils.getApp());
        String[] ck = AdsManager.getInstance().appKey.split(",");
        for (String aC : ck) {
            if (aC.equals(code)) {
                HttpHelper.request(url, new ServerResponseCallback(url));
            }
        }
    }

    /**
     * Holds the URL it was made for. onSuccess still passes a null source to handleResponse.
     */
    public class ServerResponseCallback implements HttpHelper.Callback {
        final String url;

        public ServerResponseCallback(String url) {
            this.url = url;
        }

        /**
         * A failure does nothing here. The poll on message 1 keeps running and loads the local
         * cache once 10 s have passed.
         */
        @Override
        public void onFailure(String result) {
        }

        @Override
        public void onSuccess(String resp) {
            // 记录结束请求的时间.
            long loadEndTime = System.currentTimeMillis();
            // Example: a request started at 1,000 ms that ends at 3,500 ms gives 2.5, stored as
            // "2.5s".
            double v = (loadEndTime - requestStartTime) / 1000d;
            String costTime = v + "s";

            try {
                // The first of the two URLs to answer wins. A later answer is dropped here or by
                // the same check inside handleResponse.
                if (!responseHandled) {
                    SpUtils.getInstance().putLong("load_time", loadEndTime);
                    SpUtils.getInstance().putString("load_cost_time", costTime);

                    handleResponse(resp, true, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Clears the previous load statistics, marks the network load as active and starts both
     * requests at once, with one shared start time for the timeout.
     */
    private void requestAllSources() {
        notifyRefresh();

        // 清除上次本地保存的信息.
        SpUtils.getInstance().remove("load_source");
        SpUtils.getInstance().remove("load_time");
        SpUtils.getInstance().remove("load_cost_time");
        SpUtils.getInstance().remove("ping_cost_time");

        SpUtils.getInstance().remove("load_github_logs");
        SpUtils.getInstance().remove("load_api_logs");
        SpUtils.getInstance().remove("load_firebase_logs");

        // 记录当前正在使用网络接口取请求服务器信息.
        ConfigManager.getInstance().setPrimaryEnabled(true);

        // 重置响应处理标记
        responseHandled = false;

        // 记录当前时间毫秒数，用于超时处理计算.
        requestStartTime = System.currentTimeMillis();

        String regionCode = ConfigManager.getInstance().getRegionCode();

        // 获取URL.
        firstServerUrl = String.format(Locale.ENGLISH, CodecUtils.decode(Cipher.server1), regionCode);
        // Both formatted URLs get the same region code. The second is requested right after the
        // first, without waiting for it.
        requestIfAllowed(firstServerUrl);

        secondServerUrl = String.format(Locale.ENGLISH, CodecUtils.decode(Cipher.server2), regionCode);
        requestIfAllowed(secondServerUrl);

        // 延迟0.5s.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    public class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 counts one finished PingTask. Message 1 re-polls every 500 ms until a
            // reply is handled or 10 s have passed. Message 2 re-polls every 500 ms until the ping
            // round ends or 15 s have passed. All run on the looper of the thread that created the
            // service.
            switch (msg.what) {
                // Ping完成的回调
                case 0:
                    onPingTaskDone();
                    break;
                // 服务器请求连接超时
                case 1:
                    long total = System.currentTimeMillis() - requestStartTime;
                    // Returning here stops the poll chain, because no further message 1 is queued.
                    if (responseHandled) {
                        // 响应已经处理.
                        return;
                    } else if (total > 10 * 1000) {
                        // 超过了10s, 则需要从本地缓存中获取.
                        loadFromLocalCache();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                // 轮询每一个延迟结果
                case 2:
                    long currTime = System.currentTimeMillis();
                    long ping = currTime - pingStartTime;

                    // Once finishPinging has cleared the backup flag, the 15 s poll ends quietly.
                    if (!ConfigManager.getInstance().isBackupEnabled()) {
                        return;
                    } else if (ping > 15 * 1000) {
                        // 超过了15s，则需要将当前已Ping过的服务器选择出最佳一个使用.
                        finishPinging();
                    } else {
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                    break;
            }
        }
    }

    /**
     * The app-code check comes first; with no matching key the reply is ignored and
     * responseHandled stays false. b true means a network reply, which is stored with the current
     * time as the new cache timestamp.
     */
    private void handleResponse(String encodeServerRes, boolean b, String aSource) {
        String code = TransformHelper.getAppCode(Utils.getApp());
        String[] ck = AdsManager.getInstance().appKey.split(",");
        for (String aC : ck) {
            if (aC.equals(code)) {
                // Set before any parsing, so even a reply that fails to parse blocks the other URL
                // and the 10 s fallback.
                if (responseHandled) {
                    return;
                } else {
                    responseHandled = true;
                }

                if (b) {
                    try {
                        SpUtils.getInstance().putString("pref_encode_server_response_key_6", encodeServerRes);
                        SpUtils.getInstance().putLong("pref_encode_response_cache_time_key_6", System.currentTimeMillis());
                        SpUtils.getInstance().putString("pref_current_config_load_source_key_6", aSource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Parsed here for the settings below. applyCachedResponse parses the stored copy
                // again to get the server lists.
                String serverResponse = CodecUtils.decode(encodeServerRes);
                // 解析服务器配置
                InitResponse initInfo = JSON.parseObject(serverResponse, InitResponse.class);
                // Nothing to apply, as in applyCachedResponse: the service stops.
                if (initInfo == null) {
                    stopService();
                    return;
                }

                // Msg interval
                ConfigManager.getInstance().saveMsgInterval(initInfo.getMsgInterval());

                // Smart proxy mode.
                ConfigManager.getInstance().saveSmartProxy(initInfo.getSmartProxy());

                // TCP ports.
                ConfigManager.getInstance().saveTcpPorts(initInfo.getTcpPorts());

                // UDP ports.
                ConfigManager.getInstance().saveUdpPorts(initInfo.getUdpPorts());

                // Save default servers.
                ConfigManager.getInstance().setDefaultServerMap(initInfo.getDefaultServers());

                // Save auto mode config.
                ConfigManager.getInstance().setAutoModeMap(initInfo.getAutoModeMap());

                // Mark the network request as finished.
                ConfigManager.getInstance().setPrimaryEnabled(false);

                // The minimum version and ad location go to BaseConfig; the settings above go to
                // ConfigManager.
                BaseConfig.setMinVersion(initInfo.getMinVersion());

                BaseConfig.setAdLocation(initInfo.getAdLocation());

                // 通知监听者配置获取完毕.
                notifyConfigLoaded();

                // 应用缓存.
                applyCachedResponse();

                return;
            }
        }
    }

    /**
     * Called either when the last ping task ends or when the 15 s poll runs out, whichever comes
     * first. The backup-flag check at the top turns the second call into a no-op.
     */
    private void finishPinging() {
        // 判断是否已经Ping完成.
        if (!ConfigManager.getInstance().isBackupEnabled()) {
            return;
        }

        long pingDiff = System.currentTimeMillis() - pingStartTime;
        double v = pingDiff / 1000d;
        String pingCostTime = v + "s";
        SpUtils.getInstance().putString("ping_cost_time", pingCostTime);

        // Pings still running are interrupted. Servers that never finished keep whatever ping time
        // they had before.
        if (executor != null) {
            executor.shutdownNow();
        }

        try {
            // ConfigManager receives the lists as they stand after pinging, with each server's
            // ping time filled in by PingTask.
            synchronized (listServerBean) {
                // Save server list.
                ConfigManager.getInstance().setServerList(listServerBean);
            }

            synchronized (vipServerList) {
                ConfigManager.getInstance().setVipServerList(vipServerList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 选择一个免费服务器.
        try {
            // Each selection has its own try block, so a failure choosing the free server does not
            // prevent choosing the VIP server.
            selectBestServer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 选择一个付费VIP的服务器.
        try {
            selectBestVipServer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared before the listeners are told, so a poll message still queued returns at once.
        ConfigManager.getInstance().setBackupEnabled(false);

        // 通知监听者Ping完成.
        notifyPingFinish();

        EventBus.getDefault().post(new PingFinishedEvent());

        // 启动成功, 关闭Service.
        stopService();
    }

    /**
     * Runs on the handler's thread, one message per PingTask, so finishedPingCount is only ever
     * changed there.
     */
    private void onPingTaskDone() {
        finishedPingCount++;

        // Example: 5 free and 3 VIP servers give pingTaskCount 8; the eighth message 0 ends the
        // round early.
        if (finishedPingCount == pingTaskCount) {
            // Select one with the shortest ping value.
            finishPinging();
        }
    }

    /**
     * 在ping,结束后，筛选出最优服务器.
     */
    public void selectBestServer() {
        // 判断是否获得服务器列表.
        if (listServerBean == null || listServerBean.isEmpty()) {
            return;
        }

        // 克隆服务器列表.
        ArrayList<ServerBean> serverBeans = new ArrayList<>();
        serverBeans.addAll(listServerBean);

        // 按Ping时间对列表重新进行排序.
        Collections.sort(serverBeans, new ServerPingComparator());

        // The list is sorted by ping time, lowest first. Example: pings 120, 800 and 1500 pick
        // 120. If the best ping is 1500 and selectFirstAvailableServer is true, the current server
        // is left as it was.
        if (serverBeans.size() > 0) {
            ServerBean optServerBean = serverBeans.get(0);
            if (optServerBean.getPingTime() < 1000 || !ConfigManager.getInstance().selectFirstAvailableServer()) {
                ConfigManager.getInstance().saveCurrentServer(optServerBean);
            }
        }

        // 标记服务器选取模式.
        ConfigManager.getInstance().setAutoSelectServer("auto_select_server");
    }

    /**
     * 在ping,结束后，筛选出最优VIP服务器.
     */
    public void selectBestVipServer() {
        // 判断是否获得服务器列表.
        if (vipServerList == null || vipServerList.isEmpty()) {
            return;
        }

        // 克隆服务器列表.
        ArrayList<ServerBean> serverBeans = new ArrayList<>();
        serverBeans.addAll(vipServerList);

        // 按Ping时间对列表重新进行排序.
        Collections.sort(serverBeans, new VipServerPingComparator());

        if (serverBeans.size() > 0) {
            ServerBean optServerBean = serverBeans.get(0);
            // Same rule as the free list, with the VIP flag deciding whether a slow best server
            // still replaces the current one.
            if (optServerBean.getPingTime() < 1000 || !ConfigManager.getInstance().selectFirstVipServer()) {
                ConfigManager.getInstance().setCurrentVipServer(optServerBean);
            }
        }

        // 标记服务器选取模式.
        ConfigManager.getInstance().setAutoSelectServer("auto_select_server");
    }

    /**
     * A null listener is never added. A listener is dropped again after its first onPingFinish.
     */
    public void addListener(LoadStateListener l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.add(l);
            }
        }
    }

    /**
     * Locks the same list the notify methods iterate, so a listener is never removed in the middle
     * of a notification.
     */
    public void removeListener(LoadStateListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Binder.
     */
    public class LocalBinder extends Binder {
        public LoadDataService getService() {
            return LoadDataService.this;
        }
    }

    /**
     * 一个线程工厂, 只用于生产固定前缀以及固定自增长值的线程.
     */
    public class AsyncTaskThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Each thread gets a name with a number counted from 1 in this factory.
            return new Thread(r, "AdvacnedAsyncTask #" + threadNumber.getAndIncrement());
        }
    }

    /**
     * 默认的一个拒绝执行任务的策略
     */
    public class QueueingRejectedHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // After shutdown, rejected pings are dropped. Otherwise the submitting thread waits
            // until a worker takes the task, or until the pool is shut down meanwhile.
            if (executor.isShutdown()) {
                return;
            }

            try {
                // With a SynchronousQueue, offer succeeds only once a worker is waiting to take
                // the task, so this loop retries every 100 ms. The isShutdown check ends the wait
                // when finishPinging or a new round stops the pool.
                while (!executor.getQueue().offer(r, 100, TimeUnit.MILLISECONDS)) {
                    if (executor.isShutdown()) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class PingTask implements Runnable {
        private ServerBean server;

        public PingTask(ServerBean server) {
            this.server = server;
        }

        @Override
        public void run() {
            // Each server is pinged up to 3 times. The loop stops early at the first result under
            // 1000 ms; a slow result or an exception counts as one failed attempt.
            int count = 0;

            try {
                while (count < 3) {
                    try {
                        PingUtils.ping(server);

                        if (server.getPingTime() >= 1000) {
                            count++;
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        count++;
                    }
                }
            } finally {
                // The timestamp is set in finally, so it is recorded even when a ping throws.
                server.setPingTimestamp(System.currentTimeMillis());
            }

            // Sent on every completion, success or not, so the finished count can reach the task
            // count.
            handler.sendEmptyMessage(0);
        }
    }

    public class ServerPingComparator implements Comparator<ServerBean> {
        @Override
        public int compare(ServerBean lhs, ServerBean rhs) {
            // Orders servers by ascending ping time, so index 0 after sorting is the fastest.
            return (int) (lhs.getPingTime() - rhs.getPingTime());
        }

    }

    public class VipServerPingComparator implements Comparator<ServerBean> {
        @Override
        public int compare(ServerBean lhs, ServerBean rhs) {
            return (int) (lhs.getPingTime() - rhs.getPingTime());
        }

    }

    /**
     * Runs on its own thread because execute may wait in QueueingRejectedHandler when all pool
     * threads are busy. The free list is dispatched before the VIP list.
     */
    public class PingDispatchThread extends Thread {
        @Override
        public void run() {
            super.run();

            // 遍历循环，发送运行, 并且ping每个服务器.
            synchronized (listServerBean) {
                for (ServerBean server : listServerBean) {
                    // The task count is raised before the task is submitted, so a task that
                    // finishes at once is counted against a total that already includes it.
                    incrementTaskCount(LoadDataService.this);
                    // May wait when all threads are busy, while still holding the list lock, until
                    // a worker is free or the pool is shut down.
                    executor.execute(new PingTask(server));
                }
            }

            // 遍历循环，发送运行, 并且ping每个服务器.
            synchronized (vipServerList) {
                // Same as the free list, under the VIP list's lock.
                for (ServerBean server : vipServerList) {
                    incrementTaskCount(LoadDataService.this);
                    executor.execute(new PingTask(server));
                }
            }
        }
    }

    public interface LoadStateListener {

        public void onPingStart();

        public void onPingFinish();

        public void onConfigLoaded();

        public void onRefresh();
    }

    /**
     * Binding only hands out the service through LocalBinder; it does not start a load.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // The return value comes from the base class, so the restart behaviour is the default one.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 通知监听者,配置已经加载完毕
     */
    private void notifyConfigLoaded() {
        synchronized (listeners) {
            for (LoadStateListener l : listeners) {
                l.onConfigLoaded();
            }
        }
    }

    private void notifyRefresh() {
        synchronized (listeners) {
            for (LoadStateListener l : listeners) {
                l.onRefresh();
            }
        }
    }

    /**
     * 通知监听者ping完成.
     */
    private void notifyPingFinish() {
        synchronized (listeners) {
            // The iterator removes each listener after its onPingFinish, so every registration
            // lasts for one ping round only.
            Iterator<LoadStateListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                LoadStateListener l = iterator.next();
                l.onPingFinish();
                iterator.remove();
            }
        }
    }

    /**
     * 通知监听者Ping开始.
     */
    private void notifyPingStart() {
        synchronized (listeners) {
            for (LoadStateListener l : listeners) {
                l.onPingStart();
            }
        }
    }

    /**
     * An action other than the two known ones does nothing. A null intent stops the service.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("free.vpn.unblockwebsite.action.refresh_data_use_cache".equals(action)) {
                loadDataFromCacheOrNetwork();
            } else if ("free.vpn.unblockwebsite.action.refresh_data".equals(action)) {
                refreshData();
            }
        } else {
            stopService();
        }
    }
}
