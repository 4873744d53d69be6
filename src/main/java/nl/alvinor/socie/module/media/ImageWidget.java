/*
 * Abstract frame view behind the media image tiles. It inflates photo_widget and keeps its
 * SimpleDraweeView. Subclasses load a URL into that view through Fresco, with resize options
 * matched to this view. Subclasses fill the album and position fields for their own click
 * handling.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.media.MediaAlbum;

public abstract class ImageWidget extends FrameLayout {
    protected MediaAlbum album;
    protected int position;
    private final SimpleDraweeView image;

    protected ImageWidget(@NonNull Context context) {
        super(context);
        View view = inflate(context, R.layout.photo_widget, this);
        image = view.findViewById(R.id.image);
    }

    /**
     * The resize target is this view's width and height at the moment of the call. Before the
     * first layout pass both are zero, so the size sent with the request depends on when the
     * caller runs.
     */
    protected void setImageURI(final @NonNull String url) {
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(
                        Uri.parse(url))
                        .setResizeOptions(ResizeOptions.forDimensions(this.getWidth(), this.getHeight()))
                        .build();
        image.setImageRequest(request);
    }
}
