/*
 * Defines the fixed text labels the app records for screens shown and actions taken, and static
 * helpers that pass them on to UtilStatistics. Screen labels go through logScreen, which
 * upper-cases the label and turns spaces into underscores, then makes a plain view call or an item
 * view call depending on whether an id or name was given. Action labels go through logEvent, which
 * hands the type text to UtilStatistics.logAction unchanged. The class keeps no state and needs no
 * call order: each call stands alone, and the Context is only passed along.
 */
package nl.alvinor.socie.util;

import android.content.Context;

/**
 * Only static constants and static methods live here. The string value of a constant is what gets
 * recorded, not its Java name, so renaming a constant leaves logged data unchanged while editing a
 * value splits past and future records under two labels.
 */
public class UtilAnalytics {
    // S C R E E N S
    public static final String SCREEN_SPLASHSCREEN = "SPLASHSCREEN";
    /**
     * Every screen value here is already upper case with underscores, so logScreen's normalising
     * leaves it unchanged; the name says WEB_VIEW but the recorded text is WEBVIEW with no
     * underscore.
     */
    public static final String SCREEN_WEB_VIEW = "WEBVIEW";

    /**
     * The login, password and verification screens form one group; their values match their
     * constant names minus the SCREEN_ prefix.
     */
    public static final String SCREEN_LOGIN = "LOGIN";
    public static final String SCREEN_RECOVER_PASSWORD = "RECOVER_PASSWORD";
    public static final String SCREEN_PASSWORD_CHANGE = "PASSWORD_CHANGE";
    public static final String SCREEN_PENDING_VERIFICATION = "PENDING_VERIFICATION";

    public static final String SCREEN_COMMUNITIES = "COMMUNITIES";
    public static final String SCREEN_COMMUNITIES_HELP = "COMMUNITIES_HELP";
    /**
     * The value is singular, COMMUNITY_SEARCH, and is the same text as ACTION_COMMUNITY_SEARCH;
     * the two are only kept apart by going through logScreen versus logEvent.
     */
    public static final String SCREEN_COMMUNITIES_SEARCH = "COMMUNITY_SEARCH";
    public static final String SCREEN_COMMUNITY_INVITE_CODE = "COMMUNITY_INVITE_CODE";
    public static final String SCREEN_COMMUNITY_INVITE_MEMBERSHIP_NAME = "COMMUNITY_INVITE_MEMBERSHIP_NAME";

    public static final String SCREEN_CHECKOUT = "CHECKOUT";
    /**
     * DOCUMENTS_SEARCH below shares its text with ACTION_DOCUMENTS_SEARCH, and the same overlap
     * holds for the news, groups, circles, moments and districts search screens and their search
     * actions.
     */
    public static final String SCREEN_DOCUMENTS = "DOCUMENTS";
    public static final String SCREEN_DOCUMENTS_ITEM = "DOCUMENTS_ITEM";
    public static final String SCREEN_DOCUMENTS_SEARCH = "DOCUMENTS_SEARCH";
    public static final String SCREEN_HOCKEY_DWF = "HOCKEY_DWF";
    /**
     * The events screens record CALENDAR labels, so a report filtered on EVENTS will not find
     * them; the action constants for calendar registrations use the same CALENDAR prefix.
     */
    public static final String SCREEN_EVENTS = "CALENDAR";
    public static final String SCREEN_EVENTS_ITEM = "CALENDAR_ITEM";
    public static final String SCREEN_EVENTS_GROUP = "CALENDAR_GROUP";
    public static final String SCREEN_CALENDAR_REGISTRATIONS = "CALENDAR_REGISTRATIONS";
    public static final String SCREEN_INFORMATION = "INFORMATION";
    public static final String SCREEN_LOCATION = "LOCATION";
    /**
     * LOCATIONS_SEARCH is plural here, while ACTION_LOCATION_SEARCH records LOCATION_SEARCH, so
     * unlike other searches the screen and action texts differ.
     */
    public static final String SCREEN_LOCATIONS_SEARCH = "LOCATIONS_SEARCH";
    /**
     * The name says MEDIA but the recorded value is MEDIA_ALBUMS, which sits next to the singular
     * MEDIA_ALBUM value of the following constant.
     */
    public static final String SCREEN_MEDIA = "MEDIA_ALBUMS";
    public static final String SCREEN_MEDIA_ALBUM = "MEDIA_ALBUM";
    public static final String SCREEN_MEDIA_ALBUM_ADD = "MEDIA_ALBUM_ADD";
    public static final String SCREEN_MEDIA_ITEM = "MEDIA_ITEM";
    public static final String SCREEN_MEMBERS = "MEMBERS";
    /**
     * The member detail screen records just MEMBER, and the update screen records MEMBER_UPDATE in
     * singular, while the list and search screens use plural MEMBERS.
     */
    public static final String SCREEN_MEMBERS_MEMBER = "MEMBER";
    public static final String SCREEN_MEMBERS_SEARCH = "MEMBERS_SEARCH";
    public static final String SCREEN_MEMBERS_UPDATE = "MEMBER_UPDATE";

