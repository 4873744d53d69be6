/*
 * Context-based helpers for fragment managers, dp-to-pixel conversion, the main screen's bottom
 * navigation and collecting nested fragments. Fragment managers are reached through the activity
 * behind a context, and fragment collection walks child fragment managers depth-first.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.util.Util;

public final class ContextHelper {

    private ContextHelper() {
        // not initializable
    }

    /**
     * Resolves the activity behind the context through Util. Returns null unless that activity is
     * a FragmentActivity.
     */
    public static FragmentManager getFragmentManager(final Context context) {
        final Activity activity = Util.getActivityByContext(context);
        if (activity instanceof FragmentActivity) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Converts dp to pixels using the display density, for example 16 dp at density 2.0 gives
     * 32.0. A null context yields 0.
     */
    public static float getDimension(final Context context, final float dp) {
        if (context != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getDimensionPixelSize(final Context context, final float dp) {
        // Rounds to the nearest pixel, so 10.5 px becomes 11.
        return Math.round(getDimension(context, dp));
    }

    public static void updateBottomNavigationVisiblity(final Context context, final boolean hide) {
        // A Handler created this way binds to the calling thread's looper, so the caller needs
        // one. Posting defers the change until after the current message. Only a MainActivity is
        // affected; other activities are ignored.
        final Handler mainHandler = new Handler();
        mainHandler.post(() -> {
            final Activity activity = Util.getActivityByContext(context);
            if (activity instanceof MainActivity) {
                final int visibility = hide ? View.GONE : View.VISIBLE;
                ((MainActivity) activity).setBottomNavigationVisibility(visibility);
            }
        });
    }


    /**
     * Pre-order list: each top-level fragment followed by all of its descendants. Unlike
     * getFragmentManager, the context itself must be a FragmentActivity, otherwise the list is
     * empty.
     */
    public static List<Fragment> getChildFragmentsRecursive(final Context context) {
        final List<Fragment> fragments = new ArrayList<>();
        if (context instanceof FragmentActivity) {
            for (final Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                fragments.add(f);
                fragments.addAll(getChildFragmentsRecursive(f));
            }
        }
        return fragments;
    }

    public static List<Fragment> getChildFragmentsRecursive(final Fragment fragment) {
        final List<Fragment> fragments = new ArrayList<>();
        try {
            // getChildFragmentManager throws IllegalStateException for a fragment that is not
            // attached. Such a fragment simply contributes no children.
            for (final Fragment f : fragment.getChildFragmentManager().getFragments()) {
                fragments.add(f);
                fragments.addAll(getChildFragmentsRecursive(f));
            }
        } catch (IllegalStateException e) {
            // Do nothing
        }
        return fragments;
    }

}
