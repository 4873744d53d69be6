package nl.alvinor.socie.helper;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Community;

/**
 * Date texts in the device's language and time zone. Dates near today read as "Today",
 * "Tomorrow" or "Yesterday"; others as e.g. "5 June", with the year only when it is not the
 * current one.
 */
public final class DateHelper {

    /**
     * HH is the 24-hour clock.
     */
    private static final String TIME_PATTERN = "HH:mm";

    private DateHelper() {
        // not initializable
    }

    public static String getTimeOfDate(Date date) {
        // The Date is shown in the device's default time zone.
        return date != null ? getTimeOfDate(new DateTime(date)) : "";
    }

    /**
     * 24-hour time, e.g. "14:05".
     */
    public static String getTimeOfDate(DateTime dateTime) {
        return dateTime != null ? dateTime.toString(TIME_PATTERN) : "";
    }

    public static String getDateNoTime(Context context, Date date) {
        return date != null ? getDateNoTime(context, new DateTime(date)) : "";
    }

    /**
     * "Today", "Tomorrow", "Yesterday" or the weekday with the date, e.g. "Wednesday 5 June".
     */
    public static String getDateNoTime(Context context, DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        String relativeDay = getRelativeDay(context, dateTime.toLocalDate());
        if (relativeDay != null) {
            return relativeDay;
        }
        return dateTime.toString(getDatePattern("EEEE d MMMM", dateTime.toLocalDate()), Locale.getDefault());
    }

    /**
     * The date with its time, e.g. "Today at 14:05" or "5 June at 14:05".
     */
    public static String getSimpleDateFormat(Context context, Date date) {
        return date != null ? formatDate(context, new DateTime(date), true) : "";
    }

    /**
     * A period: "5 June at 14:00 - 16:00" within one day, otherwise both dates with their times.
     * Without an end only the begin is given.
     */
    public static String getSimpleDateFormat(Context context, Date beginDate, Date endDate) {
        if (beginDate == null) {
            return "";
        }
        if (endDate == null) {
            return getSimpleDateFormat(context, beginDate);
        }
        if (onSameDay(beginDate, endDate)) {
            // When both ends fall on one day the end shows only its time, e.g. "Today at 14:00 -
            // 16:00".
            return getSimpleDateFormat(context, beginDate) + " - " + getTimeOfDate(endDate);
        }
        return getSimpleDateFormat(context, beginDate) + " - " + getSimpleDateFormat(context, endDate);
    }

