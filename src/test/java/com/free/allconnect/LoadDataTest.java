/*
 * Robolectric tests of how LoadDataService loads servers from its cache or the network, pings them
 * and picks current servers, and of the splash's country lookup. Every test starts from reset,
 * which nulls the ConfigManager and SpUtils singletons and starts the host, so no state from an
 * earlier test carries over. Servers are real loopback sockets: openPort keeps listening, so a
 * connect succeeds, and closedPort is released, so a connect is refused. The test subscribes to
 * PingFinishedEvent to count ping rounds and to check that every server got a timestamp. Anything
 * registered through opened is closed in tearDown.
 */
package com.free.allconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.service.LoadDataService;
import com.free.base.AppInfo;
import com.free.base.Cipher;
import com.free.base.helper.util.SpUtils;
import com.free.base.utils.CodecUtils;
import com.sun.net.httpserver.HttpServer;
import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.more.SplashActivity;
import java.io.Closeable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import lookup.IpLookupServer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** LoadDataService's load and ping round, behind the app-key check, and the splash's IP lookup. */
@RunWith(RobolectricTestRunner.class)
public class LoadDataTest {
    /**
     * Cache ages are set around this: 59 minutes old counts as fresh and an hour and a minute as
     * stale.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Static so that the static helpers, also used by ServerListTest, can register what they open.
     */
    private static final List<Closeable> open = new ArrayList<>();
    private int pingsFinished;
    /**
     * Starts true and is ANDed on each event, so one server without a ping timestamp keeps it
     * false for the rest of the test.
     */
    private boolean allPinged = true;

    @Before
    public void setUp() throws Exception {
        reset();
        // Registered after reset, so the events come from this test's fresh host.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so the test instance is unregistered
        // before closeAll.
        EventBus.getDefault().unregister(this);
        closeAll();
    }

    @Subscribe
    public void onEvent(PingFinishedEvent event) {
        pingsFinished++;
        // The lists are read when the event arrives, and the free and VIP servers are checked
        // together.
        List<ServerBean> servers = new ArrayList<>(ConfigManager.getInstance().getServerList());
        servers.addAll(ConfigManager.getInstance().getVipServerList());
        for (ServerBean server : servers) allPinged &= server.getPingTimestamp() > 0;
    }

