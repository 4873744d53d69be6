/*
 * Shows the user's groups and the combined groups timeline for the module passed in the arguments.
 * Loading runs as a chain. The user's groups are fetched first, then the invites, which push both
 * lists into the adapter and switch between the list and the empty state. When groups exist, the
 * first page of moments is also requested. Scrolling to the end fetches more pages, guarded by
 * isLoadingPosts. Swipe refresh, window focus and becoming the primary navigation fragment restart
 * the chain, the latter two only when DataController reports this module's id.
 */
package nl.alvinor.socie.module.groups;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.RecyclerViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GroupsModuleFragment extends Fragment {
    /**
     * Both lists are copied into the adapter by setGroups and are also used here for the empty
     * state and the create-post flow.
     */
    private final Collection<AppendedGroup> myGroups = new ArrayList<>();
    private final Collection<AppendedGroup> myInvites = new ArrayList<>();
    /**
     * Created with the fragment instance, so it is independent of the view's lifetime.
     */
    private final GroupsModuleAdapter adapter;
    private View loadingAnimationView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Module module;
    /**
     * True while a timeline request is in flight; reset on both success and failure.
     */
    private boolean isLoadingPosts;

    public GroupsModuleFragment() {
        super(R.layout.groups_module_fragment);
        adapter = new GroupsModuleAdapter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module must be in the arguments under "module"; requireArguments throws when no
        // arguments bundle is set.
        module = (Module) requireArguments().get("module");

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new OnSwipeRefreshListener());

        recyclerView = view.findViewById(R.id.recycler_view);

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initToolbar();
        initRecyclerView();

        // Reloads only when removeObjectIdToUpdate returns true for this module's id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            DataController dataController = DataController.getInstance();
            if (dataController.removeObjectIdToUpdate(module.get_id())) {
                loadMyGroups();
            }
        });

        loadMyGroups();
        UtilAnalytics.logScreen(getContext(), "GROUPS_TIMELINE");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // This can run before onViewCreated has set the module, hence the null check below.
        if (getActivity() != null && isPrimaryNavigationFragment) {
            initToolbar();

            if (module != null) {
                DataController dataController = DataController.getInstance();
                if (dataController.removeObjectIdToUpdate(module.get_id())) {
                    loadMyGroups();
                }
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.search_menu_item);
        searchMenuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search));
        searchMenuItem.setOnMenuItemClickListener(menuItem -> {
            Bundle args = new Bundle();
            args.putBoolean("focus_search", true);

            NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment, args);

            return true;
        });

        MenuItem createGroupItem = toolbar.getMenu().findItem(R.id.create_group_menu_item);
        createGroupItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));
        createGroupItem.setOnMenuItemClickListener(menuItem -> {
            // Modules whose preferences allow adding groups get a choice between creating a group
            // and creating a post; others go straight to the post flow.
            if (module.getPreferences() != null && module.getPreferences().canAddGroups) {
                showCreateBottomSheet();
            } else {
                showCreatePostBottomSheet();
            }
            return true;
        });

        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(spacing);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires on every scroll-state change once the last visible row is at or past the
                // last adapter row. The next page starts after the moments already held. Example:
                // header, advertisement and 20 moments make 22 rows, so last visible 21 gives
                // loadTimeline(20).
                int lastShownPosition = layoutManager.findLastVisibleItemPosition();
                if (lastShownPosition >= adapter.getItemCount() - 1) {
                    loadTimeline(adapter.getMomentCount());
                }
            }
        });
    }

    private void loadMyGroups() {
        new VolleyFeedLoader(new OnMyGroupsLoadedListener(), getContext()).getInteractiveGroups(module.get_id());
    }

    private void loadTimeline() {
        loadTimeline(0);
    }

    private void loadTimeline(int skipMoments) {
        // Drops calls while a request is pending, so repeated scroll events start only one page
        // load.
        if (!isLoadingPosts) {
            isLoadingPosts = true;
            new VolleyFeedLoader(new OnTimelineLoadedListener(skipMoments), getContext()).getGroupsTimeline(module.get_id(), skipMoments);
        }
    }

    private void showCreateBottomSheet() {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());

        BottomSheetOption createGroupOption = new BottomSheetOption();
        createGroupOption.setIcon(requireContext(), R.string.fa_users);
        createGroupOption.setLabel(requireContext(), R.string.groups_create_group);
        createGroupOption.setOnClickListener(view -> {
            bottomSheet.dismiss();
            CreateGroupFragment fragment = new CreateGroupFragment();
            fragment.show(getChildFragmentManager(), "CREATE_GROUP");
        });

        BottomSheetOption createPostOption = new BottomSheetOption();
        createPostOption.setIcon(requireContext(), R.string.fa_edit);
        createPostOption.setLabel(requireContext(), R.string.common_create_post);
        createPostOption.setOnClickListener(new OnCreatePostClickListener(bottomSheet));

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(createGroupOption);
        options.add(createPostOption);

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    private void showCreatePostBottomSheet() {
        // With no groups there is nothing to post into, so an information sheet is shown instead
        // of the group picker.
        if (myGroups.isEmpty()) {
            GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());
            bottomSheet.setTitle(R.string.groups_not_found);
            bottomSheet.setSubtitleText(R.string.groups_not_found_create_post);
            bottomSheet.show();
        } else {
            new SelectGroupDialog(requireContext(), module.get_id()).show();
        }
    }

    private void loadMyInvites() {
        new VolleyFeedLoader(new OnMyInvitesLoadedListener(), getContext()).getMyInvites();
    }

    private void updateNoGroupsView() {
        // Returns early when the fragment has no view, because the lookups below need it.
        if (getView() == null)
            return;

        // The loading animation is hidden whether or not groups were found.
        loadingAnimationView.setVisibility(View.GONE);

        View noGroupsViewGroup = getView().findViewById(R.id.no_groups_view_group);

        if (myGroups.isEmpty()) {
            noGroupsViewGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            Button viewGroupsButton = getView().findViewById(R.id.view_groups_button);

            if (myInvites.isEmpty()) {
                viewGroupsButton.setText(R.string.groups_view_groups);
                viewGroupsButton.setOnClickListener(view -> NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment));
            } else {
                // The button shows the invite count, e.g. the invites label followed by " (3)".
                viewGroupsButton.setText(new StringBuilder(getString(R.string.groups_view_invites)).append(" (").append(myInvites.size()).append(")"));
                viewGroupsButton.setOnClickListener(view -> NavigationHelper.navigate(getContext(), R.id.my_groups_fragment));
            }
        } else {
            noGroupsViewGroup.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void removeMoment(String momentId) {
        adapter.removeMoment(momentId);
    }

    private final class OnTimelineLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> {
        private final int skipMoments;

        private OnTimelineLoadedListener(int skipMoments) {
            this.skipMoments = skipMoments;
        }

        @Override
        public void onResponse(Moment... moments) {
            List<Moment> momentList = Arrays.asList(moments);

            // A skip of 0 replaces the list; scrolling to the top happens only when setMoments
            // reports a first load. Any other skip appends a page.
            if (skipMoments == 0) {
                boolean isFirstMomentsLoad = adapter.setMoments(momentList);

                if (isFirstMomentsLoad) {
                    RecyclerViewHelper.scrollTo(recyclerView, 0);
                }
            } else {
                adapter.addMoments(momentList);
            }

            swipeRefreshLayout.setRefreshing(false);

            loadingAnimationView.setVisibility(View.GONE);

            isLoadingPosts = false;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            // The spinners stop and isLoadingPosts is reset, keeping the moments already shown.
            swipeRefreshLayout.setRefreshing(false);

            loadingAnimationView.setVisibility(View.GONE);

            isLoadingPosts = false;
        }
    }

    private class OnSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadMyGroups();
        }
    }

    /**
     * The adapter receives the groups only here, so the header and empty state update after the
     * invites arrive, not after the groups response.
     */
    private class OnMyInvitesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {
        @Override
        public void onResponse(AppendedGroup... data) {
            myInvites.clear();
            myInvites.addAll(Arrays.asList(data));

            adapter.setGroups(myGroups, myInvites);

            updateNoGroupsView();
        }
    }

    private class OnMyGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {
        @Override
        public void onResponse(AppendedGroup... groups) {
            myGroups.clear();
            myGroups.addAll(Arrays.asList(groups));

            // Invites are always requested; the timeline restarts from 0 only when the user has
            // groups.
            loadMyInvites();

            if (!myGroups.isEmpty()) {
                loadTimeline();
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            // Calling onResponse with no arguments passes an empty array. That clears the groups,
            // still loads invites and skips the timeline, so a failure is shown as having no
            // groups.
            onResponse();
        }
    }

    /**
     * Used by the create-post option of the combined sheet: closes that sheet, then runs the same
     * post flow as the toolbar.
     */
    private final class OnCreatePostClickListener implements View.OnClickListener {
        private final BottomSheetDialog dialog;

        private OnCreatePostClickListener(BottomSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            showCreatePostBottomSheet();
        }
    }
}
