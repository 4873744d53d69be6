/*
 * Shows one soon-free slot and reports taps on it. setSlotKey stores the slot and fills the image,
 * the court-and-group line and a time-and-duration line, and the click listener set in the
 * constructor passes the stored slot to whatever OnSelectListener is set. Until setSlotKey is
 * called, a tap passes null.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import org.joda.time.format.DateTimeFormat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;

/**
 * Row for a court slot that is free soon: court image, court and group name, start time and
 * duration. A tap selects the slot.
 */
public class SoonAvailableSlotKeyView extends FrameLayout {

    private final SimpleDraweeView courtImageView;
    private final TextView courtNameGroupNameTextView;
    private final TextView beginDateDurationTextView;

    private TennisCourtSlotKey slotKey;
    private OnSelectListener onSelectListener;

    public SoonAvailableSlotKeyView(Context context) {
        this(context, null);
    }

    public SoonAvailableSlotKeyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.soon_available_slot_key_view, this);

        courtImageView = findViewById(R.id.court_image_view);
        courtNameGroupNameTextView = findViewById(R.id.court_name_group_name_text_view);
        beginDateDurationTextView = findViewById(R.id.begin_date_duration_text_view);

        // The listener field is read at tap time, so setOnSelectListener may be called before or
        // after this; with none set a tap does nothing.
        setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onSelect(slotKey);
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setSlotKey(TennisCourtSlotKey slotKey) {
        this.slotKey = slotKey;

        // The fields are read without a null check on slotKey, so slotKey itself must not be null.
        courtImageView.setImageURI(slotKey.courtImageUrl);
        courtNameGroupNameTextView.setText(TennisCourtsHelper.getCourtNameGroupName(getContext(), slotKey.courtName, slotKey.groupName));

        // Example: beginDate at 14:30 in a 24-hour locale and duration 60 give "14:30 • " followed
        // by the plural string filled with "60"; with no beginDate only the duration part appears.
        StringBuilder text = new StringBuilder();
        if (slotKey.beginDate != null) {
            text.append(slotKey.beginDate.toString(DateTimeFormat.shortTime()));
            text.append(" \u2022 ");
        }
        // A duration of exactly 1 uses the singular minute string; other values the plural form.
        if (slotKey.duration == 1) {
            text.append(getContext().getString(R.string.common_minute_single));
        } else {
            text.append(getContext().getString(R.string.common_minutes_many, String.valueOf(slotKey.duration)));
        }
        beginDateDurationTextView.setText(text);
    }

    @FunctionalInterface
    public interface OnSelectListener {
        void onSelect(TennisCourtSlotKey slotKey);
    }
}
