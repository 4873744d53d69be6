/*
 * Loads a teams module's teams, lists the distinct sport types found in them, and opens
 * TeamGroupSportTypeFragment for the tapped type with the whole team list. The module comes from
 * the "module" argument. Each load, the first or one from swipe-to-refresh, stops the refresh
 * spinner in its listener. It then either rebuilds the teams and sportTypes lists or shows the
 * empty state. sportTypes is also the ListView's adapter data, so a row position maps straight to
 * its sport type.
 */
package nl.alvinor.socie.module.teams;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.TeamsModuleGroupsResponse;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Start screen of a teams module: loads all teams and lists their sport types. A sport type opens
 * its teams (or team groups) in TeamGroupSportTypeFragment.
 */
public class TeamsFragment extends Fragment {

    private Module module;
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Replaced as a whole on each successful load; a copy goes to the next screen.
     */
    private final ArrayList<TeamsModuleGroupsResponse> teams = new ArrayList<>();
    private final List<String> sportTypes = new ArrayList<>();

    public TeamsFragment() {
        super(R.layout.list_view_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        module = (Module) requireArguments().getSerializable("module");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, module.getName());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(requireContext(), view, module);
        // The loading state shows until the first response; later refreshes use only the swipe
        // spinner.
        loadingViewHelper.loading();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::loadTeams);

        listView = view.findViewById(R.id.listView);
        // Positions index sportTypes directly, which holds because the adapter is built from that
        // same list.
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> onSportTypeClicked(sportTypes.get(position)));

        loadTeams();

        UtilAnalytics.logScreen(getContext(), "TEAM_SPORT_TYPES", null, null);
    }

    private void loadTeams() {
        new VolleyFeedLoader(new OnTeamsLoadedListener(), getContext()).getTeams(module.get_id());
    }

    private void onTeamsLoaded(TeamsModuleGroupsResponse[] response) {
        teams.clear();
        teams.addAll(Arrays.asList(response));

        // Sport types keep the order in which they first appear in the response.
        sportTypes.clear();
        // Teams with activities Football, Hockey, Football and one with no activity give the rows
        // Football and Hockey; null teams and null activities are skipped.
        for (TeamsModuleGroupsResponse team : teams) {
            if (team != null && team.activity != null && !sportTypes.contains(team.activity)) {
                sportTypes.add(team.activity);
            }
        }

        // A new adapter is built on each load instead of notifying the old one, so the rows always
        // match the current sportTypes.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, sportTypes));

        // If every team lacks an activity, the screen counts as having no teams, because there is
        // nothing to list.
        if (sportTypes.isEmpty()) {
            showNoTeams();
        } else {
            loadingViewHelper.hide();
        }
    }

    private void showNoTeams() {
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.teams_empty_text);
    }

    private void onSportTypeClicked(String sportType) {
        // The full team list goes along; the next screen filters it by sport type.
        Bundle bundle = new Bundle();
        bundle.putString("sportType", sportType);
        // Copied into a new ArrayList, so the Bundle holds a Serializable list that later reloads
        // do not change.
        bundle.putSerializable("teams", new ArrayList<>(teams));

        NavigationHelper.navigate(getContext(), R.id.team_group_sport_type_fragment, bundle);
    }

    private final class OnTeamsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TeamsModuleGroupsResponse[]> {

        private OnTeamsLoadedListener() {
            super(TeamsFragment.this.getContext());
        }

        @Override
        public void onResponse(TeamsModuleGroupsResponse[] response) {
            swipeRefreshLayout.setRefreshing(false);
            onTeamsLoaded(response);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            swipeRefreshLayout.setRefreshing(false);
            // A failed load shows the empty state even if an earlier load had filled the list.
            showNoTeams();
        }
    }
}
