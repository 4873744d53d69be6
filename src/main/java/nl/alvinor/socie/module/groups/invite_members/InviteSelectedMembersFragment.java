/*
 * Lists the members handed over in the arguments as a selection the user can thin out, and hands
 * the current selection back to the previous navigation destination. Every passed member starts
 * selected, and the adapter receives both the full list and the selection list. MemberCheckBoxView
 * rows edit that selection list and then call updateView here. updateView refreshes the toolbar
 * count and stores the list in the previous back stack entry's SavedStateHandle under
 * "selected_members".
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class InviteSelectedMembersFragment extends Fragment {

    private AppendedGroup group;
    private BottomSheetToolbar toolbar;
    private InviteSelectedMembersAdapter adapter;
    /**
     * Final because the same list instance is given to the adapter and edited by the rows;
     * replacing it would cut those links.
     */
    private final List<MembersResponse> selectedMembers = new ArrayList<>();

    public InviteSelectedMembersFragment() {
        super(R.layout.invite_selected_members_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        group = (AppendedGroup) args.getSerializable("group");
        ArrayList<MembersResponse> groupMembers = (ArrayList<MembersResponse>) args.getSerializable("members");
        // addAll copies the references into the selection, so removing an entry from
        // selectedMembers leaves groupMembers, which the adapter also receives, unchanged. With
        // three members passed, the title starts at 3 and shows 2 once one is taken out of the
        // selection.
        selectedMembers.addAll(groupMembers);
        adapter = new InviteSelectedMembersAdapter(groupMembers, selectedMembers);
        // initToolbar must run before updateView, which writes the title into the toolbar field
        // that initToolbar sets.
        initToolbar();
        initRecyclerView();
        updateView();
    }

    private void initToolbar() {
        int color = GroupHelper.getColor(getContext(), group);
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setBackgrounColor(color);
        toolbar.setTextColor(ColorHelper.getForegroundColor(getContext(), color));
        toolbar.setLeftTypeface(ResourcesCompat.getFont(toolbar.getContext(), R.font.fontawesome_solid));
        toolbar.setLeftText(R.string.fa_chevron_left);
        toolbar.setLeftOnClickListener(v -> Navigation.findNavController(requireView()).navigateUp());
        toolbar.setRightVisibility(false);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    public void updateView() {
        toolbar.setTitleText(getString(R.string.groups_selected_members_count, String.valueOf(selectedMembers.size())));
        // Null when there is no earlier destination, in which case only the title is updated.
        // Writing on every change keeps the stored selection current whenever the user navigates
        // up.
        NavBackStackEntry previousBackStackEntry = Navigation.findNavController(requireView()).getPreviousBackStackEntry();
        if (previousBackStackEntry != null) {
            previousBackStackEntry.getSavedStateHandle().set("selected_members", selectedMembers);
        }
    }
}
