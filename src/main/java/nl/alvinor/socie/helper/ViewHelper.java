/*
 * Helpers that link a View to the Fragment hosting it, either rerunning a task when the window
 * regains focus or looking the fragment up without throwing.
 */
package nl.alvinor.socie.helper;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class ViewHelper {

    private ViewHelper() {
        /* do nothing */
    }

    public static void addWindowFocusReloadObserver(View view, Runnable runnable) {
        // Looked up once, when the listener is registered; unlike getFragment, this throws
        // IllegalStateException if the view has no fragment.
        Fragment currentFragment = FragmentManager.findFragment(view);

        view.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
            if (hasFocus && view.getContext() != null && currentFragment.isAdded()) {
                runnable.run();
            }
        });
    }

    public static Fragment getFragment(View view) {
        if (view != null) {
            try {
                return FragmentManager.findFragment(view);
            } catch (IllegalStateException e) {
                /* do nothing */
            }
        }
        return null;
    }
}
