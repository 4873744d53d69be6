/*
 * Loads the day's courts from the server, either as the reservation overview or, while a
 * reservation is made, as free slots for the given players, and hands the response to
 * updateTennisCourts, which stores it and has CourtsAdapter rebuild its flat list of group headers
 * and courts. In reservation mode the chosen slot and its court live in selectedSlotKey and
 * selectedCourt; only selectSlotKey and clearSelection change them, and both rebind the list so
 * the selected slot button follows. Confirming posts the reservation: success closes the
 * surrounding full-screen sheet, while failure clears the selection and reloads the slots. The
 * confirm sheet's visible height is added below the last court through the item decoration, so
 * that court can be scrolled clear of the sheet.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ConfirmView;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ReservationCreatedDialog;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.SoonAvailableAdapter;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The courts of one day (argument "date"), grouped by location under a header that folds the group
 * away. In the overview each court lists its reservations. While a reservation is being made
 * (argument "players", null entries being guests) each court lists its free slots instead: a tap
 * opens the confirm sheet, where the start time can be stepped along the court's slots and the
 * reservation is made.
 */
public class TennisCourtsFragment extends Fragment {

    /**
     * View types of CourtsAdapter: a LocationGroup header row or a court row.
     */
    private static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_COURT = 2;

    private Module module;
    private LocalDate date;
    /**
     * Filled from the "players" argument in onViewCreated, cleared first so a re-created view does
     * not add the players twice.
     */
    private final ArrayList<AppendedMembership> players = new ArrayList<>();
    /**
     * Chooses between the slots request and the overview request, and between slot buttons and
     * reservation lines on each court; read back from the saved state in onViewCreated.
     */
    private boolean isCreatingReservation;

    /**
     * Group names whose courts CourtsAdapter leaves out; seeded from the stored preference and
     * changed by setGroupVisibility.
     */
    private final Set<String> hiddenGroupNames = new HashSet<>();
    private TennisCourts tennisCourts;
    /**
     * Court holding selectedSlotKey, found by findCourt; getSlotKeyBeside steps along its
     * slotKeys. Both fields are null when nothing is selected.
     */
    private TennisCourts.TennisCourt selectedCourt;
    private TennisCourtSlotKey selectedSlotKey;

    /**
     * Set when a reservation is posted and cleared only when that post fails; while it is set,
     * createReservation sends nothing.
     */
    private boolean isSendingReservation;

    /**
     * Parts of the bottom offset of the last list item: a space set from outside, and the visible
     * height of the confirm sheet, which is 0 while the sheet is hidden.
     */
    private int lastItemBottomSpace;
    private int confirmViewSpace;

    private RecyclerView recyclerView;
    private CourtsAdapter courtsAdapter;
    private View loadingAnimationView;
    private TextView messageTextView;
    private RecyclerView soonAvailableRecyclerView;
    private SoonAvailableAdapter soonAvailableAdapter;
    private ConfirmView confirmView;

    public TennisCourtsFragment() {
        // Fragment inflates the layout from this resource itself, so no onCreateView is needed.
        super(R.layout.tennis_courts_fragment);
    }

    /**
     * Set by the new-reservation pages before the fragment is shown; kept over re-creation.
     */
    public void setIsCreatingReservation(boolean isCreatingReservation) {
        this.isCreatingReservation = isCreatingReservation;
    }

