package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.util.Util;

/**
 * Navigates inside the nav host of MainActivity's selected tab (each tab has its own host and back
 * stack), or of a FullScreenFragmentActivity.
 */
public final class NavigationHelper {

    private NavigationHelper() {
        // not initializable
    }

    /**
     * The selected tab's controller in MainActivity, the screen's own host in
     * FullScreenFragmentActivity; null for any other context.
     */
    @Nullable
    public static NavController getNavController(Context context) {
        Activity activity = Util.getActivityByContext(context);
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getSelectedFragment().getNavController();
        }
        if (activity instanceof FullScreenFragmentActivity) {
            return Navigation.findNavController(activity, R.id.fragment_container_view);
        }
        // Other activities, and contexts without an activity, get null.
        return null;
    }

    public static void navigate(Context context, @IdRes int resId) {
        navigate(context, resId, null);
    }

    /**
     * Without a nav controller (see getNavController) nothing happens.
     */
    public static void navigate(Context context, @IdRes int resId, Bundle bundle) {
        NavController navController = getNavController(context);
        if (navController != null) {
            // Every navigation by context uses the slide animation.
            navController.navigate(resId, bundle, getAnimationNavOptions());
        }
    }

    /**
     * Uses the nav controller that hosts the fragment itself, which may be a nested host such as
     * the one of a navigation dialog.
     */
    public static void navigate(Fragment fragment, @IdRes int resId, Bundle bundle) {
        // Slide animation, the same as the context variants.
        navigate(fragment, resId, bundle, getAnimationNavOptions());
    }

    public static void navigate(Fragment fragment, @IdRes int resId, Bundle bundle, NavOptions navOptions) {
        // Unlike the context variants this does not check for a controller, so the fragment must
        // sit in a nav host.
        NavHostFragment.findNavController(fragment).navigate(resId, bundle, navOptions);
    }

    public static void navigateUp(Context context) {
        NavController navController = getNavController(context);
        if (navController != null) {
            // Goes up within the selected tab or screen only. Without a controller nothing
            // happens.
            navController.navigateUp();
        }
    }

    /**
     * Pops the back stack down to the given destination, which stays on screen.
     */
    public static void navigateBackUntil(Context context, @IdRes int destinationId) {
        NavController navController = getNavController(context);
        if (navController != null) {
            // False keeps the destination itself. When it is not on the back stack nothing is
            // popped.
            navController.popBackStack(destinationId, false);
        }
    }

    /**
     * Slides the new screen in and the old one out, reversed on back.
     */
    public static NavOptions getAnimationNavOptions() {
        return new NavOptions.Builder()
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
                .build();
    }

    /**
     * Cross-fades both ways, for screens that open in place such as a search over a list.
     */
    public static NavOptions getAnimationFadeOptions() {
        // These are property animators (R.animator), while the slide uses view animations
        // (R.anim).
        return new NavOptions.Builder()
                .setEnterAnim(R.animator.fragment_fade_enter)
                .setExitAnim(R.animator.fragment_fade_exit)
                .setPopEnterAnim(R.animator.fragment_fade_enter)
                .setPopExitAnim(R.animator.fragment_fade_exit)
                .build();
    }
}
