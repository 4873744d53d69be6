/*
 * Shows a list of Social entries in a RecyclerView, one SocialMediaItemWidget row per entry.
 * setItems replaces the adapter's own list and redraws every row. onCreateViewHolder builds each
 * row widget in code, and onBindViewHolder hands the entry at the bound position to that row's
 * widget.
 */
package nl.alvinor.socie.module.overview.widgets.list.social;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.modules.media.Social;
import nl.alvinor.socie.module.social_media.SocialMediaItemWidget;

public class SocialMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned list of entries; setItems refills it instead of keeping the caller's collection.
     */
    private final List<Social> items = new ArrayList<>();

    public void setItems(Collection<Social> items) {
        this.items.clear();
        this.items.addAll(items);
        // There is no diffing, so every row is rebound after a replace, even if only one entry
        // changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows take the full parent width and size their height to their content.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        SocialMediaItemWidget socialMediaItemWidget = new SocialMediaItemWidget(parent.getContext());
        socialMediaItemWidget.setLayoutParams(lp);
        return new SocialMediaItemWidgetViewHolder(socialMediaItemWidget);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates this holder type, so this check always passes here.
        if (holder instanceof SocialMediaItemWidgetViewHolder) {
            Social item = items.get(position);
            ((SocialMediaItemWidgetViewHolder) holder).widget.setSocialMediaItem(item);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
    private final static class SocialMediaItemWidgetViewHolder extends RecyclerView.ViewHolder {
        private final SocialMediaItemWidget widget;

        private SocialMediaItemWidgetViewHolder(SocialMediaItemWidget widget) {
            super(widget);
            this.widget = widget;
        }

    }



}
