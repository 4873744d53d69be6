package nl.alvinor.socie.fragment.base;

import androidx.fragment.app.Fragment;

/**
 * Base fragment that defers per-view setup to the first onStart, after the view exists, so init()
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
     * Runs init() once per view, the first time the fragment starts after its view is created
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasInitialized = false;
    }

    public abstract void init();

}
