/*
 * Full-screen sheet that lists groups as checkable rows and returns the checked ones through
 * SelectGroupsCallback when Done is tapped. Groups come from one of three sources: a list given
 * via setGroups, a MyGroupsResponse passed in the arguments and shown in sections, or, when no
 * such argument exists, the app groups loaded over the network. The selection lives in the
 * adapter's selectedGroupIds, which setSelectedGroupIds can seed. The callback must be set before
 * Done is tapped.
 */
package nl.alvinor.socie.module.account.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.MyGroupsResponse;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class SelectGroupsFragment extends AbstractBottomSheetFullScreen {

    /**
     * The adapter is created with the fragment, so setGroups and setSelectedGroupIds work before
     * the view exists.
     */
    private final SelectGroupsAdapter selectGroupsAdapter = new SelectGroupsAdapter();

    private MyGroupsResponse myGroups;
    /**
     * When non-null, takes precedence over myGroups both for what is shown and for what
     * getSelectedGroups returns.
     */
    private List<AppendedGroup> groups;

    private SelectGroupsCallback callback;

    public static SelectGroupsFragment newInstance() {
        return new SelectGroupsFragment();
    }

    /**
     * The response is stored as a Serializable argument and read back in onViewCreated.
     */
    public static SelectGroupsFragment newInstance(MyGroupsResponse myGroups) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("my_groups", myGroups);

        SelectGroupsFragment fragment = new SelectGroupsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.select_groups_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            myGroups = (MyGroupsResponse) getArguments().getSerializable("my_groups");
        }

        // The network load runs whenever there is no my_groups argument, even after setGroups; its
        // result then overwrites the displayed groups.
        if(myGroups == null) {
            loadAppGroups();
        }

        initToolbar();
        initRecyclerView();
    }

    public void setGroups(List<AppendedGroup> groups) {
        this.groups = groups;
        selectGroupsAdapter.setGroups(groups);
    }

    public void loadAppGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> feedListener = new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
            @Override
            public void onResponse(AppendedGroup... response) {
                // The response refills the existing list in place. If that list came from
                // setGroups, the caller's own list is cleared and filled with the loaded groups.
                if(groups == null) {
                    groups = new ArrayList<>();
                }
                groups.clear();
                groups.addAll(Arrays.asList(response));
                selectGroupsAdapter.setGroups(groups);
            }
        };
        // The result arrives asynchronously, after initRecyclerView has already attached the
        // adapter.
        new VolleyFeedLoader(feedListener, getContext()).getAppGroups();
    }

    public void setCallback(SelectGroupsCallback callback) {
        this.callback = callback;
    }

    /**
     * The adapter keeps this same list instance, and rows add and remove ids on it, so the
     * caller's list changes as the user taps. With null, the first click creates a new list.
     */
    public void setSelectedGroupIds(List<String> selectedGroupIds) {
        selectGroupsAdapter.selectedGroupIds = selectedGroupIds;
    }

    private void initToolbar() {
        final BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.user_memberships_select_groups);
        toolbar.setLeftVisibility(false);
        toolbar.setRightText(R.string.common_done);
        // Done reports the selection first and then closes the sheet.
        toolbar.setRightOnClickListener(v -> {
            callback.didSelectGroups(getSelectedGroups());
            dismiss();
        });
    }

    /**
     * Builds the candidates from the same source that is displayed, then keeps those whose _id is
     * selected, in candidate order rather than tap order. With groups [A, B, C] and ids [C, A],
     * the result is [A, C]. A group listed in more than one myGroups category appears once per
     * listing.
     */
    private List<AppendedGroup> getSelectedGroups() {
        final List<AppendedGroup> allGroups = new ArrayList<>();

        if(groups != null) {
            allGroups.addAll(groups);
        } else if(myGroups != null) {
            if (myGroups.adminGroups != null) {
                allGroups.addAll(Arrays.asList(myGroups.adminGroups));
            }
            if (myGroups.circles != null) {
                allGroups.addAll(Arrays.asList(myGroups.circles));
            }
            if (myGroups.districts != null) {
                allGroups.addAll(Arrays.asList(myGroups.districts));
            }
            if (myGroups.teams != null) {
                allGroups.addAll(Arrays.asList(myGroups.teams));
            }
            if (myGroups.others != null) {
                allGroups.addAll(Arrays.asList(myGroups.others));
            }
        }

        // A null or empty selection gives a new empty list.
        if(selectGroupsAdapter.selectedGroupIds != null && !selectGroupsAdapter.selectedGroupIds.isEmpty()) {
            final List<AppendedGroup> selectedGroups = new ArrayList<>();
            for(AppendedGroup group : allGroups) {
                if(selectGroupsAdapter.selectedGroupIds.contains(group._id)) {
                    selectedGroups.add(group);
                }
            }

            return selectedGroups;
        } else {
            return new ArrayList<>();
        }
    }

    private void initRecyclerView() {
        // Uses the same precedence as getSelectedGroups, so the displayed rows and the returned
        // groups come from one source.
        if(groups != null) {
            selectGroupsAdapter.setGroups(groups);
        } else if(myGroups != null) {
            selectGroupsAdapter.setMyGroups(myGroups);
        }

        final SocieDividerDecoration defaultDividerDecoration = new SocieDividerDecoration(getContext(), getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter)) {
            @Override
            protected boolean isDrawableVisible(int index, int itemCount) {
                return index == itemCount;
            }

            @Override
            protected boolean isSpacingVisible(int index, int itemCount) {
                return index == 2 && itemCount == 1;
            }
        };

        RecyclerView myGroupsRecyclerView = requireView().findViewById(R.id.my_groups_recycler_view);
        myGroupsRecyclerView.setLayoutManager(new RecyclerScrollLayoutManager(getContext()));
        myGroupsRecyclerView.setAdapter(selectGroupsAdapter);
        myGroupsRecyclerView.addItemDecoration(defaultDividerDecoration);
    }
}
