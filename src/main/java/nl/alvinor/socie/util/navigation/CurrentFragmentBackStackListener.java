/*
 * Turns each back stack change into a call with the fragment treated as current. That fragment is
 * the last one in the manager's list, or null when the list is null or empty. Subclasses implement
 * the one-argument onBackStackChanged.
 */
package nl.alvinor.socie.util.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public abstract class CurrentFragmentBackStackListener implements FragmentManager.OnBackStackChangedListener {

    private final FragmentManager fragmentManager;

    public CurrentFragmentBackStackListener(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBackStackChanged() {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            onBackStackChanged(fragments.get(fragments.size() - 1));
        } else {
            onBackStackChanged(null);
        }
    }

    public abstract void onBackStackChanged(Fragment current);
}
