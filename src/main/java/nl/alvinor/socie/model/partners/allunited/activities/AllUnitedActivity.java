/*
 * Holds one activity's data in public fields, along with its attendants, the current membership's
 * own attendance and trainer registration flags. The begin and end dates are private
 * java.util.Date values and are exposed only as Joda DateTime objects through the two getters.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;

public class AllUnitedActivity implements Serializable {
    private Date beginDate;
    private Date endDate;

    public String id;
    public String functionId;
    public String name;
    public String description;
    public String location;
    public String typeColor;
    public String typeText;
    public String timeText;
    public AllUnitedActivityType type;

    /**
     * Starts as an empty array, so code can loop over attendants without a null check unless
     * something later assigns null.
     */
    public AllUnitedActivityAttendance[] attendants = new AllUnitedActivityAttendance[0];
    public AllUnitedActivityAttendance currentMembershipAttendance;

    //trainer stuff
    public boolean isTrainerRegistrationOpen;
    public boolean isCurrentMembershipTrainer;
    public boolean isAttendantRegistrationOpen;
    public AllUnitedActivityAttendance[] trainers;

    /**
     * Returns null when no begin date is set, and otherwise builds a new DateTime on each call.
     */
    public DateTime getBeginDate() {
        if (beginDate != null) {
            return new DateTime(beginDate);
        }
        return null;
    }

    public DateTime getEndDate() {
        if (endDate != null) {
            return new DateTime(endDate);
        }
        return null;
    }
}
