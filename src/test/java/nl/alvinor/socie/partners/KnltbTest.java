/*
 * Member tests for the tennis union screens, opened through the TENNIS_KNLTB module. One test goes
 * from favourites to a team, checks its standings, program and results, unfollows it and opens a
 * match. The other searches clubs and then players, and follows a player to a tournament. Each
 * step waits for a loaded text before moving on.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.tennis.KnltbClubFragment;
import nl.alvinor.socie.act.tennis.KnltbPlayerFragment;
import nl.alvinor.socie.act.tennis.KnltbSearchFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.act.tennis.KnltbTournamentFragment;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;

/** The KNLTB union's players, teams, matches, clubs and tournaments. */
public class KnltbTest extends PartnerScreens {

    /**
     * The header joins union number, club and ratings; waiting on it means the member's union data
     * has loaded.
     */
    private static View openKnltb(MainActivity main) {
        openModule(main, "TENNIS_KNLTB");
        View knltb = shown(main, FragmentKnltb.class).getView();
        waitForText(knltb, "24681357 · Example Club · Single 6 · Double 6");
        return knltb;
    }

    @Test
    public void memberFollowsHisTeam() {
        MainActivity main = signIn(MEMBER);
        click(openKnltb(main).findViewById(R.id.favorites_button));
        View favorites = shown(main, FragmentKnltbFavorites.class).getView();
        waitForText(favorites, "Anna de Vries");
        tap(favorites, "Example Club 1");
        View team = shown(main, KnltbTeamFragment.class).getView();
        // Standings, program and results fill separate lists, so each list is waited on by itself.
        waitForText(team.findViewById(R.id.standings_list), "1. Example Club 1");
        waitForText(team.findViewById(R.id.program_list), "Example Club 1 - Hillside 1");
        waitForText(team.findViewById(R.id.matches_list), "4 - 2");
        // the team is one of his favourites; he takes it off
        tap(team, "Remove from favorites");
        waitForText(team, "Add to favorites");
        // After unfollowing, no favourites record for this team id may remain in the store.
        assertNull(backend().getStore().first("favorites", f -> "KT-1001".equals(f.path("knltbTeamId").asText())));

        // The match is opened from the results list, not from the program list.
        tap(team.findViewById(R.id.matches_list), "Example Club 1 - Riverside Tennis 2");
        View match = shown(main, KnltbTeamMatchFragment.class).getView();
        waitForText(match, "Single 1 · 6-4 6-3");
        waitForText(match, "Anna de Vries - Jeroen Bakker");
    }

    @Test
    public void memberSearchesPlayersAndClubs() {
        MainActivity main = signIn(MEMBER);
        click(openKnltb(main).findViewById(R.id.search_button));
        View search = shown(main, KnltbSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("Riverside");
        click(search.findViewById(R.id.search_button));
        tap(search.findViewById(R.id.clubs_list), "Riverside Tennis");
        View club = shown(main, KnltbClubFragment.class).getView();
        waitForText(club, "23456 · Nieuwegein");
        waitForText(club, "Riverside Tennis 2");

        // Going back returns to the search screen; its view is fetched again instead of reusing
        // the earlier reference.
        main.onBackPressed();
        search = shown(main, KnltbSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("Bakker");
        click(search.findViewById(R.id.search_button));
        tap(search.findViewById(R.id.players_list), "Jeroen Bakker");
        View player = shown(main, KnltbPlayerFragment.class).getView();
        tap(player, "Utrecht Open");
        View tournament = shown(main, KnltbTournamentFragment.class).getView();
        waitForText(tournament, "Men's singles · Quarter final");
        // The tournament result line must be present, with the opponent and all three set scores.
        assertEquals(true, findText(tournament, "Mark Jansen · 6-3 4-6 10-8") != null);
    }
}
