/*
 * Gives Robolectric tests the host a device would be: start() destroys the previous test's live
 * services, clears androidx.startup's static AppInitializer, runs its InitializationProvider, then
 * builds every service the manifest declares, registers its binder for bindService, and creates
 * it. The services map holds one ServiceController per class name, and live records which of them
 * are currently created. idle() advances the main looper one second at a time and, after each
 * second, replays the shadow application's queued service stops and starts onto those controllers.
 * FreshProcess resets ProcessLifecycleOwner before each Application is made. Call start() before
 * idle() or service(), since both read the map it fills.
 */
package free.vpn.unblockwebsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part that Robolectric leaves out and a device does: it starts androidx.startup's
 * provider, creates the manifest's services and hands their binders to bindService, and runs the
 * services that the app starts and stops while time passes on the main looper. Each start() is a
 * new process: the last test's services are destroyed and the process lifecycle starts anew. A
 * test closes the activities it started (ActivityController.close(), then a second on the main
 * looper): one left started keeps the process in the foreground when the next test's application
 * is created.
 */
public final class AppHost {
    /**
     * Keyed by service class name in manifest order, because LinkedHashMap keeps insertion order
     * and start() creates in key order; build() re-putting an existing name replaces the
     * controller but keeps its place.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** Services created and not destroyed since. */
    private static final Set<String> live = new HashSet<>();

    private AppHost() {
    }

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the last test's services would still hear the static state boards (VpnStatus, EventBus)
        for (String name : live) {
            // A destroy that throws is ignored so the remaining services are still destroyed and
            // the new setup goes on.
            try {
                services.get(name).destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Cleared only after the loop above, which reads live; the old controllers belong to the
        // previous test's application.
        services.clear();
        live.clear();
        // The static delegate is cleared before the provider runs, so initialization happens
        // against this application and not the previous test's AppInitializer.
        newProcess();
        // The authority is the package name plus ".androidx-startup", the one androidx.startup's
        // provider is declared under.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // All services are built, with their binders registered, before any is created, so a
        // service whose onCreate binds to another declared service already finds that binder.
        for (ServiceInfo info : declared) build(Class.forName(info.name).asSubclass(Service.class));
        // Each created name enters live, which idle() and the next start() consult.
        for (String name : services.keySet()) {
            services.get(name).create();
            live.add(name);
        }
    }

    /**
     * Each run is a new process on a device. androidx.startup is static and would keep the last test's
     * initialization (ProcessLifecycleOwner is made new by FreshProcess below).
     */
    private static void newProcess() throws Exception {
        // setDelegate is not public, so it is reached by reflection; the (Object) cast makes the
        // varargs call pass one null argument instead of a null array.
        Method setDelegate = AppInitializer.class.getDeclaredMethod("setDelegate", AppInitializer.class);
        setDelegate.setAccessible(true);
        setDelegate.invoke(null, (Object) null);
    }

    /**
     * Builds a controller without creating the service and replaces any earlier one under the same
     * name, as idle() does after a stop. bindService for an intent naming this class then returns
     * the binder that the instance's onBind gives at this point, before its onCreate has run.
     */
    private static void build(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, type.getName());
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type.getName()), controller.get().onBind(intent));
        services.put(type.getName(), controller);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName()).get();
    }

    /**
     * Lets the given time pass, a second at a time, running each service stop and start the app asked
     * for (in that order): a stopped service is destroyed, and a later start creates a new instance.
     */
    public static void idle(Duration time) {
        Application app = RuntimeEnvironment.getApplication();
        // Steps of at most 1000 ms. For example, 2500 ms idles for 1000, 1000, then 500 ms. A zero
        // or negative duration runs no step.
        for (long ms = 0; ms < time.toMillis(); ms += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, time.toMillis() - ms)));
            // Stops are handled before starts, so a stop followed by a start within one second
            // leaves a freshly created instance, and that instance receives the start command.
            for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                String name = stopped.getComponent().getClassName();
                // Only a live service is destroyed and rebuilt; a stop for one that is not live is
                // dropped. The rebuild uses the old instance's class and registers the new
                // instance's binder.
                if (live.remove(name)) {
                    services.get(name).destroy();
                    build(services.get(name).get().getClass());
                }
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                String name = started.getComponent().getClassName();
                ServiceController<? extends Service> controller = services.get(name);
                // A start for a class not built by start() is skipped.
                if (controller == null) continue;
                // A start for a stopped service creates the new instance first; a start for a live
                // one only delivers another onStartCommand, always with flags 0 and startId 1.
                if (live.add(name)) controller.create();
                controller.withIntent(started).startCommand(0, 1);
            }
            // Runs whatever the create and start calls posted, without moving the clock further.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each test is a new process to the app, but Robolectric keeps static objects between tests: before the
     * Application is made, this gives androidx's process lifecycle the state of a new process (else the next
     * MainApplication.onCreate gets ON_START before any activity). Loaded through META-INF/services.
     */
    public static final class FreshProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            // These are the values of a process that has seen no activity yet: a new registry, no
            // started or resumed activities, and pause and stop already marked as sent. The names
            // must match the library's private fields, and a missing field fails setup with
            // IllegalStateException.
            Object[][] fields = {{"registry", new LifecycleRegistry(owner)}, {"startedCounter", 0}, {"resumedCounter", 0},
                    {"pauseSent", true}, {"stopSent", true}};
            try {
                for (Object[] field : fields) {
                    java.lang.reflect.Field f = ProcessLifecycleOwner.class.getDeclaredField((String) field[0]);
                    f.setAccessible(true);
                    f.set(owner, field[1]);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