    public static final String SCREEN_PAYMENTS = "PAYMENTS";
    public static final String SCREEN_PAYMENTS_ANNUAL_OVERVIEW = "PAYMENTS_ANNUAL_OVERVIEW";
    public static final String SCREEN_PLEDGES = "PLEDGES";
    public static final String SCREEN_PLEDGE = "PLEDGE";
    public static final String SCREEN_PLEDGE_CONFIRM = "PLEDGE_CONFIRM";
    public static final String SCREEN_CHARGE = "CHARGE";
    public static final String SCREEN_BAR_TAB = "BAR_TAB";
    public static final String SCREEN_DONATION = "DONATION";
    public static final String SCREEN_DONATION_ITEM = "DONATION_ITEM";
    /**
     * The three MEMBERSHIP constants record MEMBER_EVENTS, MEMBERS_MAP and MEMBER_QR_CODE, so
     * their values do not contain the word MEMBERSHIP at all.
     */
    public static final String SCREEN_MEMBERSHIP_EVENTS = "MEMBER_EVENTS";
    public static final String SCREEN_MEMBERSHIP_MAP = "MEMBERS_MAP";
    public static final String SCREEN_MEMBERSHIP_QR_CODE = "MEMBER_QR_CODE";
    public static final String SCREEN_GROUPS = "GROUPS";
    public static final String SCREEN_GROUPS_SEARCH = "GROUPS_SEARCH";
    public static final String SCREEN_GROUPS_TIMELINE = "GROUPS_TIMELINE";
    public static final String SCREEN_GROUPS_DISCOVER = "GROUPS_DISCOVER";
    public static final String SCREEN_GROUP = "GROUP";
    public static final String SCREEN_GROUP_CREATION = "GROUP_CREATION";
    public static final String SCREEN_GROUP_TIMELINE = "GROUP_TIMELINE";
    public static final String SCREEN_GROUP_EVENTS = "GROUP_EVENTS";
    public static final String SCREEN_GROUP_MANAGE_SETTINGS = "GROUP_MANAGE_SETTINGS";
    public static final String SCREEN_MATCHES = "MATCHES";
    public static final String SCREEN_NEWS = "NEWS";
    public static final String SCREEN_NEWS_ITEM = "NEWS_ITEM";
    public static final String SCREEN_NEWS_SEARCH = "NEWS_SEARCH";
    public static final String SCREEN_NOTIFICATIONS = "NOTIFICATIONS";
    public static final String SCREEN_NOTIFICATIONS_SETTINGS = "NOTIFICATIONS_SETTINGS";
    public static final String SCREEN_OVERVIEW = "OVERVIEW";
    public static final String SCREEN_LADDERLEAGUE_STANDINGS = "LADDER_LEAGUE";
    public static final String SCREEN_LADDERLEAGUE_MATCHES = "LADDER_LEAGUE_MATCHES";
    public static final String SCREEN_REGISTER = "REGISTER";
    /**
     * The name says SOCIAL while the recorded value is SOCIAL_MEDIA.
     */
    public static final String SCREEN_SOCIAL = "SOCIAL_MEDIA";
    public static final String SCREEN_SPORT_TYPES = "SPORT_TYPES";
    public static final String SCREEN_START = "START";
    public static final String SCREEN_MY_MEMBERSHIP = "MY_MEMBERSHIP";
    public static final String SCREEN_MOMENTS = "MOMENTS";
    public static final String SCREEN_MOMENTS_ADD = "MOMENTS_ADD";
    public static final String SCREEN_MOMENTS_ABOUT = "MOMENTS_ABOUT";
    public static final String SCREEN_MOMENTS_SEARCH = "MOMENTS_SEARCH";
    public static final String SCREEN_MOMENTS_MEDIA = "MOMENTS_MEDIA";
    public static final String SCREEN_MOMENTS_DOCUMENTS = "MOMENTS_DOCUMENTS";
    public static final String SCREEN_TICKET = "TICKET";
    public static final String SCREEN_MEMBER_GROUPS = "MEMBER_GROUPS";
    public static final String SCREEN_BIRTHDAYS = "BIRTHDAYS";
    public static final String SCREEN_CIRCLES = "CIRCLES";
    public static final String SCREEN_CIRCLES_SEARCH = "CIRCLES_SEARCH";
    public static final String SCREEN_CIRCLE = "CIRCLE";
    public static final String SCREEN_TEAMS = "TEAMS";
    public static final String SCREEN_TEAM = "TEAM";
    public static final String SCREEN_TEAM_GROUPS = "TEAM_GROUPS";
    public static final String SCREEN_TEAM_RESULTS = "TEAM_RESULTS";
    public static final String SCREEN_TEAM_SCHEDULE = "TEAM_SCHEDULE";
    public static final String SCREEN_TEAM_STANDINGS = "TEAM_STANDINGS";
    public static final String SCREEN_ACCOUNT = "ACCOUNT";
    public static final String SCREEN_ACCOUNT_DETAILS = "ACCOUNT_DETAILS";
    public static final String SCREEN_DISTRICTS = "DISTRICTS";
    public static final String SCREEN_DISTRICT = "DISTRICT";
    public static final String SCREEN_DISTRICTS_SEARCH = "DISTRICTS_SEARCH";
    public static final String SCREEN_SURVEYS = "SURVEYS";
    public static final String SCREEN_SURVEY = "SURVEY";
    public static final String SCREEN_SURVEY_RESPONDENTS = "SURVEY_RESPONDENTS";
    public static final String SCREEN_MEMBER_PRIVACY_UPDATE = "MEMBER_PRIVACY_UPDATE";
    public static final String SCREEN_WEBSITES = "WEBSITES";

