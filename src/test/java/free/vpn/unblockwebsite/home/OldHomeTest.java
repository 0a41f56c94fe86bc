package free.vpn.unblockwebsite.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.MainApplication;
import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.alarm.AlarmReceiver;
import free.vpn.unblockwebsite.boost.BoosterAppActivity;
import free.vpn.unblockwebsite.model.Server;
import free.vpn.unblockwebsite.more.AboutActivity;
import free.vpn.unblockwebsite.server.ServerActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import lookup.ServerListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.AppPrefs;
import unnamed.VpnManager;
import unnamed.VpnState;
import unnamed.VpnStateListener;

/** The older home screen (home.MainActivity) and its server picker, with servers on this machine. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
    /**
     * Two SSH servers (US and DE) and one OpenVPN server (US); merged, they make the three servers
     * the tests count.
     */
    private static final String SSH = "[{\"country\":\"US\",\"ip\":\"127.0.0.1\"},{\"country\":\"DE\",\"ip\":\"127.0.0.1\"}]";
    private static final String OVPN = "[{\"country\":\"US\",\"ip\":\"127.0.0.1\"}]";
    /**
     * The OpenVPN list is nested under ovpn.server, while the SSH list sits directly under ssh.
     */
    private static final String CONFIG = "{\"ssh\":" + SSH + ",\"ovpn\":{\"server\":" + OVPN + "}}";
    private Application app;
    private VpnManager vpn;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.start();
        vpn = VpnManager.getInstance(app);
        // A null prepare result means the VPN permission is already granted, so a connect needs no
        // consent screen.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() {
        // The prepare result is static; resetting it keeps a consent intent set by one test from
        // reaching the next.
        ShadowVpnService.reset();
    }

    /** Lets time pass until the condition holds (background threads, the engine's lookups). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each a 50 ms sleep plus 100 ms of looper time: about 5 seconds of real
        // time and 10 seconds of looper time. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void serverListUrl(String url) {
        // commit() writes synchronously, so a screen built afterwards reads the URL.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("server_list_url", url).commit();
    }

    /** Notes each call the manager makes on its listeners, e.g. "onStateChanged[IDLE]". */
    private void record(List<String> calls) {
        vpn.addListener((VpnStateListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{VpnStateListener.class},
                (proxy, method, args) -> {
                    // equals is answered by identity. Any other method is logged as its name plus
                    // Arrays.toString of its arguments, for example setButtonEnabled[false].
                    if (method.getName().equals("equals")) return proxy == args[0];
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    private static Server server(String country, String ip) {
        Server server = new Server();
        server.country = country;
        server.ip = ip;
        return server;
    }

    @Test
    public void homeRestoresConnectsAndDisconnects() throws Exception {
        AppPrefs.saveServerConfig(app, CONFIG);
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // Three servers after merging the saved config; the US server is shown first, with its
        // name and flag.
        assertEquals(3, MainApplication.getInstance().getServers().size());
        assertEquals("United States", text(home, R.id.id));
        assertEquals(R.drawable.flag_us, shadowOf(((ImageView) home.findViewById(R.id.e6)).getDrawable()).getCreatedFromResId());
        // Building the home screen schedules an alarm whose PendingIntent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Consent is still required, so the power button asks for it with startActivityForResult,
        // request code 19990.
        home.findViewById(R.id.j0).performClick();
        AppHost.idle(Duration.ofMillis(500));
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(19990, request.requestCode);
        // Consent is granted from here on, then the OK result is delivered as if the user had
        // accepted.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        until(() -> vpn.getState() == VpnState.CONNECTED);
        assertEquals("Connected", text(home, R.id.ig));
        // The first connect shows the rating dialog.
        assertTrue(home.ratingDialog.isDialogShowing());
        // the uptime counts from the stored start, so a recreated screen goes on counting
        AppPrefs.setConnectTime(app, System.currentTimeMillis() - 3725_000L);
        MainActivity recreated = controller.recreate().get();
        until(() -> text(recreated, R.id.ij).startsWith("01:02:0"));

        recreated.findViewById(R.id.j0).performClick();
        // a disconnect posts no connect behind it
        assertFalse(MainActivity.getMainHandler(recreated).hasMessages(0));
        until(() -> vpn.getState() == VpnState.IDLE);
        // One more second lets the screen apply the IDLE state before the texts are read.
        AppHost.idle(Duration.ofSeconds(1));
        assertFalse(vpn.isConnected());
        assertEquals("Not connected", text(recreated, R.id.ig));
        assertEquals("00:00:00", text(recreated, R.id.ij));
    }

    @Test
    public void homeButtonsAndBackTwice() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved config, no server is chosen, so the placeholder text shows.
        assertEquals("Select a server", text(home, R.id.id));
        // the Audience Network native fails (no fill), so does the AdMob one after it: the ad card goes
        until(() -> home.findViewById(R.id.c3).getVisibility() == View.GONE);
        // Each button id pairs with the screen at the same index. The last one opens a market URI
        // whose intent has no component, so its scheme is compared instead.
        int[] buttons = {R.id.ji, R.id.dv, R.id.j9, R.id.iz, R.id.ic};
        String[] opened = {ServerActivity.class.getName(), AboutActivity.class.getName(), BoosterAppActivity.class.getName(),
                AppUsingVPNActivity.class.getName(), "market"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // apps-using-VPN shows the chooser ad overlay first; its ad failing opens the screen
            until(() -> shadowOf(app).peekNextStartedActivity() != null);
            AppHost.idle(Duration.ofMillis(100)); // ButterKnife lets the next click through after this frame
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(opened[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getScheme());
        }
        // jc is hidden after the rate button was used.
        assertEquals(View.GONE, home.findViewById(R.id.jc).getVisibility());
        // rated (the rate button), so back asks to press again and a second back leaves
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pickerFetchesAndOneTapConnectsOnce() throws Exception {
        // getUrl supplies the address the app fetches its server lists from; the server is stopped
        // in finally even if an assert fails.
        ServerListServer service = new ServerListServer(0, SSH, OVPN);
        serverListUrl(service.getUrl());
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            List<String> calls = new ArrayList<>();
            record(calls);
            // no server chosen yet: the power button opens the picker
            home.findViewById(R.id.j0).performClick();
            AppHost.idle(Duration.ofMillis(500));
            ServerActivity picker = Robolectric.buildActivity(ServerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            RecyclerView list = picker.findViewById(R.id.fr);
            // Three entries after the merge: Germany, United States, and United States 2.
            until(() -> list.getAdapter().getItemCount() == 3);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            // Sorted by country code, DE comes before US, so the second US server is at position 2
            // and carries the number 2.
            assertEquals("United States 2", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
            // Tapping Germany at position 0 finishes the picker, and the home screen then connects
            // to it.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(picker.isFinishing());
            until(() -> vpn.getState() == VpnState.CONNECTED);
            assertEquals("Germany", text(home, R.id.id));
            // The button is disabled exactly once, meaning a single connect attempt.
            assertEquals(1, Collections.frequency(calls, "setButtonEnabled[false]"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void mergeSortsByCountryAndNumbersTheExtraServers() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerActivity picker = Robolectric.buildActivity(ServerActivity.class).setup().get();
        for (int run = 0; run < 2; run++) {
            List<Server> ovpn = Arrays.asList(server("US", "1"), server("DE", "2"));
            List<Server> ssh = Arrays.asList(server("US", "3"), server("FR", "4"), server("DE", "5"));
            // The same input goes through the home screen's merge on the first run and the
            // picker's on the second; each entry is recorded as country, ip and moreServer.
            List<Server> merged = run == 0 ? home.mergeServers(ovpn, ssh) : picker.mergeServerLists(ovpn, ssh);
            List<String> seen = new ArrayList<>();
            for (Server s : merged) seen.add(s.country + s.ip + ":" + s.moreServer);
            // configured before cached within a country; the first of a country keeps 0
            assertEquals(Arrays.asList("DE2:0", "DE5:1", "FR4:0", "US1:0", "US3:1"), seen);
        }
    }

    @Test
    public void uptimeShowsHoursMinutesSecondsWithDaysFoldedIntoHours() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seconds ago: 93784 is 1 day 2 h 3 min 4 s, shown as 26:03:04 with the day folded into
        // hours, and -600 is ten minutes in the future.
        long[] ago = {0, 5, 65, 3725, 93784, -600};
        String[] shown = {"00:00:00", "00:00:05", "00:01:05", "01:02:05", "26:03:04", "00:00:00"};
        for (int i = 0; i < ago.length; i++) {
            // Zero stores no start. Other starts are pushed 300 ms further back so the whole
            // seconds shown are not cut short; for example, 5 becomes 5.3 seconds ago and shows
            // 00:00:05.
            AppPrefs.setConnectTime(app, ago[i] == 0 ? 0 : System.currentTimeMillis() - ago[i] * 1000 - 300);
            home.updateUptimeDisplay();
            assertEquals(shown[i], text(home, R.id.ij));
            // no start stored, or one in the future: the count starts now
            if (ago[i] <= 0) assertTrue(System.currentTimeMillis() - AppPrefs.getConnectTime(app) < 1000);
        }
    }

    @Test
    public void statesTheirLooksAndToasts() throws Exception {
        AppPrefs.saveServerConfig(app, CONFIG);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CONNECTING: the ring and text; 30 s without a newer state fail the attempt with a dialog
        vpn.setState(VpnState.CONNECTING);
        assertEquals("Connecting…", text(home, R.id.ig));
        assertEquals(View.VISIBLE, home.findViewById(R.id.cb).getVisibility());
        // 31 seconds of looper time passes the 30-second limit for CONNECTING.
        AppHost.idle(Duration.ofSeconds(31));
        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        assertEquals("Not connected", text(home, R.id.ig));
        failure.dismiss();
        // NET_ERROR: a toast and the disconnected look
        vpn.setState(VpnState.NET_ERROR);
        assertEquals("Network error. Please check your connection.", ShadowToast.getTextOfLatestToast());
        // CONNECTED: the rating dialog at most once in 5 minutes
        home.findViewById(R.id.j0).performClick();
        until(() -> vpn.getState() == VpnState.CONNECTED);
        assertTrue(home.ratingDialog.isDialogShowing());
        home.ratingDialog.dismissDialog();
        // operation 107 while connected: stop, then connect again
        List<String> calls = new ArrayList<>();
        record(calls);
        // Sent to this package only; operation 107 restarts a live connection.
        app.sendBroadcast(new Intent("handler_operation").putExtra("operation", 107).setPackage(app.getPackageName()));
        until(() -> calls.contains("onStateChanged[IDLE]") && vpn.getState() == VpnState.CONNECTED);
        // The reconnect comes within 5 minutes of the first, so the rating dialog does not show
        // again.
        assertFalse(home.ratingDialog.isDialogShowing());
        // ERROR: the VPN is stopped
        vpn.setState(VpnState.ERROR);
        until(() -> !vpn.isServiceRunning());
        assertEquals("Not connected", text(home, R.id.ig));
        assertEquals("00:00:00", text(home, R.id.ij));
        // a refused VPN permission offers the system VPN settings
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        home.findViewById(R.id.j0).performClick();
        AppHost.idle(Duration.ofMillis(500));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.net.vpn.SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void pickerTakesTheAppListElseTheSavedConfigElseFetches() throws Exception {
        // nothing held or saved and the service unreachable: the request fails, the config fetch after it too
        serverListUrl("http://127.0.0.1:9/");
        ServerActivity fetching = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // A fixed ten rounds rather than until(), since the check is that nothing arrives: 500 ms
        // of real time and 2 seconds of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            AppHost.idle(Duration.ofMillis(200));
        }
        assertNull(MainApplication.getInstance().getServers());
        assertEquals(0, ((RecyclerView) fetching.findViewById(R.id.fr)).getAdapter().getItemCount());
        // fk stays visible while the list is empty.
        assertEquals(View.VISIBLE, fetching.findViewById(R.id.fk).getVisibility());
        // With no list held, the saved config is used, and it also fills MainApplication's list.
        AppPrefs.saveServerConfig(app, CONFIG);
        ServerActivity picker = Robolectric.buildActivity(ServerActivity.class).setup().get();
        assertEquals(3, ((RecyclerView) picker.findViewById(R.id.fr)).getAdapter().getItemCount());
        assertEquals(3, MainApplication.getInstance().getServers().size());
        // A held list comes before the saved config: a new picker shows only the one PL server.
        MainApplication.getInstance().setServers(new ArrayList<>(Arrays.asList(server("PL", "127.0.0.1"))));
        picker = Robolectric.buildActivity(ServerActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.fr)).getAdapter().getItemCount());
    }
}
