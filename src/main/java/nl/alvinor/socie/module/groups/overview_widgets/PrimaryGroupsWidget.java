package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.overview.PrimaryGroupsWidgetResponse;

public class PrimaryGroupsWidget extends FrameLayout {

    private final PrimaryGroupsAdapter adapter;

    public PrimaryGroupsWidget(Context context) {
        super(context);

        this.adapter = new PrimaryGroupsAdapter();

        inflate(context, R.layout.primary_groups_widget, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * With a null response or null groups, the previous items stay and no add button is added.
     */
    public void setWidget(PrimaryGroupsWidgetResponse widgetResponse) {
        if (widgetResponse != null && widgetResponse.groups != null) {
            // A single add button is placed after the groups and opens the discover-groups screen.
            PrimaryGroupsButton primaryGroupsButton = new PrimaryGroupsButton();
            primaryGroupsButton.text = getContext().getString(R.string.common_add);
            primaryGroupsButton.icon = getContext().getString(R.string.fa_plus);
            primaryGroupsButton.onClickListener = view -> NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment);

            Collection<PrimaryGroupsButton> buttons = new ArrayList<>();
            buttons.add(primaryGroupsButton);

            // setItems copies both collections into a new list, so the wrapped array is not
            // stored.
            adapter.setItems(Arrays.asList(widgetResponse.groups), buttons);
        }
    }
}
