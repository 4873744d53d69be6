/*
 * Overview widget reporting a court status with open and manually-opened flags, an edit permission
 * and a text.
 */
package nl.alvinor.socie.model.modules.overview;

import java.io.Serializable;
import java.util.Date;

import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedCourtStatus;

import org.joda.time.DateTime;

public class AllUnitedTennisCourtWidgetResponse extends OverviewWidgetResponse implements Serializable {

    public AllUnitedCourtStatus status;
    public boolean isOpened;
    public boolean isOpenedManually;
    public boolean canEdit;
    /**
     * Kept private as a java.util.Date and exposed only through getLastChange.
     */
    private Date lastChange;
    public String text;

    /**
     * Returns lastChange as a Joda DateTime, or null when no change time is set.
     */
    public DateTime getLastChange() {
        if(lastChange != null)
            return new DateTime(lastChange);
        return null;
    }
}
