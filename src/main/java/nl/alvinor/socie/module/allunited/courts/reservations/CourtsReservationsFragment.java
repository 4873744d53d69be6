/*
 * Runs a screen of the user's court reservations: it loads the reservations and, unless the module
 * hides it, the court status, and shows both through `CourtsReservationsAdapter`. Pull-to-refresh,
 * returning from the check-in scanner with an OK result, and a window-focus reload all issue the
 * same loads again. Two running counters track the requests started and finished; the refresh
 * spinner and loading overlay are hidden only once the finished count catches up, and failures
 * count as finished. A reservation's confirm button either sends a PATCH with its players or, when
 * the reservation cannot be confirmed directly, opens the check-in scanner. The last list row is
 * padded by the floating new-reservation button's height plus twice its bottom margin.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class CourtsReservationsFragment extends Fragment {

    private final CourtsReservationsAdapter courtsReservationsAdapter = new CourtsReservationsAdapter();

    private SwipeRefreshLayout swipeRefreshLayout;
    private View newReservationButton;
    private View loadingAnimationView;

    /**
     * This stays 0 until the posted measurement in `initVerticalBottomSpace` runs, so an earlier
     * layout pass gives the last row no extra space.
     */
    private int verticalBottomSpace;

    /**
     * Both counters only grow across the fragment's life. For example, the first load starts 2,
     * the first response makes finished 1 (still below 2), and the second makes it 2, which hides
     * the indicators. A refresh then raises started to 4.
     */
    private int requestStartedCount;
    private int requestFinishedCount;

    @Nullable private Module module;

    private ActivityResultLauncher<Intent> checkInScannerLauncher;

    public CourtsReservationsFragment() {
        super(R.layout.courts_reservations_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // The module stays null without arguments. The button click, status load and focus
            // observer dereference it without a check.
            module = (Module) getArguments().getSerializable("module");
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadMyReservations();
            loadTennisCourtStatus();
        });

        newReservationButton = view.findViewById(R.id.new_reservation_button);
        // Opens the new-reservation dialog for this module as a child fragment, tagged
        // "NEW_RESERVATION".
        newReservationButton.setOnClickListener(view1 -> NewReservationFragment.newInstance(module.get_id())
                .show(getChildFragmentManager(), "NEW_RESERVATION"));

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initToolbar();
        initRecyclerView();
        initVerticalBottomSpace();

        // Only an OK result reloads reservations. A cancelled scan leaves the list as it was.
        checkInScannerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() != Activity.RESULT_OK) return;

            loadMyReservations();
        });

        loadMyReservations();
        loadTennisCourtStatus();

        // When the window regains focus, a reload happens only if
        // `DataController.removeObjectIdToUpdate` returns true for this module's id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                loadMyReservations();
                loadTennisCourtStatus();
            }
        });

        UtilAnalytics.logScreen(getContext(), "TENNIS_COURTS_RESERVATIONS");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(courtsReservationsAdapter);
        recyclerView.addItemDecoration(new CourtsReservationsDividerDecoration());

        // `canConfirm` decides the path. When true the reservation is patched here; when false the
        // user is sent to the check-in scanner instead.
        courtsReservationsAdapter.setConfirmButtonClickListener(reservation -> {
            if (reservation.canConfirm) {
                confirmReservation(reservation);
            } else {
                openAllUnitedCheckInScanner();
            }
        });
    }

    private void confirmReservation(@NonNull TennisCourtReservation reservation) {
        // Without an id there is nothing to patch, and without a players array no input can be
        // built. In both cases the method returns before the overlay is shown.
        if (reservation.id == null) return;

        if (reservation.players == null) return;

        // The overlay is hidden again by the reservations reload on success, through the counters,
        // or directly in `OnReservationSavedListener.onRequestFailed`.
        loadingAnimationView.setVisibility(View.VISIBLE);

        List<AllUnitedTennisCourtsReservationPlayerInput> playersInput = new ArrayList<>();

        for (AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
            // Players that are null or have an empty external reference are left out of the PATCH
            // body.
            if (player == null || TextUtils.isEmpty(player.externalReference)) continue;

            AllUnitedTennisCourtsReservationPlayerInput playerInput = new AllUnitedTennisCourtsReservationPlayerInput(player.externalReference);

            // Guests are only sent along for the owner of the reservation
            if (player.externalReference.equalsIgnoreCase(reservation.ownerExternalReference)) {
                playerInput.guests = player.guestAmount;
            }

            playersInput.add(playerInput);
        }

        // The collected inputs become the array the PATCH body takes. An empty array is still sent
        // if every player was skipped.
        AllUnitedTennisCourtsReservationPatchInput input = new AllUnitedTennisCourtsReservationPatchInput(playersInput.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0]));

        new VolleyFeedLoader(new OnReservationSavedListener(), getContext()).patchTennisCourtReservation(reservation.id, input);
    }

    private class OnReservationSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            // A successful confirm is followed by a fresh reservations load, which is what
            // eventually clears the loading overlay.
            loadMyReservations();
            UtilAnalytics.logEvent(getActivity(), "TENNIS_RESERVATION_CONFIRMED");
        }

        @Override
        public void onRequestFailed(int type, ErrorMessage errorMessage) {
            super.onRequestFailed(type, errorMessage);
            // A failed confirm starts no reload, so the overlay is hidden here directly.
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    private void openAllUnitedCheckInScanner() {
        // Returns without launching when the fragment is no longer attached.
        if (getContext() == null || getActivity() == null) return;

        Intent intent = new Intent(getContext(), ActAllUnitedCheckInScanner.class);
        checkInScannerLauncher.launch(intent);
    }

    private void initVerticalBottomSpace() {
        // Posted so the button has been measured. For example, a height of 56 px and a bottom
        // margin of 16 px give 56 + (16 << 1) = 88 px.
        newReservationButton.post(() -> {
            verticalBottomSpace = newReservationButton.getHeight();

            if (newReservationButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) newReservationButton.getLayoutParams();
                verticalBottomSpace += layoutParams.bottomMargin << 1;
            }
        });
    }

    private void loadMyReservations() {
        // The started count is raised only after the request is issued. Every load path goes
        // through here, so each request has a matching increment.
        new VolleyFeedLoader(new OnMyReservationsLoadedListener(), getContext()).getTennisCourtReservations("ALLUNITED_COURTS_RESERVATIONS");
        requestStartedCount++;
    }

    private class OnMyReservationsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisCourtReservation[]> {

        @Override
        public void onResponse(TennisCourtReservation... response) {
            // Replaces the whole list, including after a failure, when it is called with no
            // arguments and shows the empty-state row.
            courtsReservationsAdapter.setReservations(response);

            requestFinishedCount++;

            if (requestFinishedCount >= requestStartedCount) {
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailed(int type, ErrorMessage errorMessage) {
            super.onRequestFailed(type, errorMessage);
            // Failure is passed on as an empty response so the finished count still advances and
            // the indicators can clear.
            onResponse();
        }
    }

    private void loadTennisCourtStatus() {
        // When preferences are missing or the status is hidden, no request is made and the counter
        // is not raised, so only the reservations load gates the indicators.
        if (module.getPreferences() == null || module.getPreferences().isWidgetCourtStatusHidden) return;

        new VolleyFeedLoader(new OnTennisCourtStatusLoadedListener(), getContext()).getAllUnitedCourtStatus();
        requestStartedCount++;
    }

    private class OnTennisCourtStatusLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppAllUnitedCourtStatus> {

        @Override
        public void onResponse(AppAllUnitedCourtStatus courtStatus) {
            courtsReservationsAdapter.setCourtStatus(courtStatus);

            requestFinishedCount++;

            if (requestFinishedCount >= requestStartedCount) {
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailed(int type, ErrorMessage errorMessage) {
            super.onRequestFailed(type, errorMessage);
            // A failed status load passes null, which hides the header's court widget and still
            // counts as finished.
            onResponse(null);
        }
    }

    private final class CourtsReservationsDividerDecoration extends SocieDividerDecoration {

        private CourtsReservationsDividerDecoration() {
            // Normal spacing between rows is the half-spacing dimension.
            super(getResources().getDimensionPixelSize(R.dimen.spacing_half));
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The last adapter position gets only `verticalBottomSpace` as its bottom offset,
            // replacing the usual spacing.
            RecyclerView.Adapter<?> adapter = parent.getAdapter();

            if (adapter != null) {
                int itemCount = adapter.getItemCount();
                int viewPosition = parent.getChildAdapterPosition(view);

                // Keep the last item clear of the floating new reservation button
                if (viewPosition == itemCount - 1) {
                    outRect.bottom = verticalBottomSpace;
                    return;
                }
            }

            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        protected boolean isSpacingVisible(int viewPosition, int itemCount) {
            return viewPosition == itemCount;
        }
    }
}
