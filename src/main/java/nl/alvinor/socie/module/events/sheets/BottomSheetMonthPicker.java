/*
 * Bottom sheet dialog with a pager of 48 months centred on the current month, linked to a month
 * tab strip, plus a "show today" button shown only once a day listener is set. The constructor
 * inflates the layout and builds the pager and adapter, but only when the context is a
 * FragmentActivity. It then expands the sheet. The adapter receives this sheet, and pickDay
 * forwards a chosen day to the listener. setSelectedWeek converts a date into a pager position
 * relative to the current month.
 */
package nl.alvinor.socie.module.events.sheets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.module.events.adapters.AdapterMonthPicker;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class BottomSheetMonthPicker extends BottomSheetDialog {
    /**
     * Positions 0 to 47 run from 24 months back to 23 ahead, with position 24 being the current
     * month. Example: position 26 is two months from now.
     */
    public static final int MONTHS_COUNT = 48;
    public static final int MONTHS_NOW_POSITION = MONTHS_COUNT / 2;

    private final String moduleId;

    private FragmentActivity fragmentActivity;
    private TabLayout tabMonths;
    private ViewPager2 pagerMonths;
    private TextView buttonShowToday;

    private DateTime selectedWeek;
    private OnDayPickListener onDayPickListener;

    /**
     * The listener is still null here, so updateShowTodayButton hides the button until
     * setOnDayPickListener is called.
     */
    public BottomSheetMonthPicker(Context context, String moduleId) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.bottom_sheet_month_picker);

        // With any other context fragmentActivity stays null, and setupPager returns without
        // setting an adapter.
        if (context instanceof FragmentActivity) {
            this.fragmentActivity = (FragmentActivity) context;
        }

        this.moduleId = moduleId;
        tabMonths = findViewById(R.id.tab_months);
        pagerMonths = findViewById(R.id.pager_months);
        buttonShowToday = findViewById(R.id.button_show_today);

        setupPager();
        updateShowTodayButton();

        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public String getModuleId() {
        return moduleId;
    }

    public DateTime getSelectedWeek() {
        return selectedWeek;
    }

    public void setSelectedWeek(DateTime selectedWeek) {
        this.selectedWeek = selectedWeek;

        final int selectedPosition;

        // Both dates are moved to the start of their month's first day, so the day and time do not
        // shift the month count. Example: now in May, a date in February of next year gives 9
        // months, position 33.
        if (selectedWeek != null) {
            selectedPosition = MONTHS_NOW_POSITION + Months.monthsBetween(
                    DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay(),
                    selectedWeek.withDayOfMonth(1).withTimeAtStartOfDay()
            ).getMonths();
        } else {
            selectedPosition = MONTHS_NOW_POSITION;
        }

        pagerMonths.setCurrentItem(selectedPosition, false);
    }

    public void setOnDayPickListener(OnDayPickListener onDayPickListener) {
        this.onDayPickListener = onDayPickListener;
        updateShowTodayButton();
    }

    protected OnDayPickListener getOnDayPickListener() {
        return onDayPickListener;
    }

    /**
     * Subclasses may override getMonthPickerAdapter; a null adapter skips all pager and tab setup.
     */
    protected void setupPager() {
        if (fragmentActivity == null) {
            return;
        }

        final AdapterMonthPicker monthPickerAdapter = getMonthPickerAdapter(fragmentActivity);

        if (monthPickerAdapter == null) {
            return;
        }

        pagerMonths.setAdapter(monthPickerAdapter);
        new TabLayoutMediator(tabMonths, pagerMonths, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Each tab label is derived from the current time when the tab is configured.
                // Months in the current year show the name only, and other years also show the
                // year.
                final DateTime now = DateTime.now();
                DateTime date = now.plusMonths(position - MONTHS_NOW_POSITION);

                String dateText;
                if (date.getYear() == now.getYear()) {
                    dateText = date.toString("MMMM");
                } else {
                    dateText = date.toString("MMM yyyy");
                }

                // Uppercases the first character, which some locales' month names lack.
                dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1);
                tab.setText(dateText);

                // Only the current month's tab gets this custom red view.
                if (date.withDayOfMonth(1).withTimeAtStartOfDay().isEqual(now.withDayOfMonth(1).withTimeAtStartOfDay())) {
                    Context context = getContext();
                    TextView textView = new TextView(context, null, R.style.Redesign2020_TextViewStyle);
                    textView.setText(dateText);
                    textView.setTextColor(context.getResources().getColor(R.color.txtRed));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_headline));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    tab.setCustomView(textView);
                }
            }
        }).attach();
        // Runs after attach so the pager starts on the current month without animation; it also
        // stores now in the selectedWeek field.
        final DateTime selectedWeek = DateTime.now();
        setSelectedWeek(selectedWeek);

        // Correctly style the Tab buttons
        final int primaryColor = ColorHelper.getPrimaryColor(getContext());
        tabMonths.setBackgroundColor(primaryColor);

        {
            // Also colours the TextView children of the current month's tab view red.
            final TabLayout.Tab tab = tabMonths.getTabAt(MONTHS_NOW_POSITION);

            if (tab != null) {
                final TabLayout.TabView tabView = tab.view;

                for (int i = 0; i < tabView.getChildCount(); i++) {
                    View child = tabView.getChildAt(i);

                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(getContext().getResources().getColor(R.color.txtRed));
                    }
                }
            }
        }

        tabMonths.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    protected AdapterMonthPicker getMonthPickerAdapter(@NonNull FragmentActivity fragmentActivity) {
        return new AdapterMonthPicker(fragmentActivity, moduleId, this);
    }

    private void updateShowTodayButton() {
        buttonShowToday.setVisibility(View.GONE);

        if (onDayPickListener == null) {
            return;
        }

        buttonShowToday.setVisibility(View.VISIBLE);
        // Picks today's date, then closes the sheet.
        buttonShowToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDay(DateTime.now());
                onBackPressed();
            }
        });
    }

    /**
     * Does nothing when no listener is set.
     */
    public void pickDay(DateTime dateTime) {
        if (onDayPickListener != null) {
            onDayPickListener.onPick(dateTime);
        }
    }

    public void reselectSelectedTab() {
        final int position = tabMonths.getSelectedTabPosition();
        // getTabAt returns null for an out-of-range index, such as -1 when no tab is selected.
        TabLayout.Tab tab = tabMonths.getTabAt(position);

        if (tab != null) {
            tab.select();
        }
    }

    public interface OnDayPickListener {
        void onPick(DateTime dateTime);
    }
}
