/*
 * A thumbnail for one media item of a new post, showing either a URI or a bitmap, that reports
 * taps on its remove button to a single listener.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;

/**
 * Thumbnail of a photo or video added to a new post, with a button to take it out again.
 */
public class AddMomentMediaWidget extends FrameLayout {

    private final SimpleDraweeView imageView;

    /**
     * Only one listener is held; a later setOnRemoveListener replaces it, and while it is null the
     * remove button does nothing.
     */
    private OnRemoveListener onRemoveListener;

    public AddMomentMediaWidget(Context context) {
        // Passes null attributes so widgets made in code and widgets inflated from XML share one
        // setup.
        this(context, null);
    }

    public AddMomentMediaWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.add_moment_media_widget, this);

        imageView = findViewById(R.id.image_view);

        findViewById(R.id.remove_button).setOnClickListener(v -> {
            if (onRemoveListener != null) {
                onRemoveListener.remove();
            }
        });
    }

    public void setImageURI(Uri uri) {
        imageView.setImageURI(uri);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    public interface OnRemoveListener {
        void remove();
    }
}
