package nl.alvinor.socie.helper;

import android.content.Context;
import android.text.TextUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * Calendars, dates and presence registrations of events. The presence of a member is kept in the
 * event's registration group, one group membership per member who responded.
 */
public final class EventHelper {

    /**
     * 23:59 marks the end of an all-day event; seconds are not checked.
     */
    private static final int END_OF_DAY_HOUR = 23;
    private static final int END_OF_DAY_MINUTE = 59;

    private EventHelper() {
        // not initializable
    }

    /**
     * The member's answer ("PRESENT", "ABSENT" or "MAYBE"), or null when he did not respond or
     * the group is not loaded yet.
     */
    public static String getUserPresenceStatus(Group group, String membershipId) {
        GroupMembership groupMembership = getGroupMembership(group, membershipId);
        // The category of the group membership holds the answer.
        return groupMembership != null ? groupMembership.getCategory() : null;
    }

    /**
     * The comment the member gave with his answer, or null.
     */
    public static String getUserPresenceComment(Group group, String membershipId) {
        GroupMembership groupMembership = getGroupMembership(group, membershipId);
        return groupMembership != null ? groupMembership.getComment() : null;
    }

    private static GroupMembership getGroupMembership(Group group, String membershipId) {
        if (group != null && group.getGroupMemberships() != null && membershipId != null) {
            for (GroupMembership groupMembership : group.getGroupMemberships()) {
                // Ids compare without case. When a member appears twice, the first entry wins.
                if (groupMembership != null && membershipId.equalsIgnoreCase(groupMembership.getMembership_id())) {
                    return groupMembership;
                }
            }
        }
        return null;
    }

