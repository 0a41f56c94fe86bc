package free.vpn.unblockwebsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part that Robolectric leaves out and a device does: it starts androidx.startup's
 * provider, creates the manifest's services and hands their binders to bindService, and runs the
 * services that the app starts while time passes on the main looper.
 */
public final class AppHost {
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    private AppHost() {
    }

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared) {
            Intent intent = new Intent().setClassName(app, info.name);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, info.name), controller.get().onBind(intent));
            services.put(info.name, controller);
        }
        for (ServiceController<? extends Service> controller : services.values()) controller.create();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName()).get();
    }

    /** Lets the given time pass, a second at a time, running each service start the app asked for. */
    public static void idle(Duration time) {
        Application app = RuntimeEnvironment.getApplication();
        for (long ms = 0; ms < time.toMillis(); ms += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, time.toMillis() - ms)));
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                ServiceController<? extends Service> controller = services.get(started.getComponent().getClassName());
                if (controller != null) controller.withIntent(started).startCommand(0, 1);
            }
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
