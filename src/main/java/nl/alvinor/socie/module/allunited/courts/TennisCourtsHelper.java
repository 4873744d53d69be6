/*
 * Static helpers that format tennis court text and durations: a court name with its group in
 * brackets, styled with spans; a date line with start and optional end time; a count of guest
 * entries; and a slot's length measured to the next slot in a list. Null dates, lists or keys give
 * zero or empty text rather than failing, while a null court name still yields the formatted text,
 * just without spans.
 */
package nl.alvinor.socie.module.allunited.courts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

public final class TennisCourtsHelper {

    private TennisCourtsHelper() {

    }

    @NonNull
    public static SpannableString getCourtNameGroupName(Context context, String courtName, String groupName) {
        String fullName = context.getResources().getString(R.string.common_separate_round_brackets, courtName, groupName);
        SpannableString spannableName = new SpannableString(fullName);
        // The span offsets assume the formatted text begins with the court name: the first
        // courtName.length() characters get medium weight and the rest, the bracketed group, the
        // secondary text color. A 7-character name gets weight on 0..7 and color from 7 to the
        // end.
        if (courtName != null) {
            // The TypefaceSpan constructor that takes a Typeface needs API 28, so older devices
            // get only the color span.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                TypefaceSpan boldSpan = new TypefaceSpan(typeface);
                spannableName.setSpan(boldSpan, 0, courtName.length(), 0);
            }

            ForegroundColorSpan textSecondaryColor = new ForegroundColorSpan(context.getResources().getColor(R.color.txtSecondary));
            spannableName.setSpan(textSecondaryColor, courtName.length(), spannableName.length(), 0);
        }
        return spannableName;
    }

    /**
     * Counts null entries as guests; a list of one membership and two nulls gives 2, and a null
     * list gives 0.
     */
    public static int getGuestAmount(Iterable<AppendedMembership> appendedMemberships) {
        int guestAmount = 0;
        if (appendedMemberships == null) {
            return guestAmount;
        }

        for (AppendedMembership appendedMembership : appendedMemberships) {
            if (appendedMembership == null) {
                guestAmount = guestAmount + 1;
            }
        }

        return guestAmount;
    }

    @NonNull
    public static SpannableStringBuilder getBeginEndDateText(Context context, DateTime beginDate, DateTime endDate) {
        SpannableStringBuilder se = new SpannableStringBuilder();
        se.append("");
        // Without a begin date the result stays empty, even if an end date is given; otherwise it
        // reads capitalized date, start time and an optional " - " end time.
        if (beginDate != null) {
            se.append(StringHelper.capitalize(DateHelper.getDateNoTime(context, beginDate.toLocalDate().toDate())));
            se.append(" ").append(beginDate.toString(DateTimeFormat.shortTime()));

            if (endDate != null) {
                se.append(" - ").append(endDate.toString(DateTimeFormat.shortTime()));
            }
        }
        return se;
    }

    /**
     * Falls back to the key's own duration, but when the key is followed by another slot in the
     * list, returns the minutes between their begin dates instead; a 10:00 slot followed by one at
     * 10:45 gives 45.
     */
    public static int getSlotKeyVisibleDuration(TennisCourtSlotKey key, List<TennisCourtSlotKey> tennisCourtSlotKeys) {

        int duration = 0;

        if (key == null || tennisCourtSlotKeys == null) {
            return duration;
        }

        duration = key.duration;

        TennisCourtSlotKey courtSlotKey = null;
        // Stops one short of the end so i + 1 stays in range, which means the last entry is never
        // matched since it has no successor. Matching ignores case, and with duplicate keys the
        // last match wins.
        for (int i = 0; i < tennisCourtSlotKeys.size() - 1; i++) {
            TennisCourtSlotKey currentKey = tennisCourtSlotKeys.get(i);
            if (currentKey != null && currentKey.md5slotkey != null && currentKey.md5slotkey.equalsIgnoreCase(key.md5slotkey)) {
                courtSlotKey = tennisCourtSlotKeys.get(i + 1);
            }
        }

        // Both begin dates must be present; otherwise the key's own duration stands.
        if (key.beginDate != null && courtSlotKey != null && courtSlotKey.beginDate != null) {
            duration = Minutes.minutesBetween(key.beginDate, courtSlotKey.beginDate).getMinutes();
        }

        return duration;
    }
}
