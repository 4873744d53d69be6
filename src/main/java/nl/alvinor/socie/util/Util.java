/*
 * Holds the string values that the app compares against server data and stored settings, such as
 * app, module, group and feed types, preference keys, package names and date patterns, along with
 * static helpers that read them. Most helpers read the app type saved under KEY_APP_TYPE in the
 * default SharedPreferences and use it to pick partner names, URLs, labels and terms flags.
 * Nothing here writes that preference, so until something else stores it every type check returns
 * false and getAppType falls back to SOCIE. Other helpers strip ".debug" from the package name,
 * hide the soft keyboard, unwrap contexts to an Activity, read an install referrer, deep-copy by
 * serialization and look up the process name.
 */
package nl.alvinor.socie.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.model.enums.AppType;

/**
 * All members are static and the class holds no per-instance state, so every helper takes the
 * Context or View it needs as an argument.
 */
public class Util {

    /*
     * APP TYPES
     */
    public static final String APP_TYPE_SOCIE = "SOCIE";
    /**
     * App type values are matched case-insensitively by isAppType and the family checks below, but
     * getAppType compares them with enum names case-sensitively.
     */
    public static final String APP_TYPE_CHURCH = "CHURCH";
    public static final String APP_TYPE_RKK = "RKK";
    public static final String APP_TYPE_SCOUTING_NL = "SCOUTING_NL";
    public static final String APP_TYPE_TENNIS = "TENNIS";
    public static final String APP_TYPE_SPORT = "SPORT";
    public static final String APP_TYPE_ATHLETICS = "ATHLETICS";
    public static final String APP_TYPE_GYMNASTICS = "GYMNASTICS";
    public static final String APP_TYPE_UNION = "UNION";
    public static final String APP_TYPE_CONGRESSUS_STUDENT = "CONGRESSUS_STUDENT";
    public static final String APP_TYPE_CONGRESSUS_PROFESSIONAL = "CONGRESSUS_PROFESSIONAL";
    public static final String APP_TYPE_CONGRESSUS_GENERIC = "CONGRESSUS_GENERIC";

