/*
 * Binds tennis court reservations to rows showing the capitalised reservation date, the start time
 * with an optional duration, the court's colour swatch, name and group, the reservation id, and a
 * confirmed-or-reserved status. Row views are looked up once per inflated row and reused through a
 * ViewHolder kept in the view tag.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;

public class AdapterTennisReservations extends ArrayAdapter<TennisCourtReservation> {
    private final Context context;
    private List<TennisCourtReservation> tennisCourtReservations;

    public AdapterTennisReservations(Context context, List<TennisCourtReservation> tennisCourtReservations) {
        super(context, R.layout.adapter_view_tennis_reservation, tennisCourtReservations);
        this.context = context;
        this.tennisCourtReservations = tennisCourtReservations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TennisCourtReservation courtReservation = this.tennisCourtReservations.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_tennis_reservation, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvCourtName = (TextView) convertView.findViewById(R.id.tvCourtName);
            viewHolder.tvCourtType = (TextView) convertView.findViewById(R.id.tvCourtType);
            viewHolder.imgCourt = (SimpleDraweeView) convertView.findViewById(R.id.imgCourt);
            viewHolder.tvReservationStatus = (TextView) convertView.findViewById(R.id.tvReservationStatus);
            viewHolder.tvReservationId = (TextView) convertView.findViewById(R.id.tvReservationId);
            viewHolder.llMemberships = (LinearLayout) convertView.findViewById(R.id.llMemberships);

            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only the first character is uppercased, using the default locale, so a formatted date
        // "tuesday 3 march" becomes "Tuesday 3 march". A null or empty result is passed to setText
        // unchanged.
        String dateOfReservation = DateHelper.getDateNoTime(getContext(), courtReservation.beginDate);
        if (dateOfReservation != null && dateOfReservation.length() > 0) {
            dateOfReservation = dateOfReservation.substring(0, 1).toUpperCase() + dateOfReservation.substring(1);
        }
        holder.tvDate.setText(dateOfReservation);

        String timeOfReservation = DateHelper.getTimeOfDate(courtReservation.beginDate);
        // The duration is appended only when it is positive. For example, a 60-minute booking at
        // 14:00 becomes "14:00, " followed by the minutes string formatted with "60". A zero or
        // negative duration leaves just the time.
        if (courtReservation.duration > 0) {
            timeOfReservation = timeOfReservation + ", " + context.getString(R.string.common_minutes_many, String.valueOf(courtReservation.duration));
        }
        holder.tvTime.setText(timeOfReservation);

        // Color.parseColor throws IllegalArgumentException when the court colour is not a
        // recognised colour string such as "#RRGGBB", and that would fail the whole row.
        holder.imgCourt.setBackgroundColor(Color.parseColor(courtReservation.courtColor));
        holder.tvCourtName.setText(courtReservation.courtName);
        holder.tvCourtType.setText(courtReservation.groupName);
        holder.tvReservationId.setText(courtReservation.id);
        // Both branches set the status text, so a recycled row always shows the current
        // reservation's status.
        if(courtReservation.isConfirmed){
            holder.tvReservationStatus.setText(R.string.tennis_court_reservation_status_confirmed);
        }else{
            holder.tvReservationStatus.setText(R.string.tennis_court_reservation_status_reserved);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view draws nothing instead of failing.
        if (tennisCourtReservations == null) return 0;
        return tennisCourtReservations.size();
    }

    @Override
    public TennisCourtReservation getItem(int position) {
        // Null is returned only for an empty list. A position outside a non-empty list still
        // reaches List.get.
        if (tennisCourtReservations.size() > 0) return tennisCourtReservations.get(position);
        return null;
    }

    static class ViewHolder {
        public TextView tvDate;
        public TextView tvTime;
        public SimpleDraweeView imgCourt;
        public TextView tvCourtName;
        public TextView tvCourtType;
        public TextView tvReservationStatus;
        public TextView tvReservationId;
        public LinearLayout llMemberships;
    }
}
