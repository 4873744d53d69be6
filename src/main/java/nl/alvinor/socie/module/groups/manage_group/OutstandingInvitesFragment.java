/*
 * Reads the group from its arguments and builds the invite list, with the group's colour in the
 * toolbar. An empty-state text shows whenever no invites are left. Each row reports a successful
 * withdrawal through removeInvite. That updates the adapter, marks the group and the GROUPS module
 * for reloading in DataController, and refreshes the empty state. The view must exist when
 * removeInvite or updateView run, because updateView reads it through requireView.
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
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * Lists the open invites of the group in the "group" argument; an admin can withdraw each one.
 */
public class OutstandingInvitesFragment extends Fragment {

    private GroupResponse group;
    private OutstandingInvitesAdapter adapter;

    public OutstandingInvitesFragment() {
        super(R.layout.outstanding_invites_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws when the fragment was created without arguments, and the "group"
        // entry must hold a GroupResponse.
        group = (GroupResponse) requireArguments().getSerializable("group");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, GroupHelper.getColor(getContext(), group.appendedGroup));
        toolbar.setTitle(R.string.groups_outstanding_invites);

        adapter = new OutstandingInvitesAdapter(group);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
        recyclerView.setAdapter(adapter);

        updateView();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimary) {
        // This callback can arrive before onViewCreated has read the group, hence the null check;
        // the status bar gets the group colour only once the group is known.
        if (group != null) {
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimary, GroupHelper.getColor(getContext(), group.appendedGroup));
        }
    }

    /**
     * Called by a row once its invite is withdrawn. The group is marked for reloading, so the
     * screens showing its invite count refresh.
     */
    public void removeInvite(String membershipId) {
        adapter.removeInvite(membershipId);

        DataController.getInstance().setObjectIdToUpdate(group._id);
        DataController.getInstance().setModuleTypeToUpdate("GROUPS");

        updateView();
    }

    private void updateView() {
        View noResultsView = requireView().findViewById(R.id.no_results_text_view);
        // Runs once after setup and again after every removal. For example, with 1 invite left,
        // withdrawing it makes the count 0 and the text becomes VISIBLE.
        noResultsView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
