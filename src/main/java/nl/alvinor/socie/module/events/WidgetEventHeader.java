/*
 * The top part of an event card: name, calendar name with a colored icon, an avatar with the event
 * image, and one line with either date and time or time left to register. The four-argument
 * updateContents serves list rows, where the avatar and that line show only on the event's begin
 * day; the one-argument form always shows the avatar and hides the line. updateImage runs after
 * updateCalendar and overrides the calendar views' visibility by showCalendar. showCalendar is
 * only stored, so it must be set before updateContents to take effect.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.DateTime;

public class WidgetEventHeader extends FrameLayout {

    private final WidgetAvatar widgetAvatar;
    private final TextView textCalendarIcon;
    private final TextView textCalendarName;
    private final TextView textName;
    private final TextView textDateTime;

    /**
     * Default true; a change shows only at the next updateContents.
     */
    private boolean showCalendar = true;

    private DateTime displayDate;
    private boolean  showDetails = true;
    private Event    event;

    public WidgetEventHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_event_header, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        textCalendarIcon = findViewById(R.id.text_calendar_icon);
        textCalendarName = findViewById(R.id.text_calendar_name);
        textName = findViewById(R.id.text_name);
        textDateTime = findViewById(R.id.text_datetime);
    }

    public WidgetEventHeader(Context context) {
        this(context, null);
    }

    public void setShowCalendar(boolean showCalendar) {
        this.showCalendar = showCalendar;
    }

    public void updateContents(Event event, DateTime displayDate, int calendarColor, boolean showRegisterRemaining) {
        this.event = event;
        this.displayDate = displayDate;
        // Same begin-day test as in WidgetEvent: on later days of a multi-day event the avatar and
        // date line are hidden.
        this.showDetails = displayDate == null || new DateTime(event.getBeginDate()).withTimeAtStartOfDay().isEqual(displayDate.withTimeAtStartOfDay());

        updateName();
        updateCalendar();
        updateImage(calendarColor);

        // Both branches write to textDateTime, so only one of the two texts is ever shown.
        if (showRegisterRemaining) {
            updateRegisterRemaining();
        } else {
            updateDateTime();
        }
    }

    public void updateContents(Event event) {
        this.event = event;
        this.showDetails = true;

        // Unlike the four-argument form, the color is computed here instead of passed in.
        int calendarColor = 0;

        if (event.postedInAppendedGroup != null) {
            calendarColor = EventHelper.getCalendarColor(getContext(), event);
        }

        updateName();
        updateCalendar();
        updateImage(calendarColor);
        // This form never shows a date or remaining time.
        textDateTime.setVisibility(GONE);
    }

    private void updateName() {
        // Hidden first so a reused header does not keep an earlier name.
        textName.setVisibility(GONE);

        final String name = event.getName();
        if (!TextUtils.isEmpty(name)) {
            textName.setVisibility(VISIBLE);
            textName.setText(name);
        }
    }

    private void updateCalendar() {
        textCalendarIcon.setVisibility(GONE);
        textCalendarName.setVisibility(GONE);

        // Get the name
        String calendarName = EventHelper.getCalendarName(event);
        if (!TextUtils.isEmpty(calendarName)) {
            textCalendarName.setVisibility(VISIBLE);
            textCalendarName.setText(calendarName);
        }

        // Get the color
        int color = EventHelper.getCalendarColor(getContext(), event);
        // 0 means no calendar color; the icon then stays hidden but gets the secondary color,
        // which is what shows if updateImage makes it visible.
        if (color != 0) {
            textCalendarIcon.setVisibility(VISIBLE);
            textCalendarIcon.setTextColor(color);
        } else {
            textCalendarIcon.setTextColor(getResources().getColor(R.color.txtSecondary));
        }
    }

    private void updateImage(int calendarColor) {
        widgetAvatar.setVisibility(GONE);

        if (showDetails) {
            widgetAvatar.setVisibility(VISIBLE);
            widgetAvatar.setPlaceholderText(getResources().getString(R.string.fa_calendar_default), true);

            // Only a dark calendar color is used for the avatar; a light one or 0 falls back to
            // the gray colors.
            if (calendarColor != 0 && ColorHelper.isDarkColor(calendarColor)) {
                widgetAvatar.setPlaceholderTextColor(calendarColor);
                widgetAvatar.setBackgroundColor(ColorHelper.applyAlpha(calendarColor, 31));
            } else {
                widgetAvatar.setPlaceholderTextColor(getResources().getColor(R.color.txtSecondary));
                widgetAvatar.setBackgroundColor(getResources().getColor(R.color.bgIconGray));
            }

            final String eventImageUrl = EventHelper.getPrimaryImageUrl(getContext(), event);
            widgetAvatar.setImageURI(eventImageUrl);

            // With calendars hidden, the primary icon color replaces whatever calendar or gray
            // color was set above.
            if (!showCalendar) {
                final int primaryColor = ColorHelper.getPrimaryIconColor(getContext());
                final int alphaColor = ColorHelper.applyAlpha(primaryColor, 31);

                widgetAvatar.setPlaceholderTextColor(primaryColor);
                widgetAvatar.setBackgroundColor(alphaColor);
            }
        }

        // Overrides updateCalendar: with showCalendar true both views become visible even without
        // a name or color, and with false both are hidden.
        if (showCalendar) {
            textCalendarIcon.setVisibility(VISIBLE);
            textCalendarName.setVisibility(VISIBLE);
        } else {
            textCalendarIcon.setVisibility(GONE);
            textCalendarName.setVisibility(GONE);
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it before setting the background.
     */
    public void setBackgroundColorByResID(int resourceColor) {
        setBackgroundColor(getContext().getResources().getColor(resourceColor));
    }

    private void updateDateTime() {
        textDateTime.setVisibility(GONE);

        if (showDetails) {
            String dateTimeText = EventHelper.getDisplayDateTime(getContext(), event, displayDate);
            textDateTime.setVisibility(VISIBLE);
            textDateTime.setText(dateTimeText);
        }
    }

    private void updateRegisterRemaining() {
        textDateTime.setVisibility(GONE);

        if (showDetails && event.getRegistration() != null) {
            // The remaining time is computed from the registration end date, followed by a space
            // and the "remaining" label.
            String timeRemainingText = DateHelper.getTimeRemaining(getContext(), event.getRegistration().getEndDate()) + " " + getContext().getString(R.string.common_remaining);
            textDateTime.setVisibility(VISIBLE);
            textDateTime.setText(timeRemainingText);
        }
    }
}
