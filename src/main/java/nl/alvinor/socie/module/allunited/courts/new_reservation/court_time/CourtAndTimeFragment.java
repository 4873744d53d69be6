/*
 * First step of the reservation flow: it shows one tab per bookable day, and each tab holds the
 * court list for that date. onViewCreated reads the module, sets up the toolbar and the ViewPager2
 * with its TennisDaysAdapter and tab mediator, then requests the days over the network. The
 * adapter starts empty. The response fills it with dates, sets the tab mode and hides the loading
 * animation; a failed request ends the same way but with no days. The toolbar buttons act on the
 * enclosing NewReservationFragment, which is reached through two parent fragments.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ViewPagerHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

import org.joda.time.LocalDate;

public class CourtAndTimeFragment extends Fragment {
    private View loadingAnimationView;
    private Module module;

    public CourtAndTimeFragment() {
        super(R.layout.court_and_time_fragment);
    }

    private TennisDaysAdapter tennisDaysAdapter;
    private TabLayout datesTabLayout;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // The module is read before initCourtsView so that the adapter receives it; without
            // arguments it stays null.
            module = (Module) getArguments().getSerializable("module");
        }

        datesTabLayout = view.findViewById(R.id.dates_tab_layout);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initToolbar();
        initCourtsView();
        loadTennisDays();
    }

    private void initToolbar() {
        // Looked up once; both toolbar listeners capture this value, which is null when the
        // fragment isn't hosted inside NewReservationFragment.
        NewReservationFragment parent = getNewReservationFragment();
        BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.tennis_court_reservation_court_and_time);

        toolbar.setLeftTypeface(ResourcesCompat.getFont(toolbar.getContext(), R.font.fontawesome_solid));
        toolbar.setLeftText(R.string.fa_chevron_left);
        toolbar.setLeftOnClickListener(view -> {
            if (parent != null && parent.getNavController() != null) {
                // Goes back one screen within the reservation graph rather than closing the sheet.
                parent.getNavController().navigateUp();
            }
        });

        toolbar.setRightTypeface(Typeface.DEFAULT);
        toolbar.setRightText(R.string.common_cancel);
        toolbar.setRightTextColor(getResources().getColor(R.color.txtPrimary));
        toolbar.setRightOnClickListener(view -> {
            if (parent != null) {
                // Cancel closes the whole sheet from any screen.
                parent.cancel();
            }
        });
    }

    private void initCourtsView() {
        tennisDaysAdapter = new TennisDaysAdapter(this, module);
        if (getArguments() != null) {
            Serializable playersSerializable = getArguments().getSerializable("players");
            // Only an ArrayList of players is accepted; any other Serializable, or none, leaves
            // the adapter with no players.
            if (playersSerializable instanceof ArrayList<?>) {
                //noinspection unchecked
                tennisDaysAdapter.setPlayers((Collection<AppendedMembership>) playersSerializable);
            }
        }

        int txtSecondaryColor = ContextCompat.getColor(requireContext(), R.color.txtSecondary);
        int txtPrimaryColor = ContextCompat.getColor(requireContext(), R.color.txtPrimary);
        datesTabLayout.setTabTextColors(txtSecondaryColor, txtPrimaryColor);
        datesTabLayout.setSelectedTabIndicatorColor(txtPrimaryColor);

        ViewPager2 viewPager = requireView().findViewById(R.id.courts_view_pager);
        viewPager.setAdapter(tennisDaysAdapter);
        // Swiping between days is turned off, so days change only through the tabs.
        viewPager.setUserInputEnabled(false);

        ViewPagerHelper.lowerSwipeSensitivity(viewPager);

        new TabLayoutMediator(datesTabLayout, viewPager, (tab, position) -> {
            // Each tab shows the capitalized weekday of its date, taken from the adapter.
            tab.setText(tennisDaysAdapter.getTabName(getContext(), position));
        }).attach();
    }

    private void loadTennisDays() {
        // The listener is an inner class, so its response runs against this fragment's views.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnTennisDaysLoadedListener(), getContext());
        volleyFeedLoader.getTennisDays();
    }

    private void updateTennisDays(TennisDay... tennisDays) {
        Collection<LocalDate> localDates = new ArrayList<>();
        for (TennisDay tennisDay : tennisDays) {
            // A single null day or null begin date aborts the whole update, leaving the adapter
            // and the tab mode as they were; the caller still hides the loading view.
            if (tennisDay == null || tennisDay.getBeginDate() == null) return;
            localDates.add(new LocalDate(tennisDay.getBeginDate()));
        }
        tennisDaysAdapter.setDates(localDates);
        // Up to three days fit as fixed tabs; from four on the tabs scroll, so seven days give
        // MODE_SCROLLABLE.
        if (tennisDays.length > 3) {
            datesTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            datesTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    private NewReservationFragment getNewReservationFragment() {
        if (getParentFragment() != null) {
            // The direct parent is the nav host fragment inside NewReservationFragment, so the
            // sheet is the grandparent.
            Fragment parent = getParentFragment().getParentFragment();
            if (parent instanceof NewReservationFragment) {
                return (NewReservationFragment) parent;
            }
        }
        return null;
    }

    private class OnTennisDaysLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisDay[]> {
        @Override
        public void onResponse(TennisDay... data) {
            updateTennisDays(data);
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage message) {
            super.onRequestFailed(statusCode, message);
            // Calls onResponse with no days. The adapter then gets an empty date list, the tabs
            // become fixed and the loading view is hidden, so the screen doesn't keep spinning
            // after an error.
            onResponse();
        }
    }
}
