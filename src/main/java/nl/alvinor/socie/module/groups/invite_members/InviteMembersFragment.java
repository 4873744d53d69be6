/*
 * Shows the group invite flow in a full-screen bottom sheet that hosts its own navigation graph.
 * Callers use show, which opens the sheet as a child of the given fragment only when the members
 * module is accessible and otherwise starts the verification screen for a result. Once the view
 * exists, the group argument is handed to the graph's start screen. A back press steps back
 * through the graph and closes the sheet at its start, and closing first checks whether the
 * visible screen holds selected members.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;

public class InviteMembersFragment extends AbstractBottomSheetFullScreen {

    private NavController navController;

    /**
     * Stores the object under "group", the key onViewCreated reads back.
     */
    private static InviteMembersFragment newInstance(Serializable object) {
        Bundle args = new Bundle();
        args.putSerializable("group", object);
        InviteMembersFragment fragment = new InviteMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(@NonNull View view, Serializable object) {
        // Resolves the fragment that owns the view, so the sheet attaches to that fragment's child
        // manager.
        Fragment parent = FragmentManager.findFragment(view);
        show(parent, object);
    }

    public static void show(Fragment fragment, Serializable object) {
        if (ModuleHelper.hasAccessToModule(DataController.getInstance().getModuleByType("MEMBERS"))) {
            newInstance(object).show(fragment.getChildFragmentManager(), "INVITE_MEMBERS");
        } else {
            Intent intent = new Intent(fragment.getContext(), VerificationRequiredActivity.class);
            fragment.startActivityForResult(intent, 1346);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.generic_bottom_sheet_nav_host, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the nav host or the arguments are missing, the graph is never set and navController
        // stays null, so the back press override does nothing.
        NavHost host = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (host != null && getArguments() != null) {
            Serializable object = getArguments().getSerializable("group");

            // A fresh bundle passes only the group to the start destination.
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", object);

            navController = host.getNavController();
            navController.setGraph(R.navigation.invite_members_navigation, bundle);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                // Go back within the sheet's navigation first; close the sheet at the start destination
                if (navController != null && !navController.navigateUp()) {
                    InviteMembersFragment.this.cancel();
                }
            }
        };
        initDialog(dialog);
        return dialog;
    }

    @Override
    public void cancel() {
        // The nav host is this sheet's primary navigation fragment, and its own primary navigation
        // fragment is the screen on display.
        Fragment navHost = getChildFragmentManager().getPrimaryNavigationFragment();
        if (navHost != null) {
            Fragment fragment = navHost
                    .getChildFragmentManager()
                    .getPrimaryNavigationFragment();
            // Only the member search screen reports a selection; any other screen, or an empty
            // selection, closes without calling madeChanges.
            if (fragment instanceof InviteMembersSubFragment && ((InviteMembersSubFragment) fragment).hasSelectedMemberships()) {
                madeChanges();
            }
        }
        super.cancel();
    }
}
