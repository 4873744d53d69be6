/*
 * Pager adapter that turns each item of a mixed list into a viewer page fragment. createFragment
 * picks the page type from the item's runtime class and, for files and URL strings, from the media
 * type. It then records the fragment by position so MediaViewerFragment can reach the page later
 * through getFragment.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.images_files.Image;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.media.AlbumPhotosResponse;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.notifications.Notification;

public class MediaViewerAdapter extends FragmentStateAdapter {

    private final Context context;
    private final MediaAlbum album;
    private final List<? extends Serializable> items;
    /**
     * Every fragment built by createFragment, keyed by position; building a page again for the
     * same position replaces the entry.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<>();
    private final MediaViewerImageFragment.OnEditListener onEditImageListener;
    private final FragmentManager fragmentManager;

    public MediaViewerAdapter(@NonNull Fragment fragment, MediaAlbum album, List<? extends Serializable> items, MediaViewerImageFragment.OnEditListener onEditImageListener) {
        super(fragment);
        this.context = fragment.getContext();
        this.album = album;
        this.items = items;
        this.onEditImageListener = onEditImageListener;
        // The child fragment manager is where getFragment looks up pages by tag when the map has
        // none.
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        final Serializable item = items.get(position);

        Fragment fragment;
        // Types are checked in this order and the first match wins.
        if (item instanceof AlbumPhotosResponse) {
            fragment = MediaViewerPhotoFragment.newInstance(album, (AlbumPhotosResponse) item);
        } else if (item instanceof MediaItem) {
            fragment = MediaViewerMediaItemFragment.newInstance(album, (MediaItem) item);
        } else if (item instanceof MomentFile) {
            final MomentFile file = (MomentFile) item;
            // The type is compared ignoring case; any other value, null included, opens the video
            // page.
            if ("IMAGE".equalsIgnoreCase(file.type)) {
                fragment = MediaViewerImageFragment.newInstance(file);
            } else {
                fragment = MediaViewerVideoFragment.newInstance(file);
            }
        } else if (item instanceof KeyId) {
            fragment = MediaViewerImageFragment.newInstance((KeyId) item);
        } else if (item instanceof Image) {
            final Image image = (Image) item;
            // With no URL, the image is loaded by its id, wrapped in a new KeyId.
            if (image.url != null) {
                fragment = MediaViewerImageFragment.newInstance(image.url);
            } else {
                final KeyId key = new KeyId();
                key.set_id(image._id);
                fragment = MediaViewerImageFragment.newInstance(key);
            }
        } else if (item instanceof String) {
            final String imageUrl = (String) item;
            final Uri medialUri = Uri.parse(imageUrl);
            // The content resolver is asked for the URI's MIME type. For example, "video/mp4"
            // selects the video page, while a null type or any non-video type opens the image
            // page.
            final String mimeType = context.getContentResolver().getType(medialUri);
            if (mimeType != null && mimeType.startsWith("video/")) {
                fragment = MediaViewerVideoFragment.newInstance(medialUri);
            } else {
                // Only this path, plain URL strings shown as images, receives the edit listener.
                fragment = MediaViewerImageFragment.newInstance(imageUrl, onEditImageListener);
            }
        } else if (item instanceof Notification) {
            final Notification notification = (Notification) item;
            fragment = MediaViewerNotificationFragment.newInstance(notification);
        } else {
            // Unsupported item type
            fragment = new Fragment();
        }

        fragments.put(position, fragment);

        return fragment;
    }

    /**
     * Pages restored from saved state, as after a rotation, are not made by createFragment; they
     * are found under the tag the pager gives each page, "f" and its item id.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        return fragment != null ? fragment : fragmentManager.findFragmentByTag("f" + getItemId(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
