/*
 * Shows the login flow in a full-screen bottom sheet that contains a navigation host. The invite
 * code and first-start community id go from the newInstance arguments into the navigation graph's
 * arguments, where the welcome-back screen reads them under the same keys. A destination listener
 * switches the shared toolbar between the login title and the reset-password title with a back
 * chevron. Both the toolbar's left button and the system back press move up the graph before the
 * sheet is closed.
 */
package nl.alvinor.socie.module.login.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class LogInFragment extends AbstractBottomSheetFullScreen {

    private BottomSheetToolbar toolbar;
    private NavController navController;

    /**
     * Either value may be null. The keys must match the ones read in onViewCreated and by the
     * screens in the graph.
     */
    public static LogInFragment newInstance(String inviteCode, String firstStartCommunityId) {
        final Bundle arguments = new Bundle();
        arguments.putString("invite_code", inviteCode);
        arguments.putString("first_start_community_id", firstStartCommunityId);

        final LogInFragment fragment = new LogInFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.log_in_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String inviteCode;
        final String firstStartCommunityId;
        // Without arguments, both values stay null and are still passed to the graph as null.
        if (getArguments() != null) {
            inviteCode = getArguments().getString("invite_code");
            firstStartCommunityId = getArguments().getString("first_start_community_id");
        } else {
            inviteCode = null;
            firstStartCommunityId = null;
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setLeftTypeface(ResourcesCompat.getFont(view.getContext(), R.font.fontawesome_solid));
        toolbar.setRightVisibility(false);
        // The left button is enabled only on the reset-password destination, where navigating up
        // returns to the login screen.
        toolbar.setLeftOnClickListener(_unused -> {
            if (navController != null) {
                navController.navigateUp();
            }
        });

        view.findViewById(R.id.close_button).setOnClickListener(button -> dismissAllowingStateLoss());

        // The host is looked up by container id in the child fragment manager. If it is absent, no
        // graph is set and navController stays null, so the toolbar button and back press do not
        // navigate.
        final NavHost navHost = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (navHost != null) {
            final Bundle navGraphArguments = new Bundle();
            navGraphArguments.putString("invite_code", inviteCode);
            navGraphArguments.putString("first_start_community_id", firstStartCommunityId);

            navController = navHost.getNavController();
            // Passing the bundle here makes the graph's destinations receive invite_code and
            // first_start_community_id as their arguments.
            navController.setGraph(R.navigation.log_in_navigation, navGraphArguments);
            // The listener also runs for the destination that is current when it is added, so the
            // toolbar is set up as soon as the graph starts.
            navController.addOnDestinationChangedListener((_controller, destination, _arguments) -> {
                if (destination.getId() == R.id.reset_password_fragment) {
                    toolbar.setTitleText(R.string.login_reset_password);
                    toolbar.setLeftEnabled(true);
                    toolbar.setLeftText(R.string.fa_chevron_left);
                } else {
                    toolbar.setTitleText(R.string.common_log_in);
                    toolbar.setLeftEnabled(false);
                    // A null left text clears the chevron, so nothing is shown on the disabled
                    // button.
                    toolbar.setLeftText(null);
                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                // navigateUp returns false when there is no destination to go up to, as on the
                // first screen. Only then is the sheet cancelled, so back from reset password
                // returns to login instead of closing the sheet.
                if (navController != null && !navController.navigateUp()) {
                    LogInFragment.this.cancel();
                }
            }
        };

        initDialog(bottomSheetDialog);
        return bottomSheetDialog;
    }
}
