/*
 * Lets the user choose up to four players for a tennis court reservation, either changing the
 * players of an existing reservation or picking them before a new one is booked. The chosen
 * entries live in SelectedPlayersAdapter, shown as a one-row grid, while AddPlayersAdapter lists
 * candidates: the user's contacts by default, or server search results once the query reaches
 * three characters. Guests are extra slots in the same selected list, limited by a guests-info
 * response. In edit mode the save button patches the reservation; otherwise confirm hands the
 * selection on to the court and time step. Each add or remove through the public methods is
 * reported to the enclosing full-screen bottom sheet through madeChanges.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsGuestsInfoResponse;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class SelectPlayersFragment extends Fragment {

    /**
     * Queries shorter than this are never sent; one or two characters show the enter-search hint
     * instead of results.
     */
    private static final int MINIMAL_SEARCH_LENGTH = 3;
    /**
     * Cap on selected entries, members and guests together, since guests are added to the same
     * adapter whose item count is checked; also the grid's column count, so a full selection fills
     * one row.
     */
    private static final int PLAYER_MAXIMUM = 4;

    /**
     * Debounce delay: a search fires only after the text has stayed unchanged this long.
     */
    private static final int SEARCH_DELAY_MILLIS = 1000;

    /**
     * Created with the fragment rather than the view, so the selection outlives a recreated view;
     * initReservationPlayers relies on this.
     */
    private final SelectedPlayersAdapter selectedPlayersAdapter = new SelectedPlayersAdapter();
    private final AddPlayersAdapter addPlayersAdapter = new AddPlayersAdapter();
    /**
     * Contacts from the last contacts response, kept so emptying the search box can restore them.
     */
    private final Collection<TennisCourtMembership> allSuggestedPlayers = new ArrayList<>();
    private final Handler searchHandler = new Handler();
    /**
     * The pending delayed search, held so the next text change can cancel it.
     */
    private Runnable searchRunnable;

    private TennisCourtReservation reservation;
    private BottomSheetToolbar toolbar;
    private EditText searchEditText;
    private View enterSearchInputTextView;
    private View loadingAnimationView;
    /**
     * Guest limits; null until loaded, after a failed load, or when the module is missing, in
     * which case addGuest enforces only PLAYER_MAXIMUM.
     */
    private AllUnitedTennisCourtsGuestsInfoResponse guestsInfo;

    public SelectPlayersFragment() {
        super(R.layout.select_players_fragment);
    }

    /**
     * The argument must be a TennisCourtReservation or null, because onViewCreated casts it back;
     * null means a new reservation is being made.
     */
    public static SelectPlayersFragment newInstance(Serializable reservation) {
        Bundle args = new Bundle();
        args.putSerializable("reservation", reservation);

        SelectPlayersFragment fragment = new SelectPlayersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The reservation is read before the init calls because initReservationPlayers and
        // initToolbar both branch on it.
        if (getArguments() != null) {
            reservation = (TennisCourtReservation) getArguments().getSerializable("reservation");
        }

        enterSearchInputTextView = view.findViewById(R.id.enter_search_input_text_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initReservationPlayers();
        initToolbar();
        initSearchView();
        initSelectedPlayersView();
        initAddPlayersView();
        loadMyContacts();
        loadGuestsInfo();
    }

    private void initReservationPlayers() {
        // Skips rebuilding when the adapter already holds a selection, so a recreated view keeps
        // the user's edits instead of resetting to the reservation's players.
        if (selectedPlayersAdapter.getItemCount() > 0) {
            return;
        }

        if (reservation != null && reservation.players != null) {
            List<AllUnitedTennisCourtsReservationPlayer> players = new ArrayList<>(reservation.players);

            // Reservation owner goes first
            Collections.sort(players, (playerA, playerB) -> {
                if (playerA == null || playerA.externalReference == null || !playerA.externalReference.equalsIgnoreCase(reservation.ownerExternalReference)) {
                    return 0;
                }
                return -1;
            });

            // Each player is followed by its guestAmount guest slots; for example an owner with
            // two guests plus one other player gives owner, guest, guest, other, four entries.
            for (AllUnitedTennisCourtsReservationPlayer player : players) {
                if (player == null) {
                    continue;
                }

                selectedPlayersAdapter.addMembership(player.appendedMembership);
                for (int i = 0; i < player.guestAmount; i++) {
                    selectedPlayersAdapter.addGuest();
                }
            }
        } else {
            // A new reservation starts from the adapter's current membership.
            selectedPlayersAdapter.addCurrentMembership();
        }
    }

    private void initToolbar() {
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.tennis_court_reservation_select_players);
        // The left button cancels the whole enclosing sheet, if one is found.
        toolbar.setLeftOnClickListener(v -> {
            AbstractBottomSheetFullScreen fullScreenFragment = getFullScreenBottomSheetFragment();
            if (fullScreenFragment != null) {
                fullScreenFragment.cancel();
            }
        });

        // Edit mode saves in place; a new reservation instead confirms and moves on to choosing a
        // court and time.
        if (reservation != null) {
            toolbar.setRightText(R.string.common_save);
            toolbar.setRightOnClickListener(v -> savePlayers());
        } else {
            toolbar.setRightText(R.string.common_confirm);
            toolbar.setRightOnClickListener(v -> {
                Util.hideKeyboard(v);

                Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

                Bundle extras = new Bundle();
                if (module != null) {
                    extras.putSerializable("module", module);
                }
                // Copied into an ArrayList so the selection can be stored as Serializable; the
                // module is left out of the bundle when it is not found.
                extras.putSerializable("players", new ArrayList<>(selectedPlayersAdapter.getSelectedPlayers()));

                NavController navController = Navigation.findNavController(requireView());
                // A failed navigation is recorded in Crashlytics and shown as an error snackbar
                // instead of crashing.
                try {
                    navController.navigate(R.id.court_and_time_fragment, extras, NavigationHelper.getAnimationNavOptions());
                } catch (IllegalStateException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_status_failed);
                }
            });
        }
    }

    private void initSearchView() {
        final TextDrawable searchIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        searchIcon.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));

        searchEditText = requireView().findViewById(R.id.search_edit_text);
        searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchIcon, null, null, null);
        // The keyboard's search action only hides the keyboard; the search itself is driven by the
        // text watcher below.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Util.hideKeyboard(v);
                return true;
            }

            return false;
        });
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit cancels the pending search and clears both hints, so only the last
                // text of a typing burst is searched: typing "ann" then "anna" within a second
                // sends just "anna".
                searchHandler.removeCallbacks(searchRunnable);
                enterSearchInputTextView.setVisibility(View.GONE);
                loadingAnimationView.setVisibility(View.GONE);

                if (s.length() >= MINIMAL_SEARCH_LENGTH) {
                    // Captured now so the delayed runnable searches the text as it was when
                    // scheduled.
                    String searchText = searchEditText.getText().toString();
                    searchRunnable = () -> searchPlayers(searchText);
                    searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MILLIS);

                    loadingAnimationView.setVisibility(View.VISIBLE);
                } else {
                    // One or two characters empty the list and show the hint; an empty box brings
                    // back the stored contacts.
                    if (s.length() > 0) {
                        addPlayersAdapter.clearItems();
                        enterSearchInputTextView.setVisibility(View.VISIBLE);
                    } else {
                        addPlayersAdapter.setSuggestedPlayers(allSuggestedPlayers);
                    }
                }
            }
        });
    }

    private void initSelectedPlayersView() {
        // Predictive item animations are turned off for this grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), PLAYER_MAXIMUM) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        RecyclerView recyclerView = requireView().findViewById(R.id.selected_players_recycler_view);
        recyclerView.setAdapter(selectedPlayersAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initAddPlayersView() {
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int childAdapterPosition, int childCount) {
                return childAdapterPosition == childCount;
            }
        };

        WidgetTextHeader widgetTextHeader = new WidgetTextHeader(requireContext());
        widgetTextHeader.setText(getString(R.string.common_suggested));
        widgetTextHeader.setVisibility(View.GONE);

        // The suggested header is shown only while the decoration reports a last position above
        // zero.
        HeaderItemDecoration.OnUpdateHeaderListener listener = (header, lastPos) -> {
            if (lastPos > 0) {
                widgetTextHeader.setVisibility(View.VISIBLE);
            } else {
                widgetTextHeader.setVisibility(View.GONE);
            }
        };

        HeaderItemDecoration<?> headerItemDecoration = new HeaderItemDecoration<>(widgetTextHeader, listener);

        RecyclerView recyclerView = requireView().findViewById(R.id.add_players_recycler_view);
        recyclerView.setAdapter(addPlayersAdapter);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.addItemDecoration(headerItemDecoration);
    }

    /**
     * The response fills the suggested list; a failure is handled as an empty response.
     */
    private void loadMyContacts() {
        OnMyContactsLoadedListener listener = new OnMyContactsLoadedListener();
        new VolleyFeedLoader(listener, getContext()).getTennisCourtContacts("ALLUNITED_COURTS_RESERVATIONS");
    }

    /**
     * Without the courts reservations module no guest info is requested and guestsInfo stays null.
     */
    private void loadGuestsInfo() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        if (module != null) {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnGuestsInfoLoadedListener(), getContext());
            feedLoader.getTennisCourtGuestsInfo(module.get_id());
        }
    }

    /**
     * Runs from the debounced runnable; no request is made when the module is missing.
     */
    private void searchPlayers(String query) {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        if (module != null) {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnSearchedPlayersLoadedListener(), getContext());
            feedLoader.getAllUnitedTennisCourtsSearchPlayers(module.get_id(), query);
        }
    }

    public void addGuest() {
        addGuest(false);
    }

    /**
     * Checks run in order: total entries against PLAYER_MAXIMUM, guests against
     * guestsInfo.maximum, then the free-guest limit; each failure shows a message and adds
     * nothing.
     */
    public void addGuest(boolean acceptedPaidWarning) {
        if (selectedPlayersAdapter.getItemCount() >= PLAYER_MAXIMUM) {
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_maximum_players);
            return;
        }

        if (guestsInfo != null) {
            if (selectedPlayersAdapter.getGuestCount() >= guestsInfo.maximum) {
                ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_add_guests_error);
                return;
            }

            // maximumFree is optional; once it is reached the user must accept the paid-guest
            // warning, whose continue option calls back with acceptedPaidWarning true and runs the
            // checks again. E.g. maximum 2, maximumFree 1, one guest selected: 1 < 2 passes, 1 >=
            // 1 shows the warning.
            if (guestsInfo.maximumFree != null && selectedPlayersAdapter.getGuestCount() >= guestsInfo.maximumFree && !acceptedPaidWarning) {
                showAddGuestPaidWarning();
                return;
            }
        }

        selectedPlayersAdapter.addGuest();

        AbstractBottomSheetFullScreen fullScreenFragment = getFullScreenBottomSheetFragment();
        if (fullScreenFragment != null) {
            fullScreenFragment.madeChanges();
        }
    }

    private void showAddGuestPaidWarning() {
        // Nothing is shown once the fragment is detached.
        if (getContext() == null) {
            return;
        }

        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
        bottomSheet.setTitle(R.string.tennis_court_reservation_add_guest_paid_warning);
        bottomSheet.setTitleFont(Typeface.DEFAULT);

        BottomSheetOption continueOption = new BottomSheetOption();
        continueOption.setIcon(getContext(), R.string.fa_user_plus);
        continueOption.setLabel(getContext(), R.string.tennis_court_reservation_add_guest);
        continueOption.setOnClickListener(v -> {
            bottomSheet.dismiss();
            addGuest(true);
        });

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(continueOption);
        bottomSheet.setBottomSheetOptions(bottomSheetOptions);

        bottomSheet.show();
    }

    /**
     * Also refreshes that membership in the candidate list. SelectedPlayerView calls this with
     * null for a guest tile.
     */
    public void removeMembership(AppendedMembership membership) {
        selectedPlayersAdapter.removeMembership(membership);
        addPlayersAdapter.updateView(membership);

        AbstractBottomSheetFullScreen fullScreenFragment = getFullScreenBottomSheetFragment();
        if (fullScreenFragment != null) {
            fullScreenFragment.madeChanges();
        }
    }

    public void addMembership(AppendedMembership membership) {
        if (selectedPlayersAdapter.getItemCount() >= PLAYER_MAXIMUM) {
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_maximum_players);
            return;
        }

        // A membership already in the selection is rejected with a duplicate message.
        if (selectedPlayersAdapter.containsMembership(membership)) {
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_duplicate_players);
            return;
        }

        selectedPlayersAdapter.addMembership(membership);

        AbstractBottomSheetFullScreen fullScreenFragment = getFullScreenBottomSheetFragment();
        if (fullScreenFragment != null) {
            fullScreenFragment.madeChanges();
        }

        // After a pick while searching, the query is selected and the keyboard raised, so the next
        // name typed replaces it.
        if (searchEditText.length() > 0) {
            searchEditText.selectAll();
            TextViewHelper.showKeyboard(searchEditText);
        }
    }

    public boolean isMembershipSelected(AppendedMembership membership) {
        return selectedPlayersAdapter.containsMembership(membership);
    }

    /**
     * Looks for the full-screen sheet as parent or grandparent; returns null otherwise, and every
     * caller then skips the sheet call.
     */
    private AbstractBottomSheetFullScreen getFullScreenBottomSheetFragment() {
        if (getParentFragment() instanceof AbstractBottomSheetFullScreen) {
            return (AbstractBottomSheetFullScreen) getParentFragment();
        }

        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof AbstractBottomSheetFullScreen) {
            return (AbstractBottomSheetFullScreen) getParentFragment().getParentFragment();
        }

        return null;
    }

    private void savePlayers() {
        // Only edit mode saves; the toolbar wires this up only when a reservation exists.
        if (reservation == null) {
            return;
        }

        List<AllUnitedTennisCourtsReservationPlayerInput> playersInput = new ArrayList<>();
        for (AppendedMembership membership : selectedPlayersAdapter.getSelectedPlayers()) {
            // Entries that are null or lack an external reference are left out of the request.
            if (membership == null || TextUtils.isEmpty(membership.externalReference)) {
                continue;
            }

            AllUnitedTennisCourtsReservationPlayerInput input = new AllUnitedTennisCourtsReservationPlayerInput(membership.externalReference);
            // Guests are sent as a count on the owner's entry alone; e.g. owner, one member and
            // two guests give two inputs, the owner's with guests 2.
            if (membership.externalReference.equalsIgnoreCase(reservation.ownerExternalReference)) {
                input.guests = selectedPlayersAdapter.getGuestCount();
            }
            playersInput.add(input);
        }

        AllUnitedTennisCourtsReservationPatchInput patchInput = new AllUnitedTennisCourtsReservationPatchInput(playersInput.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0]));
        VolleyFeedLoader loader = new VolleyFeedLoader(new OnReservationSavedListener(), getContext());
        loader.patchTennisCourtReservation(reservation.id, patchInput);

        // Both buttons stay disabled until the response; a failure enables them again.
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);
    }

    private class OnMyContactsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisCourtMembership[]> {
        @Override
        public void onResponse(TennisCourtMembership... response) {
            // Replaces rather than appends, so a repeated load never duplicates contacts.
            allSuggestedPlayers.clear();
            allSuggestedPlayers.addAll(Arrays.asList(response));

            addPlayersAdapter.setSuggestedPlayers(allSuggestedPlayers);

            loadingAnimationView.setVisibility(View.GONE);
            if (response.length == 0) {
                enterSearchInputTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            // Calling onResponse() with no arguments passes an empty array, clearing suggestions
            // and showing the hint.
            onResponse();
        }
    }

    private class OnSearchedPlayersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Collection<AppendedMembership>> {
        @Override
        public void onResponse(Collection<AppendedMembership> response) {
            addPlayersAdapter.setSearchResults(response);

            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            // A failed search shows no results and stops the loading animation.
            onResponse(Collections.emptyList());
        }
    }

    private class OnReservationSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            AbstractBottomSheetFullScreen fullScreenFragment = getFullScreenBottomSheetFragment();
            if (fullScreenFragment != null) {
                // Allows state loss because the response can arrive after the activity has saved
                // its state.
                fullScreenFragment.dismissAllowingStateLoss();
            }

            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_updated, R.string.fa_check);

            if (reservation != null) {
                // Marks the reservation and both court module types for refresh in DataController.
                DataController.getInstance().setObjectIdToUpdate(reservation.id);
                DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
                DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");
            }

            UtilAnalytics.logEvent(getActivity(), "TENNIS_RESERVATION_UPDATED");
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            toolbar.setLeftEnabled(true);
            toolbar.setRightEnabled(true);
        }
    }

    private class OnGuestsInfoLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedTennisCourtsGuestsInfoResponse> {
        @Override
        public void onResponse(AllUnitedTennisCourtsGuestsInfoResponse response) {
            guestsInfo = response;
            if (guestsInfo != null) {
                // The add-guest option is offered only when maximum is above zero.
                addPlayersAdapter.setAddGuestPossible(guestsInfo.maximum > 0);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            // After a failure guestsInfo becomes null, and the adapter's add-guest flag is left as
            // it was.
            onResponse(null);
        }
    }
}
