/*
 * Creates a new calendar event, edits an existing one, or creates a copy of one, depending on the
 * arguments that newInstance stores in the bundle. onViewCreated reads those arguments and wires
 * every input widget to fields holding the dates, repeat rule, page, image, registration and
 * attachments. When an event was passed, applyOldEvent pre-fills those fields from it. Saving
 * always runs one chain: validation, attachment upload, optional image upload, then imageUploaded
 * builds an EventPostInput that is either posted as a new event or patched onto the edited one.
 * The network listeners either notify the callback and dismiss the sheet, or hide the loading
 * overlay and re-enable the toolbar so the user can try again.
 */
package nl.alvinor.socie.module.events.sheets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.MessageFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.common.base.Enums;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.dialog.DialogOptionPicker.PickerOption;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;
import nl.alvinor.socie.module.attachments.BottomSheetAddAttachment;
import nl.alvinor.socie.module.attachments.repositories.AttachmentRepository;
import nl.alvinor.socie.module.attachments.viewmodels.AttachmentViewModel;
import nl.alvinor.socie.module.events.interfaces.CreateEditEventCallback;
import nl.alvinor.socie.module.events.models.EventPatchInput;
import nl.alvinor.socie.module.events.models.EventPostInput;
import nl.alvinor.socie.module.events.models.EventRepeatType;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.DateTimePickerView;
import nl.alvinor.socie.widget.button.option.AdminOptionWidget;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.text.AdminEditTextWidget;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.internal.StringUtil;

public class BottomSheetCreateEditEvent extends AbstractBottomSheetFullScreen {

    /**
     * Module the event belongs to. It is used to look up the pages offered in the page picker, as
     * the first argument of postEvent, and in the navigation arguments after a successful post.
     */
    private String moduleId;
    /**
     * Non-null only when the sheet was opened for a group. isGroupEvent depends on this field
     * alone, and that switches posting to the group id, skips the page picker and controls the
     * timeline switch.
     */
    private GroupResponse group;
    /**
     * Event passed in for editing or copying; together with isCopy it decides between isEdit and
     * isDuplicate. Null means a blank new event.
     */
    private Event editEvent;

    /**
     * Pages of the module, filled only when creating or copying outside a group. Their order is
     * the order of the picker options, so a picker index maps straight into this list.
     */
    private List<Page> pages = new ArrayList<>();
    /**
     * Page a new event is posted to. It defaults to the first entry of pages and can change
     * through the page picker or, for copies, through updatePageWithOldEvent.
     */
    private Page selectedPage;

    private boolean isCopy;
    /**
     * Drives the visibility of the time rows and the midnight and end-of-day rounding that
     * imageUploaded applies at save time.
     */
    private boolean isAllDayEvent = false;

    /**
     * Default start is the current whole hour plus two. Opened at 09:37, it becomes 09:00, then
     * 11:00:00.000; the end below uses plus three, giving 12:00 and a default length of one hour.
     */
    private DateTime beginDateTime = new DateTime().withMinuteOfHour(0).plusHours(2)
            .withSecondOfMinute(0).withMillisOfSecond(0);
    private DateTime endDateTime = new DateTime().withMinuteOfHour(0).plusHours(3)
            .withSecondOfMinute(0).withMillisOfSecond(0);

    private EventRepeatType repeatType = EventRepeatType.NO_REPEAT;
    /**
     * Placeholder end of the recurrence, six months from now. didChangeRepeatType replaces it with
     * the repeat type's default end date before it is shown.
     */
    private DateTime repeatDateTime = new DateTime().plusMonths(6);

    /**
     * Registration settings. They are replaced by results from the registration sheet and copied
     * from the edited event. Type "APP" shows as enabled, "URL" locks the row, and null or "NONE"
     * is treated as no registration when the sheet is reopened.
     */
    private Event.Registration registration;

    /**
     * Attachments picked in the attachment sheet or taken from the edited event. The field stays
     * null until one of those sets it, and the whole list goes through uploadAttachment before the
     * event is saved.
     */
    private List<Attachment> attachments;

    private AttachmentViewModel attachmentViewModel;

    private CreateEditEventCallback callback;

    private BottomSheetToolbar toolbar;
    private EditText nameEditText;
    private VisibleProfileDataView allDayEventSwitch;
    private DateTimePickerView beginDatePickerView;
    private DateTimePickerView endDatePickerView;
    private View repeatGoneSpacerView;
    private AdminOptionWidget repeatOptionView;
    private DateTimePickerView repeatDatePickerView;
    private AdminOptionWidget pageOptionView;
    private View imageOptionView;
    private SimpleDraweeView imageView;
    private AdminEditTextWidget locationEditTextView;
    private AdminEditTextWidget descriptionEditTextView;
    private AdminEditTextWidget websiteEditTextView;
    private AdminOptionWidget registerOptionView;
    private AdminOptionWidget attachmentsOptionView;
    private VisibleProfileDataView postOnTimelineSwitch;
    private View loadingAnimationViewGroup;

    /**
     * Holds either a Uri for a freshly picked local image that still has to be uploaded, or a
     * KeyId for an image already stored on the server. Null means no image. uploadImage swaps a
     * Uri for a KeyId, so only KeyId values end up in EventPostInput.images.
     */
    private Object selectedImage;

    /**
     * Load fragment for editing event. Pass event via event as bundle.
     */
    public static BottomSheetCreateEditEvent newInstance(String moduleId, Event event, GroupResponse group) {
        // Plain edit mode: the copy flag is false, so a non-null event opens the edit screen.
        return newInstance(moduleId, event, group, false);
    }

