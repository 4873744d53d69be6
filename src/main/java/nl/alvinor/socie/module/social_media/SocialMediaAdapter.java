/*
 * Fills a RecyclerView with feed rows and an optional trailing advertisement. setItems copies the
 * feeds into one mixed list and appends the Integer 3 as a marker when the module has an
 * advertisement; getItemViewType turns that marker into the view type, onCreateViewHolder builds
 * an advertisement or feed widget for it, and onBindViewHolder fills feed rows only, since the
 * advertisement is set up when it is created.
 */
package nl.alvinor.socie.module.social_media;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.images_files.Feed;
import nl.alvinor.socie.model.modules.media.Social;
import nl.alvinor.socie.widget.AdvertisementWidget;

public class SocialMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FEED_VIEW_TYPE = 2;
    private static final int ADVERTISEMENT_VIEW_TYPE = 3;

    /**
     * Holds Feed objects followed by at most one Integer marker whose value is itself the view
     * type.
     */
    private final List<Object> items;
    /**
     * Set by setItems and read when an advertisement widget is created, so setItems must come
     * before the list lays out.
     */
    private String moduleId;

    public SocialMediaAdapter() {
        items = new ArrayList<>();
    }
    
    public void setItems(List<Feed> feeds, String moduleId) {
        items.clear();
        // addAll copies the references, so later changes to the caller's list show only after the
        // next setItems call.
        items.addAll(feeds);
        this.moduleId = moduleId;

        if (AdvertisementHelper.hasAdvertisement(moduleId)) {
            items.add(ADVERTISEMENT_VIEW_TYPE);
        }
        // The list may change shape entirely, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == ADVERTISEMENT_VIEW_TYPE) {
            AdvertisementWidget widget = new AdvertisementWidget(parent.getContext());

            // The advertisement is configured here, at creation, with the current moduleId;
            // binding does not touch it again.
            AdvertisementHelper.initAdvertisement(parent.getContext(), widget, moduleId);
            viewHolder = new AdvertisementWidgetViewHolder(widget);

            int margin = parent.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            widget.setBackground(new ColorDrawable(Color.WHITE));
            widget.setPadding(margin, margin, margin, margin);
        } else {
            FeedWidget widget = new FeedWidget(parent.getContext());
            viewHolder = new FacebookWidgetViewHolder(widget);
            widget.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
        }

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );

        viewHolder.itemView.setLayoutParams(params);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof SocialMediaItemWidgetViewHolder && item instanceof Social) {
            SocialMediaItemWidgetViewHolder socialMediaItemWidgetViewHolder = (SocialMediaItemWidgetViewHolder) holder;
            Social social = (Social) item;
            socialMediaItemWidgetViewHolder.widget.setSocialMediaItem(social);
        } else if (holder instanceof FacebookWidgetViewHolder && item instanceof Feed) {
            FacebookWidgetViewHolder feedWidgetViewHolder = (FacebookWidgetViewHolder) holder;
            Feed feed = (Feed) item;
            feedWidgetViewHolder.widget.setFeed(feed);

            int margin = feedWidgetViewHolder.widget.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            // Only the first row has top padding, so neighbouring rows share one margin: with a 16
            // px margin, row 0 gets 16 on every side and later rows 0 on top, leaving 16 px
            // between rows.
            if(position == 0) {
                feedWidgetViewHolder.widget.setPadding(margin, margin, margin, margin);
            } else {
                feedWidgetViewHolder.widget.setPadding(margin, 0, margin, margin);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The advertisement marker returns its own value, 3; every Feed maps to 2.
        if (item instanceof Integer) {
            return (int) item;
        }
        return FEED_VIEW_TYPE;
    }
    
    private static final class SocialMediaItemWidgetViewHolder extends RecyclerView.ViewHolder {
        private final SocialMediaItemWidget widget;
    
        private SocialMediaItemWidgetViewHolder(SocialMediaItemWidget socialMediaItemWidget) {
            super(socialMediaItemWidget);
            widget = socialMediaItemWidget;
        }
    }

    /**
     * Keeps the FeedWidget so binding can call setFeed without a cast.
     */
    private static final class FacebookWidgetViewHolder extends RecyclerView.ViewHolder {
        private final FeedWidget widget;

        private FacebookWidgetViewHolder(FeedWidget feedWidget) {
            super(feedWidget);
            widget = feedWidget;
        }
    }

    private static final class AdvertisementWidgetViewHolder extends RecyclerView.ViewHolder {
        private AdvertisementWidgetViewHolder(AdvertisementWidget widget) {
            super(widget);
        }
    }
}
