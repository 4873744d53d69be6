/*
 * Pager adapter that makes one court-list page per date, each page a TennisCourtsFragment in
 * reservation mode. setDates replaces the dates and refreshes the pager. setPlayers must be called
 * before pages are created. The hash of each date serves as a stable page id, so the pager can
 * match kept fragments to their dates after a refresh.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;

import org.joda.time.LocalDate;

public class TennisDaysAdapter extends FragmentStateAdapter {

    private final ArrayList<LocalDate> dates = new ArrayList<>();
    private final Module module;
    private final ArrayList<AppendedMembership> players = new ArrayList<>();

    public TennisDaysAdapter(Fragment fragment, Module module) {
        super(fragment);
        this.module = module;
    }

    public void setDates(Collection<LocalDate> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
        notifyDataSetChanged();
    }

    public void setPlayers(Collection<AppendedMembership> players) {
        // No refresh here; pages already created keep the players they were given.
        this.players.clear();
        this.players.addAll(players);
    }

    public String getTabName(Context context, int position) {
        // The tab title is the capitalized weekday of the date at that position.
        return String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(context, dates.get(position))));
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        LocalDate localDate = dates.get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("module", module);
        bundle.putSerializable("date", localDate);
        // Every page gets the same players list, along with the module and its own date.
        bundle.putSerializable("players", players);

        TennisCourtsFragment fragment = new TennisCourtsFragment();
        fragment.setIsCreatingReservation(true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public long getItemId(int position) {
        // The date's hash becomes the page id, so a date keeps its fragment when the list is
        // reloaded, and equal dates give the same id.
        return dates.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // A linear scan using the same ids as getItemId; the pager uses it to decide which kept
        // fragments still belong to a date.
        for (LocalDate date : dates) {
            if (date.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
