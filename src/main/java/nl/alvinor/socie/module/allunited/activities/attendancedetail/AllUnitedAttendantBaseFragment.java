/*
 * Base for the pages inside the attendance detail sheet. It narrows a whole activity down to the
 * one attendance its id wrapper points at, then hands that attendance to the subclass.
 */
package nl.alvinor.socie.module.allunited.activities.attendancedetail;

import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.detail.AllUnitedActivityBaseFragment;
import nl.alvinor.socie.module.allunited.activities.helpers.AllUnitedActivityAttendanceHelper;

public abstract class AllUnitedAttendantBaseFragment extends AllUnitedActivityBaseFragment {
    public AllUnitedAttendantBaseFragment() {
    }

    public AllUnitedAttendantBaseFragment(int layoutContentId) {
        super(layoutContentId);
    }

    @Override
    public void updateContent(AllUnitedActivity activity) {
        // Does nothing when the activity, the wrapper or the attendance id is missing, so
        // subclasses are only called after a lookup was possible.
        if (activity != null && getIdWrapper() != null && getAttendanceId() != null) {
            updateContent(AllUnitedActivityAttendanceHelper.getAttendance(activity, getAttendanceId()));
        }
    }

    /**
     * Subclasses render the single attendance looked up for this page's id.
     */
    public abstract void updateContent(AllUnitedActivityAttendance attendance);
}
