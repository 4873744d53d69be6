/*
 * Shows a moment's files and images in five tile slots, files first and images after, and adds a
 * "+N" label when there are more items than slots. Each file is looked up in DataController, and
 * when one is missing a single fetch through MomentHelper.getFiles is started, whose callback
 * calls updateMedia again with the same lists. Tapping a tile opens MediaViewerFragment on a list
 * built at click time: non-document files in order, then the images. Each tile therefore carries
 * its position in that viewer list, which can differ from its tile position because documents are
 * left out of the viewer list and missing files get no tile.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MomentHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.images_files.File;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class WidgetShareMomentMedia extends FrameLayout {

    /**
     * Five slots, filled in order; the fifth, view_media_extra, is filled like the others.
     */
    private final ViewGroup[] viewsMedia;
    private final TextView textExtraCount;
    /**
     * Set once the first fetch is requested and never reset in this class, so a view fetches
     * missing files at most once in its lifetime, even when rebound to another moment.
     */
    private boolean hasRetrievedFiles;

    public WidgetShareMomentMedia(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_share_moment_media, this);

        viewsMedia = new ViewGroup[]{
                findViewById(R.id.view_media_1),
                findViewById(R.id.view_media_2),
                findViewById(R.id.view_media_3),
                findViewById(R.id.view_media_4),
                findViewById(R.id.view_media_extra)
        };

        textExtraCount = findViewById(R.id.text_extra_count);
    }

    /**
     * Update displayed media
     *
     * @param mediaAttachments The attached images
     * @param files            The attached files
     */
    public void updateMedia(List<KeyId> mediaAttachments, List<MomentFile> files) {

        int viewIndex = 0; // Keep track of just the filled in viewholders
        int viewerIndex = 0; // Position of the current item in the viewer's list

        int totalCount = 0; // Keep track of total, including extra images
        if (mediaAttachments != null) {
            totalCount += mediaAttachments.size();
        }
        if (files != null) {
            totalCount += files.size();
        }

        // First, empty the views
        for (int i = 0; i < viewsMedia.length; ++i) {
            ViewGroup viewMedia = viewsMedia[i];
            SimpleDraweeView imageMedia = viewMedia.findViewById(R.id.image_media);
            TextView textDuration = viewMedia.findViewById(R.id.text_duration);

            // Every slot starts hidden, so a rebound view never shows tiles from an earlier call.
            viewMedia.setVisibility(GONE);
            textDuration.setVisibility(GONE);

            // Default listener; tiles filled below set their own with the matching viewer index,
            // since documents are left out of the viewer's list.
            imageMedia.setOnClickListener(onImageClickedListener(getContext(),
                    mediaAttachments, files, i));
        }

        // Add the video thumbnails
        if (files != null) {
            for (MomentFile momentFile : files) {
                // Once all five slots are filled, the loop stops; the remaining items count only
                // toward totalCount and the "+N" label.
                if (viewIndex >= viewsMedia.length) {
                    break;
                }

                File file = DataController.getInstance().getFile(momentFile.get_id());
                boolean isDocument = "DOCUMENT".equalsIgnoreCase(momentFile.type);

                // Fetch missing files once, then redraw
                if (file == null && !hasRetrievedFiles) {
                    // The request covers the whole files list. Because the flag is set right after
                    // it, other missing files in this loop start no further requests, and the
                    // redraw does not fetch again even if some are still missing.
                    MomentHelper.getFiles(getContext(), files, () -> {
                        updateMedia(mediaAttachments, files);
                    });
                    this.hasRetrievedFiles = true;
                }

                // We have it, that's good! Update view
                if (file != null) {
                    ViewGroup viewMedia = viewsMedia[viewIndex];
                    SimpleDraweeView imageMedia = viewMedia.findViewById(R.id.image_media);
                    TextView textDuration = viewMedia.findViewById(R.id.text_duration);

                    viewMedia.setVisibility(VISIBLE);
                    // The duration label is shown for every cached file, documents included.
                    textDuration.setVisibility(VISIBLE);

                    textDuration.setText(StringHelper.durationToTime(file.getDuration()));

                    // Set the thumbnail
                    if (file.getImages() != null && !file.getImages().isEmpty()
                            && file.getImages().get(0) != null) {
                        imageMedia.setImageURI(ImageHelper.getLargeImageById(getContext(),
                                file.getImages().get(0).get_id()));
                    }

                    // Documents get no listener, so tapping their tile does nothing; they are also
                    // absent from the viewer list.
                    imageMedia.setOnClickListener(isDocument ? null : onImageClickedListener(
                            getContext(), mediaAttachments, files, viewerIndex));

                    // Next view, please!
                    ++viewIndex;
                }
                if (!isDocument) {
                    ++viewerIndex;
                }
            }
        }

        // Add images
        if (mediaAttachments != null) {
            for (KeyId mediaAttachment : mediaAttachments) {
                if (viewIndex >= viewsMedia.length) {
                    break;
                }

                // Images take the tiles after the files, and their viewer indexes continue after
                // the non-document files, matching the viewer list order.
                String image = ImageHelper.getLargeImageById(getContext(), mediaAttachment.get_id());

                ViewGroup viewMedia = viewsMedia[viewIndex];
                SimpleDraweeView imageMedia = viewMedia.findViewById(R.id.image_media);

                viewMedia.setVisibility(VISIBLE);
                imageMedia.setImageURI(image);
                imageMedia.setOnClickListener(onImageClickedListener(getContext(),
                        mediaAttachments, files, viewerIndex));

                ++viewIndex;
                ++viewerIndex;
            }
        }

        // Update layout params for balance
        ViewGroup.LayoutParams layoutParams = viewsMedia[0].getLayoutParams();
        // The first tile's weight follows totalCount, which includes items beyond the slots and
        // files still missing: 1 for up to two items, 1.5 for exactly three, 2 for more. It
        // applies only when the slot uses ConstraintLayout params.
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            if (totalCount == 3) {
                ((ConstraintLayout.LayoutParams) layoutParams).horizontalWeight = 1.5f;
            } else if (totalCount > 3) {
                ((ConstraintLayout.LayoutParams) layoutParams).horizontalWeight = 2f;
            } else {
                ((ConstraintLayout.LayoutParams) layoutParams).horizontalWeight = 1f;
            }
        }

        // Text extra count
        this.textExtraCount.setVisibility(GONE);
        if (totalCount > viewsMedia.length) {
            // Counts everything past the five slots; for example 8 items give 3, formatted with
            // common_prefix_plus.
            int extraCount = totalCount - viewsMedia.length;
            String extraText = getContext().getString(R.string.common_prefix_plus,
                    String.valueOf(extraCount));
            this.textExtraCount.setVisibility(VISIBLE);
            this.textExtraCount.setText(extraText);
        }

        // Finally, hide the root view if we didn't fill in any views
        View viewRoot = findViewById(R.id.root_view_group);
        // viewIndex counts filled tiles, so the whole widget is hidden when none were filled, for
        // example when every file is still missing from DataController.
        if (viewIndex > 0) {
            viewRoot.setVisibility(VISIBLE);
        } else {
            viewRoot.setVisibility(GONE);
        }
    }

    /**
     * Show the image viewer overlay when clicking on this image.
     * @param context The context
     * @param mediaAttachments The attached images
     * @param files The attached files
     * @param viewIndex The viewholder we clicked on
     * @return the click listener to add to the ImageView
     */
    public OnClickListener onImageClickedListener(Context context,
                                                  List<KeyId> mediaAttachments,
                                                  List<MomentFile> files, int viewIndex) {
        // The viewer list is built when the tile is tapped, not when it is bound. Callers pass the
        // item's position in that combined list, which leaves documents out.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList allAttachments = new ArrayList<>();

                if (files != null) {
                    for (MomentFile file : files) {
                        // Exclude documents
                        if (!"DOCUMENT".equalsIgnoreCase(file.type)) {
                            allAttachments.add(file);
                        }
                    }
                }

                // Mediatype images
                if (mediaAttachments != null) {
                    allAttachments.addAll(mediaAttachments);
                }

                // Finally, show the viewer
                Activity activity = Util.getActivityByContext(getContext());
                // The viewer opens only when the context resolves to a FragmentActivity; otherwise
                // the tap does nothing.
                if (activity instanceof FragmentActivity) {
                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    MediaViewerFragment mediaViewerFragment =
                            MediaViewerFragment.newInstance(allAttachments, viewIndex);
                    mediaViewerFragment.show(fm, "MEDIA_VIEWER");
                }
            }
        };
    }
}