    /**
     * Extra space below the last court, so a button floating over the list does not hide it.
     */
    public void setDividerDecorationLastItemBottomSpace(int lastItemBottomSpace) {
        this.lastItemBottomSpace = lastItemBottomSpace;
        // The decoration reads the field when it next measures; invalidating asks for that now.
        // Before the view exists the value simply waits for the first layout.
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Folds the courts of a location group away or shows them again; the group header stays.
     */
    public void setGroupVisibility(String groupName, boolean isCollapsed) {
        if (isCollapsed) {
            hiddenGroupNames.add(groupName);
        } else {
            hiddenGroupNames.remove(groupName);
        }
        // Rebuilds the flat item list so the folded group's courts are left out or come back;
        // before the view exists only the set changes.
        if (courtsAdapter != null) {
            courtsAdapter.update();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // A value given through the setter is lost when the fragment is re-created, so it is
            // read back here, before initReservationViews and loadTennisCourts, which both depend
            // on it.
            isCreatingReservation = savedInstanceState.getBoolean("isCreatingReservation");
        }
        if (getArguments() != null) {
            module = (Module) getArguments().getSerializable("module");
            date = (LocalDate) getArguments().getSerializable("date");
            Serializable playersSerializable = getArguments().getSerializable("players");
            // A missing argument, or one of another type, leaves the list as it is.
            if (playersSerializable instanceof ArrayList<?>) {
                players.clear();
                //noinspection unchecked
                players.addAll((Collection<AppendedMembership>) playersSerializable);
            }
        }

        // The groups the member folded away before, stored per membership by LocationGroupView.
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // The key is the prefix followed by the member's id; without a stored set the empty
            // default adds nothing. Without a member no group starts folded.
            hiddenGroupNames.addAll(preferences.getStringSet("HIDDEN_TENNIS_COURTS_GROUP_NAMES" + membership.get_id(), new HashSet<>()));
        }

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        messageTextView = view.findViewById(R.id.message_text_view);

        courtsAdapter = new CourtsAdapter();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(courtsAdapter);
        // Only the last adapter position gets extra bottom space, the sum of the two space fields;
        // for example 48 and 300 give 348 pixels below the last court.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(itemView) == courtsAdapter.getItemCount() - 1) {
                    outRect.bottom = lastItemBottomSpace + confirmViewSpace;
                }
            }
        });

        soonAvailableRecyclerView = view.findViewById(R.id.soon_available_recycler_view);
        confirmView = view.findViewById(R.id.confirm_view);
        // The soon-available list and the confirm sheet are wired only in reservation mode; in the
        // overview soonAvailableAdapter stays null and is never touched.
        if (isCreatingReservation) {
            initReservationViews();
        }

        // Loads afresh each time the view is created; the response arrives later through
        // OnTennisCourtsLoadedListener.
        loadTennisCourts();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCreatingReservation", isCreatingReservation);
    }

    /**
     * Soon-available taps, slot buttons and the confirm sheet's time steppers all end in
     * selectSlotKey, so one place keeps the selection and the sheet in step.
     */
    private void initReservationViews() {
        soonAvailableAdapter = new SoonAvailableAdapter();
        soonAvailableAdapter.setOnSelectListener(slotKey -> selectSlotKey(slotKey));
        soonAvailableRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        soonAvailableRecyclerView.setAdapter(soonAvailableAdapter);

        // Stepping moves to the neighbouring slot on the same court; at either end
        // getSlotKeyBeside gives null and selectSlotKey ignores it. Any other time change clears
        // the selection and hides the sheet.
        confirmView.setOnTimeChangedListener(timeChange -> {
            switch (timeChange) {
                case DECREASE:
                    selectSlotKey(getSlotKeyBeside(-1));
                    break;
                case INCREASE:
                    selectSlotKey(getSlotKeyBeside(1));
                    break;
                default:
                    clearSelection();
                    break;
            }
        });
        confirmView.setOnConfirmButtonClickListener(v -> createReservation());
        // onStateChanged has to be overridden but does nothing; onSlide keeps the list's bottom
        // space equal to confirmView.getVisibleHeight for the current slide offset while the sheet
        // is dragged.
        confirmView.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                updateConfirmViewSpace(confirmView.getVisibleHeight(slideOffset));
            }
        });
    }

    private void loadTennisCourts() {
        // Without a module or date there is nothing to ask for: the spinner is hidden and the list
        // stays empty.
        if (module == null || date == null) {
            loadingAnimationView.setVisibility(View.GONE);
            return;
        }
        loadingAnimationView.setVisibility(View.VISIBLE);

        VolleyFeedLoader loader = new VolleyFeedLoader(new OnTennisCourtsLoadedListener(), getContext());
        if (isCreatingReservation) {
            // The members go as their references joined by commas; guests only as a count.
            List<String> externalReferences = new ArrayList<>();
            // Null entries and members without a reference are left out; for example two members
            // with references "12" and "34" plus one null entry send "12,34".
            for (AppendedMembership player : players) {
                if (player != null && !TextUtils.isEmpty(player.externalReference)) {
                    externalReferences.add(player.externalReference);
                }
            }
            // The date is sent in LocalDate's ISO form, yyyy-MM-dd.
            loader.getTennisCourtSlots(date.toString(), TextUtils.join(",", externalReferences), module.get_id(), TennisCourtsHelper.getGuestAmount(players));
        } else {
            loader.getTennisCourtOverview(date.toString(), module.get_id());
        }
    }

    private void updateTennisCourts(TennisCourts tennisCourts) {
        this.tennisCourts = tennisCourts;
        loadingAnimationView.setVisibility(View.GONE);

        // The message and the soon-available list exist only in reservation mode.
        if (isCreatingReservation) {
            // Without a choosable slot the server says why; otherwise a general text is shown.
            if (!tennisCourts.canSelectSlot) {
                messageTextView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(tennisCourts.reservationMessage)) {
                    messageTextView.setText(tennisCourts.reservationMessage);
                } else {
                    messageTextView.setText(R.string.tennis_court_reservation_no_available_slot);
                }
            } else {
                messageTextView.setVisibility(View.GONE);
            }

            // Soon-available entries appear only when a slot may be chosen at all, so the list
            // offers no keys that selectSlotKey would ignore.
            boolean hasSoonAvailable = tennisCourts.canSelectSlot && tennisCourts.soonAvailable != null && !tennisCourts.soonAvailable.isEmpty();
            soonAvailableRecyclerView.setVisibility(hasSoonAvailable ? View.VISIBLE : View.GONE);
            if (hasSoonAvailable) {
                soonAvailableAdapter.setSlotKeys(tennisCourts.soonAvailable);
            }
        }

        // Rebuilds the rows in both modes, applying the folded groups.
        courtsAdapter.update();
    }

    private void selectSlotKey(TennisCourtSlotKey slotKey) {
        // Ignored for a null key (a step past either end), before any courts are loaded, or when
        // the server allows no slot choice.
        if (slotKey == null || tennisCourts == null || !tennisCourts.canSelectSlot) {
            return;
        }

        selectedSlotKey = slotKey;
        // Both fields are set before the steppers are enabled, because getSlotKeyBeside reads
        // them; a key found on no court leaves selectedCourt null and both steppers disabled.
        selectedCourt = findCourt(slotKey);

        confirmView.setSlotKey(slotKey);
        confirmView.setSelectedPlayers(players);
        confirmView.setDecreaseEnabled(getSlotKeyBeside(-1) != null);
        confirmView.setIncreaseEnabled(getSlotKeyBeside(1) != null);
        confirmView.setVisibility(View.VISIBLE);
        // The sheet was only just made visible and has no height until it is laid out, so the
        // space is measured after the next layout pass, at slide offset 0.
        confirmView.post(() -> updateConfirmViewSpace(confirmView.getVisibleHeight(0)));

        // Rebinds every court so only the new slot's button shows as selected.
        courtsAdapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        selectedSlotKey = null;
        selectedCourt = null;
        // Dropping the extra bottom space together with the sheet lets the last court sit at the
        // list's end again.
        confirmView.setVisibility(View.GONE);
        updateConfirmViewSpace(0);
        courtsAdapter.notifyDataSetChanged();
    }

    private void updateConfirmViewSpace(float space) {
        // The fraction is dropped, for example 212.7 becomes 212, before the decoration is
        // invalidated to pick up the new value.
        confirmViewSpace = (int) space;
        recyclerView.invalidateItemDecorations();
    }

    /**
     * The court whose slots hold the key, also for a key from the soon-available list.
     */
    private TennisCourts.TennisCourt findCourt(TennisCourtSlotKey slotKey) {
        // Slots are matched on md5slotkey alone; the first court holding an equal key wins, and a
        // slot with a null key never matches. The only caller has already checked that
        // tennisCourts is loaded.
        if (tennisCourts.courts == null) return null;
        for (TennisCourts.TennisCourt court : tennisCourts.courts) {
            if (court.slotKeys == null) continue;
            for (TennisCourtSlotKey courtSlotKey : court.slotKeys) {
                if (courtSlotKey.md5slotkey != null && courtSlotKey.md5slotkey.equals(slotKey.md5slotkey)) {
                    return court;
                }
            }
        }
        return null;
    }

    /**
     * The slot before (-1) or after (1) the selected one on the same court, or null at either end.
     */
    private TennisCourtSlotKey getSlotKeyBeside(int step) {
        if (selectedCourt == null || selectedCourt.slotKeys == null || selectedSlotKey == null) {
            return null;
        }
        // Example: slots 09:00, 09:30 and 10:00 with 09:30 selected: step -1 gives 09:00 and step
        // 1 gives 10:00; with 10:00 selected, step 1 reaches index 3, outside the list, and gives
        // null.
        for (int i = 0; i < selectedCourt.slotKeys.size(); i++) {
            TennisCourtSlotKey slotKey = selectedCourt.slotKeys.get(i);
            if (slotKey.md5slotkey != null && slotKey.md5slotkey.equals(selectedSlotKey.md5slotkey)) {
                int index = i + step;
                return index >= 0 && index < selectedCourt.slotKeys.size() ? selectedCourt.slotKeys.get(index) : null;
            }
        }
        // Also null when the selected key is no longer among the court's slots.
        return null;
    }

    private void createReservation() {
        // A second tap while the first is under way sends nothing.
        if (selectedSlotKey == null || isSendingReservation) return;
        // Set before the request is built, so a tap arriving in the meantime returns early.
        isSendingReservation = true;

        // The guests are counted on the member's own entry, or on the first player when the member
        // is not among them.
        String myExternalReference = DataController.getInstance().getUserMembershipExternalReference();
        List<AllUnitedTennisCourtsReservationPlayerInput> inputs = new ArrayList<>();
        AllUnitedTennisCourtsReservationPlayerInput guestsInput = null;
        for (AppendedMembership player : players) {
            if (player == null || TextUtils.isEmpty(player.externalReference)) continue;

            AllUnitedTennisCourtsReservationPlayerInput input = new AllUnitedTennisCourtsReservationPlayerInput(player.externalReference);
            // The first player with a reference takes the guests, and the member's own entry
            // replaces it when met later, compared without case. Example: players A, me, null: A
            // is taken first, then me, so the guests go on my entry.
            if (guestsInput == null || player.externalReference.equalsIgnoreCase(myExternalReference)) {
                guestsInput = input;
            }
            inputs.add(input);
        }
        // With no member holding a reference the list is empty and no guest count is set anywhere.
        if (guestsInput != null) {
            guestsInput.guests = TennisCourtsHelper.getGuestAmount(players);
        }

        // The slot's own begin date wins; the fragment's date is used only when the slot has none.
        LocalDate reservationDate = selectedSlotKey.beginDate != null ? selectedSlotKey.beginDate.toLocalDate() : date;
        AllUnitedTennisCourtsReservationPostInput reservation = new AllUnitedTennisCourtsReservationPostInput(reservationDate.toString(),
                selectedSlotKey.md5slotkey, inputs.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0]));

        // The spinner stays until the reply; on failure the reload that follows takes it over.
        loadingAnimationView.setVisibility(View.VISIBLE);
        new VolleyFeedLoader(new OnReservationCreatedListener(), getContext()).postTennisCourtReservation(reservation);
    }

    /**
     * The full-screen sheet of the new reservation, a few levels up (pager, nav host, sheet).
     */
    private AbstractBottomSheetFullScreen getFullScreenBottomSheetFragment() {
        // Starts at the parent rather than this fragment and climbs until the first
        // AbstractBottomSheetFullScreen; when none is found the result is null, and casting null
        // is allowed.
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof AbstractBottomSheetFullScreen)) {
            parent = parent.getParentFragment();
        }
        return (AbstractBottomSheetFullScreen) parent;
    }

    private class OnTennisCourtsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisCourts> {
        @Override
        public void onResponse(TennisCourts response) {
            // A reply can come after the view is gone, and its views must not be touched then.
            if (getView() == null) return;
            updateTennisCourts(response);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            if (getView() == null) return;
            // Only the spinner is hidden; courts already shown stay as they were.
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    private class OnReservationCreatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // Both court module types are marked before the activity check, so they are marked
            // even when the activity is already gone.
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");
            UtilAnalytics.logEvent(getActivity(), "TENNIS_RESERVATION_CREATED");

            if (getActivity() == null) return;

            // The dialog belongs to the activity, as the sheet it is shown from closes now.
            new ReservationCreatedDialog(getActivity()).show();
            AbstractBottomSheetFullScreen fullScreenFragment = getFullScreenBottomSheetFragment();
            if (fullScreenFragment != null) {
                // dismissAllowingStateLoss also works after the activity has saved its state,
                // which matters because the reply can arrive at any time.
                fullScreenFragment.dismissAllowingStateLoss();
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // Reset before the view check, so a later attempt is not blocked.
            isSendingReservation = false;
            if (getView() == null) return;

            // The slot may have been taken meanwhile, so the slots are loaded anew.
            clearSelection();
            loadTennisCourts();
        }
    }

    /**
     * Location group headers, each followed by its courts unless the group is folded away.
     */
    private class CourtsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Flat rows in display order, LocationGroup headers mixed with TennisCourt objects;
         * rebuilt wholly by update.
         */
        private final List<Object> items = new ArrayList<>();

        void update() {
            items.clear();
            if (tennisCourts != null && tennisCourts.courts != null) {
                // LinkedHashMap keeps the groups in the order their first court appears. Example:
                // courts 1 North, 2 South, 3 North give North, 1, 3, South, 2; with North folded
                // they give North, South, 2.
                Map<String, List<TennisCourts.TennisCourt>> groups = new LinkedHashMap<>();
                Map<String, LocationGroup> locationGroups = new LinkedHashMap<>();
                for (TennisCourts.TennisCourt court : tennisCourts.courts) {
                    String groupName = court.groupName;
                    if (!groups.containsKey(groupName)) {
                        // A group's header takes its name and image from the group's first court;
                        // a null group name is a valid map key and gathers all courts without a
                        // group.
                        LocationGroup locationGroup = new LocationGroup();
                        locationGroup.groupName = court.groupName;
                        locationGroup.groupImageUrl = court.groupImageUrl;
                        locationGroups.put(groupName, locationGroup);
                        groups.put(groupName, new ArrayList<>());
                    }
                    groups.get(groupName).add(court);
                }
                for (Map.Entry<String, List<TennisCourts.TennisCourt>> group : groups.entrySet()) {
                    items.add(locationGroups.get(group.getKey()));
                    // The header is added even when its group is folded, so the group can be
                    // opened again.
                    if (!hiddenGroupNames.contains(group.getKey())) {
                        items.addAll(group.getValue());
                    }
                }
            }
            // Everything is rebound, since the list is rebuilt without tracking which rows
            // changed.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row that is not a header is a court.
            return items.get(position) instanceof LocationGroup ? VIEW_TYPE_GROUP : VIEW_TYPE_COURT;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == VIEW_TYPE_GROUP) {
                view = new LocationGroupView(parent.getContext());
                // A view made in code has no layout params, so it gets full width here; the
                // inflated court view takes its params from the parent through the three-argument
                // inflate.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tennis_court_view, parent, false);
            }
            // ViewHolder is abstract, hence the empty subclass; child views are looked up again at
            // each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            if (item instanceof LocationGroup) {
                LocationGroupView locationGroupView = (LocationGroupView) holder.itemView;
                locationGroupView.setLocationGroup((LocationGroup) item);
                // The header's folded look follows the same set the adapter uses to leave out
                // courts.
                locationGroupView.setIsCollapsed(hiddenGroupNames.contains(((LocationGroup) item).groupName));
            } else {
                bindCourt(holder.itemView, (TennisCourts.TennisCourt) item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void bindCourt(View view, TennisCourts.TennisCourt court) {
            ((SimpleDraweeView) view.findViewById(R.id.court_image_view)).setImageURI(court.courtImageUrl);
            ((TextView) view.findViewById(R.id.court_name_text_view)).setText(court.courtName);

            LinearLayout reservationsViewGroup = view.findViewById(R.id.reservations_view_group);
            LinearLayout slotsViewGroup = view.findViewById(R.id.slots_view_group);
            // Rows are recycled, so children added for an earlier court are removed before
            // refilling.
            reservationsViewGroup.removeAllViews();
            slotsViewGroup.removeAllViews();
            // By mode, exactly one of the slot strip and the reservation list is visible.
            view.findViewById(R.id.slots_scroll_view).setVisibility(isCreatingReservation ? View.VISIBLE : View.GONE);
            reservationsViewGroup.setVisibility(isCreatingReservation ? View.GONE : View.VISIBLE);

            if (isCreatingReservation) {
                // A court without slots, or without reservations in the overview, returns after
                // clearing and shows an empty row.
                if (court.slotKeys == null) return;
                for (TennisCourtSlotKey slotKey : court.slotKeys) {
                    Button slotButton = new Button(view.getContext());
                    // Times are in the locale's short time format; a slot without a begin date
                    // gets an empty label.
                    slotButton.setText(slotKey.beginDate != null ? slotKey.beginDate.toString(DateTimeFormat.shortTime()) : "");
                    // Buttons stay visible but disabled when the server allows no slot choice.
                    slotButton.setEnabled(tennisCourts.canSelectSlot);
                    // Selection is matched on md5slotkey, as in findCourt.
                    slotButton.setSelected(selectedSlotKey != null && slotKey.md5slotkey != null && slotKey.md5slotkey.equals(selectedSlotKey.md5slotkey));
                    slotButton.setOnClickListener(v -> selectSlotKey(slotKey));
                    slotsViewGroup.addView(slotButton);
                }
            } else {
                if (court.reservations == null) return;
                for (TennisCourtReservation reservation : court.reservations) {
                    TextView reservationTextView = new TextView(view.getContext());
                    reservationTextView.setText(getReservationText(reservation));
                    reservationsViewGroup.addView(reservationTextView);
                }
            }
        }

        /**
         * "10:00 - 11:00  Anna Jansen, Piet de Vries".
         */
        private CharSequence getReservationText(TennisCourtReservation reservation) {
            // Times appear only when there is a begin date, so an end date without a begin date is
            // not shown. Two spaces separate times from names; players whose names are both empty
            // are skipped, and with no names nothing is appended. Example: begin 10:00, no end,
            // one player "Anna" with no last name give "10:00  Anna".
            StringBuilder text = new StringBuilder();
            if (reservation.beginDate != null) {
                text.append(reservation.beginDate.toString(DateTimeFormat.shortTime()));
                if (reservation.endDate != null) {
                    text.append(" - ").append(reservation.endDate.toString(DateTimeFormat.shortTime()));
                }
            }
            if (reservation.players != null) {
                List<String> names = new ArrayList<>();
                for (AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
                    String name = TextUtils.join(" ", filterEmpty(player.firstName, player.lastName));
                    if (!name.isEmpty()) {
                        names.add(name);
                    }
                }
                if (!names.isEmpty()) {
                    text.append("  ").append(TextUtils.join(", ", names));
                }
            }
            return text;
        }

        /**
         * Keeps the non-empty parts in order, dropping null and empty strings, so names join
         * without stray spaces.
         */
        private List<String> filterEmpty(String... parts) {
            List<String> list = new ArrayList<>();
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) list.add(part);
            }
            return list;
        }
    }
}
