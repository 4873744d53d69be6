package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import nl.alvinor.socie.util.Util;

/**
 * Takes the place of the standard fragment navigator (same name, "fragment"), so it must be added
 * to a NavController before its graph is set. Before each screen change it closes the soft
 * keyboard, which a search or form screen would otherwise leave open over the next screen.
 */
@Navigator.Name("fragment")
public class SocieFragmentNavigator extends FragmentNavigator {

    private final Context context;

    public SocieFragmentNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        super(context, manager, containerId);
        this.context = context;
    }

    @Nullable
    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args,
                                   @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        Activity activity = Util.getActivityByContext(context);
        if (activity != null) {
            Util.hideKeyboard(activity);
        }

        return super.navigate(destination, args, navOptions, navigatorExtras);
    }
}
