/*
 * Shows one month of shifts as a list. loadShifts fetches the month for the module, stores the
 * array and calls onShiftsLoaded. onShiftsLoaded filters by the selected category and builds two
 * parallel lists for WidgetEventsList, where a null shift marks a day header. Reloads come from
 * onViewCreated, swipe-to-refresh and the window-focus observer, while onSelectedCategoryUpdated
 * re-filters the stored array without a request. Scroll requests wait in queuedScrollDate and are
 * retried after each load until the widget reports success.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;
import nl.alvinor.socie.module.events.WidgetEventsList;

import org.joda.time.DateTime;

public class FragmentShiftsMonth extends Fragment {

    //region GUI
    private WidgetEventsList widgetEventsList;
    private LoadingViewHelper loadingViewHelper;
    //endregion

    //region Variables
    private String moduleId;
    /**
     * Month to load, rebuilt from the millis stored in the arguments.
     */
    private DateTime month;
    /**
     * Pending scroll target, cleared only once WidgetEventsList.scrollToDate returns true.
     */
    private DateTime queuedScrollDate;
    /**
     * Held only as a field, not in the arguments; onShiftsLoaded treats null as ALL.
     */
    private ShiftsCategory.Wrapper selectedCategory;
    /**
     * Starts empty, so filtering before the first response gives an empty list and the no-results
     * view.
     */
    private AllUnitedShift[] allUnitedShifts = new AllUnitedShift[0];
    //endregion

    //region Constructor
    public static FragmentShiftsMonth newInstance(@NonNull String moduleId, DateTime month, ShiftsCategory.Wrapper selectedCategory) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        // The month is stored as epoch millis and read back by readBundle.
        args.putLong("month", month.getMillis());

        FragmentShiftsMonth fragment = new FragmentShiftsMonth();
        fragment.setArguments(args);

        fragment.selectedCategory = selectedCategory;

        return fragment;
    }
    //endregion

    //region Lifecycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_shifts_month, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // readBundle uses the arguments without a null check, so the fragment has to be created
        // through newInstance.
        readBundle(getArguments());

        widgetEventsList = view.findViewById(R.id.widget_events_list);

        widgetEventsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadShifts();
            }
        });

        widgetEventsList.setModuleId(moduleId);
        widgetEventsList.enableStickyHeader(false);

        loadingViewHelper = new LoadingViewHelper();
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            // The loading helper is initialized only when the module is found.
            loadingViewHelper.init(getContext(), view, module, getResources().getColor(R.color.bgPrimary));
        }

        // loadShifts is also registered with ViewHelper's window-focus reload observer, alongside
        // the swipe refresh.
        ViewHelper.addWindowFocusReloadObserver(view, this::loadShifts);

        loadShifts();

        // Queues today as the scroll target; if the list cannot scroll yet, onShiftsLoaded retries
        // it after data arrives.
        scrollToDate(DateTime.now());
    }
    //endregion

    //region Setup
    private void readBundle(Bundle arguments) {
        moduleId = arguments.getString("module_id");
        month = new DateTime(arguments.getLong("month", 0));
    }
    //endregion

    //region Logic
    private void loadShifts() {
        VolleyFeedLoader.VolleyFeedListener volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<AllUnitedShift[]>() {
            @Override
            public void onResponse(AllUnitedShift[] response) {
                // Each response replaces the stored array entirely before the list is rebuilt.
                allUnitedShifts = response;
                onShiftsLoaded();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage error) {
                // On failure the stored shifts and the list stay as they were.
                ToastHelper.showSocieErrorToast(getContext(), error);
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        volleyFeedLoader.getAllUnitedShifts(moduleId, month);
    }

    private void onShiftsLoaded() {
        List<DateTime> dateList = new ArrayList<>();
        List<AllUnitedShift> shiftList = new ArrayList<>();

        ShiftsCategory selectedCategory = ShiftsCategory.ALL;
        if (this.selectedCategory != null) {
            selectedCategory = this.selectedCategory.value;
        }

        boolean onlyShowAvailable = selectedCategory == ShiftsCategory.ALL;

        Membership membership = DataController.getInstance().getMeMembership();

        for (AllUnitedShift allUnitedShift : allUnitedShifts) {
            AllUnitedShiftVolunteer shiftVolunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, membership);
            boolean isMine = shiftVolunteer != null;
            boolean showInCalendar = onlyShowAvailable;
            showInCalendar = showInCalendar || (selectedCategory == ShiftsCategory.MY && isMine);
            // Same rule as the calendar dots: ALL passes every shift, MY needs an entry for this
            // membership, and OPEN needs a future open shift not taken by this membership.
            showInCalendar = showInCalendar || (selectedCategory == ShiftsCategory.OPEN && allUnitedShift.getBeginDateTime().isAfterNow() && allUnitedShift.getCountOpen() > 0 && !isMine && allUnitedShift.isRegistrationOpen);

            if (showInCalendar) {
                // This day key serves both for grouping and as the date of the shift's row.
                DateTime dateTimeCheck = allUnitedShift.getBeginDateTime().withTimeAtStartOfDay();

                // A header (null shift) is added only when the day differs from the last entry, so
                // a day whose shifts are not consecutive gets another header. For example, A and B
                // on the 3rd and C on the 5th give dates [3,3,3,5,5] and shifts [null,A,B,null,C].
                if (dateList.size() == 0) {
                    dateList.add(dateTimeCheck);
                    shiftList.add(null);
                } else {
                    DateTime lastDate = dateList.get(dateList.size() - 1);
                    if (!lastDate.isEqual(dateTimeCheck)) {
                        dateList.add(dateTimeCheck);
                        shiftList.add(null);
                    }
                }

                dateList.add(dateTimeCheck);
                shiftList.add(allUnitedShift);
            }
        }

        // Both lists always have equal length, one date per row.
        widgetEventsList.updateAllUnitedShifts(dateList, shiftList);

        // An empty result puts the loading helper in its no-results state with the empty-shifts
        // text.
        if (dateList.size() == 0) {
            loadingViewHelper.show();
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.allunited_shifts_empty_text);
        } else {
            loadingViewHelper.hide();
        }
        // Retries any queued scroll now that the list holds new data.
        scrollToDate();
    }
    //endregion

    //region Functions
    public void scrollToDate(DateTime date) {
        this.queuedScrollDate = date;
        scrollToDate();
    }

    private void scrollToDate() {
        // Tries only while the fragment is added; a failed attempt keeps the date queued.
        if (queuedScrollDate != null && isAdded()) {
            if (widgetEventsList.scrollToDate(queuedScrollDate)) {
                queuedScrollDate = null;
            }
        }
    }

    public void onSelectedCategoryUpdated() {
        // Re-filters the stored shifts with the wrapper's current value; no new request is made.
        onShiftsLoaded();
    }
    //endregion
}
