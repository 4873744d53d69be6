/*
 * Shows an attendance's recurring comment in a comment row, reusing the parent row's String-based
 * update and hiding the row when no attendance is given.
 */
package nl.alvinor.socie.module.allunited.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.widget.row.CommentRowWidget;

public class AttendanceCommentRowWidget extends CommentRowWidget {

    public AttendanceCommentRowWidget(Context context) {
        super(context);
    }

    public AttendanceCommentRowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides first, so a null attendance leaves the row gone; otherwise the text is bound before
     * the row is made visible again.
     */
    public void updateContent(AllUnitedActivityAttendance attendance) {
        setVisibility(GONE);
        if(attendance != null){
            updateContent(attendance.getRecurringComment());
            setVisibility(VISIBLE);
        }
    }

}
