package nl.alvinor.socie.model.partners.allunited.courts;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Holds court status data for the app: the stored status, edit and manual-open flags, one text for
 * each status, the time of the last change, and the status and text currently shown.
 */
public class AppAllUnitedCourtStatus implements Serializable {
    private static final long serialVersionUID = 6849285167761259225L;

    public AllUnitedCourtStatus status;
    public boolean canEdit;
    public boolean isOpenedManually;
    public String textOpen;
    public String textClosed;
    public String textOther;
    public DateTime lastChange;
    public AllUnitedCourtStatus currentVisibleStatus;
    public String currentVisibleText;
}
