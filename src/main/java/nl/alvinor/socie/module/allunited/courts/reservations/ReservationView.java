/*
 * Shows one tennis court reservation as a card: time range, court and group label, a
 * comma-separated player line with a guest suffix, a row of ReservationPlayerView avatars, and
 * either a confirmed marker or a confirm button. setReservation stores the reservation that later
 * clicks depend on. onClick uses its id to open a ReservationFragment sheet in the owning
 * fragment's child fragment manager. The confirm button hands it to the listener set with
 * setOnConfirmButtonClickListener. Each setReservation call rebuilds the avatars, so the card can
 * be rebound to another reservation.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.module.allunited.courts.reservation.ReservationFragment;

public class ReservationView extends FrameLayout implements View.OnClickListener {

    private final TextView beginEndDateTextView;
    private final TextView courtGroupNameTextView;
    private final TextView playerNamesTextView;
    private final ViewGroup playersViewGroup;
    private View confirmReservationButton;
    private View confirmedView;

    /**
     * Last bound reservation; it stays null until setReservation runs, and until then card clicks
     * do nothing.
     */
    private TennisCourtReservation reservation;

    /**
     * Read when the confirm button is pressed, not when it is bound, so a listener set after
     * setReservation still receives the press.
     */
    private OnConfirmButtonClickListener confirmButtonClickListener;

    public ReservationView(Context context) {
        super(context);

        inflate(context, R.layout.reservation_view, this);
        // The whole card is clickable; the confirm button gets its own listener in setReservation.
        setOnClickListener(this);

        this.beginEndDateTextView = findViewById(R.id.begin_end_date_text_view);
        this.courtGroupNameTextView = findViewById(R.id.court_group_name_text_view);
        this.playerNamesTextView = findViewById(R.id.player_names_text_view);
        this.playersViewGroup = findViewById(R.id.players_view_group);
        this.confirmReservationButton = findViewById(R.id.confirm_reservation_button);
        this.confirmedView = findViewById(R.id.confirmed_view);
    }

    @Override
    public void onClick(View v) {
        if (reservation == null) {
            return;
        }

        // The sheet is created from the id, so a reservation with a null or empty id opens
        // nothing.
        if (TextUtils.isEmpty(this.reservation.id)) {
            return;
        }

        // open the reservation modal sheet:
        Fragment owningFragment = FragmentManager.findFragment(this);
        // FragmentManager.findFragment throws IllegalStateException when the view is not inside a
        // fragment's view, so the card must be hosted in a fragment.
        FragmentManager fragmentManager = owningFragment.getChildFragmentManager();

        ReservationFragment reservationFragment = ReservationFragment.newInstance(this.reservation.id);
        // Using the child manager ties the sheet to the owning fragment rather than to the
        // activity.
        reservationFragment.show(fragmentManager, "RESERVATION");
    }

    public void setReservation(TennisCourtReservation r) {

        this.reservation = r;

        this.beginEndDateTextView.setText(TennisCourtsHelper.getBeginEndDateText(getContext(), r.beginDate, r.endDate));

        // format the court group name
        StringBuilder courtGroupNameBuilder = new StringBuilder(0);
        // Only non-empty parts are used: court "Court 3" with group "Gravel" gives "Court 3 •
        // Gravel", a court alone gives just the court, and a missing court gives an empty label
        // even when a group is set.
        if (!TextUtils.isEmpty(r.courtName)) {
            courtGroupNameBuilder.append(r.courtName);
            if (!TextUtils.isEmpty(r.groupName)) {
                courtGroupNameBuilder.append(" \u2022 ");
                courtGroupNameBuilder.append(r.groupName);
            }
        }
        this.courtGroupNameTextView.setText(courtGroupNameBuilder);

        // format the players name
        StringBuilder playerNames = new StringBuilder(0);
        // Guests are summed over all non-null players, so the suffix reports one total for the
        // whole reservation.
        int guestAmount = 0;
        if (r.players != null) {
            for (AllUnitedTennisCourtsReservationPlayer player : r.players) {
                if (player == null) {
                    continue;
                }
                // The first name is preferred, with the last name as fallback; a player with
                // neither adds no name, but their guests still count.
                String playerName = player.firstName;
                if (TextUtils.isEmpty(playerName)) {
                    playerName = player.lastName;
                }
                if (!TextUtils.isEmpty(playerName)) {
                    if (playerNames.length() > 0) {
                        playerNames.append(", ");
                    }
                    playerNames.append(playerName);
                }
                guestAmount += player.guestAmount;
            }
        }

        // With players "A" and "B" bringing one guest each, the total is 2 and the line becomes
        // "A, B + " plus the many-guests string formatted with "2"; exactly one guest uses the
        // singular string. The suffix is appended even if no name was added.
        if (guestAmount == 1) {
            playerNames.append(" + ");
            playerNames.append(getResources().getString(R.string.tennis_court_reservation_guest_single));
        } else if (guestAmount > 1) {
            playerNames.append(" + ");
            playerNames.append(getResources().getString(R.string.tennis_court_reservation_guests_many, String.valueOf(guestAmount)));
        }

        this.playerNamesTextView.setText(playerNames);

        // add the players to the view
        this.playersViewGroup.removeAllViews();
        // Clearing first stops rebinding from stacking avatars from earlier reservations; null
        // players get no avatar view, matching the name loop.
        if (r.players != null) {
            for (AllUnitedTennisCourtsReservationPlayer player : r.players) {
                if (player == null) {
                    continue;
                }

                ReservationPlayerView reservationPlayerView = new ReservationPlayerView(getContext());
                // Right padding spaces the avatar views apart along the row.
                reservationPlayerView.setPadding(0, 0, ContextHelper.getDimensionPixelSize(getContext(), 10), 0);
                reservationPlayerView.setReservationPlayer(player);
                this.playersViewGroup.addView(reservationPlayerView);
            }
        }

        // check if the reservation is already confirmed and if it can be confirmed
        if (r.isConfirmed) {
            // show the green confirmed label and icon
            this.confirmedView.setVisibility(VISIBLE);
            // hide confirm button
            this.confirmReservationButton.setVisibility(GONE);
        } else if (r.canConfirm || r.canCheckInToConfirm) {
            // hide the green confirmed label and icon
            this.confirmedView.setVisibility(GONE);
            // show the confirm button
            this.confirmReservationButton.setVisibility(VISIBLE);
            // The lambda captures r, so a press reports the reservation bound when this listener
            // was set; each later confirmable setReservation replaces it.
            this.confirmReservationButton.setOnClickListener(v -> {
                if (confirmButtonClickListener != null) {
                    confirmButtonClickListener.onConfirm(r);
                }
            });
        } else {
            // Neither confirmed nor confirmable: both controls are hidden, and any earlier button
            // listener stays attached but can't be reached.
            this.confirmedView.setVisibility(GONE);
            this.confirmReservationButton.setVisibility(GONE);
        }
    }

    public void setOnConfirmButtonClickListener(OnConfirmButtonClickListener onConfirmButtonClickListener) {
        this.confirmButtonClickListener = onConfirmButtonClickListener;
    }

    /**
     * Receives the reservation whose confirm button was pressed.
     */
    @FunctionalInterface
    public interface OnConfirmButtonClickListener {
        void onConfirm(TennisCourtReservation reservation);
    }
}
