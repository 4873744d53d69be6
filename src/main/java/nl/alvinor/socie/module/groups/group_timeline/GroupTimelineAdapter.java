/*
 * Adapts GroupsMomentsAdapter to a group timeline by putting a header row in front of the moments.
 * Position 0 is always the header; every other position is shifted down by one before it is passed
 * to the superclass for view types and moments. The header shows the group, the moment count and
 * the follow state. setGroup and setIsFollowingGroupMomentsModule refresh only that header row.
 * Moment rows of type 1 are built as WidgetShareMoment holders and given the GROUPS module and the
 * current group.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.module.groups.GroupsMomentsAdapter;
import nl.alvinor.socie.module.sharemoment.WidgetShareMoment;

public class GroupTimelineAdapter extends GroupsMomentsAdapter {

    /**
     * Returned only for position 0; onCreateViewHolder checks it before type 1 and before the
     * superclass types.
     */
    private static final int HEADER_VIEW_TYPE = 11;

    /**
     * Looked up once, when the adapter is created, and then handed to every moment widget.
     */
    private final nl.alvinor.socie.model.modules.Module module = DataController.getInstance().getModuleByType("GROUPS");

    private GroupResponse group;
    private boolean isFollowingGroupMomentsModule;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == HEADER_VIEW_TYPE) {
            GroupTimelineHeaderView headerView = new GroupTimelineHeaderView(parent.getContext());
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == 1) {
            WidgetShareMoment view = new WidgetShareMoment(parent.getContext());
            viewHolder = new MomentViewHolder(view);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }

        // Every holder, including those made by the superclass, gets fresh full-width,
        // wrap-content layout params.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(params);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.view.setGroup(this.group);
            headerViewHolder.view.setPostCount(getMomentCount());
            headerViewHolder.view.setIsFollowingGroupMomentsModule(this.isFollowingGroupMomentsModule);
        } else if (viewHolder instanceof MomentViewHolder) {
            // Undoes the header offset: adapter position 3 reads moment index 2.
            Moment moment = getMoment(position - 1);

            MomentViewHolder momentViewHolder = (MomentViewHolder) viewHolder;
            // Pinned moments hide the write-comment field. The flag is set on every bind, so a
            // recycled holder shows it again for ordinary moments.
            momentViewHolder.view.setIsWriteCommentHidden(moment != null && moment.isPinned);
            momentViewHolder.view.updateContents(this.module, moment, null, this.group);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW_TYPE;
        } else {
            // Same shift as in binding: position 1 asks the superclass about its first item.
            return super.getItemViewType(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so a superclass count of 0 still gives 1 and the header is
        // shown.
        return super.getItemCount() + 1;
    }

    public void setGroup(GroupResponse group) {
        this.group = group;
        // Only the header is rebound; moment rows keep the previous group until they are bound
        // again.
        notifyItemChanged(0);
    }

    public void setIsFollowingGroupMomentsModule(boolean isFollowingGroupMomentsModule) {
        this.isFollowingGroupMomentsModule = isFollowingGroupMomentsModule;
        // Like setGroup, this refreshes only the header row.
        notifyItemChanged(0);
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final GroupTimelineHeaderView view;

        private HeaderViewHolder(GroupTimelineHeaderView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class MomentViewHolder extends RecyclerView.ViewHolder {

        private final nl.alvinor.socie.module.sharemoment.WidgetShareMoment view;

        private MomentViewHolder(WidgetShareMoment view) {
            super(view);
            this.view = view;
        }
    }
}
