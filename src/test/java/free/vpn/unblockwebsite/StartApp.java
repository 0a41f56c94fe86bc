/*
 * Walks the app from its launcher activity through at most ten screens. After AppHost.start() it
 * builds each activity, prints its shown texts and saves a PNG of its decor view. It then advances
 * looper and service time in one-second steps, for up to 30 seconds, until an activity start is
 * queued, and builds that activity as the next screen.
 */
package free.vpn.unblockwebsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README): runs the app under Robolectric from the manifest's launcher,
 * lets the main looper run as a device would, follows the screens it starts, and for each screen
 * prints its visible texts and writes a PNG under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppHost.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity the package manager returns is used; if there is none,
        // get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The walk ends after ten screens, or when no explicit activity start arrives within 30
        // seconds.
        for (int screen = 1; launch != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = null;
            for (int second = 0; second < 30 && next == null; second++) {
                AppHost.idle(Duration.ofSeconds(1));
                next = shadowOf(app).getNextStartedActivity();
                // The application's queue is read first, then the activity's, since each shadow
                // records started activities separately.
                if (next == null) next = shadowOf(activity).getNextStartedActivity();
            }
            // An intent with no component names no class to build, so it ends the walk just like
            // no start at all.
            launch = next != null && next.getComponent() != null ? next : null;
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // A decor view that has not been laid out has zero size; then only its texts are printed
        // and no PNG is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png);
        }
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree. TextViews, including subclasses such as buttons,
        // are printed depth-first in child order, and empty texts are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
