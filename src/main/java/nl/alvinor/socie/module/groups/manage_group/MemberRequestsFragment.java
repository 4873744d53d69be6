/*
 * Shows the pending access requests for one group. The group comes from the "group" argument, or
 * is loaded by "group_id" when that is missing. MemberRequestsAdapter is built with the group and
 * the optional "show_group_header" flag, and updateView switches the no-results text on the
 * adapter's request count. When a row reports that its request was accepted or cancelled,
 * removeMembership drops it, marks the group data for refresh in DataController, and updates the
 * empty state. The toolbar and status bar use the group's colour when the group is known, and the
 * primary colour otherwise.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class MemberRequestsFragment extends Fragment {

    protected GroupResponse group;

    private MemberRequestsAdapter adapter;
    private View loadingAnimationView;

    public MemberRequestsFragment() {
        super(R.layout.member_requests_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // May be null; in that case the group is fetched by id after the view is set up.
        group = (GroupResponse) requireArguments().getSerializable("group");
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initToolbar();
        initRecyclerView();
        initRecyclerViewAdapter();

        // Runs before any load, so while loading the empty state reflects an empty adapter.
        updateView();

        if (group == null) {
            loadGroup();
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimary) {
        // The status bar is only coloured when a group is present; without one the call is
        // skipped.
        if (this.group != null) {
            int groupColor = GroupHelper.getColor(getContext(), this.group.appendedGroup);

            ToolbarHelper.updateStatusBarColor(getContext(), isPrimary, groupColor);
        }
    }

    /**
     * The toolbar colour is chosen once, when this runs from onViewCreated: the group's colour if
     * the group is already known, otherwise the primary colour.
     */
    protected void initToolbar() {
        int toolbarColor = ColorHelper.getPrimaryColor(getContext());
        if (this.group != null) {
            toolbarColor = GroupHelper.getColor(getContext(), this.group.appendedGroup);
        }

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar, toolbarColor);

        toolbar.setTitle(R.string.groups_member_requests);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        int margin = getResources().getDimensionPixelSize(R.dimen.spacing_half);

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext(), margin) {

            // The divider drawable is drawn only where position equals listSize; everywhere else
            // spacing of half the standard gap is added.
            @Override
            protected boolean isDrawableVisible(int position, int listSize) {
                return position == listSize;
            }

            @Override
            protected boolean isSpacingVisible(int position, int listSize) {
                return position != listSize;
            }

        };

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    protected void initRecyclerViewAdapter() {
        adapter = new MemberRequestsAdapter();
        adapter.setGroup(this.group);
        // The header shows only when the arguments say so; it defaults to false.
        adapter.setGroupHeaderVisibile(getArguments() != null && getArguments().getBoolean("show_group_header", false));

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
    }

    public void removeMembership(String id) {
        // The row is removed first, then DataController is told which objects to refresh, then the
        // empty state is re-evaluated.
        adapter.removeMembership(id);

        DataController.getInstance().setObjectIdToUpdate(group._id);
        DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());

        updateView();
    }

    protected void updateView() {
        // Returns early when there is no view, e.g. a request callback that arrives after the view
        // is gone.
        if(getView() == null) {
            return;
        }

        View noResultsView = getView().findViewById(R.id.no_results_text_view);
        if (adapter.getMemberCount() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
    }

    private void loadGroup() {
        // Without arguments no request is sent and the loading view stays hidden.
        if (getArguments() != null) {
            loadingAnimationView.setVisibility(View.VISIBLE);

            String groupId = getArguments().getString("group_id");

            new VolleyFeedLoader(new OnGroupLoadedListener(), this.getContext()).getGroup(groupId);
        }
    }

    private class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> {

        @Override
        public void onResponse(GroupResponse responseObject) {
            group = responseObject;

            adapter.setGroup(group);

            updateView();

            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // A failure reuses the success path with null: group becomes null, the adapter
            // empties, the no-results text shows and the loading view hides.
            onResponse(null);
        }
    }
}
