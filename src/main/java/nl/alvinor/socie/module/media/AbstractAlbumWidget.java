/*
 * Card view that inflates the layout its subclass names into itself and looks up the cover and
 * title views in it. It keeps the last album passed to setAlbum, so a tap can navigate to the
 * album fragment with that album serialized in a Bundle under "album". Before the first setAlbum
 * call, a tap does nothing.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.media.MediaAlbum;

/**
 * Album card with the cover image and the title; a tap opens the album. Subclasses choose the
 * layout, which must hold the cover and title views.
 */
public abstract class AbstractAlbumWidget extends FrameLayout {

    private final SimpleDraweeView coverImageView;
    private final TextView titleTextView;

    private MediaAlbum album;

    protected AbstractAlbumWidget(@NonNull Context context, @Nullable AttributeSet attrs, @LayoutRes int layoutResId) {
        super(context, attrs);

        // Attaches the layout's views to this FrameLayout, which lets both lookups below find
        // them.
        inflate(context, layoutResId, this);

        coverImageView = findViewById(R.id.cover_image_view);
        titleTextView = findViewById(R.id.title_text_view);

        setOnClickListener(v -> {
            if (album != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("album", album);
                NavigationHelper.navigate(getContext(), R.id.album_fragment, bundle);
            }
        });
    }

    public void setAlbum(MediaAlbum album) {
        this.album = album;

        titleTextView.setText(album.getTitle());

        if (album.getImage_id() != null) {
            coverImageView.setImageURI(ImageHelper.getLargeImageById(getContext(), album.getImage_id()));
        } else {
            // The String cast picks that setImageURI overload; clearing here keeps a reused card
            // from showing the previous album's cover.
            coverImageView.setImageURI((String) null);
        }
    }
}
