/*
 * Shows a non-cancelable full-screen sheet that tells the user whether their own membership
 * profile is visible, and offers two ways out. Edit opens PrivacySettingsFragment nested under
 * this sheet, and this sheet closes only when that one reports a save. Skip sends a privacy patch
 * built from a freshly constructed input for the current membership, then closes at once. The
 * membership is read once in onViewCreated, and the skip listener captures it.
 */
package nl.alvinor.socie.module.account.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.modules.memberships.Membership;

public class CheckPrivacyFragment extends AbstractBottomSheetFullScreen {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call's return value is ignored; only the inflated check_privacy_fragment layout
        // becomes this sheet's view.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.check_privacy_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Together with the empty cancel override, this leaves the user only two exits: the edit
        // path ending in a save, or the skip button.
        setCancelable(false);

        // get membership
        final Membership meMembership = DataController.getInstance().getMeMembership();
        // When no membership is loaded, the three labels keep whatever text the layout defines.
        if (meMembership != null) {
            final TextView profileVisibilityIconTextView = view.findViewById(R.id.profile_visibility_icon_text_view);
            final TextView visibilityTextView = view.findViewById(R.id.visibility_text_view);
            final TextView profileVisibleTextView = view.findViewById(R.id.profile_visible_text_view);
            // The icon, the short label and the full sentence are switched together, so they
            // always agree with each other.
            if(MembershipHelper.isMembershipVisible(meMembership)) {
                profileVisibilityIconTextView.setText(R.string.fa_eye);
                visibilityTextView.setText(R.string.common_visible);
                profileVisibleTextView.setText(R.string.user_account_profile_visible);
            } else {
                profileVisibilityIconTextView.setText(R.string.fa_eye_slash);
                visibilityTextView.setText(R.string.common_hidden);
                profileVisibleTextView.setText(R.string.user_account_profile_not_visible);
            }
        }

        // edit button
        view.findViewById(R.id.edit_privacy_button).setOnClickListener(view1 -> {
            final PrivacySettingsFragment privacySettingsFragment = new PrivacySettingsFragment();
            // Dismiss is passed as the on-saved listener, so closing the settings sheet without
            // saving leaves this sheet open.
            privacySettingsFragment.setOnSavedListener(this::dismiss);
            privacySettingsFragment.show(getChildFragmentManager(), "PRIVACY_SETTINGS");
        });
        // skip button
        view.findViewById(R.id.skip_button).setOnClickListener(view12 -> {
            if(meMembership != null) {
                final String membershipId = meMembership.get_id();
                // Communities whose app type is CHURCH (case ignored) and whose members module
                // does not allow editing memberships use the Scipio patch; every other community
                // uses the generic one. The loader gets a null listener, so the response is not
                // handled here.
                if(DataController.getInstance().getCommunity().getAppType().equalsIgnoreCase("CHURCH") && !ModuleHelper.isMembersModuleMembershipEditable()) {
                    //Church
                    new VolleyFeedLoader(null, getContext()).patchEditableScipioMembershipPrivacy(membershipId, new CommunityEditableMembershipPrivacyPatchInput());
                } else {
                    //Other
                    new VolleyFeedLoader(null, getContext()).patchEditableMembershipPrivacy(membershipId, new CommunityEditableMembershipPrivacyPatchInput());
                }
            }
            // Runs whether or not a membership exists, and does not wait for the patch request to
            // finish.
            dismiss();
        });
    }

    /**
     * The empty body makes cancel() on this sheet do nothing.
     */
    @Override
    public void cancel() { }
}
