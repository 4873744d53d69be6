/*
 * Describes one shift: id, begin and end dates, display texts, code, name, description, required
 * and open counts, volunteers and a registration flag. Most fields are readable only through
 * getters, except isRegistrationOpen, which is a public field. The date getters turn stored Date
 * values into Joda DateTime objects.
 */
package nl.alvinor.socie.model.partners.allunited;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class AllUnitedShift {

    private String id;
    private Date beginDate;
    private Date endDate;
    private String beginEndText;
    /**
     * date and beginEndText are plain strings kept apart from beginDate and endDate; nothing here
     * keeps them in step.
     */
    private String date;
    private String code;
    private String generalInfo;
    private String name;
    private String description;
    /**
     * Both counts are primitives that default to 0, so a missing count cannot be told apart from a
     * real zero.
     */
    private int countRequired;
    private int countOpen;
    private List<AllUnitedShiftVolunteer> volunteers;

    public String getId() {
        return id;
    }

    /**
     * Returns a new DateTime on each call, or null when beginDate is unset, so callers must check
     * before formatting.
     */
    public DateTime getBeginDateTime() {
        if (beginDate != null)
            return new DateTime(beginDate);
        else
            return null;
    }

    /**
     * Follows the same null rule as the begin date.
     */
    public DateTime getEndDateTime() {
        if (endDate != null)
            return new DateTime(endDate);
        else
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

    public String getGeneralInfo() {
        return generalInfo;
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

    /**
     * Public field declared after the getters; it defaults to false.
     */
    public boolean isRegistrationOpen;

}
