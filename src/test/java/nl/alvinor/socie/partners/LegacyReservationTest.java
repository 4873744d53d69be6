/*
 * Hosts the courts screen directly in the main activity, with its arguments built by hand. The
 * test picks the first slot and creates a reservation. It then checks the confirmation dialog and
 * the order of the players in the stored reservation.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.app.AlertDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentTennisCourts;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

/**
 * The old reservation screen (FragmentTennisReservationCreate), which no route reaches; it is started
 * here from its courts screen as that screen's caller would, with the chosen players and day.
 */
public class LegacyReservationTest extends PartnerScreens {

    @Test
    public void reservesTheChosenSlot() {
        MainActivity main = signIn(MEMBER);
        // The partner carries only the reference and name, the fields that the bar text and the
        // stored players are checked against.
        AppendedMembership partner = new AppendedMembership();
        partner.externalReference = "AU1006";
        partner.firstName = "Daan";
        partner.lastName = "Visser";
        ArrayList<AppendedMembership> players = new ArrayList<>();
        // The signed-in member is added first, so the stored players list holds AU1002 before
        // AU1006.
        players.add(DataController.getInstance().getMeMembership().appendedMembership);
        players.add(partner);
        Bundle arguments = new Bundle();
        arguments.putString("module_id", DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS").get_id());
        // Tomorrow's date keeps the day in the future whenever the test runs.
        arguments.putString("date", LocalDate.now().plusDays(1).toString());
        arguments.putSerializable("players", players);
        FragmentTennisCourts courts = new FragmentTennisCourts();
        courts.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so requireView below already has a view.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, courts).commitNow();

        ViewGroup slots = courts.requireView().findViewById(R.id.slots_view_group);
        // Slots arrive asynchronously, so the first one is clicked only once the view group has
        // children.
        waitUntil("the slots", () -> slots.getChildCount() > 0);
        click(slots.getChildAt(0));
        View bar = courts.requireView().findViewById(R.id.bottom_bar_view);
        // Picking a slot shows the bottom bar, which lists the chosen partner.
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitForText(bar, "Daan Visser");
        click(bar.findViewById(R.id.tvCreate));

        AlertDialog done = (AlertDialog) dialog();
        assertEquals("Please be on time and sweep the court afterwards.", String.valueOf(((android.widget.TextView) done.findViewById(android.R.id.message)).getText()));
        // Two reservations in total means one was already in the store and the new one is at index
        // 1.
        assertEquals(2, backend().getStore().all("tennisReservations").size());
        ObjectNode made = backend().getStore().all("tennisReservations").get(1);
        assertEquals("AU1002", made.path("players").get(0).path("externalReference").asText());
        assertEquals("AU1006", made.path("players").get(1).path("externalReference").asText());
    }
}
