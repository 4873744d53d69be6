/*
 * Pages through 48 months for the month picker. Each page is a FragmentMonth for one month, tied
 * to the bottom sheet that was given to the adapter.
 */
package nl.alvinor.socie.module.events.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.module.events.FragmentMonth;
import nl.alvinor.socie.module.events.sheets.BottomSheetMonthPicker;

import org.joda.time.DateTime;

public class AdapterMonthPicker extends FragmentStateAdapter {

    private final String moduleId;
    private BottomSheetMonthPicker bottomSheet;

    public AdapterMonthPicker(@NonNull FragmentActivity fragmentActivity, String moduleId, BottomSheetMonthPicker bottomSheet) {
        super(fragmentActivity);

        this.moduleId = moduleId;
        this.bottomSheet = bottomSheet;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 24 is the current month. For example, position 0 is 24 months back and position
        // 47 is 23 months ahead. The time of day is carried over from now.
        DateTime firstDayOfMonth = DateTime.now()
                .withDayOfMonth(1)
                .plusMonths(position - 24);
        FragmentMonth month = FragmentMonth.newInstance(moduleId, firstDayOfMonth.getMillis());
        month.setBottomSheet(bottomSheet);
        return month;
    }

    public BottomSheetMonthPicker getBottomSheet() {
        return bottomSheet;
    }

    @Override
    public int getItemCount() {
        return 24 * 2; // Two years into the past and two into the future
    }
}
