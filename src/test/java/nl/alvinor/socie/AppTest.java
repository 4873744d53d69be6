package nl.alvinor.socie;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.ApiClient;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.util.Util;

import stub.backend.BackendServer;

/**
 * Base of the app tests: the app runs under Robolectric against the backend stand-in (stubs/backend), which is
 * started once on a free port of this machine; UtilServer's setting points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static final String PASSWORD = "demo1234";
    protected static final String MEMBER = "member@example.club";
    protected static final String ADMIN = "admin@example.club";
    private static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        PatchConnections.install();
        System.setProperty("socie.api.url", backend.getUrl());
        System.setProperty("socie.bartab.host", backend.getUrl().replaceAll("/$", ""));
        // the start screen animates without end: frames run only as the test's clock moves (waitUntil), not on idle()
        ShadowChoreographer.setPaused(true);
        // Android starts FirebaseApp through the manifest's FirebaseInitProvider; Robolectric starts no providers
        Application app = ApplicationProvider.getApplicationContext();
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // Retrofit answers on the main thread only where it sees Android's VM (java.vm.name); on this JVM its
        // callbacks would run on OkHttp's threads, which no device does: let it set up as on Android
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // each test is a new app start: the app's singletons and shared request queue go with the old process
        for (String[] f : new String[][]{{"nl.alvinor.socie.data.DataController", "dataController"},
                {"nl.alvinor.socie.helper.auth.SocieAuthHandler", "instance"},
                {"nl.alvinor.socie.data.VolleyFeedLoader", "volleyRequestQueue"},
                {"nl.alvinor.socie.data.VolleyFeedLoader", "isRefreshingToken"},
                {"nl.alvinor.socie.viewmodel.ViewModelProvider", "VIEW_MODEL_PROVIDER"},
                // a snackbar of the old process would stay "current" and hold back every new one
                {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
    }

    /** Logs in as the app's login screen does and follows the app to its main screen. */
    protected static MainActivity signIn(String email) {
        return signIn(email, 0);
    }

    /** signIn, with an access token that the server gives for the given seconds (0: its own lifetime). */
    protected static MainActivity signIn(String email, long tokenSeconds) {
        Application app = ApplicationProvider.getApplicationContext();
        AuthResponse[] auth = new AuthResponse[1];
        new VolleyFeedLoader(new VolleyFeedLoader.VolleyFeedListener<AuthResponse>() {
            @Override public void onResponse(AuthResponse response) { auth[0] = response; }
            @Override public void onRequestFailed(int status, ErrorMessage message) { fail("login failed: " + status); }
        }, app).login(new LoginInput(email, PASSWORD.toCharArray(), Util.getAppType(app)));
        waitUntil("login", () -> auth[0] != null);
        if (tokenSeconds > 0) auth[0].expiresIn = tokenSeconds;
        AuthHelper.logIn(app, auth[0], null);
        Activity splash = launch(shadowOf(app).getNextStartedActivity());
        waitUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return launch(nextStarted(splash));
    }

    /** Each test starts from the demo club as seeded. */
    @Before
    public void resetBackendData() {
        if (backend != null) backend.reset();
    }

    /**
     * Lets the app's requests under way (Volley and Retrofit) finish, so that none reaches the
     * backend, nor its answer the app, in the next test.
     */
    @After
    public void letRequestsFinish() throws Exception {
        Field queueField = VolleyFeedLoader.class.getDeclaredField("volleyRequestQueue");
        queueField.setAccessible(true);
        RequestQueue queue = (RequestQueue) queueField.get(null);
        Set<?> requests = Collections.emptySet();
        if (queue != null) {
            Field requestsField = RequestQueue.class.getDeclaredField("mCurrentRequests");
            requestsField.setAccessible(true);
            requests = (Set<?>) requestsField.get(queue);
        }
        Dispatcher calls = ApiClient.getOkHttpClient().dispatcher();
        // a screen may keep asking (polling): such requests are let go after a while
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            boolean done;
            synchronized (requests) {
                done = requests.isEmpty() && calls.runningCallsCount() == 0;
            }
            // a finished Retrofit call has handed its answer to the main looper: it runs here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done) return;
            Thread.sleep(20);
        }
    }

    protected static BackendServer backend() {
        return backend;
    }

    /** Selects the menu tab, the last item of the bottom bar, and gives the selected tab's view once the menu is in it. */
    protected static View openMenu(MainActivity main) {
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation_view);
        bar.setSelectedItemId(bar.getMenu().getItem(bar.getMenu().size() - 1).getItemId());
        waitUntil("the menu", () -> main.getSelectedFragment().getView() != null
                && main.getSelectedFragment().getView().findViewById(R.id.others_menu_view_group) != null);
        return main.getSelectedFragment().requireView();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    /** The activity the app started last, from the given one. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Launches an activity for the intent the app started, and resumes it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        return String.valueOf(view.getText());
    }
}
