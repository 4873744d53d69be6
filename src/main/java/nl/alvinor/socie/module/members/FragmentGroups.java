/*
 * Shows one category of a module's groups in a list. onViewCreated reads the module and category
 * from the arguments, finds the views, wires up search, pull-to-refresh and the recycler, and then
 * loads data. loadGroups picks the district, circle or group request by category. Its listener
 * fills the adapter or shows the no-results view, and shows the search field only for larger
 * lists. The analytics screen name is chosen by the same category on every resume.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.MembersModuleGroupResponse;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class FragmentGroups extends Fragment {

    /**
     * Threshold for showing the search field. For example, 4 groups hide it and 5 show it.
     */
    private static final int SHOW_SEARCH_VIEW_MINIMAL_GROUP_COUNT = 5;

    /**
     * Created once per fragment instance and reused across reloads, so a refresh replaces its data
     * rather than the adapter.
     */
    private final AdapterGroups adapterGroups = new AdapterGroups();

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView searchTextView;
    private FastScrollRecyclerView groupsRecyclerView;
    private View loadingAnimationView;
    private Module module;
    private NoResultsView noResultsView;
    private String category;

    public FragmentGroups() {
        super(R.layout.fragment_groups);
    }

    /**
     * The keys "module" and "group_type" are read back in onViewCreated. "DISTRICT" and "CIRCLE"
     * select special requests, and any other value loads plain groups.
     */
    public static FragmentGroups newInstance(Module module, String category) {
        Bundle args = new Bundle();
        args.putSerializable("module", module);
        args.putString("group_type", category);
        FragmentGroups fragment = new FragmentGroups();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when the fragment was not built with arguments. Later,
        // loadGroups needs a non-null module, and both category switches need a non-null category.
        module = (Module) requireArguments().getSerializable("module");
        category = requireArguments().getString("group_type");
        searchTextView = view.findViewById(R.id.search_text_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        groupsRecyclerView = view.findViewById(R.id.groups_recycler);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        noResultsView = view.findViewById(R.id.no_results_view);
        // The views must be found before these calls use them. Loading comes last so the response
        // listener finds every view in place.
        initSearchButton();
        initSwipeRefreshLayout();
        setupGroupsRecycler();
        loadGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging happens on each resume, so coming back from the search screen counts as another
        // view.
        logScreen();
    }

    private void initSearchButton() {
        TextDrawable icon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        icon.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));
        searchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        searchTextView.setOnClickListener(v -> {

            Bundle bundle = new Bundle();

            // The module is null-checked here, while loadGroups dereferences it directly.
            if (module != null) {
                bundle.putString("module_id", module.get_id());
            }

            // The search screen receives the same category, so it searches the same kind of group.
            bundle.putString("group_type", category);

            NavigationHelper.navigate(
                    getContext(),
                    R.id.search_groups_fragment,
                    bundle
            );
        });
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the same request. Both response paths clear the refreshing
                // spinner.
                loadGroups();
            }
        });
    }

    private void setupGroupsRecycler() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        groupsRecyclerView.setLayoutManager(layoutManager);
        groupsRecyclerView.setAdapter(adapterGroups);

        Context context = getContext();
        // The layout manager and adapter are already set, so without a context only the
        // decorations and fast scrolling are skipped.
        if (context == null) return;

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
        groupsRecyclerView.addItemDecoration(dividerDecoration);

        WidgetTextHeader headerView = new WidgetTextHeader(context);

        // The sticky header's text comes from the adapter item at the given position, requested as
        // a String.
        HeaderItemDecoration.OnUpdateHeaderListener headerListener = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader>() {

            @Override
            public void onUpdate(final WidgetTextHeader view, final int position) {
                view.setText(adapterGroups.getItemAt(position, String.class));
            }
        };
        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration<>(headerView, headerListener);
        groupsRecyclerView.addItemDecoration(headerItemDecoration);

        groupsRecyclerView.setFastScrollEnabled(true);
    }

    private void loadGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]>(getContext()) {

            @Override
            public void onResponse(final MembersModuleGroupResponse... result) {
                swipeRefreshLayout.setRefreshing(false);

                // An empty result leaves the adapter untouched and only shows the no-results view,
                // filled in from the module.
                if (result.length == 0) {
                    noResultsView.setModule(module);
                    noResultsView.setVisibility(View.VISIBLE);
                } else {
                    adapterGroups.setGroups(result);
                    noResultsView.setVisibility(View.GONE);
                }

                // The initial loading animation is hidden after the first response. Later
                // refreshes rely on the swipe spinner instead.
                loadingAnimationView.setVisibility(View.GONE);
                // The count comes from the response, not from the adapter. For example, a refresh
                // returning 3 groups hides search.
                searchTextView.setVisibility(result.length >= SHOW_SEARCH_VIEW_MINIMAL_GROUP_COUNT ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRequestFailed(final int errorType, final ErrorMessage errorMessage) {
                // Keeps the base listener's failure handling, then stops both progress indicators.
                // The list content is left as it was.
                super.onRequestFailed(errorType, errorMessage);
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        };

        String moduleId = module.get_id();
        // The String switch uses case-sensitive equals, so "district" in lowercase falls to the
        // default group request.
        switch (category) {
            case "DISTRICT":
                new VolleyFeedLoader(listener, getContext()).getDistricts(moduleId);
                break;
            case "CIRCLE":
                new VolleyFeedLoader(listener, getContext()).getCircles(moduleId);
                break;
            default:
                new VolleyFeedLoader(listener, getContext()).getGroups(moduleId);
                break;
        }
    }

    private void logScreen() {
        // Uses the same category mapping as loadGroups, so screen names line up with the request
        // that was made.
        switch (category) {
            case "DISTRICT":
                UtilAnalytics.logScreen(getContext(), "DISTRICTS");
                break;
            case "CIRCLE":
                UtilAnalytics.logScreen(getContext(), "CIRCLES");
                break;
            default:
                UtilAnalytics.logScreen(getContext(), "GROUPS");
                break;
        }
    }


}
