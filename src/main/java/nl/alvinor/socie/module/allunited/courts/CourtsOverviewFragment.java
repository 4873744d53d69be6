/*
 * Hosts a tabbed pager of tennis court pages for seven days starting today. onViewCreated reads
 * the module from the arguments before the toolbar and tabs are built, since both use it. Each tab
 * gets its own court fragment with the module and date as arguments and a capitalized weekday name
 * as title. When this fragment becomes the primary navigation fragment again, the tabs are rebuilt
 * only if the data controller reports this module's id as needing an update.
 */
package nl.alvinor.socie.module.allunited.courts;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.LocalDate;

public class CourtsOverviewFragment extends AbstractViewPagerFragment {
    private Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes false to the pager's user-input setting before the tabs are built.
        setUserInputEnabled(false);

        // Without arguments the module stays null: the toolbar keeps its default title and each
        // tab is given a null module.
        if (getArguments() != null) {
            module = (Module) getArguments().getSerializable("module");
        }

        initToolbar();
        initDatesView();
        UtilAnalytics.logScreen(getContext(), "TENNIS_COURTS_OVERVIEW");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean primary) {
        super.onPrimaryNavigationFragmentChanged(primary);
        if (primary && getView() != null) {
            // The rebuild depends on what removeObjectIdToUpdate returns for the module id; the
            // getView check keeps it from running before the view exists.
            if (module != null && DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                initDatesView();
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void initDatesView() {
        Collection<Fragment> dateFragments = new ArrayList<>();
        Collection<String> dateTitles = new ArrayList<>();
        LocalDate dateToday = LocalDate.now();

        // Offsets 0 to 6 give seven consecutive days: opened on a Monday, the tabs run Monday
        // through Sunday.
        for (int amountOfDays = 0; amountOfDays < 7; amountOfDays++) {
            LocalDate date = dateToday.plusDays(amountOfDays);
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            bundle.putSerializable("date", date);
            TennisCourtsFragment fragment = new TennisCourtsFragment();
            fragment.setArguments(bundle);

            // Titles hold only the weekday name, so seven consecutive days give seven distinct
            // titles.
            String day = String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(getContext(), date)));
            dateFragments.add(fragment);
            dateTitles.add(day);
        }

        setTabPageFragments(dateFragments, dateTitles);
    }
}
