/*
 * Shows one calendar event and lets the member act on it: report presence, open the registration
 * link, add it to the device calendar and, with the right permissions, duplicate, edit or delete
 * it. onViewCreated reads the arguments, starts reloadEvent, binds the views and renders with
 * updateContents. Each network response goes through onEventReloaded, which replaces the shared
 * event field and refreshes the whole screen. The registration group loads on its own, and
 * OnGroupLoadedListener then refreshes only the rows that depend on presence. A selected item in
 * the repetitions list can also replace the event being shown. After a delete, the removed id is
 * handed to the previous back-stack entry before navigating up.
 */
package nl.alvinor.socie.module.events;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.listeners.OpenFileViewHttpFileListener;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.attachments.AttachmentListWidget;
import nl.alvinor.socie.module.events.interfaces.CreateEditEventCallback;
import nl.alvinor.socie.module.events.models.SelectedEvent;
import nl.alvinor.socie.module.events.repositories.EventRepository;
import nl.alvinor.socie.module.events.sheets.BottomSheetCreateEditEvent;
import nl.alvinor.socie.module.events.sheets.BottomSheetReportPresence;
import nl.alvinor.socie.module.events.viewmodels.RepeatedPreviewEventViewModel;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.row.WidgetGenericRow;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

/**
 * Passing the layout to the Fragment constructor makes the framework inflate it, so onViewCreated
 * only binds views. The CreateEditEventCallback methods at the end of the class receive results
 * from the edit and duplicate sheets opened here.
 */
public class EventFragment extends Fragment implements CreateEditEventCallback {

    /**
     * Together with END_OF_DAY_HOUR this gives a 23:59 end time, which both
     * updateDateTimeInformation and getToDetailText treat as running to the end of the day.
     */
    private static final int END_OF_DAY_MINUTE = 59;
    private static final int END_OF_DAY_HOUR = 23;
    /**
     * The event on screen. It starts from the "event" argument when one is given, and each reload
     * response or selected repetition replaces it. Most update methods dereference it without
     * checking, so updateContents returns early while it is null.
     */
    private Event event;
    private String eventId;
    /**
     * Registration group used to look up the current member's presence status. It comes from the
     * "group" argument or from loadGroup, so it can still be null on the first render.
     */
    private Group group;
    private String moduleId;
    private String pageId;
    /**
     * Id of the group the event was posted in. It decides which request reloadEvent sends, which
     * module id the edit and duplicate sheets get, and whether the groups module is flagged for
     * refresh after a delete.
     */
    private String postedInGroupId;
    private SimpleDraweeView image;
    private TextView textImageCount;
    private TextView textCalendarIcon;
    private TextView textCalendarName;
    private TextView textName;
    private WidgetGenericRow informationDateTime;
    private WidgetGenericRow informationLocation;
    private WidgetGenericRow informationWebsite;
    private WidgetGenericRow informationEventCreator;
    private WidgetGenericRow informationRegistration;
    private WidgetGenericRow informationPresenceStatus;
    private View registrationSelectedMembersBorder;
    private IconTextView registrationSelectedMembersIconTextView;
    private View buttonReportPresence;
    private TextView textReportPresence;
    private TextView textReportPresenceIcon;
    private View viewDescription;
    private TextView textDescription;
    private WidgetFamilyPresence widgetFamilyPresence;
    private View viewPresence;
    private TextView textPresenceAnonymous;
    /**
     * Three fixed slots that updatePresence fills from left to right with the enabled presence
     * categories.
     */
    private WidgetEventCountButton[] countButtons;
    private TextView buttonAddCalendar;
    private View viewAdvertisement;
    /**
     * Set only when the remove option on the single-event confirmation sheet is tapped, so
     * OnEventRemovedListener can dismiss that sheet once the delete succeeds. It is then reset to
     * null.
     */
    private GenericBottomSheet bottomSheet;
    private View llAnimation;
    private Toolbar toolbar;
    /**
     * Bundle.getInt returns 0 when "toolbar_color" is absent, and initToolbar reads 0 as "use the
     * app's primary color".
     */
    private int toolbarColor;
    private AttachmentListWidget attachmentListWidget;
    private RepeatedPreviewEventViewModel repeatedPreviewEventViewModel;
    private RepeatedEventsGenericListWidget repetitions;

    public EventFragment() {
        super(R.layout.activity_event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // llAnimation and repetitions are looked up before reloadEvent runs, because reloadEvent
        // uses both. The other views are bound only after it.
        llAnimation = requireView().findViewById(R.id.llAnimation);

        repetitions = requireView().findViewById(R.id.repetitions_list);

        // Explicit id arguments win. A serialized Event argument only fills the ids that are still
        // null, so one event and one explicit id can be mixed.
        eventId = requireArguments().getString("event_id");
        moduleId = requireArguments().getString("module_id");
        pageId = requireArguments().getString("page_id");

        Serializable serializableEvent = requireArguments().getSerializable("event");

        if (serializableEvent instanceof Event) {
            event = (Event) serializableEvent;

            if (eventId == null) {
                eventId = event.get_id();
            }

            if (moduleId == null) {
                moduleId = event.getModule_id();
            }

            if (pageId == null) {
                pageId = event.getPage_id();
            }
        }

        // Read before reloadEvent because that method uses postedInGroupId to pick between its
        // request variants.
        postedInGroupId = requireArguments().getString("postedInGroupId");

        // This only starts requests. Their callbacks arrive later on the main thread, after the
        // rest of this method has bound every view and rendered the argument event.
        reloadEvent();

        // A posted-in group embedded in the argument event is the fallback when no
        // "postedInGroupId" argument was passed.
        if (postedInGroupId == null && event != null && event.postedInAppendedGroup != null && event.postedInAppendedGroup._id != null) {
            postedInGroupId = event.postedInAppendedGroup._id;
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbarColor = getArguments().getInt("toolbar_color");
        group = (Group) requireArguments().getSerializable("group");

        image = requireView().findViewById(R.id.image);
        textImageCount = requireView().findViewById(R.id.text_image_count);
        textCalendarIcon = requireView().findViewById(R.id.text_calendar_icon);
        textCalendarName = requireView().findViewById(R.id.text_calendar_name);
        textName = requireView().findViewById(R.id.text_name);
        informationDateTime = requireView().findViewById(R.id.information_date_time);
        informationLocation = requireView().findViewById(R.id.information_location);
        informationWebsite = requireView().findViewById(R.id.information_website);
        informationEventCreator = requireView().findViewById(R.id.information_event_creator);
        informationRegistration = requireView().findViewById(R.id.information_registration);
        informationPresenceStatus = requireView().findViewById(R.id.information_presence_status);
        registrationSelectedMembersBorder = view.findViewById(R.id.registration_selected_members_border);
        registrationSelectedMembersIconTextView = view.findViewById(R.id.registration_selected_members_icon_text_view);
        buttonReportPresence = requireView().findViewById(R.id.button_report_presence);
        textReportPresence = requireView().findViewById(R.id.text_report_presence);
        textReportPresenceIcon = requireView().findViewById(R.id.text_report_presence_icon);
        viewDescription = requireView().findViewById(R.id.view_description);
        textDescription = requireView().findViewById(R.id.text_description);
        widgetFamilyPresence = requireView().findViewById(R.id.widget_family_presence);
        attachmentListWidget = requireView().findViewById(R.id.widget_attachments_list);
        viewPresence = requireView().findViewById(R.id.view_presence);
        textPresenceAnonymous = requireView().findViewById(R.id.text_presence_anonymous);
        // Exactly three slots, one for each presence category (present, absent, maybe) that
        // updatePresence can show.
        countButtons = new WidgetEventCountButton[3];
        countButtons[0] = requireView().findViewById(R.id.button_count_1);
        countButtons[1] = requireView().findViewById(R.id.button_count_2);
        countButtons[2] = requireView().findViewById(R.id.button_count_3);
        buttonAddCalendar = requireView().findViewById(R.id.button_add_calendar);
        viewAdvertisement = requireView().findViewById(R.id.view_advertisement);

        // The view model supplies the list of repeated occurrences, which loadRepeatedEvents
        // observes once an event response has arrived.
        repeatedPreviewEventViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(RepeatedPreviewEventViewModel.class, EventRepository.class);

        // Also called here because updateContents returns early when no event argument was given,
        // and the toolbar still needs its color and a hidden more-menu.
        initToolbar();
        updateContents();

        // Without a "group" argument the registration group is fetched. If the event has no
        // registration group id, loadGroup sends nothing.
        if (group == null) {
            loadGroup();
        }

        UtilAnalytics.logScreen(getContext(), "CALENDAR_ITEM", "event_id", eventId);

        // When the window regains focus, the event reloads only if another screen flagged this id
        // for update. Removing the flag here means each flag causes one reload.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(eventId)) {
                reloadEvent();
            }
        });
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Skipped while the fragment is not primary, or before or after it has a view, because
        // initToolbar dereferences the bound toolbar.
        if (!isPrimaryNavigationFragment || getView() == null) {
            return;
        }

