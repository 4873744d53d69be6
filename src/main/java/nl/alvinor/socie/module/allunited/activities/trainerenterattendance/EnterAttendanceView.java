/*
 * Row view in which a trainer marks one member's attendance as present or absent and can see
 * whether any comments exist. setActivityAttendance must be called before the view is used,
 * because every update reads the attendance; it then refreshes the header, the comment button and
 * the category buttons. A present or absent click writes trainerCategory directly on the shared
 * attendance object, redraws the row and calls onChangesMade. By default onChangesMade notifies a
 * registered OnAttendanceViewChange, and subclasses can override it. When colouring the buttons,
 * the trainer's category takes priority over the member's own category.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.AttendanceHeaderView;
import nl.alvinor.socie.module.allunited.activities.listeners.OnAttendanceViewChange;
import nl.alvinor.socie.util.Util;

public class EnterAttendanceView extends FrameLayout {

    private AllUnitedActivity activity;
    private AllUnitedActivityAttendance attendance;

    private Button commentButton;
    private OnAttendanceViewChange onAttendanceViewChange;

    public EnterAttendanceView(Context context) {
        this(context, null);
    }

    public EnterAttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.enter_attendance_attendance_view, this);

        commentButton = findViewById(R.id.comment_button);
    }

    public void setActivityAttendance(AllUnitedActivity activity, AllUnitedActivityAttendance attendance) {
        this.activity = activity;
        this.attendance = attendance;
        updateView();
    }

    /**
     * Package-private hook; AttendantsAdapter overrides it, so the OnAttendanceViewChange listener
     * is not called for the rows it creates.
     */
    void onChangesMade() {
        if (onAttendanceViewChange != null) {
            onAttendanceViewChange.onChangesMade();
        }
    }

    private void updateView() {
        updateHeader();
        updateComment();
        updateCategory();
    }

    private void updateHeader() {
        AttendanceHeaderView header = findViewById(R.id.header_view);
        header.setAttendance(attendance);
    }

    private void updateComment() {
        commentButton.setOnClickListener(this::onCommentClick);

        // The text is dimmed only when both the member's comment and the trainer comment are null
        // or empty; if either has text, the normal colour is used.
        if (TextUtils.isEmpty(attendance.comment) && TextUtils.isEmpty(attendance.trainerComment)) {
            int color = ContextCompat.getColor(getContext(), R.color.txtSecondaryLighter);
            commentButton.setTextColor(color);
        } else {
            int color = ContextCompat.getColor(getContext(), R.color.txtSecondary);
            commentButton.setTextColor(color);
        }
    }

    private void updateCategory() {
        int presentBackground, presentTextColor;

        // Each button follows the same priority: the trainer's choice gives a solid colour,
        // otherwise the member's own matching choice gives a lighter filled background, otherwise
        // a neutral gray. Example: if the member said ABSENT and the trainer set PRESENT, the
        // present button is green and the absent button shows the lighter background.
        if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
            presentBackground = R.drawable.btn_primary_green;
            presentTextColor = R.color.white;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
            presentBackground = R.drawable.txt_secondary_lighter_radius4;
            presentTextColor = R.color.white;
        } else {
            presentBackground = R.drawable.btn_secondary_gray;
            presentTextColor = R.color.txtSecondary;
        }

        int absentBackground, absentTextColor;

        if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
            absentBackground = R.drawable.btn_primary_red;
            absentTextColor = R.color.white;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
            absentBackground = R.drawable.txt_secondary_lighter_radius4;
            absentTextColor = R.color.white;
        } else {
            absentBackground = R.drawable.btn_secondary_gray;
            absentTextColor = R.color.txtSecondary;
        }

        Button presentButton = findViewById(R.id.present_button);
        presentButton.setBackground(ContextCompat.getDrawable(getContext(), presentBackground));
        // Click listeners are set only here, so these buttons do nothing until
        // setActivityAttendance has run.
        presentButton.setOnClickListener(this::onPresentClick);
        presentButton.setTextColor(ContextCompat.getColor(getContext(), presentTextColor));

        Button absentButton = findViewById(R.id.absent_button);
        absentButton.setBackground(ContextCompat.getDrawable(Util.getActivityByContext(getContext()), absentBackground));
        absentButton.setOnClickListener(this::onAbsentClick);
        absentButton.setTextColor(ContextCompat.getColor(getContext(), absentTextColor));
    }

    public void setCommentButtonVisible(boolean visible) {
        commentButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnAttendanceViewChange(OnAttendanceViewChange onAttendanceViewChange) {
        this.onAttendanceViewChange = onAttendanceViewChange;
    }

    /**
     * Turns a comment tap into a click on the whole view, so the row's own OnClickListener, such
     * as the one AttendantsAdapter sets, handles it.
     */
    public void onCommentClick(View v) {
        performClick();
    }

    /**
     * Changes the shared attendance model in place and redraws; callers learn of the change
     * through onChangesMade rather than a return value.
     */
    public void onPresentClick(View view) {
        attendance.trainerCategory = AllUnitedActivityAttendanceCategory.PRESENT;
        updateView();

        onChangesMade();
    }

    /**
     * Mirror of onPresentClick; each click overwrites the other's choice, and nothing here clears
     * trainerCategory back to none.
     */
    public void onAbsentClick(View view) {
        attendance.trainerCategory = AllUnitedActivityAttendanceCategory.ABSENT;
        updateView();

        onChangesMade();
    }

}
