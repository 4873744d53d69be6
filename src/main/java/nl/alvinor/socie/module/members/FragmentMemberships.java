/*
 * Shows a module's members as a vertical, fast-scrollable list with a sticky header,
 * pull-to-refresh and a search button. onViewCreated first resolves the module from the fragment
 * arguments, then wires the views. The module's preferences decide the mode. In show-on-search
 * mode the list area is hidden, the search prompt is shown and nothing is fetched. Otherwise
 * loadMembers fetches the members and hands them to the shared adapter, grouped by the module's
 * groupBy preference. The search button opens the search screen with the module.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class FragmentMemberships extends Fragment {

    /**
     * The search button only appears once a load returns at least this many members.
     */
    private static final int SHOW_SEARCH_VIEW_MINIMAL_MEMBERSHIP_COUNT = 5;
    /**
     * One adapter lives for the whole fragment, so the sticky-header listener and every response
     * callback reach the same instance. Each load replaces its contents through setMembers.
     */
    private final AdapterMemberships adapterMemberships = new AdapterMemberships();
    private FastScrollRecyclerView membersRecyclerView;
    private SwipeRefreshLayout membersSwipeRefresh;
    private Module module;
    private TextView searchButton;
    private TextView searchText;
    private View loadingAnimation;

    public FragmentMemberships() {
    }

    /**
     * Only the module id goes into the arguments; readBundle turns it into a Module through
     * DataController once the view exists.
     */
    public static FragmentMemberships newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("module_id", id);

        FragmentMemberships sr = new FragmentMemberships();
        sr.setArguments(args);

        return sr;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_memberships, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This has to run before the setup calls and the mode check below, because they read
        // module.
        readBundle();

        searchButton = view.findViewById(R.id.search_button);
        membersSwipeRefresh = view.findViewById(R.id.members_swipe_refresh);
        membersRecyclerView = view.findViewById(R.id.members_recycler_view);
        searchText = view.findViewById(R.id.search_text);
        loadingAnimation = view.findViewById(R.id.loading_animation);

        setupSearchButton();
        setupMembersSwipeRefresh();
        setupMembersRecycler();
        setupShowMembersOnSearch();

        // In show-on-search mode the swipe-refresh layout is also hidden, so the list is never
        // loaded on this screen.
        if (!isShowMembersOnSearch()) {
            loadMembers();
        }
    }

    /**
     * Without arguments, module stays null. That makes isShowMembersOnSearch false and groupBy
     * null, so the full ungrouped list loads.
     */
    private void readBundle() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    private void setupSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole module object is passed as a Serializable, not its id.
                bundle.putSerializable("module", module);

                NavigationHelper.navigate(getContext(), R.id.search_memberships_fragment, bundle);
            }
        });

        // The search icon is a font glyph drawable, tinted with the secondary text colour and
        // placed at the start side of the button.
        TextDrawable drawableSearch = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        drawableSearch.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));
        searchButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableSearch, null, null, null);
    }

    private void setupMembersSwipeRefresh() {
        membersSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each pull fetches the whole list again; the adapter contents are
                        // replaced when the answer arrives.
                        loadMembers();
                    }
                }
        );
    }

    private void setupMembersRecycler() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        membersRecyclerView.setLayoutManager(layoutManager);
        membersRecyclerView.setAdapter(adapterMemberships);

        // The layout manager and adapter are attached before this check, so the list still works
        // without a context; only the decorations are skipped.
        if (getContext() == null) {
            return;
        }

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        SocieDividerDecoration decoration = new SocieDividerDecoration(getContext(), spacing) {
            @Override
            protected boolean isDrawableVisible(int childPosition, int childCount) {
                return childPosition == childCount;
            }

            @Override
            protected boolean isSpacingVisible(int childPosition, int childCount) {
                return childPosition == 2 && childCount == 3;
            }
        };
        membersRecyclerView.addItemDecoration(decoration);

        WidgetTextHeader header = new WidgetTextHeader(getContext());
        HeaderItemDecoration.OnUpdateHeaderListener headerListener = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader>() {
            @Override
            public void onUpdate(WidgetTextHeader header, int position) {
                // The sticky header shows the adapter's item at the given position, read as a
                // String, so its text follows whatever item the adapter puts there.
                header.setText(adapterMemberships.getItemAt(position, String.class));
            }
        };
        HeaderItemDecoration alphabetHeaderItem = new HeaderItemDecoration<>(header, headerListener);

        membersRecyclerView.addItemDecoration(alphabetHeaderItem);

        membersRecyclerView.setFastScrollEnabled(true);
        membersRecyclerView.setOnFastScrollStateChangeListener(new OnFastScrollStateChangeListener() {
            @Override
            public void onFastScrollStart() {
                // Turning off swipe refresh while the fast-scroll thumb is dragged keeps a drag
                // toward the top from starting a reload; it is turned back on when the drag stops.
                membersSwipeRefresh.setEnabled(false);
            }

            @Override
            public void onFastScrollStop() {
                membersSwipeRefresh.setEnabled(true);
            }
        });
    }

    private void setupShowMembersOnSearch() {
        if (isShowMembersOnSearch()) {
            // Visibility is only changed for show-on-search mode; in list mode the views keep
            // their inflated state.
            membersSwipeRefresh.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isShowMembersOnSearch() {
        // A missing module or missing preferences counts as normal list mode.
        return module != null && module.getPreferences() != null && module.getPreferences().showMembersOnSearch;
    }

    private void loadMembers() {
        Context context = getContext();

        // The loading animation and refresh spinner are cleared when a response or a failure
        // arrives.
        VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>>(context) {
            @Override
            public void onResponse(List<MembersResponse> response) {
                // Stays null when the module or its preferences are missing, and the adapter then
                // receives null.
                String groupBy = null;

                if (module != null && module.getPreferences() != null) {
                    groupBy = module.getPreferences().groupBy;
                }

                adapterMemberships.setMembers(response, groupBy);

                loadingAnimation.setVisibility(View.GONE);
                membersSwipeRefresh.setRefreshing(false);

                // For example, 4 members hides the button and 5 shows it.
                int visibility = (response.size() >= SHOW_SEARCH_VIEW_MINIMAL_MEMBERSHIP_COUNT) ? View.VISIBLE : View.GONE;
                searchButton.setVisibility(visibility);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // On failure both spinners are cleared, but the search button's visibility is left
                // as it was.
                super.onRequestFailed(statusCode, errorMessage);
                loadingAnimation.setVisibility(View.GONE);
                membersSwipeRefresh.setRefreshing(false);
            }
        };
        new VolleyFeedLoader(listener, context).getMembers();
    }
}