    /**
     * Load fragment for an event. With event and copy false it will be an edit fragment. With
     * event and copy true it will be a copy fragment. To use the fragment for creation, pass
     * no event.
     */
    public static BottomSheetCreateEditEvent newInstance(String moduleId, Event event, GroupResponse group, boolean copy) {
        // These keys must match the ones read back in onViewCreated.
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        if (event != null) {
            args.putSerializable("editEvent", event);
        }

        if (group != null) {
            args.putSerializable("group", group);
        }

        // The flag matters only together with an event, because isEdit and isDuplicate both
        // require editEvent to be non-null.
        args.putBoolean("isCopy", copy);

        BottomSheetCreateEditEvent fragment = new BottomSheetCreateEditEvent();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration sheet is shown on the same parent fragment manager. A result posted
        // there under "event_registration" replaces registration and refreshes the register row's
        // label. The listener is registered in onCreate, so it is in place before the sheet can be
        // opened.
        getParentFragmentManager().setFragmentResultListener("event_registration", this, (requestKey, result) -> {
            registration = (Event.Registration) result.getSerializable("registration");
            didUpdateRegistration();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.create_edit_event_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read first because setupToolbar and every later isEdit and isGroupEvent
        // check depend on editEvent, group and isCopy.
        moduleId = requireArguments().getString("module_id");
        editEvent = (Event) requireArguments().getSerializable("editEvent");
        group = (GroupResponse) requireArguments().getSerializable("group");
        isCopy = requireArguments().getBoolean("isCopy");

        setupToolbar(view);

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
        loadingAnimationViewGroup.setVisibility(View.GONE);

        nameEditText = view.findViewById(R.id.event_name_edit_text);

        allDayEventSwitch = view.findViewById(R.id.event_all_day_switch);
        allDayEventSwitch.setIconText(R.string.fa_clock);
        allDayEventSwitch.setIconTextColor(getResources().getColor(R.color.txtSecondary));
        allDayEventSwitch.setIconTypeface(ResourcesCompat.getFont(requireContext(), R.font.fontawesome_regular));
        allDayEventSwitch.setTitle(R.string.events_all_day);
        // Only the visibility of the time rows changes here. The stored times are kept, and the
        // all-day rounding happens at save time in imageUploaded.
        allDayEventSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isAllDayEvent = isChecked;
            if (isChecked) {
                beginDatePickerView.timeLayout.setVisibility(View.GONE);
                endDatePickerView.timeLayout.setVisibility(View.GONE);
            } else {
                beginDatePickerView.timeLayout.setVisibility(View.VISIBLE);
                endDatePickerView.timeLayout.setVisibility(View.VISIBLE);
            }
        });

        beginDatePickerView = view.findViewById(R.id.begin_date_picker_view);
        beginDatePickerView.setTitle(R.string.events_from);
        // Labels start from the default dates; applyOldEvent overwrites them for edits and copies.
        beginDatePickerView.dateTextView.setText(beginDateTime.toString(DateTimeFormat.mediumDate()));
        beginDatePickerView.timeTextView.setText(beginDateTime.toString(DateTimeFormat.shortTime()));
        setupBeginDatePicker();

        endDatePickerView = view.findViewById(R.id.end_date_picker_view);
        endDatePickerView.setTitle(R.string.events_to);
        endDatePickerView.dateTextView.setText(endDateTime.toString(DateTimeFormat.mediumDate()));
        endDatePickerView.timeTextView.setText(endDateTime.toString(DateTimeFormat.shortTime()));
        setupEndDatePicker();

        repeatGoneSpacerView = view.findViewById(R.id.repeat_gone_spacer_view);
        repeatGoneSpacerView.setVisibility(View.GONE);

        repeatOptionView = view.findViewById(R.id.repeat_option_view);
        repeatOptionView.setIconText(R.string.fa_repeat);
        repeatOptionView.setTitleText(R.string.events_repeat);
        repeatOptionView.setInfoText(getString(Util.getEventString(getContext(),R.string.events_repeat_info,R.string.events_repeat_info_scipio)));
        repeatOptionView.setChevronDown();
        repeatOptionView.setOnClickListener(v -> showRepeatPicker());

        repeatDatePickerView = view.findViewById(R.id.repeat_date_picker_view);
        repeatDatePickerView.setTitle(R.string.events_recurrence_ends_desc);
        repeatDatePickerView.timeLayout.setVisibility(View.GONE);

        // Runs before the picker listener is attached to sync the repeat row with the initial
        // NO_REPEAT, which hides the repeat end picker.
        didChangeRepeatType();
        setupRepeatDatePicker();

        // Setup page picker
        pageOptionView = view.findViewById(R.id.page_option_view);
        pageOptionView.setVisibility(View.GONE);

        // A page can be chosen only for non-group creation or copying. Edits keep the page stored
        // on the event, which performEventPatch reads from editEvent.
        if (!isGroupEvent() && !this.isEdit() && moduleId != null) {
            Module module = DataController.getInstance().getModule(moduleId);

            if (module != null) {
                // Pages that DataController cannot find are skipped, so pages can be shorter than
                // the module's page list.
                for (KeyId keyId : module.getPages()) {
                    Page page = DataController.getInstance().getPage(keyId.get_id());
                    if (page != null) pages.add(page);
                }
            }

            if (!pages.isEmpty()) {
                if (selectedPage == null) selectedPage = pages.get(0);

                // With exactly one page the row stays hidden and that page is used without asking.
                if (pages.size() > 1) {
                    pageOptionView.setVisibility(View.VISIBLE);
                    pageOptionView.setIconText(R.string.fa_calendar);
                    pageOptionView.setTitleText(R.string.common_calendar);
                    pageOptionView.setValueText(selectedPage.getName());
                    pageOptionView.showPageColor(selectedPage.getColor());
                    pageOptionView.setChevronDown();
                    pageOptionView.setOnClickListener(v -> showPagePicker());
                }
            }
        }

        imageOptionView = view.findViewById(R.id.image_option_view);
        imageOptionView.setOnClickListener(v -> didSelectImage());
        imageView = view.findViewById(R.id.image_view);

        locationEditTextView = view.findViewById(R.id.location_edit_text_view);
        locationEditTextView.setIconText(R.string.fa_map_marker);
        locationEditTextView.setSingleLine();
        locationEditTextView.setHint(R.string.common_location);

        descriptionEditTextView = view.findViewById(R.id.description_edit_text_view);
        descriptionEditTextView.setIconText(R.string.fa_align_left);
        descriptionEditTextView.setHint(R.string.common_description);
        descriptionEditTextView.setMultiLine();

        websiteEditTextView = view.findViewById(R.id.website_edit_text_view);
        websiteEditTextView.setIconText(R.string.fa_globe);
        websiteEditTextView.setSingleLine();
        websiteEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        websiteEditTextView.setHint(R.string.common_website);
        websiteEditTextView.setInfoText(getString(Util.getEventString(getContext(),R.string.events_website_info,R.string.events_website_info_scipio)));

        registerOptionView = view.findViewById(R.id.register_option_view);
        registerOptionView.setIconText(R.string.fa_user_check);
        registerOptionView.setTitleText(R.string.events_report_presence);
        registerOptionView.setValueText(R.string.common_disabled);
        registerOptionView.setChevronRight();
        registerOptionView.setOnClickListener(v -> showEventRegistrationBottomSheet());

        attachmentsOptionView = view.findViewById(R.id.attachment_option_view);
        attachmentsOptionView.setIconText(R.string.fa_paperclip);
        attachmentsOptionView.setTitleText(R.string.common_attachments);
        attachmentsOptionView.setChevronRight();
        attachmentsOptionView.setOnClickListener(this::showAttachmentBottomSheet);

        postOnTimelineSwitch = view.findViewById(R.id.post_on_timeline_switch);
        postOnTimelineSwitch.setIconText(R.string.fa_pager);
        postOnTimelineSwitch.setIconTextColor(getResources().getColor(R.color.txtSecondary));
        postOnTimelineSwitch.setIconTypeface(ResourcesCompat.getFont(requireContext(), R.font.fontawesome_regular));
        postOnTimelineSwitch.setTitle(R.string.common_post_message_timeline);
        postOnTimelineSwitch.setInfoText(getString(Util.getEventString(getContext(),R.string.events_post_timeline_info,R.string.events_post_timeline_info_scipio)));
        postOnTimelineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {});
        // The timeline switch is on by default and visible only when creating or copying inside a
        // group. imageUploaded sends its state for group events only.
        postOnTimelineSwitch.setChecked(isGroupEvent() && !isEdit());
        postOnTimelineSwitch.setVisibility(isGroupEvent() && !isEdit() ? View.VISIBLE : View.GONE);

        attachmentViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(
                AttachmentViewModel.class, AttachmentRepository.class);

        // Edits and copies are pre-filled from the event; only a blank new event focuses the name
        // field and opens the keyboard.
        if (this.isEdit() || this.isDuplicate()) {
            applyOldEvent();
        } else {
            TextViewHelper.showKeyboard(nameEditText);
        }
    }

    /**
     * Set callback for interaction.
     */
    public void setCallback(CreateEditEventCallback callback) {
        // The callback is notified only after a successful post (didAddEvent) or patch
        // (didUpdateEvent). If none is set, those notifications are skipped.
        this.callback = callback;
    }

    /**
     * Setup toolbar.
     */
    private void setupToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);

        // Copies count as new here: they get the "new" title and the add button, and they call
        // addEvent, which posts a new event.
        if (isEdit()) {
            toolbar.setTitleText(Util.getEventString(getContext(), R.string.events_title_edit, R.string.events_title_edit_scipio));
        } else {
            toolbar.setTitleText(Util.getEventString(getContext(), R.string.events_title_new, R.string.events_title_new_scipio));
        }

        toolbar.setRightOnClickListener(v -> {
            if (isEdit()) {
                checkUpdateEvent();
            } else {
                addEvent();
            }
        });

        toolbar.setRightText(isEdit() ? R.string.common_save : R.string.common_add);
        toolbar.setLeftOnClickListener(v -> checkShouldDismiss());
    }

    /**
     * Asks for confirmation before dismissing when editing or when input was entered.
     */
    private void checkShouldDismiss() {
        // Edits always ask for confirmation. Creation and copies ask only when a text field holds
        // non-blank text or the registration type is "APP"; otherwise the sheet closes at once.
        if (isEdit()) {
            showCancelConfirmSheet();
        } else {
            if (!StringUtil.isBlank(nameEditText.getText().toString())
                    || !StringUtil.isBlank(locationEditTextView.getText().toString())
                    || !StringUtil.isBlank(descriptionEditTextView.getText().toString())
                    || !StringUtil.isBlank(websiteEditTextView.getText().toString())
                    || (registration != null && Objects.equals(registration.getType(), "APP"))) {
                showCancelConfirmSheet();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Show remove confirmation bottomsheet
     */
    private void showCancelConfirmSheet() {
        BottomSheetOption removeOption = new BottomSheetOption();
        removeOption.setIcon(getString(R.string.fa_trash_alt));
        // The label reads discard changes for edits and remove otherwise. Confirming dismisses
        // this sheet, and the unsaved input is lost.
        removeOption.setLabel(getString(isEdit() ? R.string.common_discard_changes : R.string.common_remove));
        removeOption.setIconTextColor(getResources().getColor(R.color.txtRed));
        removeOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
        removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

        List<BottomSheetOption> list = new ArrayList<>();
        list.add(removeOption);

        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());
        bottomSheet.setBottomSheetOptions(list);
        bottomSheet.setCloseButtonText(getString(R.string.common_cancel));
        bottomSheet.show();

        // Closes the confirmation sheet first, then this sheet.
        removeOption.setOnClickListener(v -> {
            bottomSheet.dismiss();
            dismiss();
        });
    }

    /**
     * Setup begin date picker.
     */
    private void setupBeginDatePicker() {
        // Setup date
        beginDatePickerView.dateLayout.setOnClickListener(v -> {
            // DatePickerDialog months are zero-based and Joda months one-based, hence the +1 here
            // and the -1 when opening the dialog. The time of day is kept.
            DatePickerDialog.OnDateSetListener dialogCallback = (view1, year, monthOfYear, dayOfMonth) -> {
                DateTime oldBeginDateTime = beginDateTime;
                beginDateTime = beginDateTime
                        .withYear(year)
                        .withMonthOfYear(monthOfYear + 1)
                        .withDayOfMonth(dayOfMonth);

                // The old begin is passed so the end moves by the same amount and the event keeps
                // its length.
                updateEndDateTime(oldBeginDateTime);

                beginDatePickerView.dateTextView.setText(beginDateTime.toString(DateTimeFormat.mediumDate()));
            };

            LocalDate localDate = beginDateTime.toLocalDate();
            DatePickerDialog dateDialog = new DatePickerDialog(getContext(), R.style.Redesign2020_DatePickerDialogTheme,
                    dialogCallback, localDate.getYear(), localDate.getMonthOfYear() - 1, localDate.getDayOfMonth());
            // Selectable dates run from one year before now to ten years after now; the end and
            // repeat pickers use the same range.
            dateDialog.getDatePicker().setMinDate(new DateTime().minusYears(1).getMillis());
            dateDialog.getDatePicker().setMaxDate(new DateTime().plusYears(10).getMillis());
            dateDialog.show();
        });

        // Setup time
        beginDatePickerView.timeLayout.setOnClickListener(v -> {
            TimePickerDialog.OnTimeSetListener dialogCallback = (view12, hourOfDay, minute) -> {
                DateTime oldBeginDateTime = beginDateTime;
                // Seconds and milliseconds are left as they are; imageUploaded zeroes them before
                // sending.
                beginDateTime = beginDateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute);

                updateEndDateTime(oldBeginDateTime);

                beginDatePickerView.timeTextView.setText(beginDateTime.toString(DateTimeFormat.shortTime()));
            };

            LocalTime localTime = beginDateTime.toLocalTime();
            TimePickerDialog timeDialog = new TimePickerDialog(getContext(),
                    R.style.Redesign2020_DatePickerDialogTheme, dialogCallback,
                    localTime.getHourOfDay(), localTime.getMinuteOfHour(),
                    DateFormat.is24HourFormat(getContext()));
            timeDialog.show();
        });
    }

    /**
     * Moves the end by the same amount as the begin, using the duration measured from the old
     * begin. Example: begin 10:00, end 11:30, begin changed to 13:00; the duration is 1h30, so the
     * end becomes 14:30. An event that ran past midnight still ends on the following day.
     */
    private void updateEndDateTime(DateTime oldBeginDateTime) {
        // End time will be updated also with same difference
        Duration eventDuration = new Duration(oldBeginDateTime, endDateTime);
        // A scalar of 1 adds the duration once.
        endDateTime = beginDateTime.withDurationAdded(eventDuration, 1);

        endDatePickerView.dateTextView.setText(endDateTime.toString(DateTimeFormat.mediumDate()));
        endDatePickerView.timeTextView.setText(endDateTime.toString(DateTimeFormat.shortTime()));
    }

    /**
     * Setup end date picker.
     */
    private void setupEndDatePicker() {
        // Setup date
        endDatePickerView.dateLayout.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener dialogCallback = (view1, year, monthOfYear, dayOfMonth) -> {
                // Changing the end never moves the begin. An end before the begin is caught at
                // save time by addEvent or checkUpdateEvent.
                endDateTime = endDateTime
                        .withYear(year)
                        .withMonthOfYear(monthOfYear + 1)
                        .withDayOfMonth(dayOfMonth);

                endDatePickerView.dateTextView.setText(endDateTime.toString(DateTimeFormat.mediumDate()));
            };

            LocalDate localDate = endDateTime.toLocalDate();
            DatePickerDialog dateDialog = new DatePickerDialog(getContext(), R.style.Redesign2020_DatePickerDialogTheme,
                    dialogCallback, localDate.getYear(), localDate.getMonthOfYear() - 1, localDate.getDayOfMonth());
            dateDialog.getDatePicker().setMinDate(new DateTime().minusYears(1).getMillis());
            dateDialog.getDatePicker().setMaxDate(new DateTime().plusYears(10).getMillis());
            dateDialog.show();
        });

        // Setup time
        endDatePickerView.timeLayout.setOnClickListener(v -> {
            TimePickerDialog.OnTimeSetListener dialogCallback = (view12, hourOfDay, minute) -> {
                endDateTime = endDateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute);

                endDatePickerView.timeTextView.setText(endDateTime.toString(DateTimeFormat.shortTime()));
            };

            LocalTime localTime = endDateTime.toLocalTime();
            TimePickerDialog timeDialog = new TimePickerDialog(getContext(),
                    R.style.Redesign2020_DatePickerDialogTheme, dialogCallback,
                    localTime.getHourOfDay(), localTime.getMinuteOfHour(),
                    DateFormat.is24HourFormat(getContext()));
            timeDialog.show();
        });
    }

    /**
     * Setup repeat end date picker.
     */
    private void setupRepeatDatePicker() {
        // Setup date
        repeatDatePickerView.dateLayout.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener dialogCallback = (view1, year, monthOfYear, dayOfMonth) -> {
                // Only the date changes; the time of repeatDateTime is kept, and imageUploaded
                // sends it converted to UTC.
                repeatDateTime = repeatDateTime
                        .withYear(year)
                        .withMonthOfYear(monthOfYear + 1)
                        .withDayOfMonth(dayOfMonth);

                repeatDatePickerView.dateTextView.setText(repeatDateTime.toString(DateTimeFormat.mediumDate()));
            };

            LocalDate localDate = repeatDateTime.toLocalDate();
            DatePickerDialog dateDialog = new DatePickerDialog(getContext(), R.style.Redesign2020_DatePickerDialogTheme,
                    dialogCallback, localDate.getYear(), localDate.getMonthOfYear() - 1, localDate.getDayOfMonth());
            dateDialog.getDatePicker().setMinDate(new DateTime().minusYears(1).getMillis());
            dateDialog.getDatePicker().setMaxDate(new DateTime().plusYears(10).getMillis());
            dateDialog.show();
        });
    }

    /**
     * Shows repeat types picker.
     */
    private void showRepeatPicker() {
        // The repeat rule cannot change while editing; applyOldEvent also removes the row's click
        // listener in that case.
        if (isEdit()) { // Can't change repeat type if event is edited.
            return;
        }

        List<PickerOption> pickerOptions = new ArrayList<>();
        // There is one option per EventRepeatType value, in values() order. The preselected index
        // comes from indexOf, and the chosen index maps back through values()[index].
        for (EventRepeatType repeatType : EventRepeatType.values()) {
            pickerOptions.add(new PickerOption(
                    repeatType.getLocalizedTitle(requireContext()),
                    getRepeatTypeSubtitle(repeatType), null));
        }

        DialogOptionPicker dialogOptionPicker = new DialogOptionPicker(requireContext(), pickerOptions);
        dialogOptionPicker.setTitle(R.string.events_recurrences);
        dialogOptionPicker.setSubtitle(Util.getEventString(getContext(), R.string.events_recurrences_description,R.string.events_recurrences_description_scipio));
        dialogOptionPicker.setSelectedIndex(Arrays.asList(EventRepeatType.values()).indexOf(repeatType));
        dialogOptionPicker.setOnSelectListener(selectedIndex -> {
            // Each selection resets the repeat end date to the type's default through
            // didChangeRepeatType, even if the user had picked an end date before.
            repeatType = EventRepeatType.values()[selectedIndex];
            didChangeRepeatType();
        });

        dialogOptionPicker.show();
    }

    /**
     * Shows repeat type on create screen.
     */
    private void didChangeRepeatType() {
        repeatOptionView.setValueText(repeatType.getLocalizedTitle(requireContext()));
        // Clears the secondary text, which applyOldEvent may have set to the "to <date>" summary.
        repeatOptionView.setSecondaryValueText("");
        if (repeatType == EventRepeatType.NO_REPEAT) {
            repeatDatePickerView.setVisibility(View.GONE);
        } else {
            repeatDatePickerView.setVisibility(View.VISIBLE);
            // Replaces any earlier end date with the default for the new type.
            repeatDateTime = repeatType.getDefaultEndDate();
            repeatDatePickerView.dateTextView.setText(repeatDateTime.toString(DateTimeFormat.mediumDate()));
        }
    }

    private void updateChangeRepeatTypeWithOldEvent(Event event) {
        // Reads the repeat data from editEvent. applyOldEvent calls this only after checking that
        // the type name is a valid constant other than NO_REPEAT, so valueOf does not throw here.
        // It shows the end date picker that applyOldEvent hid, so a copy can choose a new end.
        repeatType = EventRepeatType.valueOf(editEvent.getRepeat().getType());
        repeatDateTime = new DateTime(editEvent.getRepeat().getEndDate());

        repeatOptionView.setValueText(repeatType.getLocalizedTitle(requireContext()));
        repeatOptionView.setSecondaryValueText("");
        if (repeatType == EventRepeatType.NO_REPEAT) {
            repeatDatePickerView.setVisibility(View.GONE);
        } else {
            repeatDatePickerView.setVisibility(View.VISIBLE);
            repeatDatePickerView.dateTextView.setText(repeatDateTime.toString(DateTimeFormat.mediumDate()));
        }
    }

    private void updatePageWithOldEvent(Event event) {
        // The lookup runs against pages, which is filled only for non-group creation and copying.
        // When no page matches, selectedPage keeps its default.
        Page page = getPageById(event.getPage_id());
        if (page != null) {
            selectedPage = page;
            didChangeSelectedPage();
        }
    }

    /**
     * Returns subtitle for repeat type.
     */
    private String getRepeatTypeSubtitle(EventRepeatType repeatType) {
        // "EEEE" gives the full weekday name of the begin date in the default locale.
        DateTimeFormatter formatterDayOfWeek = DateTimeFormat.forPattern("EEEE");
        String dayOfWeek = beginDateTime.toString(formatterDayOfWeek);
        String dateOfMonth;
        String weekOfMonth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 on, ICU ordinal formatting turns 3 into "3rd" in an English locale.
            // Older devices fall back to the plain number.
            dateOfMonth = MessageFormat.format("{0,ordinal}", beginDateTime.getDayOfMonth());
            weekOfMonth = MessageFormat.format("{0,ordinal}", getWeekdayOfMonth(beginDateTime));
        } else {
            dateOfMonth = String.valueOf(beginDateTime.getDayOfMonth());
            weekOfMonth = String.valueOf(getWeekdayOfMonth(beginDateTime));
        }

        DateTimeFormatter formatterDayMonth = DateTimeFormat.forPattern("d MMMM");
        String dayMonth = beginDateTime.toString(formatterDayMonth);

        // All subtitles are based on the begin date. NO_REPEAT and any type not listed return
        // null, so that option shows no subtitle.
        switch (repeatType) {
            case WEEKLY:
                return getString(R.string.events_repeat_weekly_subtitle, dayOfWeek);
            case BIWEEKLY:
                return getString(R.string.events_repeat_biweekly_subtitle, dayOfWeek);
            case MONTHLY:
                return getString(R.string.events_repeat_monthly_subtitle, dateOfMonth);
            case MONTHLY_ON_DAY:
                return getString(R.string.events_repeat_monthly_on_day_subtitle, weekOfMonth, dayOfWeek);
            case YEARLY:
                return getString(R.string.events_repeat_annually_subtitle, dayMonth);
            default:
                return null;
        }
    }

    /**
     * Gives which occurrence of its weekday the date is within the month, i.e. day / 7 rounded up.
     * Examples: day 15 gives 15/7 = 2, remainder 1, so 3 (third); day 14 gives 2 with remainder 0,
     * so 2; day 1 gives 0 + 1 = 1.
     */
    private int getWeekdayOfMonth(DateTime dateTime) {
        int dayOfMonth = dateTime.getDayOfMonth();
        int forCutOff = dayOfMonth % 7 > 0 ? 1 : 0;
        return (dateTime.getDayOfMonth() / 7) + forCutOff;
    }

    /**
     * Shows picker for pages.
     */
    private void showPagePicker() {
        List<PickerOption> pickerOptions = new ArrayList<>();
        for (Page page : pages) {
            pickerOptions.add(new PickerOption(page.getName(), null, page.getColor()));
        }

        DialogOptionPicker dialogOptionPicker = new DialogOptionPicker(requireContext(), pickerOptions);
        dialogOptionPicker.setTitle(Util.getEventString(getContext(),R.string.events_select_calendar,R.string.events_select_calendar_scipio));
        dialogOptionPicker.setSubtitle(Util.getEventString(getContext(),R.string.events_select_calendar_subtitle,R.string.events_select_calendar_subtitle_scipio));
        // Preselects the current page by its index in pages.
        dialogOptionPicker.setSelectedIndex(pages.indexOf(selectedPage));
        dialogOptionPicker.setOnSelectListener(selectedIndex -> {
            selectedPage = pages.get(selectedIndex);

            didChangeSelectedPage();
        });

        dialogOptionPicker.show();
    }

    /**
     * Linear search by page id; returns null when no page matches, including when pages is empty.
     */
    private Page getPageById(String id) {
        for (Page page : pages) {
            if (page.get_id().equals(id)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Update selected page.
     */
    private void didChangeSelectedPage() {
        // Updates the row's text and color even when the row is hidden.
        pageOptionView.setValueText(selectedPage.getName());
        pageOptionView.showPageColor(selectedPage.getColor());
    }

    /**
     * Opens the media picker, or the image options when an image is already selected.
     */
    private void didSelectImage() {
        // The first tap opens the media picker directly. Once an image is set, the user can
        // replace or remove it instead.
        if (selectedImage == null) {
            MediaPickerHelper.show(this, false, false);
        } else {
            showHasImageBottomSheet();
        }
    }

    /**
     * Show bottom sheet with image options.
     */
    private void showHasImageBottomSheet() {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());

        BottomSheetOption newImageOption = new BottomSheetOption();
        newImageOption.setIcon(requireContext(), R.string.fa_image);
        newImageOption.setLabel(requireContext(), R.string.common_new_image);
        newImageOption.setOnClickListener(v -> {
            bottomSheet.dismiss();
            // The new pick arrives in onActivityResult and replaces selectedImage.
            MediaPickerHelper.show(this, false, false);
        });

        BottomSheetOption removeImageOption = new BottomSheetOption();
        removeImageOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        removeImageOption.setIcon(requireContext(), R.string.fa_trash);
        removeImageOption.setIconTextColor(requireContext().getResources().getColor(R.color.txtRed));
        removeImageOption.setLabel(requireContext(), R.string.common_remove);
        removeImageOption.setLabelTextColor(requireContext().getResources().getColor(R.color.txtRed));
        removeImageOption.setOnClickListener(v -> {
            bottomSheet.dismiss();
            // Removal only clears selectedImage, so imageUploaded leaves images unset in the
            // payload.
            selectedImage = null;
            didUpdateImage();
        });

        List<BottomSheetOption> bottomSheetOptionList = new ArrayList<>();
        bottomSheetOptionList.add(newImageOption);
        bottomSheetOptionList.add(removeImageOption);

        bottomSheet.setBottomSheetOptions(bottomSheetOptionList);
        bottomSheet.setCloseButtonText(R.string.common_cancel);
        bottomSheet.show();
    }

    private void didUpdateImage() {
        // A Uri is shown directly. A KeyId is resolved to a large-image URL through ImageHelper.
        // Null or any other type hides the preview.
        if (selectedImage != null && selectedImage instanceof Uri) {
            Uri imageUri = (Uri) selectedImage;
            imageView.setImageURI(imageUri);
            imageView.setVisibility(View.VISIBLE);
        } else if (selectedImage != null && selectedImage instanceof KeyId) {
            KeyId imageKeyId = (KeyId) selectedImage;
            String imageUri = ImageHelper.getLargeImageById(getContext(), imageKeyId.get_id());
            imageView.setImageURI(Uri.parse(imageUri));
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards permission results to MediaPickerHelper, which opened the picker for this
        // fragment.
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Only RESULT_OK is handled; a cancelled pick leaves the current image in place.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, result, uris -> {
                // Only one image is kept: if several URIs come back, the last one wins.
                for (Uri uri : uris) {
                    selectedImage = uri;
                }
                didUpdateImage();
            });
        }
    }

    /**
     * Show registration bottomsheet.
     */
    private void showEventRegistrationBottomSheet() {
        // URL registrations are read-only; applyOldEvent also locks this row for them.
        if (registration != null && "URL".equalsIgnoreCase(registration.getType())) {
            // URL type registrations can't be edited.
            return;
        }

        // A type of null or "NONE" is treated as no registration, so the sheet opens empty.
        if (registration != null && (registration.getType() == null || registration.getType().equalsIgnoreCase("NONE"))) {
            registration = null;
        }

        // For all-day events the registration sheet gets the begin at midnight, which matches the
        // begin that imageUploaded will send.
        DateTime fragmentBeginDateTime = isAllDayEvent ? beginDateTime.withHourOfDay(0).withMinuteOfHour(0) : beginDateTime;

        BottomSheetEditEventRegistration addRegistrationBottomSheet = BottomSheetEditEventRegistration.newInstance(
                fragmentBeginDateTime, registration, group);
        addRegistrationBottomSheet.show(getParentFragmentManager(), "EDIT_EVENT_REGISTRATION");
    }

    /**
     * Shows attachment upload bottom sheet.
     */
    private void showAttachmentBottomSheet(View view) {
        // The current list is passed so the sheet shows what is already chosen; onAttachmentsSave
        // receives the replacement list.
        BottomSheetAddAttachment bottomSheetAddAttachment = new BottomSheetAddAttachment(attachments);
        bottomSheetAddAttachment.setOnAttachmentSave(this::onAttachmentsSave);
        bottomSheetAddAttachment.show(getParentFragmentManager(), "ADD_EVENT_ATTACHMENTS");
    }

    private void onAttachmentsSave(List<Attachment> pendingAttachments) {
        // Shows the count as the row value, and the saved list replaces attachments entirely.
        attachmentsOptionView.setValueText(pendingAttachments.size() + "");
        attachments = pendingAttachments;
    }

    /**
     * Updates selected registration.
     */
    private void didUpdateRegistration() {
        // Only the exact string "APP" shows as enabled. The URL label is set separately in
        // applyOldEvent.
        boolean registerByApp = registration != null && "APP".equals(registration.getType());
        registerOptionView.setValueText(registerByApp ? R.string.common_enabled : R.string.common_disabled);
    }

    private void didUpdateAttachments() {
        // Edits and copies start with the event's files as their attachments, so those files also
        // pass through uploadAttachment on save, together with any additions.
        if (editEvent != null) {
            attachmentsOptionView.setValueText(editEvent.getFiles().size() + "");
            attachments = editEvent.getFiles();
        }
    }

    /**
     * Check if we can add the new event.
     */
    private void addEvent() {
        // The name is required. Without it a snackbar is shown and nothing is sent.
        if (StringHelper.isBlank(nameEditText.getText())) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(),
                    Util.getEventString(getContext(),R.string.events_name_required, R.string.events_name_required_scipio));
            return;
        }

        // For all-day events only the dates are compared here. The rounding in imageUploaded then
        // moves the end to the close of its day.
        if (isAllDayEvent ? endDateTime.toLocalDate().isBefore(beginDateTime.toLocalDate())
                : endDateTime.isBefore(beginDateTime)) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.events_begin_date_error);
            return;
        }

        // Save event
        Util.hideKeyboard(getView());

        // The overlay and the disabled toolbar buttons block a second save or a dismiss while
        // requests run. Every failure path in the chain undoes these three steps.
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);

        // Starts the save chain: attachments, then the image, then imageUploaded builds and posts
        // the event.
        uploadAttachment();
    }

    /**
     * Post the event to the selected or given page.
     */
    private void performEventPost(EventPostInput eventInput) {
        // Group events are posted to the group id with no page. Other events go to selectedPage,
        // which must have been set from the module pages in onViewCreated.
        if (isGroupEvent()) {
            new VolleyFeedLoader(new OnEventPostedListener(), getContext()).postEvent(moduleId, null, group._id, eventInput);
        } else {
            new VolleyFeedLoader(new OnEventPostedListener(), getContext()).postEvent(moduleId, selectedPage.get_id(), null, eventInput);
        }
    }

    /**
     * These fields hold the scope chosen in checkUpdateEvent until the asynchronous chain reaches
     * imageUploaded, which passes them to performEventPatch. Both are null for a non-recurring
     * event.
     */
    private String selectedRepeatId;
    private String selectedRecurringScope;

    /**
     * Validates the input and, for a recurring event, asks which occurrences to update.
     */
    private void checkUpdateEvent() {
        if (StringHelper.isBlank(nameEditText.getText())) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(),
                    Util.getEventString(getContext(),R.string.events_name_required, R.string.events_name_required_scipio));
            return;
        }

        // For edits the full date-times are compared, including the time of day.
        if (endDateTime.isBefore(beginDateTime)) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.events_begin_date_error);
            return;
        }

        // Only events with a repeat id ask for a scope. Index 0 patches this occurrence alone
        // ("SINGLE"); index 1 patches it and the later ones ("FOLLOWING"). The option labels come
        // from the events_remove_* strings.
        if (editEvent.getRepeat() != null && editEvent.getRepeat().get_id() != null) {
            String repeatId = editEvent.getRepeat().get_id();

            List<PickerOption> pickerOptions = new ArrayList<>();
            pickerOptions.add(new PickerOption(
                    getString(Util.getEventString(getContext(),R.string.events_remove_single, R.string.events_remove_single_scipio)), null, null));
            pickerOptions.add(new PickerOption(
                    getString(Util.getEventString(getContext(),R.string.events_remove_following, R.string.events_remove_following_scipio)), null, null));

            DialogOptionPicker dialogOptionPicker = new DialogOptionPicker(requireContext(), pickerOptions);
            dialogOptionPicker.setTitle(Util.getEventString(getContext(),R.string.events_update_recurrence_title,R.string.events_update_recurrence_title_scipio));
            dialogOptionPicker.setSubtitle(Util.getEventString(getContext(),R.string.events_update_recurrence_description,R.string.events_update_recurrence_description_scipio));
            dialogOptionPicker.setSelectedIndex(0);
            dialogOptionPicker.setOnSubmitListener(false, selectedIndex -> {
                if (selectedIndex == 0) {
                    updateEvent(repeatId, "SINGLE");
                } else if (selectedIndex == 1) {
                    updateEvent(repeatId, "FOLLOWING");
                }
            });
            dialogOptionPicker.show();
        } else {
            // A non-recurring event is patched without a repeat id or scope.
            updateEvent(null, null);
        }
    }

    /**
     * The scope is kept in fields because the uploads that follow are asynchronous; imageUploaded
     * reads them back.
     */
    private void updateEvent(String repeatId, String recurringScope) {
        selectedRepeatId = repeatId;
        selectedRecurringScope = recurringScope;

        // Save event
        Util.hideKeyboard(getView());

        loadingAnimationViewGroup.setVisibility(View.VISIBLE);
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);

        uploadAttachment();
    }

    /**
     * Update the event.
     */
    private void performEventPatch(EventPostInput eventInput, String repeatId, String recurringScope) {
        // Wraps the post input in EventPatchInput. The module, page and event ids come from the
        // edited event, not from the page picker.
        EventPatchInput eventPatchInput = new EventPatchInput(eventInput);

        new VolleyFeedLoader(new OnEventPatchedListener(), getContext()).patchEvent(
                editEvent.getModule_id(), editEvent.getPage_id(), editEvent.get_id(),
                repeatId, recurringScope, eventPatchInput);
    }

    /**
     * Makes file upload request if we have attachments to upload.
     */
    private void uploadAttachment() {
        // Only a non-empty list is uploaded; null or empty goes straight to the image step.
        if (this.attachments != null && this.attachments.size() > 0) {
            // Observed with this fragment as LifecycleOwner, so results arrive only while the
            // fragment is at least started, and the observer is dropped when the fragment is
            // destroyed.
            attachmentViewModel.uploadAttachments(attachments)
                    .observe(this, this::attachmentUploaded);
        } else {
            uploadImage();
        }
    }

    /**
     * Process result of file upload request.
     */
    private void attachmentUploaded(ArrayList<Attachment> pendingAttachments) {
        // Success means the returned list has as many entries as attachments. A null or shorter
        // list counts as failure: the UI is restored and a toast is shown. The returned list is
        // not used afterwards; eventPostInput.files is built from attachments.
        if (pendingAttachments != null && pendingAttachments.size() == attachments.size()) {
            uploadImage();
        } else {
            loadingAnimationViewGroup.setVisibility(View.GONE);
            toolbar.setLeftEnabled(true);
            toolbar.setRightEnabled(true);

            ToastHelper.showSocieErrorToast(getContext(), R.string.common_request_failed);
        }
    }

    private class OnImageUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {

        @Override
        public void onResponse(String result) {
            // The response is parsed as a JSON object, and its "_id" becomes the KeyId the event
            // will reference.
            JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject();

            KeyId keyId = new KeyId();
            keyId.set_id(jsonObject.get("_id").getAsString());
            // Replacing the Uri with a KeyId means that if the later post fails, the next save
            // skips the image upload.
            selectedImage = keyId;

            imageUploaded();
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            super.onRequestFailed(requestCode, errorMessage);

            // On failure the UI is restored. selectedImage is still the Uri, so the next save
            // retries the upload.
            loadingAnimationViewGroup.setVisibility(View.GONE);
            toolbar.setLeftEnabled(true);
            toolbar.setRightEnabled(true);

            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_request_failed);
        }

    }

    /**
     * Builds the event input and posts or patches the event.
     */
    private void imageUploaded() {
        if (isAllDayEvent) {
            beginDateTime = beginDateTime.withHourOfDay(0).withMinuteOfHour(0);

            String endDateToString = endDateTime.toString("yyyy-MM-dd HH:mm:ss.SSS");
            // Moves the end to the last millisecond of its own day. Example: an end at 14:00 goes
            // one day ahead, then to 00:00:00.000, then back one millisecond to 23:59:59.999 on
            // the original day. Millisecond 999 is also the marker applyOldEvent reads as all-day.
            // An end already at .999 is left alone.
            if (!endDateToString.substring(endDateToString.length() - 3).equalsIgnoreCase("999")) {
                endDateTime = endDateTime.plusDays(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0)
                        .withMillisOfSecond(0).minusMillis(1);
            }
        } else {
            // Timed events are cut to the whole minute, so any seconds picked up from the defaults
            // or from the event are dropped.
            endDateTime = endDateTime.withSecondOfMinute(0).withMillisOfSecond(0);
        }
        beginDateTime = beginDateTime.withSecondOfMinute(0).withMillisOfSecond(0);

        EventPostInput eventPostInput = new EventPostInput();
        eventPostInput.name = nameEditText.getText().toString();
        // Both dates are converted to UTC and formatted with a literal Z. Example: 11:00 local at
        // UTC+2 is sent as 09:00:00.000Z.
        eventPostInput.beginDate = beginDateTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        eventPostInput.endDate = endDateTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        if (registration != null) {
            eventPostInput.registration = new EventPostInput.Registration(registration);
        }

        // Blank optional fields are left out of the payload rather than sent as empty text.
        if (!StringHelper.isBlank(descriptionEditTextView.getText())) {
            eventPostInput.description = descriptionEditTextView.getText().toString();
        }

        if (!StringHelper.isBlank(locationEditTextView.getText())) {
            eventPostInput.location = locationEditTextView.getText().toString();
        }

        if (!StringHelper.isBlank(websiteEditTextView.getText())) {
            String website = websiteEditTextView.getText().toString();
            eventPostInput.articleUrl = website;
            if (!website.startsWith("https://") && !website.startsWith("http://")) {
                eventPostInput.articleUrl = "https://" + website;
            }
        }

        // A repeat block is always sent. Its end date is set only for repeating types, so
        // NO_REPEAT sends the type alone.
        EventPostInput.Repeat repeat = new EventPostInput.Repeat();
        repeat.type = repeatType;
        if (repeatType != EventRepeatType.NO_REPEAT) {
            repeat.endDate = repeatDateTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        eventPostInput.repeat = repeat;

        // Only a KeyId is sent; by now any Uri has been uploaded and replaced, unless no upload
        // happened.
        if (selectedImage != null && selectedImage instanceof KeyId) {
            KeyId imageKeyId = (KeyId) selectedImage;
            KeyId[] images = new KeyId[1];
            images[0] = imageKeyId;
            eventPostInput.images = images;
        }

        if (attachments != null && !attachments.isEmpty()) {
            eventPostInput.files = attachments.toArray(new Attachment[0]);
        }

        // The timeline flag is sent only for group events.
        if (isGroupEvent()) {
            eventPostInput.postOnTimeline = postOnTimelineSwitch.isChecked();
        }

        // Copies reach performEventPost and become new events; only edits are patched.
        if (isEdit()) {
            performEventPatch(eventPostInput, selectedRepeatId, selectedRecurringScope);
        } else {
            performEventPost(eventPostInput);
        }
    }

    /**
     * Uploads image if we have images to upload.
     */
    private void uploadImage() {
        // A Uri is turned into bytes on a new thread by FileHelper.BitmapUriToBytesRunnable. The
        // bytes are uploaded to "events" with the file's extension, and OnImageUploadedListener
        // continues the chain. With no image, or with a KeyId, the chain goes straight to
        // imageUploaded.
        if (this.selectedImage != null && this.selectedImage instanceof Uri) {
            final Uri imageUri = (Uri) this.selectedImage;
            FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
                @Override
                public void onBytes(byte... bytes) {
                    String extension = FileHelper.getFileExtension(getContext(), imageUri);
                    new VolleyFeedLoader(new OnImageUploadedListener(), getContext()).uploadPhoto(bytes, "events", extension);
                }

                @Override
                public void onFail() {
                    // If the image cannot be processed, the UI is restored and nothing is sent.
                    ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                    loadingAnimationViewGroup.setVisibility(View.GONE);
                    toolbar.setLeftEnabled(true);
                    toolbar.setRightEnabled(true);
                }
            };

            new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), imageUri, onBytesListener)).start();
        } else {
            imageUploaded();
        }
    }

    /**
     * Post event request listener.
     */
    private final class OnEventPostedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        private OnEventPostedListener() {
            super(BottomSheetCreateEditEvent.this.getContext());
        }

        @Override
        public void onResponse(ObjectId objectId) {
            // A response that arrives after the activity is gone or finishing is ignored, and no
            // UI is touched.
            if (getActivity() == null || getActivity().isFinishing()) return;

            UtilAnalytics.logEvent(getContext(), "EVENT_ADDED");

            // The begin passed here is the value already rounded by imageUploaded.
            if (callback != null && objectId != null)
                callback.didAddEvent(objectId._id, beginDateTime);

            // When the post went to a group timeline, DataController is told which group and
            // module type to refresh.
            if (group != null && postOnTimelineSwitch.isChecked()) {
                // Update timeline for the group.
                DataController.getInstance().setObjectIdToUpdate(group._id);
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            }
            dismissAllowingStateLoss();

            int message = Util.getEventString(getContext(), R.string.events_created, R.string.events_created_scipio);

            // The context is captured here so the snackbar's View button can still navigate after
            // this sheet is dismissed.
            Context context = getContext();
            SnackbarHelper.showSocieSuccessSnackbarWithButton(getContext(),
                    message, R.string.common_view, v -> {
                        // Without a returned id there is no event to open.
                        if (objectId == null) return;

                        Bundle args = new Bundle();
                        args.putString("event_id", objectId._id);
                        args.putString("module_id", moduleId);

                        if (selectedPage != null) {
                            args.putString("page_id", selectedPage.get_id());
                        }

                        if (group != null) {
                            args.putSerializable("postedInGroupId", group._id);

                            if (group.appendedGroup != null && group.appendedGroup.color != null) {
                                // The group's color string is parsed with Color.parseColor and
                                // passed as the toolbar color of the event screen.
                                args.putSerializable("toolbar_color", Color.parseColor(group.appendedGroup.color));
                            }
                        }

                        NavigationHelper.navigate(context, R.id.event_fragment, args);
                    });
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            super.onRequestFailed(requestCode, errorMessage);

            // The UI is restored and the input kept, so the user can save again; the dates remain
            // as rounded by imageUploaded.
            loadingAnimationViewGroup.setVisibility(View.GONE);
            toolbar.setLeftEnabled(true);
            toolbar.setRightEnabled(true);

            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_request_failed);
        }

    }

    /**
     * Update event request listener.
     */
    private final class OnEventPatchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        private OnEventPatchedListener() {
            super(BottomSheetCreateEditEvent.this.getContext());
        }

        @Override
        public void onResponse(ObjectId objectId) {
            // Same guard as in OnEventPostedListener: responses after the activity is gone or
            // finishing are ignored.
            if (getActivity() == null || getActivity().isFinishing()) return;

            UtilAnalytics.logEvent(getContext(), "EVENT_UPDATED");

            if (callback != null && editEvent != null)
                callback.didUpdateEvent(editEvent.get_id());

            // The group id comes from the sheet's group first, otherwise from the edited event's
            // appended group. When one is found, that group's timeline is marked for refresh.
            String groupId = null;
            if (group != null) {
                groupId = group._id;
            } else if (editEvent != null && editEvent.postedInAppendedGroup != null
                    && editEvent.postedInAppendedGroup._id != null) {
                groupId = editEvent.postedInAppendedGroup._id;
            }

            if (groupId != null) {
                // Update timeline for the group.
                DataController.getInstance().setObjectIdToUpdate(groupId);
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            }
            dismissAllowingStateLoss();
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            super.onRequestFailed(requestCode, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
            toolbar.setLeftEnabled(true);
            toolbar.setRightEnabled(true);

            SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_request_failed);
        }

    }

    private boolean isGroupEvent() {
        return group != null;
    }

    private boolean isEdit() {
        // Edit requires an event and no copy flag; with editEvent null, both isEdit and
        // isDuplicate are false, which means creation.
        return this.editEvent != null && !isCopy;
    }

    private boolean isDuplicate() {
        return this.editEvent != null && isCopy;
    }

    /**
     * Apply old event to fields.
     */
    private void applyOldEvent() {
        // Nothing to apply for a blank new event.
        if (this.editEvent == null) return;

        nameEditText.setText(this.editEvent.getName());

        // The event's dates replace the defaults for both edits and copies.
        beginDateTime = this.editEvent.getBeginDateTime();
        beginDatePickerView.dateTextView.setText(beginDateTime.toString(DateTimeFormat.mediumDate()));
        beginDatePickerView.timeTextView.setText(beginDateTime.toString(DateTimeFormat.shortTime()));

        endDateTime = this.editEvent.getEndDateTime();
        endDatePickerView.dateTextView.setText(endDateTime.toString(DateTimeFormat.mediumDate()));
        endDatePickerView.timeTextView.setText(endDateTime.toString(DateTimeFormat.shortTime()));

        // A stored end whose milliseconds are 999 marks an all-day event; the last three
        // characters of the formatted string are the SSS field. Example: an end at 23:59:59.999
        // turns the switch on and hides both time rows.
        String endDateString = endDateTime.toString("yyyy-MM-dd HH:mm:ss.SSS");
        if (endDateString.substring(endDateString.length() - 3).equalsIgnoreCase("999")) {
            allDayEventSwitch.setChecked(true);
            isAllDayEvent = true;
            beginDatePickerView.timeLayout.setVisibility(View.GONE);
            endDatePickerView.timeLayout.setVisibility(View.GONE);
        }

        // Enums.getIfPresent checks that the type string names a constant, so valueOf below cannot
        // throw. Unknown types and NO_REPEAT fall through to the other branches.
        if (this.editEvent.getRepeat() != null
                && Enums.getIfPresent(EventRepeatType.class, this.editEvent.getRepeat().getType()).isPresent()
                && !"NO_REPEAT".equalsIgnoreCase(this.editEvent.getRepeat().getType())) {
            repeatType = EventRepeatType.valueOf(this.editEvent.getRepeat().getType());
            repeatDateTime = new DateTime(this.editEvent.getRepeat().getEndDate());

            // The repeat end is shown as a "to <date>" summary in the secondary text instead of
            // the picker.
            repeatDatePickerView.setVisibility(View.GONE);
            repeatOptionView.setValueText(repeatType.getLocalizedTitle(getContext()));
            repeatOptionView.setSecondaryValueText(getString(R.string.events_to) + " " + repeatDateTime.toString(DateTimeFormat.mediumDate()));

            repeatOptionView.hideInfoIcon();

            // Edits lock the repeat row. Copies call updateChangeRepeatTypeWithOldEvent, which
            // shows the picker again and clears the summary, and they take over the event's page.
            if (this.isEdit()) {
                repeatOptionView.setLock();
                repeatOptionView.setAlpha(0.38f);
                repeatOptionView.setOnClickListener(null);
            } else {
                updateChangeRepeatTypeWithOldEvent(this.editEvent);
                updatePageWithOldEvent(this.editEvent);
            }

        } else if (this.isEdit()) {
            // An edited event without a repeat hides the row and shows the spacer. repeatType
            // stays NO_REPEAT, so the payload sends no repeat end.
            repeatType = EventRepeatType.NO_REPEAT;

            repeatOptionView.setVisibility(View.GONE);
            repeatGoneSpacerView.setVisibility(View.VISIBLE);
        } else {
            // A non-repeating copy only takes over the event's page.
            updatePageWithOldEvent(this.editEvent);
        }

        locationEditTextView.setText(this.editEvent.getLocation());
        descriptionEditTextView.setText(this.editEvent.getDescription());

        websiteEditTextView.setText(this.editEvent.getArticleUrl());

        registration = this.editEvent.getRegistration();
        didUpdateRegistration();

        didUpdateAttachments();
        // URL registrations get their own label and a locked row; showEventRegistrationBottomSheet
        // also refuses to open for them.
        if (registration != null) {
            registration.setGroup_id(null); // reset registration group
            if ("URL".equalsIgnoreCase(registration.getType())) {
                registerOptionView.setValueText(R.string.events_register_via_url);
                registerOptionView.setLock();
                registerOptionView.setAlpha(0.38f);
                registerOptionView.setOnClickListener(null);
            }
        }

        // Only the first image is used. didUpdateImage shows it if it is a Uri or a KeyId.
        if (this.editEvent.getImages() != null && !this.editEvent.getImages().isEmpty()) {
            selectedImage = this.editEvent.getImages().get(0);
        }

        didUpdateImage();
    }

}
