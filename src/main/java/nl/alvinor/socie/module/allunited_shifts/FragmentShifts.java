/*
 * Hosts the shifts screen: a toolbar, a category button, a month TabLayout and a ViewPager2 of
 * month pages supplied by AdapterShifts. Page positions map to months by their offset from
 * MONTHS_START_POSITION, the current month, and getSelectedMonth, setSelectedDate and the tab
 * labels all use that mapping. One ShiftsCategory.Wrapper is created here and handed to
 * AdapterShifts and to each shifts month picker; the category sheet writes its value.
 * onViewCreated must read the module id before building the pager, and find the views before
 * initToolbar uses them.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewPagerHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.module.allunited_shifts.adapters.AdapterShifts;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;
import nl.alvinor.socie.module.allunited_shifts.topsheet.SelectCategoryTopSheet;
import nl.alvinor.socie.module.allunited_shifts.widgets.ButtonSelectCategory;
import nl.alvinor.socie.module.events.sheets.BottomSheetMonthPicker;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class FragmentShifts extends Fragment {

    //region Constants
    public static final int MONTHS_COUNT = 48;
    /**
     * Page showing the current month: page p shows now plus (p - 24) months, so page 0 is 24
     * months back.
     */
    public static final int MONTHS_START_POSITION = 24;
    //endregion

    //region Data
    private final ShiftsCategory.Wrapper selectedCategory = new ShiftsCategory.Wrapper();
    //endregion

    //region GUI
    private ButtonSelectCategory selectShiftsCategoryButton;
    private TabLayout tabLayoutMonths;
    private ViewPager2 viewPagerShifts;
    private AdapterShifts adapterShifts;
    /**
     * Starts as a plain BottomSheetMonthPicker so isShowing() can be asked on the first toolbar
     * tap; each opening replaces it with a fresh BottomSheetMonthPickerShifts.
     */
    private BottomSheetMonthPicker bottomSheetMonthPicker;
    //endregion

    //region Variables
    private String moduleId;
    //endregion

    public FragmentShifts() {
        super(R.layout.fragment_shifts);
    }

    //region Lifecycle
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setupViewPagerShifts and the picker are created, since both take
        // moduleId.
        readBundle(getArguments());

        selectShiftsCategoryButton = view.findViewById(R.id.button_select_shifts_category);
        tabLayoutMonths = view.findViewById(R.id.tablayout_months);
        viewPagerShifts = view.findViewById(R.id.viewpager_shifts);

        // Depends on selectShiftsCategoryButton being found above, because initToolbar sets its
        // color.
        initToolbar();
        setupViewPagerShifts();
        ViewPagerHelper.lowerSwipeSensitivity(viewPagerShifts);

        bottomSheetMonthPicker = new BottomSheetMonthPicker(getContext(), moduleId);

        selectShiftsCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectCategoryButtonPressed(selectShiftsCategoryButton);
            }
        });

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_SHIFTS", null, null);
    }
    //endregion

    //region GUI
    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        MenuItem menuItemCreateEvent = toolbar.getMenu().findItem(R.id.action_create_event);
        menuItemCreateEvent.setTitle(Util.getEventString(getContext(), R.string.events_create_event, R.string.events_create_event_scipio));
        // The create-event action is kept hidden on this screen.
        menuItemCreateEvent.setVisible(false);

        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_show_month_picker) {
                // A new sheet is opened only when none is showing, so repeated taps do not stack
                // sheets. It starts at the selected month, and a picked day moves the pager there
                // through setSelectedDate.
                if (!bottomSheetMonthPicker.isShowing()) {
                    bottomSheetMonthPicker = new BottomSheetMonthPickerShifts(getContext(), moduleId, getSelectedCategory());
                    bottomSheetMonthPicker.setSelectedWeek(getSelectedMonth());
                    bottomSheetMonthPicker.setOnDayPickListener(new BottomSheetMonthPicker.OnDayPickListener() {
                        @Override
                        public void onPick(DateTime datetime) {
                            setSelectedDate(datetime);
                        }
                    });
                    bottomSheetMonthPicker.show();
                }
                // True marks the month-picker action as handled; any other item falls through with
                // false.
                return true;
            }
            return false;
        });
        ToolbarHelper.init(toolbar);

        selectShiftsCategoryButton.setColor(ColorHelper.getPrimaryColor(getContext()));

        Module module = DataController.getInstance().getModule(moduleId);
        // The title is set only when the module is known to DataController.
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    public void onCategorySelect(String name, boolean resetCategory) {

    }
    //endregion

    //region Setup
    private void readBundle(Bundle arguments) {
        if (arguments != null) {
            // Reads the key module_id; without a Bundle, moduleId stays null.
            moduleId = arguments.getString("module_id");
        }
    }

    private void setupViewPagerShifts() {
        adapterShifts = new AdapterShifts(this, moduleId, selectedCategory);
        viewPagerShifts.setAdapter(adapterShifts);
        // Passing false jumps to the current month's page without animation.
        viewPagerShifts.setCurrentItem(MONTHS_START_POSITION, false);

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayoutMonths, viewPagerShifts, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Position 30 gives a date six months ahead. Within the current year the label is
                // the full month name ("MMMM"), otherwise the short name with the year ("MMM
                // YYYY"). The first letter is then upper-cased.
                DateTime monthDate = DateTime.now().plusMonths(position - MONTHS_START_POSITION);
                String monthString = monthDate.getYear() != DateTime.now().getYear() ? monthDate.toString("MMM YYYY") : monthDate.toString("MMMM");
                monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1);
                tab.setText(monthString);
            }
        });

        mediator.attach();

        int primaryColor = ColorHelper.getPrimaryColor(getContext());

        tabLayoutMonths.setBackgroundColor(primaryColor);
        // On a light primary color the tabs use the secondary text color when unselected and the
        // primary text color when selected.
        if (!ColorHelper.isDarkColor(primaryColor)) {
            tabLayoutMonths.setTabTextColors(getResources().getColor(R.color.txtSecondary), getResources().getColor(R.color.txtPrimary));
        }
    }
    //endregion

    //region Public functions
    public DateTime getSelectedMonth() {
        // The result keeps today's day of month and time: page 26 gives the date two months from
        // now.
        int monthOffset = viewPagerShifts.getCurrentItem() - MONTHS_START_POSITION;
        return DateTime.now().plusMonths(monthOffset);
    }

    public void setSelectedDate(DateTime date) {
        // Both dates are moved to the first of their month at the start of the day, so only the
        // month difference counts: going from the 10th of one month to the 2nd of the month two
        // later gives 2, so index 26.
        int index = MONTHS_START_POSITION + Months.monthsBetween(DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay(), date.withDayOfMonth(1).withTimeAtStartOfDay()).getMonths();

        viewPagerShifts.setCurrentItem(index, false);

        // getTabAt returns null for an index outside the tabs, so the null check covers dates out
        // of range.
        TabLayout.Tab tab = tabLayoutMonths.getTabAt(index);
        if (tab != null) {
            tab.select();
        }

        // The page may not exist or may be another type; only a FragmentShiftsMonth gets the
        // request, and it queues the date if it cannot scroll yet.
        Fragment fragment = adapterShifts.getFragment(index);
        if (fragment instanceof FragmentShiftsMonth) {
            ((FragmentShiftsMonth) fragment).scrollToDate(date);
        }
    }

    public void onSelectCategoryButtonPressed(ButtonSelectCategory view) {
        // A new sheet is built on every press from the module and the current category value.
        SelectCategoryTopSheet sheetTopCategory = SelectCategoryTopSheet.getNewInstance(DataController.getInstance().getModule(moduleId), selectedCategory.value);
        if (sheetTopCategory.isVisible()) {
            sheetTopCategory.dismiss();
            view.updateContents(selectedCategory.value, true);
        } else {
            sheetTopCategory.show(getChildFragmentManager(), "SELECT_CATEGORY");
            // On selection the shared wrapper is updated and the button is refreshed. Only the
            // page currently shown re-filters its loaded shifts.
            sheetTopCategory.setOnCategorySelectListener(category -> {
                selectedCategory.value = category;
                view.updateContents(selectedCategory.value, false);
                Fragment fragment = adapterShifts.getFragment(viewPagerShifts.getCurrentItem());
                if (fragment instanceof FragmentShiftsMonth) {
                    ((FragmentShiftsMonth) fragment).onSelectedCategoryUpdated();
                }
            });
            view.updateContents(selectedCategory.value, false);
        }
    }

    /**
     * Returns the wrapper itself, so holders see later category changes.
     */
    public ShiftsCategory.Wrapper getSelectedCategory() {
        return selectedCategory;
    }
    //endregion
}
