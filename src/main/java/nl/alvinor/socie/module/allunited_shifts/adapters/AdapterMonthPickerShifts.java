/*
 * Supplies the pages of the shift month picker. Each position becomes a FragmentMonthPickerShifts
 * for one calendar month, and every page gets the module id, the shared category wrapper and the
 * parent's bottom sheet.
 */
package nl.alvinor.socie.module.allunited_shifts.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.module.allunited_shifts.FragmentMonthPickerShifts;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;
import nl.alvinor.socie.module.events.adapters.AdapterMonthPicker;
import nl.alvinor.socie.module.events.sheets.BottomSheetMonthPicker;

import org.joda.time.DateTime;

public class AdapterMonthPickerShifts extends AdapterMonthPicker {

    private String moduleId;
    private final ShiftsCategory.Wrapper selectedCategory;

    public AdapterMonthPickerShifts(FragmentActivity fragmentActivity, String moduleId, BottomSheetMonthPicker bottomSheet, ShiftsCategory.Wrapper selectedCategory) {
        super(fragmentActivity, moduleId, bottomSheet);
        this.moduleId = moduleId;
        this.selectedCategory = selectedCategory;
    }

    /**
     * Maps a position to a month. Position 24 gives the first day of the current month, 23 the
     * month before and 25 the month after. The time of day stays that of now, and the month
     * reaches the fragment as epoch millis.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The middle position is the current month
        DateTime monthDateTime = DateTime.now().withDayOfMonth(1).plusMonths(position - 24);
        FragmentMonthPickerShifts fragmentMonthPickerShifts = FragmentMonthPickerShifts.newInstance(moduleId, monthDateTime.getMillis(), selectedCategory);
        fragmentMonthPickerShifts.setBottomSheet(getBottomSheet());
        return fragmentMonthPickerShifts;
    }
}