    /**
     * A registration limited to selected members lists them in allowedMembershipIds; without that
     * list every member may register. No registration means no one can.
     */
    public static boolean canMembershipRegister(String membershipId, Event event) {
        if (event == null || event.getRegistration() == null) {
            return false;
        }
        String[] allowedMembershipIds = event.getRegistration().allowedMembershipIds;
        // A null list opens registration to every member, while an empty list lets no one
        // register.
        if (allowedMembershipIds == null) {
            return true;
        }
        for (String allowedMembershipId : allowedMembershipIds) {
            // A null membershipId never matches, so it may register only when the list is null.
            if (allowedMembershipId != null && allowedMembershipId.equalsIgnoreCase(membershipId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The colour of the group the event was posted in, else of its calendar (page); 0 when it
     * has none.
     */
    public static int getCalendarColor(Context context, Event event) {
        // The group takes precedence even when the page has a colour of its own.
        if (event.postedInAppendedGroup != null) {
            return GroupHelper.getColor(context, event.postedInAppendedGroup);
        }
        // Without a loaded page the colour is 0, which Android draws as transparent.
        Page page = DataController.getInstance().getPage(event.getPage_id());
        return page != null ? ColorHelper.parseColor(page.getColor()) : 0;
    }

    /**
     * The name of the group the event was posted in, else of its calendar (page); null when it
     * has neither.
     */
    public static String getCalendarName(Event event) {
        if (event.postedInAppendedGroup != null) {
            return event.postedInAppendedGroup.name;
        }
        Page page = DataController.getInstance().getPage(event.getPage_id());
        return page != null ? page.getName() : null;
    }

    /**
     * The first uploaded image, else the event's image address; null without either.
     */
    public static String getPrimaryImageUrl(Context context, Event event) {
        List<KeyId> images = event.getImages();
        // Only the first image is tried. A null first entry falls back to imageUrl even when later
        // images exist.
        if (images != null && !images.isEmpty() && images.get(0) != null && images.get(0).get_id() != null) {
            return ImageHelper.getLargeImageById(context, images.get(0).get_id());
        }
        if (!TextUtils.isEmpty(event.getImageUrl())) {
            return event.getImageUrl();
        }
        return null;
    }

    /**
     * An event lasts all day when it starts at 00:00 and ends at 23:59, on the same or a later
     * day.
     */
    public static boolean isAllDayLong(DateTime beginDate, DateTime endDate) {
        if (beginDate == null || endDate == null) {
            return false;
        }
        // Dates are not compared: 00:00 Monday to 23:59 Wednesday also counts as all day.
        return beginDate.getHourOfDay() == 0 && beginDate.getMinuteOfHour() == 0
                && endDate.getHourOfDay() == END_OF_DAY_HOUR && endDate.getMinuteOfHour() == END_OF_DAY_MINUTE;
    }

    /**
     * Whether the event takes place on any moment of the given day.
     */
    public static boolean isVisibleOnDate(DateTime beginDate, DateTime endDate, DateTime date) {
        DateTime dayStart = date.withTimeAtStartOfDay();
        DateTime nextDayStart = dayStart.plusDays(1);
        // An event that begins at 00:00 of the next day is not shown on this day. One that ends
        // exactly at 00:00 of this day is shown.
        return beginDate.isBefore(nextDayStart) && !endDate.isBefore(dayStart);
    }

    /**
     * The time of the event as shown in its header. On a later day of an event spanning several
     * days (displayDate) it reads "All day" or "Until 16:00"; without displayDate the date comes
     * first.
     */
    public static String getDisplayDateTime(Context context, Event event, DateTime displayDate) {
        DateTime beginDate = event.getBeginDateTime();
        DateTime endDate = event.getEndDateTime();
        if (beginDate == null) {
            return "";
        }

        // An event without an end date counts as a single day.
        boolean isSingleDay = endDate == null || beginDate.toLocalDate().isEqual(endDate.toLocalDate());

        // Only the later days of a multi-day event take this path; its first day gets the normal
        // time below.
        if (displayDate != null && !isSingleDay && displayDate.toLocalDate().isAfter(beginDate.toLocalDate())) {
            // endDate is not null here, because isSingleDay is false.
            boolean isLastDay = displayDate.toLocalDate().isEqual(endDate.toLocalDate());
            // For example, Friday 10:00 to Sunday 16:00 shows "All day" on Saturday and "Until
            // 16:00" on Sunday.
            if (isLastDay && !isAllDayLong(beginDate, endDate)) {
                return context.getString(R.string.common_until) + " " + DateHelper.getTimeOfDate(endDate);
            }
            return context.getString(R.string.events_all_day);
        }

        String time;
        if (isAllDayLong(beginDate, endDate)) {
            time = context.getString(R.string.events_all_day);
        } else if (endDate == null || endDate.isEqual(beginDate)) {
            time = DateHelper.getTimeOfDate(beginDate);
        } else if (isSingleDay) {
            time = DateHelper.getTimeOfDate(beginDate) + " - " + DateHelper.getTimeOfDate(endDate);
        } else {
            // Across days, the end time is given with its date.
            time = DateHelper.getTimeOfDate(beginDate) + " - " + DateHelper.formatDate(context, endDate, true);
        }

        if (displayDate != null) {
            return time;
        }
        return DateHelper.formatDate(context, beginDate) + ", " + time;
    }

    /**
     * Marks the event with the given id as selected and all others as not; returns the same list.
     */
    public static List<Event> setSelectedEvents(String eventId, List<Event> events) {
        if (events != null) {
            for (Event event : events) {
                // Matches the exact id; a null eventId deselects every event.
                event.setSelected(eventId != null && eventId.equals(event.get_id()));
            }
        }
        return events;
    }

    /**
     * The position of the selected event, or 0 when none is selected.
     */
    public static int getIndexOfSelectedEvent(List<Event> events) {
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                // The first selected event wins.
                if (events.get(i).isSelected()) {
                    return i;
                }
            }
        }
        // Also 0 for a null or empty list, so the index must be checked against the size before
        // use.
        return 0;
    }

    /**
     * The events grouped by the month they begin in, e.g. "june 2024", in list order.
     */
    public static LinkedHashMap<String, List<Event>> eventsToMap(List<Event> events) {
        LinkedHashMap<String, List<Event>> map = new LinkedHashMap<>();
        if (events != null) {
            for (Event event : events) {
                // Keys follow the device locale. Groups appear in list order, and a month seen
                // again later joins its first group.
                String month = new DateTime(event.getBeginDate()).toString("MMMM yyyy", Locale.getDefault());
                List<Event> monthEvents = map.get(month);
                if (monthEvents == null) {
                    monthEvents = new ArrayList<>();
                    map.put(month, monthEvents);
                }
                monthEvents.add(event);
            }
        }
        return map;
    }

    /**
     * How many events end (or, without an end, begin) at or after the moment.
     */
    public static int getCountAfterDateTime(List<Event> events, DateTime dateTime) {
        int count = 0;
        if (events != null) {
            for (Event event : events) {
                // An event ending exactly at dateTime still counts.
                DateTime lastMoment = event.getEndDate() != null ? new DateTime(event.getEndDate()) : new DateTime(event.getBeginDate());
                if (!lastMoment.isBefore(dateTime)) {
                    count++;
                }
            }
        }
        return count;
    }
}
