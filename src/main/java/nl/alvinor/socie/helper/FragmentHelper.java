/*
 * Static lookups that find a fragment in three ways. One walks up the parent chain to the nearest
 * dialog. One asks the hosting MainActivity for its selected fragment. One hands a view to
 * ViewHelper to find the fragment that hosts it.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.util.Util;

public final class FragmentHelper {
    private FragmentHelper() {
        // static helper, not instantiable
    }

    @Nullable
    public static DialogFragment getParentDialogFragment(Fragment fragment) {
        Fragment parent = fragment;
        while (parent != null) {
            if (parent instanceof DialogFragment) {
                return (DialogFragment) parent;
            }
            parent = parent.getParentFragment();
        }
        return null;
    }

    @Nullable
    public static Fragment getFragment(Context context) {
        Activity activity = Util.getActivityByContext(context);
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getSelectedFragment();
        }
        return null;
    }

    /**
     * Returns the fragment whose view hierarchy holds the view, or null when no fragment hosts it.
     */
    public static Fragment getParentFragment(View view) {
        return ViewHelper.getFragment(view);
    }
}
