/*
 * Drives the tennis buddy search, reached from the court reservations screen, in two ways: a
 * search for members by day, and the member's own availability settings. The settings are checked
 * on screen, in the toast and in the document the backend stored.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.tennis.TennisSearchFragment;
import nl.alvinor.socie.act.tennis.TennisSearchSettingsFragment;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.allunited.courts.reservations.CourtsReservationsFragment;

/** The tennis buddy search and the member's own availability. */
public class TennisBuddyTest extends PartnerScreens {

    /**
     * Both tests start from a member whom others cannot find, and waiting for that label confirms
     * this starting state before anything changes.
     */
    private static View openSearch(MainActivity main) {
        openModule(main, "ALLUNITED_COURTS_RESERVATIONS");
        tap(shown(main, CourtsReservationsFragment.class).getView(), "Find a tennis buddy");
        View search = shown(main, TennisSearchFragment.class).getView();
        waitForText(search, "Other members cannot find you");
        return search;
    }

    @Test
    public void memberFindsBuddiesForADay() {
        MainActivity main = signIn(MEMBER);
        View search = openSearch(main);
        ((CheckBox) search.findViewById(R.id.days_view_group).findViewWithTag(2)).setChecked(true);
        // The day box checked above is found by an Integer tag, and findViewWithTag compares with
        // equals, so it matches only a tag equal to Integer 2, not the string "2".
        click(search.findViewById(R.id.search_button));
        waitForText(search.findViewById(R.id.results_list), "Daan Visser");
        // Sophie plays on Mondays, Wednesdays and Saturdays only
        assertNull(findText(search.findViewById(R.id.results_list), "Sophie Bakker"));
    }

    @Test
    public void memberMakesHimselfFindable() {
        MainActivity main = signIn(MEMBER);
        click(openSearch(main).findViewById(R.id.settings_button));
        View settings = shown(main, TennisSearchSettingsFragment.class).getView();
        ((CompoundButton) settings.findViewById(R.id.available_switch)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.days_view_group).findViewWithTag(4)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.dayparts_view_group).findViewWithTag("EVENING")).setChecked(true);
        ((EditText) settings.findViewById(R.id.remarks_edit_text)).setText("After work");
        // The boxes set above are found by tag: the day by the Integer 4 and the daypart by the
        // String "EVENING".
        click(settings.findViewById(R.id.save_button));

        // After saving, the search screen is shown again, and its label now says that other
        // members can find the member.
        View search = shown(main, TennisSearchFragment.class).getView();
        waitForText(search, "Other members can find you");
        assertEquals("Availability saved", toastText());
        // The saved availability is found by the member's external reference. JsonNode.toString
        // writes compact JSON, so the day 4 checked above must come back as the number array [4]
        // and the daypart as a string array.
        ObjectNode stored = backend().getStore().first("tennisAvailability", a -> "AU1002".equals(a.path("externalReference").asText()));
        assertNotNull(stored);
        assertEquals("[4]", stored.path("days").toString());
        assertEquals("[\"EVENING\"]", stored.path("dayparts").toString());
        assertEquals("After work", stored.path("remarks").asText());
    }
}
