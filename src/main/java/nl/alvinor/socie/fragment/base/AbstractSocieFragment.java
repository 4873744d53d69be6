package nl.alvinor.socie.fragment.base;

import androidx.fragment.app.Fragment;

/**
 * Base fragment that defers one-time setup to the first onStart, after the view exists, so init()
 * can look up views.
 */
public abstract class AbstractSocieFragment extends Fragment {

    private boolean hasInitialized = false;

    public AbstractSocieFragment() {

    }

    public AbstractSocieFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Runs init() once, the first time the fragment starts
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!hasInitialized) {
            init();

            // Set after init() returns, so an exception in init() leaves the flag false and the
            // next onStart runs init() again.
            hasInitialized = true;
        }
    }

    public abstract void init();

}
