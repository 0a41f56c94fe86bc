/*
 * Robolectric tests for the server-list screen, which opens from the main screen's server row.
 * Each test first clears the shared loading state through LoadDataTest. It then serves one flag
 * image from a local HTTP server and builds activities whose rows come from ConfigManager's server
 * lists. The central helper, openFromMainDuringLaunchRound, starts a ping round from a stored
 * response while the list opens, and returns once that round has ended. Rows are found by walking
 * the view tree for their label text. Every server and screen a test opens is handed to
 * LoadDataTest.opened, and tearDown calls closeAll.
 */
package com.free.vpn.config;

import static com.free.allconnect.LoadDataTest.closeAll;
import static com.free.allconnect.LoadDataTest.closedPort;
import static com.free.allconnect.LoadDataTest.openPort;
import static com.free.allconnect.LoadDataTest.response;
import static com.free.allconnect.LoadDataTest.server;
import static com.free.allconnect.LoadDataTest.show;
import static com.free.allconnect.LoadDataTest.silentPort;
import static com.free.allconnect.LoadDataTest.store;
import static com.free.allconnect.LoadDataTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.LoadDataTest;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.helper.util.SpUtils;
import com.free.vpn.screens.main.MainActivity;
import com.sun.net.httpserver.HttpServer;
import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.R;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The server list, opened from the main screen, behind the app-key check. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * The shadow application, used to read started services and to load the default flag for
     * comparison.
     */
    private Application app;
    /**
     * Filled by openFromMainDuringLaunchRound, then swapped for the instance in ConfigManager's
     * list after the round, so its ping time is the measured one.
     */
    private ServerBean us;
    /**
     * Same host country as deSilent but on an answering port, so it is the DE server a ping pick
     * can return.
     */
    private ServerBean deOpen;
    /**
     * Listens but never answers, which keeps the launch round running long enough for the list to
     * open during it.
     */
    private ServerBean deSilent;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else, so no loading state from an earlier test leaks into this one.
        LoadDataTest.reset();
        app = RuntimeEnvironment.getApplication();
        // Real image bytes, so the served flag decodes into a drawable that differs from the
        // default flag.
        byte[] flag = Files.readAllBytes(new File("src/main/res/drawable/flag_us.png").toPath());
        // Port 0 lets the system pick a free port, which is read back when flag_url is built.
        HttpServer flags = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flags.createContext("/", exchange -> {
            // Only /us.png is known, so the US row loads a flag and the DE row keeps the default
            // one.
            boolean known = exchange.getRequestURI().getPath().equals("/us.png");
            // For other paths the length -1 sends the 404 with no body, and the write on the next
            // line is skipped.
            exchange.sendResponseHeaders(known ? 200 : 404, known ? flag.length : -1);
            if (known) exchange.getResponseBody().write(flag);
            exchange.close();
        });
        flags.start();
        // The %s slot is filled per row; the US row's request becomes /us.png, as the flag
        // assertions show.
        SpUtils.getInstance().putString("flag_url", "http://127.0.0.1:" + flags.getAddress().getPort() + "/%s.png");
        // Stops the flag server when tearDown runs closeAll.
        LoadDataTest.opened(() -> flags.stop(0));
    }

    @After
    public void tearDown() {
        // Releases everything handed to LoadDataTest.opened, such as the flag server and the list
        // screen.
        closeAll();
    }

    @Test
    public void mainScreenRowOpensTheListAndAPickedCountryIsPingedAndItsFastestReturned() {
        ServerListTabActivity list = openFromMainDuringLaunchRound();
        View page = page(list, 0);

        // Both tabs must exist; page 0 is the first tab's fragment.
        assertNotNull(find(list.findViewById(R.id.viewPagerTab), "Region 1"));
        assertNotNull(find(list.findViewById(R.id.viewPagerTab), "Region 2"));
        assertNotNull(find(page, "Fastest Location"));
        // The count in brackets is the number of servers in that country: one US, and two DE
        // (deSilent and deOpen).
        View usRow = row(page, "US land (1)");
        View deRow = row(page, "DE land (2)");
        // deSilent never answers, so the DE row shows deOpen's ping time.
        assertEquals(list.getString(R.string.server_delay_time, us.getPingTime()), text(usRow, R.id.item_ping_time));
        assertEquals(list.getString(R.string.server_delay_time, deOpen.getPingTime()), text(deRow, R.id.item_ping_time));
        // The header shows the lower of the two measured times; if US took 12 and deOpen 30, it
        // shows the value for 12.
        assertEquals(list.getString(R.string.server_delay_time, Math.min(us.getPingTime(), deOpen.getPingTime())),
                text(page, R.id.item_fastest_ping_time));
        // The flag loads off the main thread, so this polls for up to 5 before giving up.
        waitFor(() -> !showsDefaultFlag(usRow.findViewById(R.id.item_regionFlag)), 5);
        assertTrue(showsDefaultFlag(deRow.findViewById(R.id.item_regionFlag)));

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // A long click puts the load source in the title and the ping cost, after " p:", at the
        // end of the subtitle.
        toolbar.performLongClick();
        assertEquals(SpUtils.getInstance().getString("load_source"), toolbar.getTitle().toString());
        assertTrue(toolbar.getSubtitle().toString().endsWith(" p:" + SpUtils.getInstance().getString("ping_cost_time")));

        // Clicking a country row expands it into one "DE <port>" line per server.
        deRow.performClick();
        AppHost.idle(Duration.ofMillis(100));
        assertNotNull(find(page, "DE " + deSilent.getPort()));
        // Kept so the later assertion can show that the ping pick saved a newer selection time.
        long roundChoice = SpUtils.getInstance().getLong("pref_current_server_select_time_key_6");
        // Tapping the ping time pings that country's servers and returns the fastest one that
        // answers, which can only be deOpen.
        row(page, "DE land (2)").findViewById(R.id.item_ping_time).performClick();
        waitFor(list::isFinishing, 5);

        // The screen finishes with RESULT_OK, which the main screen reads as a new pick.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(deOpen.getPort(), ConfigManager.getInstance().getCurrentServer().getPort());
        assertTrue(SpUtils.getInstance().getLong("pref_current_server_select_time_key_6") > roundChoice);
    }

    @Test
    public void pullToRefreshLoadsAgainAndWhileTheKeyKeepsItLoadingPicksAreRefused() {
        ServerListTabActivity list = openFromMainDuringLaunchRound();
        View page = page(list, 0);

        // Fires the refresh listener directly, as a real pull would after the spinner appears.
        pull(page.findViewById(R.id.swipeRefreshLayout));
        // A pull starts the refresh-data service action instead of pinging in place.
        assertEquals("free.vpn.unblockwebsite.action.refresh_data", shadowOf(app).peekNextStartedService().getAction());
        AppHost.idle(Duration.ofSeconds(1));
        // isPrimaryEnabled marks the new round as running, which is what makes the picks below get
        // refused.
        assertTrue(ConfigManager.getInstance().isPrimaryEnabled());

        ShadowToast.reset();
        // While the round runs, the refresh menu only shows the pinging toast and starts no second
        // service.
        shadowOf(list).clickMenuItem(R.id.refresh);
        assertEquals(list.getString(R.string.server_pinging), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowToast.reset();
        // Tapping a ping time is also refused with the same toast.
        row(page, "US land (1)").findViewById(R.id.item_ping_time).performClick();
        assertEquals(list.getString(R.string.server_pinging), ShadowToast.getTextOfLatestToast());
        // Tapping the country name is refused too, which brings the toast count to two.
        find(page, "US land (1)").performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        AppHost.idle(Duration.ofSeconds(2));
        // No refused pick may close the screen, even after the round has had 2 s.
        assertFalse(list.isFinishing());
    }

    @Test
    public void whenConnectedACountryTakesItsFastestServerWithoutPingAndAServerIsTakenAsPicked() {
        // Closed ports make any ping fail, so a pick can only succeed here if no ping is run.
        ServerBean slow = server("127.0.0.1", closedPort(), "DE");
        // The stored ping times decide the pick: 80 is below 300, so "localhost" must win.
        slow.setPingTime(300);
        ServerBean fast = server("localhost", closedPort(), "DE");
        fast.setPingTime(80);
        ConfigManager.getInstance().setServerList(Arrays.asList(slow, fast));
        // While connected, the list must not ping.
        AppHost.service(AllStateService.class).setState(AllStateService.ConnectState.CONNECTED);
        AppHost.idle(Duration.ofMillis(100));

        ServerListTabActivity list = show(Robolectric.buildActivity(ServerListTabActivity.class));
        AppHost.idle(Duration.ofMillis(100));
        // No round was started by opening the list.
        assertFalse(ConfigManager.getInstance().isAnyEnabled());
        row(page(list, 0), "DE land (2)").findViewById(R.id.item_ping_time).performClick();
        AppHost.idle(Duration.ofMillis(100));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The fastest stored time won: host "localhost" with 80.
        assertEquals("localhost", ConfigManager.getInstance().getCurrentServer().getHost());

        // A second screen, to pick one server directly from the expanded country.
        list = show(Robolectric.buildActivity(ServerListTabActivity.class));
        View page = page(list, 0);
        // Expands the DE row so each server gets its own line.
        row(page, "DE land (2)").performClick();
        AppHost.idle(Duration.ofMillis(100));
        ((View) find(page, "DE " + slow.getPort()).getParent()).performClick();
        // Clicking a server line takes that exact server, even though it is the slower one.
        AppHost.idle(Duration.ofMillis(100));
        assertTrue(list.isFinishing());
        assertEquals("127.0.0.1", ConfigManager.getInstance().getCurrentServer().getHost());
    }

    @Test
    public void aRoundThatLeavesAListEmptyStopsItsSpinnerAndItsFastestRowDoesNothing() {
        // Only the VIP list has a server, so the first tab has no rows and its spinner keeps
        // going.
        ConfigManager.getInstance().setVipServerList(Arrays.asList(server("127.0.0.1", closedPort(), "JP")));
        ServerListTabActivity list = show(Robolectric.buildActivity(ServerListTabActivity.class));
        AppHost.idle(Duration.ofMillis(100));
        SwipeRefreshLayout spinner = page(list, 0).findViewById(R.id.swipeRefreshLayout);
        assertTrue(spinner.isRefreshing());
        // The Fastest Location header exists only on a page that has rows.
        assertNull(find(page(list, 0), "Fastest Location"));
        TextView vipFastest = find(page(list, 1), "Fastest Location");

        // Emptying the VIP list before the round ends makes the VIP tab rebuild with no servers.
        ConfigManager.getInstance().setVipServerList(new ArrayList<>());
        // EventBus.post delivers on the posting thread here, so the spinner state can be checked
        // right after.
        EventBus.getDefault().post(new PingFinishedEvent());
        assertFalse(spinner.isRefreshing());
        // The header kept from before now has no fastest server behind it, so the click must not
        // finish the screen.
        vipFastest.performClick();
        AppHost.idle(Duration.ofMillis(100));
        assertFalse(list.isFinishing());
    }

    @Test
    public void aMixedListMarksACountryOfOnlyPremiumServersVip() {
        // The activity only supplies a themed context for the standalone RecyclerView.
        ServerListTabActivity list = show(Robolectric.buildActivity(ServerListTabActivity.class));
        ServerBean vip = server("127.0.0.1", closedPort(), "JP");
        vip.setPremium(true);
        CountryBean japan = new CountryBean();
        japan.setCountryName("JP land");
        japan.setPremium(true);
        japan.addSubItem(vip);
        RecyclerView rows = new RecyclerView(list);
        rows.setLayoutManager(new LinearLayoutManager(list));
        // Built directly with one premium country, so the labels depend only on the adapter's
        // binding.
        rows.setAdapter(new ServerListAdapter(new ArrayList<>(Arrays.asList(japan)), false, true));
        // Measuring and laying out at a fixed 1000 by 1000 makes the RecyclerView create and bind
        // its first row without a window.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        // A country whose only server is premium shows the VIP label and hides the free one.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.freevipLabel).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.freeLabel).getVisibility());
    }

    /**
     * The user taps the main screen's server row; the launch's ping round (started from a stored
     * response, as the splash does) runs while the list comes up empty: a silent server keeps it going
     * for about 3 s, so the list's pages start no load of their own. Returns once the round ended.
     */
    private ServerListTabActivity openFromMainDuringLaunchRound() {
        // The main screen is shown first so its server row can start the list for a result.
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.view_select_server).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The request code must match the one the main screen checks when the list returns its
        // result.
        assertEquals(2017, started.requestCode);
        // Only created, so the list's pages can't start their own load before the launch round
        // begins.
        ActivityController<ServerListTabActivity> screen = Robolectric.buildActivity(ServerListTabActivity.class, started.intent).create();
        // Closes the list screen when tearDown runs closeAll.
        LoadDataTest.opened(screen::close);

        us = server("127.0.0.1", openPort(), "US");
        // Listens but never answers, so the round stays open for about 3 s.
        deSilent = server("127.0.0.1", silentPort(), "DE");
        deOpen = server("localhost", openPort(), "DE");
        // Stores the server response as the splash would have cached it.
        store(response(Arrays.asList(us, deSilent, deOpen), null), 0);
        LoadDataService.startRefreshFromCache(app);
        AppHost.idle(Duration.ofMillis(100));
        // The rest of the lifecycle runs while the round is still pinging.
        ServerListTabActivity list = screen.start().postCreate(null).resume().visible().get();
        // isBackupEnabled marks the launch round as still running; if it were false, the list
        // opened too late for this test.
        assertTrue("the launch round ended before the list opened", ConfigManager.getInstance().isBackupEnabled());
        // no rows yet: the header comes with the round's rows
        assertNull(find(page(list, 0), "Fastest Location"));

        SwipeRefreshLayout spinner = page(list, 0).findViewById(R.id.swipeRefreshLayout);
        // Polls for up to 10 until the round's end stops the spinner.
        waitFor(() -> !spinner.isRefreshing(), 10);
        AppHost.idle(Duration.ofMillis(100));
        // The list's pages never started a round of their own while the launch round ran.
        assertFalse(ConfigManager.getInstance().isPrimaryEnabled());
        // The round replaces the servers with measured ones; matching by port picks up their ping
        // times.
        for (ServerBean server : ConfigManager.getInstance().getServerList()) {
            if (server.getPort() == us.getPort()) us = server;
            if (server.getPort() == deOpen.getPort()) deOpen = server;
        }
        return list;
    }

    /** What a pull does once the spinner is out: it calls the layout's refresh listener. */
    private static void pull(View spinner) {
        try {
            // SwipeRefreshLayout has no public method that fires its listener, so the private
            // field is read by reflection.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(spinner)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of skipping the pull.
            throw new AssertionError(e);
        }
    }

    private static androidx.fragment.app.Fragment fragment(ServerListTabActivity list, int position) {
        // The pager's adapter holds one fragment per tab, in tab order.
        ViewGroup pager = list.findViewById(R.id.viewPager);
        return ((com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter)
                ((androidx.viewpager.widget.ViewPager) pager).getAdapter()).getPage(position);
    }

    private static View page(ServerListTabActivity list, int position) {
        return fragment(list, position).getView();
    }

    private static TextView find(View view, String text) {
        // A depth-first search that returns the first TextView whose whole text matches; null if
        // none does, so callers that chain calls fail fast.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row holding the text. */
    private static View row(View page, String text) {
        // Climbs from the label to the direct child of the RecyclerView, which is the row that
        // takes clicks.
        View view = find(page, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean showsDefaultFlag(ImageView flag) {
        // Drawables are new objects on each load, so a shared ConstantState is what shows the same
        // resource.
        return flag.getDrawable().getConstantState()
                .equals(ContextCompat.getDrawable(app, R.drawable.default_flag).getConstantState());
    }
}
