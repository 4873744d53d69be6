/*
 * Full-screen bottom sheet that hosts the new-reservation navigation graph in a child nav host.
 * newInstance stores the module id in the arguments, and onViewCreated reads it back and passes it
 * as the start arguments of the graph. The dialog built in onCreateDialog sends the back key
 * through the same NavController, and child screens reach that controller through
 * getNavController.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;

public class NewReservationFragment extends AbstractBottomSheetFullScreen {
    /**
     * Set only when the nav host child is found in onViewCreated; otherwise it stays null, and
     * back presses and callers of getNavController then do nothing.
     */
    private NavController navController;
    private String moduleId;

    public static NewReservationFragment newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        NewReservationFragment newReservationFragment = new NewReservationFragment();
        newReservationFragment.setArguments(args);
        return newReservationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view from the base class is discarded. The layout returned here must contain
        // fragment_container_view so that onViewCreated can find the nav host.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.generic_bottom_sheet_nav_host, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }

        NavHost navHost = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (navHost != null) {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", moduleId);
            navController = navHost.getNavController();
            // setGraph starts the graph fresh and passes the module id as the arguments of its
            // start destination.
            navController.setGraph(R.navigation.new_reservation_navigation, bundle);
        }

        UtilAnalytics.logScreen(getContext(), "TENNIS_COURT_RESERVATION");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                if (navController != null) {
                    boolean success = navController.navigateUp();
                    if (!success) {
                        NewReservationFragment.this.cancel();
                    }
                }
            }
        };
        initDialog(bottomSheetDialog);
        return bottomSheetDialog;
    }

    public NavController getNavController() {
        return navController;
    }
}
