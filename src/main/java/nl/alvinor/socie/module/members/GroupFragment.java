/*
 * Shows the detail screen for one group. It starts from a group passed in the fragment arguments,
 * fetches the full group through GroupResponseViewModel, and redraws the toolbar, avatar, texts,
 * banners, admin and member lists and join/leave buttons from each response in updateContents. All
 * of these read the shared group field, which onResponse replaces on every load. Join,
 * request-access, cancel-request and decline-invite actions post through VolleyFeedLoader, and
 * their listeners call loadGroup so the screen follows the server state. A reload also runs when
 * the window regains focus or the fragment becomes primary, if DataController reports this group's
 * id as queued for update.
 */
package nl.alvinor.socie.module.members;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupNonMembersStatus;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.groups.GroupVisibility;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.groups.GroupsViewHelper;
import nl.alvinor.socie.module.groups.group_timeline.GroupArchivedView;
import nl.alvinor.socie.module.groups.group_timeline.ManageGroupToolbarView;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupResponseRepository;
import nl.alvinor.socie.module.groups.manage_group.viewmodels.GroupResponseViewModel;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.text.IconTextView;

public class GroupFragment extends Fragment {

    /**
     * Group being shown. It may start as only an id plus appendedGroup from the arguments, is
     * replaced by each loaded response, and can become null after a load.
     */
    private GroupResponse group;

    /**
     * Read from the "show_details" argument, true when absent; when false, the avatar and archived
     * banner stay hidden.
     */
    private boolean showDetails;

    /**
     * Makes logScreen report the screen at most once per fragment instance, although
     * updateContents runs on every load.
     */
    private boolean loggedScreen;

    // Views

    private SimpleDraweeView image;

    private TextView nameText;

    private TextView aboutText;

    private View groupJoinButton;

    private View loadingAnimationContainer;

    /**
     * Holds only the admin memberships that updateAdmins filters out of the group.
     */
    private final AdapterGroupMemberships adminsAdapter = new AdapterGroupMemberships(2);

    /**
     * Receives the whole membership array in onResponse, so admins appear here as well.
     */
    private final AdapterGroupMemberships groupMembershipsAdapter = new AdapterGroupMemberships();

    private TextView membersCountText;

    private TextView membersSearchBtn;

    private TextView noMembersText;

    private RecyclerView membersRecyclerView;

    private View groupLeaveButton;

    private GroupResponseViewModel groupResponseViewModel;

    /**
     * The Fragment base inflates group_fragment; views are looked up afterwards in onViewCreated.
     */
    public GroupFragment() {
        super(R.layout.group_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Accepts either a full GroupResponse or a bare AppendedGroup. The latter is wrapped in a
        // new GroupResponse with its _id copied, which gives loadGroup enough to fetch the rest.
        if (getArguments() != null) {
            Serializable s = getArguments().getSerializable("group");
            if (s instanceof GroupResponse) {
                group = (GroupResponse) s;
            } else if (s instanceof AppendedGroup) {
                group = new GroupResponse();
                group.appendedGroup = (AppendedGroup) s;
                group._id = group.appendedGroup._id;
            }
            showDetails = getArguments().getBoolean("show_details", true);
        }

        // Without an id nothing can be fetched, so the screen closes with an error before any view
        // is bound.
        if (group == null || group._id == null) {
            NavigationHelper.navigateUp(getContext());
            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.members_group_hidden);
            return;
        }

        image = requireView().findViewById(R.id.image);
        nameText = requireView().findViewById(R.id.name_text);
        aboutText = requireView().findViewById(R.id.about_text);
        groupJoinButton = requireView().findViewById(R.id.group_join_button);
        membersCountText = requireView().findViewById(R.id.members_count_text);
        membersSearchBtn = requireView().findViewById(R.id.members_search_btn);
        noMembersText = requireView().findViewById(R.id.no_members_text);
        membersRecyclerView = requireView().findViewById(R.id.members_recycler_view);
        groupLeaveButton = requireView().findViewById(R.id.group_leave_button);
        loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_view_group);

        // Must be assigned before loadGroup below, which uses it.
        groupResponseViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(GroupResponseViewModel.class, GroupResponseRepository.class);

        // Views and adapters are set up before loadGroup so that the response callback has
        // something to write into.
        updateToolbar();
        setupGroupJoinButton();
        initAdmins();
        setupMembers();
        setupGroupLeaveButton();
        loadGroup();

