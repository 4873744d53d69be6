/*
 * Shows per-attendant notes: a birthday row and an expiring-membership row, each driven by the
 * attendance's trainer info, with a no-results text when neither applies. The constructor inflates
 * the layout, looks up the three views and gives both option rows their icon, default title and no
 * chevron. updateContent resets the no-results text to visible and then lets each row updater hide
 * it when that updater's row is shown.
 */
package nl.alvinor.socie.module.allunited.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.widget.button.option.BaseOptionWidget;

public class AttendantParticularitiesWidget extends FrameLayout {

    BaseOptionWidget birthDayOptionWidget;
    BaseOptionWidget participantOptionWidget;
    TextView noResultsTextView;

    public AttendantParticularitiesWidget(Context context) {
        this(context, null);
    }

    public AttendantParticularitiesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.attendant_particularities_widget, this);
        birthDayOptionWidget = findViewById(R.id.birthdayOptionWidget);
        participantOptionWidget = findViewById(R.id.memberOptionWidget);
        noResultsTextView = findViewById(R.id.no_results_textview);
        init();
    }

    public void init() {
        initBirtDayOptionWidget(birthDayOptionWidget);
        initParticipantOptionWidget(participantOptionWidget);
    }

    /**
     * Sets only static appearance; the title is replaced with trainer-info text when the row is
     * shown.
     */
    public void initBirtDayOptionWidget(BaseOptionWidget baseOptionWidget) {
        baseOptionWidget.setIconText(R.string.fa_birthday_cake);
        baseOptionWidget.setTitleText(R.string.allunited_activities_birthday);
        baseOptionWidget.hideChevron();
    }

    public void initParticipantOptionWidget(BaseOptionWidget baseOptionWidget) {
        baseOptionWidget.setIconText(R.string.fa_calendar_check);
        baseOptionWidget.setTitleText(R.string.allunited_activities_expiring_membership);
        baseOptionWidget.hideChevron();
    }

    /**
     * The row is hidden first, so a null attendance, missing trainer info or no birthday all leave
     * it gone; showing it also hides the no-results text.
     */
    public void updateBirthdayOptionWidget(AllUnitedActivityAttendance attendance) {
        birthDayOptionWidget.setVisibility(View.GONE);
        if (attendance != null && attendance.trainerInfo != null && attendance.trainerInfo.isBirthday()) {
            noResultsTextView.setVisibility(View.GONE);
            birthDayOptionWidget.setVisibility(View.VISIBLE);
            birthDayOptionWidget.setTitleText(attendance.trainerInfo.getBirthdayText());
        }
    }

    /**
     * Same pattern as the birthday row, keyed on the expiring flag and its membership text.
     */
    public void updateParticipantOptionWidget(AllUnitedActivityAttendance attendance) {
        participantOptionWidget.setVisibility(View.GONE);
        if (attendance != null && attendance.trainerInfo != null && attendance.trainerInfo.isExpiring()) {
            noResultsTextView.setVisibility(View.GONE);
            participantOptionWidget.setVisibility(View.VISIBLE);
            participantOptionWidget.setTitleText(attendance.trainerInfo.getExpiringMembershipText());
        }
    }

    /**
     * Order matters: no-results is made visible before the row updaters run, so it stays visible
     * only if neither row shows. For example, a birthday without an expiring membership shows the
     * birthday row and hides no-results.
     */
    public void updateContent(final AllUnitedActivityAttendance allUnitedActivityAttendance) {
        noResultsTextView.setVisibility(VISIBLE);
        updateBirthdayOptionWidget(allUnitedActivityAttendance);
        updateParticipantOptionWidget(allUnitedActivityAttendance);

    }

}
