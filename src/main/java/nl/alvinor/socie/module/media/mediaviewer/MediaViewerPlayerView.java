package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Video surface of the media viewer. Its own controls are off, because the viewer shows a separate
 * control bar and uses touches on the video for its own gestures.
 */
public class MediaViewerPlayerView extends PlayerView {

    public MediaViewerPlayerView(Context context) {
        this(context, null);
    }

    public MediaViewerPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The built-in controller would draw over the viewer's own control bar and take the taps
        // the viewer uses for its gestures.
        setUseController(false);
    }
}
