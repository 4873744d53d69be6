package nl.alvinor.socie.util.scheduling.observers;

import nl.alvinor.socie.util.scheduling.MethodLooper;

/**
 * Inverts the parent: the looper is held paused while this owner exists and is resumed once it is
 * destroyed.
 */
public class ReversedLooperLifeCycleObserver extends LooperLifeCycleObserver {

    public ReversedLooperLifeCycleObserver(MethodLooper methodLooper) {
        super(methodLooper);
    }

    @Override
    public void onCreated() {
        // Pause the looper on create, resume it on destroy
        getMethodLooper().pause();
    }

    /**
     * Left empty so that the parent does not resume the looper while this owner is in the
     * foreground.
     */
    @Override
    public void onResume() {
        // Do nothing, but needs to be overwritten
    }

    /**
     * Left empty so that the parent does not pause the looper a second time.
     */
    @Override
    public void onPause() {
        // Do nothing, but needs to be overwritten
    }

    @Override
    public void onDestroy() {
        // Resume the looper on destroy instead of finishing it
        getMethodLooper().resume();
    }
}
