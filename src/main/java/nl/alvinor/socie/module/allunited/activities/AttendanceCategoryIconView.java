/*
 * A small round icon that shows one attendance as a check, cross or question mark on a green, red,
 * yellow or gray background. Each setAttendance call works out the icon again from the stored
 * attendance and the onlyShowTrainerCategory flag.
 */
package nl.alvinor.socie.module.allunited.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;

public class AttendanceCategoryIconView extends FrameLayout {

    private AllUnitedActivityAttendance attendance;
    /**
     * When true, the member's own reply is ignored and only the trainer's mark decides the icon;
     * the one-argument setAttendance keeps the last value, which is false until set.
     */
    private boolean onlyShowTrainerCategory;

    public AttendanceCategoryIconView(Context context) {
        this(context, null);
    }

    public AttendanceCategoryIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.attendance_category_icon_view, this);
    }

    public void setAttendance(AllUnitedActivityAttendance attendance) {
        this.attendance = attendance;
        updateView();
    }

    public void setAttendance(AllUnitedActivityAttendance attendance, boolean onlyShowTrainerCategory) {
        this.onlyShowTrainerCategory = onlyShowTrainerCategory;
        setAttendance(attendance);
    }

    private void updateView() {
        // Starting values; each branch below sets the icon and background, and only the last one
        // changes the text color from white.
        int iconRes = R.string.fa_question;
        int backgroundRes = R.drawable.btn_secondary_gray;
        int textColorRes = R.color.white;

        // The trainer's registration takes precedence over the member's own reply
        if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
            iconRes = R.string.fa_check;
            backgroundRes = R.drawable.btn_primary_green;
        } else if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
            iconRes = R.string.fa_times;
            backgroundRes = R.drawable.btn_primary_red;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.PRESENT && !onlyShowTrainerCategory) {
            iconRes = R.string.fa_check;
            backgroundRes = R.drawable.btn_primary_green;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.ABSENT && !onlyShowTrainerCategory) {
            iconRes = R.string.fa_times;
            backgroundRes = R.drawable.btn_primary_red;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.MAYBE && !onlyShowTrainerCategory) {
            iconRes = R.string.fa_question;
            backgroundRes = R.drawable.btn_primary_yellow;
        } else {
            iconRes = R.string.fa_question;
            backgroundRes = R.drawable.btn_secondary_gray;
            textColorRes = R.color.txtSecondaryLighter;
        }

        // The inflated icon view is looked up on each update rather than kept in a field.
        TextView iconTextView = findViewById(R.id.icon_view);
        iconTextView.setBackground(ContextCompat.getDrawable(getContext(), backgroundRes));
        iconTextView.setText(iconRes);
        iconTextView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
    }
}
