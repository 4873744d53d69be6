package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Settings of a module. Each module type reads only the settings that concern it; the rest stay
 * at their defaults. The public fields are read and set directly.
 */
public class ModulePreferences implements Serializable {

    // web page and websites modules
    private String url;
    /**
     * Both flags concern url and read as false when the module leaves them out.
     */
    private boolean openUrlExternal;
    private boolean hideUrlExternal;
    /**
     * TABS shows the pages as tabs; any other value as a list.
     */
    private String pagesStyle;

    // donations
    private Integer daysVisible;
    private boolean canAddIban;
    private Integer chargeDefault;
    public String shareLink;

    // court reservations
    private String reservationConfirmTitle;
    private String reservationConfirmContent;
    public String widgetTennisBuddyName;
    /**
     * Plain booleans default to false, so a widget is shown unless the module hides it.
     */
    public boolean isWidgetCourtStatusHidden;
    public boolean isWidgetTennisBuddyHidden;

    // members
    private boolean isMembershipEditable;
    /**
     * HIDE, AGE, DATE or another value that shows both.
     */
    private String birthDate;
    public boolean showMembersOnSearch;
    public String groupBy;
    public String subLabel;
    public String groupsName;
    public String circlesName;
    public String districtsName;
    public boolean showChurchState;

    // birthdays
    private boolean showAge;

    // moments, comments and groups
    /**
     * Boxed, so it stays null when the module does not say.
     */
    public Boolean canComment;
    public ModulePreferencesCanAdd canAdd;
    /**
     * Plain booleans: anything the module does not grant reads as false.
     */
    public boolean canUserPin;
    public boolean canUserPost;
    public boolean canAddGroups;
    public boolean canAddEvents;
    public boolean canAddAlbums;

    // documents
    public boolean isDatesHidden;

    public String getUrl() {
        return url;
    }

    public boolean openUrlExternal() {
        return openUrlExternal;
    }

    public boolean hideUrlExternal() {
        return hideUrlExternal;
    }

    public String getPagesStyle() {
        return pagesStyle;
    }

    public Integer getDaysVisible() {
        return daysVisible;
    }

    public boolean canAddIban() {
        return canAddIban;
    }

    public Integer getChargeDefault() {
        return chargeDefault;
    }

    public String getReservationConfirmTitle() {
        return reservationConfirmTitle;
    }

    public String getReservationConfirmContent() {
        return reservationConfirmContent;
    }

    public boolean isMembershipEditable() {
        return isMembershipEditable;
    }

    /**
     * Returns the raw text; callers compare it with HIDE, AGE or DATE themselves.
     */
    public String getBirthDate() {
        return birthDate;
    }

    public boolean showAge() {
        return showAge;
    }
}
