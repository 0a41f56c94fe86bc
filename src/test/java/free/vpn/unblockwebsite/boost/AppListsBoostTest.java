/*
 * Tests the apps-using-VPN screen, the booster grid and its add-apps list against three launcher
 * apps installed in the shadow package manager. Each test seeds VpnAppStore or AppSelectionStore,
 * builds a screen, waits for its adapter to load in the background, and compares item names marked
 * + for selected and - for not selected. It then taps items and checks the stores, the EventBus
 * events and the started intents. One test also binds a recording VpnStateService to see which
 * apps a connection leaves out of the tunnel.
 */
package free.vpn.unblockwebsite.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.allconnect.service.AllConnectService;
import com.free.vpn.screens.main.MainActivity;

import free.vpn.unblockwebsite.AppHost;
import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.home.AppUsingVPNActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.strongswan.android.logic.VpnStateService;

import unnamed.AppListAdapter;
import unnamed.AppSelectionStore;
import unnamed.BoostAppItem;
import unnamed.VpnAppStore;
import unnamed.VpnStateEvent;

/** The apps-using-VPN list, the game booster and its add-apps screen, with apps installed. */
@RunWith(RobolectricTestRunner.class)
public class AppListsBoostTest {
    private Application app;
    /**
     * Filled by onEvent only while the test is registered on the default EventBus; JUnit gives
     * each test method a new instance, so the list starts empty.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installs com.example.alpha, com.example.beta and com.example.gamma, labelled Alpha, Beta
        // and Gamma, each with a launcher activity named package plus ".Main".
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) install("com.example." + name.toLowerCase(), name);
    }

    private void install(String pkg, String label) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The label set here is the name the lists show, for example "Alpha".
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter makes the activity answer launcher queries.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Idles the main looper until the list has items (it loads on a background thread). */
    private static List<BoostAppItem> loaded(RecyclerView list) throws InterruptedException {
        // Gives up after 100 rounds of 20 ms, about two seconds, and returns whatever the adapter
        // holds, possibly nothing. A load that never finishes therefore shows up as a failed
        // comparison instead of a hang.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((AppListAdapter) list.getAdapter()).getItems();
    }

    private static List<String> names(List<BoostAppItem> items) {
        List<String> names = new ArrayList<>();
        // For example, a selected item named Alpha becomes "Alpha+" and an unselected one
        // "Alpha-".
        for (BoostAppItem item : items) names.add(item.getName() + (item.isSelected() ? "+" : "-"));
        return names;
    }

