/*
 * Ties a MethodLooper to whether one fragment is on top of the back stack. It resumes the looper
 * while the observed fragment is current and pauses it once another fragment takes its place.
 */
package nl.alvinor.socie.util.scheduling.observers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.util.navigation.CurrentFragmentBackStackListener;
import nl.alvinor.socie.util.scheduling.MethodLooper;

public class LooperBackStackObserver extends CurrentFragmentBackStackListener {

    private MethodLooper methodLooper;
    private Fragment observedFragment;

    public LooperBackStackObserver(MethodLooper methodLooper, FragmentManager fragmentManager, Fragment observedFragment) {
        super(fragmentManager);

        this.methodLooper = methodLooper;
        this.observedFragment = observedFragment;
    }

    @Override
    public void onBackStackChanged(Fragment currentFragment) {
        // A null current fragment leaves the looper in whatever state it was last put in.
        if (currentFragment != null) {
            if (currentFragment.equals(observedFragment))
                methodLooper.resume();
            else methodLooper.pause();
        }
    }
}