        initToolbar();
    }

    private void initToolbar() {
        MenuItem moreMenuItem = toolbar.getMenu().findItem(R.id.more_menu_item);

        // Default icon tint, computed against the primary color. It is overridden below when a
        // custom toolbar color was passed, so the icon keeps contrast with the toolbar.
        int foregroundColor = ColorHelper.getForegroundColor(getContext(), ColorHelper.getPrimaryColor(getContext()));

        if (toolbarColor == 0) {
            ToolbarHelper.init(toolbar);
        } else {
            foregroundColor = ColorHelper.getForegroundColor(getContext(), toolbarColor);
            ToolbarHelper.init(toolbar, toolbarColor);
        }

        // With no event loaded, no actions are possible yet, so the more-menu stays hidden.
        if (event == null) {
            moreMenuItem.setVisible(false);
            return;
        }

        toolbar.setTitle(event.getName());

        // The menu is shown only when at least one of the three actions is allowed. showMoreMenu
        // later adds only the allowed options, so the sheet never shows an action that would be
        // refused.
        if (canDelete() || canEdit() || canDuplicate()) {
            moreMenuItem.setVisible(true);
        } else {
            moreMenuItem.setVisible(false);
            return;
        }

        // A FontAwesome glyph drawn as a drawable, tinted with the foreground color computed
        // above.
        TextDrawable drawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_ellipsis_v);
        drawable.setColor(foregroundColor);

        moreMenuItem.setIcon(drawable);
        moreMenuItem.setOnMenuItemClickListener(item -> {
            showMoreMenu();
            return true;
        });
    }

    /**
     * Receives the repeated occurrences from the view model. A null list is ignored so the widget
     * keeps what it showed before.
     */
    private void onRepeatedEventsUpdate(List<Event> events) {
        if (events == null) {
            return;
        }

        // Each occurrence flagged as selected becomes the current event and triggers a full
        // refresh. If several are flagged, the last one in the list is what stays on screen.
        for (Event repeatedEvent : events) {
            if (repeatedEvent.isSelected()) {
                event = repeatedEvent;

                onEventReloaded(event);
            }
        }

        // The list widget is updated after the event swap, so its content and the rendered details
        // come from the same response.
        repetitions.updateContent(events);
    }

    /**
     * Redraws every section from the current event. Most update methods first hide or reset their
     * own views and then show only what the data supports, so this can run again after any reload
     * without leaving stale content.
     */
    private void updateContents() {
        if (getContext() == null || event == null) {
            return;
        }

        initToolbar();
        updateName();
        updateCalendar();
        updateImage();
        updateInformation();
        updateEventCreator();
        updateRegistrationInformation();
        updatePresenceStatus();
        updateRegistrationPossibilityView();
        updatePresenceButton();
        updateDescription();
        updateAttachmentWidget();
        updateFamilyPresence();
        updatePresence();
        updateAddToCalendarButton();
        updateAdvertisement();
    }

    private void updateName() {
        textName.setVisibility(View.GONE);

        String name = event.getName();

        if (!TextUtils.isEmpty(name)) {
            textName.setVisibility(View.VISIBLE);
            textName.setText(name);
        }
    }

    private void updateCalendar() {
        // Both calendar views start hidden. The name and the color dot are then shown
        // independently, based on what EventHelper returns.
        textCalendarIcon.setVisibility(View.GONE);
        textCalendarName.setVisibility(View.GONE);

        String calendarName = EventHelper.getCalendarName(event);

        if (!TextUtils.isEmpty(calendarName)) {
            textCalendarName.setVisibility(View.VISIBLE);
            textCalendarName.setText(calendarName);
        }

        int calendarColor = EventHelper.getCalendarColor(getContext(), event);

        // A color of 0 is read as "no calendar color", and the colored icon stays hidden.
        if (calendarColor != 0) {
            textCalendarIcon.setVisibility(View.VISIBLE);
            textCalendarIcon.setTextColor(calendarColor);
        }

        // Tapping the calendar name opens the group the event was posted in. Without that group,
        // no listener is set.
        if (event.postedInAppendedGroup != null) {
            textCalendarName.setOnClickListener(v -> GroupHelper.openGroup(getContext(), event.postedInAppendedGroup));
        }
    }

    private void updateImage() {
        image.setVisibility(View.GONE);
        textImageCount.setVisibility(View.GONE);

        String imageUrl = EventHelper.getPrimaryImageUrl(getContext(), event);

        if (!TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(imageUrl);
        }

        List<KeyId> images = event.getImages();

        if (images != null) {
            // The primary image is already on screen, so the badge counts the rest: four images
            // show the plus-prefixed "3", and a single image gives 0, which keeps the badge
            // hidden.
            int imageCount = images.size() - 1;

            if (imageCount > 0) {
                textImageCount.setVisibility(View.VISIBLE);
                textImageCount.setText(getString(R.string.common_prefix_plus, String.valueOf(imageCount)));
            }

            // The click listener is attached only when an image list exists. It opens every image
            // in the media viewer, not only the primary one.
            image.setOnClickListener(onImageClickListener(images));
        }
    }

    private void updateInformation() {
        informationLocation.setVisibility(View.GONE);
        informationWebsite.setVisibility(View.GONE);
        // Icons are set on every refresh, while the rows stay hidden unless the event has a
        // location or a website.
        informationLocation.setIcon(getString(R.string.fa_map_marker_alt));
        informationWebsite.setIcon(getString(R.string.fa_globe));

        updateDateTimeInformation();

        String location = event.getLocation();

        if (!TextUtils.isEmpty(location)) {
            informationLocation.setVisibility(View.VISIBLE);
            informationLocation.setText(location);
            // Tapping the location opens a bottom sheet offering to open the place in a maps app
            // or copy the text. The website row below works the same way with a browser.
            informationLocation.setOnClickListener(onInformationLocationClickListener(getString(R.string.common_location), location));
        }

        String website = event.getArticleUrl();

        if (!TextUtils.isEmpty(website)) {
            informationWebsite.setVisibility(View.VISIBLE);
            informationWebsite.setText(website);
            informationWebsite.setOnClickListener(onWebsiteClickListener(getString(R.string.common_website), website));
        }
    }

    /**
     * Fills the date row: the headline is the start date, and the line below describes the end.
     * The row stays hidden for an event without a begin date.
     */
    private void updateDateTimeInformation() {
        informationDateTime.setVisibility(View.GONE);
        informationDateTime.setIcon(getString(R.string.fa_clock));

        if (event.getBeginDate() == null) {
            return;
        }

        DateTime fromDate = new DateTime(event.getBeginDate());
        // Stays null for an event without an end date. The end-of-day test below then fails, and
        // the headline includes the start time.
        DateTime toDate = null;

        if (event.getEndDate() != null) {
            toDate = new DateTime(event.getEndDate());
        }

        // A 23:59 or a 00:00 end time counts as "end of day", and either one drops the time from
        // the headline pattern when the event also starts at 00:00.
        boolean toDateIsEndOfDay = toDate != null && fromDate.getHourOfDay() == 0 && fromDate.getMinuteOfHour() == 0 && ((toDate.getHourOfDay() == END_OF_DAY_HOUR && toDate.getMinuteOfHour() == END_OF_DAY_MINUTE) || (toDate.getHourOfDay() == 0 && toDate.getMinuteOfHour() == 0));

        String pattern;

        if (toDateIsEndOfDay) {
            pattern = "EEEE d MMMM";
        } else {
            pattern = "EEEE d MMMM HH:mm";
        }

        // Joda formats with the default locale, so the weekday name can come out lowercase. The
        // next line capitalizes its first letter. Both patterns always produce a non-empty string,
        // so substring(0, 1) is in range.
        String textString = fromDate.toString(pattern);
        textString = textString.substring(0, 1).toUpperCase() + textString.substring(1);

        informationDateTime.setVisibility(View.VISIBLE);
        informationDateTime.setText(textString);

        // Events that start and end at the same instant get no bottom line. A null toDate never
        // equals fromDate, so it reaches getToDetailText, which returns an empty string for it.
        if (!fromDate.equals(toDate)) {
            final String toDetailText = getToDetailText(fromDate, toDate);
            informationDateTime.setTextBottom(toDetailText);
        }
    }

    /**
     * Builds the "ends" line. A start at 00:00 with an end at 23:59 on the same day gives the
     * all-day text, and the same times on a later day give the end weekday and date. Otherwise a
     * 09:00 to 17:00 event on one day shows only "17:00", and a multi-day event shows weekday,
     * date and time. The year is added only when the end falls outside the current year.
     */
    private String getToDetailText(DateTime fromDate, DateTime toDate) {
        if (fromDate == null || toDate == null) {
            return "";
        }

        // Unlike the headline test, an end at 00:00 does not count here. Only 23:59 with a
        // midnight start selects the all-day and date-only texts.
        if (toDate.getHourOfDay() == END_OF_DAY_HOUR && toDate.getMinuteOfHour() == END_OF_DAY_MINUTE && fromDate.getHourOfDay() == 0 && fromDate.getMinuteOfHour() == 0) {
            if (fromDate.toLocalDate().equals(toDate.toLocalDate())) {
                return getString(R.string.events_all_day);
            } else {
                if (toDate.getYear() == DateTime.now().getYear()) {
                    return getString(R.string.events_ends, toDate.toString("EEEE d MMMM"));
                } else {
                    return getString(R.string.events_ends, toDate.toString("EEEE d MMMM yyyy"));
                }
            }
        } else {
            if (fromDate.toLocalDate().equals(toDate.toLocalDate())) {
                return getString(R.string.events_ends, toDate.toString("HH:mm"));
            } else {
                if (toDate.getYear() == DateTime.now().getYear()) {
                    return getString(R.string.events_ends, toDate.toString("EEEE d MMMM HH:mm"));
                } else {
                    return getString(R.string.events_ends, toDate.toString("EEEE d MMMM yyyy HH:mm"));
                }
            }
        }
    }

    private void updateEventCreator() {
        informationEventCreator.setVisibility(View.GONE);

        if (event.appendedMembership != null) {
            informationEventCreator.setVisibility(View.VISIBLE);
            informationEventCreator.setText(event.appendedMembership.fullName);
            informationEventCreator.setWidgetAvatar(event.appendedMembership, getResources().getDimension(R.dimen.text_size_small));
            informationEventCreator.setOnClickListener(v -> MembershipHelper.openMembership(getContext(), event.appendedMembership));
        }
    }

    /**
     * Describes the registration window for APP and URL registrations. Only signed-in users with
     * the "user" role see it, and the row starts hidden with its bottom text cleared.
     */
    private void updateRegistrationInformation() {
        informationRegistration.setVisibility(View.GONE);
        informationRegistration.setIcon(getString(R.string.fa_calendar_check));
        informationRegistration.setTextBottom(null);

        SocieAuthHandler auth = SocieAuthHandler.getInstance();

        if (!auth.hasRole("user")) {
            return;
        }

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        String type = registration.getType();
        if (type == null) {
            return;
        }

        // Any other registration type, or none, leaves the row hidden.
        if (type.equalsIgnoreCase("APP") ||
                type.equalsIgnoreCase("URL")) {
            DateTime now = DateTime.now();
            Date beginDateDate = registration.getBeginDate();

            informationRegistration.setVisibility(View.VISIBLE);

            if (beginDateDate != null) {
                DateTime beginDate = new DateTime(beginDateDate);

                // If the window has not opened yet, the opening moment is shown, for example
                // "14:30" after the day, month and "at" words. The early return keeps the end-date
                // branch from overwriting that text.
                if (beginDate.isAfter(now)) {
                    String atText = getString(R.string.common_at);
                    String date = new DateTime(beginDate).toString("d MMMM") + " " + atText + " ";
                    String time = new DateTime(beginDate).toString("HH:mm");

                    informationRegistration.setText(getString(R.string.event_availability_from, date + time));

                    return;
                }
            }

            Date endDateDate = registration.getEndDate();

            if (endDateDate != null) {
                DateTime endDate = new DateTime(endDateDate);

                // After the window has closed, a note is added below when the member has no
                // presence recorded in the group. The group can still be null here, so
                // OnGroupLoadedListener calls this method again once the group arrives.
                if (endDate.isBefore(now)) {
                    informationRegistration.setText(getString(R.string.event_registration_closed));

                    String membershipId = DataController.getInstance().getMeMembership().get_id();
                    String presenceStatus = EventHelper.getUserPresenceStatus(group, membershipId);

                    if (presenceStatus == null) {
                        informationRegistration.setTextBottom(getString(R.string.events_no_presence));
                    }
                } else {
                    String atText = getString(R.string.common_at);
                    // The window is still open: the closing weekday, date and time are shown after
                    // the "at" word.
                    String date = endDate.toString("EEEE d MMMM") + " " + atText + " " + endDate.toString("HH:mm");

                    informationRegistration.setText(getString(R.string.event_availability_until, date));
                }
            }
        }
    }

    /**
     * Shows the member's own answer for in-app registrations with a check, cross or question icon
     * on a green, red or yellow background. It stays hidden when there is no registration, the
     * type is not APP, there is no member, or no status is recorded yet.
     */
    private void updatePresenceStatus() {
        informationPresenceStatus.setVisibility(View.GONE);
        informationPresenceStatus.setIconColor(getResources().getColor(R.color.white));

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        String type = registration.getType();

        if (!"APP".equalsIgnoreCase(type)) {
            return;
        }

        Membership me = DataController.getInstance().getMeMembership();

        if (me == null) {
            return;
        }

        String membershipId = me.get_id();
        String presenceStatus = EventHelper.getUserPresenceStatus(group, membershipId);

        if (presenceStatus != null) {
            informationPresenceStatus.setVisibility(View.VISIBLE);

            String presenceString = null;

            // Only these three statuses set text and an icon. Any other value leaves
            // presenceString null, and the row is shown without a status text.
            switch (presenceStatus) {
                case "PRESENT":
                    presenceString = getString(R.string.events_you_are_present);
                    informationPresenceStatus.setIcon(getString(R.string.fa_check));
                    informationPresenceStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                    break;
                case "ABSENT":
                    presenceString = getString(R.string.events_you_are_absent);
                    informationPresenceStatus.setIcon(getString(R.string.fa_times));
                    informationPresenceStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_red));
                    break;
                case "MAYBE":
                    presenceString = getString(R.string.events_you_are_maybe);
                    informationPresenceStatus.setIcon(getString(R.string.fa_question));
                    informationPresenceStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                    break;
            }

            informationPresenceStatus.setText(presenceString);

            // While registration is open, a PRESENT or ABSENT answer the member may still change
            // gets a "modify" affordance and opens the presence sheet. A MAYBE answer gets
            // neither, because updatePresenceButton shows a button for that case.
            if (canRegister(registration)) {
                if ((presenceStatus.equals("PRESENT") || presenceStatus.equals("ABSENT")) && EventHelper.canMembershipRegister(DataController.getInstance().getMeMembership().get_id(), event)) {
                    String moditySpan = getString(R.string.common_modify);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                    // TypefaceSpan with a Typeface argument needs API 28. Older devices get a
                    // plain dot-separated text in the else branch instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        TypefaceSpan joinedSpan = new TypefaceSpan(Typeface.create("sans-serif-medium", Typeface.NORMAL));

                        String caretSpan = getString(R.string.fa_caret_down);
                        TypefaceSpan navigationChevronsSpan = new TypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.fontawesome_solid));

                        int secondaryTextColor = ContextCompat.getColor(requireContext(), R.color.txtSecondary);
                        ForegroundColorSpan secondaryTextForegroundColorSpan = new ForegroundColorSpan(secondaryTextColor);

                        spannableStringBuilder.append(presenceString);
                        spannableStringBuilder.append(" ");
                        // The span range is computed after the append, from the end of the builder
                        // back by the word's length, so the underline covers exactly the modify
                        // word.
                        spannableStringBuilder.append(moditySpan, joinedSpan, 0);
                        spannableStringBuilder.setSpan(new UnderlineSpan(), spannableStringBuilder.length() - moditySpan.length(), spannableStringBuilder.length(), 0);
                        spannableStringBuilder.append(" ");
                        // The caret is a FontAwesome glyph. It needs the icon font span and is
                        // tinted with the secondary text color through the same end-relative
                        // range.
                        spannableStringBuilder.append(caretSpan, navigationChevronsSpan, 0);
                        spannableStringBuilder.setSpan(secondaryTextForegroundColorSpan, spannableStringBuilder.length() - caretSpan.length(), spannableStringBuilder.length(), 0);

                        informationPresenceStatus.setText(spannableStringBuilder);
                    } else {
                        presenceString = getString(R.string.common_separate_dot, presenceString, moditySpan);
                        informationPresenceStatus.setText(presenceString);
                    }

                    informationPresenceStatus.setOnClickListener(onReportPresenceClickListener());
                }
            } else {
                // Outside the registration window, the status gets an underlined "view" suffix,
                // and the sheet opens with registration disabled.
                informationPresenceStatus.setText(getViewText(presenceString));
                informationPresenceStatus.setOnClickListener(onReportPresenceClickListener(false));
            }
        }
    }

    /**
     * True while the registration window is open. A missing begin or end date leaves that side
     * unbounded, so a registration with neither date is always open.
     */
    private boolean canRegister(Event.Registration registration) {
        Date beginDate = registration.getBeginDate();
        Date endDate = registration.getEndDate();
        DateTime now = DateTime.now();

        return (beginDate == null || new DateTime(beginDate).isBefore(now)) && (endDate == null || new DateTime(endDate).isAfter(now));
    }

    /**
     * Appends an underlined, medium-weight "view" word after the given text. It uses the same API
     * 28 span as updatePresenceStatus.
     */
    private SpannableStringBuilder getViewText(String eventText) {
        String viewString = getString(R.string.common_view);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TypefaceSpan joinedSpan = new TypefaceSpan(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            spannableStringBuilder.append(eventText);
            spannableStringBuilder.append(" ");
            spannableStringBuilder.append(viewString, joinedSpan, 0);
            spannableStringBuilder.setSpan(new UnderlineSpan(), spannableStringBuilder.length() - viewString.length(), spannableStringBuilder.length(), 0);

            return spannableStringBuilder;
        }

        return spannableStringBuilder;
    }

    /**
     * Shows a note that only selected members can register. It appears only for APP registrations
     * limited to a non-empty list of groups.
     */
    private void updateRegistrationPossibilityView() {
        if (event.getRegistration() == null || !StringHelper.equalsIgnoreCase(event.getRegistration().getType(), "APP") || event.getRegistration().getGroups() == null || event.getRegistration().getGroups().isEmpty()) {
            registrationSelectedMembersBorder.setVisibility(View.GONE);
            registrationSelectedMembersIconTextView.setVisibility(View.GONE);
            return;
        }

        registrationSelectedMembersBorder.setVisibility(View.VISIBLE);
        registrationSelectedMembersIconTextView.setIconText(R.string.fa_hand_paper);
        registrationSelectedMembersIconTextView.setIconBackgroundColor(ContextCompat.getColor(requireContext(), R.color.btnPrimaryYellow));
        registrationSelectedMembersIconTextView.setTitleText(R.string.common_note);
        registrationSelectedMembersIconTextView.setDescriptionText(R.string.events_registration_selected_members);
        registrationSelectedMembersIconTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Every refresh first restores the default look: a hidden primary blue button with white text,
     * the "report presence" label, no click listener and the default padding. This way no style
     * from an earlier state survives.
     */
    private void updatePresenceButton() {
        buttonReportPresence.setVisibility(View.GONE);
        buttonReportPresence.setBackground(getResources().getDrawable(R.drawable.btn_primary_blue_large));
        buttonReportPresence.setOnClickListener(null);
        textReportPresence.setText(R.string.events_report_presence);
        textReportPresence.setTextColor(getResources().getColor(R.color.white));
        textReportPresenceIcon.setVisibility(View.GONE);
        int defaultPadding = ContextHelper.getDimensionPixelSize(getContext(), 15.0f);
        buttonReportPresence.setPadding(0, defaultPadding, 0, defaultPadding);

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        String type = registration.getType();

        if (TextUtils.isEmpty(type)) {
            return;
        }

        // Guests never get a presence or registration button.
        if (SocieAuthHandler.isMeMembershipGuest()) {
            return;
        }

        Date beginDateDate = registration.getBeginDate();
        Date endDateDate = registration.getEndDate();
        DateTime now = DateTime.now();

        // The same open-window test as canRegister. Outside the window the button stays hidden.
        if ((beginDateDate == null || new DateTime(beginDateDate).isBefore(now)) && (endDateDate == null || new DateTime(endDateDate).isAfter(now))) {
            if (type.equalsIgnoreCase("APP")) {
                Membership me = DataController.getInstance().getMeMembership();

                // A member allowed to register sees the primary button when no answer is recorded
                // yet. A MAYBE answer gets the secondary style, so the member is prompted to
                // decide. PRESENT and ABSENT keep the button hidden, because the status row
                // already offers the change.
                if (me != null && EventHelper.canMembershipRegister(me.get_id(), event)) {
                    String membershipId = DataController.getInstance().getMeMembership().get_id();
                    String presenceStatus = EventHelper.getUserPresenceStatus(group, membershipId);

                    if (presenceStatus == null) {
                        buttonReportPresence.setVisibility(View.VISIBLE);
                    } else if (presenceStatus.equalsIgnoreCase("MAYBE")) {
                        buttonReportPresence.setVisibility(View.VISIBLE);
                        buttonReportPresence.setBackground(getResources().getDrawable(R.drawable.btn_secondary_blue_large));
                        textReportPresence.setTextColor(getResources().getColor(R.color.txtBlue));
                        // The secondary button uses 8dp of vertical padding converted to pixels.
                        // On a screen with density 2.0 that is 16 px.
                        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                        buttonReportPresence.setPadding(0, padding, 0, padding);
                    }

                    buttonReportPresence.setOnClickListener(onReportPresenceClickListener());
                } else {
                    // A member who cannot register sees a gray button with the "not possible"
                    // text. It has no click listener, since the reset above cleared it.
                    buttonReportPresence.setVisibility(View.VISIBLE);
                    buttonReportPresence.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray_large));
                    textReportPresence.setTextColor(getResources().getColor(R.color.txtSecondaryLighter));
                    textReportPresence.setText(R.string.event_registration_not_possible);
                }
            } else if (type.equalsIgnoreCase("URL")) {
                // URL registrations open the external link. The custom label is used when present,
                // and the extra icon is shown.
                buttonReportPresence.setVisibility(View.VISIBLE);
                buttonReportPresence.setOnClickListener(onRegisterUrlClickListener());

                if (event.getRegistration().getUrlLabel() != null) {
                    textReportPresence.setText(event.getRegistration().getUrlLabel());
                } else {
                    textReportPresence.setText(R.string.event_register);
                }

                textReportPresenceIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDescription() {
        viewDescription.setVisibility(View.GONE);
        textDescription.setVisibility(View.GONE);

        String description = event.getDescription();

        if (!TextUtils.isEmpty(description)) {
            viewDescription.setVisibility(View.VISIBLE);
            textDescription.setVisibility(View.VISIBLE);
            TextViewHelper.setLinkifiedText(textDescription, description);
        }
    }

    /**
     * Shows the widget for reporting presence on behalf of family members. It appears only for APP
     * registrations that allow it, a member with extra fields, and a family list of more than one
     * membership.
     */
    private void updateFamilyPresence() {
        widgetFamilyPresence.setVisibility(View.GONE);

        Event.Registration registration = event.getRegistration();
        Membership me = DataController.getInstance().getMeMembership();

        if (registration == null || !registration.isRegistrableBySuperior() || me == null) {
            // No need to show family presence when you are not able to register for your family
            return;
        }

        String type = registration.getType();

        if (type.equalsIgnoreCase("APP")) {
            Object extraFieldsObject = me.getExtraFields();

            if (extraFieldsObject == null) {
                return;
            }

            List<AppendedMembership> meFamilyMemberships = DataController.getInstance().getMeFamilyMemberships();

            if (meFamilyMemberships == null || meFamilyMemberships.size() <= 1) {
                return;
            }

            widgetFamilyPresence.setEvent(event, group);
            widgetFamilyPresence.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttachmentWidget() {
        attachmentListWidget.setVisibility(View.GONE);
        // The file listener is attached on every refresh, even when there are no files, so the
        // widget always has one.
        attachmentListWidget.setViewHttpFileListener(new OpenFileViewHttpFileListener(llAnimation));

        if (event.getFiles() == null || event.getFiles().isEmpty()) {
            return;
        }

        attachmentListWidget.setVisibility(View.VISIBLE);
        attachmentListWidget.updateContent(event.getFiles());
    }

    /**
     * Shows the counts per presence category for APP registrations. Guests do not see it.
     */
    private void updatePresence() {
        viewPresence.setVisibility(View.GONE);

        for (WidgetEventCountButton countButton : countButtons) {
            // INVISIBLE rather than GONE keeps all three slots in the layout, so a single enabled
            // category does not stretch across the row.
            countButton.setVisibility(View.INVISIBLE);
        }

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        String type = registration.getType();

        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("APP")) {
            if (SocieAuthHandler.isMeMembershipGuest()) {
                return;
            }

            viewPresence.setVisibility(View.VISIBLE);

            String publicityText;

            // Anonymous registrations keep the buttons' default background and get no click
            // listeners. Public ones turn gray, and each enabled category opens the list of
            // members who gave that answer.
            if (registration.isAnonymous()) {
                publicityText = getString(R.string.common_anonymous);
            } else {
                publicityText = getString(R.string.common_public);
                Drawable secondaryColorButton = getResources().getDrawable(R.drawable.btn_secondary_gray);

                for (WidgetEventCountButton countButton : countButtons) {
                    countButton.setBackground(secondaryColorButton);
                }
            }

            textPresenceAnonymous.setText(
                    getString(
                            R.string.common_separate_space,
                            getString(R.string.common_registrations_are),
                            publicityText.toLowerCase()
                    )
            );

            Event.Count count = event.getCount();

            // Index of the next free slot. With present disabled and absent and maybe enabled,
            // absent fills slot 0, maybe fills slot 1, and slot 2 stays invisible.
            int current_button_count = 0;

            if (registration.isCategoryPresent()) {
                countButtons[current_button_count].setVisibility(View.VISIBLE);
                countButtons[current_button_count].setCategoryText(getString(R.string.event_present));

                if (!registration.isAnonymous()) {
                    countButtons[current_button_count].setOnClickListener(onPresenceGroupClickListener("PRESENT"));
                }

                int presentCount = 0;
                // A missing count object shows 0 for each category.
                if (count != null) {
                    presentCount = count.getPresent();
                }

                // A limited category shows the count and its maximum through the slash-separated
                // string resource, for example 12 and 20. An unlimited one shows only the count.
                if (registration.isCategoryPresentLimited()) {
                    int presentMax = registration.getCategoryPresentMax();
                    countButtons[current_button_count].setCountText(getString(R.string.common_separate_slash, String.valueOf(presentCount), String.valueOf(presentMax)));
                } else {
                    countButtons[current_button_count].setCountText(String.valueOf(presentCount));
                }

                current_button_count++;
            }

            if (registration.isCategoryAbsent()) {
                countButtons[current_button_count].setVisibility(View.VISIBLE);
                countButtons[current_button_count].setCategoryText(getString(R.string.event_absent));

                if (!registration.isAnonymous()) {
                    countButtons[current_button_count].setOnClickListener(onPresenceGroupClickListener("ABSENT"));
                }

                int absentCount = 0;
                if (count != null) {
                    absentCount = count.getAbsent();
                }

                if (registration.isCategoryAbsentLimited()) {
                    int absentMax = registration.getCategoryAbsentMax();
                    countButtons[current_button_count].setCountText(getString(R.string.common_separate_slash, String.valueOf(absentCount), String.valueOf(absentMax)));
                } else {
                    countButtons[current_button_count].setCountText(String.valueOf(absentCount));
                }

                current_button_count++;
            }

            if (registration.isCategoryMaybe()) {
                countButtons[current_button_count].setVisibility(View.VISIBLE);
                countButtons[current_button_count].setCategoryText(getString(R.string.event_maybe));

                if (!registration.isAnonymous()) {
                    countButtons[current_button_count].setOnClickListener(onPresenceGroupClickListener("MAYBE"));
                }

                int maybeCount = 0;
                if (count != null) {
                    maybeCount = count.getMaybe();
                }

                if (registration.isCategoryMaybeLimited()) {
                    int maybeMax = registration.getCategoryMaybeMax();
                    countButtons[current_button_count].setCountText(getString(R.string.common_separate_slash, String.valueOf(maybeCount), String.valueOf(maybeMax)));
                } else {
                    countButtons[current_button_count].setCountText(String.valueOf(maybeCount));
                }
            }
        }
    }

    private void updateAddToCalendarButton() {
        // The event is read when the button is tapped, not when the listener is set, so the intent
        // reflects the latest reload.
        buttonAddCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTime fromDate = new DateTime(event.getBeginDate());

                // Asks a calendar app to insert an event pre-filled with the title, start,
                // location and description. The user confirms it in that app.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, event.getName())
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, fromDate.getMillis())
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                        .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());

                Date endDateDate = event.getEndDate();

                if (endDateDate != null) {
                    DateTime endDate = new DateTime(endDateDate);

                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getMillis());

                    if (EventHelper.isAllDayLong(fromDate, endDate)) {
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    }
                } else {
                    // With no end date, the end is set equal to the start, giving a zero-length
                    // entry.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, fromDate.getMillis());
                }

                try {
                    startActivity(intent);
                    UtilAnalytics.logEvent(getContext(), "CALENDAR_ITEM_SAVED");
                } catch (ActivityNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ToastHelper.showSocieToast(getContext(), R.string.common_status_failed);
                }
            }
        });
    }

    private void updateAdvertisement() {
        // Advertisements are configured per module, so the event's own module id decides whether
        // this block is shown.
        if (AdvertisementHelper.hasAdvertisement(event.getModule_id())) {
            viewAdvertisement.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), viewAdvertisement, event.getModule_id());
        } else {
            viewAdvertisement.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onImageClickListener(final List<KeyId> images) {
        // A new ArrayList copy is handed to the viewer. It is shown as a child fragment, so it is
        // tied to this fragment's lifecycle.
        return v -> MediaViewerFragment.newInstance(new ArrayList<>(images)).show(getChildFragmentManager(), "MEDIA_VIEWER");
    }

    private View.OnClickListener onInformationLocationClickListener(final String title, final String location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<BottomSheetOption> options = new ArrayList<>();

                BottomSheetOption option_open = new BottomSheetOption();
                option_open.setLabel(getString(R.string.common_open_location));
                option_open.setIcon(getString(R.string.fa_map_marker_alt));
                option_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openMapsUrlExternal(getContext(), location);
                    }
                });
                options.add(option_open);

                BottomSheetOption option_copy = getCopyTextBottomSheetOption(location);
                options.add(option_copy);
                showBottomSheet(title, location, options);
            }
        };
    }

    private View.OnClickListener onRegisterUrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionHelper.openUrlExternal(getContext(), event.getRegistration().getUrl(), "CALENDAR_REGISTRATION_EXTERNAL", "event_id", eventId);
            }
        };
    }

    private View.OnClickListener onWebsiteClickListener(final String title, final String website) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<BottomSheetOption> options = new ArrayList<>();

                BottomSheetOption option_open = new BottomSheetOption();
                option_open.setLabel(getString(R.string.common_open_website));
                option_open.setIcon(getString(R.string.fa_globe));
                option_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openUrlExternal(getContext(), website);
                    }
                });
                options.add(option_open);

                BottomSheetOption option_copy = getCopyTextBottomSheetOption(website);
                options.add(option_copy);
                showBottomSheet(title, website, options);
            }
        };
    }

    /**
     * Builds a fresh generic sheet on each call, with the tapped value as subtitle.
     */
    private void showBottomSheet(String title, String subTitle, List<BottomSheetOption> options) {
        GenericBottomSheet sheet = new GenericBottomSheet(requireContext());
        sheet.setTitle(title);
        sheet.setSubtitleText(subTitle);
        sheet.setBottomSheetOptions(options);
        sheet.show();
    }

    private BottomSheetOption getCopyTextBottomSheetOption(String text) {
        BottomSheetOption option = new BottomSheetOption();
        option.setLabel(getString(R.string.common_copy_text));
        option.setIcon(getString(R.string.fa_copy));
        option.setOnClickListener(view -> {
            // The option can be tapped after the fragment has detached. Without this check,
            // requireContext would throw.
            if (getContext() == null) {
                return;
            }

            ClipboardHelper.copyToClipBoard(requireContext(), text);
        });

        return option;
    }

    /**
     * Opens the presence sheet with registration allowed. getViewText rows use the overload with
     * false instead.
     */
    private View.OnClickListener onReportPresenceClickListener() {
        return onReportPresenceClickListener(true);
    }

    private View.OnClickListener onReportPresenceClickListener(final boolean canRegister) {
        return v -> {
            // The member is read at tap time. If none is known, the tap does nothing.
            Membership me = DataController.getInstance().getMeMembership();

            if (me != null) {
                BottomSheetReportPresence sheet = new BottomSheetReportPresence(requireContext());
                sheet.updateContents(event, group, me.appendedMembership, canRegister);
                sheet.show();
            }
        };
    }

    /**
     * Fetches the event again and refreshes the screen. Events with neither a module id nor a
     * community id are not fetched: the repetition list is simply cleared.
     */
    private void reloadEvent() {
        if (event != null && event.getModule_id() == null && event.getCommunity_id() == null) {
            repetitions.updateContent(new ArrayList<>());
            return;
        }

        if (eventId != null) {
            // The loader is hidden again in onEventReloaded or in a failure callback.
            llAnimation.setVisibility(View.VISIBLE);

            VolleyFeedLoader.VolleyFeedListener<Event> listener = new VolleyFeedLoader.VolleyFeedListener<Event>() {
                @Override
                public void onResponse(Event response) {
                    // When the event belongs to a group but the response lacks the embedded group,
                    // that group is fetched first. Its data is attached to the response before
                    // rendering, so group-based permissions and the calendar name can work.
                    if (postedInGroupId != null && response.postedInAppendedGroup == null) {
                        VolleyFeedLoader.VolleyFeedListener<GroupResponse> listener2 = new VolleyFeedLoader.VolleyFeedListener<GroupResponse>() {
                            @Override
                            public void onResponse(GroupResponse response1) {
                                response.postedInGroup = response1;
                                response.postedInAppendedGroup = response1.appendedGroup;

                                onEventReloaded(response);
                            }

                            @Override
                            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                                ToastHelper.showSocieErrorToast(EventFragment.this.getContext(), errorMessage);
                                llAnimation.setVisibility(View.GONE);
                            }
                        };

                        VolleyFeedLoader feedLoader2 = new VolleyFeedLoader(listener2, EventFragment.this.requireContext());
                        feedLoader2.getGroup(postedInGroupId);
                    } else {
                        onEventReloaded(response);
                    }

                    // Runs as soon as the event arrives, even while the group request above is
                    // still pending.
                    loadRepeatedEvents(response);
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    ToastHelper.showSocieErrorToast(EventFragment.this.getContext(), errorMessage);
                    llAnimation.setVisibility(View.GONE);
                }
            };

            // Picks the request: by the argument event's module and page when that event has no
            // embedded group, through the groups module when a posted-in group id is known, by
            // explicit module and page ids, or by the event id alone. If the groups module is
            // missing, no request is sent and the loader stays visible.
            if (event != null && event.postedInAppendedGroup == null) {
                new VolleyFeedLoader(listener, getContext()).getEvent(event.getModule_id(), event.getPage_id(), null, eventId);
            } else if (postedInGroupId != null) {
                nl.alvinor.socie.model.modules.Module module = DataController.getInstance().getModuleByType("GROUPS");

                if (module != null) {
                    new VolleyFeedLoader(listener, getContext()).getEvent(module.get_id(), null, postedInGroupId, eventId);
                }
            } else if (moduleId != null && pageId != null) {
                new VolleyFeedLoader(listener, getContext()).getEvent(moduleId, pageId, null, eventId);
            } else {
                new VolleyFeedLoader(listener, getContext()).getEvent(eventId);
            }

            // Uses the event held before this reload. onEventReloaded calls loadGroup again with
            // the fresh event.
            loadGroup();
        }
    }

    /**
     * Shared end point of every successful reload and of a selected repetition. It stores the
     * event, takes its posted-in group id, requests the registration group, redraws and hides the
     * loader.
     */
    private void onEventReloaded(Event response) {
        event = response;

        if (response.postedInAppendedGroup != null && response.postedInAppendedGroup._id != null) {
            postedInGroupId = response.postedInAppendedGroup._id;
        }

        loadGroup();
        updateContents();
        llAnimation.setVisibility(View.GONE);
    }

    /**
     * Builds the duplicate, edit and delete options but adds only the ones the current permissions
     * allow. Each option dismisses the menu before opening its own sheet.
     */
    private void showMoreMenu() {
        GenericBottomSheet sheet = new GenericBottomSheet(requireContext());

        BottomSheetOption duplicateEventOption = new BottomSheetOption();
        duplicateEventOption.setIcon(requireContext(), R.string.fa_copy);
        duplicateEventOption.setLabel(requireContext(), R.string.common_duplicate);
        duplicateEventOption.setOnClickListener(v -> {
            sheet.dismiss();

            showDuplicateEventBottomSheet();
        });

        BottomSheetOption editEventOption = new BottomSheetOption();
        editEventOption.setIcon(requireContext(), R.string.fa_edit);
        editEventOption.setLabel(requireContext(), R.string.common_edit);
        editEventOption.setOnClickListener(v -> {
            sheet.dismiss();

            String moduleId;

            // Events in a group are edited through the groups module when the app has one.
            // Otherwise the event's own module id is used.
            if (postedInGroupId != null && DataController.getInstance().getModuleByType(ModuleType.GROUPS.name()) != null) {
                moduleId = DataController.getInstance().getModuleByType(ModuleType.GROUPS.name()).get_id();
            } else {
                moduleId = event.getModule_id();
            }

            BottomSheetCreateEditEvent createEventBottomSheet = BottomSheetCreateEditEvent.newInstance(moduleId, event, event.postedInGroup);
            // After a successful edit, the sheet calls didUpdateEvent on this fragment, which
            // reloads the event.
            createEventBottomSheet.setCallback(this);
            createEventBottomSheet.show(getChildFragmentManager(), "CREATE_EDIT_EVENT");
        });

        BottomSheetOption deleteEventOption = new BottomSheetOption();
        deleteEventOption.setIcon(requireContext(), R.string.fa_trash_alt);
        deleteEventOption.setLabel(requireContext(), R.string.common_remove);
        deleteEventOption.setIconTextColor(getResources().getColor(R.color.txtRed));
        deleteEventOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        deleteEventOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
        deleteEventOption.setOnClickListener(v -> {
            sheet.dismiss();

            showDeleteEventBottomSheet();
        });

        List<BottomSheetOption> options = new ArrayList<>();

        if (canDuplicate()) {
            options.add(duplicateEventOption);
        }

        if (canEdit()) {
            options.add(editEventOption);
        }

        if (canDelete()) {
            options.add(deleteEventOption);
        }

        sheet.setBottomSheetOptions(options);
        sheet.show();
    }

    /**
     * Opens the create sheet pre-filled from this event in duplicate mode, with the module chosen
     * as in the edit option. On success didAddEvent navigates up.
     */
    private void showDuplicateEventBottomSheet() {
        String moduleId;

        if (postedInGroupId != null && DataController.getInstance().getModuleByType(ModuleType.GROUPS.name()) != null) {
            moduleId = DataController.getInstance().getModuleByType(ModuleType.GROUPS.name()).get_id();
        } else {
            moduleId = event.getModule_id();
        }

        BottomSheetCreateEditEvent bottomSheet = BottomSheetCreateEditEvent.newInstance(moduleId, event, event.postedInGroup, true);

        bottomSheet.setCallback(this);
        bottomSheet.show(getChildFragmentManager(), "CREATE_DUPLICATE_EVENT");
    }

    private void showDeleteEventBottomSheet() {
        if (event == null) {
            return;
        }

        // A repeated event asks how much of the series to remove. The picked index maps to SINGLE
        // (0), FOLLOWING (1) or ALL (any other index), with the single occurrence preselected.
        if (event.getRepeat() != null && event.getRepeat().get_id() != null) {
            final String repeatId = event.getRepeat().get_id();

            List<DialogOptionPicker.PickerOption> options = new ArrayList<>();
            options.add(new DialogOptionPicker.PickerOption(getString(Util.getEventString(getContext(), R.string.events_remove_single, R.string.events_remove_single_scipio)), null, null));
            options.add(new DialogOptionPicker.PickerOption(getString(Util.getEventString(getContext(), R.string.events_remove_following, R.string.events_remove_following_scipio)), null, null));
            options.add(new DialogOptionPicker.PickerOption(getString(Util.getEventString(getContext(), R.string.events_remove_all, R.string.events_remove_all_scipio)), null, null));

            DialogOptionPicker picker = new DialogOptionPicker(requireContext(), options);
            picker.setTitle(Util.getEventString(getContext(), R.string.events_remove_recurring, R.string.events_remove_recurring_scipio));
            picker.setSubtitle(null);
            picker.setSelectedIndex(0);
            picker.setOnSubmitListener(true, selectedIndex -> {
                if (selectedIndex == 0) {
                    deleteEvent(repeatId, "SINGLE");
                } else if (selectedIndex == 1) {
                    deleteEvent(repeatId, "FOLLOWING");
                } else {
                    deleteEvent(repeatId, "ALL");
                }
            });
            picker.show();
        } else {
            // A non-repeated event gets a one-option confirmation sheet styled in red.
            final int removeActionColor = ContextCompat.getColor(requireContext(), R.color.txtRed);

            GenericBottomSheet sheet = new GenericBottomSheet(requireContext());

            final BottomSheetOption removeOption = new BottomSheetOption();
            removeOption.setIcon(requireContext(), R.string.fa_trash_alt);
            removeOption.setLabel(requireContext(), R.string.common_remove);
            removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            removeOption.setIconTextColor(removeActionColor);
            removeOption.setLabelTextColor(removeActionColor);
            removeOption.setOnClickListener(v -> {
                // Clearing its own listener stops repeated taps from sending more delete requests
                // while the first is in flight.
                removeOption.setOnClickListener(null);

                // Stored so OnEventRemovedListener can close this sheet after a successful delete.
                // The picker branch above never sets it.
                bottomSheet = sheet;

                deleteEvent(null, null);
            });

            List<BottomSheetOption> options = new ArrayList<>();
            options.add(removeOption);

            sheet.setTitle(Util.getEventString(getContext(), R.string.events_remove_confirm, R.string.events_remove_confirm_scipio));
            sheet.setSubtitleText(null);
            sheet.setBottomSheetOptions(options);
            sheet.show();
        }
    }

    /**
     * Sends the delete for the current event. The repeat id and mode are null for a single event.
     * The success response is handled by OnEventRemovedListener.
     */
    private void deleteEvent(String repeatable_id, String repeat) {
        if (event == null) {
            return;
        }

        llAnimation.setVisibility(View.VISIBLE);

        new VolleyFeedLoader(new OnEventRemovedListener(), getContext()).deleteEvent(event.getModule_id(), event.getPage_id(), event.get_id(), repeatable_id, repeat);
    }

    /**
     * Runs after a successful delete and leaves the screen.
     */
    private void eventRemoved() {
        UtilAnalytics.logEvent(getContext(), "EVENT_REMOVED");

        final NavController navController = NavigationHelper.getNavController(getContext());

        if (navController != null) {
            final NavBackStackEntry previousEntry = navController.getPreviousBackStackEntry();

            if (previousEntry != null) {
                // Written into the previous entry's SavedStateHandle before navigating up, so the
                // screen being returned to can read the deleted id.
                previousEntry.getSavedStateHandle().set("deletedEventId", event.get_id());
            }
        }

        // A group event also flags that group and the groups module for refresh. This works the
        // same way as the focus-reload check in onViewCreated.
        if (postedInGroupId != null) {
            DataController.getInstance().setObjectIdToUpdate(postedInGroupId);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        NavigationHelper.navigateUp(getContext());
    }

    /**
     * An event posted in a group uses that group's permission, even before the module is checked.
     * Otherwise a missing module or missing preferences mean no duplication.
     */
    private boolean canDuplicate() {
        nl.alvinor.socie.model.modules.Module module = DataController.getInstance().getModule(moduleId);

        if (event != null && event.postedInGroup != null) {
            return event.postedInGroup.canAddEvents();
        }

        if (module == null) {
            return false;
        }

        if (module.getPreferences() == null) {
            return false;
        }

        return module.getPreferences().canAddEvents;
    }

    /**
     * Events synced from a feed, or with neither module nor community, are never editable. When
     * both the creator and the current member are known, only the creator may edit, even an admin
     * cannot. Otherwise an admin may.
     */
    private boolean canEdit() {
        if (event == null) {
            return false;
        }

        if (event.getFeed_id() != null) {
            // Is synchronised with a feed, no editing possible
            return false;
        }

        if (event.getModule_id() == null && event.getCommunity_id() == null) {
            return false;
        }

        if (event.getMembership_id() != null && DataController.getInstance().getMeMembership() != null) {
            return event.getMembership_id().equalsIgnoreCase(DataController.getInstance().getMeMembership().get_id());
        } else {
            return SocieAuthHandler.isMeMembershipAdmin();
        }
    }

    private boolean canDelete() {
        if (event == null) {
            return false;
        }

        if (event.getFeed_id() != null) {
            // Is synchronised with a feed, no deletion possible
            return false;
        }

        if (event.getModule_id() == null && event.getCommunity_id() == null) {
            return false;
        }

        // Deletion differs from editing: an admin may delete any event that passed the checks
        // above, and a non-admin only an event they created.
        if (SocieAuthHandler.isMeMembershipAdmin()) {
            return true;
        } else {
            return event.getMembership_id() != null && DataController.getInstance().getMeMembership() != null && event.getMembership_id().equalsIgnoreCase(DataController.getInstance().getMeMembership().get_id());
        }
    }

    @Override
    public void didAddEvent(String eventID, DateTime selectedDate) {
        NavigationHelper.navigateUp(getContext());
    }

    @Override
    public void didUpdateEvent(String eventId) {
        reloadEvent();
    }

    private View.OnClickListener onPresenceGroupClickListener(final String status) {
        return v -> {
            boolean showComments = false;

            // Comments in the presence list are shown to app admins, to admins of the group the
            // event was posted in, and to the event's creator.
            if (SocieAuthHandler.getInstance().hasRole("admin") || GroupHelper.isCurrentUserAdmin(event.postedInGroup)) {
                showComments = true;
            } else if (event != null && event.appendedMembership != null && DataController.getInstance().getMeMembership().get_id().equalsIgnoreCase(event.appendedMembership._id)) {
                showComments = true;
            }

            // The presence screen gets the event name, the registration and the toolbar color, so
            // it matches this screen's styling.
            Bundle extras = new Bundle();
            extras.putString("event_name", event.getName());
            extras.putBoolean("showComments", showComments);
            extras.putSerializable("event_registration", event.getRegistration());
            extras.putInt("toolbar_color", toolbarColor);

            NavigationHelper.navigate(getContext(), R.id.event_presence_fragment, extras);
        };
    }

    /**
     * Requests the registration group only when the event names one and the user has the "user"
     * role. It is called from onViewCreated, reloadEvent and onEventReloaded, so one reload can
     * send more than one request.
     */
    private void loadGroup() {
        if (event != null && event.getRegistration() != null && event.getRegistration().getGroup_id() != null && SocieAuthHandler.getInstance().hasRole("user")) {
            OnGroupLoadedListener onGroupLoadedListener = new OnGroupLoadedListener(getContext());
            new VolleyFeedLoader(onGroupLoadedListener, getContext()).getGroupV1(event.getRegistration().getGroup_id());
        }
    }

    private void loadRepeatedEvents(Event event) {
        // The fragment is the lifecycle owner, so updates stop reaching onRepeatedEventsUpdate
        // once it is destroyed.
        repeatedPreviewEventViewModel.getRepeatedEvents(moduleId, event, true).observe(this, this::onRepeatedEventsUpdate);

        // The repetitions widget gets the current module id, event and group to mark which
        // occurrence is shown. At this point the group may still be null.
        repetitions.setSelectedEventModel(new SelectedEvent(moduleId, event, group));
    }

    /**
     * Handles a successful delete: it closes the stored confirmation sheet if any, shows a success
     * snackbar, then leaves the screen through eventRemoved.
     */
    private final class OnEventRemovedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        @Override
        public void onResponse(ObjectId response) {
            if (bottomSheet != null) {
                bottomSheet.dismiss();
                bottomSheet = null;
            }

            SnackbarHelper.showSocieSuccessSnackbar(EventFragment.this.getContext(), Util.getEventString(EventFragment.this.getContext(), R.string.events_event_removed, R.string.events_event_removed_scipio));

            eventRemoved();
        }
    }

    /**
     * Stores the loaded registration group and refreshes only the three rows that read the
     * member's presence from it, not the whole screen.
     */
    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {

        private OnGroupLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Group response) {
            // The group is stored before the attachment check, so a later refresh still has it.
            group = response;

            if (EventFragment.this.getContext() == null) {
                // Fragment is not attached to an Activity
                return;
            }

            updateRegistrationInformation();
            updatePresenceStatus();
            updatePresenceButton();
        }
    }
}