    @Test
    public void freshCacheIsPingedAndTheLowestPingOfEachKindBecomesCurrent() {
        // DE and GB listen and answer; US and FR get freed ports and are refused. The lowest ping
        // of each kind should therefore be DE for free servers and GB for VIP servers.
        ServerBean de = server("127.0.0.1", openPort(), "DE");
        ServerBean gb = server("127.0.0.1", openPort(), "GB");
        InitResponse response = response(Arrays.asList(server("127.0.0.1", closedPort(), "US"), de),
                Arrays.asList(server("127.0.0.1", closedPort(), "FR"), gb));
        response.setAutoModeMap(Collections.singletonMap("ALL", Collections.singletonList("auto-host")));
        // 59 minutes old, so the cached response is used without a network request.
        store(response, HOUR - 60_000);
        // The service instance is kept so the test can later check that it stopped itself.
        LoadDataService service = AppHost.service(LoadDataService.class);

        LoadDataService.startRefreshFromCache(RuntimeEnvironment.getApplication());
        waitFor(() -> pingsFinished == 1, 10);

        ConfigManager config = ConfigManager.getInstance();
        assertTrue(allPinged);
        assertEquals(de.getPort(), config.getCurrentServer().getPort());
        assertEquals(gb.getPort(), config.getCurrentVipServer().getPort());
        List<ServerBean> free = config.getServerList();
        // Index 0 holds the refused US server, first in the response, at 1000 ms. Index 1 holds
        // DE, which answered faster and is marked reachable.
        assertEquals(1000, free.get(0).getPingTime());
        assertTrue(free.get(1).getPingTime() < 1000 && free.get(1).isReachable());
        assertEquals(2, config.getVipServerList().size());
        assertEquals(Collections.singletonList("auto-host"), config.getServerHostsForRegion("ALL"));
        // A fresh cache and a finished round leave the network fallbacks switched off.
        assertFalse(config.isAnyEnabled());
        assertFalse(config.isPrimaryEnabled());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bestPingAtOrOver1000MsGivesWayToTheDefaultServer() {
        ServerBean de = server("localhost", closedPort(), "DE");
        // Both servers are refused, so the best ping is 1000. The default map sends region "A" to
        // DE, whose host is "localhost", and the assertions expect that server.
        InitResponse response = response(Arrays.asList(server("127.0.0.1", closedPort(), "US"), de), null);
        response.setDefaultServers(Collections.singletonMap("A", Collections.singletonList("DE")));
        // Age 0 means just stored, so this cache is fresh as well.
        store(response, 0);

        LoadDataService.startRefreshFromCache(RuntimeEnvironment.getApplication());
        waitFor(() -> pingsFinished == 1, 10);

        assertEquals("localhost", ConfigManager.getInstance().getCurrentServer().getHost());
        assertEquals(1000, ConfigManager.getInstance().getCurrentServer().getPingTime());
    }

    @Test
    public void withoutServersTheRoundEndsAtThe15sDeadline() {
        // An empty server list leaves nothing to ping. The round finishes only at its deadline, so
        // waitFor is given 20 seconds.
        store(response(new ArrayList<>(), null), 0);
        LoadDataService service = AppHost.service(LoadDataService.class);
        long start = System.currentTimeMillis();

        LoadDataService.startRefreshFromCache(RuntimeEnvironment.getApplication());
        waitFor(() -> pingsFinished == 1, 20);

        // At least 15 000 ms of real time must have passed, because the deadline reads the wall
        // clock.
        assertTrue(System.currentTimeMillis() - start >= 15_000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fixedIpWithoutAStoredServerFallsBackToTheDefaultServer() {
        SpUtils.getInstance().putBoolean("key_enable_fix_ip", true);
        SpUtils.getInstance().putString("key_fix_ip", "127.0.0.1");
        ConfigManager config = ConfigManager.getInstance();
        // Fixed IP is on but nothing has been stored yet, so there is no current server.
        assertNull(config.getCurrentServer());

        config.setServerList(Arrays.asList(server("localhost", 1, "US")));
        config.setDefaultServerMap(JSON.parseObject("{\"A\":[\"US\"]}", java.util.Map.class));
        ServerBean current = config.getCurrentServer();
        // The default server for "A" is returned with its host and seeds replaced by the fixed IP
        // and its port 1 kept.
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.1", 1), Arrays.asList(current.getHost(), current.getSeeds(), current.getPort()));
    }

    @Test
    public void staleCacheGoesToTheNetworkAndThePlaceholderKeyRefusesIt() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks any free port. The handler counts every request and answers 404 with an
        // empty body.
        HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        config.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
        });
        config.start();
        opened(() -> config.stop(0));
        String server1 = Cipher.server1;
        String server2 = Cipher.server2;
        // Both request templates point at the local server. The "%s" part is kept so the app can
        // still insert its path. The closeable registered next restores the old values.
        Cipher.server1 = Cipher.server2 = "http://127.0.0.1:" + config.getAddress().getPort() + "/%s";
        opened(() -> {
            Cipher.server1 = server1;
            Cipher.server2 = server2;
        });
        InitResponse response = response(Arrays.asList(server("127.0.0.1", openPort(), "DE")), null);
        // The stored response asks for port 1194, so a tcp port list of 443 and 8080 later shows
        // that this response was not applied.
        response.setTcpPorts(new ArrayList<>(Arrays.asList(1194)));
        // An hour and a minute old, so the cache counts as stale and the network is tried first.
        store(response, HOUR + 60_000);
        LoadDataService service = AppHost.service(LoadDataService.class);

        LoadDataService.startRefreshFromCache(RuntimeEnvironment.getApplication());
        AppHost.idle(Duration.ofMillis(100));
        assertTrue(ConfigManager.getInstance().isPrimaryEnabled());
        // after 10 s without an answer the stored response is tried: the key refuses it as well
        waitFor(() -> "data_load_from_local".equals(SpUtils.getInstance().getString("load_source")), 15);
        AppHost.idle(Duration.ofSeconds(1));

        // No request reached the local server, and no ping round ran.
        assertEquals(0, requests.get());
        assertEquals(0, pingsFinished);
        assertTrue(ConfigManager.getInstance().isPrimaryEnabled());
        assertEquals(Arrays.asList(443, 8080), ConfigManager.getInstance().getTcpPorts());
        assertTrue(ConfigManager.getInstance().getServerList().isEmpty());
        // The refused load leaves the service running, with primary still enabled and the server
        // list empty.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void splashLooksUpTheCountryWhichPicksTheDefaultServer() throws Exception {
        // Port 0 lets the lookup server pick a free port; it answers with country "AE". Both
        // lookup URLs below point at it.
        IpLookupServer lookup = new IpLookupServer(0, "AE");
        opened(lookup::stop);
        SpUtils.getInstance().putString("ip_info_url", "http://127.0.0.1:" + lookup.getPort() + "/info");
        SpUtils.getInstance().putString("ip_api_url", "http://127.0.0.1:" + lookup.getPort() + "/api");
        ConfigManager config = ConfigManager.getInstance();
        config.setServerList(Arrays.asList(server("127.0.0.1", 1, "US"), server("localhost", 2, "AE")));
        // "A" maps to US and "AE" to the AE server, so the country found decides which default
        // server is picked.
        config.setDefaultServerMap(JSON.parseObject("{\"A\":[\"US\"],\"AE\":[\"AE\"]}", java.util.Map.class));

        show(Robolectric.buildActivity(SplashActivity.class));
        // The splash runs the lookup. AE must arrive before the region and server checks below can
        // hold.
        waitFor(() -> "AE".equals(AppInfo.getCountryCode()), 10);

        assertEquals("AE", config.getRegionCode());
        assertTrue(config.selectFirstAvailableServer());
        // With region AE, the AE entry, whose host is "localhost", becomes current, not the US
        // one.
        assertEquals("localhost", config.getCurrentServer().getHost());
    }

