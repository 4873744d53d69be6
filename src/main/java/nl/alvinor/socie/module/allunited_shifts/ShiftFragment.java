/*
 * Shows the details of one shift and lets the current member register for it, make themselves
 * available, or add it to a calendar. The module and shift ids come from the fragment arguments,
 * and the shift is first taken from the DataController cache. Once the views are bound and the
 * recyclers set up, updateContents runs a fixed sequence of update methods that each rebuild one
 * section from the current shift field. Most of these methods hide their view first and show it
 * again only when there is data. When the window regains focus and the controller reports the
 * shift id as marked for update, the shift is fetched over the network and the whole screen is
 * rendered again.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.adapters.AdapterGroupVolunteers;
import nl.alvinor.socie.module.allunited_shifts.adapters.AdapterVolunteers;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

import org.joda.time.DateTime;

/**
 * The fragment owns its views and the shift it renders; every update method reads the
 * allUnitedShift field rather than taking a parameter.
 */
public class ShiftFragment extends Fragment {

    /**
     * Read from the "module_id" argument and passed to the adapters, the feed loader, the bottom
     * sheets and the advertisement helper; it can be null if the argument is absent, which
     * updateAdvertisement checks.
     */
    private String moduleId;
    /**
     * Can be null when the cache has no shift for the given id; updateContents then renders
     * nothing until a reload supplies one.
     */
    private AllUnitedShift allUnitedShift;

    /**
     * Lists the visible volunteers chosen by ShiftHelper; the released list below is a separate
     * adapter fed a filtered list.
     */
    private AdapterGroupVolunteers adapterVolunteers;
    private AdapterVolunteers adapterReleased;

    private Toolbar toolbar;
    private TextView textName;
    private WidgetGenericRow widgetInfoDateTime;
    private WidgetGenericRow widgetGeneralInfo;
    private WidgetGenericRow widgetInfoDescription;
    private WidgetGenericRow widgetInfoStatus;
    private TextView buttonRegister;
    private WidgetGenericRow widgetInfoUserStatus;
    private View viewReleased;
    private TextView textReleased;
    private RecyclerView recyclerReleased;
    private RecyclerView recyclerVolunteers;
    private TextView buttonSaveToCalendar;
    private View viewAdvertisement;