    // AllUnited
    public static final String SCREEN_SHIFTS = "ALLUNITED_SHIFTS";
    /**
     * The shift screens record an ALLUNITED_ prefix that their constant names lack, whereas the
     * two ticket screens that follow record no such prefix.
     */
    public static final String SCREEN_SHIFT = "ALLUNITED_SHIFT";
    /**
     * TICKET_REGISTER here is a screen label and differs from ACTION_TICKET_REGISTER, which
     * records TICKET_MEMBERSHIP_REGISTER.
     */
    public static final String SCREEN_TICKET_REGISTER = "TICKET_REGISTER";
    public static final String SCREEN_TICKET_UNREGISTER = "TICKET_UNREGISTER";
    public static final String SCREEN_ALLUNITED_ACTIVITIES = "ALLUNITED_ACTIVITIES";
    public static final String SCREEN_ALLUNITED_ACTIVITY = "ALLUNITED_ACTIVITY";
    public static final String SCREEN_ALLUNITED_ACTIVITY_ATTENDANCE_LIST = "ALLUNITED_ACTIVITY_ATTENDANCE_LIST";
    /**
     * This value ends with an underscore and SCREEN_ALLUNITED_PWA_WEBSHOP's value is this text
     * followed by WEBSHOP; a value built by appending a name such as Web shop would become
     * ALLUNITED_PWA_WEB_SHOP after logScreen normalises it.
     */
    public static final String SCREEN_ALLUNITED_PWA = "ALLUNITED_PWA_";
    public static final String SCREEN_ALLUNITED_PWA_WEBSHOP = "ALLUNITED_PWA_WEBSHOP";
    public static final String SCREEN_ALLUNITED_MEMBERSHIP_CARD = "ALLUNITED_MEMBERSHIP_CARD";
    public static final String SCREEN_ALLUNITED_KNLTB_MEMBERSHIP_CARD = "ALLUNITED_KNLTB_MEMBERSHIP_CARD";
    public static final String SCREEN_ALLUNITED_COMPETITION_OVERVIEW = "ALLUNITED_COMPETITION_OVERVIEW";
    public static final String SCREEN_ALLUNITED_COMPETITION_FAVORITES = "ALLUNITED_COMPETITION_FAVORITES";
    public static final String SCREEN_ALLUNITED_COMPETITION_FAVORITES_MATCHES = "ALLUNITED_COMPETITION_FAVORITES_MATCHES";
    public static final String SCREEN_ALLUNITED_COMPETITION_FAVORITES_SCORES = "ALLUNITED_COMPETITION_FAVORITES_SCORES";
    public static final String SCREEN_ALLUNITED_COMPETITION_CLUBS = "ALLUNITED_COMPETITION_CLUBS";
    public static final String SCREEN_ALLUNITED_COMPETITION_CLUBS_SEARCH = "ALLUNITED_COMPETITION_CLUBS_SEARCH";
    public static final String SCREEN_ALLUNITED_COMPETITION_CLUB = "ALLUNITED_COMPETITION_CLUB";
    public static final String SCREEN_ALLUNITED_COMPETITION_CLUB_ABOUT = "ALLUNITED_COMPETITION_CLUB_ABOUT";
    public static final String SCREEN_ALLUNITED_COMPETITION_CLUB_TEAMS = "ALLUNITED_COMPETITION_CLUB_TEAMS";
    public static final String SCREEN_ALLUNITED_COMPETITION_COMPETITIONS = "ALLUNITED_COMPETITION_COMPETITIONS";
    public static final String SCREEN_ALLUNITED_COMPETITION_COMPETITION_POULES = "ALLUNITED_COMPETITION_COMPETITION_POULES";
    public static final String SCREEN_ALLUNITED_COMPETITION_COMPETITION_POULE = "ALLUNITED_COMPETITION_COMPETITION_POULE";
    public static final String SCREEN_ALLUNITED_COMPETITION_TEAM = "ALLUNITED_COMPETITION_TEAM";
    public static final String SCREEN_ALLUNITED_COMPETITION_TEAM_MEMBERS = "ALLUNITED_COMPETITION_TEAM_MEMBERS";

