/*
 * Member tests for the competitions module. Each test opens the module's home page through
 * openCompetitions and walks down list screens by tapping entry names. It then checks the detail
 * screen it reaches and, for following a team, the acFavorites record that the star writes.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.allunited_competitions.CompetitionsModuleFragment;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubsFragment;
import nl.alvinor.socie.module.allunited_competitions.clubs.club.CompetitionsClubFragment;
import nl.alvinor.socie.module.allunited_competitions.competitions.CompetitionsFragment;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.CompetitionPoolsFragment;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.PoolFragment;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamFragment;

/** The competitions module; competitions, pools, teams and clubs, and favourite teams. */
public class CompetitionsTest extends PartnerScreens {

    /**
     * Waiting on the favourites block makes sure the first page has loaded before a caller clicks
     * its buttons.
     */
    private static View openCompetitions(MainActivity main) {
        openModule(main, "ALLUNITED_COMPETITIONS");
        View home = shown(main, CompetitionsModuleFragment.class).getView();
        // the member's favourite team's matches and results are on the module's first page
        waitForText(home.findViewById(R.id.favorite_matches_view_group), "Hillside 1");
        return home;
    }

    @Test
    public void memberFollowsATeamOfHisPool() {
        MainActivity main = signIn(MEMBER);
        click(openCompetitions(main).findViewById(R.id.competitions_button));
        tap(shown(main, CompetitionsFragment.class).getView(), "Spring competition 2025");
        tap(shown(main, CompetitionPoolsFragment.class).getView(), "Saturday 2nd class");
        tap(shown(main, PoolFragment.class).getView(), "Riverside 2");
        View team = shown(main, CompetitionsTeamFragment.class).getView();
        Toolbar toolbar = team.findViewById(R.id.toolbar);
        // The empty star becomes visible only once the team's favourite state is known, so the
        // menu is used only after that.
        waitUntil("the favourite star", () -> toolbar.getMenu().findItem(R.id.action_star_empty).isVisible());
        assertTrue(text(team, R.id.description_text_view).contains("Riverside 2"));
        // performIdentifierAction runs the menu item as a tap would, without the toolbar's item
        // view being clicked.
        toolbar.getMenu().performIdentifierAction(R.id.action_star_empty, 0);
        // The match needs both the member's contact id and the team key, so a favourite of the
        // same team by another member does not pass.
        waitUntil("the favourite", () -> backend().getStore().first("acFavorites",
                f -> "AU1002".equals(f.path("contactId").asText()) && "AC-T2".equals(f.path("favoriteKey").asText())) != null);
        // The filled star shows that the screen took in the saved favourite.
        waitUntil("the filled star", () -> toolbar.getMenu().findItem(R.id.action_star).isVisible());
    }

    @Test
    public void memberLooksUpAClub() {
        MainActivity main = signIn(MEMBER);
        click(openCompetitions(main).findViewById(R.id.clubs_button));
        tap(shown(main, CompetitionsClubsFragment.class).getView(), "Riverside Tennis");
        View club = shown(main, CompetitionsClubFragment.class).getView();
        assertTrue(text(club, R.id.description_text_view).contains("Nieuwegein"));
        // The count in the heading reflects the club's teams once they have loaded.
        waitForText(club, "Teams (1)");
    }
}
