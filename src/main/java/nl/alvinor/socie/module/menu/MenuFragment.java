/*
 * Builds the account menu screen from a CustomizationsMenu passed in the arguments and from the
 * community and own membership held by DataController. onViewCreated runs each init step once: the
 * toolbar with an optional QR button, the membership header with its privacy prompt, the personal
 * menu, the others menu, the no-modules alert, and the activity result launchers. When the
 * fragment becomes the primary navigation fragment again, only the toolbar, header and personal
 * menu are rebuilt. Click handlers later use the launchers: one opens privacy settings after
 * authentication, the other opens the check-in scanner and rebuilds the personal menu on success.
 */
package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.activity.AuthenticationActivityResultContract;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.customization.CustomizationsMenu;
import nl.alvinor.socie.model.customization.CustomizationsMenuItem;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.account.UserAppsSwitcherBottomSheet;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.module.members.allunited.AllUnitedPrivacySettingsFragment;
import nl.alvinor.socie.module.pwa.helpers.PwaHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.format.DateTimeFormat;

public class MenuFragment extends Fragment {

    private CustomizationsMenu                     customizationsMenu;

    private ActivityResultLauncher<Void>           privacySettingsLauncher;
    private ActivityResultLauncher<Intent>         checkInScannerLauncher;

    // <editor-fold defaultstate="collapsed" desc="Initiate">

    public MenuFragment() {
        super(R.layout.menu_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init vars
        customizationsMenu = (CustomizationsMenu) requireArguments().getSerializable("customizations_menu");

        initToolbar();
        initMembership();
        initPersonalMenu();
        initOthersMenu();
        initNoModulesAlert();
        // Runs during view creation, before the fragment starts, which registerForActivityResult
        // requires. Running it last is fine because the launchers are only used from clicks.
        initActivityResults();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // The init methods call requireView, which throws without a view, so rebuilding is skipped
        // until one exists.
        if (isPrimaryNavigationFragment && getView() != null) {
            initToolbar();
            initMembership();
            initPersonalMenu();
        }
    }

    //</editor-fold>

    private void initToolbar() {
        ToolbarHelper.init(requireView().findViewById(R.id.toolbar));

        View qrCodeButton = requireView().findViewById(R.id.qr_code_button);

        // The QR button appears only when the community and its QR settings exist and either club
        // or union QR codes are enabled.
        if (DataController.getInstance().getCommunity() != null &&
            DataController.getInstance().getCommunity().getQrCode() != null &&
            (DataController.getInstance().getCommunity().getQrCode().isClubEnabled() || DataController.getInstance().getCommunity()
                    .getQrCode().isUnionEnabled())) {
            qrCodeButton.setOnClickListener(new OnQrCodeClickListener());
            qrCodeButton.setVisibility(View.VISIBLE);
        } else {
            qrCodeButton.setVisibility(View.GONE);
        }
    }

    private void initMembership() {
        // Set before the null check, so the header stays clickable even when no own membership is
        // loaded.
        requireView().findViewById(R.id.membership_view_group).setOnClickListener(new OnMembershipClickListener());

        Membership meMembership = DataController.getInstance().getMeMembership();
        // With no membership, the avatar, name, change button and privacy prompt are left as the
        // layout defines them.
        if (meMembership == null) {
            return;
        }

        String avatarLetters = MembershipHelper.getAvatarLetters(meMembership.appendedMembership);
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), meMembership.appendedMembership);

        WidgetAvatar avatarView = requireView().findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(avatarLetters);
        avatarView.setImageURI(avatarUrl);

        String name;
        if (SocieAuthHandler.isMeMembershipGuest()) {
            name = getString(R.string.common_role_guest);
        } else {
            name = MembershipHelper.getFullName(getContext(), meMembership.appendedMembership);
        }

        TextView nameTextView = requireView().findViewById(R.id.name_text_view);
        nameTextView.setText(name);

        requireView().findViewById(R.id.change_button).setOnClickListener(new OnChangeClickListener());