    // ---- shared with ServerListTest ----

    /** The host started with a new ConfigManager, prefs wrapper and lookup answers, as in a new process. */
    public static void reset() throws Exception {
        fresh();
        AppHost.start();
    }

    private static void fresh() {
        try {
            // Setting each class's static "instance" field to null makes the next getInstance
            // build a new object. A missing field fails the test as an AssertionError.
            for (Class<?> single : new Class<?>[] {ConfigManager.class, SpUtils.class}) {
                java.lang.reflect.Field instance = single.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The IP lookup results are cleared too, so a country from an earlier test is not reused.
        AppInfo.setIpBean(null);
        AppInfo.setIpApiBean(null);
    }

    /** Closed at the end of the test. */
    public static void opened(Closeable closeable) {
        open.add(closeable);
    }

    /** Starts the activity as the system does; it is closed at the end of the test. */
    public static <T extends Activity> T show(ActivityController<T> controller) {
        // Registered before setup runs, so the activity is closed in tearDown even if setup fails.
        opened(controller::close);
        return controller.setup().get();
    }

    /** Closes the activities, servers and sockets the test opened and leaves new statics behind. */
    public static void closeAll() {
        for (Closeable closeable : open) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
        open.clear();
        // Idling lets the work posted by closed activities run before the singletons are reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fresh();
    }

    public static ServerBean server(String host, int port, String country) {
        ServerBean server = new ServerBean();
        server.setHost(host);
        server.setPort(port);
        server.setCountry(country);
        server.setCountryName(country + " land");
        server.setAliaName(country + " " + port);
        return server;
    }

    public static InitResponse response(List<ServerBean> servers, List<ServerBean> vipServers) {
        InitResponse response = new InitResponse();
        response.setServers(servers);
        response.setVipServerList(vipServers);
        return response;
    }

    /** Stores the response where LoadDataService reads its cache, as old as given. */
    public static void store(InitResponse response, long age) {
        // The response is stored as encoded JSON, with its time set to now minus age, so age 0
        // means just stored.
        SpUtils.getInstance().putString("pref_encode_server_response_key_6", CodecUtils.encode(JSON.toJSONString(response)));
        SpUtils.getInstance().putLong("pref_encode_response_cache_time_key_6", System.currentTimeMillis() - age);
    }

    public static int openPort() {
        try {
            // Backlog 50. The socket stays open until closeAll, so connects to the port are
            // accepted.
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            opened(socket);
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static int closedPort() {
        // The socket is closed when the method returns, so the returned port has no listener and
        // connects are refused.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A port whose accept queue is full: a connect gets no answer and times out. */
    public static int silentPort() {
        try {
            ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            opened(socket);
            // Two clients connect with a 1-second timeout and are kept open until closeAll.
            for (int i = 0; i < 2; i++) {
                Socket client = new Socket();
                client.connect(socket.getLocalSocketAddress(), 1000);
                opened(client);
            }
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass (real time too: the app's timers read the wall clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        // The deadline uses real time. With 10 seconds and at least 50 ms of sleep per step, the
        // condition is checked about 200 times at most.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each step, so a condition that never holds fails with
            // "timed out" and does not loop forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each step advances the main looper by 100 ms and then sleeps 50 ms, so posted work
            // and wall-clock timers both move on.
            AppHost.idle(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
