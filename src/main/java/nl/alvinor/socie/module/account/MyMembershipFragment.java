/*
 * Builds the "my membership" screen for the signed-in user from the current membership held by
 * DataController. onViewCreated fills the header, turns each option row on or off according to
 * roles, app type, modules and the membership's extra fields, and then fills the rows' secondary
 * texts. updateMembership re-reads the membership and redraws the header and those texts when the
 * screen becomes the primary navigation fragment or is reloaded. Edit profile and privacy first go
 * through an authentication contract, and their dialogs open only when it reports success.
 * Removing a guest membership deletes it through VolleyFeedLoader and then restarts the app on the
 * apps list.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActTicketRegister;
import nl.alvinor.socie.activity.AuthenticationActivityResultContract;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.CommunityRegister;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipAllUnited;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipExternal;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipScipio;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipSocie;
import nl.alvinor.socie.module.members.allunited.AllUnitedPrivacySettingsFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.button.option.AdminOptionWidget;

public class MyMembershipFragment extends Fragment {

    /**
     * Current membership from DataController. It is replaced on every updateMembership and read by
     * the listeners when they are clicked, so they always act on the latest value.
     */
    private Membership membership;
    /**
     * Both launchers are registered in initActivityResults and launched with no input by the
     * privacy and edit-profile listeners.
     */
    private ActivityResultLauncher<Void> privacySettingsLauncher;
    private ActivityResultLauncher<Void> editProfileLauncher;

    public MyMembershipFragment() {
        super(R.layout.my_membership_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The current membership; leave this screen when there is none
        membership = DataController.getInstance().getMeMembership();
        if (membership == null) {
            NavHostFragment.findNavController(this).navigateUp();
        } else {
            // The order matters: setupOptions decides which rows are shown, and updateOptions then
            // fills the secondary texts of those rows. The launchers are registered before any
            // listener can launch them.
            setupToolbar();
            setupMembershipHeader();
            setupOptions();
            setupLogoutButton();
            updateOptions();
            initActivityResults();
        }

        // The screen is logged whether or not a membership was found.
        UtilAnalytics.logScreen(getContext(), "MY_MEMBERSHIP");

        // updateMembership is registered with ViewHelper's window-focus reload observer so the
        // header and option texts are rebuilt from DataController.
        ViewHelper.addWindowFocusReloadObserver(view, this::updateMembership);
    }


    @Override
    public void onPrimaryNavigationFragmentChanged(boolean primaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(primaryNavigationFragment);
        // The refresh runs only when this fragment becomes primary and its view exists. The status
        // bar color is updated in both directions.
        if (getView() != null && primaryNavigationFragment) {
            updateMembership();
        }
        ToolbarHelper.updateStatusBarColor(getContext(), primaryNavigationFragment);
    }

    /**
     * Setup the toolbar for this fragment
     */
    private void setupToolbar() {
        String title = getString(R.string.members_my_membership);
        int foreGroundColor = ContextCompat.getColor(requireContext(), R.color.white);
        Toolbar myToolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(myToolbar, foreGroundColor);
        myToolbar.setTitle(title);
    }

    /**
     * Wires the header and change button and shows the membership in the header. updateMembership
     * calls it again, which replaces the click listeners rather than adding new ones.
     */
    private void setupMembershipHeader() {
        View view = requireView();
        View membershipHeaderLayout = view.findViewById(R.id.membership_header);
        membershipHeaderLayout.setOnClickListener(new OnMembershipHeaderClickListener());

        // The null check lets updateMembership call this safely when DataController no longer has
        // a membership. In that case the header keeps its previous content.
        if (membership != null) {
            MyMembershipHeaderView membershipHeaderView = view.findViewById(R.id.my_membership_header_view);
            membershipHeaderView.setMembership(membership.appendedMembership);
            membershipHeaderView.setGuestUser(SocieAuthHandler.isMeMembershipGuest());
        }

        // Display the change button when there are multiple personas to switch between
        View changeButton = view.findViewById(R.id.change_button);
        changeButton.setOnClickListener(new OnChangeButtonClickListener());
        List<Membership> memberships = DataController.getInstance().getMeMemberships();
        // The switch button appears when there is more than one persona in this community or more
        // than one community. For example, one membership in each of two communities gives a count
        // of 1 membership but 2 communities, so the button is shown.
        if (memberships.size() > 1 || SocieAuthHandler.getInstance().getCommunityCount() > 1) {
            changeButton.setVisibility(View.VISIBLE);
        } else {
            changeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set the options for this fragment
     */
    private void setupOptions() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean allUnitedApp = Util.isAppTypeAllUnited(getContext());
        // By default a profile is editable unless the user has the guest role.
        boolean membershipEditable = !SocieAuthHandler.getInstance().hasRole("guest");
        // In AllUnited apps the MEMBERS module preference, when present, replaces the guest-based
        // default. It can therefore make editing possible for a guest or impossible for a member.
        if (allUnitedApp) {
            Module module = DataController.getInstance().getModuleByType("MEMBERS");
            if (module != null && module.getPreferences() != null) {
                membershipEditable = module.getPreferences().isMembershipEditable();
            }
        }

        // Access code
        AdminOptionWidget allUnitedAccessCodeView = requireView().findViewById(R.id.access_code_option_view);
        View allUnitedAccessCodeSpacerView = requireView().findViewById(R.id.access_code_spacer_view);
        // The access code row appears only when the "accessPincode" extra is an Integer. For
        // example, 1234 is shown as the value text "1234", while a string value hides both the row
        // and its spacer.
        if (membership.getExtraFields() != null && (membership.getExtraFields().get("accessPincode") instanceof Integer)) {
            allUnitedAccessCodeView.hideIcon();
            allUnitedAccessCodeView.setTitleText(R.string.user_memberships_allunited_access_code);
            allUnitedAccessCodeView.setInfoText(getString(R.string.user_memberships_allunited_access_code_description));
            allUnitedAccessCodeView.setValueTextColor(getResources().getColor(R.color.txtPrimary));
            allUnitedAccessCodeView.setValueTextSize(22f);
            allUnitedAccessCodeView.setValueText(String.valueOf(membership.getExtraFields().get("accessPincode")));
            allUnitedAccessCodeView.hideChevron();
        } else {
            allUnitedAccessCodeView.setVisibility(View.GONE);
            allUnitedAccessCodeSpacerView.setVisibility(View.GONE);
        }

        // Financial
        MyMembershipOptionView financialWidget = requireView().findViewById(R.id.financial_option_widget);
        if (membership.getExtraFields() != null && membership.getExtraFields().containsKey("showFinancial")) {
            // The stored value is unboxed directly as a boolean. It sets the row to VISIBLE or
            // GONE, while the icon, title and listener are set up in either case.
            boolean showFinancial = (boolean) membership.getExtraFields().get("showFinancial");
            financialWidget.setVisibility(showFinancial ? View.VISIBLE : View.GONE);
            financialWidget.setIconText(R.string.fa_file_invoice);
            financialWidget.setTitleText(R.string.common_financial);
            financialWidget.setOnClickListener(new OnFinancialClickListener());

            // The open-invoice badge follows "hasOpenInvoices" only when that key exists.
            // Otherwise the badge keeps its default state.
            if (membership.getExtraFields().containsKey("hasOpenInvoices")) {
                boolean openInvoices = (boolean) membership.getExtraFields().get("hasOpenInvoices");
                financialWidget.setBadgeVisible(openInvoices);
            }
        }

        // Edit profile
        MyMembershipOptionView editProfileOptionView = requireView().findViewById(R.id.edit_profile_option_widget);
        if (membershipEditable) {
            editProfileOptionView.setIconText(R.string.fa_user_edit);
            editProfileOptionView.setTitleText(R.string.members_edit_profile);
            editProfileOptionView.hideChevron();
            editProfileOptionView.setOnClickListener(new OnEditProfileClickListener());
        } else {
            editProfileOptionView.setVisibility(View.GONE);
        }

        // Notification settings
        MyMembershipOptionView notificationsWidget = requireView().findViewById(R.id.notifications_settings_option_widget);
        if (ModuleHelper.hasModuleType("NOTIFICATIONS")) {
            notificationsWidget.setIconText(R.string.fa_bell);
            notificationsWidget.setTitleText(R.string.common_notifications_settings);
            notificationsWidget.setOnClickListener(new OnNotificationSettingsClickListener());
        } else {
            notificationsWidget.setVisibility(View.GONE);
        }

        // To app management
        MyMembershipOptionView toAppManagementWidget = requireView().findViewById(R.id.to_app_management_option_widget);
        // App management is offered only to users with the admin role.
        if (SocieAuthHandler.getInstance().hasRole("admin")) {
            toAppManagementWidget.setIconText(R.string.fa_toolbox);
            toAppManagementWidget.setTitleText(R.string.common_to_app_management);
            toAppManagementWidget.setSecondaryText(R.string.common_open_app_management_browser);
            toAppManagementWidget.setOnClickListener(new OnToAppManagementClickListener());
        } else {
            toAppManagementWidget.setVisibility(View.GONE);
        }

        // Privacy
        MyMembershipOptionView privacyWidget = requireView().findViewById(R.id.edit_privacy_option_widget);
        if (membershipEditable) {
            privacyWidget.setIconText(R.string.fa_user_shield);
            privacyWidget.setTitleText(R.string.members_edit_privacy);
            privacyWidget.setOnClickListener(new OnPrivacyClickListener());
        } else {
            privacyWidget.setVisibility(View.GONE);
        }

        // Unsubscribe
        MyMembershipOptionView unsubscribeWidget = requireView().findViewById(R.id.unsubscribe_option_widget);
        CommunityRegister communityRegister = DataController.getInstance().getCommunity().getUnregister();
        // Unsubscribing needs an enabled unregister configuration on the community and a non-guest
        // user. Removing the membership, below, is offered only to guests, so the two rows are
        // never shown together.
        if (communityRegister != null && communityRegister.isEnabled() && !SocieAuthHandler.getInstance().hasRole("guest")) {
            unsubscribeWidget.setIconText(R.string.fa_user_times);
            unsubscribeWidget.setTitleText(R.string.common_unsubscribe);
            unsubscribeWidget.setOnClickListener(new OnUnsubscribeClickListener());
        } else {
            unsubscribeWidget.setVisibility(View.GONE);
        }

        // Remove membership
        MyMembershipOptionView removeMembershipWidget = requireView().findViewById(R.id.remove_membership_option_widget);
        if (SocieAuthHandler.getInstance().hasRole("guest")) {
            removeMembershipWidget.setIconText(R.string.fa_user_times);
            removeMembershipWidget.setTitleText(R.string.user_memberships_remove_membership_dialog_title);
            removeMembershipWidget.setOnClickListener(new OnRemoveMembershipClickListener());
        } else {
            removeMembershipWidget.setVisibility(View.GONE);
        }

        // My Communities
        MyMembershipOptionView myAppsOptionView = requireView().findViewById(R.id.my_apps_option_widget);
        boolean isPremiumApp = Util.isPremiumApp(getContext());
        boolean hasMultiplePremiumCommunities = defaultPrefs.getBoolean("hasMultiplePremiumCommunities", false);
        // Shown in every non-premium app. In a premium app it is shown only when the stored flag
        // "hasMultiplePremiumCommunities" is true, and the flag defaults to false when it was
        // never written.
        if (!isPremiumApp || hasMultiplePremiumCommunities) {
            myAppsOptionView.setIconText(R.string.fa_shapes);
            myAppsOptionView.setTitleText(Util.getMyReadableAppType(getContext()));
            myAppsOptionView.setOnClickListener(view -> NavigationHelper.navigate(getContext(), R.id.my_apps_fragment));
        } else {
            myAppsOptionView.setVisibility(View.GONE);
        }

        // My account
        MyMembershipOptionView myAccountOptionView = requireView().findViewById(R.id.my_account_option_widget);
        myAccountOptionView.setIconText(R.string.fa_user_circle);
        myAccountOptionView.setTitleText(R.string.common_my_account);
        // The account email from the auth handler is shown under the row title.
        myAccountOptionView.setSecondaryText(SocieAuthHandler.getInstance().getUserEmail());
        myAccountOptionView.setOnClickListener(new OnMyAccountClickListener());
    }

    /**
     * Setup the logout button
     */
    private void setupLogoutButton() {
        TextView logoutButtonView = requireView().findViewById(R.id.logout_button);
        logoutButtonView.setOnClickListener(new OnLogoutClickListener());
    }

    /**
     * Fills the secondary texts of the notification and privacy rows from the membership's
     * preferences. It does nothing when there is no view, no membership or no preferences.
     */
    private void updateOptions() {
        if (getView() == null || membership == null) return;
        MembershipPreferences preferences = membership.getPreferences();
        if (preferences == null) return;

        // Push settings
        MyMembershipOptionView notificationsWidget = getView().findViewById(R.id.notifications_settings_option_widget);
        // The text reflects the stored push preference, not whether the notifications row itself
        // is visible.
        if (preferences.isPushEnabled()) {
            notificationsWidget.setSecondaryText(R.string.overview_notification_enabled);
        } else {
            notificationsWidget.setSecondaryText(R.string.overview_notification_disabled);
        }

        // Privacy
        MyMembershipOptionView privacyWidget = getView().findViewById(R.id.edit_privacy_option_widget);
        // A null visibility level is handled here because switching on a null enum throws a
        // NullPointerException. It clears the privacy text instead.
        if (membership.getPrivacy() == null || membership.getPrivacy().visibilityLevel == null) {
            privacyWidget.setSecondaryText(null);
        } else {
            // Each of the four listed levels maps to its own string. Any other value leaves the
            // previous text in place.
            switch (membership.getPrivacy().visibilityLevel) {
                case VISIBLE:
                    privacyWidget.setSecondaryText(R.string.user_account_profile_visible);
                    break;
                case MY_GROUPS:
                    privacyWidget.setSecondaryText(R.string.user_account_profile_my_groups);
                    break;
                case SPECIFIED_GROUPS:
                    privacyWidget.setSecondaryText(R.string.user_account_profile_specified_groups);
                    break;
                case HIDDEN:
                    privacyWidget.setSecondaryText(R.string.user_account_profile_not_visible);
                    break;
            }
        }
    }

    /**
     * Re-reads the membership and redraws the header and option texts. The set of visible rows is
     * not recomputed.
     */
    private void updateMembership() {
        membership = DataController.getInstance().getMeMembership();
        setupMembershipHeader();
        updateOptions();
    }

    /**
     * Both launchers use AuthenticationActivityResultContract, which yields whether authentication
     * succeeded. Each callback acts only on true.
     */
    private void initActivityResults() {
        editProfileLauncher = registerForActivityResult(new AuthenticationActivityResultContract(), isAuthenticated -> {
            if (isAuthenticated) {
                // Without a community no dialog is shown.
                Community community = DataController.getInstance().getCommunity();
                if (community != null) {
                    String appType = community.getAppType();
                    boolean allUnited = Util.isAppTypeAllUnited(appType);
                    boolean isChurchApp = appType.equalsIgnoreCase("CHURCH");

                    // Show edit profile dialog
                    DialogFragment editProfileDialog;
                    // The edit dialog is chosen in this order: AllUnited apps first, then church
                    // apps whose members module is not editable, then Congressus apps, and
                    // otherwise the default Socie sheet. For example, a church app with an
                    // editable members module falls through to the Socie sheet.
                    if (allUnited) {
                        editProfileDialog = BottomSheetEditMembershipAllUnited.newInstance(membership.get_id(), membership.appendedMembership.avatarLetters);
                    } else if (isChurchApp && !ModuleHelper.isMembersModuleMembershipEditable()) {
                        editProfileDialog = BottomSheetEditMembershipScipio.newInstance(membership.get_id(), membership.appendedMembership.avatarLetters);
                    } else if (Util.isAppTypeCongressus(appType)) {
                        editProfileDialog = BottomSheetEditMembershipExternal.newInstance(membership.get_id(), membership.appendedMembership.avatarLetters);
                    } else {
                        editProfileDialog = BottomSheetEditMembershipSocie.newInstance(membership.get_id(), membership.appendedMembership.avatarLetters);
                    }
                    editProfileDialog.show(getChildFragmentManager(), null);
                }
            }
        });
        privacySettingsLauncher = registerForActivityResult(new AuthenticationActivityResultContract(), isAuthenticated -> {
            if (isAuthenticated) {
                // Open privacy settings
                if (Util.isAppTypeAllUnited(getContext())) {
                    DialogFragment privacySetting = AllUnitedPrivacySettingsFragment.newInstance();
                    privacySetting.show(getChildFragmentManager(), privacySetting.getClass().getSimpleName());
                } else {
                    PrivacySettingsFragment privacySettings = new PrivacySettingsFragment();
                    privacySettings.show(getChildFragmentManager(), "PRIVACY_SETTINGS");
                }
            }
        });
    }

    //
    // Listeners
    //

    private class OnUnsubscribeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // ActTicketRegister receives the "MEMBERSHIP_UNREGISTER" type and the current
            // membership id.
            Intent intent = new Intent(getContext(), ActTicketRegister.class);
            intent.putExtra("type", "MEMBERSHIP_UNREGISTER");
            intent.putExtra("membership_id", membership.get_id());
            startActivity(intent);
        }
    }

    private class OnToAppManagementClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Util.openAppManagement(getContext());
        }
    }

    /**
     * Listener that listens for a click on the remove membership button.
     * Displays a generic bottom dialog to confirm the action.
     */
    private class OnRemoveMembershipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Builds a one-option confirmation sheet styled in red. Only its option starts the
            // removal.
            int destructiveColor = ContextCompat.getColor(getContext(), R.color.txtRed);

            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setIcon(getContext(), R.string.fa_user_times);
            bottomSheetOption.setIconTextColor(destructiveColor);
            bottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
            bottomSheetOption.setLabel(getContext(), R.string.common_remove);
            bottomSheetOption.setLabelTextColor(destructiveColor);
            bottomSheetOption.setOnClickListener(new OnConfirmRemoveMembershipClickListener());

            List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
            bottomSheetOptions.add(bottomSheetOption);

            GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
            bottomSheet.setTitle(getString(R.string.user_memberships_remove_membership_dialog_text));
            bottomSheet.setBottomSheetOptions(bottomSheetOptions);
            bottomSheet.show();
        }
    }

    /**
     * Listener that is called when the remove membership has been confirmed.
     * Will perform an API call to remove the membership.
     */
    private class OnConfirmRemoveMembershipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The finished listener is created with this fragment's context and keeps only the
            // application context, so its restart does not rely on the fragment.
            OnConfirmRemoveMembershipFinishedListener onConfirmRemoveMembershipFinishedListener = new OnConfirmRemoveMembershipFinishedListener(getContext());

            VolleyFeedLoader volleyLoad = new VolleyFeedLoader(onConfirmRemoveMembershipFinishedListener, getContext());
            // The delete request is sent first. The stored preference below is cleared right away,
            // without waiting for the response.
            volleyLoad.deleteUserMembership(membership.get_id());

            // Remove the current local membership_id when it's the same as this membership
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String currentPrefMembershipId = pref.getString("membership_id", null);

            // The ids are compared ignoring case. The stored id is null when it was never saved,
            // and then the comparison is false and nothing is removed.
            if (membership.get_id().equalsIgnoreCase(currentPrefMembershipId)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("membership_id");
                editor.apply();
            }
        }
    }

    /**
     * Listener that listens for the remove membership call to finish.
     */
    private final class OnConfirmRemoveMembershipFinishedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        /**
         * Application context, so the restart can be started after the fragment or activity is
         * gone.
         */
        private final Context appContext;

        private OnConfirmRemoveMembershipFinishedListener(Context context) {
            super(context);
            appContext = context.getApplicationContext();
        }

        @Override
        public void onResponse(Void result) {
            // The auth token is refreshed after a successful delete so that the removed membership
            // is no longer carried in it.
            SocieAuthHandler.getInstance().refreshToken(appContext);

            // Restart the application
            Intent intent = new Intent(appContext, FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.my_apps_fragment);
            intent.putExtra("membership_deleted", true);
            // CLEAR_TASK together with NEW_TASK replaces the whole task, so the user cannot
            // navigate back into the deleted membership. NEW_TASK is also needed to start an
            // activity from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * Listener that is called when the edit privacy button is clicked.
     * Will open the privacy settings bottom sheet.
     */
    private class OnPrivacyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Launching shows the authentication step first; the privacy dialog opens from the
            // launcher callback.
            privacySettingsLauncher.launch(null);
        }
    }

    /**
     * Listener that is called when the notification settings button is clicked.
     * Will open the notification settings screen.
     */
    private class OnNotificationSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
        }
    }

    /**
     * Listener that is called when the my account button is clicked.
     * Will open the my account screen.
     */
    private class OnMyAccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(getContext(), R.id.my_account_fragment);
        }
    }

    /**
     * Listener that listens for the membership header to be clicked to open the membership,
     * or to show a toast for guest users.
     */
    private class OnMembershipHeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Guests get a toast instead of opening their profile.
            if (SocieAuthHandler.getInstance().hasRole("guest")) {
                ToastHelper.showSocieToast(getContext(), R.string.members_profile_hidden);
            } else {
                MembershipHelper.openMembership(getContext(), membership.appendedMembership);
            }
        }
    }

    /**
     * Listener that is called when the financial button is clicked.
     */
    private class OnFinancialClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(getContext(), R.id.financial_fragment);
        }
    }

    /**
     * Listener that is called when the edit profile button is clicked.
     * Will perform an auth check before opening the edit profile bottom sheet.
     */
    private class OnEditProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            editProfileLauncher.launch(null);
        }
    }

    /**
     * Listener that listens for a click on the change button to display the app switcher.
     */
    private class OnChangeButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A new switcher sheet is created on every click.
            UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet = new UserAppsSwitcherBottomSheet(getContext());
            userAppsSwitcherBottomSheet.show();
        }
    }
}
