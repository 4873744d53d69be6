package nl.alvinor.socie.module.media.add_photos;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

/**
 * Tile for a photo picked for upload, with a remove button. A tap opens the picked photos in the
 * media viewer, where the photo can be edited; the edited copy is reported with the tile's
 * position.
 */
public class AddPhotoView extends FrameLayout {

    private final SimpleDraweeView imageView;

    /**
     * Stored as strings: the viewer gets a copy of this list, and edited photos are matched
     * against it with indexOf.
     */
    private final ArrayList<String> imageUris = new ArrayList<>();
    private int position;

    private OnPhotoEditedListener onPhotoEditedListener;
    private OnPhotoListener onRemovePhotoListener;

    public AddPhotoView(@NonNull Context context) {
        this(context, null);
    }

    public AddPhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.add_photo_view, this);

        imageView = findViewById(R.id.image_view);

        findViewById(R.id.remove_button).setOnClickListener(v -> {
            if (onRemovePhotoListener != null) {
                // Needs setImageUris to have run first; while the list is empty, this get throws.
                onRemovePhotoListener.onPhoto(Uri.parse(imageUris.get(position)));
            }
        });

        setOnClickListener(v -> openMediaViewer());
    }

    /**
     * The tile shows the photo at the position; the whole list goes to the media viewer.
     */
    public void setImageUris(Collection<Uri> uris, int position) {
        // Replaces the list rather than appending to it, so a rebound tile never keeps photos from
        // an earlier binding.
        imageUris.clear();
        for (Uri uri : uris) {
            imageUris.add(uri.toString());
        }
        this.position = position;

        // The position must lie within the list; an index outside it throws here.
        imageView.setImageURI(imageUris.get(position));
    }

    public void setOnPhotoEditedListener(OnPhotoEditedListener onPhotoEditedListener) {
        this.onPhotoEditedListener = onPhotoEditedListener;
    }

    public void setOnRemovePhotoListener(OnPhotoListener onRemovePhotoListener) {
        this.onRemovePhotoListener = onRemovePhotoListener;
    }

    private void openMediaViewer() {
        Activity activity = Util.getActivityByContext(getContext());

        // Without a FragmentActivity there is no fragment manager to show the viewer with, so the
        // tap does nothing.
        if (activity instanceof FragmentActivity) {
            // A copy is handed over, so a later setImageUris does not change the list the open
            // viewer shows.
            MediaViewerFragment fragment = MediaViewerFragment.newInstance(new ArrayList<>(imageUris), position);
            fragment.setOnEditImageListener((oldUrl, newUrl) -> {
                // The edited photo is reported at the index it had among the picked photos.
                int index = imageUris.indexOf(oldUrl);
                // An old URL that is no longer in the list gives -1 and the edit is dropped.
                if (index >= 0 && onPhotoEditedListener != null) {
                    onPhotoEditedListener.onPhotoEdited(index, Uri.parse(newUrl));
                }
            });
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "MEDIA_VIEWER");
        }
    }

    @FunctionalInterface
    public interface OnPhotoEditedListener {
        void onPhotoEdited(int index, Uri uri);
    }

    @FunctionalInterface
    public interface OnPhotoListener {
        void onPhoto(Uri uri);
    }
}
