/*
 * Draws one activity row: the header, attendance counts that only trainers see, and one presence
 * control. setActivity stores the activity and redraws all three parts from it. Tapping the row
 * opens the activity destination, while the presence control leads through
 * OnPresenceButtonClickListener to the trainer's attendance list, a ReportPresenceBottomSheet, or
 * a "registration closed" toast. While the view is attached it listens for window focus and
 * redraws when DataController has flagged this activity's id. The click handlers and the focus
 * listener read the activity field, which setActivity fills.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.ActivitiesHelper;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.module.allunited.activities.playerreportpresence.ReportPresenceBottomSheet;

public class ActivityView extends FrameLayout implements View.OnClickListener {

    private final TextView attendancePresentCountTextView;
    private final TextView attendanceAbsentCountTextView;
    private final TextView attendanceMaybeCountTextView;
    private final TextView presenceButton;
    private final TextView attendanceCategoryTextView;
    private final View attendanceCategoryButton;
    private final TextView attendanceCategoryIconTextView;

    private final String moduleId;

    /**
     * Replaced on every bind, since the adapter reuses this view for different activities.
     */
    private AllUnitedActivity activity;

    /**
     * Only one instance exists per view, so the same object can be both added and removed.
     */
    private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener();

    public ActivityView(Context context, String moduleId) {
        super(context);

        inflate(context, R.layout.activity_view, this);

        setOnClickListener(this);

        this.moduleId = moduleId;

        attendancePresentCountTextView = findViewById(R.id.attendance_present_count_text_view);
        attendanceAbsentCountTextView = findViewById(R.id.attendance_absent_count_text_view);
        attendanceMaybeCountTextView = findViewById(R.id.attendance_maybe_count_text_view);

        presenceButton = findViewById(R.id.presence_button);
        attendanceCategoryTextView = findViewById(R.id.attendance_category_text_view);
        attendanceCategoryButton = findViewById(R.id.attendance_category_button);
        attendanceCategoryIconTextView = findViewById(R.id.attendance_category_icon_text_view);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached, so off-screen or recycled rows receive
        // no focus events.
        getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so that it comes off the same observer it was added to while the
        // view is still attached.
        getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The wrapper carries the module and activity ids to the destination screen; this needs
        // setActivity to have run.
        bundle.putSerializable("idWrapper", new AttendanceIdWrapper(moduleId, activity.id));

        NavigationHelper.navigate(getContext(), R.id.activity_fragment, bundle);
    }

    public void setActivity(AllUnitedActivity activity) {
        this.activity = activity;
        updateView();
    }

    /**
     * Redraws from the fields of the stored activity object without loading anything.
     */
    private void updateView() {
        updateHeader();
        updateAttendanceCount();
        updateAttendanceCategory();
    }

    private void updateHeader() {
        ActivityHeaderView headerView = findViewById(R.id.header_view);
        headerView.setActivity(activity);
    }

    private void updateAttendanceCount() {
        View attendanceViewGroup = findViewById(R.id.attendance_view_group);

        // Counts are shown only to the trainer of the activity; everyone else sees the group
        // hidden.
        if (activity.isCurrentMembershipTrainer) {
            attendanceViewGroup.setVisibility(VISIBLE);

            int presentCount = 0;
            int absentCount = 0;
            int maybeCount = 0;

            for (AllUnitedActivityAttendance attendee : activity.attendants) {
                // A trainer's category overrides the attendee's own one. Any attendee left with
                // neither, or with a category other than PRESENT or ABSENT, counts as maybe. For
                // example, trainer PRESENT, own ABSENT, and none at all give 1 present, 1 absent
                // and 1 maybe.
                AllUnitedActivityAttendanceCategory category = null;
                if (attendee.trainerCategory != null) {
                    category = attendee.trainerCategory;
                } else if (attendee.category != null) {
                    category = attendee.category;
                }

                if (category == AllUnitedActivityAttendanceCategory.PRESENT) {
                    presentCount++;
                } else if (category == AllUnitedActivityAttendanceCategory.ABSENT) {
                    absentCount++;
                } else {
                    maybeCount++;
                }
            }

            attendancePresentCountTextView.setText(String.valueOf(presentCount));
            attendanceAbsentCountTextView.setText(String.valueOf(absentCount));
            attendanceMaybeCountTextView.setText(String.valueOf(maybeCount));
        } else {
            attendanceViewGroup.setVisibility(GONE);
        }
    }

    private void updateAttendanceCategory() {
        // All three controls are hidden first because a recycled row may still show the controls
        // of its previous activity; each branch then reveals only its own.
        presenceButton.setVisibility(GONE);
        attendanceCategoryTextView.setVisibility(GONE);
        attendanceCategoryButton.setVisibility(GONE);

        if (activity.isCurrentMembershipTrainer) {
            updateAttendanceCategoryTrainer();
        } else {
            updateAttendanceCategoryPlayer();
        }
    }

    private void updateAttendanceCategoryPlayer() {
        // A player with no recorded attendance or no category gets the plain presence button, and
        // a player who has answered gets the coloured category badge.
        if (activity.currentMembershipAttendance == null || activity.currentMembershipAttendance.category == null) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_gray);
            String text = getContext().getString(R.string.events_presence);

            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            // The TypefaceSpan(Typeface) constructor exists only from API 28, so older devices
            // show the text without the caret icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                builder.append(" " + getResources().getString(R.string.fa_caret_down), new TypefaceSpan(getResources().getFont(R.font.fontawesome_solid)), 0);
            }

            presenceButton.setBackground(drawable);
            presenceButton.setOnClickListener(new OnPresenceButtonClickListener());
            presenceButton.setText(builder);
            presenceButton.setVisibility(VISIBLE);

            // The button stays visible and clickable while registration is closed; the secondary
            // text colour only marks it, and the click then shows the toast.
            @ColorRes int textColorResource = !activity.isAttendantRegistrationOpen ? R.color.txtSecondary : R.color.txtPrimary;
            @ColorInt int textColor = ContextCompat.getColor(getContext(), textColorResource);

            presenceButton.setTextColor(textColor);
        } else {
            attendanceCategoryTextView.setVisibility(VISIBLE);
            attendanceCategoryButton.setVisibility(VISIBLE);

            Drawable drawable;

            // Each category sets its own label, background colour and icon: green check for
            // present, red cross for absent, yellow question mark for maybe.
            switch (activity.currentMembershipAttendance.category) {
                case PRESENT:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_green);
                    attendanceCategoryTextView.setText(R.string.event_present);
                    attendanceCategoryButton.setBackground(drawable);
                    attendanceCategoryIconTextView.setText(R.string.fa_check);
                    break;
                case ABSENT:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_red);
                    attendanceCategoryTextView.setText(R.string.event_absent);
                    attendanceCategoryButton.setBackground(drawable);
                    attendanceCategoryIconTextView.setText(R.string.fa_times);
                    break;
                case MAYBE:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_yellow);
                    attendanceCategoryTextView.setText(R.string.event_maybe);
                    attendanceCategoryButton.setBackground(drawable);
                    attendanceCategoryIconTextView.setText(R.string.fa_question);
                    break;
            }

            // Tapping the badge leads to the same handler as the presence button, so a player can
            // change an earlier answer.
            attendanceCategoryButton.setOnClickListener(new OnPresenceButtonClickListener());
        }
    }

    private void updateAttendanceCategoryTrainer() {
        // While trainer registration is closed, a trainer sees no presence control at all, because
        // the caller has already hidden all three.
        if (activity.isTrainerRegistrationOpen) {
            presenceButton.setOnClickListener(new OnPresenceButtonClickListener());
            presenceButton.setVisibility(VISIBLE);

            // A filled-in list gets the outlined blue "edit" style, and an empty one gets the
            // solid blue "enter" style.
            if (ActivitiesHelper.hasTrainerFilledIn(activity)) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_blue);
                @ColorInt int textColor = ContextCompat.getColor(getContext(), R.color.txtBlue);
                presenceButton.setBackground(drawable);
                presenceButton.setText(R.string.allunited_activities_edit_attendance_list);
                presenceButton.setTextColor(textColor);
            } else {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_blue);
                @ColorInt int textColor = ContextCompat.getColor(getContext(), R.color.white);
                presenceButton.setBackground(drawable);
                presenceButton.setText(R.string.allunited_activities_enter_attendance_list);
                presenceButton.setTextColor(textColor);
            }
        }
    }

    private class OnPresenceButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The checks run in order: trainers with open trainer registration go to the activity
            // screen with the attendance-list editor opened, anyone else with open attendant
            // registration gets the bottom sheet, and all remaining cases get the closed toast.
            if (activity.isCurrentMembershipTrainer && activity.isTrainerRegistrationOpen) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("idWrapper", new AttendanceIdWrapper(moduleId, activity.id));
                arguments.putBoolean("open_edit_attendance_list", true);

                NavigationHelper.navigate(getContext(), R.id.activity_fragment, arguments);
            } else if (activity.isAttendantRegistrationOpen) {
                ReportPresenceBottomSheet bottomSheet = new ReportPresenceBottomSheet(getContext(), moduleId, activity);
                bottomSheet.show();
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.event_registration_closed);
            }
        }
    }

    private class OnFocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // The key here is the bare activity id. Removing the flag means each flag causes one
            // redraw, and only for rows that are attached when focus returns.
            if (hasFocus && DataController.getInstance().removeObjectIdToUpdate(activity.id)) updateView();
        }
    }

}
