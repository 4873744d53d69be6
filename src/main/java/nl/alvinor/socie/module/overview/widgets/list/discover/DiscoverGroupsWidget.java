/*
 * Overview section for discovering groups, which feeds the response's groups to a
 * DiscoverGroupsAdapter, shows the response title or a default one when that is null or empty, and
 * sends the show-all button to the discover-groups screen.
 */
package nl.alvinor.socie.module.overview.widgets.list.discover;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.overview.DiscoverGroupsWidgetResponse;
import nl.alvinor.socie.module.groups.discover_groups.DiscoverGroupsAdapter;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;

public class DiscoverGroupsWidget extends OverviewWidget {
    DiscoverGroupsAdapter discoverGroupsAdapter;

    public DiscoverGroupsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        discoverGroupsAdapter = new DiscoverGroupsAdapter();
        recyclerView.setAdapter(discoverGroupsAdapter);
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Overrides the base click, so no module id is needed; navigation goes to a fixed destination.
     */
    @Override
    public void onShowButtonClick(View view) {
        NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment);
    }

    public void setWidget(DiscoverGroupsWidgetResponse discoverGroupsWidgetResponse) {
        super.setWidget(discoverGroupsWidgetResponse);
        if (discoverGroupsWidgetResponse != null) {
            // Set title
            titleTextView.setText(discoverGroupsWidgetResponse.title == null || discoverGroupsWidgetResponse.title.isEmpty() ? getContext().getString(R.string.groups_discover) : discoverGroupsWidgetResponse.title);
            // Set groups
            if (discoverGroupsWidgetResponse.groups != null) {
                // When the array is null the adapter is not called, so it keeps whatever groups an
                // earlier setWidget gave it.
                discoverGroupsAdapter.setGroups(Arrays.asList(discoverGroupsWidgetResponse.groups), true);
            }
        }
    }
}
