/*
 * Shows one image thumbnail from a shared list of moment media and, on tap, opens the full media
 * viewer at that same item. setImage must run first: it stores the list and the position that the
 * click handler passes on to MediaViewerFragment, so the viewer gets every item of the list and
 * starts at this one.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class MediaImageView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView imageView;

    private ArrayList<MomentsMediaResponse> media;

    private int position;

    public MediaImageView(Context context) {
        this(context, null);
    }

    public MediaImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_image_view, this);
        setOnClickListener(this);
        imageView = findViewById(R.id.image_view);
    }

    /**
     * Does nothing when the context does not resolve to a FragmentActivity, because showing the
     * dialog needs that activity's support fragment manager.
     */
    @Override
    public void onClick(View v) {
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            MediaViewerFragment mediaViewer = MediaViewerFragment.newInstance(media, position);
            mediaViewer.show(fragmentManager, "MEDIA_VIEWER");
        }
    }

    /**
     * position must be a valid index into media, or get throws. A null entry leaves imageId null,
     * and that null is what goes to ImageHelper.
     */
    public void setImage(ArrayList<MomentsMediaResponse> media, int position) {
        this.media = media;
        this.position = position;

        MomentsMediaResponse momentsMediaResponse = media.get(position);

        String imageId = null;
        if (momentsMediaResponse != null) {
            imageId = momentsMediaResponse.get_id();
        }

        String imageUrl = ImageHelper.getLargeImageById(getContext(), imageId);

        imageView.setImageURI(imageUrl);
    }

}
