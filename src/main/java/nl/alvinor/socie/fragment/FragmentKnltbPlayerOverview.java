/*
 * Shows the teams and tournaments of one player, identified by the "tennisBondsnummer" argument
 * that newInstance sets. onViewCreated draws any lists cached in DataController for that number.
 * It then starts two VolleyFeedLoader requests whose answers come back to onKnltbPlayerTeamsResult
 * and onKnltbPlayerTournamentsResult. Each section rebuilds its rows from scratch and hides its
 * header when its list is empty. Rows open the team or tournament screen.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTournament;

/**
 * The teams and tournaments of one KNLTB player, shown inside the player screens. Cached lists
 * are shown at once and replaced when the fresh ones arrive.
 */
public class FragmentKnltbPlayerOverview extends Fragment {

    /**
     * Read from the arguments in onViewCreated; tournament rows pass it on together with the
     * tournament id.
     */
    private String tennisBondsnummer;
    private View teamsHeader;
    private LinearLayout teamsList;
    private View tournamentsHeader;
    private LinearLayout tournamentsList;

    public FragmentKnltbPlayerOverview() {
        super(R.layout.fragment_knltb_player_overview);
    }

    /**
     * Fragment arguments are restored when the fragment is recreated, so the number survives a
     * configuration change.
     */
    public static FragmentKnltbPlayerOverview newInstance(String tennisBondsnummer) {
        Bundle bundle = new Bundle();
        bundle.putString("tennisBondsnummer", tennisBondsnummer);

        FragmentKnltbPlayerOverview fragment = new FragmentKnltbPlayerOverview();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without a bundle, as happens when
        // newInstance is bypassed.
        tennisBondsnummer = requireArguments().getString("tennisBondsnummer");

        teamsHeader = view.findViewById(R.id.teams_header_text_view);
        teamsList = view.findViewById(R.id.teams_list);
        tournamentsHeader = view.findViewById(R.id.tournaments_header_text_view);
        tournamentsList = view.findViewById(R.id.tournaments_list);

        List<KnltbTeam> teams = DataController.getInstance().getKnltbTeams(tennisBondsnummer);
        // Null means nothing is cached for this number yet; no rows are drawn until the request
        // answers.
        if (teams != null) {
            onKnltbPlayerTeamsResult(teams);
        }
        List<KnltbTournament> tournaments = DataController.getInstance().getKnltbTournaments(tennisBondsnummer);
        if (tournaments != null) {
            onKnltbPlayerTournamentsResult(tournaments);
        }

        // Both results come back through the callbacks below on this fragment.
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        loader.getKnltbPlayerTeams(tennisBondsnummer);
        loader.getKnltbPlayerTournaments(tennisBondsnummer);
    }

    public void onKnltbPlayerTeamsResult(List<KnltbTeam> teams) {
        // The answer may come after the view is destroyed, when the view fields belong to a dead
        // layout.
        if (getView() == null) return;

        // Clearing first lets the cached draw and the fresh one run in turn without duplicate
        // rows.
        teamsList.removeAllViews();
        teamsHeader.setVisibility(teams.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbTeam team : teams) {
            KnltbHelper.addRow(teamsList, team.getName(), KnltbHelper.join(team.getClubName(), team.getDepartmentName()), v -> {
                Bundle bundle = new Bundle();
                bundle.putString("teamId", team.getId());
                NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, bundle);
            });
        }
    }

    public void onKnltbPlayerTournamentsResult(List<KnltbTournament> tournaments) {
        // The same view check applies here as for the teams callback.
        if (getView() == null) return;

        tournamentsList.removeAllViews();
        tournamentsHeader.setVisibility(tournaments.isEmpty() ? View.GONE : View.VISIBLE);
        for (KnltbTournament tournament : tournaments) {
            // The row's second line joins the formatted begin date and the location through
            // KnltbHelper.join.
            String text = KnltbHelper.join(KnltbHelper.formatDate(getContext(), tournament.getBeginDate()), tournament.getLocation());
            KnltbHelper.addRow(tournamentsList, tournament.getName(), text, v -> {
                Bundle bundle = new Bundle();
                bundle.putString("tennisBondsnummer", tennisBondsnummer);
                bundle.putString("tournamentId", tournament.getId());
                NavigationHelper.navigate(getContext(), R.id.knltb_tournament_fragment, bundle);
            });
        }
    }
}
