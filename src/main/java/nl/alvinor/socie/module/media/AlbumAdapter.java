/*
 * Keeps one mixed list, filled by setAlbumsAndFeeds, in which albums, feeds and an Integer marker
 * for the advertisement sit side by side. getItemViewType classifies each entry by its runtime
 * class, and onCreateViewHolder builds a small album card, an advertisement or a feed widget for
 * that type. onBindViewHolder then hands albums and feeds to their widgets. For example, three
 * albums, two feeds and an advertisement give six rows: positions 0 to 2 are albums, 3 and 4 are
 * feeds, and 5 is the advertisement.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.images_files.Feed;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.module.social_media.FeedWidget;
import nl.alvinor.socie.widget.AdvertisementWidget;

/**
 * Albums of a media page as small cards, two per row, followed by the page's feeds and, when the
 * module has one, an advertisement. Album rows have view type 3 (one column); the other rows span
 * the full width.
 */
public final class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FEED_VIEW_TYPE = 2;
    private static final int ALBUM_VIEW_TYPE = 3;
    private static final int ADVERTISEMENT_VIEW_TYPE = 4;

    /**
     * Used to decide whether an advertisement row exists and to initialise the advertisement
     * widget.
     */
    private final String moduleId;
    private final List<Object> items = new ArrayList<>();

    public AlbumAdapter(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Replaces all rows; the advertisement row is stored as the Integer ADVERTISEMENT_VIEW_TYPE.
     */
    public void setAlbumsAndFeeds(Context context, List<MediaAlbum> albums, List<Feed> feeds) {
        // The order is fixed: albums first, then feeds, then at most one advertisement at the end.
        items.clear();
        items.addAll(albums);
        items.addAll(feeds);

        // Checked on every call, so each call decides afresh whether the advertisement row is
        // added.
        if (AdvertisementHelper.hasAdvertisement(moduleId)) {
            items.add(ADVERTISEMENT_VIEW_TYPE);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder;

        if (viewType == ALBUM_VIEW_TYPE) {
            holder = new AlbumViewHolder(new SmallAlbumWidget(context));
        } else if (viewType == ADVERTISEMENT_VIEW_TYPE) {
            AdvertisementWidget advertisementWidget = new AdvertisementWidget(context);
            advertisementWidget.setBackground(new ColorDrawable(Color.WHITE));
            // The advertisement is set up once here; onBindViewHolder leaves this holder
            // untouched.
            AdvertisementHelper.initAdvertisement(context, advertisementWidget, moduleId);
            holder = new RecyclerView.ViewHolder(advertisementWidget) { };
        } else {
            // Any view type other than 3 or 4 falls through to a feed widget.
            FeedWidget feedWidget = new FeedWidget(context);
            feedWidget.setBackgroundColor(Color.WHITE);
            holder = new FeedViewHolder(feedWidget);
        }

        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // Both the holder and the item are checked, so a mismatch binds nothing; the advertisement
        // holder with its Integer marker is one such case.
        if (holder instanceof AlbumViewHolder && item instanceof MediaAlbum) {
            ((AlbumViewHolder) holder).widget.setAlbum((MediaAlbum) item);
        } else if (holder instanceof FeedViewHolder && item instanceof Feed) {
            ((FeedViewHolder) holder).widget.setFeed((Feed) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof MediaAlbum) {
            return ALBUM_VIEW_TYPE;
        } else if (item instanceof Integer) {
            // The Integer marker is its own view type, ADVERTISEMENT_VIEW_TYPE; any other
            // non-album item counts as a feed.
            return (Integer) item;
        }
        return FEED_VIEW_TYPE;
    }

    private static final class AlbumViewHolder extends RecyclerView.ViewHolder {
        private final AbstractAlbumWidget widget;

        private AlbumViewHolder(AbstractAlbumWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class FeedViewHolder extends RecyclerView.ViewHolder {
        private final FeedWidget widget;

        private FeedViewHolder(FeedWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
