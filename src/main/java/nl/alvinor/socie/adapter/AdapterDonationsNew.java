/*
 * Binds donation collects to card rows and splits them into current and past sections by comparing
 * each end date with the current time at bind. A section header shows on the first open row and on
 * the first closed row. isFirstOpenDonation treats index 0 as the first open collect, so header
 * placement depends on the order the caller supplies. Closed collects get a grayscale, slightly
 * transparent image, and tapping any card navigates to the donation detail destination with the
 * module and donation ids.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.donation.Donation;

public class AdapterDonationsNew extends ArrayAdapter<Donation> {
    private final Context context;
    /**
     * Passed unchanged into the detail screen's arguments on each card tap.
     */
    private final String module_id;

    private final List<Donation> donations;

    public AdapterDonationsNew(Context context, String module_id, List<Donation> donations) {
        super(context, R.layout.adapter_view_donation_new, donations);
        this.context = context;
        this.module_id = module_id;
        this.donations = donations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Donation donation = this.donations.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_view_donation_new, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cardView = convertView.findViewById(R.id.cardView);
            viewHolder.tvHeader = convertView.findViewById(R.id.tvHeader);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = convertView.findViewById(R.id.tvSub);
            viewHolder.imgPhoto = convertView.findViewById(R.id.imgPhoto);
            convertView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvTitle.setText(donation.getName());

        // The Calendar is only used to read the end hour and minute for choosing the date format.
        Calendar calEndDate = Calendar.getInstance();
        calEndDate.setTime(donation.getEndDate());

        // The current time is read on each bind, so a collect whose end passes while the list is
        // shown is treated as closed on its next bind.
        if (donation.getEndDate().before(new Date())) {
            if (isFirstClosedDonation(donation)) {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(R.string.donations_past_collects);
            } else {
                holder.tvHeader.setVisibility(View.GONE);
            }
            holder.tvSub.setText(R.string.donations_closed);
        } else {
            if (isFirstOpenDonation(donation)) {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(R.string.donations_current_collects);
            } else {
                holder.tvHeader.setVisibility(View.GONE);
            }

            // Show the time only when the collect doesn't close at the end of the day (23:59)
            int endHour = calEndDate.get(Calendar.HOUR_OF_DAY);
            int endMinute = calEndDate.get(Calendar.MINUTE);
            // Examples: an end of 23:59 fails both tests and shows the date only; 23:30 has minute
            // 30 < 59 and 18:59 has hour 18 < 23, so both show date and time.
            if (endHour < 23 || endMinute < 59) {
                holder.tvSub.setText(this.context.getString(R.string.donations_closes, DateHelper.getSimpleDateFormat(this.context, donation.getEndDate())));
            } else {
                holder.tvSub.setText(this.context.getString(R.string.donations_closes, DateHelper.getDateNoTime(this.context, donation.getEndDate())));
            }
        }

        // Only the first image is used, as its large variant. A null or empty URL counts as no
        // image and hides the view.
        String imageLargeUrl = null;
        if (donation.getImages() != null && donation.getImages().size() > 0) {
            imageLargeUrl = ImageHelper.getLargeImageById(this.context, donation.getImages().get(0).get_id());
        }
        if (imageLargeUrl != null && imageLargeUrl.length() > 0) {
            holder.imgPhoto.setVisibility(View.VISIBLE);
            holder.imgPhoto.setImageURI(imageLargeUrl);

            // Saturation 0 turns the image grayscale for a closed collect. The open branch clears
            // the filter and restores full alpha, because a reused card may still carry the closed
            // styling.
            if (donation.getEndDate().before(new Date())) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
                holder.imgPhoto.setColorFilter(colorMatrixColorFilter);
                holder.imgPhoto.setAlpha(0.8f);
            } else {
                holder.imgPhoto.clearColorFilter();
                holder.imgPhoto.setAlpha(1f);
            }

        } else {
            holder.imgPhoto.setVisibility(View.GONE);
        }

        // The detail destination receives "module_id" and "donation_id" in the bundle.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module_id);
                bundle.putString("donation_id", donation.get_id());
                NavigationHelper.navigate(getContext(), R.id.detail_donation_fragment, bundle);
            }
        });

        return convertView;
    }

    private boolean isFirstOpenDonation(Donation donation) {
        // Compares ids case-insensitively against the item at index 0 only.
        return this.donations.get(0).get_id().equalsIgnoreCase(donation.get_id());
    }

    /**
     * Walks the list in order, skipping null entries, and stops at the first collect whose end
     * date has passed. It returns whether that collect is the given one, and false when no collect
     * has closed.
     */
    private boolean isFirstClosedDonation(Donation donation) {
        for (Donation currentDonation : this.donations) {
            if (currentDonation == null) {
                continue;
            }

            if (currentDonation.getEndDate().before(new Date())) {
                return currentDonation.get_id().equalsIgnoreCase(donation.get_id());
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (this.donations == null) {
            return 0;
        }
        return this.donations.size();
    }

    static class ViewHolder {
        CardView cardView;
        public TextView tvHeader;
        public TextView tvTitle;
        public TextView tvSub;
        public SimpleDraweeView imgPhoto;
    }
}
