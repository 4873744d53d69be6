/*
 * Repeat options for an event, each giving a display title and a suggested end date for the
 * repeat.
 */
package nl.alvinor.socie.module.events.models;

import android.content.Context;

import nl.alvinor.socie.R;

import org.joda.time.DateTime;

public enum EventRepeatType {
    NO_REPEAT,
    DAILY,
    WEEKLY,
    BIWEEKLY,
    MONTHLY,
    MONTHLY_ON_DAY,
    YEARLY;

    /**
     * The switch covers all seven constants, so the final null is not reached by any of them.
     */
    public String getLocalizedTitle(Context context) {
        switch (this) {
            case DAILY:
                return context.getString(R.string.events_repeat_daily);
            case WEEKLY:
                return context.getString(R.string.events_repeat_weekly_title);
            case BIWEEKLY:
                return context.getString(R.string.events_repeat_biweekly_title);
            case MONTHLY:
            // Both monthly variants share one title, so the title alone does not tell them apart.
            case MONTHLY_ON_DAY:
                return context.getString(R.string.events_repeat_monthly_title);
            case YEARLY:
                return context.getString(R.string.events_repeat_annually_title);
            case NO_REPEAT:
                return context.getString(R.string.common_never);
        }

        return null;
    }

    /**
     * Each date is counted from the moment of the call, not from the event's begin date; DAILY
     * gives the time seven days from now.
     */
    public DateTime getDefaultEndDate() {
        switch (this) {
            case DAILY:
                return new DateTime().plusDays(7);
            case WEEKLY:
                return new DateTime().plusWeeks(6);
            case BIWEEKLY:
                return new DateTime().plusWeeks(12);
            case MONTHLY:
            case MONTHLY_ON_DAY:
                return new DateTime().plusMonths(6);
            case YEARLY:
                return new DateTime().plusYears(1);
        }

        // NO_REPEAT has no case and lands here, returning the current time.
        return new DateTime();
    }
}
