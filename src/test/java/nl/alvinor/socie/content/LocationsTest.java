/*
 * Searches the locations module from its toolbar, opens one hit and checks that its navigate
 * button hands the place to a maps viewer. The module screen, then the search screen, then the
 * location screen are each read with shown(main) after the step that opens them, so each lookup
 * depends on the tap before it.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.locations.LocationFragment;
import nl.alvinor.socie.module.locations.LocationsModuleFragment;

public class LocationsTest extends ContentTest {
    private static final String LOCATIONS_MODULE = "5c2d4000000000000000000a";

    @Test
    public void searchOpensLocationAndNavigatesThere() {
        MainActivity main = signIn(MEMBER);
        main.openModule(LOCATIONS_MODULE);
        Fragment locations = shown(main);
        // the map itself can't start here; the screen waits for it before loading
        assertTrue(locations instanceof LocationsModuleFragment);
        ((Toolbar) locations.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_menu_item, 0);
        Fragment search = shown(main);
        ((EditText) search.requireView().findViewById(R.id.search_text)).setText("car");
        // Typing "car" filters the results. Waiting for the match before checking the absence
        // keeps the negative check from passing on a list that has not loaded yet.
        waitForText(search.requireView(), "Car park");
        assertFalse(texts(search.requireView()).contains("Club house"));

        click(search.requireView(), "Car park");
        Fragment location = shown(main);
        assertTrue(location instanceof LocationFragment);
        View view = location.requireView();
        assertEquals("Car park", text(view, R.id.name_text));
        assertEquals("Parking", text(view, R.id.category_text_view));
        view.findViewById(R.id.navigate_button).performClick();
        Intent maps = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Only the start of the query is checked. Passing the data string as the message shows the
        // whole link when the check fails.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("https://maps.google.com/maps?q=Sportpark"));
    }
}
