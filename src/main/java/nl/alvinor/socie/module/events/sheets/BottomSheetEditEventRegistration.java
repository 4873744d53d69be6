/*
 * Edits an event's presence-registration settings in a full-screen bottom sheet and hands the
 * edited registration back to the parent fragment manager under the result key
 * "event_registration". It reads the event start, an optional existing registration and an
 * optional group from its arguments; without a registration it builds defaults. Date changes come
 * back from BottomSheetEventRegistrationDate through onDismiss, and group choices come from
 * SelectGroupsFragment through didSelectGroups. Widgets are seeded from the registration in
 * onViewCreated, but most edits live only in the widgets until "Done" runs setRegistrationResult,
 * which validates them and copies them into the registration.
 */
package nl.alvinor.socie.module.events.sheets;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.account.privacy.SelectGroupsCallback;
import nl.alvinor.socie.module.account.privacy.SelectGroupsFragment;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.button.option.AdminOptionWidget;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.text.AdminEditTextWidget;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

/**
 * Works as the callback target for both the date sheets and the group picker, so every result
 * updates the one shared registration field.
 */
public class BottomSheetEditEventRegistration extends AbstractBottomSheetFullScreen implements SelectGroupsCallback, BottomSheetEventRegistrationDate.OnDismissListener {
    /**
     * Starts as the current time truncated to the minute, but onViewCreated always replaces it
     * with the "eventBeginDate" argument.
     */
    private DateTime eventBeginDate = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);

    /**
     * Used as is only when no "registration" argument was passed; setupDefaultRegistration then
     * fills it in.
     */
    private Event.Registration registration = new Event.Registration();

    private View loadingAnimationViewGroup;

    /**
     * Non-null only when this event belongs to a group; see isGroupEvent.
     */
    private GroupResponse interactiveGroup;

    /**
     * Full group objects used only for labels, matched by id to the KeyId list in
     * registration.getGroups(); null or empty means the registration is open to everyone.
     */
    private List<AppendedGroup> selectedRegistrationGroups;

    private VisibleProfileDataView registrationEnabledSwitch;
    private AdminOptionWidget beginDateOptionWidget;
    private AdminOptionWidget endDateOptionWidget;
    private AdminOptionWidget availableForOptionWidget;
    private AdminOptionWidget anonymousOptionWidget;
    private AdminOptionWidget groupsOptionWidget;
    private VisibleProfileDataView registrableSuperiorSwitchView;
    private VisibleProfileDataView presentOptionSwitch;
    private AdminEditTextWidget presentOptionEditTextWidget;
    private VisibleProfileDataView absentOptionSwitch;
    private AdminEditTextWidget absentOptionEditTextWidget;
    private VisibleProfileDataView maybeOptionSwitch;
    private AdminEditTextWidget maybeOptionEditTextWidget;
    private TextView maybeOptionDescriptionTextView;

    private View reportPresenceDetailsContainer;
    private View presenceOptionsContainer;

    public BottomSheetEditEventRegistration() {
    }

    /**
     * Always stores the event start; the registration and group are stored only when non-null, so
     * onViewCreated treats a missing key as "new registration" or "not a group event".
     */
    public static BottomSheetEditEventRegistration newInstance(DateTime eventBeginDate, Event.Registration registration, GroupResponse interactiveGroup) {
        Bundle args = new Bundle();
        args.putSerializable("eventBeginDate", eventBeginDate);
        if (registration != null) {
            args.putSerializable("registration", registration);
        }
        if (interactiveGroup != null) {
            args.putSerializable("interactiveGroup", interactiveGroup);
        }
        BottomSheetEditEventRegistration fragment = new BottomSheetEditEventRegistration();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.edit_event_registration_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The event start must come from the arguments before anything below, because the default
        // end date and the "until start" label compare against it.
        eventBeginDate = (DateTime) requireArguments().getSerializable("eventBeginDate");

        // Must be looked up before loadAppGroups can run below, because that method shows this
        // view straight away.
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
        loadingAnimationViewGroup.setVisibility(View.GONE);

        if (requireArguments().getSerializable("interactiveGroup") != null) {
            interactiveGroup = (GroupResponse) requireArguments().getSerializable("interactiveGroup");
        }

        if (requireArguments().getSerializable("registration") != null) {
            registration = (Event.Registration) requireArguments().getSerializable("registration");
            // Group names are fetched only for non-group events that already list groups; the
            // callback updates widgets that are looked up further down, so it relies on the
            // response arriving after this method has finished.
            if (!isGroupEvent() && registration.getGroups() != null && !registration.getGroups().isEmpty()) {
                loadAppGroups();
            }
        } else {
            setupDefaultRegistration();
        }

        setupToolbar(view);

        ((TextView) view.findViewById(R.id.tvRegistrationDescription)).setText(Util.getEventString(getContext(), R.string.events_allow_registration_description, R.string.events_allow_registration_description_scipio));
        registrationEnabledSwitch = view.findViewById(R.id.registration_enabled_switch);
        registrationEnabledSwitch.setTitle(R.string.events_report_presence);
        // Only the type "APP" counts as enabled, so the registration is expected to have a
        // non-null type here.
        registrationEnabledSwitch.setChecked(registration.getType().equals("APP"));
        // The listener refers to both containers, which are looked up below; that works because it
        // can only fire after this method has run.
        registrationEnabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            reportPresenceDetailsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            presenceOptionsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        reportPresenceDetailsContainer = view.findViewById(R.id.report_presence_details_container);
        reportPresenceDetailsContainer.setVisibility(registration.getType().equals("APP") ? View.VISIBLE : View.GONE);

        beginDateOptionWidget = view.findViewById(R.id.begin_date_view);
        beginDateOptionWidget.hideIcon();
        beginDateOptionWidget.setTitleText(R.string.events_from);
        beginDateOptionWidget.setInfoText(getString(Util.getEventString(getContext(), R.string.events_register_from_when, R.string.events_register_from_when_scipio)));
        beginDateOptionWidget.setChevronRight();
        // Passes the event start and the current begin date (or null for "always") so the date
        // sheet can open on the existing choice.
        beginDateOptionWidget.setOnClickListener(v -> {
            BottomSheetEventRegistrationDate randomFragment = BottomSheetEventRegistrationDate.newInstance(true, eventBeginDate, registration.getBeginDate() == null ? null : new DateTime(registration.getBeginDate()));
            randomFragment.listener = BottomSheetEditEventRegistration.this;
            randomFragment.show(getParentFragmentManager(), "EDIT_REGISTRATION_BEGIN_DATE");
        });

        endDateOptionWidget = view.findViewById(R.id.end_date_view);
        endDateOptionWidget.hideIcon();
        endDateOptionWidget.setTitleText(R.string.events_to);
        endDateOptionWidget.setInfoText(getString(Util.getEventString(getContext(), R.string.events_register_to_when, R.string.events_register_to_when_scipio)));
        endDateOptionWidget.setChevronRight();
        // Same as the begin-date sheet, but flagged false so onDismiss writes the end date.
        endDateOptionWidget.setOnClickListener(v -> {
            BottomSheetEventRegistrationDate randomFragment = BottomSheetEventRegistrationDate.newInstance(false, eventBeginDate, registration.getEndDate() == null ? null : new DateTime(registration.getEndDate()));
            randomFragment.listener = BottomSheetEditEventRegistration.this;
            randomFragment.show(getParentFragmentManager(), "EDIT_REGISTRATION_END_DATE");
        });

        // Called only after both date widgets are assigned, since it writes into both.
        updateRegistrationPeriodLabels();

        availableForOptionWidget = view.findViewById(R.id.available_for_view);
        availableForOptionWidget.hideIcon();
        availableForOptionWidget.setTitleText(R.string.common_available_for);
        availableForOptionWidget.setValueText(R.string.common_everyone);
        availableForOptionWidget.setChevronDown();
        // Group events have no audience choice, so the row is hidden and showAvailableForPicker
        // also returns early.
        availableForOptionWidget.setVisibility(isGroupEvent() ? View.GONE : View.VISIBLE);
        availableForOptionWidget.setOnClickListener(v -> showAvailableForPicker());

        groupsOptionWidget = view.findViewById(R.id.groups_view);
        groupsOptionWidget.hideIcon();
        groupsOptionWidget.setTitleText(R.string.common_groups);
        groupsOptionWidget.setOnClickListener(v -> showGroupPicker());
        // Stays hidden until didUpdateSelectedGroups finds at least one selected group.
        groupsOptionWidget.setVisibility(View.GONE);

        anonymousOptionWidget = view.findViewById(R.id.anonymous_view);
        anonymousOptionWidget.setTitleText(R.string.events_other_members_visible_for);
        anonymousOptionWidget.hideIcon();
        anonymousOptionWidget.setOnClickListener(v -> showMembersVisibleForPicker());
        // The label itself holds the anonymous choice: setRegistrationResult and
        // showMembersVisibleForPicker both compare it against the localized "admins and
        // organisers" string.
        anonymousOptionWidget.setValueText(getString(registration.isAnonymous() ? R.string.common_admins_and_organisers : R.string.common_everyone));

        registrableSuperiorSwitchView = view.findViewById(R.id.registrable_by_superior_switch);
        registrableSuperiorSwitchView.setTitle(R.string.events_register_family_members_switch);
        registrableSuperiorSwitchView.setInfoText(getString(R.string.events_register_family_members_info));
        registrableSuperiorSwitchView.setChecked(registration.isRegistrableBySuperior());
        registrableSuperiorSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Dummy listener
        });
        // This visibility rule must match the one in setRegistrationResult, which saves the switch
        // only under the same app types.
        if (Util.isAppType(getContext(), "CHURCH") || Util.isAppTypeAllUnited(getContext())) {
            registrableSuperiorSwitchView.setVisibility(View.VISIBLE);
        } else {
            registrableSuperiorSwitchView.setVisibility(View.GONE);
        }

        presenceOptionsContainer = view.findViewById(R.id.presence_options_container);
        // Follows the type in the same way as the details container above and the enable switch's
        // listener.
        presenceOptionsContainer.setVisibility(registration.getType().equals("APP") ? View.VISIBLE : View.GONE);
        presentOptionSwitch = view.findViewById(R.id.present_option_switch);
        presentOptionSwitch.setTitle(R.string.event_present);
        presentOptionSwitch.setChecked(registration.isCategoryPresent());
        presentOptionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> presentOptionEditTextWidget.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        presentOptionEditTextWidget = view.findViewById(R.id.present_option_edit_text_view);
        presentOptionEditTextWidget.setIconText(R.string.fa_user_friends);
        presentOptionEditTextWidget.setSingleLine();
        presentOptionEditTextWidget.setInputType(InputType.TYPE_CLASS_NUMBER);
        presentOptionEditTextWidget.setHint(R.string.common_maximum_number);
        // A maximum is shown only when the limited flag is set; otherwise the field stays empty,
        // which setRegistrationResult reads back as unlimited.
        if (registration.isCategoryPresentLimited()) {
            presentOptionEditTextWidget.setText(String.valueOf(registration.getCategoryPresentMax()));
        }
        presentOptionEditTextWidget.setVisibility(registration.isCategoryPresent() ? View.VISIBLE : View.GONE);
        absentOptionSwitch = view.findViewById(R.id.absent_option_switch);
        absentOptionSwitch.setTitle(R.string.event_absent);
        absentOptionSwitch.setChecked(registration.isCategoryAbsent());
        absentOptionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> absentOptionEditTextWidget.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        absentOptionEditTextWidget = view.findViewById(R.id.absent_option_edit_text_view);
        absentOptionEditTextWidget.setIconText(R.string.fa_user_friends);
        absentOptionEditTextWidget.setSingleLine();
        absentOptionEditTextWidget.setInputType(InputType.TYPE_CLASS_NUMBER);
        absentOptionEditTextWidget.setHint(R.string.common_maximum_number);
        if (registration.isCategoryAbsentLimited()) {
            absentOptionEditTextWidget.setText(String.valueOf(registration.getCategoryAbsentMax()));
        }
        absentOptionEditTextWidget.setVisibility(registration.isCategoryAbsent() ? View.VISIBLE : View.GONE);

        maybeOptionSwitch = view.findViewById(R.id.maybe_option_switch);
        maybeOptionSwitch.setTitle(R.string.event_maybe);
        maybeOptionSwitch.setChecked(registration.isCategoryMaybe());
        maybeOptionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            maybeOptionEditTextWidget.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            maybeOptionDescriptionTextView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        maybeOptionEditTextWidget = view.findViewById(R.id.maybe_option_edit_text_view);
        maybeOptionEditTextWidget.setIconText(R.string.fa_user_friends);
        maybeOptionEditTextWidget.setSingleLine();
        maybeOptionEditTextWidget.setInputType(InputType.TYPE_CLASS_NUMBER);
        maybeOptionEditTextWidget.setHint(R.string.common_maximum_number);
        if (registration.isCategoryMaybeLimited()) {
            maybeOptionEditTextWidget.setText(String.valueOf(registration.getCategoryMaybeMax()));
        }
        maybeOptionEditTextWidget.setVisibility(registration.isCategoryMaybe() ? View.VISIBLE : View.GONE);
        maybeOptionDescriptionTextView = view.findViewById(R.id.maybe_option_description_text_view);
        maybeOptionDescriptionTextView.setVisibility(registration.isCategoryMaybe() ? View.VISIBLE : View.GONE);

    }

    /**
     * The right button saves and closes through setRegistrationResult; the left button closes
     * without sending any result, so edits are dropped.
     */
    private void setupToolbar(View view) {
        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.events_presence);
        toolbar.setRightOnClickListener(v -> setRegistrationResult());
        toolbar.setRightText(R.string.common_done);
        toolbar.setLeftOnClickListener(v -> dismiss());
    }

    /**
     * A new registration starts disabled, open from any time until the event starts, visible to
     * everyone, with all three presence options on.
     */
    private void setupDefaultRegistration() {
        registration.setType("NONE");
        registration.setBeginDate(null);
        // Setting the end to exactly the event start makes updateRegistrationPeriodLabels show the
        // "until start" label instead of a date.
        registration.setEndDate(eventBeginDate.toDate());
        registration.setAnonymous(false);
        registration.setCategoryPresent(true);
        registration.setCategoryAbsent(true);
        registration.setCategoryMaybe(true);
    }

    @Override
    public void onDismiss(boolean isBeginDate, DateTime selectedDate) {
        if (isBeginDate) {
            registration.setBeginDate(selectedDate == null ? null : selectedDate.toDate());
        } else {
            registration.setEndDate(selectedDate.toDate());
        }
        updateRegistrationPeriodLabels();
    }

    /**
     * A null begin date shows "always"; an end date equal to the event start shows "until start";
     * any other date shows a medium-date, short-time text plus its distance from the start.
     */
    private void updateRegistrationPeriodLabels() {
        if (registration.getBeginDate() == null) {
            beginDateOptionWidget.setValueText(R.string.common_always);
            beginDateOptionWidget.setSecondaryValueText(null);
        } else {
            DateTime beginDate = new DateTime(registration.getBeginDate());
            beginDateOptionWidget.setValueText(DateTimeFormat.forStyle("MS").print(beginDate));
            beginDateOptionWidget.setSecondaryValueText(getSecondaryValue(beginDate));
        }
        DateTime endDate = new DateTime(registration.getEndDate());
        // Joda DateTime equality also compares the chronology and zone, so the match holds when
        // both values were built in the same default zone.
        if (endDate.equals(eventBeginDate)) {
            endDateOptionWidget.setValueText(R.string.events_until_start);
            endDateOptionWidget.setSecondaryValueText(null);
        } else {
            endDateOptionWidget.setValueText(DateTimeFormat.forStyle("MS").print(endDate));
            endDateOptionWidget.setSecondaryValueText(getSecondaryValue(endDate));
        }
    }

    /**
     * Builds the human-readable gap between a date and the event start; the sign of the gap picks
     * "before start" or "after start".
     */
    private String getSecondaryValue(DateTime dateTime) {
        // Positive when dateTime is earlier than the event start, negative when later;
        // getStandardMinutes drops seconds, truncating toward zero.
        Duration duration = new Duration(dateTime, eventBeginDate);

        long minutes = duration.getStandardMinutes();
        long days = 0;
        long hours = 0;

        minutes = Math.abs(minutes);

        // Peels whole days first, then hours, leaving minutes below 60. For a gap of 1590 minutes:
        // 1590 becomes 150 with days 1, then 90 and 30 with hours 2, so days 1, hours 2, minutes
        // 30.
        while (minutes >= 60) {
            if (minutes >= 1440) {
                minutes -= 1440;
                days++;
            } else {
                minutes -= 60;
                hours++;
            }
        }

        String secondaryString = "";

        if (days > 0) {
            secondaryString += days == 1 ? getString(R.string.common_day_single) : getString(R.string.common_days_many, String.valueOf(days));
        }

        // Separator rules: with days and hours and minutes, a comma goes between days and hours
        // and "and" before minutes ("1 day, 2 hours and 30 minutes"); with days and hours only,
        // "and" goes between them ("1 day and 2 hours").
        if (hours > 0) {
            if (days > 0 && minutes > 0) {
                secondaryString += ", ";
            } else if (days > 0 && minutes == 0) {
                secondaryString += " " + getString(R.string.common_and) + " ";
            }
            secondaryString += hours == 1 ? getString(R.string.common_hour_single) : getString(R.string.common_hours_many, String.valueOf(hours));
        }

        if (minutes > 0) {
            // With days but no hours, "and" joins days and minutes directly, e.g. "1 day and 30
            // minutes".
            if (days > 0 || hours > 0) {
                secondaryString += " " + getString(R.string.common_and) + " ";
            }
            secondaryString += minutes == 1 ? getString(R.string.common_minute_single) : getString(R.string.common_minutes_many, String.valueOf(minutes));
        }

        // A gap under one minute leaves every part at zero, so "0 minutes" is shown instead of an
        // empty string.
        if (secondaryString.equals("")) {
            secondaryString = getString(R.string.common_minutes_many, String.valueOf(0));
        }

        // Exactly zero minutes counts as not before the start, so it gets the "after start"
        // suffix.
        boolean beforeStart = duration.getStandardMinutes() > 0;

        secondaryString += " " + getString(beforeStart ? R.string.events_before_start : R.string.events_after_start);

        return secondaryString;
    }

    /**
     * When disabled, only the type is set to "NONE" and the other settings are kept as they were;
     * when enabled, it validates first and returns without saving or closing if a check fails.
     */
    private void setRegistrationResult() {
        if (registrationEnabledSwitch.isChecked()) {
            // Checks the order only when both bounds are set; an end equal to the begin date
            // passes.
            if (registration.getBeginDate() != null && registration.getEndDate() != null && new DateTime(registration.getEndDate()).isBefore(new DateTime(registration.getBeginDate()))) {
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.events_begin_date_error);
                return;
            }

            // At least one presence option must stay enabled.
            if (!presentOptionSwitch.isChecked() && !absentOptionSwitch.isChecked() && !maybeOptionSwitch.isChecked()) {
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.events_presence_options_none_error);
                return;
            }

            registration.setType("APP");
            // Derived from the label text; see where the anonymous widget is set up.
            registration.setAnonymous(anonymousOptionWidget.getValueText().equalsIgnoreCase(getString(R.string.common_admins_and_organisers)));
            if (Util.isAppType(getContext(), "CHURCH") || Util.isAppTypeAllUnited(getContext())) {
                registration.setRegistrableBySuperior(registrableSuperiorSwitchView.isChecked());
            }

            registration.setCategoryPresent(presentOptionSwitch.isChecked());
            // An empty field, or a number of 0 or less, turns the limit off but leaves the earlier
            // maximum in place. For example, "25" saves a limit of 25, and "0" saves no limit.
            if (presentOptionEditTextWidget.getText() != null && !presentOptionEditTextWidget.getText().toString().isEmpty() && Integer.parseInt(presentOptionEditTextWidget.getText().toString()) > 0) {
                registration.setCategoryPresentLimited(true);
                registration.setCategoryPresentMax(Integer.parseInt(presentOptionEditTextWidget.getText().toString()));
            } else {
                registration.setCategoryPresentLimited(false);
            }

            registration.setCategoryAbsent(absentOptionSwitch.isChecked());
            if (absentOptionEditTextWidget.getText() != null && !absentOptionEditTextWidget.getText().toString().isEmpty() && Integer.parseInt(absentOptionEditTextWidget.getText().toString()) > 0) {
                registration.setCategoryAbsentLimited(true);
                registration.setCategoryAbsentMax(Integer.parseInt(absentOptionEditTextWidget.getText().toString()));
            } else {
                registration.setCategoryAbsentLimited(false);
            }

            registration.setCategoryMaybe(maybeOptionSwitch.isChecked());
            if (maybeOptionEditTextWidget.getText() != null && !maybeOptionEditTextWidget.getText().toString().isEmpty() && Integer.parseInt(maybeOptionEditTextWidget.getText().toString()) > 0) {
                registration.setCategoryMaybeLimited(true);
                registration.setCategoryMaybeMax(Integer.parseInt(maybeOptionEditTextWidget.getText().toString()));
            } else {
                registration.setCategoryMaybeLimited(false);
            }
        } else {
            registration.setType("NONE");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("registration", registration);
        // The result goes to the parent fragment manager, the same one used to show the date
        // sheets; a listener registered there for "event_registration" receives the edited
        // registration.
        getParentFragmentManager().setFragmentResult("event_registration", bundle);
        dismiss();
    }

    /**
     * Offers two options, and index 1 means anonymous; the choice only changes the label, which is
     * read again on save.
     */
    private void showMembersVisibleForPicker() {
        List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
        options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_everyone), null, null));
        options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_admins_and_organisers), null, null));

        DialogOptionPicker dialogOptionPicker = new DialogOptionPicker(requireContext(), options);
        dialogOptionPicker.setTitle(R.string.events_reported_presence_title);

        // The preselected row comes from the current label, so reopening the picker shows the last
        // choice.
        dialogOptionPicker.setSelectedIndex(anonymousOptionWidget.getValueText().equalsIgnoreCase(getString(R.string.common_admins_and_organisers)) ? 1 : 0);
        dialogOptionPicker.setOnSelectListener(index -> {
            if (index == 0) {
                anonymousOptionWidget.setValueText(getString(R.string.common_everyone));
            } else {
                anonymousOptionWidget.setValueText(getString(R.string.common_admins_and_organisers));
            }
        });
        dialogOptionPicker.show();
    }

    /**
     * Choosing "everyone" clears the group ids and the cached group objects; choosing groups makes
     * sure the id list exists and opens the group picker.
     */
    private void showAvailableForPicker() {
        if (isGroupEvent()) {
            return;
        }

        List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
        options.add(new DialogOptionPicker.PickerOption(getString(R.string.common_everyone), null, null));
        options.add(new DialogOptionPicker.PickerOption(getString(R.string.user_memberships_profile_specified_groups_title), null, null));

        DialogOptionPicker dialogOptionPicker = new DialogOptionPicker(requireContext(), options);
        dialogOptionPicker.setTitle(R.string.common_available_for);
        dialogOptionPicker.setSubtitle(R.string.events_presence_who);

        dialogOptionPicker.setSelectedIndex((registration.getGroups() != null && !registration.getGroups().isEmpty()) ? 1 : 0);
        dialogOptionPicker.setOnSelectListener(index -> {
            if (index == 0) {
                registration.setGroups(null);
                selectedRegistrationGroups = null;
            } else {
                if (registration.getGroups() == null) {
                    // An empty, non-null list makes later checks see no groups yet, so the picker
                    // opens with nothing preselected.
                    registration.setGroups(new ArrayList<>());
                }
                showGroupPicker();
            }
            // Runs right after the choice, before any group picker result; when no groups are
            // cached yet, the label stays on "everyone" until didSelectGroups updates it.
            didUpdateSelectedGroups();
        });
        dialogOptionPicker.show();
    }

    /**
     * Preselects the ids already stored in the registration. The picker is shown on the child
     * fragment manager and reports back through didSelectGroups.
     */
    private void showGroupPicker() {
        SelectGroupsFragment selectGroupsFragment = SelectGroupsFragment.newInstance();
        selectGroupsFragment.setCallback(this);
        if (registration.getGroups() != null && !registration.getGroups().isEmpty()) {
            List<String> selectedIds = new ArrayList<>();
            for (KeyId group : registration.getGroups()) {
                selectedIds.add(group.get_id());
            }
            selectGroupsFragment.setSelectedGroupIds(selectedIds);
        }
        selectGroupsFragment.show(getChildFragmentManager(), "SELECT_GROUPS");
    }

    /**
     * Refreshes the two group widgets from the cached group objects and always hides the loading
     * overlay, which ends the load started in loadAppGroups.
     */
    private void didUpdateSelectedGroups() {
        if (selectedRegistrationGroups == null || selectedRegistrationGroups.isEmpty()) {
            availableForOptionWidget.setValueText(R.string.common_everyone);
            groupsOptionWidget.setVisibility(View.GONE);
        } else {
            availableForOptionWidget.setValueText(R.string.user_memberships_profile_specified_groups_title);

            groupsOptionWidget.setVisibility(View.VISIBLE);

            // Shows the first name plus a count of the others; with three groups the label reads
            // as the first group's name followed by " +2".
            String firstGroupName = selectedRegistrationGroups.get(0).name;
            if (selectedRegistrationGroups.size() > 1) {
                firstGroupName += " +" + (selectedRegistrationGroups.size() - 1);
            }
            groupsOptionWidget.setValueText(firstGroupName);
        }
        loadingAnimationViewGroup.setVisibility(View.GONE);
    }

    /**
     * Fetches all app groups to get display objects for the ids already in the registration, and
     * keeps the loading overlay visible until the response is handled.
     */
    public void loadAppGroups() {
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);

        VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
            @Override
            public void onResponse(AppendedGroup... responseItems) {
                selectedRegistrationGroups = new ArrayList<>();

                // Keeps each returned group whose id matches a stored id, ignoring case; stored
                // ids with no matching group are left out of the labels but stay in the
                // registration.
                for (AppendedGroup item : responseItems) {
                    for (KeyId keyId : registration.getGroups()) {
                        if (keyId.get_id().equalsIgnoreCase(item._id)) {
                            selectedRegistrationGroups.add(item);
                        }
                    }
                }

                didUpdateSelectedGroups();
            }
        };

        new VolleyFeedLoader(listener, getContext()).getAppGroups();
    }

    @Override
    public void didSelectGroups(List<AppendedGroup> groups) {
        List<KeyId> keyIds = new ArrayList<>();
        if (groups != null) {
            for (AppendedGroup group : groups) {
                KeyId keyId = new KeyId();
                keyId.set_id(group._id);
                keyIds.add(keyId);
            }
        }
        registration.setGroups(keyIds);
        selectedRegistrationGroups = groups;
        didUpdateSelectedGroups();
    }

    /**
     * Decided only by whether a group was passed to newInstance; it hides the audience choice and
     * skips loading group names.
     */
    private boolean isGroupEvent() {
        return interactiveGroup != null;
    }
}
