/*
 * UI tests for court reservations that check the stub store's tennisReservations records, the
 * activities started and the texts shown. Helpers open the reservations list, and can insert a
 * reservation that began ten minutes ago. Further helpers select a tab once it exists and search
 * view trees for the loading indicator or a court's slot buttons. dayPage and slotsOf can return
 * null before layout, so callers poll them inside waitUntil.
 */
package nl.alvinor.socie.partners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.time.Duration;
import java.time.Instant;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.allunited.courts.CourtsOverviewFragment;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ReservationCreatedDialog;
import nl.alvinor.socie.module.allunited.courts.new_reservation.select_players.AddPlayerView;
import nl.alvinor.socie.module.allunited.courts.reservations.CourtsReservationsFragment;
import nl.alvinor.socie.module.allunited.courts.reservations.ReservationView;

import stub.backend.Json;

/** Court overview, my reservations, a new reservation and a reservation's detail. */
public class CourtsTest extends PartnerScreens {

    /**
     * The id of the seeded reservation that the owner removes in the last test.
     */
    private static final String SEED_RESERVATION = "5c2de2000000000000000001";

    private static View openReservations(MainActivity main) {
        openModule(main, "ALLUNITED_COURTS_RESERVATIONS");
        View list = shown(main, CourtsReservationsFragment.class).getView();
        // Waiting for the seeded row means the list has loaded; every caller expects that row.
        waitForText(list, "Mark, Daan");
        return list;
    }

    /** Court 2 booked for Mark and Anna, begun ten minutes ago. */
    private static ObjectNode startedReservation(String owner) {
        // beginDate is ten minutes in the past and lasts 60 minutes, so the reservation is in
        // progress. isConfirmed starts false so that a confirmation can be seen.
        ObjectNode reservation = Json.obj().put("community_id", "5c2d10000000000000000001").put("court_id", "5c2de1000000000000000002")
                .put("beginDate", Instant.now().minus(Duration.ofMinutes(10)).toString()).put("duration", 60)
                .put("ownerExternalReference", owner).put("isConfirmed", false);
        reservation.putArray("players").add(Json.obj().put("externalReference", "AU1002")).add(Json.obj().put("externalReference", "AU1001"));
        // Returns the node from insert; callers read its "_id" from it.
        return backend().getStore().insert("tennisReservations", reservation);
    }

    private static void selectTab(View screen, int tabId, int position) {
        // getTabAt returns null at or beyond the tab count, so the wait requires the layout to
        // exist and to hold more than position tabs.
        waitUntil("the tabs", () -> screen.findViewById(tabId) != null && ((TabLayout) screen.findViewById(tabId)).getTabCount() > position);
        ((TabLayout) screen.findViewById(tabId)).getTabAt(position).select();
        // Idling runs the tab selection listeners before the caller goes on.
        idle();
    }

    /** The page of the chosen day: the pager keeps the pages beside it, each with its own courts and confirm bar. */
    private static View dayPage(View sheet) {
        ViewPager2 pager = sheet.findViewById(R.id.courts_view_pager);
        // ViewPager2's first child is its inner RecyclerView. The holder for the current item is
        // null until that page is laid out, and then the method returns null.
        RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return page == null ? null : page.itemView;
    }

