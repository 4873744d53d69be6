/*
 * Builds a date-grouped list of image and video tiles for an infinitely scrolling RecyclerView,
 * taking one or more pages of media at a time. Next to the item list it keeps every media entry in
 * media and, for each item, that item's index into media, so a tapped tile can open the viewer on
 * the full set at the right place. getSpanSize makes headers span a full row and tiles one cell;
 * getHeaderText feeds a sticky date header.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.members.WidgetTextHeader;

public class MomentsMediaAdapter extends SocieRecyclerViewAdapter {

    static final int DATE_VIEW_TYPE = 1;
    private static final int IMAGE_VIEW_TYPE = 2;
    private static final int VIDEO_VIEW_TYPE = 3;

    /**
     * Every media entry added so far, in list order. Each tile gets this same list so the viewer
     * can page through all of it.
     */
    private final ArrayList<MomentsMediaResponse> media = new ArrayList<>();
    /**
     * Runs parallel to the adapter items: entry i is the index in media of item i, or 0 for a
     * header row. Both lists grow together in addMomentsMedia and are cleared together in
     * setMomentsMedia.
     */
    private final List<Integer> itemsMediaPositions = new ArrayList<>();

    public MomentsMediaAdapter() {
        setHasInfiniteScrolling(true);
    }

    /**
     * The three lists are cleared together; otherwise itemsMediaPositions would stop lining up
     * with item indices.
     */
    public void setMomentsMedia(Context context, MomentsMediaResponse[]... momentsMediaResponses) {
        media.clear();
        itemsMediaPositions.clear();
        clearItems();
        addMomentsMedia(context, momentsMediaResponses);
    }

    /**
     * Flattens the arrays in order, skipping null entries and entries without a created time, and
     * inserts a date header whenever the date text changes within this call. Starting from empty
     * lists, dates A, A, B give items [A, m0, m1, B, m2] and positions [0, 0, 1, 0, 2].
     */
    public void addMomentsMedia(Context context, MomentsMediaResponse[]... momentsMediaResponses) {
        if (context == null || momentsMediaResponses == null) {
            return;
        }

        List<Object> items = new ArrayList<>();
        String currentDateText;

        for (MomentsMediaResponse[] momentsMediaResponseArray : momentsMediaResponses) {
            for (MomentsMediaResponse momentsMediaResponse : momentsMediaResponseArray) {
                if (momentsMediaResponse == null || momentsMediaResponse.created == null) {
                    continue;
                }

                String lastDateText = null;
                if (!items.isEmpty()) {
                    Object item = items.get(items.size() - 1);
                    if (item instanceof CharSequence) {
                        lastDateText = String.valueOf(item);
                    } else if (item instanceof MomentsMediaResponse) {
                        MomentsMediaResponse latestMomentsMediaResponse = (MomentsMediaResponse) item;
                        if (latestMomentsMediaResponse.created != null) {
                            lastDateText = MomentsMediaHelper.getDateText(context, latestMomentsMediaResponse.created.toLocalDate());
                        }
                    }
                }

                currentDateText = MomentsMediaHelper.getDateText(context, momentsMediaResponse.created.toLocalDate());

                if (!currentDateText.equalsIgnoreCase(lastDateText)) {
                    items.add(currentDateText);
                    // The 0 for a header only keeps the two lists aligned; header rows are bound
                    // as text and never read it.
                    itemsMediaPositions.add(0);
                }

                media.add(momentsMediaResponse);
                items.add(momentsMediaResponse);
                // The entry was just appended, so its index in media is size minus one.
                itemsMediaPositions.add(media.size() - 1);
            }
        }

        addItems(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == DATE_VIEW_TYPE) {
            return new TextViewHolder(new WidgetTextHeader(context));
        } else if (viewType == IMAGE_VIEW_TYPE) {
            return new MediaImageViewHolder(new MediaImageView(context));
        } else if (viewType == VIDEO_VIEW_TYPE) {
            return new MediaVideoViewHolder(new MediaVideoView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        Object item = getItem(index);

        // Tiles are bound only when the item is a KeyId. The view gets the whole media list plus
        // this item's index into it.
        if (holder instanceof MediaImageViewHolder && item instanceof KeyId) {
            MediaImageViewHolder mediaImageViewHolder = (MediaImageViewHolder) holder;
            mediaImageViewHolder.mediaImageView.setImage(media, itemsMediaPositions.get(index));
        } else if (holder instanceof MediaVideoViewHolder && item instanceof KeyId) {
            MediaVideoViewHolder mediaVideoViewHolder = (MediaVideoViewHolder) holder;
            mediaVideoViewHolder.mediaVideoView.setVideo(media, itemsMediaPositions.get(index));
        } else if (holder instanceof TextViewHolder && item instanceof CharSequence) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.textView.setText((CharSequence) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof CharSequence) {
            return DATE_VIEW_TYPE;
        } else if (item instanceof MomentFile) {
            // MomentFile items whose type is IMAGE, in any letter case, become image tiles; every
            // other MomentFile becomes a video tile.
            boolean isImage = "IMAGE".equalsIgnoreCase(((MomentFile) item).type);
            return isImage ? IMAGE_VIEW_TYPE : VIDEO_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    public int getSpanSize(int position) {
        Object item = getItem(position);

        // Headers, and any Integer item, take 4 spans, so in a grid of 4 columns they fill a whole
        // row; every other item takes one cell.
        if (item instanceof CharSequence || item instanceof Integer) {
            return 4;
        }

        return 1;
    }

    /**
     * Returns the nearest header at or above index, or null when there is none, so the sticky
     * header shows the date section of the given position.
     */
    public String getHeaderText(int index) {
        for (; index >= 0; index--) {
            Object item = getItem(index);
            if (item instanceof CharSequence) {
                return String.valueOf(item);
            }
        }
        return null;
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {

        public final WidgetTextHeader textView;

        private TextViewHolder(@NonNull WidgetTextHeader itemView) {
            super(itemView);
            textView = itemView;
        }
    }

    private static final class MediaImageViewHolder extends RecyclerView.ViewHolder {

        private final MediaImageView mediaImageView;

        private MediaImageViewHolder(@NonNull MediaImageView itemView) {
            super(itemView);
            this.mediaImageView = itemView;
        }
    }

    private static final class MediaVideoViewHolder extends RecyclerView.ViewHolder {

        private final MediaVideoView mediaVideoView;

        private MediaVideoViewHolder(@NonNull MediaVideoView itemView) {
            super(itemView);
            this.mediaVideoView = itemView;
        }
    }
}
