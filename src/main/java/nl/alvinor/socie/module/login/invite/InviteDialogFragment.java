/*
 * Hosts the invite screens in a navigation dialog built from the invite navigation graph. The
 * factory methods store the invite code, invite and an enter-code flag in the arguments.
 * onViewCreated reads them and either starts the graph at the enter-code screen or starts it with
 * the code and invite as arguments. Two mediators set the title and toolbar for each destination.
 * A MyAppsFragment registered through setListener is told to reload its memberships when the
 * dialog is dismissed through dismissAllowingStateLoss.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.NavigationDialogFragment;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.module.login.my_apps.MyAppsFragment;

/**
 * Dialog for accepting or denying invites.
 */
public class InviteDialogFragment extends NavigationDialogFragment {

    private String inviteCode;
    private InviteResponse invite;
    /**
     * Only a MyAppsFragment has any effect; other fragments are kept but ignored on dismiss.
     */
    private Fragment listenerFragment;

    private static final String ENTER_INVITE_CODE_EXTRA_NAME = "enter_invite_code";

    public static InviteDialogFragment newInstance(String inviteCode, InviteResponse invite) {
        return newInstance(inviteCode, invite, false);
    }

    public static InviteDialogFragment newEnterInviteCodeInstance() {
        return newInstance(null, null, true);
    }

    /**
     * A null code and invite are stored as null entries; the flag selects the start screen in
     * onViewCreated.
     */
    private static InviteDialogFragment newInstance(String inviteCode, InviteResponse invite, boolean showEnterInviteCode) {
        Bundle args = new Bundle();

        args.putString("invite_code", inviteCode);
        args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);
        args.putBoolean(ENTER_INVITE_CODE_EXTRA_NAME, showEnterInviteCode);

        InviteDialogFragment fragment = new InviteDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(true);

        if (getArguments() != null) {
            // Read even in enter-code mode, where both end up null, because only the else branch
            // uses them.
            inviteCode = getArguments().getString("invite_code");
            invite = (InviteResponse) getArguments().getSerializable(InviteFragment.INVITE_EXTRA_NAME);
        }

        if (getArguments() != null && getArguments().getBoolean(ENTER_INVITE_CODE_EXTRA_NAME, false)) {
            // Enter invite code has no arguments.
            setNavigationGraphWithStartDestination(R.navigation.invite_navigation, R.id.enter_invite_code_fragment);
        } else {
            Bundle args = new Bundle();
            args.putString("invite_code", inviteCode);
            args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);

            setNavigationGraph(R.navigation.invite_navigation, args);
        }
        // Only the become-member screen gets a custom title; other destinations return null.
        setTitleTextMediator(destination -> {
            if (destination.getId() == R.id.become_member_fragment) {
                return getString(R.string.common_become_member);
            }

            return null;
        });

        setNavigationToolbarMediator((destinationId, navigationBottomSheetToolbar) -> {
            // The request-submitted screen hides the left action and relabels the right one Close;
            // every other screen keeps the left action and shows Cancel.
            boolean hasLeft = destinationId != R.id.request_submitted_fragment;

            navigationBottomSheetToolbar.setLeftVisibility(hasLeft);

            if (destinationId == R.id.request_submitted_fragment) {
                navigationBottomSheetToolbar.setRightText(R.string.common_close);
            } else {
                navigationBottomSheetToolbar.setRightText(R.string.common_cancel);
            }
        });
    }

    public void setListener(Fragment fragment) {
        listenerFragment = fragment;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The listener reloads its memberships before the dialog itself is dismissed.
        if (listenerFragment != null && listenerFragment instanceof MyAppsFragment) {
            ((MyAppsFragment) listenerFragment).loadMyMemberships();
        }
        super.dismissAllowingStateLoss();
    }
}