    /** Whether a screen under the root shows that it is loading. */
    private static boolean loading(View root) {
        // isShown also needs every ancestor visible and attached, so a loader inside a hidden
        // container does not count.
        if (root.getId() == R.id.loading_animation_view && root.isShown()) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (loading(((ViewGroup) root).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The slot buttons of the shown court. */
    private static ViewGroup slotsOf(View root, String court) {
        // A subtree that is not VISIBLE is skipped, so a court name on a hidden page cannot match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == R.id.court_name_text_view && court.equals(String.valueOf(((android.widget.TextView) root).getText()))) {
            // Goes two parents up from the court name to its row, and takes that row's slot group.
            return ((View) root.getParent().getParent()).findViewById(R.id.slots_view_group);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewGroup found = slotsOf(((ViewGroup) root).getChildAt(i), court);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void courtOverviewShowsTheDaysBookings() {
        MainActivity main = signIn(MEMBER);
        openModule(main, "ALLUNITED_COURTS_OVERVIEW");
        View overview = shown(main, CourtsOverviewFragment.class).getView();
        selectTab(overview, R.id.tab_layout, 1);
        waitForText(overview, "Mark Jansen, Daan Visser");
    }

    @Test
    public void myReservationsAreConfirmedOnTheSpotOrByCheckIn() {
        ObjectNode started = startedReservation("AU1001");
        MainActivity main = signIn(MEMBER);
        View list = openReservations(main);

        // tomorrow's reservation is confirmed by checking in at the club
        click(rowOf(list, "Mark, Daan", ReservationView.class).findViewById(R.id.confirm_reservation_button));
        // The seeded reservation's confirm button starts the check-in scanner for a result instead
        // of confirming directly.
        assertEquals(ActAllUnitedCheckInScanner.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the one that has begun is confirmed at once
        ReservationView now = rowOf(list, "Mark, Anna", ReservationView.class);
        click(now.findViewById(R.id.confirm_reservation_button));
        // The in-progress reservation is confirmed in the store, which is read by the id that
        // insert returned.
        waitUntil("the confirmation", () -> backend().getStore().get("tennisReservations", started.path("_id").asText()).path("isConfirmed").asBoolean());
        waitUntil("the confirmed label", () -> rowOf(list, "Mark, Anna", ReservationView.class).findViewById(R.id.confirmed_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newReservationForTwoPlayers() {
        MainActivity main = signIn(MEMBER);
        View list = openReservations(main);
        click(list.findViewById(R.id.new_reservation_button));
        View sheet = dialog().getWindow().getDecorView();

        // alone the member can't book: the slots say why
        tap(sheet, "Confirm");
        selectTab(sheet, R.id.dates_tab_layout, 1);
        waitForText(sheet, "A court is booked for 2 to 4 players.");
        tap(sheet, "\uf053");
        // the slots screen goes with its closing animation
        waitUntil("the players again", () -> findText(sheet, "A court is booked for 2 to 4 players.") == null);

        click(rowOf(sheet, "Daan Visser", AddPlayerView.class));
        tap(sheet, "Confirm");
        selectTab(sheet, R.id.dates_tab_layout, 1);
        // The day page must exist and have finished loading, and court 1 must have at least one
        // slot, before the first slot is clicked.
        waitUntil("the slots", () -> dayPage(sheet) != null && !loading(dayPage(sheet))
                && slotsOf(dayPage(sheet), "Court 1") != null && slotsOf(dayPage(sheet), "Court 1").getChildCount() > 0);
        View day = dayPage(sheet);
        click(slotsOf(day, "Court 1").getChildAt(0));
        click(day.findViewById(R.id.confirm_button));

        waitUntil("the confirmation", () -> dialog() instanceof ReservationCreatedDialog);
        // The seeded reservation plus the new one make two. The new one is second in the store's
        // order, and its court, owner and second player are checked.
        assertEquals(2, backend().getStore().all("tennisReservations").size());
        ObjectNode made = backend().getStore().all("tennisReservations").get(1);
        assertEquals("5c2de1000000000000000001", made.path("court_id").asText());
        assertEquals("AU1002", made.path("ownerExternalReference").asText());
        assertEquals("AU1006", made.path("players").get(1).path("externalReference").asText());
    }

    @Test
    public void chosenPlayerStaysCheckedAfterGoingBack() {
        MainActivity main = signIn(MEMBER);
        View list = openReservations(main);
        click(list.findViewById(R.id.new_reservation_button));
        View sheet = dialog().getWindow().getDecorView();
        click(rowOf(sheet, "Daan Visser", AddPlayerView.class));
        tap(sheet, "Confirm");
        waitForText(sheet, "Court 1");
        tap(sheet, "\uf053");
        waitUntil("the players again", () -> findText(sheet, "Court 1") == null);

        AddPlayerView daan = rowOf(sheet.findViewById(R.id.add_players_recycler_view), "Daan Visser", AddPlayerView.class);
        // The chosen player's check icon must still show the fa_check glyph after going back.
        assertEquals("the check mark", main.getString(R.string.fa_check), text(daan, R.id.check_icon_text_view));
    }

    @Test
    public void ownerRemovesReservationOthersCanNot() {
        startedReservation("AU1001");
        MainActivity main = signIn(MEMBER);
        View list = openReservations(main);

        click(rowOf(list, "Mark, Anna", ReservationView.class));
        View detail = dialog().getWindow().getDecorView();
        waitForText(detail, "Court 2");
        // The reservation inserted with owner AU1001 shows no remove button; the seeded one does,
        // after loading.
        assertEquals(View.GONE, detail.findViewById(R.id.remove_reservation_button).getVisibility());
        tap(detail, "Done");

        click(rowOf(list, "Mark, Daan", ReservationView.class));
        View own = dialog().getWindow().getDecorView();
        waitUntil("the remove button", () -> own.findViewById(R.id.remove_reservation_button).getVisibility() == View.VISIBLE);
        click(own.findViewById(R.id.remove_reservation_button));
        // The second Remove is the confirmation dialog's button; success is the record gone from
        // the store plus a toast.
        tap(dialog().getWindow().getDecorView(), "Remove");
        waitUntil("the removal", () -> backend().getStore().get("tennisReservations", SEED_RESERVATION) == null);
        waitUntil("the message", () -> toastText() != null);
    }
}
