/*
 * Reuses the creation form by overriding its hooks. readArguments takes the album from the
 * arguments, and getAlbum returns it so the form is prefilled. getTitleRes swaps the title, and
 * saveAlbum sends an update instead of a new album.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The album form filled with an existing album; saving sends the changes to that album.
 */
public class EditAlbumFragment extends NewAlbumFragment {

    private MediaAlbum album;

    public static EditAlbumFragment newInstance(MediaAlbum album) {
        Bundle args = new Bundle();
        args.putSerializable("album", album);

        EditAlbumFragment fragment = new EditAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // The "album" argument is required; module and page ids come from the album itself, not
        // from separate arguments.
        album = (MediaAlbum) arguments.getSerializable("album");
        moduleId = album.module_id;
        pageId = album.getPage_id();
    }

    @Override
    protected MediaAlbum getAlbum() {
        return album;
    }

    @Override
    protected int getTitleRes() {
        return R.string.media_edit_album;
    }

    @Override
    protected void saveAlbum(MediaAlbum album) {
        VolleyFeedLoader.SocieVolleyFeedListener<Object> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Object>(getContext()) {
            @Override
            public void onResponse(Object response) {
                UtilAnalytics.logEvent(getContext(), "MEDIA_ALBUM_UPDATED");
                // Adds the album's own id to the reload marks that onAlbumSaved sets.
                DataController.getInstance().setObjectIdToUpdate(album.get_id());
                onAlbumSaved();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                onSaveFailed();
            }
        };
        // The album passed in is the same object held here, already changed by the form, so a
        // failed update leaves the edits in it.
        new VolleyFeedLoader(listener, getContext()).updateMediaAlbum(moduleId, pageId, album);
    }
}
