/*
 * Builds the settings screen for managing one group: option rows for membership, appearance,
 * access and module permissions, plus leave and archive buttons. updateView redraws all rows from
 * the current group whenever it runs: after the view is created, after a reload through
 * GroupResponseViewModel, and after a module setting is saved. Reloads are driven by
 * DataController flags, checked when the window regains focus or the fragment becomes the primary
 * navigation fragment. Permission pickers update the local module copy first, then patch the
 * server; the listener callbacks hide the loading view and flag the group, the "GROUPS" module
 * type and the MY_GROUPS menu item.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.GroupModulePatchInput;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;
import nl.alvinor.socie.model.modules.groups.GroupPatchInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.groups.GroupType;
import nl.alvinor.socie.model.modules.groups.GroupVisibility;
import nl.alvinor.socie.model.nested.ModulePreferencesCanAdd;
import nl.alvinor.socie.module.account.MyMembershipOptionView;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupResponseRepository;
import nl.alvinor.socie.module.groups.manage_group.viewmodels.GroupResponseViewModel;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;

public class ManageGroupFragment extends Fragment {

    /**
     * Replaced by updateContent whenever a reload returns a non-null group; click listeners read
     * this field at click time, so they see the latest copy.
     */
    private GroupResponse group;

    /**
     * Shown before each server request; hidden by the listeners on failure, and for module saves
     * also on success.
     */
    private View loadingAnimationViewGroup;

    private GroupResponseViewModel groupResponseViewModel;

    /**
     * Passing the layout to the Fragment constructor lets the default onCreateView inflate it.
     */
    public ManageGroupFragment() {
        super(R.layout.manage_group_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires a GroupResponse under the "group" argument. Until it is read here the field is
        // null, which onPrimaryNavigationFragmentChanged checks for.
        group = (GroupResponse) requireArguments().getSerializable("group");

        // Used only by loadGroup to fetch a fresh copy of the group.
        groupResponseViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(GroupResponseViewModel.class, GroupResponseRepository.class);

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        initToolbar();

        // removeObjectIdToUpdate reports whether the id was flagged and clears it; after starting
        // the reload the id is flagged again, so the flag stays set once this screen has consumed
        // it.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();

                DataController.getInstance().setObjectIdToUpdate(group._id);
            }
        });

        // First drawing uses the group passed in the arguments, before any reload.
        updateView();
        UtilAnalytics.logScreen(getContext(), "GROUP_MANAGE_SETTINGS");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Same reload check as the focus observer, but only while attached to an activity and when
        // this fragment becomes primary.
        if (getActivity() != null && isPrimaryNavigationFragment && group != null) {
            if (DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();

                DataController.getInstance().setObjectIdToUpdate(group._id);
            }
        }

        // Runs for both gaining and losing primary status, passing the flag along with the group's
        // color to the status bar helper.
        if (group != null) {
            int color = GroupHelper.getColor(getContext(), group.appendedGroup);
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, color);
        }
    }

    private void initToolbar() {
        // Does nothing once the view is gone, which can happen when updateContent runs after the
        // view is destroyed.
        if (getView() == null) {
            return;
        }

        int color = GroupHelper.getColor(getContext(), group.appendedGroup);

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, color);
        toolbar.setTitle(R.string.groups_manage_group);
    }

    private void loadGroup() {
        // Observed with the fragment as lifecycle owner; each emitted group goes to updateContent.
        groupResponseViewModel.getGroup(group._id, true).observe(this, this::updateContent);
    }

    private void updateContent(GroupResponse group) {
        // Null results are ignored, keeping the current group and the rows already drawn.
        if (group != null) {
            this.group = group;

            initToolbar();
            updateView();
        }
    }

    private void updateView() {
        // Rebuilds every row's text, listeners and visibility from the current group; since
        // setOnClickListener replaces any earlier listener, repeated calls re-bind rather than
        // stack handlers.
        if (getView() == null) {
            return;
        }

        // Without appendedGroup nothing is drawn, since nearly every row below reads from it.
        if (group.appendedGroup == null) {
            return;
        }

        // Member requests
        MyMembershipOptionView requestOptionView = requireView().findViewById(R.id.member_requests_option_view);
        requestOptionView.setIconText(R.string.fa_user_plus);
        requestOptionView.setTitleText(R.string.groups_member_requests);
        requestOptionView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group);
            NavigationHelper.navigate(getContext(), R.id.member_requests_fragment, bundle);
        });
        // A count of 1 uses the singular text; any other count, including 0, uses the plural
        // format, e.g. 3 fills the plural string with "3". The badge shows only for counts above
        // zero.
        int countLabel = GroupHelper.getOpenRequestCount(group);

        if (countLabel == 1) {
            requestOptionView.setSecondaryText(R.string.groups_open_requests_single);
        } else {
            requestOptionView.setSecondaryText(getString(R.string.groups_open_requests_many, String.valueOf(countLabel)));
        }
        requestOptionView.setBadgeVisible(countLabel > 0);

        // Outstanding invites
        MyMembershipOptionView outstandingInvitesOptionView = requireView().findViewById(R.id.outstanding_invites_option_view);
        outstandingInvitesOptionView.setIconText(R.string.fa_inbox_out);
        outstandingInvitesOptionView.setTitleText(R.string.groups_outstanding_invites);
        outstandingInvitesOptionView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group);
            NavigationHelper.navigate(getContext(), R.id.outstanding_invites_fragment, bundle);
        });
        int outstandingInvitesCount = GroupHelper.getOutstandingInvitesCount(group);

        // Same singular/plural split as requests, but this row has no badge.
        if (outstandingInvitesCount == 1) {
            outstandingInvitesOptionView.setSecondaryText(R.string.groups_outstanding_invites_single);
        } else {
            outstandingInvitesOptionView.setSecondaryText(getString(R.string.groups_outstanding_invites_many, String.valueOf(outstandingInvitesCount)));
        }

        // Members
        MyMembershipOptionView membersOptionView = requireView().findViewById(R.id.members_option_view);
        membersOptionView.setIconText(R.string.fa_users);
        membersOptionView.setTitleText(R.string.common_members);
        membersOptionView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", group);
            NavigationHelper.navigate(getContext(), R.id.manage_group_members_fragment, bundle);
        });

        // Same singular/plural split, driven by the membership count on appendedGroup.
        if (group.appendedGroup.membershipCount == 1) {
            membersOptionView.setSecondaryText(R.string.common_member_single);
        } else {
            membersOptionView.setSecondaryText(getString(R.string.common_members_many, String.valueOf(group.appendedGroup.membershipCount)));
        }

        // Name and description
        MyMembershipOptionView nameDescriptionOptionView = requireView().findViewById(R.id.name_description_option_view);
        nameDescriptionOptionView.setIconText(R.string.fa_info_circle);
        nameDescriptionOptionView.setTitleText(R.string.common_name_and_description);
        nameDescriptionOptionView.hideChevron();
        nameDescriptionOptionView.setOnClickListener(v -> NameDescriptionFragment.newInstance(group)
                .show(getChildFragmentManager(), "NAME_DESCRIPTION"));

        // Circle groups that have a non-empty feed_id hide this row; every other group shows it.
        if (group.appendedGroup.type == GroupType.CIRCLE && !TextUtils.isEmpty(group.feed_id)) {
            nameDescriptionOptionView.setVisibility(View.GONE);
        } else {
            nameDescriptionOptionView.setVisibility(View.VISIBLE);
        }

        // Group color
        MyMembershipOptionView colorOptionView = requireView().findViewById(R.id.group_color_option_view);
        colorOptionView.setIconText(R.string.fa_palette);
        colorOptionView.setTitleText(R.string.groups_group_color);
        colorOptionView.hideChevron();
        colorOptionView.setOnClickListener(v -> ManageGroupColorFragment.newInstance(group.appendedGroup)
                .show(getChildFragmentManager(), "MANAGE_GROUP_COLOR"));

        // Group image
        MyMembershipOptionView imageOptionView = requireView().findViewById(R.id.group_image_option_view);
        imageOptionView.setIconText(R.string.fa_image);
        imageOptionView.setTitleText(R.string.groups_group_image);
        imageOptionView.hideChevron();
        imageOptionView.setOnClickListener(v -> ManageGroupImageFragment.newInstance(group.appendedGroup)
                .show(getChildFragmentManager(), "MANAGE_GROUP_IMAGE"));

        // Team groups hide the image row.
        if (group.appendedGroup.type == GroupType.TEAM) {
            imageOptionView.setVisibility(View.GONE);
        } else {
            colorOptionView.setVisibility(View.VISIBLE);
        }

        // Access and visibility
        MyMembershipOptionView accessAndVisibilityOptionView = requireView().findViewById(R.id.access_visibility_option_view);
        accessAndVisibilityOptionView.setIconText(R.string.fa_shield_alt);
        accessAndVisibilityOptionView.setTitleText(R.string.groups_access_and_visibility);
        accessAndVisibilityOptionView.hideChevron();
        accessAndVisibilityOptionView.setOnClickListener(v -> AccessVisibilityFragment.newInstance(group)
                .show(getChildFragmentManager(), "ACCESS_VISIBILITY"));

        // canJoin takes precedence over visibility: a joinable group always gets the public
        // subtitle; otherwise HIDDEN picks the hidden subtitle and any other visibility the
        // visible one.
        if (group.appendedGroup.canJoin) {
            accessAndVisibilityOptionView.setSecondaryText(R.string.groups_privacy_subtitle_public);
        } else if (group.appendedGroup.visibility == GroupVisibility.HIDDEN) {
            accessAndVisibilityOptionView.setSecondaryText(R.string.groups_privacy_subtitle_private_hidden);
        } else {
            accessAndVisibilityOptionView.setSecondaryText(R.string.groups_privacy_subtitle_private_visible);
        }

        // Who can add posts
        GroupModuleResponse momentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);

        MyMembershipOptionView whoCanAddPostsOptionView = requireView().findViewById(R.id.group_add_posts_option_view);
        whoCanAddPostsOptionView.setIconText(R.string.fa_pen_to_square);
        whoCanAddPostsOptionView.setTitleText(R.string.common_who_can_add_posts);
        whoCanAddPostsOptionView.hideChevron();
        whoCanAddPostsOptionView.setOnClickListener(v -> {
            List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
            options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_everyone), null, null));
            options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_group_admins), null, null));

            DialogOptionPicker dialog = new DialogOptionPicker(requireContext(), options);
            dialog.setTitle(R.string.common_who_can_add_posts);
            // Group admins (index 1) is preselected only for a non-null value other than EVERYONE;
            // a null module, preferences or value preselects Everyone.
            dialog.setSelectedIndex((momentsModule != null && momentsModule.preferences != null && momentsModule.preferences.canAdd != null && momentsModule.preferences.canAdd != ModulePreferencesCanAdd.EVERYONE) ? 1 : 0);
            dialog.setOnSubmitListener(false, selectedIndex -> {
                loadingAnimationViewGroup.setVisibility(View.VISIBLE);

                GroupModulePatchInput input = new GroupModulePatchInput();

                // Index 0 maps to EVERYONE and 1 to GROUP_ADMINS; only canAddPosts is set on this
                // patch.
                if (selectedIndex == 0) {
                    input.canAddPosts = ModulePreferencesCanAdd.EVERYONE;
                } else if (selectedIndex == 1) {
                    input.canAddPosts = ModulePreferencesCanAdd.GROUP_ADMINS;
                }

                // The local module is changed before the request so updateView in
                // OnGroupModuleSavedListener shows the new choice without refetching;
                // momentsModule is the instance captured when this row was last bound.
                if (momentsModule != null && momentsModule.preferences != null) {
                    momentsModule.preferences.canAdd = input.canAddPosts;
                }

                VolleyFeedLoader provider = new VolleyFeedLoader(new OnGroupModuleSavedListener(), getContext());
                provider.patchGroupModule(group._id, input);
            });
            dialog.show();
        });

        // Subtitle uses the same test as the preselection, so the row and the dialog agree.
        if (momentsModule != null && momentsModule.preferences != null && momentsModule.preferences.canAdd != null && momentsModule.preferences.canAdd != ModulePreferencesCanAdd.EVERYONE) {
            whoCanAddPostsOptionView.setSecondaryText(R.string.common_group_admins);
        } else {
            whoCanAddPostsOptionView.setSecondaryText(R.string.common_everyone);
        }

        // Post commenting
        MyMembershipOptionView postCommentingOptionView = requireView().findViewById(R.id.group_comment_option_view);
        postCommentingOptionView.setIconText(R.string.fa_comments);
        postCommentingOptionView.setTitleText(R.string.common_can_comment_posts);
        postCommentingOptionView.hideChevron();

        postCommentingOptionView.setOnClickListener(v -> {
            List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
            options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_enabled), null, null));
            options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_disabled), null, null));

            DialogOptionPicker dialog = new DialogOptionPicker(requireContext(), options);
            dialog.setTitle(R.string.common_can_comment_posts);
            // Disabled is preselected only when canComment is explicitly false; null counts as
            // enabled.
            dialog.setSelectedIndex((momentsModule != null && momentsModule.preferences != null && momentsModule.preferences.canComment != null && !momentsModule.preferences.canComment) ? 1 : 0);
            dialog.setOnSubmitListener(false, selectedIndex -> {
                loadingAnimationViewGroup.setVisibility(View.VISIBLE);

                GroupModulePatchInput input = new GroupModulePatchInput();

                // Index 0 enables comments; any other index disables them.
                if (selectedIndex == 0) {
                    input.canComment = true;
                } else {
                    input.canComment = false;
                }

                // Local preference updated before the request, as for posts, so the saved-listener
                // redraw shows the new value.
                if (momentsModule != null && momentsModule.preferences != null) {
                    momentsModule.preferences.canComment = input.canComment;
                }

                VolleyFeedLoader provider = new VolleyFeedLoader(new OnGroupModuleSavedListener(), getContext());
                provider.patchGroupModule(group._id, input);
            });
            dialog.show();
        });

        if (momentsModule != null && momentsModule.preferences != null && momentsModule.preferences.canComment != null && !momentsModule.preferences.canComment) {
            postCommentingOptionView.setSecondaryText(R.string.common_disabled);
        } else {
            postCommentingOptionView.setSecondaryText(R.string.common_enabled);
        }

        // Who can add events
        String addEventsString = getString(Util.getEventString(getContext(), R.string.common_can_add_events, R.string.common_can_add_events_scipio));

        // May be null like the moments module; all uses below check for it.
        GroupModuleResponse eventsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.EVENTS);

        MyMembershipOptionView whoCanAddEventsOptionView = requireView().findViewById(R.id.group_add_events_option_view);
        whoCanAddEventsOptionView.setIconText(R.string.fa_calendar_plus);
        whoCanAddEventsOptionView.setTitleText(addEventsString);
        whoCanAddEventsOptionView.hideChevron();
        whoCanAddEventsOptionView.setOnClickListener(v -> {
            List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
            options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_everyone), null, null));
            options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_group_admins), null, null));

            DialogOptionPicker dialog = new DialogOptionPicker(requireContext(), options);
            dialog.setTitleText(addEventsString);
            // Same index rule as posts, read from the events module's canAdd.
            dialog.setSelectedIndex((eventsModule != null && eventsModule.preferences != null && eventsModule.preferences.canAdd != null && eventsModule.preferences.canAdd != ModulePreferencesCanAdd.EVERYONE) ? 1 : 0);
            dialog.setOnSubmitListener(false, selectedIndex -> {
                loadingAnimationViewGroup.setVisibility(View.VISIBLE);

                GroupModulePatchInput input = new GroupModulePatchInput();

                // Same mapping as posts, written to canAddEvents and mirrored into the events
                // module's local canAdd.
                if (selectedIndex == 0) {
                    input.canAddEvents = ModulePreferencesCanAdd.EVERYONE;
                } else if (selectedIndex == 1) {
                    input.canAddEvents = ModulePreferencesCanAdd.GROUP_ADMINS;
                }

                if (eventsModule != null && eventsModule.preferences != null) {
                    eventsModule.preferences.canAdd = input.canAddEvents;
                }

                VolleyFeedLoader provider = new VolleyFeedLoader(new OnGroupModuleSavedListener(), getContext());
                provider.patchGroupModule(group._id, input);
            });
            dialog.show();
        });

        if (eventsModule != null && eventsModule.preferences != null && eventsModule.preferences.canAdd != null && eventsModule.preferences.canAdd != ModulePreferencesCanAdd.EVERYONE) {
            whoCanAddEventsOptionView.setSecondaryText(R.string.common_group_admins);
        } else {
            whoCanAddEventsOptionView.setSecondaryText(R.string.common_everyone);
        }

        // My notification settings
        MyMembershipOptionView notificationSettingsOptionView = requireView().findViewById(R.id.notifications_settings_option_view);
        notificationSettingsOptionView.setIconText(R.string.fa_bell);
        notificationSettingsOptionView.setTitleText(R.string.common_notifications_settings);
        notificationSettingsOptionView.setOnClickListener(v -> {
            Bundle fragmentArguments = new Bundle();
            // This screen receives only appendedGroup, unlike the member screens above, which get
            // the whole GroupResponse.
            fragmentArguments.putSerializable("group", group.appendedGroup);

            NavigationHelper.navigate(getContext(), R.id.group_notification_settings_fragment, fragmentArguments);
        });

        // Icons use the group color when it is dark; a light color is replaced by the fixed
        // btnPrimaryBlue.
        int color = GroupHelper.getColor(getContext(), group.appendedGroup);

        if (!ColorHelper.isDarkColor(color)) {
            color = ContextCompat.getColor(requireContext(), R.color.btnPrimaryBlue);
        }

        requestOptionView.setIconTextColor(color);
        outstandingInvitesOptionView.setIconTextColor(color);
        membersOptionView.setIconTextColor(color);
        nameDescriptionOptionView.setIconTextColor(color);
        colorOptionView.setIconTextColor(color);
        imageOptionView.setIconTextColor(color);
        accessAndVisibilityOptionView.setIconTextColor(color);
        whoCanAddPostsOptionView.setIconTextColor(color);
        postCommentingOptionView.setIconTextColor(color);
        whoCanAddEventsOptionView.setIconTextColor(color);
        notificationSettingsOptionView.setIconTextColor(color);

        // Leave group
        View leaveGroupButton = requireView().findViewById(R.id.leave_group_button);
        // The callback passed to leaveGroup navigates up from this screen after leaving.
        leaveGroupButton.setOnClickListener(v -> GroupHelper.leaveGroup(getContext(), group, () -> NavigationHelper.navigateUp(getContext())));

        if (group.appendedGroup.canLeave) {
            leaveGroupButton.setVisibility(View.VISIBLE);
        } else {
            leaveGroupButton.setVisibility(View.GONE);
        }

        // Archive group
        View archiveGroupButton = requireView().findViewById(R.id.archive_group_button);

        // Archived groups hide the review section, outstanding invites, the settings section and
        // the archive button. Team groups hide the same except the settings section. Only
        // remaining groups get a visible archive button, and its click listener is set only in
        // that branch.
        if (group.appendedGroup.state == DocumentState.ARCHIVED) {
            requireView().findViewById(R.id.to_review_view_group).setVisibility(View.GONE);
            outstandingInvitesOptionView.setVisibility(View.GONE);
            requireView().findViewById(R.id.group_settings_view_group).setVisibility(View.GONE);
            archiveGroupButton.setVisibility(View.GONE);
        } else if (group.appendedGroup.type == GroupType.TEAM) {
            requireView().findViewById(R.id.to_review_view_group).setVisibility(View.GONE);
            outstandingInvitesOptionView.setVisibility(View.GONE);
            archiveGroupButton.setVisibility(View.GONE);
        } else {
            archiveGroupButton.setVisibility(View.VISIBLE);
            archiveGroupButton.setOnClickListener(v -> {
                int deleteColor = ContextCompat.getColor(requireContext(), R.color.txtRed);
                GenericBottomSheet dialog = new GenericBottomSheet(requireContext());

                BottomSheetOption option = new BottomSheetOption();
                option.setIcon(requireContext(), R.string.fa_archive);
                option.setLabel(requireContext(), R.string.groups_archive_group);
                option.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
                option.setIconTextColor(deleteColor);
                option.setLabelTextColor(deleteColor);
                // Closes the sheet before starting the request so only the loading view remains on
                // screen.
                option.setOnClickListener(view -> {
                    dialog.dismiss();
                    loadingAnimationViewGroup.setVisibility(View.VISIBLE);

                    GroupPatchInput groupPatchInput = new GroupPatchInput();
                    // Only state is set on this patch, moving the group to ARCHIVED.
                    groupPatchInput.state = DocumentState.ARCHIVED;

                    VolleyFeedLoader provider = new VolleyFeedLoader(new OnGroupArchivedListener(), getContext());
                    provider.patchGroup(group._id, groupPatchInput);
                });

                List<BottomSheetOption> options = new ArrayList<>();
                options.add(option);

                dialog.setTitle(R.string.groups_archive_group_title);
                dialog.setSubtitleText(R.string.groups_archive_group_message);
                dialog.setBottomSheetOptions(options);
                dialog.show();
            });
        }
    }

    /**
     * Inner and non-static so it can read group and the loading view when the response arrives.
     */
    private class OnGroupArchivedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void data) {
            // On success the screen is left instead of redrawn, and the flags make group lists and
            // the MY_GROUPS menu item reload.
            NavigationHelper.navigateUp(getContext());
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The base listener handles the failure first; the loading view is then hidden so the
            // screen accepts input again.
            super.onRequestFailed(statusCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all three permission pickers; each creates a new instance per request.
     */
    private class OnGroupModuleSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void data) {
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            // Redraws from the locally updated module preferences rather than refetching the
            // group.
            updateView();
            loadingAnimationViewGroup.setVisibility(View.GONE);
            // Flags the group, the GROUPS module type and the MY_GROUPS menu item so screens
            // checking these flags reload.
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // On failure only the loading view is hidden; the preference already written to the
            // local module stays as chosen.
            super.onRequestFailed(statusCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
