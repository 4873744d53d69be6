package nl.alvinor.socie.module.events.adapters;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.module.events.FragmentEvents;
import nl.alvinor.socie.module.events.FragmentEventsWeek;

import org.joda.time.DateTime;

import java.util.HashSet;
import java.util.Set;

/**
 * ViewPager pages of one week each. Position 52 is the current week, lower positions are past
 * weeks and higher ones future weeks. Fragments are cached by position.
 */
public class AdapterEvents extends FragmentStateAdapter {

    private final String moduleId;
    private final LongSparseArray<FragmentEventsWeek> fragments = new LongSparseArray<>();
    /** Positions whose cached fragment was handed to the pager, which removes it again later. */
    private final Set<Integer> handedOut = new HashSet<>();

    public AdapterEvents(Fragment fragment, String moduleId) {
        super(fragment);
        this.moduleId = moduleId;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // A fragment made by getFragment and not yet shown is used as it is; one the pager had
        // before was removed by it, so a new one is made.
        if (fragments.get(position) == null || handedOut.contains(position)) {
            // For example, position 50 starts two weeks back at midnight, then moves to the
            // module's first day of the week.
            DateTime firstDayOfWeek = DateTime.now()
                    .plusWeeks(position - FragmentEvents.WEEKS_START_POSITION)
                    .withTimeAtStartOfDay();
            firstDayOfWeek = DateHelper.getFirstDayOfWeek(moduleId, firstDayOfWeek);
            FragmentEventsWeek fragment = FragmentEventsWeek.newInstance(moduleId, firstDayOfWeek.getMillis());
            this.fragments.put(position, fragment);
        }

        handedOut.add(position);
        return this.fragments.get(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        // Item ids equal positions, so this checks whether a fragment was ever made for that
        // position.
        return this.fragments.get(itemId) != null;
    }

    /**
     * This creates and caches the fragment if it does not exist yet.
     */
    public @Nullable FragmentEventsWeek getFragment(int position) {
        FragmentEventsWeek cached = this.fragments.get(position);
        if (cached != null && (cached.isAdded() || !handedOut.contains(position))) {
            return cached;
        }
        // The page is not shown, so a new fragment is made and kept for the pager to take.
        Fragment fragment = createFragment(position);
        handedOut.remove(position);
        if (fragment instanceof FragmentEventsWeek) {
            return (FragmentEventsWeek) fragment;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return FragmentEvents.WEEKS_COUNT; // Max past and future year, should be enough?
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