    /**
     * Passing the layout id lets the base Fragment inflate the view, so only onViewCreated is
     * needed to bind it.
     */
    public ShiftFragment() {
        super(R.layout.activity_shift);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setupRecyclers, because the adapters are built with moduleId and the
        // shift read here.
        readBundle();

        toolbar = view.findViewById(R.id.toolbar);
        textName = view.findViewById(R.id.text_name);
        widgetInfoDateTime = view.findViewById(R.id.widget_info_datetime);
        widgetGeneralInfo = view.findViewById(R.id.widget_general_info);
        widgetInfoDescription = view.findViewById(R.id.widget_info_description);
        widgetInfoStatus = view.findViewById(R.id.widget_info_status);
        buttonRegister = view.findViewById(R.id.button_register);
        widgetInfoUserStatus = view.findViewById(R.id.widget_info_user_status);
        viewReleased = view.findViewById(R.id.view_released);
        textReleased = view.findViewById(R.id.text_released);
        recyclerReleased = view.findViewById(R.id.recycler_released);
        recyclerVolunteers = view.findViewById(R.id.recycler_volunteers);
        buttonSaveToCalendar = view.findViewById(R.id.button_save_to_calendar);
        viewAdvertisement = view.findViewById(R.id.view_advertisement);

        setupToolbar();
        // Recyclers and adapters must exist before updateContents, since updateVolunteers and
        // updateReleased push lists into the adapters.
        setupRecyclers();

        updateContents();
        updateAdvertisement();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_SHIFT");

        // Reload when the shift has been marked as changed while this screen was out of focus
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            // The reload runs only when the controller call returns true for this shift id; a null
            // shift skips the check entirely.
            if (allUnitedShift != null && DataController.getInstance().removeObjectIdToUpdate(allUnitedShift.getId())) {
                reloadShift();
            }
        });
    }

    private void readBundle() {
        // requireArguments throws if the fragment was created without arguments, and a missing key
        // yields a null id.
        moduleId = requireArguments().getString("module_id");

        String shiftId = requireArguments().getString("shift_id");
        allUnitedShift = DataController.getInstance().getAllUnitedShift(shiftId);
    }

    private void setupToolbar() {
        final String title = getString(R.string.common_shift);
        ToolbarHelper.init(toolbar, title);
    }

    private void setupRecyclers() {
        LinearLayoutManager managerVolunteers = new LinearLayoutManager(getContext());
        recyclerVolunteers.setLayoutManager(managerVolunteers);
        // One decoration instance is added to both recyclers, so both lists draw the same
        // dividers.
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
        recyclerVolunteers.addItemDecoration(dividerDecoration);

        LinearLayoutManager layoutManagerReleased = new LinearLayoutManager(getContext());
        recyclerReleased.setLayoutManager(layoutManagerReleased);
        recyclerReleased.addItemDecoration(dividerDecoration);

        adapterVolunteers = new AdapterGroupVolunteers(moduleId, allUnitedShift);
        recyclerVolunteers.setAdapter(adapterVolunteers);

        adapterReleased = new AdapterVolunteers(moduleId, allUnitedShift);
        // This adapter is put in released mode so it renders the volunteers who gave up their
        // spot.
        adapterReleased.setShowReleased(true);
        recyclerReleased.setAdapter(adapterReleased);
    }

    private void reloadShift() {
        // The id is read again from the arguments, not from the shift field, so a reload also
        // works when the cached shift was null.
        String shiftId = requireArguments().getString("shift_id");

        VolleyFeedLoader.VolleyFeedListener<AllUnitedShift> listener = new VolleyFeedLoader.VolleyFeedListener<AllUnitedShift>() {

            @Override
            public void onResponse(AllUnitedShift shift) {
                onShiftLoaded(shift);
            }

            @Override
            public void onRequestFailed(int messageResId, ErrorMessage errorMessage) {
                // On failure the screen keeps showing the shift it already had and only a toast
                // reports the error.
                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
            }
        };

        VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
        feedLoader.getAllUnitedShift(moduleId, shiftId);
    }

    private void onShiftLoaded(AllUnitedShift allUnitedShift) {
        // Replacing the field before rendering matters because the click listeners read the field
        // when clicked, so they act on the reloaded shift.
        this.allUnitedShift = allUnitedShift;

        updateContents();
    }

    private void updateContents() {
        // A network response can arrive after the fragment is detached; without a context the
        // getString and resource calls in the update methods would fail, so rendering is skipped.
        if (allUnitedShift == null || getContext() == null) {
            return;
        }

        updateName();
        updateGeneralInfo();
        updateDateTime();
        updateStatus();
        updateVolunteers();
        updateSaveToCalendarButton();
        updateReleased();
        updateDescription();

        updateRegisterButtonAndUserStatus();
    }

    private void updateName() {
        // Hiding first means a reload with an empty name removes the previously shown one.
        textName.setVisibility(View.GONE);

        String name = allUnitedShift.getName();
        if (!TextUtils.isEmpty(name)) {
            textName.setVisibility(View.VISIBLE);
            textName.setText(name);
        }
    }

    private void updateGeneralInfo() {
        widgetGeneralInfo.setIcon(getString(R.string.fa_info_circle));

        widgetGeneralInfo.setVisibility(View.GONE);
        // Both null and empty general info leave the row hidden.
        if (allUnitedShift.getGeneralInfo() != null && !allUnitedShift.getGeneralInfo().isEmpty()) {
            widgetGeneralInfo.setText(allUnitedShift.getGeneralInfo());
            widgetGeneralInfo.setVisibility(View.VISIBLE);
        }
    }

    private void updateDateTime() {
        widgetInfoDateTime.setIcon(getString(R.string.fa_clock));

        // The first line shows the formatted begin date; the bottom line takes the begin-end text
        // the shift model supplies.
        final String beginText = DateHelper.formatDate(getContext(), allUnitedShift.getBeginDateTime());
        widgetInfoDateTime.setText(beginText);

        widgetInfoDateTime.setTextBottom(allUnitedShift.getBeginEndText());
    }

    private void updateStatus() {
        widgetInfoStatus.setIcon(getString(R.string.fa_user_friends));

        // The count selects the wording: 0 gives the full text, 1 the singular text, and 3 the
        // plural text filled with "3"; any other value, negative included, uses the plural form.
        int open = allUnitedShift.getCountOpen();

        if (open == 0) {
            widgetInfoStatus.setText(getString(R.string.allunited_shifts_shift_full));
        } else if (open == 1) {
            widgetInfoStatus.setText(getString(R.string.allunited_shifts_volunteers_needed_single));
        } else {
            widgetInfoStatus.setText(getString(R.string.allunited_shifts_volunteers_needed_multi, String.valueOf(open)));
        }
    }

    private void updateVolunteers() {
        // ShiftHelper decides which volunteers count as visible; the adapter receives the
        // resulting list.
        List<AllUnitedShiftVolunteer> volunteers = ShiftHelper.getVisibleVolunteers(allUnitedShift);
        adapterVolunteers.setVolunteers(volunteers);
    }

    private void updateSaveToCalendarButton() {
        // The listener is attached on every render but reads the shift only when clicked, so it
        // always uses the latest loaded data.
        buttonSaveToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateTime beginDateTime = allUnitedShift.getBeginDateTime();
                // Without a begin time there is nothing to put in a calendar, so the click does
                // nothing.
                if (beginDateTime == null) {
                    return;
                }

                // The insert intent opens the calendar app's new-event screen prefilled with
                // title, start and description; the user confirms there.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, allUnitedShift.getName())
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginDateTime.getMillis())
                        .putExtra(CalendarContract.Events.DESCRIPTION, allUnitedShift.getDescription());

                final DateTime endDateTime = allUnitedShift.getEndDateTime();
                // With an end time the event spans begin to end and is flagged all-day when
                // EventHelper says the range covers whole days.
                if (endDateTime != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime.getMillis());

                    final boolean isAllDay = EventHelper.isAllDayLong(beginDateTime, endDateTime);
                    if (isAllDay) {
                        intent.putExtra(CalendarContract.Events.ALL_DAY, true);
                    }
                } else {
                    // Without an end time the end equals the begin, giving a zero-length event.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginDateTime.getMillis());
                }

                startActivity(intent);

                UtilAnalytics.logEvent(getContext(), "CALENDAR_ITEM_SAVED");
            }
        });
    }

    private void updateAdvertisement() {
        viewAdvertisement.setVisibility(View.GONE);

        // The advertisement is shown only for a non-null module that the helper reports as having
        // one.
        if (moduleId != null && AdvertisementHelper.hasAdvertisement(moduleId)) {
            viewAdvertisement.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), viewAdvertisement, moduleId);
        }
    }

    private void updateReleased() {
        // Hidden by default; it reappears only when at least one released volunteer is found.
        viewReleased.setVisibility(View.GONE);

        ArrayList<AllUnitedShiftVolunteer> releasedVolunteers = new ArrayList<>();

        for (AllUnitedShiftVolunteer volunteer : allUnitedShift.getVolunteers()) {
            // Null entries in the volunteer list are skipped rather than counted.
            if (volunteer != null && volunteer.isReleased()) {
                releasedVolunteers.add(volunteer);
            }
        }

        // For example, two released volunteers show the plural text with "2" and fill the released
        // adapter; with none the section stays hidden and that adapter is not updated.
        if (releasedVolunteers.size() > 0) {
            viewReleased.setVisibility(View.VISIBLE);

            if (releasedVolunteers.size() == 1) {
                textReleased.setText(getString(R.string.allunited_shifts_released_single));
            } else {
                textReleased.setText(getString(R.string.allunited_shifts_released_multi, String.valueOf(releasedVolunteers.size())));
            }

            adapterReleased.setVolunteers(releasedVolunteers);
        }
    }

    private void updateDescription() {
        widgetInfoDescription.setVisibility(View.GONE);
        widgetInfoDescription.setIcon(getString(R.string.fa_file_circle_info));

        String description = allUnitedShift.getDescription();

        // The non-empty check guarantees substring(0, 1) has a character to take; "collect keys"
        // becomes "Collect keys".
        if (!TextUtils.isEmpty(description)) {
            widgetInfoDescription.setVisibility(View.VISIBLE);
            description = description.substring(0, 1).toUpperCase() + description.substring(1);
            widgetInfoDescription.setText(description);
        }
    }

    private void updateRegisterButtonAndUserStatus() {
        // Button and status row are reset on every render; only the non-volunteer branch at the
        // end can show the button again.
        buttonRegister.setVisibility(View.GONE);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetRegisterShift register = new BottomSheetRegisterShift(requireContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.REGISTER);
                register.show();
            }
        });

        widgetInfoUserStatus.setVisibility(View.GONE);
        // The icon is drawn in white on the coloured backgrounds chosen below.
        widgetInfoUserStatus.setIconColor(getResources().getColor(R.color.white));

        DateTime beginDateTime = allUnitedShift.getBeginDateTime();
        if (beginDateTime == null) {
            return;
        }

        // Shifts that have already begun, or have no begin time, show neither the register button
        // nor the user's status.
        if (!beginDateTime.isAfterNow()) {
            return;
        }

        Membership me = DataController.getInstance().getMeMembership();
        // A null result means the current member is not among this shift's volunteers.
        AllUnitedShiftVolunteer volunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, me);

        if (volunteer != null) {
            // A member who made themselves available sees a yellow status with no action, and any
            // earlier click listener is cleared.
            if (volunteer.isReleased()) {
                widgetInfoUserStatus.setVisibility(View.VISIBLE);
                widgetInfoUserStatus.setIcon(getString(R.string.fa_hand_paper));
                widgetInfoUserStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                widgetInfoUserStatus.setText(getString(R.string.allunited_shifts_you_made_available));
                widgetInfoUserStatus.setOnClickListener(null);
            } else {
                String registeredText = getString(R.string.allunited_shifts_you_registered);

                widgetInfoUserStatus.setVisibility(View.VISIBLE);
                widgetInfoUserStatus.setIcon(getString(R.string.fa_check));
                widgetInfoUserStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                widgetInfoUserStatus.setText(registeredText);

                // While registration is open, a registered member can tap the status to open the
                // bottom sheet in release mode.
                if (allUnitedShift.isRegistrationOpen) {
                    String actionText = getString(R.string.common_make_available);

                    // The TypefaceSpan constructor taking a Typeface exists only from API 28;
                    // older versions get plain text joined by the separator string instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Typeface typefaceMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                        TypefaceSpan spanMedium = new TypefaceSpan(typefaceMedium);

                        String iconText = getString(R.string.fa_caret_down);
                        Typeface typefaceBold = ResourcesCompat.getFont(requireContext(), R.font.fontawesome_solid);
                        TypefaceSpan spanBold = new TypefaceSpan(typefaceBold);
                        int color = ContextCompat.getColor(requireContext(), R.color.txtSecondary);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(registeredText);

                        builder.append(" ").append(actionText, spanMedium, 0);

                        // The underline range is counted back from the builder's end; with a
                        // 20-character registered text and a 15-character action, length is 20 + 1
                        // + 15 = 36, so the span covers 21 to 36.
                        builder.setSpan(new UnderlineSpan(), builder.length() - actionText.length(), builder.length(), 0);

                        builder.append(" ").append(iconText, spanBold, 0);
                        // The same end-relative range puts the secondary text colour on the caret
                        // icon alone, drawn in the icon font.
                        builder.setSpan(colorSpan, builder.length() - iconText.length(), builder.length(), 0);

                        widgetInfoUserStatus.setText(builder);
                    } else {
                        String text = getString(R.string.common_separate_dot, registeredText, actionText);
                        widgetInfoUserStatus.setText(text);
                    }

                    widgetInfoUserStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BottomSheetRegisterShift register = new BottomSheetRegisterShift(requireContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.RELEASE);
                            register.show();
                        }
                    });
                }
            }
        } else {
            // The status row counts open spots with getCountOpen, while this check uses
            // ShiftHelper.getOpenSpots; with 0 spots or closed registration the register button
            // stays hidden.
            int openSpots = ShiftHelper.getOpenSpots(allUnitedShift);

            if (openSpots > 0 && allUnitedShift.isRegistrationOpen) {
                buttonRegister.setVisibility(View.VISIBLE);
            }
        }
    }
}
