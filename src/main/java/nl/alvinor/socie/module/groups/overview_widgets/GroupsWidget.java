package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.overview.GroupsWidgetResponse;
import nl.alvinor.socie.module.groups.MyGroupsAdapter;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GroupsWidget extends OverviewWidget {

    private final MyGroupsAdapter adapter;

    public GroupsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        // Assigned before setupRecyclerView, which attaches this adapter.
        this.adapter = new MyGroupsAdapter();

        setupRecyclerView(recycledViewPool);
    }

    public void setupRecyclerView(RecyclerView.RecycledViewPool recycledViewPool) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        RecyclerView.ItemDecoration dividerItemDecoration = new SocieDividerDecoration(spacing);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Vertical padding uses the same size as the gap between items.
        recyclerView.setPadding(0, spacing, 0, spacing);
        recyclerView.setRecycledViewPool(recycledViewPool);
        // Replaces the decoration at index 0; RecyclerView throws if no decoration is present.
        recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void setWidget(GroupsWidgetResponse widgetResponse) {
        super.setWidget(widgetResponse);

        // A null response or null groups leaves the current list unchanged.
        if (widgetResponse != null && widgetResponse.groups != null) {
            adapter.setGroups(Arrays.asList(widgetResponse.groups));
        }
    }
}
