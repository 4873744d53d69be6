package nl.alvinor.socie.util.scheduling.observers;

import nl.alvinor.socie.util.scheduling.MethodLooper;

/**
 * Same lifecycle handling as the parent, except that creation does not start the looper; resume,
 * pause and destroy still apply.
 */
public class LooperLifeCycleWithoutStartObserver extends LooperLifeCycleObserver {

    public LooperLifeCycleWithoutStartObserver(MethodLooper methodLooper) {
        super(methodLooper);
    }

    @Override
    public void onCreated() {
        // Do nothing, do not start the method looper from the start
    }
}