    /**
     * The KNLTB screen values equal their names minus the SCREEN_ prefix and carry no ALLUNITED_
     * prefix.
     */
    public static final String SCREEN_KNLTB = "KNLTB";
    public static final String SCREEN_KNLTB_TEAM = "KNLTB_TEAM";
    public static final String SCREEN_KNLTB_TEAM_MATCH = "KNLTB_TEAM_MATCH";
    public static final String SCREEN_KNLTB_TOURNAMENT = "KNLTB_TOURNAMENT";
    public static final String SCREEN_KNLTB_CLUB = "KNLTB_CLUB";
    public static final String SCREEN_KNLTB_PLAYER = "KNLTB_PLAYER";
    public static final String SCREEN_KNLTB_SEARCH = "KNLTB_SEARCH";

    /**
     * TENNIS_SEARCH is also the value of ACTION_TENNIS_SEARCH, so the screen and the search action
     * share one label.
     */
    public static final String SCREEN_TENNIS_COURTS_OVERVIEW = "TENNIS_COURTS_OVERVIEW";
    public static final String SCREEN_TENNIS_COURTS_RESERVATIONS = "TENNIS_COURTS_RESERVATIONS";
    public static final String SCREEN_TENNIS_SEARCH = "TENNIS_SEARCH";
    public static final String SCREEN_TENNIS_SEARCH_SETTINGS = "TENNIS_SEARCH_SETTINGS";
    public static final String SCREEN_TENNIS_SEARCH_RESULT = "TENNIS_SEARCH_RESULT";
    public static final String SCREEN_TENNIS_COURT_RESERVATION = "TENNIS_COURT_RESERVATION";

