/*
 * Runs the member search and selection screen of the invite sheet. It reads the group from its
 * arguments, then, depending on the members module's search-only preference, either waits for
 * input or loads every member, and it runs a search a second after typing pauses. The selection is
 * one list shared with the adapter's check boxes; it is replaced wholesale by results from the
 * selected members screen, summarised in a bar that opens that screen, and read by the outer sheet
 * when closing. The invite button posts the selected ids through the groups module and closes the
 * enclosing dialog on success.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class InviteMembersSubFragment extends Fragment {

    /**
     * In search-only mode, text shorter than this clears the list instead of starting a search.
     */
    private static final int MINIMAL_SEARCH_CHARACTERS = 3;
    private static final int SEARCH_DELAY_MILLISECONDS = 1000;

    /**
     * Every member, filled by the full load and shown again whenever the query becomes empty.
     */
    private final Collection<MembersResponse> allMembers = new ArrayList<>();

    private GroupResponse group;

    private EditText searchEditText;
    private TextView enterSearchInputTextView;
    private View loadingAnimationViewGroup;

    /**
     * Pending debounced search; each edit cancels it and schedules a new one.
     */
    private Timer timer;

    /**
     * Declared as ArrayList because it is put into a bundle with putSerializable; the adapter and
     * its check box views hold this same object.
     */
    private final ArrayList<MembersResponse> selectedMembers = new ArrayList<>();
    private InviteMembersAdapter adapter;

    public InviteMembersSubFragment() {
        super(R.layout.invite_members_sub_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The group comes from the bundle the outer sheet passes as the graph's start arguments.
        group = (GroupResponse) requireArguments().getSerializable("group");

        searchEditText = view.findViewById(R.id.search_edit_text);
        enterSearchInputTextView = view.findViewById(R.id.enter_search_input_text_view);
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // The observer touches adapter, which initRecyclerView creates later; LiveData only
        // delivers once the view lifecycle is started, which comes after onViewCreated returns.
        initSelectedMembershipsObserver();
        initToolbar();
        initSearchView();
        initRecyclerView();

        view.findViewById(R.id.invite_button).setOnClickListener(v -> inviteMembers());

        updateView();
        loadMembers();
    }

    private void initSelectedMembershipsObserver() {
        // Values set under "selected_members" in this destination's saved state replace the whole
        // selection.
        NavController controller = Navigation.findNavController(requireView());
        NavBackStackEntry entry = controller.getCurrentBackStackEntry();
        if (entry != null) {
            // Receives the selection as edited on the selected members screen
            SavedStateHandle savedStateHandle = entry.getSavedStateHandle();
            LiveData<List<MembersResponse>> liveData = savedStateHandle.getLiveData("selected_members");
            liveData.observe(getViewLifecycleOwner(), members -> {
                selectedMembers.clear();
                selectedMembers.addAll(members);
                // Every row is redrawn so check boxes match the new selection.
                adapter.notifyDataSetChanged();
                updateView();
            });
        }
    }

    private void initToolbar() {
        BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_invite_members);
        toolbar.setRightVisibility(false);
        toolbar.setLeftOnClickListener(view -> {
            // The parent is the nav host and its parent the invite sheet, whose cancel checks the
            // selection before closing.
            if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof InviteMembersFragment) {
                ((InviteMembersFragment) getParentFragment().getParentFragment()).cancel();
            }
        });

        // Group colours and name are applied only when the group carries an appended group.
        if (group != null && group.appendedGroup != null) {
            int backgroundColor = GroupHelper.getColor(getContext(), group.appendedGroup);
            toolbar.setBackgrounColor(backgroundColor);
            toolbar.setTextColor(ColorHelper.getForegroundColor(getContext(), backgroundColor));
            toolbar.setSubtitleText(GroupHelper.getName(getContext(), group.appendedGroup));
        }
    }

    private void initSearchView() {
        int textSecondaryColorLighter = ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter);

        TextDrawable drawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        drawable.setColor(textSecondaryColorLighter);

        searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);

        // The hint switches to the member search hint while the field has focus and back to the
        // generic one otherwise.
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                searchEditText.setHint(R.string.members_search_hint);
            } else {
                searchEditText.setHint(R.string.common_search);
            }
        });

        searchEditText.addTextChangedListener(new SearchTextWatcher());
    }

    private void initRecyclerView() {
        // The adapter gets the same selection list, so rows and the summary read one source.
        adapter = new InviteMembersAdapter(group, selectedMembers);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);

        // A divider line is drawn only when both values are equal, and extra spacing only for the
        // pair 2 followed by 3.
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext(), spacing) {
            @Override
            protected boolean isDrawableVisible(int viewPosition, int nextViewPosition) {
                return viewPosition == nextViewPosition;
            }

            @Override
            protected boolean isSpacingVisible(int viewPosition, int nextViewPosition) {
                return viewPosition == 2 && nextViewPosition == 3;
            }
        };

        WidgetTextHeader header = new WidgetTextHeader(requireContext());
        // The sticky header shows the String item the adapter returns for a position.
        HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader> updateHeaderListener = (headerView, position) -> headerView.setText(adapter.getItemAt(position, String.class));
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration<>(header, updateHeaderListener);

        FastScrollRecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFastScrollEnabled(true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addItemDecoration(headerItemDecoration);
    }

    private void loadMembers() {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        // Search-only mode shows the prompt and hides the loading view without a request;
        // otherwise every member is fetched once.
        if (module != null && module.getPreferences() != null && module.getPreferences().showMembersOnSearch) {
            enterSearchInputTextView.setVisibility(View.VISIBLE);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        } else {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMembersLoadedListener(), getContext());
            volleyFeedLoader.getMembers();
        }
    }

    private void showAllMembers() {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");

        // groupBy stays null when the members module or its preferences are absent.
        String groupBy = null;
        if (module != null && module.getPreferences() != null) {
            groupBy = module.getPreferences().groupBy;
        }

        adapter.setMembers(allMembers, groupBy);
    }

    private void inviteMembers() {
        // The loading view stays up until the request answers: success closes the sheet, failure
        // hides it.
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);

        List<String> ids = new ArrayList<>();
        // Ids follow selection order.
        for (MembersResponse selectedMember : selectedMembers) {
            ids.add(selectedMember._id);
        }

        Module module = DataController.getInstance().getModuleByType("GROUPS");

        if (module != null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMembersInvitedListener(), getContext());
            // The group is marked for update right after posting and again on success.
            volleyFeedLoader.postGroupInvites(module.get_id(), group._id, ids);

            DataController.getInstance().setObjectIdToUpdate(group._id);

            UtilAnalytics.logEvent(getContext(), "GROUP_INVITES_SENT");
        }
    }

    /**
     * Refreshes the summary, then, if there is search text, selects it and shows the keyboard so
     * the next keystroke replaces it.
     */
    public void updateView() {
        updateSelectedMembers();

        if (searchEditText.length() > 0) {
            searchEditText.selectAll();
            TextViewHelper.showKeyboard(searchEditText);
        }
    }

    private void updateSelectedMembers() {
        View selectedMembersViewGroup = requireView().findViewById(R.id.selected_members_view_group);
        // The summary bar is hidden while nothing is selected.
        if (selectedMembers.isEmpty()) {
            selectedMembersViewGroup.setVisibility(View.GONE);
        } else {
            selectedMembersViewGroup.setVisibility(View.VISIBLE);
            // The listener is set again on every update; it passes the appended group rather than
            // the group response, with the selection list under "members".
            selectedMembersViewGroup.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", group.appendedGroup);
                bundle.putSerializable("members", selectedMembers);
                Navigation
                        .findNavController(requireView())
                        .navigate(R.id.invite_selected_members_fragment, bundle, NavigationHelper.getAnimationNavOptions());
            });


            TextView selectedMembersCountTextView = requireView().findViewById(R.id.selected_members_count_text_view);
            // The count is passed as a string into the formatted text.
            selectedMembersCountTextView.setText(getString(R.string.groups_selected_members_count, String.valueOf(selectedMembers.size())));

            // Names are joined with a comma and a space, so two members give "Name1, Name2".
            StringBuilder sb = new StringBuilder(0);
            for (MembersResponse member : selectedMembers) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(MembershipHelper.getFullName(getContext(), member.appendedMembership));
            }

            TextView selectedMembersTextView = requireView().findViewById(R.id.selected_members_text_view);
            // Lets a long list of names scroll inside the text view.
            selectedMembersTextView.setMovementMethod(new ScrollingMovementMethod());
            selectedMembersTextView.setText(sb);
        }
    }

    /**
     * Read by InviteMembersFragment.cancel to decide whether to call madeChanges.
     */
    public boolean hasSelectedMemberships() {
        return !selectedMembers.isEmpty();
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Cancelling the pending task means only the last edit within the delay triggers a
            // search.
            if (timer != null) {
                timer.cancel();
            }

            enterSearchInputTextView.setVisibility(View.GONE);

            // Short text is handled here only in search-only mode; otherwise it falls through to a
            // debounced search, so clearing the field shows all members again and "ab" searches
            // the server for "ab".
            if (editable.length() < MINIMAL_SEARCH_CHARACTERS) {
                Module module = DataController.getInstance().getModuleByType("MEMBERS");
                if (module != null && module.getPreferences() != null && module.getPreferences().showMembersOnSearch) {
                    adapter.clearMembers();
                    enterSearchInputTextView.setVisibility(View.VISIBLE);
                    enterSearchInputTextView.setText(R.string.common_enter_search_input);
                    return;
                }
            }

            // Debounce: search only after typing has paused
            timer = new Timer();
            timer.schedule(new SearchMembersTimerTask(), SEARCH_DELAY_MILLISECONDS);
        }
    }

    private class SearchMembersTimerTask extends TimerTask {
        @Override
        public void run() {
            // Timer tasks run on a background thread, so the search hops to the UI thread, and it
            // is skipped once the fragment has no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::searchMembers);
            }
        }

        private void searchMembers() {
            // Reads the text at the moment the task fires, not when it was scheduled.
            String query = searchEditText.getText().toString();
            if (query.isEmpty()) {
                showAllMembers();
            } else {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMembersSearchLoadedListener(), getContext());
                volleyFeedLoader.getMembersSearch(query);

                UtilAnalytics.logEvent(getContext(), "MEMBER_LIST_SEARCH");
            }
        }
    }

    private class OnMembersSearchLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> {
        @Override
        public void onResponse(List<MembersResponse> response) {
            // Responses that arrive after the fragment detaches are ignored.
            if (getContext() == null) {
                return;
            }

            // An empty response leaves only the header and shows the no results message.
            adapter.setMembers(getContext(), response);
            if (response.isEmpty()) {
                enterSearchInputTextView.setVisibility(View.VISIBLE);
                enterSearchInputTextView.setText(R.string.common_status_no_results);
            }
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int url, @Nullable ErrorMessage message) {
            super.onRequestFailed(url, message);
            // A failed search is shown exactly like an empty result.
            onResponse(new ArrayList<>());
        }
    }

    private class OnMembersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> {
        @Override
        public void onResponse(List<MembersResponse> response) {
            // Replaces the cached full list, then shows it with the module's grouping.
            allMembers.clear();
            allMembers.addAll(response);
            showAllMembers();
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int url, @Nullable ErrorMessage message) {
            super.onRequestFailed(url, message);
            // A failed load leaves the cached list empty and still hides the loading view.
            onResponse(new ArrayList<>());
        }
    }

    private class OnMembersInvitedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // The grandparent is the invite sheet; dismissing it closes the whole flow.
            if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) getParentFragment().getParentFragment();
                dialogFragment.dismiss();
            }

            ToastHelper.showSocieToast(getContext(), R.string.groups_invited_members_success, R.string.fa_check);
            DataController.getInstance().setObjectIdToUpdate(group._id);
        }

        @Override
        public void onRequestFailed(int url, @Nullable ErrorMessage message) {
            super.onRequestFailed(url, message);
            // On failure only the loading view is hidden; the selection is kept so the invite can
            // be sent again.
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }

}
