/*
 * Signs in as a member and goes through the team screens and the matches screen as a user would.
 * It checks what they show against the backend's test data and, for a favorite, what the backend
 * stored.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.allunited.matches.MatchesFragment;
import nl.alvinor.socie.module.allunited_competitions.teams.detail.DetailTeamFragment;
import nl.alvinor.socie.module.teams.TeamGroupSportTypeFragment;
import nl.alvinor.socie.module.teams.TeamsFragment;

/** The club's teams with a team's page, and the member's matches. */
public class TeamsTest extends PartnerScreens {

    @Test
    public void memberOpensHisTeamAndMakesItAFavorite() {
        MainActivity main = signIn(MEMBER);
        openModule(main, "TEAMS");
        // tap climbs from the sport's name to its clickable view or list row, and shown then waits
        // until the tab's primary fragment is the next screen and has a view.
        tap(shown(main, TeamsFragment.class).getView(), "Tennis");
        tap(shown(main, TeamGroupSportTypeFragment.class).getView(), "Men's team 1");
        View team = shown(main, DetailTeamFragment.class).getView();
        // Each name is looked for only inside its own container, so the same name shown elsewhere
        // on the team page cannot satisfy the check.
        waitForText(team.findViewById(R.id.llStandings), "Oakwood 1");
        assertEquals("Hillside 1", text(team, R.id.tvMatchNextAway));
        waitForText(team.findViewById(R.id.llStaffMembers), "Mark Jansen");

        tap(team, "Add to favorites");
        // The flipped label shows that the screen took the change. The store lookup below checks
        // that the favorite also reached the backend under that membership id.
        waitForText(team, "Remove from favorites");
        assertNotNull(backend().getStore().first("allUnitedFavorites", f -> "5c2d30000000000000000002".equals(f.path("membership_id").asText())));
    }

    @Test
    public void memberSeesScheduleAndResults() {
        MainActivity main = signIn(MEMBER);
        openModule(main, "MATCHES");
        View matches = shown(main, MatchesFragment.class).getView();
        waitForText(matches, "Hillside 1");
        ((TabLayout) matches.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the tab only queues the switch, so idling the main looper runs that queued
        // work before the second tab is searched.
        idle();
        waitForText(matches, "Oakwood 1");
        tap(matches, "Oakwood 1");
        // Tapping the row opens a dialog, which is searched through its own window because it is
        // not part of the fragment's views.
        waitForText(dialog().getWindow().getDecorView(), "Oakwood 1");
    }
}
