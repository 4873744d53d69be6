package nl.alvinor.socie.fragment;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;

/**
 * A page that only shows a progress indicator, for pagers whose real pages are still loading.
 */
public class LoadingFragment extends Fragment {

    /**
     * Fragment inflates the layout id passed here in its default onCreateView, so no override is
     * needed.
     */
    public LoadingFragment() {
        super(R.layout.loading_fragment);
    }
}
