/*
 * Supplies the full-width album layout to AbstractAlbumWidget, which inflates it and handles
 * binding and taps; both constructors end in the two-argument one.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

/**
 * Full-width album card with a large cover.
 */
public class AlbumWidget extends AbstractAlbumWidget {

    public AlbumWidget(@NonNull Context context) {
        this(context, null);
    }

    public AlbumWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.layout.album_widget);
    }
}
