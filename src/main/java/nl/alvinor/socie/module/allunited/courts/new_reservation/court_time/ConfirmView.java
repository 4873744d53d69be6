/*
 * Collapsible panel that summarizes a chosen court slot and its players, and lets the user shift
 * the start time or confirm. setSlotKey and setSelectedPlayers fill the views. The time buttons
 * and the close button report a TimeChange to a single listener, which the host must set before
 * any click. The panel wraps an inner BottomSheetBehavior: its peek height is recomputed after
 * each slot update, becoming visible collapses it again, and getVisibleHeight lets the host
 * reserve room for the part that is on screen.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.widget.VerticalMembershipView;

import org.joda.time.format.DateTimeFormat;

public class ConfirmView extends FrameLayout {
    /**
     * Alpha applied to a disabled time button so it looks dimmed while its clicks are off.
     */
    private static final float DISABLED_TIME_CHANGE_BUTTON_ALPHA = 0.5f;

    private final View courtViewGroup;
    private final SimpleDraweeView courtImageView;
    private final TextView courtNameGroupNameTextView;
    private final TextView beginDateDurationTextView;

    private final TextView startTimeTextView;
    private final View decreaseTimeButton;
    private final View increaseTimeButton;

    private final ViewGroup selectedPlayersViewGroup;
    private final ViewGroup confirmButtonViewGroup;
    private final View confirmButton;

    /**
     * Drives the inner bottom_sheet_behavior_view, not this FrameLayout itself; slot updates
     * change its peek height and visibility changes set its state.
     */
    private final BottomSheetBehavior<View> bottomSheetBehavior;
    private TennisCourtSlotKey slotKey;
    /**
     * Players shown in up to four slots; a null entry stands for a guest.
     */
    private final List<AppendedMembership> selectedPlayers = new ArrayList<>();

    private OnTimeChangedListener onTimeChangedListener;

    public ConfirmView(Context context) {
        this(context, null);
    }

    public ConfirmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates confirm_view into this layout, so every findViewById below searches that
        // layout.
        inflate(context, R.layout.confirm_view, this);

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_behavior_view));
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hiding the sheet also hides the whole panel, which keeps visibility and the
                // result of getVisibleHeight in step.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        courtViewGroup = findViewById(R.id.court_view_group);
        courtImageView = findViewById(R.id.court_image_view);
        courtNameGroupNameTextView = findViewById(R.id.court_name_group_name_text_view);
        beginDateDurationTextView = findViewById(R.id.begin_date_duration_text_view);

        View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(view -> {
            // Close hides the panel and reports CANCEL, so the host can drop the selection.
            setVisibility(GONE);
            onTimeChangedListener.onTimeChanged(TimeChange.CANCEL);
        });

        timeViewGroup = findViewById(R.id.time_view_group);
        startTimeTextView = findViewById(R.id.start_time_text_view);

        decreaseTimeButton = findViewById(R.id.decrease_time_button);
        decreaseTimeButton.setOnClickListener(view -> onTimeChangedListener.onTimeChanged(TimeChange.DECREASE));

        increaseTimeButton = findViewById(R.id.increase_time_button);
        increaseTimeButton.setOnClickListener(view -> onTimeChangedListener.onTimeChanged(TimeChange.INCREASE));

        selectedPlayersViewGroup = findViewById(R.id.selected_players_view_group);

        confirmButtonViewGroup = findViewById(R.id.confirm_button_view_group);
        confirmButton = findViewById(R.id.confirm_button);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void setSlotKey(TennisCourtSlotKey slotKey) {
        this.slotKey = slotKey;
        // Refreshes the slot texts and rebuilds the player row; a null slot leaves the slot texts
        // as they were.
        updateView();
        updatePlayers();
    }

    public void setSelectedPlayers(Collection<AppendedMembership> membershipOnCourts) {
        // The players are copied into this view's own list, so later changes to the caller's
        // collection don't show until the next call.
        this.selectedPlayers.clear();
        this.selectedPlayers.addAll(membershipOnCourts);
        updatePlayers();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * Enabling restores full opacity; disabling blocks clicks and dims the button to half opacity.
     * setIncreaseEnabled works the same way.
     */
    public void setDecreaseEnabled(boolean enabled) {
        decreaseTimeButton.setEnabled(enabled);
        if (enabled) {
            decreaseTimeButton.setAlpha(1f);
        } else {
            decreaseTimeButton.setAlpha(DISABLED_TIME_CHANGE_BUTTON_ALPHA);
        }
    }

    public void setIncreaseEnabled(boolean enabled) {
        increaseTimeButton.setEnabled(enabled);
        if (enabled) {
            increaseTimeButton.setAlpha(1f);
        } else {
            increaseTimeButton.setAlpha(DISABLED_TIME_CHANGE_BUTTON_ALPHA);
        }
    }

    public void setOnConfirmButtonClickListener(OnClickListener onClickListener) {
        confirmButton.setOnClickListener(onClickListener);
    }

    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback bottomSheetCallback) {
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Returns the height in pixels of the part of the panel on screen, for a slide offset from 0
     * (collapsed) to 1 (expanded), or 0 while the panel isn't visible. The confirm bar's height is
     * added while the sheet is collapsed and fades out as it expands. Example: peek 300, panel
     * height 800 and confirm bar 100 give 300+0+100=400 at offset 0, 300+250+50=600 at 0.5 and
     * 300+500+0=800 at 1.
     */
    public float getVisibleHeight(float slideOffset) {
        float currentVisibleHeight = 0;
        if (getVisibility() == VISIBLE) {
            currentVisibleHeight = bottomSheetBehavior.getPeekHeight() + (getHeight() - bottomSheetBehavior.getPeekHeight()) * slideOffset + confirmButtonViewGroup.getHeight() * (1 - slideOffset);
        }
        return currentVisibleHeight;
    }

    private void updateView() {
        if (slotKey == null) return;
        courtImageView.setImageURI(slotKey.courtImageUrl);
        courtNameGroupNameTextView.setText(TennisCourtsHelper.getCourtNameGroupName(getContext(),
                slotKey.courtName, slotKey.groupName));
        Editable editable = new SpannableStringBuilder();
        if (slotKey.beginDate != null) {
            editable.append(StringHelper.capitalize(DateHelper.getDayOfWeek(getContext(), slotKey.beginDate.toLocalDate())));
        }
        // The separator is always added, even when there is no begin date and so no day name
        // before it.
        editable.append(" \u2022 ");
        // A duration of exactly 1 uses the singular string; any other value, e.g. 60, is passed as
        // text into the plural string.
        if (slotKey.duration == 1) {
            editable.append(getContext().getString(R.string.common_minute_single));
        } else {
            editable.append(getContext().getString(R.string.common_minutes_many, String.valueOf(slotKey.duration)));
        }
        beginDateDurationTextView.setText(editable);
        if (slotKey.beginDate != null) {
            startTimeTextView.setText(slotKey.beginDate.toString(DateTimeFormat.shortTime()));
        }
        // Posted so that the heights are read after the next layout pass; the peek then shows
        // exactly the court row plus the time row.
        courtViewGroup.post(() -> bottomSheetBehavior.setPeekHeight(courtViewGroup.getHeight() + timeViewGroup.getHeight()));
    }

    private void updatePlayers() {
        // The row is rebuilt from scratch each time. Every player and filler gets zero width and
        // weight 1, so the slots share the row width equally.
        selectedPlayersViewGroup.removeAllViews();
        for (AppendedMembership membershipOnCourt : selectedPlayers) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            VerticalMembershipView verticalMembershipView = new VerticalMembershipView(getContext());
            verticalMembershipView.setLayoutParams(layoutParams);

            if (membershipOnCourt != null) {
                verticalMembershipView.setMembership(membershipOnCourt);
            } else {
                String firstName = selectedPlayers.get(0).firstName;
                verticalMembershipView.setMembershipName(getResources().getString(R.string.tennis_court_reservation_guest_of, firstName));
            }
            selectedPlayersViewGroup.addView(verticalMembershipView);
        }

        // Empty text views pad the row up to four slots: with 1 player three fillers are added,
        // and with four or more none are.
        for (int i = 0; i < 4 - selectedPlayers.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(layoutParams);
            selectedPlayersViewGroup.addView(textView);
        }
    }

    private final View timeViewGroup;

    /**
     * Reported by the panel's buttons: CANCEL by close, DECREASE and INCREASE by the time buttons.
     */
    public enum TimeChange {
        CANCEL, DECREASE, INCREASE;
    }

    @FunctionalInterface
    public interface OnTimeChangedListener {
        void onTimeChanged(TimeChange timeChange);
    }
}
