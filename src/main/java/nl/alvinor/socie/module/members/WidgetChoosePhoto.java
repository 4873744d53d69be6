/*
 * A form widget that shows an avatar and lets the user view, add, replace or remove a photo. A new
 * photo goes through MediaPickerHelper and then a crop step through ImageHelper, both driven by
 * the fragment given to setFragment. The host must forward onActivityResult and
 * onRequestPermissionsResult to this view so that a cropped Uri reaches setImageURI(Uri), which
 * tells the listener. currentImage and removeImage are the shared state that getImage and
 * isRemoveImage report, and updateEditButton rebinds the edit button after each change so its
 * label and action match whether an image is present.
 */
package nl.alvinor.socie.module.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetChoosePhoto extends FrameLayout {

    private final WidgetAvatar avatarWidget;
    private final TextView labelText;
    private final TextView editButton;
    private final TextView errorText;

    static final int PERMISSION_REQUEST_CODE = 737;

    /**
     * Holds a String when set through setImageURI(String), a Uri when set through the Uri overload
     * or a crop result, or null when there is no image. The avatar click only calls toString on
     * it, so either form works there.
     */
    private Object currentImage;

    /**
     * Becomes true only when the user picks Remove in the bottom sheet, and each setImageURI call
     * resets it to false.
     */
    private boolean removeImage;

    private OnPhotoSelectListener onPhotoSelectListener;

    /**
     * Host fragment passed straight through to MediaPickerHelper and ImageHelper, so it must be
     * set before the picker or crop screen can open.
     */
    private Fragment fragment;

    public WidgetChoosePhoto(Context context) {
        this(context, null);
    }

    public WidgetChoosePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_select_photo, this);

        avatarWidget = findViewById(R.id.avatar_widget);
        labelText = findViewById(R.id.label_text);
        editButton = findViewById(R.id.edit_button);
        errorText = findViewById(R.id.error_text);

        avatarWidget.setBorderRadiusRounded();
        avatarWidget.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_display));

        setupAvatarOnClickListener();
        updateEditButton();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Object getImage() {
        return currentImage;
    }

    public boolean isRemoveImage() {
        return removeImage;
    }

    /**
     * Sets the image and clears the removal flag and the error, but unlike the Uri overload it
     * does not notify the listener, so it can show an existing image without reporting a new
     * selection.
     */
    public void setImageURI(String imageUri) {
        this.currentImage = imageUri;
        avatarWidget.setImageURI(imageUri);
        removeImage = false;
        updateEditButton();
        setError(null);
    }

    public void setImageURI(Uri imageUri) {
        this.currentImage = imageUri;
        avatarWidget.setImageURI(imageUri);
        removeImage = false;
        updateEditButton();
        setError(null);

        // Crop results arrive through this overload, so the listener hears about every cropped
        // photo.
        if (onPhotoSelectListener != null)
            onPhotoSelectListener.onSelect(imageUri);
    }

    public void setLabelText(CharSequence text) {
        labelText.setText(text);
        // Only null hides the label, while an empty string leaves it visible, unlike setError,
        // which hides on empty as well.
        labelText.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    private void setupAvatarOnClickListener() {
        avatarWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no image a tap does nothing, and with an image the viewer opens only when
                // the context resolves to a FragmentActivity.
                if (currentImage != null) {
                    String imageUrl = currentImage.toString();

                    Activity activity = Util.getActivityByContext(getContext());
                    if (activity instanceof FragmentActivity) {
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        MediaViewerFragment fragment = MediaViewerFragment.newInstance(imageUrl, true);
                        fragment.show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
                    }
                }
            }
        });
    }

    /**
     * Replaces the edit button's click listener on each call, so it must run after every change to
     * currentImage. With an image the button reads Edit and opens a sheet offering a new photo or
     * removal, and without one it reads Add and opens the picker directly.
     */
    void updateEditButton() {
        if (currentImage != null) {
            editButton.setText(getContext().getString(R.string.common_edit));
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetOption newOption = new BottomSheetOption();
                    newOption.setIcon(getContext().getString(R.string.fa_portrait));
                    newOption.setLabel(getContext().getString(R.string.members_new_avatar));

                    BottomSheetOption removeOption = new BottomSheetOption();
                    removeOption.setIcon(getContext().getString(R.string.fa_trash_alt));
                    removeOption.setLabel(getContext().getString(R.string.common_remove));
                    removeOption.setIconTextColor(getResources().getColor(R.color.txtRed));
                    removeOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
                    removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

                    ArrayList<BottomSheetOption> options = new ArrayList<>();
                    options.add(newOption);
                    options.add(removeOption);

                    final GenericBottomSheet discardBottomSheet = new GenericBottomSheet(getContext());
                    discardBottomSheet.setBottomSheetOptions(options);
                    discardBottomSheet.setCloseButtonText(getContext().getString(R.string.common_cancel));
                    discardBottomSheet.show();

                    newOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discardBottomSheet.dismiss();
                            showPhotoPicker();
                        }
                    });

                    removeOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removal clears the image and sets removeImage, then rebinds the
                            // button to Add and notifies the listener with null.
                            currentImage = null;
                            avatarWidget.removeImage();
                            removeImage = true;
                            discardBottomSheet.dismiss();
                            updateEditButton();
                            setError(null);

                            if (onPhotoSelectListener != null)
                                onPhotoSelectListener.onSelect(null);
                        }
                    });
                }
            });
        } else {
            editButton.setText(getContext().getString(R.string.common_add));
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoPicker();
                }
            });
        }
    }

    public void setError(CharSequence error) {
        // A null or empty error hides the error text.
        if (TextUtils.isEmpty(error)) {
            errorText.setVisibility(GONE);
        } else {
            errorText.setVisibility(VISIBLE);
            errorText.setText(error);
        }
    }

    public void setAvatarLetters(String letters) {
        avatarWidget.setPlaceholderText(letters);
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener photoSelectListener) {
        onPhotoSelectListener = photoSelectListener;
    }

    private void showPhotoPicker() {
        MediaPickerHelper.show(fragment, false, false);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int... grantResults) {
        MediaPickerHelper.onRequestPermissionsResult(fragment, requestCode, grantResults);
    }

    /**
     * A successful crop sets the image, a crop error shows a toast, and any other result goes to
     * MediaPickerHelper. For example, requestCode REQUEST_CROP with RESULT_CANCELED matches
     * neither of the first two branches and falls into the last one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            final Uri outputUri = UCrop.getOutput(data);
            setImageURI(outputUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.common_status_failed));
        } else {
            MediaPickerHelper.onActivityResult(requestCode, data, new MediaPickerHelper.Callback() {
                @Override
                public void onResult(List<Uri> uris) {
                    // Only the first picked Uri is cropped, and an empty list does nothing.
                    if (!uris.isEmpty()) {
                        Uri uri = uris.get(0);
                        showCropActivity(uri);
                    }
                }
            });
        }
    }

    private void showCropActivity(Uri imageUri) {
        ImageHelper.showCropActivity(fragment, imageUri, true);
    }

    public interface OnPhotoSelectListener {

        void onSelect(Uri imageUri);
    }
}
