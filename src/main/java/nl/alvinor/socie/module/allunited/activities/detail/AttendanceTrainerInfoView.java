/*
 * Reuses the attendance header but replaces its category line with one trainer-info text chosen by
 * viewType: the expiring-membership text, the birthday text or the recurring trainer comment. The
 * type starts as INFO, and updateCategory reads it each time it runs, so setViewType only affects
 * updates made after it is called.
 */
package nl.alvinor.socie.module.allunited.activities.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited.activities.AttendanceHeaderView;
import nl.alvinor.socie.module.allunited.activities.constants.TrainerInfoType;

/**
 * Extension of the 'AttendanceHeaderView' that shows trainer info (recurring comment, birthday or expiring membership) instead of the category
 */
public class AttendanceTrainerInfoView extends AttendanceHeaderView {

    TrainerInfoType viewType;

    public AttendanceTrainerInfoView(Context context){
        this(context, null);
    }

    public AttendanceTrainerInfoView(Context context, AttributeSet attrs){
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.white));
        viewType = TrainerInfoType.INFO;
    }

    @Override
    protected void updateCategory(View category_icon, TextView text_category) {
        // Both views are hidden first, so a type with no text to show leaves the category area
        // empty. This covers NO_PICTURE and any other unhandled type, which fall through to the
        // default branch.
        category_icon.setVisibility(GONE);
        text_category.setVisibility(GONE);

        switch (viewType){
            case EXPIRED:
                // The expiring and birthday texts need trainerInfo. The INFO branch below shows
                // the recurring comment even when it is empty.
                if(attendance.trainerInfo !=null){
                    text_category.setText(attendance.trainerInfo.getExpiringMembershipText());
                    text_category.setVisibility(VISIBLE);
                }
                break;
            case BIRTHDAY:
                if(attendance.trainerInfo != null){
                    text_category.setText(attendance.trainerInfo.getBirthdayText());
                    text_category.setVisibility(VISIBLE);
                }
                break;
            case INFO:
                text_category.setText(attendance.trainerRecurringComment);
                text_category.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setViewType(TrainerInfoType type){
        viewType = type;
    }
}