        View checkPrivacySettings = requireView().findViewById(R.id.check_privacy_settings);
        // Both prompt buttons hide the prompt. Open goes through the authentication contract
        // first, while close saves the current settings unchanged.
        if (MembershipHelper.shouldCheckPrivacySettings(getContext())) {
            requireView().findViewById(R.id.open_privacy_settings).setOnClickListener(v -> {
                // The contract's input type is Void, so null is the only argument.
                privacySettingsLauncher.launch(null);
                hideCheckPrivacySettings();
            });

            requireView().findViewById(R.id.close_privacy_settings).setOnClickListener(v -> {
                saveUnchangedPrivacySettings();
                hideCheckPrivacySettings();
            });
        } else {
            checkPrivacySettings.setVisibility(View.GONE);
        }
    }


    private void initPersonalMenu() {

        View becomeMemberView = requireView().findViewById(R.id.become_member_button);

        // The become-member row is set up only for guests of a community with registration
        // enabled; otherwise it keeps its layout visibility.
        if (DataController.getInstance().getCommunity() != null &&
            DataController.getInstance().getCommunity().getRegister() != null &&
            DataController.getInstance().getCommunity().getRegister().isEnabled() &&
            SocieAuthHandler.getInstance().hasRole("guest")) {
            becomeMemberView.setOnClickListener(new OnBecomeMemberClickListener());
            becomeMemberView.setVisibility(View.VISIBLE);

            int iconColor = ColorHelper.getSecondaryIconColor(getContext());

            TextView iconTextView = becomeMemberView.findViewById(R.id.icon_text_view);
            iconTextView.setText(R.string.fa_user_check);
            iconTextView.setTextColor(iconColor);

            TextView nameTextView = becomeMemberView.findViewById(R.id.name_text_view);
            nameTextView.setText(R.string.common_become_member);
        }

        boolean hasNotificationModule = false;
        // Badges on personal rows are hidden when the bottom bar already has a MY_NOTIFICATIONS
        // item. For example, a bottom bar holding that type makes every personal row call
        // setBadgeVisibility(false).
        for (CustomizationsMenuItem menuItem : customizationsMenu.bottom) {
            if (menuItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                hasNotificationModule = true;
                break;
            }
        }

        LinearLayout personalMenuViewGroup = requireView().findViewById(R.id.personal_menu_view_group);
        // This method reruns on returning to the screen and after a check-in, so clearing stops
        // rows from piling up. The become-member row is then re-added first to keep it at the top.
        personalMenuViewGroup.removeAllViews();

        personalMenuViewGroup.addView(becomeMemberView);

        // check checkedin info

        boolean isCheckedInEnabled = PwaHelper.isCheckedInEnabled();
        boolean isCheckedIn = PwaHelper.isCheckedIn();


        // add checked in row if enabled and checked in
        if (isCheckedInEnabled && isCheckedIn) {
            Membership meMembership = DataController.getInstance().getMeMembership();
            String checkOutDate = String.valueOf(meMembership.getExtraFields().get("checkOutDate"));

            // change the date string to time string
            String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            // The quoted 'T' and 'Z' make this pattern accept an ISO-style timestamp with
            // milliseconds. withZoneUTC reads it as UTC before DateHelper renders only the time of
            // day for the subtitle.
            org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat).withZoneUTC();
            org.joda.time.DateTime checkOutDateTime = formatter.parseDateTime(checkOutDate);
            String timeOnly = DateHelper.getTimeOfDate(checkOutDateTime.toDate());

            // set the checked in row
            MenuItemView checkedInMenuItemView = new MenuItemView(requireContext());
            checkedInMenuItemView.setBadgeVisibility(false);
            // A green status row with the check-out time as its subtitle.
            checkedInMenuItemView.updateView("FAS_f058",
                    getResources().getColor(R.color.btnPrimaryGreen),
                    getResources().getString(R.string.allunited_courts_reservations_checked_in),
                    getResources().getString(R.string.common_valid_until, timeOnly));
            // Tapping the checked-in row also opens the check-in scanner.
            checkedInMenuItemView.setOnMenuItemClickedListener(this::openAllUnitedCheckInScanner);

            personalMenuViewGroup.addView(checkedInMenuItemView);
        }


        // Rows end up in this order: become member, checked-in status, the personal items, then
        // the check-in row.
        for (CustomizationsMenuItem menuItem : customizationsMenu.personal) {
            MenuItemView menuItemView = new MenuItemView(requireContext());
            menuItemView.setBadgeVisibility(!hasNotificationModule);
            menuItemView.setMenuItem(menuItem);

            personalMenuViewGroup.addView(menuItemView);
        }

        // add check in row if enabled and not checked in
        if (isCheckedInEnabled && !isCheckedIn) {
            MenuItemView menuItemView = new MenuItemView(requireContext());
            menuItemView.setBadgeVisibility(false);
            menuItemView.updateView("FAS_f090",
                    ColorHelper.getSecondaryIconColor(getContext()),
                    getResources().getString(R.string.common_check_in),
                    null);
            menuItemView.setOnMenuItemClickedListener(this::openAllUnitedCheckInScanner);

            personalMenuViewGroup.addView(menuItemView);
        }
    }

    private void initOthersMenu() {
        LinearLayout othersMenuViewGroup = requireView().findViewById(R.id.others_menu_view_group);

        // Rows are appended without clearing the group; this runs only from onViewCreated, on a
        // freshly inflated view.
        for (CustomizationsMenuItem menuItem : customizationsMenu.others) {
            MenuItemView menuItemView = new MenuItemView(requireContext());
            menuItemView.setMenuItem(menuItem);

            othersMenuViewGroup.addView(menuItemView);
        }
    }

    private void initNoModulesAlert() {
        // Only the bottom and others lists count, so a menu with just personal items still gets
        // the alert.
        if (customizationsMenu.bottom.length == 0 && customizationsMenu.others.length == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.SocieDialog);

            builder.setTitle(R.string.splashscreen_no_modules_available);
            builder.setMessage(R.string.splashscreen_no_modules_message);

            // The dialog can't be dismissed by back or an outside tap. The close button's empty
            // handler just lets the button dismiss it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }
    }

    private void initActivityResults() {
        // The privacy screen opens only after the authentication contract reports acceptance.
        // AllUnited app types get their own dialog; every other app type gets
        // PrivacySettingsFragment. Both are shown as child fragments.
        privacySettingsLauncher = registerForActivityResult(new AuthenticationActivityResultContract(), gotAccepted -> {
            if (gotAccepted) {
                if (Util.isAppTypeAllUnited(getContext())) {
                    AllUnitedPrivacySettingsFragment allUnitedPrivacySettingsFragment = AllUnitedPrivacySettingsFragment.newInstance();
                    allUnitedPrivacySettingsFragment.show(getChildFragmentManager(), allUnitedPrivacySettingsFragment.getClass().getSimpleName());
                } else {
                    new PrivacySettingsFragment().show(getChildFragmentManager(), "PRIVACY_SETTINGS");
                }
            }
        });

        checkInScannerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a successful scan rebuilds the personal menu, which swaps the check-in
                    // row for the checked-in row with its check-out time.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // user has checked in
                        // refresh menu view for checkOut item
                        initPersonalMenu();
                    }
                }
        );
    }

    private void saveUnchangedPrivacySettings() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null) {
            String id = meMembership.get_id();

            // requireNonNull throws if the community is missing. Both branches send a new
            // CommunityEditableMembershipPrivacyPatchInput through a loader with no listener, so
            // the response is not handled here.
            if (Objects.requireNonNull(DataController.getInstance().getCommunity()).getAppType().equalsIgnoreCase("CHURCH")
                    && !ModuleHelper.isMembersModuleMembershipEditable()) {
                // CHURCH without editable memberships uses the Scipio endpoint
                new VolleyFeedLoader(null, getContext())
                        .patchEditableScipioMembershipPrivacy(id, new CommunityEditableMembershipPrivacyPatchInput());
            } else {
                new VolleyFeedLoader(null, getContext())
                        .patchEditableMembershipPrivacy(id, new CommunityEditableMembershipPrivacyPatchInput());
            }
        }
    }

    private void hideCheckPrivacySettings() {
        // The prompt and the menu notification badge on MainActivity are hidden together.
        requireView().findViewById(R.id.check_privacy_settings).setVisibility(View.GONE);

        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideMenuNotificationBadge();
        }
    }

    private void openAllUnitedCheckInScanner() {
        // Both checks guard against a click arriving after the fragment has been detached.
        if (getContext() != null && getActivity() != null) {
            // open the check-in scanner
            Intent intent = new Intent(getContext(), ActAllUnitedCheckInScanner.class);
            checkInScannerLauncher.launch(intent);
        }
    }


    // <editor-fold defaultstate="collapsed" desc="Private Listeners">

    private class OnQrCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(getContext(), R.id.membership_qr_code_fragment);
        }

    }

    private class OnMembershipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(getContext(), R.id.my_membership_fragment);
        }

    }

    private class OnChangeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet = new UserAppsSwitcherBottomSheet(requireContext());
            userAppsSwitcherBottomSheet.show();
        }

    }

    private class OnBecomeMemberClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), ActTicketRegister.class);
            // The register activity is told which flow to run through the "type" extra.
            intent.putExtra("type", "MEMBERSHIP_REGISTER");
            requireContext().startActivity(intent);
        }

    }

    //</editor-fold>

}