    // E V E N T S
    public static void logScreen(Context context, String screen, String id, String name) {
        // The screen text is normalised before either call: for example Media Album becomes
        // MEDIA_ALBUM, and a constant such as MEDIA_ITEM passes unchanged. Only when both id and
        // name are null does it use logView; if just one is null the other still goes to
        // logViewItem with that null beside it. A null screen throws a NullPointerException at
        // toUpperCase, and replaceAll swaps only plain spaces, not tabs or other whitespace.
        if (id == null && name == null)
            UtilStatistics.logView(context, screen.toUpperCase().replaceAll(" ", "_"));
        else
            UtilStatistics.logViewItem(context, screen.toUpperCase().replaceAll(" ", "_"), id, name);
    }

    /**
     * Passing two nulls sends every call made through this overload down the logView branch, so it
     * records only the screen label with no item id or name.
     */
    public static void logScreen(Context context, String screen) {
        logScreen(context, screen, null, null);
    }

    /**
     * Action values skip the normalising that logScreen does, because logEvent hands them to
     * logAction as they are; a type built at run time must already be spelled exactly as recorded.
     */
    public static final String ACTION_ALBUM_FOLLOW = "ALBUM_FOLLOW";
    public static final String ACTION_ALBUM_UNFOLLOW = "ALBUM_UNFOLLOW";
    /**
     * The name says ADDED but the recorded value is CALENDAR_ITEM_SAVED, so reports must look for
     * SAVED.
     */
    public static final String ACTION_CALENDAR_ITEM_ADDED = "CALENDAR_ITEM_SAVED";
    public static final String ACTION_CALENDAR_REGISTRATION_EXTERNAL = "CALENDAR_REGISTRATION_EXTERNAL";
    public static final String ACTION_CALENDAR_REGISTRATION_PRESENT = "CALENDAR_REGISTRATION_PRESENT";
    public static final String ACTION_CALENDAR_REGISTRATION_ABSENT = "CALENDAR_REGISTRATION_ABSENT";
    public static final String ACTION_CALENDAR_REGISTRATION_MAYBE = "CALENDAR_REGISTRATION_MAYBE";
    public static final String ACTION_CHECK_IN_QR_CODE_SCANNED = "CHECK_IN_QR_CODE_SCANNED";
    public static final String ACTION_COMMENT_ADDED = "COMMENT_ADDED";
    public static final String ACTION_COMMENT_REMOVED = "COMMENT_REMOVED";
    public static final String ACTION_COMMENT_UPDATED = "COMMENT_UPDATED";
    public static final String ACTION_COMMENTS_FOLLOW = "COMMENTS_FOLLOW";
    public static final String ACTION_COMMENTS_UNFOLLOW = "COMMENTS_UNFOLLOW";
    public static final String ACTION_EMOJI_ADDED = "EMOJI_ADDED";
    public static final String ACTION_EMOJI_REMOVED = "EMOJI_REMOVED";
    public static final String ACTION_EMOJI_FOLLOW = "EMOJI_FOLLOW";
    public static final String ACTION_EMOJI_UNFOLLOW = "EMOJI_UNFOLLOW";
    public static final String ACTION_QR_CODE_SCANNED = "QR_CODE_SCANNED";
    public static final String ACTION_COMMUNITY_SEARCH = "COMMUNITY_SEARCH";
    public static final String ACTION_COMMUNITY_GUEST_JOINED = "COMMUNITY_GUEST_JOINED";
    public static final String ACTION_COMMUNITY_MEMBER_JOINED = "COMMUNITY_MEMBER_JOINED";
    public static final String ACTION_COMMUNITY_REQUEST_ACCESS = "COMMUNITY_REQUEST_ACCESS";
    public static final String ACTION_DONATION_CHARGE = "DONATION_CHARGE";
    public static final String ACTION_DONATION_DONATE = "DONATION_DONATE";
    public static final String ACTION_DOCUMENTS_SEARCH = "DOCUMENTS_SEARCH";
    public static final String ACTION_EVENT_ADDED = "EVENT_ADDED";
    public static final String ACTION_EVENT_REMOVED = "EVENT_REMOVED";
    public static final String ACTION_EVENT_UPDATED = "EVENT_UPDATED";
    public static final String ACTION_FILE_DOWNLOADED = "FILE_DOWNLOADED";
    public static final String ACTION_GROUP_CREATED = "GROUP_CREATED";
    public static final String ACTION_GROUP_ADDED_ADMIN = "GROUP_ADDED_ADMIN";
    public static final String ACTION_GROUP_JOINED = "GROUP_JOINED";
    public static final String ACTION_GROUP_LEFT = "GROUP_LEFT";
    public static final String ACTION_GROUP_REMOVED_ADMIN = "GROUP_REMOVED_ADMIN";
    public static final String ACTION_GROUP_REMOVED_MEMBER = "GROUP_REMOVED_MEMBER";
    public static final String ACTION_GROUP_REQUESTED_ACCESS = "GROUP_REQUESTED_ACCESS";
    public static final String ACTION_GROUPS_SEARCH = "GROUPS_SEARCH";
    public static final String ACTION_GROUP_ACCESS_REQUEST_CANCELLED = "GROUP_ACCESS_REQUEST_CANCELLED";
    public static final String ACTION_GROUP_INVITES_SENT = "GROUP_INVITES_SENT";
    public static final String ACTION_GROUP_INVITE_REFUSED = "GROUP_INVITE_REFUSED";
    /**
     * This constant and ACTION_MEMBER_LIST_SEARCH below hold the same text, MEMBER_LIST_SEARCH, so
     * events logged through either one cannot be told apart once recorded.
     */
    public static final String ACTION_MEMBERLIST_SEARCH = "MEMBER_LIST_SEARCH";
    public static final String ACTION_MEMBER_LIST_SEARCH = "MEMBER_LIST_SEARCH";
    public static final String ACTION_MEDIA_ALBUM_ADDED = "MEDIA_ALBUM_ADDED";
    /**
     * Both external album values end in _OPENED although the constant names do not, and the Flickr
     * value adds FLICKR in the middle.
     */
    public static final String ACTION_MEDIA_ALBUM_EXTERNAL = "MEDIA_ALBUM_EXTERNAL_OPENED";
    public static final String ACTION_MEDIA_ALBUM_EXTERNAL_FLICKR = "MEDIA_ALBUM_EXTERNAL_FLICKR_OPENED";
    public static final String ACTION_MEDIA_ALBUM_REMOVED = "MEDIA_ALBUM_REMOVED";
    public static final String ACTION_MEDIA_ALBUM_UPDATED = "MEDIA_ALBUM_UPDATED";
    public static final String ACTION_MEDIA_FEED_OPENED = "MEDIA_FEED_OPENED";
    public static final String ACTION_MEDIA_ITEM_SHARED = "MEDIA_ITEM_SHARED";
    public static final String ACTION_MEDIA_ITEM_ADDED = "MEDIA_ITEM_ADDED";
    public static final String ACTION_MEDIA_ITEM_REMOVED = "MEDIA_ITEM_REMOVED";
    public static final String ACTION_MODULE_FOLLOW = "MODULE_FOLLOW";
    public static final String ACTION_MODULE_UNFOLLOW = "MODULE_UNFOLLOW";
    public static final String ACTION_NEWS_SEARCH = "NEWS_SEARCH";
    public static final String ACTION_PLEDGE_SUBMIT = "PLEDGE_SUBMIT";
    public static final String ACTION_DISTRICTS_SEARCH = "DISTRICTS_SEARCH";
    public static final String ACTION_EASTER_EGG_CONFETTI = "EASTER_EGG_CONFETTI";
    public static final String ACTION_TICKET_ADDED = "TICKET_ADDED";
    /**
     * The register and unregister actions record TICKET_MEMBERSHIP_ labels, which differ from the
     * TICKET_REGISTER and TICKET_UNREGISTER screen labels above.
     */
    public static final String ACTION_TICKET_REGISTER = "TICKET_MEMBERSHIP_REGISTER";
    public static final String ACTION_TICKET_UNREGISTER = "TICKET_MEMBERSHIP_UNREGISTER";
    public static final String ACTION_CIRCLES_SEARCH = "CIRCLES_SEARCH";
    public static final String ACTION_SURVEY_FOLLOW = "SURVEY_FOLLOW";
    public static final String ACTION_SURVEY_UNFOLLOW = "SURVEY_UNFOLLOW";
    public static final String ACTION_SURVEY_VOTE = "SURVEY_VOTE";
    public static final String ACTION_MOMENTS_SEARCH = "MOMENTS_SEARCH";
    public static final String ACTION_MOMENT_UPDATED = "MOMENT_UPDATED";
    public static final String ACTION_MOMENT_ADDED = "MOMENT_ADDED";
    public static final String ACTION_MOMENT_REMOVED = "MOMENT_REMOVED";
    public static final String ACTION_LOCATION_SEARCH = "LOCATION_SEARCH";
    public static final String ACTION_EMAIL_OPENED = "EMAIL_OPENED";
    public static final String ACTION_PHONE_DIALER_OPENED = "PHONE_DIALER_OPENED";
    public static final String ACTION_MAPS_OPENED = "MAPS_OPENED";
    /**
     * The name splits WHATS_APP but the value is WHATSAPP_OPENED in one word.
     */
    public static final String ACTION_WHATS_APP_OPENED = "WHATSAPP_OPENED";
    public static final String ACTION_ARTICLE_URL_OPENED = "ARTICLE_URL_OPENED";
    public static final String ACTION_USER_PROFILE_SAVED = "USER_PROFILE_SAVED";
    public static final String ACTION_USER_AVATAR_UPLOADED = "USER_AVATAR_UPLOADED";
    public static final String ACTION_USER_PRIVACY_SAVED = "USER_PRIVACY_SAVED";
    public static final String ACTION_USER_PASSWORD_CHANGED = "USER_PASSWORD_CHANGED";
    public static final String ACTION_USER_ACCOUNT_REMOVED = "USER_ACCOUNT_REMOVED";
    public static final String ACTION_CONTACT_SAVED = "CONTACT_SAVED";
    public static final String ACTION_NOTIFICATION_OPENED = "NOTIFICATION_OPENED";
    public static final String ACTION_ADVERTISEMENT_OPENED = "ADVERTISEMENT_OPENED";
    public static final String ACTION_SOCIAL_FEED_OPENED = "SOCIAL_FEED_OPENED";
    public static final String ACTION_SOCIAL_ITEM_OPENED = "SOCIAL_ITEM_OPENED";
    public static final String ACTION_ADMIN_OPENED = "ADMIN_OPENED";

