/*
 * Holds one volunteer shift as read-only data: its name and code texts, open and required
 * volunteer counts, the volunteer list and its begin and end instants. Every field except the
 * public isRegistrationOpen flag is private and has only a getter, so nothing in this class
 * changes them after they are filled.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class AllUnitedShift {
    private String id;
    private String name;
    private String code;
    private String description;
    private String date;
    private int countOpen;
    private int countRequired;
    private String beginEndText;

    private Date beginDate;
    private Date endDate;
    private List<AllUnitedShiftVolunteer> volunteers;
    public boolean isRegistrationOpen;

    /**
     * @return unique identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Wraps beginDate in a new Joda DateTime on each call and returns null when no begin date is
     * set; getEndDateTime below does the same for endDate.
     */
    public DateTime getBeginDateTime() {
        if (beginDate != null) {
            return new DateTime(beginDate);
        }
        return null;
    }

    public DateTime getEndDateTime() {
        if (endDate != null) {
            return new DateTime(endDate);
        }
        return null;
    }

    public String getBeginEndText() {
        return beginEndText;
    }
    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getCountRequired() {
        return countRequired;
    }
    public int getCountOpen() {
        return countOpen;
    }

    public List<AllUnitedShiftVolunteer> getVolunteers() {
        return volunteers;
    }
}
