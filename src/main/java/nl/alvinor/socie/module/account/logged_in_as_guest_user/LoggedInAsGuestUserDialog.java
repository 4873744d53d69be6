/*
 * Bottom sheet with three choices: sign in as one of the user's own memberships, continue as
 * guest, or remove the guest membership. The community and the membership list are read once from
 * DataController when the sheet is built, and both click handlers reuse them. With exactly one
 * membership, the button names that member and opens its community directly. Otherwise it shows a
 * generic label and opens the apps switcher sheet. Removal is handed to MembershipsViewHelper
 * along with a callback that restarts the community.
 */
package nl.alvinor.socie.module.account.logged_in_as_guest_user;

import android.content.Context;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MembershipsViewHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.account.UserAppsSwitcherBottomSheet;

public class LoggedInAsGuestUserDialog extends BottomSheetDialog {

    /**
     * Captured at construction, so later changes in DataController are not seen by this sheet.
     */
    private final Community community = DataController.getInstance().getCommunity();
    private final List<Membership> meMemberships = DataController.getInstance().getMeMemberships();

    public LoggedInAsGuestUserDialog(Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        setContentView(R.layout.logged_in_as_guest_user_dialog);

        String signInAsUserButtonText;
        // Example: a list of one gives "sign in as <full name>"; a null list, or one of zero or
        // several, gives the generic label. This matches the branch in onSignInAsUserClick.
        if (meMemberships != null && meMemberships.size() == 1) {
            String fullName = MembershipHelper.getFullName(getContext(), meMemberships.get(0).appendedMembership);
            signInAsUserButtonText = getContext().getString(R.string.user_memberships_sign_in_as, fullName);
        } else {
            signInAsUserButtonText = getContext().getString(R.string.user_memberships_sign_in_as_member);
        }

        Button signInAsUserButton = findViewById(R.id.sign_in_as_user_button);
        signInAsUserButton.setText(signInAsUserButtonText);
        signInAsUserButton.setOnClickListener(view -> onSignInAsUserClick());

        findViewById(R.id.continue_as_guest_button).setOnClickListener(view -> dismiss());
        findViewById(R.id.remove_guest_user_button).setOnClickListener(view -> onRemoveGuestUserClick());
    }

    private void onSignInAsUserClick() {
        // If the data is not loaded, the tap does nothing and the sheet stays open.
        if (community == null || meMemberships == null) {
            return;
        }

        if (meMemberships.size() == 1) {
            CommunityHelper.startCommunity(getContext(), meMemberships.get(0).get_id());
        } else {
            // Closed first so that this sheet is gone while the switcher is shown.
            dismiss();
            new UserAppsSwitcherBottomSheet(getContext()).show();
        }
    }

    private void onRemoveGuestUserClick() {
        // Unlike the captured list, the membership in use is read at click time; its id is the one
        // passed for removal.
        Membership usedMembership = DataController.getInstance().getMeMembership();
        if (community == null || usedMembership == null) {
            return;
        }

        // After removal, opens the first listed membership's community, or the community without a
        // membership id when the list is null or empty.
        Runnable onRemoved = () -> {
            if (meMemberships == null || meMemberships.isEmpty()) {
                CommunityHelper.startCommunity(getContext());
            } else {
                CommunityHelper.startCommunity(getContext(), meMemberships.get(0).get_id());
            }
        };

        MembershipsViewHelper.showRemoveMembershipDialog(getContext(), community.get_id(), usedMembership.get_id(), onRemoved);
    }
}
