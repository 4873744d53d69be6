/*
 * A dashboard widget that shows the teams of an AllUnitedTeamsWidgetResponse as swipeable pages,
 * with a button that opens the full module. The constructor looks up the hosting activity and,
 * only for a FragmentActivity, creates the adapter and links the tab row to the pager. setWidget
 * then stores the response and pushes its teams into the adapter. The tab row is visible only for
 * two or more teams, and the show-all button opens the module by module_id only inside
 * MainActivity.
 */
package nl.alvinor.socie.module.overview.widgets.teams;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.model.modules.overview.AllUnitedTeamsWidgetResponse;
import nl.alvinor.socie.util.Util;

public class AllUnitedTeamsWidget extends FrameLayout {

    /**
     * The module data.
     */
    private AllUnitedTeamsWidgetResponse widgetData;

    /**
     * Fixed references.
     */
    private final ViewPager2 teamsViewPager;
    private final TabLayout teamsTabLayout;

    private AllUnitedTeamsAdapter teamsAdapter;
    

    public AllUnitedTeamsWidget(Context context) {
        super(context);

        inflate(context, R.layout.allunited_teams_widget, this);

        teamsViewPager = findViewById(R.id.teams_view_pager);
        teamsTabLayout = findViewById(R.id.teams_tab_layout);

        // FragmentStateAdapter needs a FragmentActivity; any other host leaves teamsAdapter null
        // and the pager empty, while setWidget still runs.
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof FragmentActivity) {
            teamsAdapter = new AllUnitedTeamsAdapter((FragmentActivity) activity);

            teamsViewPager.setAdapter(teamsAdapter);
        }

        // The mediator needs the adapter, so without one it is not attached.
        if (teamsAdapter != null) {
            new TabLayoutMediator(teamsTabLayout, teamsViewPager, new TeamsTabConfigurationStrategy()).attach();
        }

        findViewById(R.id.show_all_button).setOnClickListener(new OnShowAllClickListener());
    }
    
    /**
     * Call this function to set the widget.
     * 
     * @param widgetResponse The widget data.
     */
    public void setWidget(AllUnitedTeamsWidgetResponse widgetResponse) {
        // updateView reads widgetData.teams straight away, so the response passed in must not be
        // null.
        this.widgetData = widgetResponse;

        updateView();
    }

    private void updateView() {
        // A null teams array leaves the adapter showing its previous teams.
        if (teamsAdapter != null && widgetData.teams != null) {
            teamsAdapter.setTeams(widgetData.teams);
        }

        // Example: one team gives length 1 and hides the tab row, since a single page needs no
        // indicator; two teams show it.
        if (widgetData.teams != null && widgetData.teams.length > 1) {
            teamsTabLayout.setVisibility(View.VISIBLE);
        } else {
            teamsTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The mediator adds one tab per page; with no text or icon set, the tabs only track the pager
     * position.
     */
    private static class TeamsTabConfigurationStrategy implements TabLayoutMediator.TabConfigurationStrategy {
        @Override
        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            // Tabs are left unconfigured.
        }
    }

    /**
     * A non-static inner class, so at click time it can reach the widget's context and the current
     * widgetData.
     */
    private class OnShowAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Navigate to module.
            Activity activity = Util.getActivityByContext(getContext());

            // Inside any other activity the button does nothing.
            if (activity instanceof MainActivity) {
                // Navigate to the AllUnitedTeams module.
                ((MainActivity) activity).openModule(widgetData.module_id);
            }
        }
    }
}
