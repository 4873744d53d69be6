/*
 * Shows picked photo URIs as a grid of editable photo views. setPhotos keeps its own copy of the
 * URIs and hands them to the base adapter as items. onBindViewHolder then gives each view the
 * whole list with its bound position, plus the edit and remove listeners set by the owner.
 */
package nl.alvinor.socie.module.media.add_photos;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;

public class AddPhotosAdapter extends SocieRecyclerViewAdapter {

    /**
     * The adapter's own copy, refilled only by setPhotos, so later changes to the caller's
     * collection do not show until setPhotos is called again.
     */
    private final Collection<Uri> imageUris = new ArrayList<>();
    private AddPhotoView.OnPhotoEditedListener onPhotoEditedListener;
    private AddPhotoView.OnPhotoListener onRemovePhotoListener;

    public void setPhotos(Collection<Uri> uris) {
        // Clearing first makes each call replace the shown photos rather than append to them.
        imageUris.clear();
        imageUris.addAll(uris);
        setItems(uris);
    }

    public void setOnPhotoEditedListener(AddPhotoView.OnPhotoEditedListener onPhotoEditedListener) {
        this.onPhotoEditedListener = onPhotoEditedListener;
    }

    public void setOnRemovePhotoListener(AddPhotoView.OnPhotoListener onRemovePhotoListener) {
        this.onRemovePhotoListener = onRemovePhotoListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final AddPhotoView addPhotoView = new AddPhotoView(context);
        addPhotoView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new AddPhotoViewHolder(addPhotoView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddPhotoViewHolder) {
            final AddPhotoView addPhotoView = ((AddPhotoViewHolder) holder).addPhotoView;
            // Each view gets the full URI list and its own index, not just one URI.
            addPhotoView.setImageUris(imageUris, position);
            // Listeners are set again on every bind, so recycled views carry the current ones.
            // Views bound before a setter was called keep the old, possibly null, listener until
            // they are bound again.
            addPhotoView.setOnPhotoEditedListener(onPhotoEditedListener);
            addPhotoView.setOnRemovePhotoListener(onRemovePhotoListener);
        }
    }

    private static final class AddPhotoViewHolder extends RecyclerView.ViewHolder {

        private final AddPhotoView addPhotoView;

        private AddPhotoViewHolder(AddPhotoView addPhotoView) {
            super(addPhotoView);
            this.addPhotoView = addPhotoView;
        }
    }
}
