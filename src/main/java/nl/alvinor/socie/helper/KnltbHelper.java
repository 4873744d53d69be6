package nl.alvinor.socie.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.tennis.KnltbPlayer;

/**
 * Shared bits of the KNLTB and tennis screens: the current member's KNLTB number and the plain
 * two-line rows their lists are made of.
 */
public class KnltbHelper {

    /**
     * The "tennisBondsnummer" extra field of the current membership, or null when it is missing or
     * empty.
     */
    public static String getMyTennisBondsnummer() {
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership == null || membership.getExtraFields() == null) {
            return null;
        }

        Map<String, Object> extraFields = membership.getExtraFields();
        Object number = extraFields.get("tennisBondsnummer");
        // Non-string values come back as their String.valueOf text; an empty text counts as
        // missing.
        if (number == null || String.valueOf(number).length() == 0) {
            return null;
        }
        return String.valueOf(number);
    }

    /**
     * Adds a two-line row to the list; an empty text hides the second line and a null listener
     * leaves the row unclickable.
     */
    public static View addRow(LinearLayout list, CharSequence title, CharSequence text, View.OnClickListener onClickListener) {
        // Inflating with the list as parent, but not attached, gives the row the list's layout
        // params before addView.
        View row = LayoutInflater.from(list.getContext()).inflate(android.R.layout.simple_list_item_2, list, false);

        ((TextView) row.findViewById(android.R.id.text1)).setText(title);

        TextView textView = row.findViewById(android.R.id.text2);
        textView.setText(text);
        // GONE rather than INVISIBLE, so a row without a second line takes only the title's
        // height.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        if (onClickListener != null) {
            row.setOnClickListener(onClickListener);
        }
        list.addView(row);
        return row;
    }

    /**
     * Joins the non-empty parts with " · ", e.g. ("Club", null, "8") gives "Club · 8".
     */
    public static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // Null and empty parts are skipped, so no separator is doubled or left at an end; all
            // empty gives "".
            if (part == null || String.valueOf(part).length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" \u00b7 ");
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The date without time, or null for no date.
     */
    public static String formatDate(Context context, Date date) {
        return date != null ? DateHelper.getDateNoTime(context, date) : null;
    }

    /**
     * The player's club and ratings as one line, e.g. "TC Club · Single 7 · Double 8".
     */
    public static String getPlayerInfo(Context context, KnltbPlayer player) {
        // A missing rating leaves out its label too; player must not be null.
        String single = player.getRatingSingle() != null ? context.getString(R.string.tennis_search_single) + " " + player.getRatingSingle() : null;
        String doubles = player.getRatingDouble() != null ? context.getString(R.string.tennis_search_double) + " " + player.getRatingDouble() : null;
        return join(player.getClubName(), single, doubles);
    }

    /**
     * Fills the two groups with one check box per weekday (tagged 1 = Monday ... 7 = Sunday) and
     * per daypart (tagged MORNING, AFTERNOON, EVENING), checking those in the lists; null lists
     * check nothing.
     */
    public static void addAvailabilityCheckBoxes(LinearLayout daysGroup, LinearLayout daypartsGroup, List<Integer> checkedDays, List<String> checkedDayparts) {
        // Clearing first lets this run again without doubling the check boxes.
        daysGroup.removeAllViews();
        // getWeekdays is indexed by the Calendar constants (SUNDAY = 1 ... SATURDAY = 7, index 0
        // unused), in the default locale.
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        int[] calendarDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int i = 0; i < calendarDays.length; i++) {
            // The tag is the position in the Monday-first list, so Monday is 1 and Sunday 7,
            // unlike Calendar where Sunday is 1.
            int day = i + 1;
            // contains compares boxed Integers, so the list must hold values 1 to 7 in this
            // numbering.
            addCheckBox(daysGroup, weekdays[calendarDays[i]], day, checkedDays != null && checkedDays.contains(day));
        }

        daypartsGroup.removeAllViews();
        Context context = daypartsGroup.getContext();
        String[] dayparts = {"MORNING", "AFTERNOON", "EVENING"};
        int[] labels = {R.string.tennis_search_morning, R.string.tennis_search_afternoon, R.string.tennis_search_evening};
        for (int i = 0; i < dayparts.length; i++) {
            addCheckBox(daypartsGroup, context.getString(labels[i]), dayparts[i], checkedDayparts != null && checkedDayparts.contains(dayparts[i]));
        }
    }

    private static void addCheckBox(LinearLayout group, CharSequence label, Object tag, boolean checked) {
        CheckBox checkBox = new CheckBox(group.getContext());
        checkBox.setText(label);
        checkBox.setTag(tag);
        checkBox.setChecked(checked);
        group.addView(checkBox);
    }

    /**
     * The tags of the checked boxes in the group, in their order.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getCheckedTags(LinearLayout group) {
        List<T> tags = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Children that are not check boxes are skipped.
            if (child instanceof CheckBox && ((CheckBox) child).isChecked()) {
                // Unchecked cast: T must match the tags, Integer for the days group and String for
                // the dayparts group; a wrong T fails only where an element is used.
                tags.add((T) child.getTag());
            }
        }
        return tags;
    }
}
