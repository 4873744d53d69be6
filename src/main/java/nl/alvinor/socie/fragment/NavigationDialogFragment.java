/*
 * Hosts a nested navigation graph inside a full-screen bottom sheet that has its own toolbar.
 * onViewCreated finds the child NavHostFragment, registers SocieFragmentNavigator with its
 * controller, and listens for destination changes to update the back button, the title and any
 * per-destination toolbar changes. The caller supplies the graph through the setNavigationGraph
 * methods and can also set the two mediators. A graph can be set only once the view exists,
 * because navController is assigned in onViewCreated. The back press and the left button both
 * navigate up inside the graph, and at the root the back press cancels the sheet.
 */
package nl.alvinor.socie.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.module.menu.SocieFragmentNavigator;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class NavigationDialogFragment extends AbstractBottomSheetFullScreen {

    /**
     * Null until onViewCreated finds the host fragment; each method that uses it checks for null
     * and otherwise does nothing.
     */
    private NavController navController;

    private TitleTextMediator titleTextMediator;
    private NavigationToolbarMediator navigationToolbarMediator;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The base class's returned view is ignored, and this fragment's own layout is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.navigation_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setLeftTypeface(ResourcesCompat.getFont(view.getContext(), R.font.fontawesome_solid));
        // Goes up one level in the nested graph; the button is disabled at the start destination.
        toolbar.setLeftOnClickListener(v -> {
            if (navController != null)
                navController.navigateUp();
        });

        toolbar.setRightText(R.string.common_cancel);
        toolbar.setRightTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_selector));
        toolbar.setRightTypeface(Typeface.DEFAULT);
        toolbar.setRightOnClickListener(v -> cancel());

        NavHostFragment navHostFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (navHostFragment != null) {
            SocieFragmentNavigator fragmentNavigator = new SocieFragmentNavigator(getContext(), navHostFragment.getChildFragmentManager(), R.id.fragment_container_view);
            navController = navHostFragment.getNavController();
            // Added before any graph is set, so graphs set later through setNavigationGraph have
            // this navigator available.
            navController.getNavigatorProvider().addNavigator(fragmentNavigator);

            navController.addOnDestinationChangedListener((controller, destination, arguments) -> {

                int startDestinationId = 0;

                // getGraph throws IllegalStateException when no graph has been set yet, in which
                // case the id stays 0.
                try {
                    startDestinationId = navController.getGraph().getStartDestination();
                } catch (IllegalStateException ignored) {
                }

                // Hide left button in the root screens
                if (destination.getId() == startDestinationId) {
                    toolbar.setLeftEnabled(false);
                    toolbar.setLeftText(null);
                } else {
                    toolbar.setLeftEnabled(true);
                    toolbar.setLeftText(R.string.fa_chevron_left);
                }

                // Both mediators are read on every destination change, so setting one affects only
                // later navigations.
                if (titleTextMediator != null)
                    toolbar.setTitleText(titleTextMediator.getTitleText(destination));

                if (navigationToolbarMediator != null)
                    navigationToolbarMediator.onNavigate(destination.getId(), toolbar);

            });
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The back press first goes up within the nested graph, and the sheet is cancelled only
        // when navigateUp returns false at the root.
        BottomSheetDialog dialogFragment = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {

            @Override
            public void onBackPressed() {
                if (navController != null) {
                    if (!navController.navigateUp())
                        cancel();
                }
            }

        };

        initDialog(dialogFragment);

        return dialogFragment;
    }

    /**
     * Before onViewCreated the controller is null and this call is ignored.
     */
    public void setNavigationGraph(int graphResId) {
        setNavigationGraph(graphResId, null);
    }

    public void setNavigationGraph(int graphResId, Bundle args) {
        if (navController != null)
            navController.setGraph(graphResId, args);
    }

    public void setNavigationGraphWithStartDestination(int graphResId, int startFragment) {
        setNavigationGraphWithStartDestination(graphResId, null, startFragment);
    }

    /**
     * Inflates the graph itself so its start destination can be swapped before it is set; the
     * given fragment then becomes the root, which hides the back button.
     */
    public void setNavigationGraphWithStartDestination(int graphResId, Bundle args, int startFragment) {
        if (navController != null) {
            NavGraph navGraph = navController.getNavInflater().inflate(graphResId);
            navGraph.setStartDestination(startFragment);
            navController.setGraph(navGraph, args);
        }
    }

    public void setTitleTextMediator(TitleTextMediator titleTextMediator) {
        this.titleTextMediator = titleTextMediator;
    }

    public void setNavigationToolbarMediator(NavigationToolbarMediator navigationToolbarMediator) {
        this.navigationToolbarMediator = navigationToolbarMediator;
    }

    /**
     * Supplies the toolbar title for each destination reached.
     */
    @FunctionalInterface
    public interface TitleTextMediator {
        String getTitleText(NavDestination destination);
    }

    /**
     * Called with the new destination id and the toolbar, after the built-in back-button and title
     * updates.
     */
    @FunctionalInterface
    public interface NavigationToolbarMediator {
        void onNavigate(int destinationId, BottomSheetToolbar toolbar);
    }

}
