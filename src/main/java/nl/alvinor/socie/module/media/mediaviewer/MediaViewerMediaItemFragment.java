package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.model.nested.ImageItem;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Viewer page for a photo of an album that is not kept in the app (a feed album). It is shown as
 * an image by URL: the item's own URL, else its largest sized image, else the image with its id.
 */
public class MediaViewerMediaItemFragment extends MediaViewerImageFragment {

    /**
     * The album is read only for the screen log in onResume; the item supplies the image.
     */
    public static Fragment newInstance(MediaAlbum album, MediaItem item) {
        MediaViewerMediaItemFragment fragment = new MediaViewerMediaItemFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("album", album);
        arguments.putSerializable("item", item);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The URL needs a context for images kept in the app, so it is resolved here, under the key
        // of the URL form of MediaViewerImageFragment, which reads it.
        MediaItem item = (MediaItem) requireArguments().getSerializable("item");
        requireArguments().putString("image_url", getImageUrl(context, item));
    }

    @Override
    public void onResume() {
        super.onResume();

        MediaAlbum album = (MediaAlbum) requireArguments().getSerializable("album");
        // Logged on every resume, so coming back to the page logs the screen again.
        UtilAnalytics.logScreen(getContext(), "MEDIA_ITEM", "album_id", album.get_id());
    }

    /**
     * The order is: explicit URL, then the widest sized image, then a lookup by the item's id.
     */
    private static String getImageUrl(Context context, MediaItem item) {
        if (item.getUrl() != null) {
            return item.getUrl();
        }

        List<ImageItem> images = item.getImages();
        if (images != null && !images.isEmpty()) {
            // Only a strictly wider image replaces the current pick, so ties keep the earlier one:
            // widths 320, 1080, 1080 pick the first 1080.
            ImageItem largest = images.get(0);
            for (ImageItem image : images) {
                if (image.getWidth() > largest.getWidth()) {
                    largest = image;
                }
            }
            return largest.getUrl();
        }

        // Also reached when the image list is null or empty.
        return ImageHelper.getLargeImageById(context, item.get_id());
    }
}
