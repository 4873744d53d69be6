/*
 * Runs a callback again and again through a Handler on the creating thread, waiting reloadDelay ms
 * before each run. The state moves between INITIALIZED, RUNNING, PAUSED and FINISHED. Start,
 * resume and pause each act from a single source state, while finish acts from any state but
 * FINISHED. At construction a lifecycle observer is registered, plus a back-stack observer for
 * fragments, and finish detaches both.
 */
package nl.alvinor.socie.util.scheduling;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.scheduling.observers.LooperBackStackObserver;
import nl.alvinor.socie.util.scheduling.observers.LooperLifeCycleObserver;
import nl.alvinor.socie.util.scheduling.observers.LooperLifeCycleWithoutStartObserver;
import nl.alvinor.socie.util.scheduling.observers.ReversedLooperLifeCycleObserver;

public class MethodLooper {

    private final Handler handler;
    private final LifecycleOwner lifecycleOwner;
    private final Runnable runnable;
    private LoopedCallback callback;
    private MethodLooperState state;
    private FragmentManager fragmentManager;
    private LooperBackStackObserver looperBackStackObserver;
    /**
     * Applies before every run, including the first one after start or resume; setReloadDelay
     * affects only later posts.
     */
    private int reloadDelay = Util.DATA_RELOAD_DELAY;
    private LooperLifeCycleObserver lifeCycleObserver;
    private ReversedLooperLifeCycleObserver reversedLooperLifeCycleObserver;

    public MethodLooper(LifecycleOwner lifecycleOwner, LoopedCallback callback) {
        this(lifecycleOwner, callback, true);
    }

    public MethodLooper(LifecycleOwner lifecycleOwner, LoopedCallback callback, boolean observeStart) {
        this.handler = new Handler();
        this.lifecycleOwner = lifecycleOwner;
        this.callback = callback;
        // Keeps one Runnable instance so removeCallbacks cancels exactly the posts made with it.
        this.runnable = this::run;

        this.state = MethodLooperState.INITIALIZED;

        addLifeCycleObserver(observeStart);
    }

    public MethodLooper(Fragment fragment, LoopedCallback callback) {
        this(fragment, callback, true);
    }

    public MethodLooper(Fragment fragment, LoopedCallback callback, boolean observeStart) {
        this((LifecycleOwner) fragment, callback, observeStart);
        // Created only here, so the reverse-owner methods do nothing for a looper built from a
        // plain LifecycleOwner.
        reversedLooperLifeCycleObserver = new ReversedLooperLifeCycleObserver(this);
        addBackStackObserver(fragment);
    }

    public void start() {
        // The first run comes reloadDelay ms after start. Calling start while RUNNING or PAUSED
        // does nothing; resume handles the PAUSED case.
        if (runnable != null && getState().equals(MethodLooperState.INITIALIZED)) {
            handler.postDelayed(runnable, reloadDelay);
            setState(MethodLooperState.RUNNING);
        }
    }

    public void resume() {
        if (runnable != null && getState().equals(MethodLooperState.PAUSED)) {
            handler.postDelayed(runnable, reloadDelay);
            setState(MethodLooperState.RUNNING);
        }
    }

    public void pause() {
        if (runnable != null && getState().equals(MethodLooperState.RUNNING)) {
            handler.removeCallbacks(runnable);
            setState(MethodLooperState.PAUSED);
        }
    }

    public void finish() {
        // No method takes FINISHED as its source state, so it is final. The observers are removed
        // even when the looper is already finished.
        if (runnable != null && !getState().equals(MethodLooperState.FINISHED)) {
            handler.removeCallbacks(runnable);
            setState(MethodLooperState.FINISHED);
        }
        stopObservers();
    }

    private void run() {
        // Drops any queued post of this runnable, so each run leaves at most one post.
        handler.removeCallbacks(runnable);
        if (callback != null) {
            // The owner's state is checked only after the callback returns true. A false result or
            // a destroyed owner sets PAUSED, so resume can restart the loop. With a null callback
            // nothing is reposted and the state stays RUNNING.
            if (notifyCallback() && isLifeCycleOwnerActive()) {
                handler.postDelayed(runnable, reloadDelay);
            } else {
                setState(MethodLooperState.PAUSED);
            }
        }
    }

    private boolean notifyCallback() {
        return callback.run();
    }

    private boolean isLifeCycleOwnerActive() {
        // Every state except DESTROYED counts, so the loop continues while the owner is only
        // created or stopped.
        return !lifecycleOwner.getLifecycle().getCurrentState().equals(Lifecycle.State.DESTROYED);
    }

    private void setState(MethodLooperState state) {
        this.state = state;
    }

    public MethodLooperState getState() {
        return state;
    }

    private void stopObservers() {
        if (looperBackStackObserver != null && fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(looperBackStackObserver);
        }
        lifecycleOwner.getLifecycle().removeObserver(lifeCycleObserver);
    }

    private void addBackStackObserver(Fragment fragment) {
        if (fragment != null) {
            // Keeps the parent manager so that stopObservers unregisters from the same one.
            fragmentManager = fragment.getParentFragmentManager();
            looperBackStackObserver = new LooperBackStackObserver(this, fragmentManager, fragment);
            fragmentManager.addOnBackStackChangedListener(looperBackStackObserver);
        }
    }

    private void addLifeCycleObserver(boolean observeStart) {
        // Either observer is kept in lifeCycleObserver so stopObservers can remove it.
        if (observeStart) {
            lifeCycleObserver = new LooperLifeCycleObserver(this);
        } else {
            lifeCycleObserver = new LooperLifeCycleWithoutStartObserver(this);
        }
        lifecycleOwner.getLifecycle().addObserver(lifeCycleObserver);
    }

    public void addReverseLifeCycleOwnerObservable(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null && reversedLooperLifeCycleObserver != null) {
            lifecycleOwner.getLifecycle().addObserver(reversedLooperLifeCycleObserver);
        }
    }

    public void removeLifeCycleOwnerObservable(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null && reversedLooperLifeCycleObserver != null) {
            lifecycleOwner.getLifecycle().removeObserver(reversedLooperLifeCycleObserver);
        }
    }

    public void setReloadDelay(int reloadDelay) {
        this.reloadDelay = reloadDelay;
    }
}