    private static void tap(RecyclerView list, int position) {
        // The RecyclerView gets no size or children until it is measured and laid out. A 1000 by
        // 3000 box gives room for the view holders at the tapped positions, which
        // findViewHolderForAdapterPosition needs to be non-null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Test
    public void appsUsingVpnFromTheMainScreen() throws Exception {
        AppHost.start();
        // Gamma is stored as the one app kept out of the VPN, so it is listed first and unchecked.
        VpnAppStore.getInstance(app).savePackages(Arrays.asList("com.example.gamma"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_app_using_vpn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppUsingVPNActivity.class.getName(), next.getComponent().getClassName());
        AppUsingVPNActivity screen = Robolectric.buildActivity(AppUsingVPNActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle_app);
        // stored app first and unchecked, then the others checked; this app is not listed
        assertEquals(Arrays.asList("Gamma-", "Alpha+", "Beta+"), names(loaded(list)));
        assertEquals(View.GONE, screen.findViewById(R.id.view_loading).getVisibility());
        // Unchecks Alpha at position 1, so confirming saves it after gamma: the store keeps the
        // unchecked apps.
        tap(list, 1);
        // Registered only around the confirm click, so events holds just what that click posts.
        EventBus.getDefault().register(this);
        try {
            screen.findViewById(R.id.iv_check).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Arrays.asList("com.example.gamma", "com.example.alpha"), VpnAppStore.getInstance(app).getPackages());
        assertTrue(events.get(0) instanceof VpnStateEvent);
        assertTrue(screen.isFinishing());
        // a connection leaves the stored apps out of the tunnel
        RecordingEngine engine = new RecordingEngine();
        // Registered after AppHost.start(), so bindService for VpnStateService now returns this
        // engine's binder instead of the manifest service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VpnStateService.class),
                new ComponentName(app, VpnStateService.class), engine.onBind(null));
        Bundle args = new Bundle();
        // bundle_host points the connection at the local machine.
        args.putString("bundle_host", "127.0.0.1");
        Robolectric.buildService(AllConnectService.class, new Intent(app, AllConnectService.class).putExtra("bundle_args", args))
                .create().startCommand(0, 1);
        // Runs the bind and any posted work, so connect() has received its profile before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.gamma", "com.example.alpha"), engine.profile.getStringArrayList("excluded_apps"));
    }

    /**
     * Keeps the Bundle passed to connect instead of connecting; its onBind is called before create
     * to supply the binder.
     */
    static class RecordingEngine extends VpnStateService {
        Bundle profile;

        @Override
        public void connect(Bundle profile) {
            this.profile = profile;
        }
    }

    @Test
    public void boosterAddsAppsAndBoostsOne() throws Exception {
        // Alpha is the only stored app, so the grid shows it and then the add tile, which also
        // counts as selected.
        AppSelectionStore.getInstance(app).savePackages(Arrays.asList("com.example.alpha"));
        ActivityController<BoosterAppActivity> controller = Robolectric.buildActivity(BoosterAppActivity.class).setup();
        BoosterAppActivity booster = controller.get();
        RecyclerView grid = booster.findViewById(R.id.recycle_app);
        assertEquals(Arrays.asList("Alpha+", "Add apps+"), names(loaded(grid)));
        // Position 1 is the add tile, which starts AddAppActivity.
        tap(grid, 1);
        Intent next = shadowOf(booster).getNextStartedActivity();
        assertEquals(AddAppActivity.class.getName(), next.getComponent().getClassName());
        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class, next).setup().get();
        RecyclerView list = add.findViewById(R.id.recycle_app);
        // Only apps not yet stored are offered, all unselected.
        assertEquals(Arrays.asList("Beta-", "Gamma-"), names(loaded(list)));
        // Selects Beta, then confirms it.
        tap(list, 0);
        add.findViewById(R.id.btn_add_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), AppSelectionStore.getInstance(app).getPackages());
        // The open grid picks up Beta and appends it after the add tile.
        assertEquals(Arrays.asList("Alpha+", "Add apps+", "Beta+"), names(((AppListAdapter) grid.getAdapter()).getItems()));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A running process "g" with pid 7 hosts gamma. Boosting Beta then kills it, and the
        // shadow reports the last package passed to killBackgroundProcesses.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("g", 7, new String[]{"com.example.gamma"})));
        tap(grid, 2);
        assertEquals("com.example.gamma", shadowOf(am).getBackgroundPackage());
        assertEquals(View.VISIBLE, booster.findViewById(R.id.view_top2).getVisibility());
        assertEquals("Beta", ((TextView) booster.findViewById(R.id.tv_app_name)).getText().toString());
        TextView percent = booster.findViewById(R.id.tv_boosting_percent);
        // Progress starts at 0% and reaches 100% within 7 seconds of looper time; then Beta is
        // launched and the view_top2 overlay hides.
        assertEquals("Boosting 0%", percent.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Boosting 100%", percent.getText().toString());
        Intent launched = shadowOf(booster).getNextStartedActivity();
        assertEquals("com.example.beta", launched.getComponent().getPackageName());
        assertEquals(View.GONE, booster.findViewById(R.id.view_top2).getVisibility());
        // the screen stayed in front (no pause): the next boost launches only its own app, once
        tap(grid, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("com.example.alpha", shadowOf(booster).getNextStartedActivity().getComponent().getPackageName());
        // Only Alpha's launch is queued; Beta's was taken above, and the earlier boost did not
        // launch again.
        assertNull(shadowOf(booster).getNextStartedActivity());
        // Taken through pause, stop and destroy so no started activity carries over into the next
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void selectionRules() throws Exception {
        // the booster lists stored apps newest first, skips ones no longer installed, add tile last
        AppSelectionStore.getInstance(app).savePackages(Arrays.asList("com.example.alpha", "com.example.gone", "com.example.beta"));
        ActivityController<BoosterAppActivity> controller = Robolectric.buildActivity(BoosterAppActivity.class).setup();
        // The stored order alpha, gone, beta is shown reversed, with gone skipped because it is
        // not installed.
        assertEquals(Arrays.asList("Beta+", "Alpha+", "Add apps+"), names(loaded(controller.get().findViewById(R.id.recycle_app))));
        controller.pause().stop().destroy();
        // add apps offers only apps not stored; adding none closes without saving or posting
        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        // Only Gamma, since alpha, beta and gone are all stored.
        assertEquals(Arrays.asList("Gamma-"), names(loaded(add.findViewById(R.id.recycle_app))));
        EventBus.getDefault().register(this);
        try {
            add.findViewById(R.id.btn_add_app).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(add.isFinishing());
        assertTrue(events.isEmpty());
        // Still three, including the uninstalled gone, because nothing was saved.
        assertEquals(3, AppSelectionStore.getInstance(app).getPackages().size());
        // the VPN list saves exactly the listed apps left unchecked: an uninstalled stored one drops out
        VpnAppStore.getInstance(app).savePackages(Arrays.asList("com.example.gone", "com.example.beta"));
        AppUsingVPNActivity vpnApps = Robolectric.buildActivity(AppUsingVPNActivity.class).setup().get();
        // Beta is unchecked as stored, and the uninstalled gone does not appear.
        assertEquals(Arrays.asList("Beta-", "Alpha+", "Gamma+"), names(loaded(vpnApps.findViewById(R.id.recycle_app))));
        vpnApps.findViewById(R.id.iv_check).performClick();
        // Confirming with no change still drops gone, because only the listed unchecked apps are
        // saved.
        assertEquals(Arrays.asList("com.example.beta"), VpnAppStore.getInstance(app).getPackages());
    }
}
