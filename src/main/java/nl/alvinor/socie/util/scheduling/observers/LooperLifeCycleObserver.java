/*
 * Drives a MethodLooper from a lifecycle owner's events: creation starts it, resume and pause
 * toggle it, and destruction finishes it. Each handler is a public method, so subclasses can
 * override single events and reach the looper through getMethodLooper.
 */
package nl.alvinor.socie.util.scheduling.observers;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import nl.alvinor.socie.util.scheduling.MethodLooper;

public class LooperLifeCycleObserver implements LifecycleObserver {

    private MethodLooper methodLooper;

    public LooperLifeCycleObserver(MethodLooper methodLooper) {
        this.methodLooper = methodLooper;
    }

    /**
     * Fires once per lifecycle, when the owner reaches the created state and before any resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated() {
        Log.d("TESTTEST", "I have been called... CREATE");

        methodLooper.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d("TESTTEST", "I have been called... RESUME");

        methodLooper.resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.d("TESTTEST", "I have been called... PAUSE");

        methodLooper.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.d("TESTTEST", "I have been called... FINISH");

        methodLooper.finish();
    }

    /**
     * Gives subclasses access to the private looper field.
     */
    public MethodLooper getMethodLooper() {
        return methodLooper;
    }
}