    // AllUnited
    public static final String ACTION_ALLUNITED_SHIFT_REGISTERED = "ALLUNITED_SHIFT_REGISTERED";
    /**
     * The shift and activity actions carry the ALLUNITED_ prefix in both name and value, and the
     * take over and take back actions sit beside register and release.
     */
    public static final String ACTION_ALLUNITED_SHIFT_RELEASED = "ALLUNITED_SHIFT_RELEASED";
    public static final String ACTION_ALLUNITED_SHIFT_TAKE_OVER = "ALLUNITED_SHIFT_TAKE_OVER";
    public static final String ACTION_ALLUNITED_SHIFT_TAKE_BACK = "ALLUNITED_SHIFT_TAKE_BACK";
    public static final String ACTION_ALLUNITED_ACTIVITY_REGISTERED = "ALLUNITED_ACTIVITY_REGISTERED";
    public static final String ACTION_ALLUNITED_ACTIVITY_REGISTERED_ATTENDANCE_LIST = "ALLUNITED_ACTIVITY_REGISTERED_ATTENDANCE_LIST";
    /**
     * Though listed under the AllUnited heading, the team follow pair records TEAM_FOLLOW and
     * TEAM_UNFOLLOW with no ALLUNITED_ prefix.
     */
    public static final String ACTION_TEAM_FOLLOW = "TEAM_FOLLOW";
    public static final String ACTION_TEAM_UNFOLLOW = "TEAM_UNFOLLOW";

