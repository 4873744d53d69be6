/*
 * Lists the court slots of one date for the chosen players and starts a reservation from a tapped
 * slot. onCreate copies the players argument once; onViewCreated resolves the module and the date
 * and calls reloadTennisCourtSlots. That method sends the players' external references, joined
 * with commas, and passes the response to updateSlots through an anonymous listener. updateSlots
 * makes one row per slot, tagged with its starting hour. A tap places a new
 * FragmentTennisReservationCreate in the bottom bar, giving it this fragment, the shared player
 * list and the last response's flags. The other public methods clear the players, close the bar
 * and scroll to an hour.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.model.tennis.TennisCourts;

/**
 * The free court slots of one day for the chosen players: arguments module_id, date (yyyy-MM-dd)
 * and players (an ArrayList of AppendedMembership). Tapping a slot opens the reservation bar,
 * FragmentTennisReservationCreate, at the bottom; the bar calls back here when it is done.
 */
public class FragmentTennisCourts extends Fragment {

    /**
     * Resolved from module_id in onViewCreated; while it is null no slots are requested.
     */
    private Module module;
    private String date;
    /**
     * Filled in onCreate rather than onViewCreated, so recreating the view does not add the
     * players twice. The same list object is handed to the reservation bar.
     */
    private final ArrayList<AppendedMembership> selectedPlayers = new ArrayList<>();

    /**
     * Both values are taken from the last slots response and handed to the bar when it opens.
     */
    private boolean canSelectSlot;
    private String reservationMessage;

    private ScrollView scrollView;
    private LinearLayout slotsViewGroup;
    private View bottomBarView;

    public FragmentTennisCourts() {
        super(R.layout.fragment_tennis_courts);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unchecked cast of the Serializable argument; it is null when the key is absent, and then
        // no players are added.
        List<AppendedMembership> players = (List<AppendedMembership>) requireArguments().getSerializable("players");
        if (players != null) {
            selectedPlayers.addAll(players);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        date = requireArguments().getString("date");

        scrollView = view.findViewById(R.id.scroll_view);
        slotsViewGroup = view.findViewById(R.id.slots_view_group);
        bottomBarView = view.findViewById(R.id.bottom_bar_view);

        reloadTennisCourtSlots();
    }

    /**
     * Asks the server again which slots the chosen players can still reserve.
     */
    public void reloadTennisCourtSlots() {
        // Without a module no request is sent and the list stays as it is.
        if (module == null) return;

        List<String> externalReferences = new ArrayList<>();
        for (AppendedMembership player : selectedPlayers) {
            externalReferences.add(player.externalReference);
        }

        VolleyFeedLoader.SocieVolleyFeedListener<TennisCourts> listener = new VolleyFeedLoader.SocieVolleyFeedListener<TennisCourts>(getContext()) {
            @Override
            public void onResponse(TennisCourts tennisCourts) {
                updateSlots(tennisCourts);
            }
        };
        // Players with references A1 and B2 are sent as A1,B2; after
        // clearSelectedExternalReferences an empty string is sent.
        new VolleyFeedLoader(listener, getContext()).getTennisCourtSlots(date, TextUtils.join(",", externalReferences), module.get_id(), 0);
    }

    private void updateSlots(TennisCourts tennisCourts) {
        // The response may arrive after the view is gone, so nothing is drawn.
        if (getView() == null) return;

        // The flags are stored before the null check, so a response without courts still updates
        // them.
        canSelectSlot = tennisCourts.canSelectSlot;
        reservationMessage = tennisCourts.reservationMessage;

        // The rows are cleared before the courts check, so a response without courts leaves an
        // empty list.
        slotsViewGroup.removeAllViews();
        if (tennisCourts.courts == null) return;

        for (TennisCourts.TennisCourt court : tennisCourts.courts) {
            if (court.slotKeys == null) continue;

            for (TennisCourtSlotKey slot : court.slotKeys) {
                TextView slotTextView = (TextView) getLayoutInflater().inflate(R.layout.tennis_court_slot_view, slotsViewGroup, false);
                // The row reads as the start time, two spaces, then the court name.
                slotTextView.setText(DateHelper.getTimeOfDate(slot.beginDate) + "  " + slot.courtName);
                // The hour lets setHourSelected find the row again.
                slotTextView.setTag(slot.beginDate.getHourOfDay());
                // Each listener captures its own slot.
                slotTextView.setOnClickListener(v -> openReservation(slot));
                slotsViewGroup.addView(slotTextView);
            }
        }
    }

    private void openReservation(TennisCourtSlotKey slot) {
        // A new bar is made for each tap, and replace removes any bar already in the container.
        FragmentTennisReservationCreate fragmentTennisReservationCreate = new FragmentTennisReservationCreate();
        fragmentTennisReservationCreate.setModule(module);
        fragmentTennisReservationCreate.setListener(this, selectedPlayers, canSelectSlot, reservationMessage);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.bottom_bar_view, fragmentTennisReservationCreate)
                .commitNow();
        fragmentTennisReservationCreate.slotSelected(slot);

        bottomBarView.setVisibility(View.VISIBLE);
    }

    public void clearSelectedExternalReferences() {
        selectedPlayers.clear();
    }

    public void closeBottomBar() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.bottom_bar_view);
        if (fragment != null) {
            // commit runs later, but the container is hidden straight away.
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
        bottomBarView.setVisibility(View.GONE);
    }

    /**
     * Scrolls to the first slot that starts in the given hour.
     */
    public void setHourSelected(int hour) {
        // Rows are scanned in display order, court by court, and the first row tagged with the
        // hour wins. For hour 14, the first slot starting at 14:xx is scrolled to; if no row
        // matches, nothing happens.
        for (int i = 0; i < slotsViewGroup.getChildCount(); i++) {
            View slotView = slotsViewGroup.getChildAt(i);
            // The tag holds a boxed Integer, so equals compares the hour by value.
            if (Integer.valueOf(hour).equals(slotView.getTag())) {
                // Posted to run after pending layout, when getTop gives the row's laid-out
                // position.
                scrollView.post(() -> scrollView.smoothScrollTo(0, slotView.getTop()));
                return;
            }
        }
    }
}
