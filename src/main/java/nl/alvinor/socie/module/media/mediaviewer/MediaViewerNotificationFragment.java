/*
 * Shows a single album photo reached from a notification, reusing the photo viewer's layout and
 * display code. The notification's object reference supplies the module, page, album and photo
 * ids, and two requests run in sequence: first the photo, then, from its callback, the album. Only
 * once the album arrives are both passed to setPhoto and the loading animation hidden. A failure
 * at either step shows a not-found toast and closes the parent if it is a DialogFragment.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.media.AlbumPhotosResponse;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.notifications.Notification;

public class MediaViewerNotificationFragment extends MediaViewerPhotoFragment {

    private Notification notification;
    private View loadingAnimationView;

    public static MediaViewerNotificationFragment newInstance(Notification notification) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("notification", notification);
        MediaViewerNotificationFragment fragment = new MediaViewerNotificationFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The inherited onViewCreated finds no album or photo arguments here, so it only binds the
        // views and skips setPhoto; the inherited onResume likewise does nothing while both are
        // null.
        super.onViewCreated(view, savedInstanceState);

        notification = (Notification) requireArguments().getSerializable("notification");

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        // Stays visible until the album response arrives, so it covers both requests.
        loadingAnimationView.setVisibility(View.VISIBLE);

        OnPhotoLoadedListener onPhotoLoadedListener = new OnPhotoLoadedListener();
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onPhotoLoadedListener, getContext());
        // First of two chained requests; the album is fetched only after this photo response
        // arrives, inside OnPhotoLoadedListener.
        volleyFeedLoader.getPageAlbumPhoto(
                notification.objectReference.module_id,
                notification.objectReference.page_id,
                notification.objectReference.album_id,
                notification.objectReference.photo_id
        );
    }

    /**
     * Skipped when the view is already gone, so a late failure after the screen closed shows no
     * toast and dismisses nothing.
     */
    private void showNotFoundToast() {
        if (getView() == null) return;
        String notFound = getString(R.string.common_not_found);
        String iconText = getString(R.string.fa_exclamation_triangle);
        ToastHelper.showSocieToast(getContext(), notFound, iconText);

        // A parent that is not a DialogFragment is left open, with only the toast shown.
        if (getParentFragment() instanceof DialogFragment) {
            DialogFragment mediaViewerFragment = (DialogFragment) getParentFragment();
            mediaViewerFragment.dismiss();
        }
    }

    private final class OnAlbumLoadedListener implements VolleyFeedLoader.VolleyFeedListener<MediaAlbum> {

        /**
         * Keeps the photo from the first request until the album arrives, since setPhoto needs
         * both at once.
         */
        private final AlbumPhotosResponse photo;

        private OnAlbumLoadedListener(AlbumPhotosResponse photo) {
            this.photo = photo;
        }

        @Override
        public void onResponse(MediaAlbum album) {
            // The view can be destroyed while a request is in flight; returning here avoids
            // touching views that no longer exist.
            if (getView() == null) return;
            setPhoto(album, photo);

            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            showNotFoundToast();
        }
    }

    private class OnPhotoLoadedListener implements VolleyFeedLoader.VolleyFeedListener<AlbumPhotosResponse> {

        @Override
        public void onResponse(AlbumPhotosResponse photo) {
            if (getView() == null) return;
            // The listener carries the photo forward so the album callback can pass both to
            // setPhoto.
            OnAlbumLoadedListener onAlbumLoadedListener = new OnAlbumLoadedListener(photo);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onAlbumLoadedListener, getContext());
            volleyFeedLoader.getMediaAlbum(
                    notification.objectReference.module_id,
                    notification.objectReference.page_id,
                    notification.objectReference.album_id
            );
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            showNotFoundToast();
        }
    }
}
