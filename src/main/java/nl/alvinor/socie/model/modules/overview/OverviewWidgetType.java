/*
 * Names each overview widget kind and ties it to the string used as its JSON type name. Each
 * constant takes its value from the nested Constants class, since annotation attributes such as
 * those in OverviewWidgetResponse accept only compile-time constant strings, which getValue()
 * cannot supply. MODULE_WIDGET_TYPES picks out a subset of the kinds. The enum is package-private,
 * so only code in this package can use it.
 */
package nl.alvinor.socie.model.modules.overview;

import java.util.Arrays;
import java.util.List;

enum OverviewWidgetType {

    /**
     * Every value string equals its constant's name, so name() and getValue() give the same text
     * for each kind.
     */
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
    //Integration widgets
    ALLUNITED_TENNIS_COURT_STATUS(Constants.ALLUNITED_TENNIS_COURT_STATUS_VALUE),
    ALLUNITED_FAVORITE_TEAMS(Constants.ALLUNITED_TEAMS_VALUE),
    PRIMARY_GROUPS(Constants.PRIMARY_GROUPS_VALUE),
    GROUPS(Constants.GROUPS_VALUE),
    DISCOVER_GROUPS(Constants.DISCOVER_GROUPS_VALUE),
    BIRTHDAYS(Constants.BIRTHDAYS_VALUE),
    MY_EVENTS(Constants.MY_EVENTS);

    private final String value;

    /**
     * Returns the JSON type name passed to the constructor.
     */
    public String getValue() {
        return value;
    }

    OverviewWidgetType(String value) {
        this.value = value;
    }

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw
     * UnsupportedOperationException. It holds ten of the nineteen kinds, leaving out ACTION_MENU,
     * IMAGE, EVENTS_NOW, MESSAGE, EVENTS_REGISTER, the tennis court status, PRIMARY_GROUPS,
     * DISCOVER_GROUPS and MY_EVENTS.
     */
    public static final List<OverviewWidgetType> MODULE_WIDGET_TYPES = Arrays.asList(
            NEWS,
            DOCUMENTS,
            ALBUMS,
            MOMENTS,
            SOCIAL_MEDIA,
            EVENTS,
            SPONSOR,
            ALLUNITED_FAVORITE_TEAMS,
            GROUPS,
            BIRTHDAYS
    );

    /**
     * Holds the type names as compile-time constants so both the enum and the JsonSubTypes
     * annotation can use them; MY_EVENTS lacks the _VALUE suffix the others carry.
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
        public static final String PRIMARY_GROUPS_VALUE = "PRIMARY_GROUPS";
        public static final String GROUPS_VALUE = "GROUPS";
        public static final String DISCOVER_GROUPS_VALUE = "DISCOVER_GROUPS";
        public static final String BIRTHDAYS_VALUE = "BIRTHDAYS";
        public static final String ALLUNITED_TENNIS_COURT_STATUS_VALUE = "ALLUNITED_TENNIS_COURT_STATUS";
        /**
         * The constant name omits FAVORITE, but the value matches the enum name
         * ALLUNITED_FAVORITE_TEAMS.
         */
        public static final String ALLUNITED_TEAMS_VALUE = "ALLUNITED_FAVORITE_TEAMS";
        public static final String MY_EVENTS = "MY_EVENTS";

    }
}