        // Reloads on regained focus only when removeObjectIdToUpdate returns true for this group's
        // id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (group != null && DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();
            }
        });
    }

    /**
     * When this fragment becomes primary and the group id was queued for update, it reloads. In
     * both directions it passes the group colour and the primary flag to ToolbarHelper for the
     * status bar.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        if (group != null) {
            if (getActivity() != null && isPrimaryNavigationFragment && DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();
            }
            int color = GroupHelper.getColor(getContext(), group.appendedGroup);
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, color);
        }
    }

    /**
     * Returns early when the view is gone or only the bare id from the arguments is known, because
     * most update methods read group.appendedGroup.
     */
    private void updateContents() {
        if (getView() == null || group == null || group.appendedGroup == null) {
            return;
        }
        updateToolbar();
        updateImage();
        updateName();
        updateCanJoinMembershipCount();
        updateAbout();
        updateYouAreInvited();
        updateCancelRequestButton();
        updateInteractive();
        updateArchived();
        updateAccessVisibility();
        updateGroupJoinButton();
        updateAdmins();
        updateMembers();
        updateGroupLeaveButton();
        logScreen();
    }

    public void loadGroup() {
        if (getContext() == null || group == null) {
            return;
        }

        // Observes with this fragment as lifecycle owner; each emitted GroupResponse goes to
        // onResponse.
        groupResponseViewModel.getGroup(group._id, true).observe(this, this::onResponse);
    }

    private void onResponse(GroupResponse response) {
        if (getContext() == null) {
            return;
        }

        // Replaces the shared group before anything is redrawn; a null response means the group
        // can no longer be seen.
        this.group = response;

        if (group == null) {
            // this group is now hidden, go back to members
            ToastHelper.showSocieToast(getContext(), R.string.members_group_hidden);
            NavigationHelper.navigateUp(getContext());
            return;
        }

        updateContents();

        if (group != null) {
            groupMembershipsAdapter.setGroupMemberships(group.groupMemberships);
        }

        // Hides the overlay that the join button shows, and also the one covering the first load.
        loadingAnimationContainer.setVisibility(View.GONE);

        // Groups that show a timeline are redirected unless the caller set
        // "disable_timeline_check": this screen is popped and GroupHelper opens the group instead.
        if (getArguments() != null && !getArguments().getBoolean("disable_timeline_check", false)) {
            if (group != null && group.appendedGroup != null && group.appendedGroup.showTimeline) {
                NavigationHelper.navigateUp(getContext());
                GroupHelper.openGroup(getContext(), group.appendedGroup);
            }
        }
    }

    /**
     * Colour and title need appendedGroup, so they are skipped while only the bare group from the
     * arguments is known.
     */
    private void updateToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        if (group != null && group.appendedGroup != null) {
            ToolbarHelper.init(toolbar, GroupHelper.getColor(getContext(), group.appendedGroup));
            toolbar.setTitle(GroupHelper.getName(getContext(), group.appendedGroup));
        }

        ManageGroupToolbarView manageGroupToolbarView = requireView().findViewById(R.id.manage_group_toolbar_view);
        manageGroupToolbarView.setGroup(group);

        // The manage toolbar is shown only to admins of groups that do not use a timeline.
        if (GroupHelper.isCurrentUserAdmin(group) && !group.appendedGroup.showTimeline) {
            manageGroupToolbarView.setVisibility(View.VISIBLE);
        } else {
            manageGroupToolbarView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts hidden and is shown only when there is an avatar URL and show_details is on. A tap
     * opens the URL in MediaViewerFragment through the child fragment manager.
     */
    private void updateImage() {
        image.setVisibility(View.GONE);
        String avatarUrl = GroupHelper.getAvatarUrl(requireContext(), group, false);

        if (!TextUtils.isEmpty(avatarUrl) && showDetails) {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(avatarUrl);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        MediaViewerFragment
                                .newInstance(avatarUrl)
                                .show(getChildFragmentManager(), "MEDIA_VIEWER");
                    }
                }
            });
        }
    }

    private void updateName() {
        if (group != null) {
            nameText.setText(GroupHelper.getName(getContext(), group.appendedGroup));
        }
    }

    private void updateCanJoinMembershipCount() {
        if (group != null) {
            TextView canJoinMembershipCountTextView = requireView().findViewById(R.id.can_join_membership_count_text_view);
            canJoinMembershipCountTextView.setText(GroupsViewHelper.getCanJoinMembershipCountText(getContext(), group.appendedGroup));
        }
    }

    /**
     * Hidden first so that an empty or missing about text leaves no stale content; non-empty text
     * is set with links made clickable.
     */
    private void updateAbout() {
        aboutText.setVisibility(View.GONE);

        if (group == null) {
            return;
        }

        String about = group.about;

        if (!TextUtils.isEmpty(about)) {
            aboutText.setVisibility(View.VISIBLE);
            TextViewHelper.setLinkifiedText(aboutText, about);
        }
    }

    private void updateArchived() {
        GroupArchivedView groupArchivedView = requireView().findViewById(R.id.group_archived_view);
        // The archived banner appears only for archived groups and only when show_details is on.
        if (group != null && group.appendedGroup.state == DocumentState.ARCHIVED && showDetails) {
            groupArchivedView.setGroup(group);
            groupArchivedView.setVisibility(View.VISIBLE);
        } else {
            groupArchivedView.setVisibility(View.GONE);
        }
    }

    private void updateAccessVisibility() {
        IconTextView accessView = requireView().findViewById(R.id.access_view);
        IconTextView visibilityView = requireView().findViewById(R.id.visibility_view);

        // Open groups (canJoin) show the public-access row and hide the visibility row. Closed
        // groups show the private row plus a row saying whether the group is hidden or visible.
        if (group != null && group.appendedGroup.canJoin) {
            accessView.setIconText(R.string.fa_globe_europe);
            accessView.setTitleText(R.string.common_public_access);
            accessView.setDescriptionText(R.string.groups_public_access_description);

            visibilityView.setVisibility(View.GONE);
        } else {
            accessView.setIconText(R.string.fa_lock);
            accessView.setTitleText(R.string.common_private_access);
            accessView.setDescriptionText(R.string.groups_private_access_description);

            visibilityView.setVisibility(View.VISIBLE);
        }

        if (group != null && group.appendedGroup.visibility == GroupVisibility.HIDDEN) {
            visibilityView.setIconText(R.string.fa_eye_slash);
            visibilityView.setTitleText(R.string.common_hidden);
            visibilityView.setDescriptionText(R.string.groups_hidden_description);
        } else {
            visibilityView.setIconText(R.string.fa_eye);
            visibilityView.setTitleText(R.string.common_visible);
            visibilityView.setDescriptionText(R.string.groups_visible_description);
        }
    }

    /**
     * Called once from onViewCreated; later loads only swap the adapter data.
     */
    private void setupMembers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        membersRecyclerView.setLayoutManager(layoutManager);

        SocieDividerDecoration itemDecoration = new SocieDividerDecoration(getContext());
        membersRecyclerView.addItemDecoration(itemDecoration);

        membersRecyclerView.setAdapter(groupMembershipsAdapter);
    }

    /**
     * Starts with the empty-state text shown and the list hidden, and swaps them only when there
     * is at least one membership. With 7 memberships the header reads the count 7 and search
     * appears; with 6 there is a count but no search; with 0 the plain members title and the "has
     * no members" text remain.
     */
    private void updateMembers() {
        if (getContext() == null) {
            return;
        }

        membersRecyclerView.setVisibility(View.GONE);
        noMembersText.setVisibility(View.VISIBLE);

        if (group != null) {
            noMembersText.setText(getString(R.string.common_has_no_members, GroupHelper.getName(getContext(), group.appendedGroup)));

            int totalNumber = group.groupMemberships.length;
            if (totalNumber > 0) {
                membersCountText.setText(getString(R.string.common_members_count, String.valueOf(totalNumber)));
            } else {
                membersCountText.setText(R.string.common_members);
            }

            membersSearchBtn.setVisibility(View.GONE);
            // The search button only appears above six members; below that the full list is short
            // enough to scan.
            if (totalNumber > 6) {
                membersSearchBtn.setVisibility(View.VISIBLE);
                membersSearchBtn.setOnClickListener(this::onSearchClick);
            }

            if (totalNumber == 0) {
                return;
            }

            noMembersText.setVisibility(View.GONE);
            membersRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the current group, serialized, to the member search screen under the same "group" key
     * this fragment reads.
     */
    private void onSearchClick(View v) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("group", group);
        NavigationHelper.navigate(this, R.id.search_group_members_fragment, arguments, NavigationHelper.getAnimationFadeOptions());
    }

    private void setupGroupJoinButton() {
        // One button serves two actions. For a closed group the user is not invited to, it posts
        // an access request; for an open group or an invited user, it posts a membership. The
        // overlay shown here is hidden again by the response listener.
        groupJoinButton.setOnClickListener(view -> {
            loadingAnimationContainer.setVisibility(View.VISIBLE);

            if (group == null) {
                return;
            }

            Membership membership = DataController.getInstance().getMeMembership();
            if (membership != null) {
                if (!group.appendedGroup.canJoin && GroupHelper.getCurrentNonMemberStatus(group) != GroupNonMembersStatus.INVITED) {
                    VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnRequestedAccessListener(), getContext());
                    feedLoader.postRequestAccess(group._id, membership.get_id());

                    UtilAnalytics.logEvent(getContext(), "GROUP_REQUESTED_ACCESS");
                } else {
                    VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnBecameMemberListener(), getContext());
                    feedLoader.postGroupMembership(group._id, membership.get_id());
                }
            }
        });
    }

    private void updateGroupJoinButton() {
        groupJoinButton.setVisibility(View.GONE);

        // Shown only to non-members of a group that is not archived, who are invited or may join
        // or request access, and who have not already requested access. A closed group with
        // canRequestAccess and status REQUESTED_ACCESS hides it; updateCancelRequestButton then
        // shows the cancel button instead.
        if (!GroupHelper.isCurrentMembershipInGroup(group) && (
                GroupHelper.getCurrentNonMemberStatus(group) == GroupNonMembersStatus.INVITED || group.appendedGroup.canJoin || group.appendedGroup.canRequestAccess)
                && group.appendedGroup.state != DocumentState.ARCHIVED
                && GroupHelper.getCurrentNonMemberStatus(group) != GroupNonMembersStatus.REQUESTED_ACCESS) {
            groupJoinButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupGroupLeaveButton() {
        // loadGroup is handed to GroupHelper.leaveGroup as the callback, so the screen is
        // refreshed after leaving.
        groupLeaveButton.setOnClickListener(v -> GroupHelper.leaveGroup(getContext(), group, this::loadGroup));
    }

    private void updateGroupLeaveButton() {
        groupLeaveButton.setVisibility(View.GONE);

        // Shown only to current members of a group that allows leaving.
        if (group != null && group.appendedGroup.canLeave && GroupHelper.isCurrentMembershipInGroup(group)) {
            groupLeaveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once from onViewCreated; updateAdmins only feeds new data to adminsAdapter.
     */
    private void initAdmins() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());

        SocieDividerDecoration itemDecoration = new SocieDividerDecoration(getContext());

        RecyclerView adminsRecyclerView = requireView().findViewById(R.id.admins_recycler_view);
        adminsRecyclerView.setLayoutManager(layoutManager);
        adminsRecyclerView.setAdapter(adminsAdapter);
        adminsRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Collects memberships whose role is "admin" in any letter case, skipping null entries.
     */
    private void updateAdmins() {
        Collection<GroupMembershipResponse> admins = new ArrayList<>();

        if (group.groupMemberships != null) {
            for (GroupMembershipResponse membership : group.groupMemberships) {
                if (membership != null && "admin".equalsIgnoreCase(membership.role)) {
                    admins.add(membership);
                }
            }
        }

        View adminsView = requireView().findViewById(R.id.admins_view_group);

        // Hidden when there are no admins, or when the user is not a member, the group is not open
        // and there is no invite. In those cases outsiders of a closed group do not see its
        // admins.
        if (admins.isEmpty() || (!GroupHelper.isCurrentMembershipInGroup(group) && !group.appendedGroup.canJoin && GroupHelper.getCurrentNonMemberStatus(group) != GroupNonMembersStatus.INVITED)) {
            adminsView.setVisibility(View.GONE);
        } else {
            adminsView.setVisibility(View.VISIBLE);

            TextView adminCountTextView = requireView().findViewById(R.id.admins_count_text_view);
            // The admins count reflects the filtered list, for example 2 admins among 10
            // memberships.
            adminCountTextView.setText(getString(R.string.common_admins_count, String.valueOf(admins.size())));

            adminsAdapter.setGroupMemberships(admins);
        }
    }

    private void updateYouAreInvited() {
        Membership membership = DataController.getInstance().getMeMembership();

        View youAreInvitedView = requireView().findViewById(R.id.you_are_invited_view_group);
        View declineBtn = requireView().findViewById(R.id.decline_invite_button);

        // The invite banner and decline button appear only when the user's membership is invited
        // to a group that is not archived.
        if (membership == null || !GroupHelper.isMembershipInvited(group, membership.get_id()) || group == null || group.appendedGroup.state == DocumentState.ARCHIVED) {
            youAreInvitedView.setVisibility(View.GONE);
            declineBtn.setVisibility(View.GONE);
        } else {
            youAreInvitedView.setVisibility(View.VISIBLE);

            IconTextView youAreInvitedIconTextView = requireView().findViewById(R.id.you_are_invited_view);
            youAreInvitedIconTextView.setIconText(R.string.fa_star);
            youAreInvitedIconTextView.setIconBackgroundColor(ContextCompat.getColor(requireContext(), R.color.btnPrimaryYellow));
            youAreInvitedIconTextView.setTitleText(R.string.groups_you_are_invited);
            // Tells the user to tap the button labelled with common_become_member, which is the
            // join button shown for invited users.
            youAreInvitedIconTextView.setDescriptionText(getString(R.string.groups_tap_accept_invite, getString(R.string.common_become_member)));

            declineBtn.setVisibility(View.VISIBLE);
            // Declining deletes the invite for this membership; the listener then reloads so the
            // banner disappears.
            declineBtn.setOnClickListener(view -> {
                VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnInviteCancelledListener(), getContext());
                feedLoader.deleteGroupInvite(group._id, membership.get_id());

                UtilAnalytics.logEvent(getContext(), "GROUP_INVITE_REFUSED");
            });
        }
    }

    private void updateInteractive() {
        IconTextView interactiveIconTextView = requireView().findViewById(R.id.interactive_view);

        // The interactive row is shown only when the group has a MOMENTS module.
        if (group != null && GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS) != null) {
            interactiveIconTextView.setIconText(R.string.fa_comments);
            interactiveIconTextView.setTitleText(R.string.groups_interactive_title);
            interactiveIconTextView.setDescriptionText(R.string.groups_interactive_subtitle);
            interactiveIconTextView.setVisibility(View.VISIBLE);
        } else {
            interactiveIconTextView.setVisibility(View.GONE);
        }
    }

    private void updateCancelRequestButton() {
        View cancelRequestBtn = requireView().findViewById(R.id.cancel_request_button);
        cancelRequestBtn.setVisibility(View.GONE);

        // Shown only while the user's access request is pending. Cancelling deletes the request
        // and reloads.
        if (GroupHelper.getCurrentNonMemberStatus(group) == GroupNonMembersStatus.REQUESTED_ACCESS) {
            cancelRequestBtn.setVisibility(View.VISIBLE);
            cancelRequestBtn.setOnClickListener(view -> {
                VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnRequestCancelledListener(), getContext());
                feedLoader.deleteGroupRequest(group._id);

                UtilAnalytics.logEvent(getContext(), "GROUP_ACCESS_REQUEST_CANCELLED");
            });
        }
    }

    private void logScreen() {
        if (!loggedScreen && group != null && group.appendedGroup.type != null) {
            String screenName = "GROUP";
            // Types other than CIRCLE, TEAM or DISTRICT keep the name "GROUP"; a null type skips
            // logging.
            switch (group.appendedGroup.type) {
                case CIRCLE:
                    screenName = "CIRCLE";
                    break;
                case TEAM:
                    screenName = "TEAM";
                    break;
                case DISTRICT:
                    screenName = "DISTRICT";
                    break;
            }
            UtilAnalytics.logScreen(requireContext(), screenName, "group_id", group._id);
        }
        // Set after the first call whichever branch ran, so later updateContents calls skip
        // logging.
        loggedScreen = true;
    }

    /**
     * Each of these response listeners calls loadGroup, so the membership, invite or request
     * change shows up on screen.
     */
    private class OnInviteCancelledListener extends SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void object) {
            loadGroup();
        }
    }

    /**
     * Also hides the loading overlay after the request is withdrawn.
     */
    private class OnRequestCancelledListener extends SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void object) {
            loadGroup();
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * After joining, confirms with a toast and logs the event with the group id, then hides the
     * overlay shown by the join button.
     */
    private class OnBecameMemberListener extends SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void object) {
            loadGroup();

            ToastHelper.showSocieToast(getContext(), R.string.common_joined_group, R.string.fa_check);
            UtilAnalytics.logEvent(getContext(), "GROUP_JOINED", "group_id", group._id);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads so the cancel-request button replaces the join button, then hides the overlay.
     */
    private class OnRequestedAccessListener extends SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void object) {
            loadGroup();
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }
}
