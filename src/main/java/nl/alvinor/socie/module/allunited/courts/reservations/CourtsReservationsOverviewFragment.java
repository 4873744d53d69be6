/*
 * Shows a tabbed overview of the court reservations, with one tab per tennis day loaded from the
 * server. Until the days arrive the pager holds a single loading page. Each day tab is a
 * `TennisCourtsFragment` given the module and that day's date, and each one later receives the
 * bottom space needed to clear the new-reservation button. A failed load is treated as an empty
 * list of days, which clears the tabs and hides the button.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.LoadingFragment;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;

import org.joda.time.LocalDate;

public class CourtsReservationsOverviewFragment extends AbstractViewPagerFragment {

    private View newReservationButton;

    @Nullable private Module module;

    public CourtsReservationsOverviewFragment() {
        super(R.layout.courts_reservations_overview_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // `setUserInputEnabled(false)` is called on the pager base before any pages are set.
        setUserInputEnabled(false);

        if (getArguments() != null) {
            // The module comes from the same "module" argument the header's overview button sets.
            // It stays null without arguments, while the new-reservation button uses it without a
            // check.
            module = (Module) getArguments().getSerializable("module");
        }

        initToolbar();
        initNewReservationButton();
        initLoadingView();

        loadTennisDays();
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        toolbar.setTitle(getString(R.string.tennis_court_reservation_overview));
    }

    private void initNewReservationButton() {
        newReservationButton = requireView().findViewById(R.id.new_reservation_button);

        newReservationButton.setOnClickListener(view -> NewReservationFragment.newInstance(module.get_id())
                .show(getChildFragmentManager(), "NEW_RESERVATION"));
    }

    private void initLoadingView() {
        // A single untitled loading page is shown until `updateTennisDays` replaces the pages.
        setTabPageFragments(Collections.singletonList(new LoadingFragment()), Collections.emptyList());
    }

    private class OnTennisDaysLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisDay[]> {

        @Override
        public void onResponse(TennisDay... response) {
            updateTennisDays(response);

            // With no days, the button is hidden and the pager is left with no pages.
            if (response.length > 0) {
                newReservationButton.setVisibility(View.VISIBLE);
            } else {
                newReservationButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailed(int type, ErrorMessage errorMessage) {
            super.onRequestFailed(type, errorMessage);
            // A failure becomes an empty response, which clears the tabs and hides the button.
            onResponse();
        }
    }

    private void loadTennisDays() {
        new VolleyFeedLoader(new OnTennisDaysLoadedListener(), getContext()).getTennisDays();
    }

    private void updateTennisDays(@NonNull TennisDay... tennisDays) {
        // Nothing is built while the fragment is detached, because the day names need a context.
        if (getContext() == null) return;

        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> titles = new ArrayList<>();

        for (TennisDay tennisDay : tennisDays) {
            // A null day or a null begin date stops the whole update, so no pages are set and the
            // pages already shown stay in place.
            if (tennisDay == null || tennisDay.getBeginDate() == null) return;

            // The begin date becomes a Joda `LocalDate`, which is passed to the tab under "date"
            // and used for the tab title, the capitalised day-of-week name.
            LocalDate date = new LocalDate(tennisDay.getBeginDate());
            String dayString = String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(getContext(), date)));

            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            bundle.putSerializable("date", date);

            TennisCourtsFragment tennisCourtsFragment = new TennisCourtsFragment();
            tennisCourtsFragment.setArguments(bundle);

            // Delayed so the button has been laid out and its height is known
            newReservationButton.postDelayed(() -> tennisCourtsFragment.setDividerDecorationLastItemBottomSpace(getNewReservationButtonSpace()), 100);

            fragments.add(tennisCourtsFragment);
            titles.add(dayString);
        }

        setTabPageFragments(fragments, titles);
    }

    /**
     * Returns the button's height plus twice its bottom margin. For example, 56 px and 16 px give
     * 56 + 32 = 88 px. The height reads as 0 if the button has not been laid out yet.
     */
    private int getNewReservationButtonSpace() {
        int margin = 0;

        if (newReservationButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) newReservationButton.getLayoutParams();
            margin = layoutParams.bottomMargin;
        }

        return newReservationButton.getHeight() + (margin << 1);
    }
}
