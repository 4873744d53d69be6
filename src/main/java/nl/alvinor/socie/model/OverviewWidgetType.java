/*
 * Enumerates the widget kinds an overview can show, each with a fixed string value that here
 * equals its constant name. MODULE_WIDGET_TYPES picks out a subset of the constants. The enum is
 * package-private, so only code in this package can use it.
 */
package nl.alvinor.socie.model;

import java.util.Arrays;
import java.util.List;

enum OverviewWidgetType {

    NEWS(Constants.NEWS_VALUE),
    DOCUMENTS(Constants.DOCUMENTS_VALUE),
    ALBUMS(Constants.ALBUMS_VALUE),
    MOMENTS(Constants.MOMENTS_VALUE),
    SOCIAL_MEDIA(Constants.SOCIAL_MEDIA_VALUE),
    EVENTS(Constants.EVENTS_VALUE),
    ACTION_MENU(Constants.ACTION_MENU_VALUE),
    IMAGE(Constants.IMAGE_VALUE),
    EVENTS_NOW(Constants.EVENTS_NOW_VALUE),
    MESSAGE(Constants.MESSAGE_VALUE),
    EVENTS_REGISTER(Constants.EVENTS_REGISTER_VALUE),
    SPONSOR(Constants.SPONSOR_VALUE),
    ALLUNITED_TENNIS_COURT_STATUS(Constants.ALLUNITED_TENNIS_COURT_STATUS_VALUE),
    /**
     * Its value comes from ALLUNITED_TEAMS_VALUE, whose string is "ALLUNITED_FAVORITE_TEAMS", so
     * the value still matches the constant name.
     */
    ALLUNITED_FAVORITE_TEAMS(Constants.ALLUNITED_TEAMS_VALUE);


    /**
     * 8 of the 14 constants; ACTION_MENU, IMAGE, EVENTS_NOW, MESSAGE, EVENTS_REGISTER and
     * ALLUNITED_TENNIS_COURT_STATUS are left out. Arrays.asList gives a fixed-size list: set
     * works, but add and remove throw UnsupportedOperationException.
     */
    public static final List<OverviewWidgetType> MODULE_WIDGET_TYPES = Arrays.asList(
            NEWS,
            DOCUMENTS,
            ALBUMS,
            MOMENTS,
            SOCIAL_MEDIA,
            EVENTS,
            SPONSOR,
            ALLUNITED_FAVORITE_TEAMS
    );

    private final String value;

    OverviewWidgetType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The strings sit in a nested class because the enum's constant arguments cannot refer to its
     * own static fields declared after the constants.
     */
    static class Constants {
        public static final String NEWS_VALUE = "NEWS";
        public static final String DOCUMENTS_VALUE = "DOCUMENTS";
        public static final String ALBUMS_VALUE = "ALBUMS";
        public static final String MOMENTS_VALUE = "MOMENTS";
        public static final String SOCIAL_MEDIA_VALUE = "SOCIAL_MEDIA";
        public static final String EVENTS_VALUE = "EVENTS";
        public static final String ACTION_MENU_VALUE = "ACTION_MENU";
        public static final String IMAGE_VALUE = "IMAGE";
        public static final String EVENTS_NOW_VALUE = "EVENTS_NOW";
        public static final String MESSAGE_VALUE = "MESSAGE";
        public static final String EVENTS_REGISTER_VALUE = "EVENTS_REGISTER";
        public static final String SPONSOR_VALUE = "SPONSOR";
        public static final String ALLUNITED_TENNIS_COURT_STATUS_VALUE = "ALLUNITED_TENNIS_COURT_STATUS";
        public static final String ALLUNITED_TEAMS_VALUE = "ALLUNITED_FAVORITE_TEAMS";
    }
}
