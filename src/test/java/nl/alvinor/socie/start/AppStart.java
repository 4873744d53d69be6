package nl.alvinor.socie.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stub.backend.BackendServer;

/**
 * The README's start command (not a test; the test command does not run it): starts the backend stand-in, then
 * opens the app under Robolectric as Android does on a tap of its icon, follows it to its first screen, prints which
 * screen that is and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner set up the Android
        // environment, which a plain main cannot do.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only when the start test passed, so a script can tell whether the app
        // reached its first screen.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        // The property must be set before the app's activity is built, or the app would not get
        // this backend's URL.
        System.setProperty("socie.api.url", backend.getUrl());
        android.app.Application app = ApplicationProvider.getApplicationContext();
        // Android starts FirebaseApp through the manifest's FirebaseInitProvider; Robolectric starts no providers
        FirebaseApp.initializeApp(app);

        // the start screen animates without end: frames run only as the clock moves (idleFor), not on idle()
        ShadowChoreographer.setPaused(true);
        // The launcher activity is resolved from the manifest, as a tap on the app icon would.
        // get(0) throws when the manifest declares none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app.getPackageName(), launchers.get(0).activityInfo.name);
        Activity screen = open(launch);
        Class<?> launcher = screen.getClass();
        // the launcher hands over to the first screen the user sees
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Each pass moves the paused clock 20 ms, so timers and animation frames run as they
            // would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
            } else if (screen.getClass() != launcher) {
                break;
            }
        }
        // One more second lets the screen finish loading before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("First screen: " + screen.getClass().getName());

        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out, which setup() does.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails when target/
        // does not exist there.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        backend.stop();
    }

    /**
     * The intent must name a component class. setup() takes the activity through create, start,
     * resume and visible, as a launch does.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
