/*
 * Shows a group's avatar with an edit button and tracks a pending image change: a newly picked
 * image, or a request to remove the current one. getCurrentImageUri settles which image to show
 * from that pending state and the group's stored avatar, and updateView draws it. Picking is
 * handed to MediaPickerHelper on the hosting fragment, and setNewImageUri is where a picked image
 * comes back in. Both a new pick and a removal are reported through OnImageSelectedListener as a
 * (uri, remove) pair.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class EditGroupImageView extends FrameLayout {

    private final WidgetAvatar avatarView;
    private final View editButton;

    private AppendedGroup group;

    private OnImageSelectedListener onImageSelectedListener;

    /**
     * Pending change: a picked image, or removeImage set true. At most one is in effect, because
     * setting either one clears the other.
     */
    private Uri newGroupImageUri;
    private boolean removeImage;

    public EditGroupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.edit_group_image_view, this);

        // The placeholder is a plus glyph on a gray background, shown when there is no image.
        int avatarBackgroundColor = ContextCompat.getColor(getContext(), R.color.btnSecondaryGray);
        int placeholderTextColor = ContextCompat.getColor(getContext(), R.color.txtSecondary);
        float placeholderTextSize = getResources().getDimension(R.dimen.text_size_headline);

        avatarView = findViewById(R.id.avatar_view);
        avatarView.setBackgroundColor(avatarBackgroundColor);
        avatarView.setPlaceholderText(R.string.fa_plus, true);
        avatarView.setPlaceholderTextColor(placeholderTextColor);
        avatarView.setPlaceholderTextSize(placeholderTextSize);
        // FragmentManager.findFragment requires the view to sit inside a fragment. A tap opens the
        // current image in the media viewer if there is one, or starts the picker if there is
        // none.
        avatarView.setOnClickListener((v) -> {
            Fragment parentFragment = FragmentManager.findFragment(this);
            Object imageUrl = getCurrentImageUri();
            if (getCurrentImageUri() != null) {
                MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(String.valueOf(imageUrl));
                mediaViewerFragment.show(parentFragment.getChildFragmentManager(), "MEDIA_VIEWER");
            } else {
                MediaPickerHelper.show(parentFragment);
            }
        });

        editButton = findViewById(R.id.edit_button);
        editButton.setOnClickListener(new OnEditClickListener());

        updateView();
    }

    /*
    |--------------------------------------------------------------------------
    | public methods
    |--------------------------------------------------------------------------
    */
    public void setGroup(AppendedGroup group) {
        this.group = group;
        updateView();
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    /**
     * A new pick overrides an earlier removal. The listener then gets (uri, false).
     */
    public void setNewImageUri(Uri uri) {
        newGroupImageUri = uri;
        removeImage = false;

        updateView();

        if (onImageSelectedListener != null) {
            onImageSelectedListener.onImageSelected(newGroupImageUri, removeImage);
        }
    }

    /*
    |--------------------------------------------------------------------------
    | update
    |--------------------------------------------------------------------------
    */
    private Object getCurrentImageUri() {
        // Precedence: a picked image first, then an explicit removal (null), then the group's
        // stored avatar URL. For example, after a removal with no new pick, the stored avatar is
        // hidden even though the group still has one.
        if (newGroupImageUri != null) {
            return newGroupImageUri;
        } else if (removeImage) {
            return null;
        }
        return GroupHelper.getAvatarUrl(getContext(), group);
    }

    private void updateView() {
        Object imageUrl = getCurrentImageUri();

        avatarView.setImageURI(String.valueOf(imageUrl));

        // Editing is offered only while an image is shown; with none, tapping the avatar itself
        // opens the picker.
        if (imageUrl != null) {
            editButton.setVisibility(VISIBLE);
        } else {
            editButton.setVisibility(GONE);
        }
    }

    /*
    |--------------------------------------------------------------------------
    | interfaces
    |--------------------------------------------------------------------------
    */
    @FunctionalInterface
    public interface OnImageSelectedListener {

        void onImageSelected(Uri uri, boolean remove);

    }

    /*
    |--------------------------------------------------------------------------
    | listeners
    |--------------------------------------------------------------------------
    */

    private class OnEditClickListener implements OnClickListener {

        @Override
        public void onClick(final View v) {
            // Builds a two-option sheet, replace and remove, each time the edit button is tapped.
            final GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

            int destructiveColor = ContextCompat.getColor(getContext(), R.color.txtRed);

            final BottomSheetOption replaceOption = new BottomSheetOption();
            replaceOption.setIcon(getContext(), R.string.fa_image);
            replaceOption.setLabel(getContext(), R.string.groups_new_group_image);
            replaceOption.setOnClickListener((View imageView) -> {
                MediaPickerHelper.show(FragmentManager.findFragment(EditGroupImageView.this));
                bottomSheet.dismiss();
            });

            BottomSheetOption removeOption = new BottomSheetOption();
            removeOption.setIcon(getContext(), R.string.fa_trash_alt);
            removeOption.setLabel(getContext(), R.string.common_remove);
            removeOption.setIconTextColor(destructiveColor);
            removeOption.setLabelTextColor(destructiveColor);
            removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            removeOption.setOnClickListener((View removeView) -> {
                // Removal clears any picked image and sets the flag, so getCurrentImageUri returns
                // null. The listener gets (null, true).
                newGroupImageUri = null;
                removeImage = true;
                updateView();

                if (onImageSelectedListener != null) {
                    onImageSelectedListener.onImageSelected(newGroupImageUri, removeImage);
                }

                bottomSheet.dismiss();
            });

            final List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
            bottomSheetOptions.add(replaceOption);
            bottomSheetOptions.add(removeOption);
            bottomSheet.setBottomSheetOptions(bottomSheetOptions);
            bottomSheet.show();
        }

    }

}
