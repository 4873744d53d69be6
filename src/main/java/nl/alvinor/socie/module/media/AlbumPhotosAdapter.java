/*
 * Holds the album and its items in separate fields, and each setter refreshes the whole list.
 * Position 0 is always the header, and every later position p maps to items.get(p - 1). The count
 * is therefore the item count plus one, so an empty album still shows its header. getItemViewType
 * picks a media item widget for MediaItem entries and a photo tile for anything else. Each tile
 * receives the album, the adapter's item list and its index, so a tap can open the media viewer at
 * that entry.
 */
package nl.alvinor.socie.module.media;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.modules.media.AlbumPhotosResponse;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

/**
 * Album page: a header with the album's cover, title and summary at position 0, then one tile per
 * photo. A tile opens the media viewer at that photo; the header's add button shows only when the
 * album accepts photos.
 */
public class AlbumPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_VIEW_TYPE = 1;
    private static final int MEDIA_ITEM_VIEW_TYPE = 2;
    private static final int PHOTO_VIEW_TYPE = 3;

    /**
     * Shared by reference with every photo tile, so setItems changes the list a bound tile later
     * passes to the media viewer.
     */
    private final ArrayList<Serializable> items = new ArrayList<>();

    private MediaAlbum album;
    /**
     * Setting this does not refresh the list, so it reaches the header only at the header's next
     * bind; set it before setAlbum or setItems.
     */
    private View.OnClickListener onAddPhotosClickListener;

    /**
     * The photos carry their own module through the album, so the module id is not kept.
     */
    public AlbumPhotosAdapter(String moduleId) {
    }

    public void setAlbum(MediaAlbum album) {
        this.album = album;
        notifyDataSetChanged();
    }

    /**
     * Either MediaItem or AlbumPhotosResponse objects; both are handed to the media viewer.
     */
    public void setItems(List<? extends Serializable> items) {
        // Clearing and refilling, rather than replacing, keeps the same list object that bound
        // tiles refer to.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnAddPhotosClickListener(View.OnClickListener onAddPhotosClickListener) {
        this.onAddPhotosClickListener = onAddPhotosClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == HEADER_VIEW_TYPE) {
            return new HeaderViewHolder(new AlbumHeaderView(context));
        } else if (viewType == MEDIA_ITEM_VIEW_TYPE) {
            return new MediaItemViewHolder(new MediaItemWidget(context));
        }
        return new PhotoViewHolder(new PhotoWidget(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions shift by one for the header: with two photos the count is 3, and position 2
        // binds items.get(1). Media items bind only once an album is set, while photo tiles bind
        // even with a null album.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).view.setAlbum(album, onAddPhotosClickListener);
        } else if (holder instanceof MediaItemViewHolder && album != null) {
            ((MediaItemViewHolder) holder).widget.setMediaItem(album, items, position - 1);
        } else if (holder instanceof PhotoViewHolder) {
            ((PhotoViewHolder) holder).widget.setPhoto(album, items, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header comes first; past it the item's class decides, so AlbumPhotosResponse and any
        // other non-MediaItem entry become photo tiles.
        if (position == 0) {
            return HEADER_VIEW_TYPE;
        } else if (items.get(position - 1) instanceof MediaItem) {
            return MEDIA_ITEM_VIEW_TYPE;
        }
        return PHOTO_VIEW_TYPE;
    }

    /**
     * Header of the album: cover, title, summary and the add photos button.
     */
    private static final class AlbumHeaderView extends FrameLayout {

        private final SimpleDraweeView coverImageView;
        private final TextView titleTextView;
        private final TextView summaryTextView;
        private final Button addPhotosButton;

        private AlbumHeaderView(Context context) {
            super(context);

            inflate(context, R.layout.album_photos_header_view, this);

            coverImageView = findViewById(R.id.cover_image_view);
            titleTextView = findViewById(R.id.title_text_view);
            summaryTextView = findViewById(R.id.summary_text_view);
            addPhotosButton = findViewById(R.id.add_photos_button);
        }

        private void setAlbum(MediaAlbum album, View.OnClickListener onAddPhotosClickListener) {
            // Until an album is set, the header keeps its inflated views unchanged.
            if (album == null) {
                return;
            }

            // Visibility and image are set separately; with no image id the view is hidden and its
            // old image is left in place.
            coverImageView.setVisibility(album.getImage_id() != null ? VISIBLE : GONE);
            if (album.getImage_id() != null) {
                coverImageView.setImageURI(ImageHelper.getLargeImageById(getContext(), album.getImage_id()));
            }

            titleTextView.setText(album.getTitle());

            summaryTextView.setText(album.getSummary());
            // TextUtils.isEmpty covers both a null and an empty summary.
            summaryTextView.setVisibility(TextUtils.isEmpty(album.getSummary()) ? GONE : VISIBLE);

            addPhotosButton.setVisibility(album.canAddPhotos ? VISIBLE : GONE);
            // The listener is attached even when the button is hidden, and a null listener clears
            // any earlier one.
            addPhotosButton.setOnClickListener(onAddPhotosClickListener);
        }
    }

    /**
     * Tile for a photo of a page album, loaded by its id.
     */
    private static final class PhotoWidget extends ImageWidget {

        private ArrayList<Serializable> photos;

        private PhotoWidget(@NonNull Context context) {
            super(context);

            // Does nothing unless the view's context resolves to a FragmentActivity, whose
            // fragment manager hosts the viewer.
            setOnClickListener(v -> {
                Activity activity = Util.getActivityByContext(getContext());

                if (activity instanceof FragmentActivity) {
                    // album and position are the values stored by the last setPhoto call.
                    MediaViewerFragment
                            .newInstance(album, photos, position)
                            .show(((FragmentActivity) activity).getSupportFragmentManager(), "MEDIA_VIEWER");
                }
            });
        }

        /**
         * position is an index into photos and has already been shifted past the header by the
         * adapter.
         */
        private void setPhoto(MediaAlbum album, ArrayList<Serializable> photos, int position) {
            this.album = album;
            this.photos = photos;
            this.position = position;

            Serializable photo = photos.get(position);
            // Only album photos are loaded by id here; for any other entry the tile's image is
            // left as it was.
            if (photo instanceof AlbumPhotosResponse) {
                setImageURI(ImageHelper.getLargeImageById(getContext(), ((AlbumPhotosResponse) photo)._id));
            }
        }
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final AlbumHeaderView view;

        private HeaderViewHolder(AlbumHeaderView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class MediaItemViewHolder extends RecyclerView.ViewHolder {
        private final MediaItemWidget widget;

        private MediaItemViewHolder(MediaItemWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final PhotoWidget widget;

        private PhotoViewHolder(PhotoWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
