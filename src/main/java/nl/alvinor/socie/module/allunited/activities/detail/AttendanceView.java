package nl.alvinor.socie.module.allunited.activities.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.AttendanceCategoryIconView;
import nl.alvinor.socie.module.allunited.activities.AttendanceHeaderView;

/**
 * Shows one attendance row inflated from activity_attendance_view and filled by
 * setActivityAttendance. The header and category icon receive the attendance, and the comment
 * button is shown only when there is a member or trainer comment. Tapping the row opens the
 * attached membership, or shows an error toast when none is attached. The comment button calls
 * performClick, so it runs whatever click listener the row currently has; a caller that replaces
 * the row's listener also changes what the comment button does. onClick reads attendance, so
 * setActivityAttendance must run before the row can be tapped.
 */
public class AttendanceView extends FrameLayout implements View.OnClickListener {

    private AllUnitedActivity activity;
    private AllUnitedActivityAttendance attendance;

    public AttendanceView(Context context) {
        this(context, null);
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.activity_attendance_view, this);
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without an appended membership, the member's profile cannot be opened, so the user gets
        // an error toast instead.
        if(null != attendance.appendedMembership) {
            MembershipHelper.openMembership(getContext(), attendance.appendedMembership);
        } else {
            ToastHelper.showSocieToast(getContext(), R.string.members_profile_error);
        }

    }

    /**
     * Replaces both the activity and the attendance, then redraws at once, so a recycled row never
     * keeps the previous attendance's content.
     */
    public void setActivityAttendance(@NonNull AllUnitedActivity activity, @NonNull AllUnitedActivityAttendance attendance) {
        this.activity = activity;
        this.attendance = attendance;
        updateView();
    }

    /**
     * The child views come from the layout inflated in the constructor and are looked up by id on
     * every update.
     */
    private void updateView() {
        updateHeader(findViewById(R.id.header_view));
        updateCategory(findViewById(R.id.category_icon_view));
        updateComment(findViewById(R.id.comment_button));
    }

    protected void updateHeader(AttendanceHeaderView header) {
        header.setAttendance(attendance);
    }

    protected void updateCategory(AttendanceCategoryIconView category) {
        category.setAttendance(attendance);
    }

    protected void updateComment(View comment) {
        // TextUtils.isEmpty treats null as empty. The button is hidden only when both the member
        // comment and the trainer comment are null or empty.
        if (TextUtils.isEmpty(attendance.comment) && TextUtils.isEmpty(attendance.trainerComment)) {
            comment.setVisibility(View.GONE);
        } else {
            comment.setOnClickListener(this::onCommentClick);
            comment.setVisibility(View.VISIBLE);
        }
    }

    public void onCommentClick(View v) {
        performClick();
    }

}
