/*
 * Shows one group's timeline of moments, loaded page by page from the server. onViewCreated builds
 * a minimal group from the fragment arguments and calls loadGroup. The group response then
 * replaces the group field, redraws the toolbar, hands the group to the adapter and requests the
 * first page. Later pages come from the scroll listener, which passes the adapter's moment count
 * as the skip offset; isLoadingPosts lets only one page request run at a time. The group field,
 * the adapter and the refresh and loading views are shared by the listeners and the menu actions,
 * and every one of them reads the latest group.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.RecyclerViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.module.events.interfaces.CreateEditEventCallback;
import nl.alvinor.socie.module.events.sheets.BottomSheetCreateEditEvent;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class GroupTimelineFragment extends Fragment implements CreateEditEventCallback {

    /**
     * Created once with the fragment rather than in onViewCreated, so this one adapter instance is
     * attached in initRecyclerView and keeps its moments across reloads.
     */
    private final GroupTimelineAdapter adapter = new GroupTimelineAdapter();

    /**
     * Stays null when the arguments hold neither key. OnGroupLoadedListener replaces it wholesale
     * with the server response and sets it to null when that response is missing or the request
     * failed.
     */
    private GroupResponse group;
    /**
     * Guards against overlapping timeline requests, because scroll events arrive in bursts. It is
     * cleared in OnTimelineLoadedListener, including after a failed request, and in loadTimeline
     * when no request is sent.
     */
    private boolean isLoadingPosts;

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingAnimationViewGroup;
    private RecyclerView recyclerView;

    public GroupTimelineFragment() {
        super(R.layout.group_timeline_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "group" wins over "group_id" when both are present. Only the full AppendedGroup gives
        // appendedGroup a value before the first response. With "group_id" alone, appendedGroup is
        // null until loadGroup returns.
        if (requireArguments().containsKey("group")) {
            AppendedGroup appendedGroup = (AppendedGroup) requireArguments().get("group");
            this.group = new GroupResponse();
            this.group._id = appendedGroup._id;
            this.group.appendedGroup = appendedGroup;
        } else if (requireArguments().containsKey("group_id")) {
            this.group = new GroupResponse();
            this.group._id = requireArguments().getString("group_id");
        }

        // This first initToolbar call can only use the argument data. It is called again from
        // OnGroupLoadedListener once the server copy arrives, which is when the title, colour and
        // menu can reflect the real membership.
        toolbar = requireView().findViewById(R.id.toolbar);
        initToolbar();

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new OnSwipeRefreshListener());

        initRecyclerView();

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // Reloads when the window regains focus, but only if removeObjectIdToUpdate returns true
        // for this group's id, so a plain focus change does not refetch.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (group != null && DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();
            }
        });

        // Must run after loadingAnimationViewGroup is assigned, because loadGroup sets that view's
        // visibility first.
        loadGroup();

        UtilAnalytics.logScreen(getContext(), "GROUP_TIMELINE");
    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled; RESULT_OK opens the invite screen for the current
        // group, and any other result shows the no-access toast.
        if (requestCode == 1346) {
            if (resultCode == Activity.RESULT_OK) {
                InviteMembersFragment.show(this, group);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.splashscreen_no_access);
            }
        }
    }

    private void initToolbar() {
        // Guards against calls from the network listener after the view or context is gone.
        if (getContext() == null || group == null || getView() == null) {
            return;
        }

        int color = GroupHelper.getColor(getContext(), group.appendedGroup);
        ManageGroupToolbarView manageGroupToolbarView = requireView().findViewById(R.id.manage_group_toolbar_view);
        manageGroupToolbarView.setGroup(group);
        if (GroupHelper.isCurrentUserAdmin(group)) {
            manageGroupToolbarView.setVisibility(View.VISIBLE);
        } else {
            manageGroupToolbarView.setVisibility(View.GONE);
        }

        // Clearing first keeps repeated initToolbar calls from stacking duplicate menu items.
        // Admins get the manage view instead of the menu, members who are not admins get the more
        // menu, and non-members get neither.
        toolbar.getMenu().clear();
        if (!GroupHelper.isCurrentUserAdmin(group) && GroupHelper.isCurrentMembershipInGroup(group)) {
            toolbar.inflateMenu(R.menu.group_timeline_menu);
            MenuItem moreMenuItem = toolbar.getMenu().findItem(R.id.more_menu_item);
            moreMenuItem.setIcon(FontAwesomeHelper.getDrawable(getContext(), R.string.fa_ellipsis_v));
            moreMenuItem.setOnMenuItemClickListener(item -> {
                showToolbarMoreMenu();
                return true;
            });
        }

        ToolbarHelper.init(toolbar, color);

        if (group != null && group.appendedGroup != null) {
            toolbar.setTitle(GroupHelper.getName(getContext(), group.appendedGroup));
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        int space = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration itemDecoration = new SocieDividerDecoration(space);

        recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires on every scroll-state change once the last visible row reaches the final
                // moment. Example: 10 moments, last visible position 9, 9 >= 9 → loadTimeline(10).
                // With no rows, findLastVisibleItemPosition returns -1 and the threshold is also
                // -1, so the first page is requested. Bursts are absorbed by isLoadingPosts.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getMomentCount() - 1) {
                    loadTimeline(adapter.getMomentCount());
                }
            }
        });
    }

    /**
     * Sends two independent requests: the group itself, whose listener then drives the timeline
     * load, and the followers of the group's moments module, which only sets the adapter's
     * following flag. Nothing is sent while group is null.
     */
    public void loadGroup() {
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);

        if (group != null) {
            new VolleyFeedLoader(new OnGroupLoadedListener(), getContext()).getGroup(group._id);

            GroupModuleResponse momentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
            if (momentsModule != null) {
                // Skipped when appendedGroup has no moments module, which leaves the adapter's
                // following flag as it was.
                new VolleyFeedLoader(new OnGroupMomentsModuleFollowersLoadedListener(), getContext()).getFollowers("module_id", momentsModule._id, "CONTENT");
            }
        }
    }

    private void showGroupCreatedSuccessDialog() {
        DialogToast dialog = new DialogToast();
        dialog.init("CHECK", true, getString(R.string.groups_group_created_success));

        if (group != null && group.appendedGroup != null) {
            int color = GroupHelper.getColor(getContext(), group.appendedGroup);
            // The group colour is used only when dark; a light colour falls back to the primary
            // green.
            if (ColorHelper.isDarkColor(color)) {
                dialog.setColor(color);
            } else {
                dialog.setColor(ContextCompat.getColor(requireContext(), R.color.btnPrimaryGreen));
            }
        }

        dialog.show(getChildFragmentManager(), "");

        // OnGroupLoadedListener checks this argument on every successful response, so resetting it
        // stops swipe refreshes and focus reloads from showing the dialog again.
        requireArguments().putBoolean("show_group_created_success", false);
    }

    /**
     * Skip 0 marks a full reload, which makes OnTimelineLoadedListener replace the adapter's
     * moments instead of appending them.
     */
    private void loadTimeline() {
        loadTimeline(0);
    }

    private void loadTimeline(int skip) {
        if (group == null) {
            return;
        }

        // A new request is dropped, not queued, while another is in flight. A swipe refresh during
        // a page load therefore relies on that earlier request's listener to stop the spinner.
        if (isLoadingPosts) {
            return;
        }

        // If the group has no moments module, no request is sent, the loading views are hidden
        // and isLoadingPosts is reset.
        isLoadingPosts = true;

        GroupModuleResponse momentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);

        if (momentsModule != null) {
            // Pages are 10 moments each, and skip is the number already held. Example: skip 20
            // asks for moments 21 to 30.
            new VolleyFeedLoader(new OnTimelineLoadedListener(skip), getContext())
                    .getMoments(momentsModule._id, 10, skip);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationViewGroup.setVisibility(View.GONE);
            isLoadingPosts = false;
        }
    }

    private void showToolbarMoreMenu() {
        // Options are rebuilt on each open, so they reflect the group's current permissions.
        if (getContext() == null) return;

        int dangerColor = ContextCompat.getColor(getContext(), R.color.txtRed);

        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption addMomentOption = new BottomSheetOption();
        addMomentOption.setIcon(requireContext(), R.string.fa_edit);
        addMomentOption.setLabel(requireContext(), R.string.common_create_post);
        addMomentOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            if (group != null) {
                GroupModuleResponse queryModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
                if (queryModule != null) {
                    AddMomentBottomSheet addMomentBottomSheet = AddMomentBottomSheet.newInstanceGroupsModule(queryModule._id, group.appendedGroup);
                    addMomentBottomSheet.show(getChildFragmentManager(), "ADD_MOMENT");
                }
            }
        });

        BottomSheetOption addEventOption = new BottomSheetOption();
        addEventOption.setIcon(requireContext(), R.string.fa_calendar_plus);
        addEventOption.setLabel(requireContext(), Util.getEventString(getContext(), R.string.events_create_event, R.string.events_create_event_scipio));
        addEventOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            // The event is created under the app-wide GROUPS module from DataController, with the
            // group passed along. This fragment is the callback, but its callback methods do
            // nothing.
            Module module = DataController.getInstance().getModuleByType(ModuleType.GROUPS.name());
            if (module != null && module.get_id() != null) {
                BottomSheetCreateEditEvent createEditEventBottomSheet = BottomSheetCreateEditEvent.newInstance(module.get_id(), null, group);
                createEditEventBottomSheet.setCallback(this);
                createEditEventBottomSheet.show(getChildFragmentManager(), "CREATE_EDIT_EVENT");
            }
        });

        BottomSheetOption notificationSettingsOption = new BottomSheetOption();
        notificationSettingsOption.setIcon(getContext(), R.string.fa_bell);
        notificationSettingsOption.setLabel(getContext(), R.string.common_notifications_settings);
        notificationSettingsOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            if (group != null) {
                Bundle args = new Bundle();
                args.putSerializable("group", group.appendedGroup);

                NavigationHelper.navigate(getContext(), R.id.group_notification_settings_fragment, args);
            }
        });

        BottomSheetOption leaveGroupOption = new BottomSheetOption();
        leaveGroupOption.setIcon(getContext(), R.string.fa_sign_out);
        leaveGroupOption.setLabel(getContext(), R.string.common_group_leave);
        leaveGroupOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        leaveGroupOption.setIconTextColor(dangerColor);
        leaveGroupOption.setLabelTextColor(dangerColor);
        leaveGroupOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            if (group != null) {
                // After leaving, loadGroup runs again, so the screen is redrawn from the server's
                // view of the group.
                GroupHelper.leaveGroup(getContext(), group, this::loadGroup);
            }
        });

        List<BottomSheetOption> options = new ArrayList<>();

        if (group != null && group.canAddMoments()) {
            options.add(addMomentOption);
        }

        if (group != null && group.canAddEvents()) {
            options.add(addEventOption);
        }

        // Notification settings are always offered. Adding moments, adding events and leaving each
        // depend on the group's permissions.
        options.add(notificationSettingsOption);

        if (group != null && group.appendedGroup != null && group.appendedGroup.canLeave) {
            options.add(leaveGroupOption);
        }

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Delegates to the adapter by id without reloading, so the list shrinks locally only.
     */
    public void removeMoment(String momentId) {
        adapter.removeMoment(momentId);
    }

    @Override
    public void didAddEvent(String moduleId, DateTime dateTime) {
        // not in use
    }

    @Override
    public void didUpdateEvent(String eventId) {
        // not in use
    }

    /**
     * Turns the group response into either a redirect or a timeline load. The order matters:
     * toolbar, then adapter.setGroup, then loadTimeline, so the adapter has the group before any
     * moments arrive.
     */
    private class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> {

        @Override
        public void onResponse(GroupResponse groupResponse) {
            group = groupResponse;

            // A null response shows the hidden-group toast and leaves the screen.
            if (group == null) {
                ToastHelper.showSocieToast(getContext(), R.string.members_group_hidden);
                NavigationHelper.navigateUp(getContext());
                return;
            }

            // When the group has its timeline turned off, this screen is popped and the group is
            // opened through GroupHelper.openGroup instead.
            if (!group.appendedGroup.showTimeline) {
                NavigationHelper.navigateUp(getContext());
                GroupHelper.openGroup(getContext(), group.appendedGroup);
                return;
            }

            initToolbar();
            adapter.setGroup(group);
            loadTimeline();

            if (requireArguments().getBoolean("show_group_created_success", false)) {
                showGroupCreatedSuccessDialog();
            }
        }

        @Override
        public void onRequestFailed(int responseCode, @Nullable ErrorMessage errorResponse) {
            // A failed request is treated like a missing group, so any failure code shows the
            // hidden-group toast and navigates up.
            onResponse(null);
        }
    }

    /**
     * Sets the adapter's following flag from whether the moments module has any followers.
     */
    private class OnGroupMomentsModuleFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        @Override
        public void onResponse(Follower... followers) {
            adapter.setIsFollowingGroupMomentsModule(followers.length > 0);
        }

        @Override
        public void onRequestFailed(int responseCode, @Nullable ErrorMessage errorResponse) {
            super.onRequestFailed(responseCode, errorResponse);
            // Calling with no arguments passes an empty array, so a failure leaves the adapter
            // marked as not following.
            onResponse();
        }
    }

    private final class OnTimelineLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> {

        /**
         * Each request keeps its own skip, so a late response still knows whether it was a first
         * page or a later one.
         */
        private final int skip;

        private OnTimelineLoadedListener(int skip) {
            this.skip = skip;
        }

        @Override
        public void onResponse(Moment... moments) {
            List<Moment> list = Arrays.asList(moments);

            if (skip == 0) {
                // setMoments reports whether the list changed, and only then is the list scrolled
                // to position 1. An identical refresh keeps the user's scroll position.
                boolean hasChanged = adapter.setMoments(list);
                if (hasChanged) {
                    RecyclerViewHelper.scrollTo(recyclerView, 1);
                }
            } else {
                // Later pages are appended. A page shorter than 10 leaves the count unchanged on
                // the next scroll, so the same offset is requested again.
                adapter.addMoments(list);
            }

            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationViewGroup.setVisibility(View.GONE);

            isLoadingPosts = false;
        }

        @Override
        public void onRequestFailed(int responseCode, @Nullable ErrorMessage errorResponse) {
            super.onRequestFailed(responseCode, errorResponse);
            // A failure stops the spinners and resets isLoadingPosts, keeping the moments already
            // shown. Without this, paging would stay blocked for the fragment's lifetime.
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationViewGroup.setVisibility(View.GONE);
            isLoadingPosts = false;
        }
    }

    private class OnSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A swipe refetches the group rather than only the moments, so permissions, toolbar
            // and module are refreshed before the skip-0 timeline load.
            loadGroup();
        }
    }
}
