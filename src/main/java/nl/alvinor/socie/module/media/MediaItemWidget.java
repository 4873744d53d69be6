/*
 * Square media tile that shows one entry from a shared list of album items and opens the
 * full-screen viewer when tapped. The owner calls setMediaItem with the album, the list and an
 * index. That stores the state in the inherited fields and picks an image URL. The click handler
 * passes the same album, list and position to MediaViewerFragment, so the viewer can start at this
 * item.
 */
package nl.alvinor.socie.module.media;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class MediaItemWidget extends ImageWidget {
    /**
     * Holds mixed Serializable entries; only MediaItem entries produce an image here.
     */
    private ArrayList<Serializable> mediaItems;

    public MediaItemWidget(@NonNull final Context context) {
        super(context);
        setupOnClickListener();
    }

    private void setupOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens only when the context resolves to a FragmentActivity; any other
                // host makes the tap do nothing.
                Activity activity = Util.getActivityByContext(getContext());

                if (activity instanceof FragmentActivity) {
                    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    MediaViewerFragment
                            .newInstance(album, mediaItems, position)
                            .show(fragmentManager, "MEDIA_VIEWER");
                }
            }
        });
    }

    /**
     * Must run before a click. Until then album and mediaItems are null and the viewer receives
     * nulls.
     */
    public void setMediaItem(@NonNull final MediaAlbum album,
                             @NonNull final ArrayList<Serializable> mediaItems,
                             final int position) {
        this.album = album;
        this.mediaItems = mediaItems;
        this.position = position;

        updateImage();
    }

    private void updateImage() {
        // A non-MediaItem entry leaves whatever image the view already showed.
        if (mediaItems.get(position) instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) mediaItems.get(position);

            String url;
            // The URL comes from the first available source: the item's direct URL, then the image
            // set sized for this view, then a large image looked up by the item's id.
            if (mediaItem.getUrl() != null) {
                url = mediaItem.getUrl();
            } else {
                if (mediaItem.getImages() != null) {
                    url = ImageHelper.getImageUrlOptimalSize(getContext(), mediaItem.getImages(), this);
                } else {
                    url = ImageHelper.getLargeImageById(getContext(), mediaItem.get_id());
                }
            }

            setImageURI(url);
        }
    }
}
