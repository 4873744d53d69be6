/*
 * Lists trainer info entries as avatar option rows, dropping entries without attendees. A tap
 * reports the row position and that entry's attendances to the TrainerInfoClickListener.
 */
package nl.alvinor.socie.module.allunited.activities.adapters;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.module.allunited.activities.listeners.TrainerInfoClickListener;
import nl.alvinor.socie.module.allunited.activities.models.TrainerInfoListItem;
import nl.alvinor.socie.module.allunited.activities.widgets.TrainerInfoAvatarsOptionWidget;

public class TrainerInfoAvatarsOptionsAdapter extends CustomRecycleAdapter<TrainerInfoListItem> {

    /**
     * Package-private and read on every click, so setClickListener must be called before a row is
     * tapped.
     */
    TrainerInfoClickListener onClickListener;

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetViewHolder<>(new TrainerInfoAvatarsOptionWidget(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        TrainerInfoAvatarsOptionWidget optionWidget = (TrainerInfoAvatarsOptionWidget) holder.getWidget();
        optionWidget.updateContent(getContent(position));
        // position indexes the filtered list, not the list originally passed to setContent.
        optionWidget.setOnClickListener(v -> onClickListener.onClick(position, getContent(position).getAttendances()));
    }

    @Override
    public void setContent(List<TrainerInfoListItem> dataSet) {
        // Filtering happens before the base adapter stores anything: three entries where one has
        // no attendees give two rows, at positions 0 and 1. dataSet must not be null.
        ArrayList<TrainerInfoListItem> newContent = new ArrayList<>();
        for (TrainerInfoListItem trainerInfoListItem : dataSet) {
            if (trainerInfoListItem.hasAttendees())
                newContent.add(trainerInfoListItem);
        }
        super.setContent(newContent);
    }


    public void setClickListener(TrainerInfoClickListener clickListener) {
        this.onClickListener = clickListener;
    }
}
