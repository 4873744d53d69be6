/*
 * Full-screen bottom sheet where the user picks when event registration opens (isFromDate true) or
 * closes (false): always or until the start, an offset of minutes, hours or days before or after
 * the event begin, or a specific date and time. newInstance packs the flag and dates into fragment
 * arguments. onCreateView reads them and derives the initial option, and onViewCreated wires the
 * widgets and renders that option through didUpdateDate. The option picker and the date and time
 * dialogs then update the shared selectedOption and dateTime fields. Leaving through the toolbar
 * chevron or cancel turns that state into a DateTime with getSelectedDate, passes it to listener
 * and dismisses.
 */
package nl.alvinor.socie.module.events.sheets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.DateTimePickerView;
import nl.alvinor.socie.widget.button.option.AdminOptionWidget;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.text.AdminEditTextWidget;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class BottomSheetEventRegistrationDate extends AbstractBottomSheetFullScreen {
    /**
     * Picks the boundary being edited and the meaning of INITIAL: null ("always") when true,
     * eventBeginDate ("until start") when false.
     */
    private boolean isFromDate = true;
    private DateTime eventBeginDate = new DateTime();

    /**
     * These values double as indexes into the list built in showWhenPicker, which adds them in
     * this same order. The range checks in didUpdateDate rely on the "before" options being 1 to 3
     * and the "after" options 4 to 6.
     */
    private static final int INITIAL = 0;
    private static final int MINUTES_BEFORE = 1;
    private static final int HOURS_BEFORE = 2;
    private static final int DAYS_BEFORE = 3;
    private static final int MINUTES_AFTER = 4;
    private static final int HOURS_AFTER = 5;
    private static final int DAYS_AFTER = 6;
    private static final int SPECIFIC_DATE = 7;

    private int selectedOption = INITIAL;
    /**
     * The moment behind the SPECIFIC_DATE option. It is null only for an opening boundary left on
     * "always".
     */
    private DateTime dateTime;

    private AdminOptionWidget whenOptionWidget;
    private AdminEditTextWidget timeUnitEditTextWidget;
    private DateTimePickerView dateTimePickerView;

    /**
     * Fragments are recreated through this empty constructor, so all input travels in the
     * arguments set by newInstance.
     */
    public BottomSheetEventRegistrationDate() {
    }

    public static BottomSheetEventRegistrationDate newInstance(boolean isFromDate, DateTime eventBeginDate, DateTime selectedDate) {
        Bundle args = new Bundle();
        args.putBoolean("isFromDate", isFromDate);
        args.putSerializable("eventBeginDate", eventBeginDate);

        // Storing the key only when non-null lets onCreateView detect an absent date by
        // getSerializable returning null.
        if (selectedDate != null) {
            args.putSerializable("selectedDate", selectedDate);
        }

        BottomSheetEventRegistrationDate fragment = new BottomSheetEventRegistrationDate();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        isFromDate = requireArguments().getBoolean("isFromDate");
        eventBeginDate = (DateTime) requireArguments().getSerializable("eventBeginDate");

        // Example: a closing boundary with no selectedDate gets dateTime = eventBeginDate, so
        // determineSelectedOption finds them equal and starts on INITIAL ("until start").
        if (requireArguments().getSerializable("selectedDate") != null) {
            dateTime = (DateTime) requireArguments().getSerializable("selectedDate");
        } else if (!isFromDate) {
            dateTime = eventBeginDate;
        } else {
            dateTime = null;
        }

        // Has to run after the arguments are read because it compares dateTime with
        // eventBeginDate. It can only choose SPECIFIC_DATE or INITIAL, so a date that was produced
        // by an offset option reopens as a specific date.
        determineSelectedOption();

        return inflater.inflate(R.layout.event_registration_date_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        setupToolbar(rootView);

        whenOptionWidget = rootView.findViewById(R.id.when_view);
        whenOptionWidget.hideIcon();
        whenOptionWidget.setTitleText(R.string.common_when);
        whenOptionWidget.setChevronDown();

        whenOptionWidget.setOnClickListener(view -> showWhenPicker());

        timeUnitEditTextWidget = rootView.findViewById(R.id.time_unit_edit_text_view);
        timeUnitEditTextWidget.setSingleLine();
        timeUnitEditTextWidget.hideIcon();
        timeUnitEditTextWidget.setTitle(R.string.common_hours);
        timeUnitEditTextWidget.setInputType(InputType.TYPE_CLASS_NUMBER);
        timeUnitEditTextWidget.setHint(R.string.common_number);
        // Stays hidden until an offset option is chosen; updateTimeUnitLabel replaces this title
        // then.
        timeUnitEditTextWidget.setVisibility(View.GONE);

        dateTimePickerView = rootView.findViewById(R.id.date_picker_view);
        dateTimePickerView.setTitle(R.string.common_date);

        // Must follow the findViewById calls because didUpdateDate writes to all three widgets.
        // For SPECIFIC_DATE it also fills a null dateTime before the picker click handlers read
        // it.
        didUpdateDate();
        setupDatePicker();
    }

    private void setupToolbar(@NonNull View view) {
        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(isFromDate ? R.string.events_report_presence_from : R.string.events_report_presence_to);
        toolbar.setRightVisibility(false);
        toolbar.setLeftTypeface(ResourcesCompat.getFont(view.getContext(), R.font.fontawesome_solid));
        toolbar.setLeftText(R.string.fa_chevron_left);
        // The back chevron keeps the selection rather than discarding it: saveResult reports it
        // and then closes.
        toolbar.setLeftOnClickListener(this::saveResult);
    }

    /**
     * The view argument is unused, which lets cancel pass null. Without a listener the sheet still
     * dismisses.
     */
    private void saveResult(View v) {
        if (listener != null) {
            listener.onDismiss(isFromDate, getSelectedDate());
        }

        dismiss();
    }

    @Override
    public void cancel() {
        // Cancelling reports the current selection exactly as the back chevron does.
        saveResult(null);
    }

    private void setupDatePicker() {
        dateTimePickerView.dateLayout.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                // DatePickerDialog months are zero-based and Joda's are one-based, hence +1 here
                // and -1 when opening. Setting the day last keeps the chosen day. Example: from
                // Mar 31, picking Apr 30 first clamps to Apr 30 on withMonthOfYear(4), then
                // withDayOfMonth(30) applies cleanly.
                dateTime = dateTime
                        .withYear(year)
                        .withMonthOfYear(monthOfYear + 1)
                        .withDayOfMonth(dayOfMonth);

                dateTimePickerView.dateTextView.setText(dateTime.toString(DateTimeFormat.mediumDate()));
            };

            LocalDate date = dateTime.toLocalDate();
            DatePickerDialog mDatePickerDialog = new DatePickerDialog(getContext(), R.style.Redesign2020_DatePickerDialogTheme, onDateSetListener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());

            // Limit the selectable range to one year back and ten years ahead
            mDatePickerDialog.getDatePicker().setMinDate(new DateTime().minusYears(1).getMillis());
            // Both bounds are computed from the current time, not from eventBeginDate.
            mDatePickerDialog.getDatePicker().setMaxDate(new DateTime().plusYears(10).getMillis());

            mDatePickerDialog.show();
        });

        dateTimePickerView.timeLayout.setOnClickListener(v -> {
            TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> {
                // Only hour and minute change, so seconds and milliseconds carry over from the
                // earlier dateTime.
                dateTime = dateTime
                        .withHourOfDay(hourOfDay)
                        .withMinuteOfHour(minute);

                dateTimePickerView.timeTextView.setText(dateTime.toString(DateTimeFormat.shortTime()));
            };

            LocalTime time = dateTime.toLocalTime();
            // The dialog follows the device's 12- or 24-hour setting.
            TimePickerDialog mDatePickerDialog = new TimePickerDialog(getContext(), R.style.Redesign2020_DatePickerDialogTheme, onTimeSetListener, time.getHourOfDay(), time.getMinuteOfHour(), DateFormat.is24HourFormat(getContext()));
            mDatePickerDialog.show();
        });
    }

    /**
     * Opening boundary: any date means SPECIFIC_DATE. Closing boundary: a date equal to the event
     * begin to the minute means INITIAL, and a null or differing date means SPECIFIC_DATE.
     * Example: begin 18:30:45, stored 18:30:00, gives INITIAL.
     */
    private void determineSelectedOption() {
        if (isFromDate) {
            selectedOption = dateTime != null ? SPECIFIC_DATE : INITIAL;
        } else {
            selectedOption = !dateTimeEqualsEventBeginDate() ? SPECIFIC_DATE : INITIAL;
        }
    }

    /**
     * Renders selectedOption into the three widgets. Choosing INITIAL also overwrites dateTime, so
     * a specific date picked earlier is lost, and returning to SPECIFIC_DATE starts again from
     * eventBeginDate.
     */
    private void didUpdateDate() {
        if (selectedOption == INITIAL) {
            if (isFromDate) {
                dateTime = null;
                whenOptionWidget.setValueText(R.string.common_always);
            } else {
                dateTime = eventBeginDate;
                whenOptionWidget.setValueText(R.string.events_until_start);
            }
            timeUnitEditTextWidget.setVisibility(View.GONE);
            dateTimePickerView.setVisibility(View.GONE);
        } else if (selectedOption == SPECIFIC_DATE) {
            whenOptionWidget.setValueText(R.string.events_specific_date);
            timeUnitEditTextWidget.setVisibility(View.GONE);

            // An opening boundary reaches here with null after "always", so the pickers start from
            // the event begin.
            if (dateTime == null) {
                dateTime = eventBeginDate;
            }

            dateTimePickerView.dateTextView.setText(dateTime.toString(DateTimeFormat.mediumDate()));
            dateTimePickerView.timeTextView.setText(dateTime.toString(DateTimeFormat.shortTime()));
            dateTimePickerView.setVisibility(View.VISIBLE);
        } else if (selectedOption >= MINUTES_BEFORE && selectedOption <= DAYS_BEFORE) {
            whenOptionWidget.setValueText(StringHelper.capitalize(getString(R.string.events_before_start)));
            timeUnitEditTextWidget.setVisibility(View.VISIBLE);
            dateTimePickerView.setVisibility(View.GONE);
            updateTimeUnitLabel();
        } else {
            whenOptionWidget.setValueText(StringHelper.capitalize(getString(R.string.events_after_start)));
            timeUnitEditTextWidget.setVisibility(View.VISIBLE);
            dateTimePickerView.setVisibility(View.GONE);
            updateTimeUnitLabel();
        }
    }

    private void updateTimeUnitLabel() {
        timeUnitEditTextWidget.setTitle(getTimeUnitLabelForSelectedOption());
        // Sets the unit title and raises the keyboard each time an offset option is chosen.
        timeUnitEditTextWidget.showKeyboard();
    }

    /**
     * The list order must match the option constants, because the picked index is stored directly
     * as selectedOption.
     */
    private void showWhenPicker() {
        List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(INITIAL), null, null));
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(MINUTES_BEFORE), null, null));
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(HOURS_BEFORE), null, null));
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(DAYS_BEFORE), null, null));
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(MINUTES_AFTER), null, null));
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(HOURS_AFTER), null, null));
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(DAYS_AFTER), null, null));
        options.add(new DialogOptionPicker.PickerOption(getPickerLabel(SPECIFIC_DATE), null, null));
        DialogOptionPicker picker = new DialogOptionPicker(requireContext(), options);

        if (isFromDate) {
            picker.setTitle(Util.getEventString(getContext(), R.string.events_register_from_when, R.string.events_register_from_when_scipio));
        } else {
            picker.setTitle(Util.getEventString(getContext(), R.string.events_register_to_when, R.string.events_register_to_when_scipio));
        }

        picker.setSubtitle(R.string.events_select_time_unit);

        // Highlights the current option, again relying on index equalling option value.
        picker.setSelectedIndex(selectedOption);
        picker.setOnSelectListener(selectedIndex -> {
            selectedOption = selectedIndex;

            didUpdateDate();
        });
        picker.show();
    }

    /**
     * The default branch covers INITIAL, and its label mirrors the text didUpdateDate shows for
     * it.
     */
    private String getPickerLabel(int index) {
        switch (index) {
            case SPECIFIC_DATE:
                return getString(R.string.events_specific_date);

            case DAYS_AFTER:
                return StringHelper.capitalize(getString(R.string.common_days) + " " + getString(R.string.events_after_start)).toString();

            case HOURS_AFTER:
                return StringHelper.capitalize(getString(R.string.common_hours) + " " + getString(R.string.events_after_start)).toString();

            case MINUTES_AFTER:
                return StringHelper.capitalize(getString(R.string.common_minutes) + " " + getString(R.string.events_after_start)).toString();

            case DAYS_BEFORE:
                return StringHelper.capitalize(getString(R.string.common_days) + " " + getString(R.string.events_before_start)).toString();

            case HOURS_BEFORE:
                return StringHelper.capitalize(getString(R.string.common_hours) + " " + getString(R.string.events_before_start)).toString();

            case MINUTES_BEFORE:
                return StringHelper.capitalize(getString(R.string.common_minutes) + " " + getString(R.string.events_before_start)).toString();

            default:
                if (isFromDate) {
                    return getString(R.string.common_always);
                } else {
                    return getString(R.string.events_until_start);
                }
        }
    }

    /**
     * DAYS_BEFORE, DAYS_AFTER and every other value fall through to the days label. It is only
     * called while an offset option is active.
     */
    private CharSequence getTimeUnitLabelForSelectedOption() {
        switch (selectedOption) {
            case MINUTES_BEFORE:
            case MINUTES_AFTER:
                return StringHelper.capitalize(getString(R.string.common_minutes));

            case HOURS_BEFORE:
            case HOURS_AFTER:
                return StringHelper.capitalize(getString(R.string.common_hours));
        }

        return StringHelper.capitalize(getString(R.string.common_days));
    }

    /**
     * Compares year through minute in each DateTime's own fields, ignoring seconds and
     * milliseconds. A null dateTime counts as different.
     */
    private boolean dateTimeEqualsEventBeginDate() {
        if (dateTime == null) {
            return false;
        }

        return dateTime.getYear() == eventBeginDate.getYear()
                && dateTime.getMonthOfYear() == eventBeginDate.getMonthOfYear()
                && dateTime.getDayOfMonth() == eventBeginDate.getDayOfMonth()
                && dateTime.getHourOfDay() == eventBeginDate.getHourOfDay()
                && dateTime.getMinuteOfHour() == eventBeginDate.getMinuteOfHour();
    }

    /**
     * Offset options shift eventBeginDate and zero its seconds and milliseconds. Example: begin
     * 20:00:30, HOURS_BEFORE with "2" gives 18:00:00.000. SPECIFIC_DATE returns dateTime
     * unchanged, and INITIAL returns null for an opening boundary or eventBeginDate for a closing
     * one.
     */
    private DateTime getSelectedDate() {
        int offset = 0;
        // The field keeps its text while hidden and across option changes, so a number typed under
        // minutes is reused if hours are chosen. Blank text gives offset 0, the begin time itself.
        if (timeUnitEditTextWidget.getText() != null && !StringHelper.isBlank(timeUnitEditTextWidget.getText())) {
            // The field accepts only digits, but a value beyond int range makes parseInt throw
            // NumberFormatException, in which case the offset stays 0 as for empty input.
            try {
                offset = Integer.parseInt(timeUnitEditTextWidget.getText().toString());
            } catch (NumberFormatException e) {
                offset = 0;
            }
        }

        switch (selectedOption) {
            case MINUTES_BEFORE:
                return eventBeginDate.minusMinutes(offset).withSecondOfMinute(0).withMillisOfSecond(0);
            case HOURS_BEFORE:
                return eventBeginDate.minusHours(offset).withSecondOfMinute(0).withMillisOfSecond(0);
            case DAYS_BEFORE:
                return eventBeginDate.minusDays(offset).withSecondOfMinute(0).withMillisOfSecond(0);

            case MINUTES_AFTER:
                return eventBeginDate.plusMinutes(offset).withSecondOfMinute(0).withMillisOfSecond(0);
            case HOURS_AFTER:
                return eventBeginDate.plusHours(offset).withSecondOfMinute(0).withMillisOfSecond(0);
            case DAYS_AFTER:
                return eventBeginDate.plusDays(offset).withSecondOfMinute(0).withMillisOfSecond(0);

            case SPECIFIC_DATE:
                return dateTime;
        }

        if (isFromDate) {
            return null;
        } else {
            return eventBeginDate;
        }
    }

    @FunctionalInterface
    public interface OnDismissListener {
        void onDismiss(boolean isFromDate, DateTime selectedDate);
    }

    /**
     * Assigned by the caller after newInstance. A fragment recreated by the system has this null
     * again, and saveResult then only dismisses.
     */
    public OnDismissListener listener;
}
