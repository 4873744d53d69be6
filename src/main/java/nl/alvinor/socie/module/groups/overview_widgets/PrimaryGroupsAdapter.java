package nl.alvinor.socie.module.groups.overview_widgets;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.donations.interfaces.Updatable;

/**
 * Groups come first and any buttons follow them in one mixed list.
 */
public class PrimaryGroupsAdapter extends CustomRecycleAdapter<Object> {

    private static final int GROUP_VIEW_TYPE = 1;
    private static final int BUTTON_VIEW_TYPE = 2;

    public void setGroups(Collection<AppendedGroup> groups) {
        setItems(groups, null);
    }

    public void setItems(Collection<AppendedGroup> groups, Collection<PrimaryGroupsButton> primaryGroupsButtons) {
        // groups must not be null; buttons are added after it, so they always come last.
        List<Object> collection = new ArrayList<>(groups);

        if (primaryGroupsButtons != null) {
            collection.addAll(primaryGroupsButtons);
        }

        setContent(collection);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than GROUP_VIEW_TYPE gets a button view.
        if (viewType == GROUP_VIEW_TYPE) {
            return new WidgetViewHolder<>(new PrimaryGroupView(parent.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            return new WidgetViewHolder<>(new PrimaryGroupsButtonView(parent.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        // Both views created above implement Updatable, so this cast holds.
        Updatable updatableView = (Updatable) holder.getWidget();
        updatableView.updateContent(getContent(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not an AppendedGroup is treated as a button and must be a
        // PrimaryGroupsButton.
        if (getContent(position) instanceof AppendedGroup) {
            return GROUP_VIEW_TYPE;
        } else {
            return BUTTON_VIEW_TYPE;
        }
    }
}