    // KNLTB
    public static final String ACTION_KNLTB_OPENED = "KNLTB_OPENED";
    /**
     * The favourite actions put FAVORITE first and KNLTB second, while the competition favourites
     * below put ALLUNITED_COMPETITION first; queries on a prefix must allow for both orders.
     */
    public static final String ACTION_KNLTB_EVENT_SAVED = "KNLTB_EVENT_SAVED";
    public static final String ACTION_KNLTB_MATCH_SHARED = "KNLTB_MATCH_SHARED";
    public static final String ACTION_FAVORITE_KNLTB_PLAYER_ADDED = "FAVORITE_KNLTB_PLAYER_ADDED";
    public static final String ACTION_FAVORITE_KNLTB_PLAYER_REMOVED = "FAVORITE_KNLTB_PLAYER_REMOVED";
    public static final String ACTION_FAVORITE_KNLTB_CLUB_ADDED = "FAVORITE_KNLTB_CLUB_ADDED";
    public static final String ACTION_FAVORITE_KNLTB_CLUB_REMOVED = "FAVORITE_KNLTB_CLUB_REMOVED";
    public static final String ACTION_FAVORITE_KNLTB_TEAM_ADDED = "FAVORITE_KNLTB_TEAM_ADDED";
    public static final String ACTION_FAVORITE_KNLTB_TEAM_REMOVED = "FAVORITE_KNLTB_TEAM_REMOVED";

