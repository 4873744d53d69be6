package nl.alvinor.socie.module.media;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

/**
 * Compact album card with a square cover, for grids and horizontal rows.
 */
public class SmallAlbumWidget extends AbstractAlbumWidget {

    public SmallAlbumWidget(@NonNull Context context) {
        // Passes no attributes, so both constructors hand the same compact layout to the base
        // class.
        this(context, null);
    }

    public SmallAlbumWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.layout.small_album_widget);
    }
}
