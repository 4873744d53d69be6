/*
 * Shows one video tile from a shared list of moment media: a thumbnail, a formatted duration and,
 * on tap, the full media viewer opened at this item. setVideo stores the list and position that
 * the click handler later hands to MediaViewerFragment, the same way the image tile does.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class MediaVideoView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView imageView;
    private final TextView durationTextView;

    private ArrayList<MomentsMediaResponse> media;

    private int position;

    public MediaVideoView(Context context) {
        this(context, null);
    }

    public MediaVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_video_view, this);
        setOnClickListener(this);
        imageView = findViewById(R.id.image_view);
        durationTextView = findViewById(R.id.duration_text_view);
    }

    /**
     * Without a FragmentActivity behind the context there is no support fragment manager, so the
     * tap is ignored.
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
     * The thumbnail comes from the entry's image_id rather than its own id, and StringHelper turns
     * the duration into display text.
     */
    public void setVideo(ArrayList<MomentsMediaResponse> media, int position) {
        this.media = media;
        this.position = position;

        MomentsMediaResponse momentsMediaResponse = media.get(position);

        if (momentsMediaResponse != null) {
            String imageUrl = ImageHelper.getLargeImageById(getContext(), momentsMediaResponse.image_id);
            imageView.setImageURI(imageUrl);
            durationTextView.setText(StringHelper.durationToTime(momentsMediaResponse.duration));
        } else {
            // The cast picks the String overload of setImageURI, because a bare null would match
            // both it and the Uri overload.
            imageView.setImageURI((String) null);
            durationTextView.setText(null);
        }
    }
}
