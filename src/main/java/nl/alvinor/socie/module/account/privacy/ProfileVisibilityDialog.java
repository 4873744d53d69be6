/*
 * Bottom-sheet dialog that lets the user pick one of four membership profile visibility levels.
 * The constructor inflates the layout, forces the sheet open fully, and sets up four
 * GroupOptionView rows, each with a click listener bound to one level. It then checks the row that
 * matches the initial level. A click stores the level, re-checks the rows, closes the dialog and
 * passes the level to the OnSelectListener. The cancel button only closes the dialog and reports
 * nothing.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.memberships.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.module.groups.create_group.GroupOptionView;

public class ProfileVisibilityDialog extends BottomSheetDialog {

    /**
     * Current selection; when null, no row is checked.
     */
    private MembershipPrivacyVisibilityLevel visibilityLevel;
    private OnSelectListener onSelectListener;

    private final GroupOptionView profileVisibleOptionView;
    private final GroupOptionView myGroupsOptionView;
    private final GroupOptionView specifiedGroupsOptionView;
    private final GroupOptionView profileHiddenOptionView;

    public ProfileVisibilityDialog(@NonNull Context context, MembershipPrivacyVisibilityLevel visibilityLevel) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        this.setContentView(R.layout.profile_visibility_dialog);

        final BottomSheetBehavior behavior = getBehavior();
        // With collapsed skipped and the state set to expanded, the sheet opens at full height and
        // is hidden, not collapsed, when dragged down.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        this.visibilityLevel = visibilityLevel;

        // Stays empty when there is no community, so the visible-option description is still
        // formatted, just without a name.
        String communityName = "";
        if(DataController.getInstance().getCommunity() != null) {
            communityName = DataController.getInstance().getCommunity().getName();
        }

        profileVisibleOptionView = findViewById(R.id.profile_visible_option_view);
        // Each of the four rows gets the same setup: icon hidden and default typeface, then its
        // own title, description and level.
        profileVisibleOptionView.setIconVisibility(View.GONE);
        profileVisibleOptionView.setTitleTypeface(Typeface.DEFAULT);
        profileVisibleOptionView.setTitleText(R.string.user_memberships_profile_visible_title);
        profileVisibleOptionView.setDescriptionText(context.getString(R.string.user_memberships_profile_visible_description, communityName));
        profileVisibleOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.VISIBLE));

        myGroupsOptionView = findViewById(R.id.my_groups_option_view);
        myGroupsOptionView.setIconVisibility(View.GONE);
        myGroupsOptionView.setTitleTypeface(Typeface.DEFAULT);
        myGroupsOptionView.setTitleText(R.string.user_memberships_profile_my_groups_title);
        myGroupsOptionView.setDescriptionText(R.string.user_memberships_profile_my_groups_description);
        myGroupsOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.MY_GROUPS));

        specifiedGroupsOptionView = findViewById(R.id.specified_groups_option_view);
        specifiedGroupsOptionView.setIconVisibility(View.GONE);
        specifiedGroupsOptionView.setTitleTypeface(Typeface.DEFAULT);
        specifiedGroupsOptionView.setTitleText(R.string.user_memberships_profile_specified_groups_title);
        specifiedGroupsOptionView.setDescriptionText(R.string.user_memberships_profile_specified_groups_description);
        specifiedGroupsOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS));

        profileHiddenOptionView = findViewById(R.id.profile_hidden_option_view);
        profileHiddenOptionView.setIconVisibility(View.GONE);
        profileHiddenOptionView.setTitleTypeface(Typeface.DEFAULT);
        profileHiddenOptionView.setTitleText(R.string.user_memberships_profile_hidden_title);
        profileHiddenOptionView.setDescriptionText(R.string.user_memberships_profile_hidden_description);
        profileHiddenOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.HIDDEN));

        findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());

        // Applies the check state for the level passed to the constructor.
        updateVisibilityLevel();
    }

    /**
     * Only one listener is kept. It must be set before the user taps a row, or that selection goes
     * unreported.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Clears all four rows first, then checks at most one. A null level, or a level that matches
     * none of the cases, leaves every row unchecked.
     */
    private void updateVisibilityLevel() {
        profileVisibleOptionView.setChecked(false);
        myGroupsOptionView.setChecked(false);
        specifiedGroupsOptionView.setChecked(false);
        profileHiddenOptionView.setChecked(false);

        if(visibilityLevel != null) {
            switch (visibilityLevel) {
                case VISIBLE:
                    profileVisibleOptionView.setChecked(true);
                    break;
                case MY_GROUPS:
                    myGroupsOptionView.setChecked(true);
                    break;
                case SPECIFIED_GROUPS:
                    specifiedGroupsOptionView.setChecked(true);
                    break;
                case HIDDEN:
                    profileHiddenOptionView.setChecked(true);
                    break;
            }
        }
    }

    @FunctionalInterface
    public interface OnSelectListener {

        void onSelect(MembershipPrivacyVisibilityLevel visibilityLevel);
    }

    /**
     * Each instance holds one fixed level. The constructor creates four of them, one per row, all
     * writing to the dialog's shared visibilityLevel.
     */
    private final class OnOptionClickListener implements View.OnClickListener {

        private final MembershipPrivacyVisibilityLevel optionVisibilityLevel;

        private OnOptionClickListener(MembershipPrivacyVisibilityLevel optionVisibilityLevel) {
            this.optionVisibilityLevel = optionVisibilityLevel;
        }

        @Override
        public void onClick(View v) {
            visibilityLevel = optionVisibilityLevel;
            updateVisibilityLevel();
            // Dismiss comes before the listener call, so the listener runs after closing has
            // begun. It is called even when the user picks the level that was already selected.
            dismiss();

            if(onSelectListener != null) {
                onSelectListener.onSelect(visibilityLevel);
            }
        }
    }
}
