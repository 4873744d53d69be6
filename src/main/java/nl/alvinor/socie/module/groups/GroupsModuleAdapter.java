/*
 * Lays out the groups timeline as one list. An optional "my groups" header sits at position 0 when
 * the group list is non-empty. An optional advertisement sits at position 4 when the GROUPS module
 * has one. The remaining rows are moments from GroupsMomentsAdapter. getMomentsPosition converts
 * adapter positions back to moment indices, and getItemCount, getItemViewType and onBindViewHolder
 * all depend on it agreeing with the row layout.
 */
package nl.alvinor.socie.module.groups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.module.sharemoment.WidgetShareMoment;
import nl.alvinor.socie.widget.AdvertisementWidget;

public class GroupsModuleAdapter extends GroupsMomentsAdapter {

    private static final int MY_GROUPS_VIEW_TYPE = 11;
    private static final int ADVERTISEMENT_VIEW_TYPE = 12;
    /**
     * An adapter index that already counts the header row when it is shown.
     */
    private static final int ADVERTISEMENT_POSITION = 4;

    private final Collection<AppendedGroup> groups = new ArrayList<>();
    private final Collection<AppendedGroup> myInvites = new ArrayList<>();
    private final Module module;
    private boolean hasAdvertisement;

    public GroupsModuleAdapter() {
        super();
        // The module is looked up once; when it is null, no advertisement row is shown and the
        // advertisement is not initialised.
        module = DataController.getInstance().getModuleByType("GROUPS");

        if (module != null) {
            hasAdvertisement = AdvertisementHelper.hasAdvertisement(module.get_id());
        }
    }

    public void setGroups(Collection<AppendedGroup> groups, Collection<AppendedGroup> invites) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.myInvites.clear();
        this.myInvites.addAll(invites);
        // The header row comes or goes with the groups, which moves every row below it.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == MY_GROUPS_VIEW_TYPE) {
            MyGroupsView groupsView = new MyGroupsView(parent.getContext());
            holder = new MyGroupsViewHolder(groupsView);
        } else if (viewType == ADVERTISEMENT_VIEW_TYPE) {
            int spacing = parent.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            AdvertisementWidget advertisementView = new AdvertisementWidget(parent.getContext());
            advertisementView.setBackground(new ColorDrawable(Color.WHITE));
            advertisementView.setPadding(spacing, spacing, spacing, spacing);

            if (module != null) {
                AdvertisementHelper.initAdvertisement(parent.getContext(), advertisementView, module.get_id());
            }

            holder = new AdvertisementWidgetViewHolder(advertisementView);
        } else if (viewType == 1) {
            WidgetShareMoment momentView = new WidgetShareMoment(parent.getContext());
            momentView.setIsPinnedHidden(true);
            holder = new TimelineMomentViewHolder(momentView);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }

        // Every holder gets full width and wrap-content height, replacing any layout params the
        // view had.
        ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(defaultLayoutParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Advertisement rows need no binding because they are set up when created.
        if (holder instanceof MyGroupsViewHolder) {
            MyGroupsViewHolder myGroupsViewHolder = (MyGroupsViewHolder) holder;
            myGroupsViewHolder.view.setGroups(groups);
            myGroupsViewHolder.view.setMyInvites(myInvites);
        } else if (holder instanceof TimelineMomentViewHolder) {
            // Maps the adapter position to a moment index before looking up the moment.
            position = getMomentsPosition(position);
            Moment moment = getMoment(position);
            TimelineMomentViewHolder timelineMomentViewHolder = ((TimelineMomentViewHolder) holder);
            timelineMomentViewHolder.view.updateContents(module, moment);
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if (!groups.isEmpty()) {
            count++;
        }

        // The advertisement is counted only when at least 4 rows exist, so it can be the last row.
        // Example: a header plus 3 moments gives 4 rows, then 5 with the advertisement at index 4.
        // With no header, 3 moments give 3 rows and no advertisement.
        if (hasAdvertisement && count >= ADVERTISEMENT_POSITION) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first; the advertisement position never reaches the moments
        // branch.
        if (!groups.isEmpty() && position == 0) {
            return MY_GROUPS_VIEW_TYPE;
        } else if (hasAdvertisement && position == ADVERTISEMENT_POSITION) {
            return ADVERTISEMENT_VIEW_TYPE;
        } else {
            return super.getItemViewType(getMomentsPosition(position));
        }
    }

    private int getMomentsPosition(int position) {
        int momentsPosition = position;
        if (!groups.isEmpty()) {
            momentsPosition--;
        }

        // Example with header and advertisement: positions 1–3 map to moments 0–2, position 4 is
        // the advertisement, and position 5 maps to 5 − 1 − 1 = 3.
        if (hasAdvertisement && position > ADVERTISEMENT_POSITION) {
            momentsPosition--;
        }
        return momentsPosition;
    }

    /**
     * Holds the share-moment widget so binding can update it without another lookup.
     */
    private static final class TimelineMomentViewHolder extends RecyclerView.ViewHolder {
        private final WidgetShareMoment view;

        private TimelineMomentViewHolder(WidgetShareMoment view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Holds the header view that receives the group and invite lists on bind.
     */
    private static final class MyGroupsViewHolder extends RecyclerView.ViewHolder {
        private final MyGroupsView view;

        private MyGroupsViewHolder(MyGroupsView view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Advertisement rows keep no reference because they are never rebound.
     */
    private static final class AdvertisementWidgetViewHolder extends RecyclerView.ViewHolder {
        private AdvertisementWidgetViewHolder(AdvertisementWidget advertisementWidget) {
            super(advertisementWidget);
        }
    }
}
