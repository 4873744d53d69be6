package nl.alvinor.socie.module.groups.my_groups;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.MyGroupsResponse;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * Screen listing the user's groups; reloads when the list is flagged for update after this
 * fragment becomes the primary navigation fragment.
 */
public class MyGroupsFragment extends Fragment {

    private View loadingAnimationView;

    private NoResultsView noResultsView;

    private final MyGroupsAdapter adapter;

    private final class MyGroupsDividerDecoration extends SocieDividerDecoration {
        private MyGroupsDividerDecoration() {
            // Built from initRecylerView during onViewCreated, when the fragment is attached and
            // getResources() is usable.
            super(MyGroupsFragment.this.getContext(), MyGroupsFragment.this.getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter));
        }

        @Override
        protected boolean isDrawableVisible(int itemPosition, int nextItemPosition) {
            // No divider line is drawn next to the item at position 1, whether it is the item or
            // the one after it.
            return itemPosition != 1 && nextItemPosition != 1;
        }

        @Override
        protected boolean isSpacingVisible(int itemPosition, int nextItemPosition) {
            // A spacing gap appears only where the item at position 2 or 3 is followed by the item
            // at position 1.
            return (itemPosition == 2 || itemPosition == 3) && nextItemPosition == 1;
        }
    }

    public MyGroupsFragment() {
        super(R.layout.my_groups_fragment);

        this.adapter = new MyGroupsAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both init methods call requireView(), so they can only run here, after the view exists.
        this.initToolbar();
        this.initRecylerView();

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIcon("FAS_F500");

        // Must be assigned before loadMyGroups, which shows this view straight away.
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        loadMyGroups();

        UtilAnalytics.logScreen(getContext(), "MEMBER_GROUPS");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean hasBeenPrimaryNavigationFragment) {
        // Reloads only when the shared controller reports a pending update for MY_GROUPS.
        if (hasBeenPrimaryNavigationFragment && getContext() != null) {
            if (DataController.getInstance().removeObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString())) {
                loadMyGroups();
            }
        }
    }

    private void initToolbar() {
        Module module = DataController.getInstance().getModuleByType("GROUPS");

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        TextDrawable plusIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus);

        MenuItem createGroupMenuItem = toolbar.getMenu().findItem(R.id.create_group_menu_item);
        createGroupMenuItem.setIcon(plusIcon);
        // Any missing piece (no GROUPS module, module disabled, null preferences) hides the create
        // button.
        createGroupMenuItem.setVisible(module != null && module.isEnabled() && module.getPreferences() != null && module.getPreferences().canAddGroups);
        createGroupMenuItem.setOnMenuItemClickListener(item -> {
            new CreateGroupFragment().show(getChildFragmentManager(), "CREATE_GROUP");
            return true;
        });

        ToolbarHelper.init(toolbar, getString(R.string.groups_my_groups));
    }

    private void initRecylerView() {
        RecyclerView.LayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());

        RecyclerView.ItemDecoration dividerItemDecoration = new MyGroupsDividerDecoration();

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void loadMyGroups() {
        loadingAnimationView.setVisibility(View.VISIBLE);

        // Each call starts a new request, so overlapping loads are not merged.
        new VolleyFeedLoader(new OnMyGroupsLoadedListener(), getContext()).getMyGroups();
    }

    private class OnMyGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse> {
        @Override
        public void onResponse(MyGroupsResponse response) {
            // A null response keeps the previous list, so a failed reload still shows the old
            // groups.
            if (response != null) {
                adapter.setMyGroups(response);
            }

            if (adapter.getItemCount() > 0) {
                noResultsView.setVisibility(View.GONE);
            } else {
                noResultsView.setVisibility(View.VISIBLE);
            }

            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            // Failures go through the same path so the loader is hidden and the empty state
            // updated.
            onResponse(null);
        }
    }
}
