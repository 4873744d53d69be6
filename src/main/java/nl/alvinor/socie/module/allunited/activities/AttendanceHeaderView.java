/*
 * A header row that shows a member's avatar, full name and an attendance status text, with a
 * warning icon when trainer and member disagree. setAttendance stores the attendance and redraws
 * all three parts. Each part is drawn by a protected method that a subclass can override and that
 * reads the protected attendance field.
 */
package nl.alvinor.socie.module.allunited.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class AttendanceHeaderView extends FrameLayout {

    protected AllUnitedActivityAttendance attendance;

    public AttendanceHeaderView(Context context) {
        this(context, null);
    }

    public AttendanceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.attendance_header_view, this);
    }

    public void setAttendance(AllUnitedActivityAttendance attendance) {
        this.attendance = attendance;
        updateView();
    }

    private void updateView() {
        updateAvatar(findViewById(R.id.avatar_view));
        updateName(findViewById(R.id.name_text_view));
        updateCategory(findViewById(R.id.conflict_icon_view), findViewById(R.id.category_text_view));
    }

    protected void updateAvatar(WidgetAvatar avatarView) {
        // The avatar image and letters are only set when the attendance has a membership; the
        // rounded shape is applied either way.
        if (attendance != null && attendance.appendedMembership != null) {
            String imageUrl = MembershipHelper.getAvatarUrl(getContext(), attendance.appendedMembership);
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(attendance.appendedMembership));
            avatarView.setImageURI(imageUrl);
        }
        avatarView.setBorderRadiusRounded();
    }

    protected void updateName(TextView nameTextView) {
        nameTextView.setText(MembershipHelper.getFullName(getContext(), attendance.appendedMembership));
    }

    protected void updateCategory(View conflictIconView, TextView categoryTextView) {
        // A conflict exists when the trainer's registration contradicts the member's own reply
        if ((attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT && attendance.category == AllUnitedActivityAttendanceCategory.ABSENT) ||
                (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT && attendance.category == AllUnitedActivityAttendanceCategory.PRESENT)) {
            conflictIconView.setVisibility(VISIBLE);
        } else {
            conflictIconView.setVisibility(GONE);
        }

        // The two conflict cases come first and describe what the member had answered. Otherwise
        // the member's own reply decides, so a trainer mark that agrees with the reply, or that
        // exists without a reply, does not change the text.
        int categoryRes;
        // E.g. trainer PRESENT and reply ABSENT gives had_unregistered with the warning icon,
        // while trainer PRESENT and reply PRESENT gives plain registered and no icon.
        if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT && attendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
            categoryRes = R.string.allunited_activities_had_unregistered;
        } else if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT && attendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
            categoryRes = R.string.allunited_activities_had_registered;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.PRESENT) {
            categoryRes = R.string.allunited_activities_registered;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.ABSENT) {
            categoryRes = R.string.allunited_activities_unregistered;
        } else if (attendance.category == AllUnitedActivityAttendanceCategory.MAYBE) {
            categoryRes = R.string.event_maybe;
        } else {
            // Also covers a null reply or any reply category other than present, absent or maybe.
            categoryRes = R.string.allunited_activities_did_not_reply;
        }

        categoryTextView.setText(categoryRes);
    }
}