    // AllUnited Competitions
    public static final String ACTION_ALLUNITED_COMPETITION_FAVORITE_TEAM_ADDED = "ALLUNITED_COMPETITION_FAVORITE_TEAM_ADDED";
    /**
     * The favourite team pair records added and removed as separate labels rather than one toggle.
     */
    public static final String ACTION_ALLUNITED_COMPETITION_FAVORITE_TEAM_REMOVED = "ALLUNITED_COMPETITION_FAVORITE_TEAM_REMOVED";
    /**
     * This value is the same text as SCREEN_ALLUNITED_COMPETITION_CLUBS_SEARCH, so the screen and
     * the search action share one label.
     */
    public static final String ACTION_ALLUNITED_COMPETITION_CLUBS_SEARCH = "ALLUNITED_COMPETITION_CLUBS_SEARCH";

    // Tennis Reservations
    public static final String ACTION_TENNIS_SEARCH = "TENNIS_SEARCH";
    /**
     * The reservation actions cover deleted, updated, saved, shared, confirmed and created as
     * separate labels, and the follow pair uses FOLLOW and UNFOLLOW in the same pattern as the
     * other modules.
     */
    public static final String ACTION_TENNIS_STATUS_CHANGED = "TENNIS_STATUS_CHANGED";
    public static final String ACTION_TENNIS_RESERVATION_DELETED = "TENNIS_RESERVATION_DELETED";
    public static final String ACTION_TENNIS_RESERVATION_UPDATED = "TENNIS_RESERVATION_UPDATED";
    public static final String ACTION_TENNIS_RESERVATION_SAVED = "TENNIS_RESERVATION_SAVED";
    public static final String ACTION_TENNIS_RESERVATION_SHARED = "TENNIS_RESERVATION_SHARED";
    public static final String ACTION_TENNIS_RESERVATION_CONFIRMED = "TENNIS_RESERVATION_CONFIRMED";
    public static final String ACTION_TENNIS_RESERVATION_CREATED = "TENNIS_RESERVATION_CREATED";
    public static final String ACTION_TENNIS_COURT_STATUS_FOLLOW = "TENNIS_COURT_STATUS_FOLLOW";
    public static final String ACTION_TENNIS_COURT_STATUS_UNFOLLOW = "TENNIS_COURT_STATUS_UNFOLLOW";

    /**
     * Unlike the screen overload, this one does not pick a different call for missing details:
     * both nulls still reach logAction.
     */
    public static void logEvent(Context context, String type) {
        // The two nulls stand for the id and name that this overload lacks.
        logEvent(context, type, null, null);
    }

    /**
     * Every action goes to UtilStatistics.logAction whatever the id and name are; there is no
     * branch and no change to the type text.
     */
    public static void logEvent(Context context, String type, String id, String name) {
        // The type is forwarded as given, so a lower-case or spaced type reaches logAction
        // unchanged, unlike logScreen, which would normalise it.
        UtilStatistics.logAction(context, type, id, name);
    }
}
