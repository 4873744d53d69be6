/*
 * Shows a court reservations list made of a court status header, then either a "my reservations"
 * label followed by one row per reservation or a single empty-state row. The `items` list is the
 * single source of positions: Integer entries are fixed rows whose value is their view type, and
 * every other entry is a reservation. `setReservations` rebuilds that list, `getItemViewType`
 * reads it, and `onBindViewHolder` fills the header from `courtStatus` and the reservation rows
 * from the list. `setCourtStatus` refreshes only position 0, which is where the header sits once
 * `setReservations` has run.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.widget.NoResultsView;

public class CourtsReservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are stored directly in `items` and returned as view types, so they must stay
     * distinct. `RESERVATION_VIEW_TYPE` is never stored; it is the type reported for non-Integer
     * entries.
     */
    private static final int COURTS_HEADER_VIEW_TYPE = 1;
    private static final int RESERVATION_VIEW_TYPE = 3;
    private static final int MY_RESERVATIONS_TEXT_VIEW_TYPE = 2;
    private static final int NO_RESULTS_VIEW_TYPE = 4;

    /**
     * A dp amount that `ContextHelper` converts to pixels, used as top and bottom padding of the
     * empty-state row.
     */
    private static final int NO_RESULTS_VIEW_PADDING_DP = 64;

    // Integer entries stand for rows of that view type; other entries are reservations
    private final List<Object> items = new ArrayList<>();

    /**
     * Null hides the court widget in the header. It is kept here so a rebound header shows the
     * latest status.
     */
    @Nullable private AppAllUnitedCourtStatus courtStatus;

    @Nullable private ReservationView.OnConfirmButtonClickListener confirmButtonClickListener;

    /**
     * The list is rebuilt from scratch. With two reservations it becomes [1, 2, r1, r2], four
     * rows. With none it becomes [1, 4], the header plus the empty-state row, and the label is
     * left out.
     */
    public void setReservations(TennisCourtReservation... reservations) {

        items.clear();

        items.add(COURTS_HEADER_VIEW_TYPE);

        if (reservations.length > 0) items.add(MY_RESERVATIONS_TEXT_VIEW_TYPE);

        items.addAll(Arrays.asList(reservations));

        if (reservations.length == 0) items.add(NO_RESULTS_VIEW_TYPE);

        // The whole list may change length and order, so a full refresh is used rather than
        // per-item notifications.
        notifyDataSetChanged();
    }

    public void setCourtStatus(@Nullable AppAllUnitedCourtStatus courtStatus) {
        this.courtStatus = courtStatus;
        this.notifyItemChanged(0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // The label and empty-state rows get all their content here. `onBindViewHolder` never
        // touches them.
        if (viewType == COURTS_HEADER_VIEW_TYPE) {
            return new CourtsReservationsHeaderViewHolder(new CourtsReservationsHeaderView(context));

        } else if (viewType == MY_RESERVATIONS_TEXT_VIEW_TYPE) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing);
            int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.spacing_quarter);

            TextView myReservationsTextView = new TextView(context);
            myReservationsTextView.setPadding(padding, padding, padding, bottomPadding);
            myReservationsTextView.setText(R.string.common_my_reservations);
            myReservationsTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            return new MyReservationsTextViewHolder(myReservationsTextView);

        } else if (viewType == NO_RESULTS_VIEW_TYPE) {
            int padding = ContextHelper.getDimensionPixelSize(context, NO_RESULTS_VIEW_PADDING_DP);

            NoResultsView noResultsView = new NoResultsView(context);
            noResultsView.setImageResource(R.drawable.tennis_reservations_illustration);
            noResultsView.setPadding(0, padding, 0, padding);
            noResultsView.setText(null);

            return new NoResultsViewHolder(noResultsView);

        } else {
            // Reached for `RESERVATION_VIEW_TYPE` and for any value not matched above.
            return new ReservationViewHolder(new ReservationView(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder class rather than the view type. Label and empty-state
        // holders fall through with nothing to bind.
        if (holder instanceof CourtsReservationsHeaderViewHolder) {
            CourtsReservationsHeaderViewHolder courtsReservationsHeaderViewHolder = (CourtsReservationsHeaderViewHolder) holder;
            courtsReservationsHeaderViewHolder.courtsReservationsHeaderView.setCourtStatus(courtStatus);

        } else if (holder instanceof ReservationViewHolder) {
            Object object = items.get(position);

            // This guards against a position that holds an Integer, which leaves the row
            // unchanged.
            if (object instanceof TennisCourtReservation) {
                TennisCourtReservation reservation = (TennisCourtReservation) object;
                ReservationViewHolder reservationViewHolder = (ReservationViewHolder) holder;
                reservationViewHolder.reservationView.setReservation(reservation);
                // The listener is set again on every bind, so a listener assigned after the rows
                // were created reaches them at their next bind.
                reservationViewHolder.reservationView.setOnConfirmButtonClickListener(confirmButtonClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the reservation type instead of throwing.
        if (position < 0 || position >= items.size()) return RESERVATION_VIEW_TYPE;

        Object object = items.get(position);

        return object instanceof Integer ? (int) object : RESERVATION_VIEW_TYPE;
    }

    /**
     * This does not notify the adapter. Rows already bound keep the old listener until they are
     * bound again.
     */
    public void setConfirmButtonClickListener(@Nullable ReservationView.OnConfirmButtonClickListener confirmButtonClickListener) {
        this.confirmButtonClickListener = confirmButtonClickListener;
    }

    /**
     * These holders only keep a typed reference to their view so `onBindViewHolder` can reach it
     * without casting the item view.
     */
    private static final class CourtsReservationsHeaderViewHolder extends RecyclerView.ViewHolder {

        private final CourtsReservationsHeaderView courtsReservationsHeaderView;

        private CourtsReservationsHeaderViewHolder(@NonNull CourtsReservationsHeaderView courtsReservationsHeaderView) {
            super(courtsReservationsHeaderView);
            this.courtsReservationsHeaderView = courtsReservationsHeaderView;
        }
    }

    private static final class ReservationViewHolder extends RecyclerView.ViewHolder {

        private final ReservationView reservationView;

        private ReservationViewHolder(@NonNull ReservationView reservationView) {
            super(reservationView);
            this.reservationView = reservationView;
        }
    }

    private static final class MyReservationsTextViewHolder extends RecyclerView.ViewHolder {

        private MyReservationsTextViewHolder(@NonNull TextView textView) {
            super(textView);
        }
    }

    private static final class NoResultsViewHolder extends RecyclerView.ViewHolder {

        private NoResultsViewHolder(@NonNull NoResultsView noResultsView) {
            super(noResultsView);
        }
    }
}
