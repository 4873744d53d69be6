/*
 * Serves one FragmentShiftsMonth per page of a ViewPager2, with
 * FragmentShifts.MONTHS_START_POSITION as the current month and MONTHS_COUNT pages in all. Each
 * created fragment is cached under its position, which is also its item id, so containsItem and
 * getFragment both answer from that cache. All pages get the same ShiftsCategory.Wrapper object,
 * so a change to its value is seen by every month.
 */
package nl.alvinor.socie.module.allunited_shifts.adapters;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.module.allunited_shifts.FragmentShifts;
import nl.alvinor.socie.module.allunited_shifts.FragmentShiftsMonth;
import nl.alvinor.socie.module.allunited_shifts.models.ShiftsCategory;

import org.joda.time.DateTime;

public class AdapterShifts extends FragmentStateAdapter {

    private LongSparseArray<Fragment> fragments = new LongSparseArray<>();
    private String moduleId;
    private ShiftsCategory.Wrapper selectedCategory;

    public AdapterShifts(Fragment fragment, String moduleId, ShiftsCategory.Wrapper selectedCategory) {
        super(fragment);
        this.moduleId = moduleId;
        this.selectedCategory = selectedCategory;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The middle position is the current month
        DateTime monthDateTime = DateTime.now().plusMonths(position - FragmentShifts.MONTHS_START_POSITION);
        // The day of month is not reset here, so the date keeps today's day and time, and Joda's
        // plusMonths clamps it to the last day of a shorter month.
        FragmentShiftsMonth month = FragmentShiftsMonth.newInstance(moduleId, monthDateTime, selectedCategory);
        fragments.put(position, month);
        return month;
    }

    @Override
    public boolean containsItem(long itemId) {
        return fragments.get(itemId) != null;
    }

    /**
     * Returns null for a position whose fragment this adapter has not created.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return FragmentShifts.MONTHS_COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
