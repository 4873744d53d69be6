/*
 * Shows one image picked by id and, on tap, opens that image alone in a MediaViewerFragment
 * dialog. setWidget stores the response and loads the large image URL into the Fresco view. The
 * click listener reads widget.image_id, so setWidget must run before the first tap.
 */
package nl.alvinor.socie.module.overview.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.modules.overview.ImageWidgetResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class ImageWidget extends FrameLayout {

    private final SimpleDraweeView imageView;

    /**
     * Null until setWidget is called.
     */
    private ImageWidgetResponse widget;

    public ImageWidget(Context context) {
        this(context, null);
    }

    public ImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflate(context, R.layout.image_widget, this);
        this.imageView = this.findViewById(R.id.image_view);
        this.setupOnClickListener();
    }

    private void setupOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer takes a list of KeyId, so the single id is wrapped into a one-item
                // list.
                KeyId image = new KeyId();
                image.set_id(widget.image_id);
                ArrayList<KeyId> images = new ArrayList<>(Collections.singletonList(image));

                // Get the activity by context
                Activity activity = Util.getActivityByContext(getContext());

                // Only a FragmentActivity offers the support fragment manager the dialog needs;
                // from any other context the tap does nothing.
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;

                    // Create a media viewer
                    MediaViewerFragment mediaViewer = MediaViewerFragment.newInstance(images);
                    mediaViewer.show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
                }
            }
        });
    }

    public void setWidget(ImageWidgetResponse widget) {
        this.widget = widget;
        this.updateImage();
    }

    private void updateImage() {
        // ImageHelper builds the large-size URL for the id, and SimpleDraweeView loads it
        // asynchronously.
        String url = ImageHelper.getLargeImageById(this.getContext(), widget.image_id);
        this.imageView.setImageURI(url);
    }
}
