/*
 * Robolectric tests of the main screen's connect button against AppHost's services. setUp starts
 * AppHost and clears ConfigManager's lock, mode and round flags. It also fakes a Wi-Fi network and
 * saves a US server as current before building MainActivity. onState records one "look" per
 * ConnectionEvent, made of the state, whether the spinner shows and the button text, so tests can
 * assert whole sequences. Started services and report activities are read from the shadow
 * application, and notifications 1001 and 1002 from the shadow NotificationManager.
 */
package com.free.vpn.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.LoadDataTest;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.allconnect.service.AllStateService.ConnectState;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.more.ConnectReportActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

/** Connect, disconnect, the connect report and the connection state, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per ConnectionEvent, in order, as written by onState.
     */
    private final List<String> looks = new ArrayList<>();
    /**
     * Collects CannotOpenTunEvents for the engine test.
     */
    private final List<Object> tunEvents = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Registered after the fragment, so it sees the look the fragment gave each state. */
    @Subscribe
    public void onState(ConnectionEvent event) {
        // Builds "<state> [spinning ]<button text>"; a CONNECTING event with the connecting
        // background visible gives "CONNECTING spinning Tap to connect".
        looks.add(event.connectState + " " + (find(R.id.view_bg_connecting).getVisibility() == View.VISIBLE ? "spinning " : "")
                + ((TextView) find(R.id.tv_connect)).getText());
    }

    @Subscribe
    public void onTun(CannotOpenTunEvent event) {
        // Only the count is checked.
        tunEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // With a null prepare result, VpnService.prepare reports permission as granted, so a tap
        // goes straight to connecting.
        ShadowVpnService.setPrepareResult(null);
        ConfigManager config = ConfigManager.getInstance();
        // These flags are cleared so no test starts locked, in regular mode, or with a ping round
        // marked as running.
        config.setConnectionLocked(false);
        config.setRegularMode(false);
        config.setPrimaryEnabled(false);
        config.setBackupEnabled(false);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Saved as the current server, so a tap has a target without loading any list.
        server("127.0.0.1", "US", "United States");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets start-up work settle before any event is recorded.
        AppHost.idle(Duration.ofSeconds(1));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered before the activity closes, so events sent during teardown don't reach
        // onState and fail on the closed activity's views.
        EventBus.getDefault().unregister(this);
        controller.close();
        // lets the process lifecycle reach ON_STOP, so the next test's application starts in the background
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void connectHandsTheServerToTheEngineAndShowsTheConnectedState() {
        // peekNextStartedService below leaves the intent queued, so later checks still see it.
        tap();
        Intent start = shadowOf(app).peekNextStartedService();
        Bundle args = start.getBundleExtra("bundle_args");
        assertEquals(AllConnectService.class.getName(), start.getComponent().getClassName());
        assertEquals("AUTO", start.getStringExtra("connect_mode"));
        // Host and seeds are the same because server() sets the seeds to the host.
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.1", "US"), Arrays.asList(args.getString("bundle_host"),
                args.getString("bundle_seeds"), args.getString("bundle_country_code")));
        assertEquals(Arrays.asList(443, 8080), args.getIntegerArrayList("bundle_tcp_ports"));
        assertEquals(Arrays.asList(800, 119), args.getIntegerArrayList("bundle_udp_ports"));

        // Gives the engine time to reach CONNECTED.
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("CONNECTING spinning Tap to connect", "CONNECTED Connected"), looks);
        // Connecting opens the connect report with the start action.
        assertEquals("action_start", nextReport().getAction());
        assertEquals("127.0.0.1", ConfigManager.getInstance().getConnectedServer().getHost());
        // getEndTimeDelay holds the connection's start time, so it must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - ConfigManager.getInstance().getEndTimeDelay()) < 60000);
        Notification notification = notification(1001);
        assertEquals("Connected", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        // The text shows traffic, starting with "Up ".
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Up "));
        assertEquals("United States", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtil")) logged.add(item.msg);
        // Both analytics events are written under the LogUtil tag.
        assertTrue(logged.containsAll(Arrays.asList("event: ClickConnectStart", "event: VpnConnectSuccess")));
    }

    @Test
    public void disconnectAsksThenStopsAndReportsTheSession() {
        // Sets the traffic baseline before connecting, so only later bytes count for the session.
        ShadowTrafficStats.setTotalRxBytes(0);
        connect();
        // 3000 received bytes later show as "Download: 3.00 kB".
        ShadowTrafficStats.setTotalRxBytes(3000);
        AppHost.idle(Duration.ofSeconds(1));
        tap();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(ConnectState.DISABLED, state());
        assertEquals("DISABLED Tap to connect", looks.get(looks.size() - 1));
        Intent stop = nextReport();
        assertEquals("action_stop", stop.getAction());
        assertNull(ConfigManager.getInstance().getConnectedServer());
        assertNull(notification(1001));
        // The duration must be frozen once stopped; a second later it must still be the same.
        long duration = ConfigManager.getInstance().getConnectedDuration();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(duration, ConfigManager.getInstance().getConnectedDuration());

        ActivityController<ConnectReportActivity> report = Robolectric.buildActivity(ConnectReportActivity.class, stop).setup();
        assertEquals("VPN Disconnected", text(report.get(), R.id.status_vpn));
        // Seconds come from duration / 1000, so 4500 ms gives "00:00:04"; this assumes the session
        // lasted under a minute.
        assertEquals(String.format("00:00:%02d", duration / 1000), text(report.get(), R.id.tv_connect_time));
        assertEquals("Download: 3.00 kB", text(report.get(), R.id.tv_data_download));
        assertEquals("Upload: 0 B", text(report.get(), R.id.tv_data_upload));
        report.close();
    }

    @Test
    public void reportShowsTheServerTicksWhileInFrontAndOpensTheStore() {
        // The alias is set on the saved current server and then shows as the country name in the
        // report.
        server("127.0.0.1", "US", "United States").setAliaName("New York");
        connect();
        // The baseline is taken before the report opens, so the 5000 bytes below read as 5.00 kB.
        ShadowTrafficStats.setTotalRxBytes(0);
        ActivityController<ConnectReportActivity> report = Robolectric.buildActivity(ConnectReportActivity.class, nextReport()).setup();
        ConnectReportActivity screen = report.get();
        ShadowTrafficStats.setTotalRxBytes(5000);
        // Moves the start time back 3723000 ms, which is 1 h 2 min 3 s, so the clock reads
        // "01:02:03" or a tick later.
        ConfigManager.getInstance().setEndTimeDelay(System.currentTimeMillis() - 3723000);
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(R.drawable.flag_us, shadowOf(((ImageView) screen.findViewById(R.id.iv_country_flag)).getDrawable()).getCreatedFromResId());
        assertEquals("New York", text(screen, R.id.tv_country_name));
        assertEquals("127.0.0.1", text(screen, R.id.tv_server_ip));
        assertEquals("VPN Connected", text(screen, R.id.status_vpn));
        // Only the prefix is checked, so a tick during the idle can't fail the test.
        assertTrue(text(screen, R.id.tv_connect_time).startsWith("01:02:0"));
        assertEquals("Download: 5.00 kB", text(screen, R.id.tv_data_download));
        // While paused the report stops ticking, so a start time moved two hours back must not
        // change the shown time.
        report.pause();
        String shown = text(screen, R.id.tv_connect_time);
        ConfigManager.getInstance().setEndTimeDelay(System.currentTimeMillis() - 7200000);
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(shown, text(screen, R.id.tv_connect_time));
        // The rate button opens the app's store page.
        screen.findViewById(R.id.tv_rate).performClick();
        assertEquals("market://details?id=free.vpn.unblockwebsite", shadowOf(screen).getNextStartedActivity().getDataString());
        report.close();
    }

    @Test
    public void tapWithoutNetworkWhileSelectingAndWhileConnecting() {
        // A null active network makes the tap show the no-network toast and start no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap();
        assertEquals(app.getString(R.string.no_available_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // A tap while SELECTING cancels the pick and returns to DISABLED without starting a
        // service.
        stateService().setState(ConnectState.SELECTING);
        shadowOf(Looper.getMainLooper()).idle();
        tap();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectState.DISABLED, state());
        assertNull(shadowOf(app).peekNextStartedService());

        // A tap while CONNECTING stops the connection service at once, with no confirm dialog.
        stateService().setState(ConnectState.CONNECTING);
        shadowOf(Looper.getMainLooper()).idle();
        tap();
        assertEquals(AllConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void engineStatesMapToConnectStates() {
        for (ConnectionStatus level : new ConnectionStatus[] {ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
                ConnectionStatus.LEVEL_CONNECTED, ConnectionStatus.LEVEL_NOTCONNECTED}) {
            // Each engine level is mapped to a ConnectState; idling delivers the resulting
            // ConnectionEvent.
            VpnStatus.updateStateString(level.name(), "", 0, level);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("CONNECTING spinning Tap to connect", "CONNECTED Connected", "DISABLED Tap to connect"), looks);

        // the engine can't resolve the host: AUTH_ERROR, the attempt ends and the failure toast shows
        looks.clear();
        // An empty host is saved as the current server, so the engine can't resolve it.
        server("", "US", "United States");
        tap();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("CONNECTING spinning Tap to connect", "AUTH_ERROR spinning Tap to connect",
                "DISABLED Tap to connect"), looks);
        // The failure toast comes after the attempt has ended.
        assertEquals("Connect False", ShadowToast.getTextOfLatestToast());

        // the engine can't open the TUN device: the connection service is stopped
        server("127.0.0.1", "US", "United States");
        connect();
        // Locked first, so the test can see the TUN failure clear the lock.
        ConfigManager.getInstance().setConnectionLocked(true);
        VpnStatus.updateStateString("ERROR", "Cannot open TUN", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        AppHost.idle(Duration.ofSeconds(2));
        // Exactly one CannotOpenTunEvent is posted for the failure.
        assertEquals(1, tunEvents.size());
        assertEquals(false, ConfigManager.getInstance().isConnectionLocked());
        assertEquals(ConnectState.DISABLED, state());
    }

    @Test
    public void networkTypeChangeNotifiesOnlyWhileNotConnected() {
        // Sent twice with the type Wi-Fi, as in setUp; an unchanged type posts no notification
        // 1002.
        broadcastNetwork(ConnectivityManager.TYPE_WIFI);
        broadcastNetwork(ConnectivityManager.TYPE_WIFI);
        assertNull(notification(1002));
        // A change to mobile while not connected posts notification 1002.
        broadcastNetwork(ConnectivityManager.TYPE_MOBILE);
        assertNotNull(notification(1002));

        // Cleared, so the next check only sees what happens while connected.
        notificationManager().cancelAll();
        connect();
        // A type change while connected posts nothing.
        broadcastNetwork(ConnectivityManager.TYPE_WIFI);
        assertNull(notification(1002));
    }

    @Test
    public void pickingAServerDropsTheTunnelAndConnectsToIt() {
        connect();
        find(R.id.view_select_server).performClick();
        // The intent the main screen started for a result; it is handed back below to deliver the
        // pick.
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The list would have saved the pick; here the DE server is saved as current before the
        // result arrives.
        server("127.0.0.1", "DE", "Germany");
        looks.clear();
        shadowOf(activity).receiveResult(list, MainActivity.RESULT_OK, null);
        AppHost.idle(Duration.ofMillis(100));
        // The first thing a pick does while connected is to drop the tunnel.
        assertEquals("DISABLED Tap to connect", looks.get(0));
        // The new connection starts only after a short delay, within 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("DE", shadowOf(app).peekNextStartedService().getBundleExtra("bundle_args").getString("bundle_country_code"));
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(ConnectState.CONNECTED, state());
        // The notification switches to the new country's name.
        assertEquals("Germany", notification(1001).extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
    }

    @Test
    public void anEngineReconnectOpensNoSecondReportButTheNextConnectionDoes() {
        connect();
        // Taken from the queue so the next check only sees reports opened later.
        assertEquals("action_start", nextReport().getAction());
        // The engine drops to connecting and comes back without the user doing anything.
        for (ConnectionStatus level : new ConnectionStatus[] {ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, ConnectionStatus.LEVEL_CONNECTED}) {
            VpnStatus.updateStateString(level.name(), "", 0, level);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ConnectState.CONNECTED, state());
        // That engine reconnect opens no second report and logs no second success.
        assertNull(nextReport());
        assertEquals(1, logged("event: VpnConnectSuccess"));

        // A real disconnect ends the session, so the next connection opens a new report.
        stateService().setState(ConnectState.DISABLED);
        shadowOf(Looper.getMainLooper()).idle();
        connect();
        assertEquals("action_start", nextReport().getAction());
    }

    @Test
    public void tapsDuringAPingRoundConnectOnceWhenItEnds() {
        // Marks a ping round as running, so a tap waits for it with LOADING instead of connecting.
        ConfigManager.getInstance().setPrimaryEnabled(true);
        tap();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectState.LOADING, state());
        // Going back to DISABLED and tapping again must not queue a second connection.
        stateService().setState(ConnectState.DISABLED);
        shadowOf(Looper.getMainLooper()).idle();
        tap();
        shadowOf(Looper.getMainLooper()).idle();

        // A closed port still yields a connectable server here, since the test only needs the
        // round to end.
        LoadDataTest.store(LoadDataTest.response(Arrays.asList(LoadDataTest.server("127.0.0.1", LoadDataTest.closedPort(), "US")), null), 0);
        LoadDataService.startRefreshFromCache(app);
        // Polls for up to 10 until the round's end leads to a connection.
        LoadDataTest.waitFor(() -> state() == ConnectState.CONNECTED, 10);
        AppHost.idle(Duration.ofSeconds(1));
        // Both taps together produce one connection attempt.
        assertEquals(1, logged("event: ClickConnectStart"));
    }

    private static int logged(String message) {
        int count = 0;
        // Counts exact matches only, among everything logged under LogUtil since the test started.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtil")) if (item.msg.equals(message)) count++;
        return count;
    }

    private void connect() {
        // Taps, then waits 2 s and fails here if the engine didn't reach CONNECTED.
        tap();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(ConnectState.CONNECTED, state());
    }

    private static ServerBean server(String host, String country, String name) {
        ServerBean server = new ServerBean();
        server.setHost(host);
        // The seeds are set to the host, which is why the engine gets the same address twice.
        server.setSeeds(host);
        server.setCountry(country);
        server.setCountryName(name);
        // Saved as current on every call, so the last call decides where the next tap connects.
        ConfigManager.getInstance().saveCurrentServer(server);
        return server;
    }

    private void tap() {
        find(R.id.view_connect).performClick();
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AllStateService stateService() {
        return AppHost.service(AllStateService.class);
    }

    private ConnectState state() {
        return stateService().getState();
    }

    private Intent nextReport() {
        // Consumes started activities one by one, skipping those that aren't the connect report;
        // null once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(ConnectReportActivity.class.getName())) return intent;
        }
        return null;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    private void setNetwork(int type) {
        // A connected network of the given type, so network checks pass and the receiver sees that
        // type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void broadcastNetwork(int type) {
        setNetwork(type);
        // The broadcast reaches the app's connectivity receiver, and the idle below lets it run
        // before the caller checks notifications.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
