/*
 * Calendar page of the shifts month picker: it fetches one month of shifts, filters them by the
 * selected category and marks each day with one colored dot per shift status. loadEvents, an
 * override of FragmentMonth, starts the request. onShiftsLoaded builds a set of colors per day,
 * applies it to the day widgets and disables taps on days without dots. The module id is read from
 * the arguments in onViewCreated, while the category is held only in a field set by newInstance.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;
import nl.alvinor.socie.module.events.FragmentMonth;
import nl.alvinor.socie.module.events.WidgetMonthPickerDay;

public class FragmentMonthPickerShifts extends FragmentMonth {

    //region Variables
    private String moduleId;
    /**
     * Wrapper whose value selects the filter; onShiftsLoaded treats null as ALL.
     */
    private ShiftsCategory.Wrapper selectedCategory;
    //endregion

    //region Constructor
    public static FragmentMonthPickerShifts newInstance(String moduleId, long month, ShiftsCategory.Wrapper selectedCategory) {
        Bundle args = new Bundle();
        args.putString("moduleId", moduleId);
        args.putLong("month", month);

        FragmentMonthPickerShifts fragmentMonth = new FragmentMonthPickerShifts();
        fragmentMonth.setArguments(args);
        fragmentMonth.setHighlightSelectedDays(false);

        // The category is not put in the Bundle; it lives only in this field.
        fragmentMonth.selectedCategory = selectedCategory;

        return fragmentMonth;
    }

    //endregion

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Read after super.onViewCreated; loadEvents sends this id with the request.
            moduleId = args.getString("moduleId");
        }
    }

    @Override
    protected void loadEvents() {
        // A failed request only shows an error toast and leaves the day widgets unchanged.
        VolleyFeedLoader.VolleyFeedListener volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<AllUnitedShift[]>() {
            @Override
            public void onResponse(AllUnitedShift[] allUnitedShifts) {
                onShiftsLoaded(allUnitedShifts);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage error) {
                ToastHelper.showSocieErrorToast(getContext(), error);
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        volleyFeedLoader.getAllUnitedShifts(moduleId, getMonth());
    }

    private void onShiftsLoaded(AllUnitedShift[] allUnitedShifts) {
        Context context = getContext();
        // The response can arrive after the fragment is detached, when there is no context to
        // resolve colors from.
        if (context == null) {
            return;
        }

        // Number of days in the loaded month, 28 to 31; one color set is created per day.
        int monthDayCount = getMonth().dayOfMonth().getMaximumValue();

        // Init colors list to support multiple dots
        List<HashSet<Integer>> dotColors = new ArrayList<>();
        // Index i holds day i+1, and sets drop duplicate colors, so several shifts of the same
        // status on one day give a single dot.
        for (int i = 0; i < monthDayCount; i++) {
            dotColors.add(new HashSet<>());
        }

        // Determine if we have to filter the calendar
        ShiftsCategory selectedCategory = ShiftsCategory.ALL;
        if (this.selectedCategory != null) {
            selectedCategory = this.selectedCategory.value;
        }
        // True only for ALL, where every shift passes. MY keeps shifts with a volunteer entry for
        // the current membership. OPEN keeps future shifts with an open count above zero, no entry
        // for this membership and registration open.
        boolean onlyShowAvailable = selectedCategory == ShiftsCategory.ALL;


        Membership membership = DataController.getInstance().getMeMembership();

        // Loop trough shifts and add dots to days
        for (AllUnitedShift allUnitedShift : allUnitedShifts) {
            // Zero-based index into dotColors: a shift beginning on the 15th lands at 14. It is
            // valid only for a begin date inside the loaded month.
            int eventDay = allUnitedShift.getBeginDateTime().getDayOfMonth() - 1;

            AllUnitedShiftVolunteer allUnitedShiftVolunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, membership);
            boolean isMine = allUnitedShiftVolunteer != null;
            boolean showInCalendar = onlyShowAvailable;
            showInCalendar = showInCalendar || (selectedCategory == ShiftsCategory.MY && isMine);
            showInCalendar = showInCalendar || (selectedCategory == ShiftsCategory.OPEN && allUnitedShift.getBeginDateTime().isAfterNow() && allUnitedShift.getCountOpen() > 0 && !isMine && allUnitedShift.isRegistrationOpen);

            if (!showInCalendar) {
                continue;
            }

            boolean isFound = false;
            // Yellow when any released volunteer exists and registration is open; the loop stops
            // at the first such volunteer.
            for (AllUnitedShiftVolunteer volunteer : allUnitedShift.getVolunteers()) {
                if (!volunteer.isReleased()) {
                    continue;
                }

                if (allUnitedShift.isRegistrationOpen) {
                    dotColors.get(eventDay).add(context.getResources().getColor(R.color.btnPrimaryYellow));
                    isFound = true;
                    break;
                }

            }

            // Otherwise green if ShiftHelper reports open spots and registration is open, else the
            // secondary text color.
            if (!isFound) {
                if (ShiftHelper.getOpenSpots(allUnitedShift) > 0 && allUnitedShift.isRegistrationOpen) {
                    dotColors.get(eventDay).add(context.getResources().getColor(R.color.btnPrimaryGreen));
                } else {
                    dotColors.get(eventDay).add(context.getResources().getColor(R.color.txtSecondary));
                }
            }
        }

        // Loop through days of the month and apply the colors of each day's dots
        for (int i = 0; i < monthDayCount; i++) {
            // Uses the same zero-based day index as dotColors.
            WidgetMonthPickerDay monthDay = getDayWidget(i);
            Set<Integer> dotColor = dotColors.get(i);
            monthDay.setColors(dotColor);

            // Days without any dot lose their click listener, so they cannot be picked.
            if (dotColor.size() == 0) {
                monthDay.setOnClickListener(null);
            }

        }
    }


}
