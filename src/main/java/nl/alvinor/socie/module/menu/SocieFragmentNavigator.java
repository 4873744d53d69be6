package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import java.util.ArrayDeque;
import java.util.ArrayList;

import nl.alvinor.socie.util.Util;

/**
 * Takes the place of the standard fragment navigator (same name, "fragment"), so it must be added
 * to a NavController before its graph is set. Before each screen change it closes the soft
 * keyboard, which a search or form screen would otherwise leave open over the next screen.
 * A new screen is added over the shown one, which is hidden rather than replaced: the screens set
 * up their view once and expect it to live on below, and Back shows it again as it was.
 */
@Navigator.Name("fragment")
public class SocieFragmentNavigator extends FragmentNavigator {

    private static final String KEY_BACK_STACK_IDS = "socie:navigator:backStackIds";

    private final Context context;
    private final FragmentManager manager;
    private final int containerId;
    /**
     * Destination ids in navigation order, bottom first. Its size gives each transaction's name
     * index, so it must stay in step with the FragmentManager back stack.
     */
    private final ArrayDeque<Integer> backStack = new ArrayDeque<>();

    public SocieFragmentNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        super(context, manager, containerId);
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
    }

    @Nullable
    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args,
                                   @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        // The keyboard is hidden even when the navigation is then dropped below.
        Activity activity = Util.getActivityByContext(context);
        if (activity != null) {
            Util.hideKeyboard(activity);
        }

        // Committing after the state is saved throws IllegalStateException. Returning null tells
        // NavController that no navigation took place.
        if (manager.isStateSaved()) {
            return null;
        }
        String className = destination.getClassName();
        // Relative names get the package prefixed: ".news.NewsFragment" becomes the package name
        // followed by ".news.NewsFragment".
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        }
        Fragment fragment = manager.getFragmentFactory().instantiate(context.getClassLoader(), className);
        fragment.setArguments(args);

        FragmentTransaction transaction = manager.beginTransaction();
        if (navOptions != null) {
            // NavOptions reports an unset animation as -1. Math.max turns that into 0, which
            // FragmentTransaction takes as no animation.
            transaction.setCustomAnimations(Math.max(navOptions.getEnterAnim(), 0), Math.max(navOptions.getExitAnim(), 0),
                    Math.max(navOptions.getPopEnterAnim(), 0), Math.max(navOptions.getPopExitAnim(), 0));
        }
        // The first screen takes the container; every later one goes on top of the shown screen,
        // which is paused below it as a covered screen is, and which Back brings back (and
        // resumes) by popping this transaction.
        if (backStack.isEmpty()) {
            transaction.replace(containerId, fragment);
        } else {
            Fragment shown = manager.getPrimaryNavigationFragment();
            if (shown != null) {
                transaction.hide(shown).setMaxLifecycle(shown, Lifecycle.State.STARTED);
            }
            // The name is position plus destination id, for example "3-42" for the third screen
            // with id 42. The position keeps names unique when the same destination is opened
            // twice.
            transaction.add(containerId, fragment).addToBackStack(backStackName(backStack.size() + 1, destination.getId()));
        }
        // The new fragment becomes primary, which is how the next navigate finds the screen to
        // hide.
        transaction.setPrimaryNavigationFragment(fragment).setReorderingAllowed(true).commit();
        // The deque is updated when the commit is queued, because commit runs later.
        backStack.add(destination.getId());
        return destination;
    }

    @Override
    public boolean popBackStack() {
        // Returning false tells NavController that nothing was popped.
        if (backStack.isEmpty() || manager.isStateSaved()) {
            return false;
        }
        // The name is rebuilt from the current size and last id. Popping inclusive undoes that
        // transaction's hide and add.
        manager.popBackStack(backStackName(backStack.size(), backStack.peekLast()), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        backStack.removeLast();
        return true;
    }

    @NonNull
    @Override
    public Bundle onSaveState() {
        Bundle state = new Bundle();
        // Bundle holds lists, not deques, so the ids are copied into an ArrayList.
        state.putIntegerArrayList(KEY_BACK_STACK_IDS, new ArrayList<>(backStack));
        return state;
    }

    @Override
    public void onRestoreState(@Nullable Bundle savedState) {
        ArrayList<Integer> ids = savedState == null ? null : savedState.getIntegerArrayList(KEY_BACK_STACK_IDS);
        // A missing list leaves the stack as it is. Otherwise the stack is replaced whole, so pop
        // names match those committed before the save.
        if (ids != null) {
            backStack.clear();
            backStack.addAll(ids);
        }
    }

    private static String backStackName(int index, int destinationId) {
        return index + "-" + destinationId;
    }
}