    /**
     * The full date with time, never relative, e.g. "5 June 2024 at 14:05".
     */
    public static String getSimpleDateWithTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        DateTime dateTime = new DateTime(date);
        // The year is always included here, even for the current year.
        return dateTime.toString("d MMMM yyyy", Locale.getDefault()) + " " + context.getString(R.string.common_at) + " " + getTimeOfDate(dateTime);
    }

    public static String formatDate(Context context, DateTime dateTime) {
        return formatDate(context, dateTime, false);
    }

    /**
     * "Today", "Tomorrow", "Yesterday" or e.g. "5 June"; with withTime the time follows, as in
     * "Today at 14:05".
     */
    public static String formatDate(Context context, DateTime dateTime, boolean withTime) {
        if (dateTime == null) {
            return "";
        }
        LocalDate localDate = dateTime.toLocalDate();
        String date = getRelativeDay(context, localDate);
        if (date == null) {
            // E.g. 5 June of an earlier year gives "5 June 2023".
            date = localDate.toString(getDatePattern("d MMMM", localDate), Locale.getDefault());
        }
        if (withTime) {
            return date + " " + context.getString(R.string.common_at) + " " + getTimeOfDate(dateTime);
        }
        return date;
    }

    public static String formatDate(Context context, LocalDate localDate) {
        // The start of the day in the default zone, so the relative-day check sees the same date.
        return localDate != null ? formatDate(context, localDate.toDateTimeAtStartOfDay(), false) : "";
    }

    /**
     * Like formatDate with abbreviated months, e.g. "5 Jun".
     */
    public static String shortFormatDate(Context context, DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        LocalDate localDate = dateTime.toLocalDate();
        String relativeDay = getRelativeDay(context, localDate);
        if (relativeDay != null) {
            return relativeDay;
        }
        // Some languages put a dot after abbreviations, e.g. "jun."; dots are removed.
        return localDate.toString(getDatePattern("d MMM", localDate), Locale.getDefault()).replace(".", "");
    }

    /**
     * Abbreviated weekday and month, e.g. "wed 5 jun" (the case depends on the language).
     */
    public static String getShortDayAndDate(DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        return dateTime.toString("EEE d MMM", Locale.getDefault()).replace(".", "");
    }

    /**
     * Full weekday, day and month, e.g. "Wednesday 5 June".
     */
    public static String getDayDateMonth(Date date) {
        if (date == null) {
            return "";
        }
        // Weekday names start lowercase in some languages.
        return StringHelper.capitalize(new DateTime(date).toString("EEEE d MMMM", Locale.getDefault()));
    }

    /**
     * "Today", "Tomorrow", or the weekday's name in the device's language.
     */
    public static String getDayOfWeek(Context context, LocalDate localDate) {
        // Unlike getRelativeDay there is no "Yesterday"; past dates get their weekday name.
        LocalDate today = LocalDate.now();
        if (localDate.isEqual(today)) {
            return context.getString(R.string.common_today);
        } else if (localDate.isEqual(today.plusDays(1))) {
            return context.getString(R.string.common_tomorrow);
        }
        return localDate.dayOfWeek().getAsText(Locale.getDefault());
    }

    /**
     * Whole days, else whole hours, else minutes left until the date, e.g. "3 days".
     */
    public static String getTimeRemaining(Context context, Date endDate) {
        DateTime now = DateTime.now();
        DateTime end = new DateTime(endDate);
        // A past end is clamped to now, which gives the plural minutes text with "0".
        if (end.isBefore(now)) {
            end = now;
        }
        // Day-time periods hold no weeks, months or years, so 40 days stays "40 days". The smaller
        // units are dropped, e.g. 1 day 5 hours gives the single-day text, and 59 seconds gives
        // "0" minutes.
        Period period = new Period(now, end, PeriodType.dayTime());

        if (period.getDays() > 0) {
            return period.getDays() == 1 ? context.getString(R.string.common_day_single) : context.getString(R.string.common_days_many, String.valueOf(period.getDays()));
        } else if (period.getHours() > 0) {
            return period.getHours() == 1 ? context.getString(R.string.common_hour_single) : context.getString(R.string.common_hours_many, String.valueOf(period.getHours()));
        }
        return period.getMinutes() == 1 ? context.getString(R.string.common_minute_single) : context.getString(R.string.common_minutes_many, String.valueOf(period.getMinutes()));
    }

    /**
     * Both dates fall on the same calendar day in the device's time zone; false if either is null.
     */
    public static boolean onSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // Both dates become local dates in the device's time zone, so their times of day are
        // ignored.
        return new LocalDate(date1).isEqual(new LocalDate(date2));
    }

    /**
     * The device's time zone id, e.g. "Europe/Amsterdam".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * For file names, e.g. "20240605_140512".
     */
    public static String getDateWithoutSpaces(DateTime dateTime) {
        // Digits only, with year first, so names sort by time.
        return dateTime.toString("yyyyMMdd_HHmmss");
    }

    /**
     * The weekday a week starts on, as a joda constant: Sunday in church communities, otherwise
     * Monday. Every module of a community uses the same start.
     */
    public static int getFirstDayOfWeek(String moduleId) {
        Community community = DataController.getInstance().getCommunity();
        // The app type is compared without regard to case.
        if (community != null && "CHURCH".equalsIgnoreCase(community.getAppType())) {
            return DateTimeConstants.SUNDAY;
        }
        return DateTimeConstants.MONDAY;
    }

    /**
     * The first day of the week containing the date, keeping its time of day.
     */
    public static DateTime getFirstDayOfWeek(String moduleId, DateTime dateTime) {
        if (getFirstDayOfWeek(moduleId) == DateTimeConstants.SUNDAY) {
            // Joda weeks run Monday to Sunday. On a Sunday the step below would go back 7 days, so
            // Sunday returns as is.
            if (dateTime.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                return dateTime;
            }
            // E.g. Wednesday 5 June gives Monday 3 June, minus one day, so Sunday 2 June.
            return dateTime.withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1);
        }
        return getFirstDayOfWeek(dateTime);
    }

    /**
     * The Monday of the week containing the date, keeping its time of day.
     */
    public static DateTime getFirstDayOfWeek(DateTime dateTime) {
        // In Joda's Monday-to-Sunday week, a Sunday gives the Monday 6 days earlier.
        return dateTime.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    private static String getRelativeDay(Context context, LocalDate localDate) {
        // Dates more than one day from today give null, and callers then use a date pattern.
        LocalDate today = LocalDate.now();
        if (localDate.isEqual(today)) {
            return context.getString(R.string.common_today);
        } else if (localDate.isEqual(today.plusDays(1))) {
            return context.getString(R.string.common_tomorrow);
        } else if (localDate.isEqual(today.minusDays(1))) {
            return context.getString(R.string.common_yesterday);
        }
        return null;
    }

    /**
     * Adds the year to the pattern for dates outside the current year.
     */
    private static String getDatePattern(String pattern, LocalDate localDate) {
        // Compared with the current year in the device's time zone.
        return localDate.getYear() == LocalDate.now().getYear() ? pattern : pattern + " yyyy";
    }
}