    /**
     * Package-private; it matches exactly 24 hexadecimal characters in either case, so
     * "0123456789abcdef01234567" passes while a 23-character or non-hex value fails.
     */
    static final String PATTERN_OBJECT_ID = "^[0-9a-fA-F]{24}$";
    /**
     * The three lookaheads each demand at least one digit, one lowercase and one uppercase letter,
     * and under a whole-string match the length must be 8 to 20; "Abcdefg1" passes, while
     * "abcdefg1" fails for lacking an uppercase letter.
     */
    public static final String PATTERN_PASSWORD = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})";
    /**
     * The two-character sequences come first in the alternation so that "\r\n" or "\n\r" is
     * consumed as one line break rather than two.
     */
    public static final String PATTERN_NEW_LINE = "(\r\n|\n\r|\r|\n)";

    public static final String GROUP_TYPE_DEFAULT = "DEFAULT";
    public static final String GROUP_TYPE_CIRCLE = "CIRCLE";
    public static final String GROUP_TYPE_DISTRICT = "DISTRICT";
    public static final String GROUP_TYPE_EVENT = "EVENT";
    public static final String GROUP_TYPE_TEAM = "TEAM";

    public static final String GENDER_MALE = "MALE";
    public static final String GENDER_FEMALE = "FEMALE";
    public static final String GENDER_UNKNOWN = "UNKNOWN";

    public static final String PAGE_TYPE_NEWS = "NEWS";
    public static final String PAGE_TYPE_EVENT = "EVENT";
    public static final String PAGE_TYPE_MEDIA = "MEDIA";
    public static final String PAGE_TYPE_SOCIAL = "SOCIAL";

    public static final String MODULE_TYPE_OVERVIEW = "OVERVIEW";
    public static final String MODULE_TYPE_GROUPS = "GROUPS";
    public static final String MODULE_TYPE_TEAMS = "TEAMS";
    public static final String MODULE_TYPE_MATCHES = "MATCHES";
    public static final String MODULE_TYPE_BAR_TAB = "BARTAB";
    public static final String MODULE_TYPE_LADDER_LEAGUE = "LADDERLEAGUE";
    public static final String MODULE_TYPE_DONATIONS = "DONATIONS";
    public static final String MODULE_TYPE_MEMBERS = "MEMBERS";
    public static final String MODULE_TYPE_BIRTHDAYS = "BIRTHDAYS";
    public static final String MODULE_TYPE_LOCATIONS = "LOCATIONS";
    public static final String MODULE_TYPE_EVENTS = "EVENTS";
    public static final String MODULE_TYPE_DOCUMENTS = "DOCUMENTS";
    public static final String MODULE_TYPE_NEWS = "NEWS";
    public static final String MODULE_TYPE_SPONSORS = "SPONSORS";
    public static final String MODULE_TYPE_MEDIA = "MEDIA";
    public static final String MODULE_TYPE_SOCIAL = "SOCIAL";
    public static final String MODULE_TYPE_MOMENTS = "MOMENTS";
    public static final String MODULE_TYPE_STATISTICS = "STATISTICS";
    public static final String MODULE_TYPE_HOCKEY_DWF = "HOCKEY_DWF";
    public static final String MODULE_TYPE_CHURCH_PLEDGES = "CHURCH_PLEDGES";
    public static final String MODULE_TYPE_INFORMATION = "INFORMATION";
    public static final String MODULE_TYPE_TENNIS_KNLTB = "TENNIS_KNLTB";
    public static final String MODULE_TYPE_ALLUNITED_COMPETITIONS = "ALLUNITED_COMPETITIONS";
    public static final String MODULE_TYPE_ALLUNITED_SHIFTS = "ALLUNITED_SHIFTS";
    public static final String MODULE_TYPE_ALLUNITED_ACTIVITIES = "ALLUNITED_ACTIVITIES";
    public static final String MODULE_TYPE_ALLUNITED_COURTS_OVERVIEW = "ALLUNITED_COURTS_OVERVIEW";
    public static final String MODULE_TYPE_ALLUNITED_COURTS_RESERVATIONS = "ALLUNITED_COURTS_RESERVATIONS";
    public static final String MODULE_TYPE_SCIPIO_PLEDGES = "SCIPIO_PLEDGES";
    public static final String MODULE_TYPE_SURVEYS = "SURVEYS";
    public static final String MODULE_TYPE_WEBSITES = "WEBSITES";
    public static final String MODULE_TYPE_NOTIFICATIONS = "NOTIFICATIONS";
    public static final String MODULE_TYPE_PWA_ = "ALLUNITED_PWA_";

    /**
     * Choices for how a member's birth date is shown: hidden, as an age, as a date, or as both.
     */
    public static final String MODULE_PREFERENCE_BIRTH_DATE_HIDE = "HIDE";
    public static final String MODULE_PREFERENCE_BIRTH_DATE_AGE = "AGE";
    public static final String MODULE_PREFERENCE_BIRTH_DATE_DATE = "DATE";
    public static final String MODULE_PREFERENCE_BIRTH_DATE_AGE_DATE = "AGE_DATE";

    public static final String MODULE_PREFERENCE_MEMBERS_VISIBLE_ACTIVE = "ACTIVE";
    public static final String MODULE_PREFERENCE_MEMBERS_VISIBLE_ALL = "ALL";

    public static final String MODULE_PREFERENCE_FIRST_NAME = "FIRST_NAME";
    public static final String MODULE_PREFERENCE_LAST_NAME = "LAST_NAME";

    public static final String MEMBERSHIP_SUBLABEL_ADDRESS = "ADDRESS";
    public static final String MEMBERSHIP_MODULE_PREFERENCE_GROUP_BY_SCIPIO_FAMILY = "SCIPIO_FAMILY";

    /**
     * A preference key name rather than a type value, unlike the constants around it.
     */
    public static final String MODULE_ABOUT_TEXT_VIEWED_MILLIS_KEY = "MODULE_ABOUT_TEXT_VIEWED_MILLIS";

    public static final String FEED_TYPE_FACEBOOK_POSTS = "FACEBOOK_POSTS";
    public static final String FEED_TYPE_FACEBOOK_MEDIA = "FACEBOOK_MEDIA";
    public static final String FEED_TYPE_TWITTER = "TWITTER";
    public static final String FEED_TYPE_INSTAGRAM = "INSTAGRAM";
    public static final String FEED_TYPE_URL = "URL";

    /**
     * "URL" appears both here and in FEED_TYPE_URL, so a raw string alone doesn't tell which group
     * it belongs to.
     */
    public static final String EVENT_REGISTRATION_TYPE_NONE = "NONE";
    public static final String EVENT_REGISTRATION_TYPE_APP = "APP";
    public static final String EVENT_REGISTRATION_TYPE_URL = "URL";

    public static final String EVENT_REGISTRATION_CATEGORY_PRESENT = "PRESENT";
    public static final String EVENT_REGISTRATION_CATEGORY_MAYBE = "MAYBE";
    public static final String EVENT_REGISTRATION_CATEGORY_ABSENT = "ABSENT";

    public static final String PAYMENT_TYPE_DONATION = "DONATION";
    public static final String PAYMENT_TYPE_CHARGE = "CHARGE";

    public static final String ALLUNITED_LEAGUE_ID_KNLTB = "KNLTB";
    public static final String ALLUNITED_LEAGUE_ID_KNHB = "KNHB";

    public static final String ACTION_MENU_TYPE_TENNIS_BUDDY_SEARCH = "TENNIS_BUDDY_SEARCH";
    public static final String ACTION_MENU_TYPE_ALLUNITED_QR_CHECK_IN = "ALLUNITED_QR_CHECK_IN";

    public static final String ALBUM_EDIT_BY_ADMINS = "ADMINS";
    public static final String ALBUM_EDIT_BY_GROUPS = "GROUPS";
    public static final String ALBUM_EDIT_BY_EVERYONE = "EVERYONE";

    public static final String PRIVACY_HIDDEN = "HIDDEN";
    public static final String PRIVACY_VISIBLE = "VISIBLE";

    public static final String ADVERTISEMENT_STATUS_CUSTOM = "CUSTOM";
    public static final String ADVERTISEMENT_STATUS_VISIBLE = "VISIBLE";
    public static final String ADVERTISEMENT_STATUS_HIDDEN = "HIDDEN";

    public static final String PLATFORM_SOCIE = "SOCIE";
    public static final String PLATFORM_EXTERNAL = "EXTERNAL";
    public static final String PLATFORM_FLICKR = "FLICKR";
    public static final String PLATFORM_TWITTER = "TWITTER";

    public static final String USER_EMAIL_PENDING = "PENDING";
    public static final String USER_EMAIL_VERIFIED = "VERIFIED";

    public static final String ACCOUNT_START = "START";
    public static final String ACCOUNT_PLUS = "PLUS";
    public static final String ACCOUNT_PREMIUM = "PREMIUM";
    public static final String ACCOUNT_TERMINATED = "TERMINATED";
    public static final String ACCOUNT_TRIAL = "TRIAL";


    /** Roles **/
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_USER = "user";
    public static final String ROLE_GUEST = "guest";

    /** Membership status states **/
    public static final String MEMBERSHIP_STATUS_ACTIVE = "ACTIVE";
    public static final String MEMBERSHIP_STATUS_PENDING = "PENDING";

    /** Keys **/
    public static final String KEY_IMAGE_STORED = "image_stored";
    public static final String KEY_ID = "_id";
    public static final String KEY_NOTIFICATION_ID = "notification_id";

    /**
     * Names under which login, PIN and notification state are stored; changing any string orphans
     * values already saved under the old name.
     */
    public static final String KEY_USE_BIOMETRIC = "useBiometric";
    public static final String KEY_LAST_LOGIN = "lastLogin";
    public static final String KEY_PIN_CODE = "pinCode";
    public static final String KEY_MEMBERSHIP_ID = "membership_id";
    public static final String KEY_NOTIFICATION_COUNTER = "notificationCounter";
    public static final String KEY_FIREBASE_TOKEN_REGISTERED = "firebaseTokenRegistered";

    /**
     * Keys for stored image variants; the suffix names the shape and size variant the key refers
     * to.
     */
    public static final String KEY_LOGO_500 = "logo_SQR500";
    public static final String KEY_OVERVIEW_LAND_1024 = "overview_picture_LAND1024";
    public static final String KEY_SPLASH_PORT_1024 = "splash_picture_POR1024";
    public static final String KEY_AVATAR_PROMPTED = "avatar_prompted";
    public static final String KEY_PUSH_NOTIFICATION_PROMPTED = "notification_prompted";
    public static final String KEY_PUSH_NOTIFICATION_SETTINGS_PROMPTED = "notification_settings_prompted";
    public static final String KEY_GROUP_PUSH_NOTIFICATION_PROMPTED = "group_notification_prompted";
    public static final String KEY_APP_RATING_PROMPT = "app_rating_prompt";
    public static final String KEY_APP_TYPE = "appType";
    public static final String KEY_MATCHES_ALL_TEAMS = "matchesTeams";
    public static final String KEY_MATCHES_ACTIVITY = "matchesActivity";
    public static final String KEY_MATCHES_HOME = "matchesPlayedHome";
    public static final String KEY_MATCHES_AWAY = "matchesPlayedAway";
    public static final String KEY_DONATION_AMOUNT = "donationAmount";
    public static final String KEY_DONATION_CHARGE_AMOUNT = "donationChargeAmount";
    public static final String KEY_COMMUNITY_ID = "community_id";

    public static final String KEY_HAS_MULTIPLE_PREMIUM_COMMUNITIES = "hasMultiplePremiumCommunities";

    public static final String KEY_HIDDEN_TENNIS_COURTS_GROUP_NAMES = "HIDDEN_TENNIS_COURTS_GROUP_NAMES";
    public static final String KEY_TENNIS_SEARCH_TYPE = "tennisSearchType";
    public static final String KEY_TENNIS_SEARCH_DAY_PART = "tennisSearchDayPart";
    public static final String KEY_TENNIS_SEARCH_AGE_MIN = "tennisSearchAgeMin";
    public static final String KEY_TENNIS_SEARCH_AGE_MAX = "tennisSearchAgeMax";
    public static final String KEY_TENNIS_SEARCH_STRENGTH_MIN = "tennisSearchStrengthMin";
    public static final String KEY_TENNIS_SEARCH_STRENGTH_MAX = "tennisSearchStrengthMax";

    public static final String KEY_DEVICE_RESOLUTION_HEIGHT = "deviceResH";
    public static final String KEY_DEVICE_RESOLUTION_WIDTH = "deviceResW";

    public static final String KEY_COMMUNITY_PRIMARY_COLOR = "community_primary_color";
    public static final String KEY_COMMUNITY_HIDE_LOGO_ON_SPLASH = "community_hide_logo_on_splash";

    public static final String NEW_NAVIGATION_ONBOARDING_SET_KEY = "NEW_NAVIGATION_ONBOARDING_SET_KEY";

    public static final String COLLECTED_TIME_SPAN = "TIME_SPAN";
    public static final String COLLECTED_TODAY = "TODAY";
    public static final String COLLECTED_ALL_TIME = "ALL_TIME";
    public static final String COLLECTED_HIDE = "HIDE";

    /**
     * Package names
     */
    public static final String PACKAGE_NAME_SCIPIO = "nl.alvinor.socie.scipio";
    public static final String PACKAGE_NAME_SOCIE = "nl.alvinor.socie";
    public static final String PACKAGE_NAME_CLUB_APP = "nl.alvinor.socie.tennis";
    public static final String PACKAGE_NAME_SCOUTING_NL = "nl.alvinor.socie.scoutingnl";
    public static final String PACKAGE_NAME_MIJNRKK = "nl.alvinor.socie.mijnrkk";
    public static final String PACKAGE_NAME_CONGRESSUS = "nl.alvinor.socie.congressus";

    /**
     * Date formats
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATE_FORMAT_DAY_NAME = "EEEE";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String FORMAT_ISO_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DATE_WITH_TIME = "d MMMM HH:mm";

    public static final String DATE_TIME_ONLY = "HH:mm";
    public static final String DATE_WITH_TIME_WITH_WEEKDAY = "EEEE d MMMM HH:mm";
    public static final String DATE_WITH_TIME_WITH_YEAR = "d MMMM yyyy HH:mm";
    public static final String DATE_WITH_TIME_WITH_WEEKDAY_WITH_YEAR = "EEEE d MMMM yyyy HH:mm";

    public static final String FULL_DATE_WITHOUT_TIME = "d MMMM";
    public static final String FULL_DATE_WITHOUT_TIME_WITH_WEEKDAY = "EEEE d MMMM";
    public static final String FULL_DATE_WITHOUT_TIME_WITH_WEEKDAY_WITH_YEAR = "EEEE d MMMM yyyy";

    public static final String CALENDAR_DATE_SELECTED = "dateSelected";

    /**
     * Other constants
     */
    public static final int DATA_RELOAD_DELAY = 10000;

    /**
     * Key names, not values, for stored credentials and the refresh token.
     */
    public static final String AUTH_PASSWORD = "AUTH_PASSWORD";
    public static final String AUTH_USERNAME = "AUTH_USERNAME";
    public static final String AUTH_REFRESH_TOKEN = "AUTH_REFRESH_TOKEN";

    public static final String FILE_TYPE_DOCUMENT = "DOCUMENT";
    public static final String FILE_TYPE_VIDEO = "VIDEO";

    public static final int MAX_FILE_SIZE = 50000;

    public static final int PICK_FILE_RESULT_CODE = 5622;

    // MIME types accepted for file uploads
    public static final String[] WHITE_LIST_FILE_TYPES = new String[]{
            "application/pdf",
            "text/plain",
            "application/msword",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/zip",
            "application/rtf",
            "video/x-msvideo",
            "video/mp4",
            "audio/midi",
            "audio/mpeg",
            "audio/x-wav",
            "video/mpeg",
            "application/json",
            "application/xml",
            "image/jpeg",
            "image/png",
            "image/tiff",
            "application/vnd.oasis.opendocument.presentation",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.oasis.opendocument.text",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "text/csv",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "video/quicktime",
            "application/epub+zip",
            "application/x-tika-ooxml",
            "application/x-tika-msoffice",
            "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint"
    };

    /**
     * A null context yields a null base name and so false; otherwise the result is true unless the
     * name, with ".debug" removed, equals one of the six shared package names ignoring case. For
     * example "nl.alvinor.socie.debug" becomes "nl.alvinor.socie" and is not premium.
     */
    public static boolean isPremiumApp(Context context) {
        String packageName = getBasePackageName(context);
        if (packageName == null) {
            return false;
        }

        return !packageName.equalsIgnoreCase(PACKAGE_NAME_SOCIE)
                && !packageName.equalsIgnoreCase(PACKAGE_NAME_CLUB_APP)
                && !packageName.equalsIgnoreCase(PACKAGE_NAME_SCIPIO)
                && !packageName.equalsIgnoreCase(PACKAGE_NAME_MIJNRKK)
                && !packageName.equalsIgnoreCase(PACKAGE_NAME_SCOUTING_NL)
                && !packageName.equalsIgnoreCase(PACKAGE_NAME_CONGRESSUS);
    }

    /**
     * Hides android keyboard from activity
     */
    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view, so with nothing focused the keyboard is
        // left as it is.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * A null view is ignored; otherwise the view's own window token is used, so no focus is
     * needed.
     */
    public static void hideKeyboard(View view) {
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gives readable partner name for the App type
     */
    public static String getReadablePartnerName(Context context) {
        if (isAppTypeAllUnited(context)) {
            return "ClubPartner";
        } else if (isAppType(context, APP_TYPE_CHURCH)) {
            return "ChurchPartner";
        } else if (isAppType(context, APP_TYPE_RKK)) {
            return "ParishPartner";
        } else if (isAppType(context, APP_TYPE_SCOUTING_NL)) {
            return "YouthPartner";
        } else if(isAppTypeCongressus(context)) {
            return "AssociationPartner";
        }

        return "AppMaker";
    }

    /**
     * Gives url to partner website
     */
    public static String getPartnerWebsite(Context context) {
        if (isAppTypeAllUnited(context)) {
            return "https://clubpartner.example";
        } else if (isAppType(context, APP_TYPE_CHURCH)) {
            return "https://www.churchpartner.example";
        } else if (isAppType(context, APP_TYPE_RKK)) {
            return "https://www.parishpartner.example/";
        } else if (isAppType(context, APP_TYPE_SCOUTING_NL)) {
            return "https://www.youthpartner.example/";
        } else if(isAppTypeCongressus(context)){
            return "https://www.associationpartner.example/";
        }

        return context.getString(R.string.url_socie);
    }

    /**
     * Returns true if the app type matches one of the given types
     */
    public static boolean isAppType(Context context, @NonNull String... type) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String appType = prefs.getString(KEY_APP_TYPE, "");

        if (!appType.isEmpty()) {
            for (String currentType : type) {
                if (appType.equalsIgnoreCase(currentType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if app type is one of the sports club app types
     */
    public static boolean isAppTypeAllUnited(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String appType = prefs.getString(KEY_APP_TYPE, "");

        return isAppTypeAllUnited(appType);
    }

    /**
     * True for any of the five sports types ignoring case, e.g. "tennis" or "UNION"; null and all
     * other values give false.
     */
    public static boolean isAppTypeAllUnited(String appType) {
        if (appType == null) {
            return false;
        }

        return appType.equalsIgnoreCase(APP_TYPE_TENNIS) ||
                appType.equalsIgnoreCase(APP_TYPE_SPORT) ||
                appType.equalsIgnoreCase(APP_TYPE_ATHLETICS) ||
                appType.equalsIgnoreCase(APP_TYPE_GYMNASTICS) ||
                appType.equalsIgnoreCase(APP_TYPE_UNION);
    }

    /**
     * Returns true if app type is one of the association app types
     */
    public static boolean isAppTypeCongressus(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String appType = prefs.getString(KEY_APP_TYPE, "");

        return isAppTypeCongressus(appType);
    }

    /**
     * True only for the three association types, compared ignoring case.
     */
    public static boolean isAppTypeCongressus(String appType) {
        if (appType == null) {
            return false;
        }

        return appType.equalsIgnoreCase(APP_TYPE_CONGRESSUS_STUDENT) ||
                appType.equalsIgnoreCase(APP_TYPE_CONGRESSUS_PROFESSIONAL) ||
                appType.equalsIgnoreCase(APP_TYPE_CONGRESSUS_GENERIC);
    }

    /**
     * Returns readable string of appType (e.g. if appType = tennis, return "My clubs")
     */
    public static String getMyReadableAppType(Context context) {
        if (isAppTypeAllUnited(context)) {
            return context.getString(R.string.common_my_clubs);
        } else if (isAppType(context, APP_TYPE_CHURCH)) {
            return context.getString(R.string.common_my_churches);
        } else if (isAppType(context, APP_TYPE_RKK)) {
            return context.getString(R.string.common_my_parishes);
        } else if (isAppType(context, APP_TYPE_SCOUTING_NL)) {
            return context.getString(R.string.common_my_associations);
        } else if (isAppTypeCongressus(context)) {
            return context.getString(R.string.common_my_associations);
        }

        return context.getString(R.string.common_my_apps);
    }

    /**
     * Unlike getMyReadableAppType, scouting and the association types have no branch here and end
     * in the "apps" wording. Example: a CHURCH app yields the search-for string, a space, then the
     * churches string.
     */
    public static String getSearchForReadableAppType(Context context) {
        String searchFor = context.getString(R.string.common_search_for);
        if (isAppTypeAllUnited(context)) {
            searchFor = searchFor + " " + context.getString(R.string.common_clubs);
        } else if (isAppType(context, APP_TYPE_CHURCH)) {
            searchFor = searchFor + " " + context.getString(R.string.common_churches);
        } else if (isAppType(context, APP_TYPE_RKK)) {
            searchFor = searchFor + " " + context.getString(R.string.common_parishes);
        } else {
            searchFor = searchFor + " " + context.getString(R.string.common_apps);
        }

        return searchFor;
    }

    /**
     * The path is appended directly to UtilServer.getHost(), so the host string supplies any
     * separating slash; Locale.getDefault() is written via its toString form, such as "nl_NL".
     */
    public static void openPrivacy(Context context) {
        ActionHelper.openUrlExternal(context, UtilServer.getHost() + "v2/public/urls/privacy?bundleIdentifier=" + getBasePackageName(context) + "&language=" + Locale.getDefault());
    }

    /**
     * Built the same way as openPrivacy, with only the path segment changed.
     */
    public static void openDemoWebsite(Context context) {
        ActionHelper.openUrlExternal(context, UtilServer.getHost() + "v2/public/urls/demo_website?bundleIdentifier=" + getBasePackageName(context) + "&language=" + Locale.getDefault());
    }

    /**
     * Same URL shape as openPrivacy, but it calls the ActionHelper.openUrlExternal overload that
     * also takes the "ADMIN_OPENED" string.
     */
    public static void openAppManagement(Context context) {
        ActionHelper.openUrlExternal(context, UtilServer.getHost() + "v2/public/urls/app_management?bundleIdentifier=" + getBasePackageName(context) + "&language=" + Locale.getDefault(), "ADMIN_OPENED");
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, giving up after five unwraps. An
     * Activity passed in is returned at once; an Activity wrapped six times returns null; an
     * Application context returns null once its base is no longer a wrapper.
     */
    public static Activity getActivityByContext(Context context) {
        int depth = 0;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
            depth++;

            if (depth >= 5) {
                break;
            }
        }

        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Results arrive later in the listener, so the TextView is filled asynchronously, or never if
     * the referrer is missing or unusable.
     */
    public static void loadInstallReferrerEmailAddress(final TextView textView) {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(textView.getContext()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();

                            Uri referrer = Uri.parse("?referrer=" + referrerUrl);
                            String email = referrer.getQueryParameter("email");
                            // Only a value containing both "@" and "." is shown; anything else
                            // leaves the field's current text alone.
                            if (!TextUtils.isEmpty(email) && email.contains("@") && email.contains(".")) {
                                textView.setText(email);
                            }
                        } catch (RemoteException | UnsupportedOperationException e) {
                            // ignore
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * String.replace removes every ".debug" occurrence, not just a suffix;
     * "nl.alvinor.socie.tennis.debug" becomes "nl.alvinor.socie.tennis". A null context or package
     * name gives null.
     */
    public static String getBasePackageName(Context context) {
        return context != null && context.getPackageName() != null ? context.getPackageName().replace(".debug", "") : null;
    }

    /**
     * Copies by writing the object with Java serialization and reading it back, so the whole
     * object graph must be Serializable. On IOException, including a non-serializable member, or
     * ClassNotFoundException, the original reference is returned unchanged, and callers cannot
     * tell it from a copy.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);

            out.writeObject(object);
            out.flush();
            out.close();
            // The stream is flushed and closed before toByteArray so every serialized byte is in
            // the buffer when it is read back.
            bos.close();

            byte[] data = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream oos = new ObjectInputStream(bis);

            object = (T) oos.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // ignore
        }

        return object;
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid; returns null
     * if the list is null or no entry matches.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }

        return null;
    }

    /**
     * Unlike isAppType, the stored value must equal an enum name exactly, so "church" in lowercase
     * falls through to SOCIE; a null context or an empty value also gives SOCIE.
     */
    public static AppType getAppType(Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String appType = prefs.getString(Util.KEY_APP_TYPE, "");

            for (AppType type : AppType.values()) {
                if(type.name().equals(appType)) {
                    return type;
                }
            }
        }

        return AppType.SOCIE;
    }

    /**
     * Picks between two string resource IDs and returns the ID itself, not the text: a CHURCH app
     * gets requiredStringId, every other type normalStringID.
     */
    public static int getEventString(Context context, int normalStringID, int requiredStringId) {
        if (getAppType(context).equals(AppType.CHURCH)) {
            return requiredStringId;
        }

        return normalStringID;
    }

    /**
     * False only for the three association types; a null context or an unset type gives true,
     * since isAppType then returns false.
     */
    public static boolean hasPdfTermsForAppType(Context context) {
        return !isAppType(context, APP_TYPE_CONGRESSUS_GENERIC, APP_TYPE_CONGRESSUS_STUDENT, APP_TYPE_CONGRESSUS_PROFESSIONAL);
    }

    /**
     * True for SOCIE, RKK or any association type. An unset stored type gives false here even
     * though getAppType reports SOCIE for it, since isAppType needs a non-empty stored value.
     */
    public static boolean hasNotToAcceptToTerms(Context context){
        return isAppType(context, APP_TYPE_SOCIE, APP_TYPE_RKK) || Util.isAppTypeCongressus(context);
    }
}
