/*
 * Lets the user change or remove a group's image in a full-screen bottom sheet. The group comes
 * from the fragment arguments, and EditGroupImageView reports each pick or removal through its
 * listener, which this sheet stores. The toolbar's right button shows a loading overlay and saves.
 * A picked image is turned into bytes on a background thread, uploaded as a "groups" photo, and
 * the returned media _id is patched onto the group as its image_id. A removal patches the group
 * directly, and no change just closes the sheet. Picker permission and activity results go through
 * MediaPickerHelper, and the first picked Uri is handed back to the edit view.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonParser;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupPatchInput;
import nl.alvinor.socie.module.groups.create_group.EditGroupImageView;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class ManageGroupImageFragment extends AbstractBottomSheetFullScreen {

    /**
     * Read from the arguments in onViewCreated, so it is null until the view exists; its _id is
     * the target of the patch request.
     */
    private AppendedGroup group;
    private EditGroupImageView editGroupImageView;
    private View loadingAnimationViewGroup;
    /**
     * The latest selection reported by the edit view; saveImage checks this Uri before
     * removeImage, so a picked image wins over the removal flag.
     */
    private Uri newGroupImageUri;
    private boolean removeImage;

    /**
     * Stores the group under the "group" key, which onViewCreated reads back, so the group travels
     * as a Serializable argument.
     */
    public static ManageGroupImageFragment newInstance(AppendedGroup group) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);

        ManageGroupImageFragment manageGroupImageFragment = new ManageGroupImageFragment();
        manageGroupImageFragment.setArguments(args);

        return manageGroupImageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.manage_group_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        group = (AppendedGroup) requireArguments().getSerializable("group");

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_group_image);
        toolbar.setLeftOnClickListener(v -> cancel());
        // The overlay is shown before saving; only the failure paths hide it again, because
        // success dismisses the whole sheet.
        toolbar.setRightOnClickListener(v -> {
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);
            saveImage();
        });

        editGroupImageView = view.findViewById(R.id.edit_group_image_view);
        editGroupImageView.setGroup(group);
        // Both values are overwritten on every callback, so only the most recent choice is saved.
        editGroupImageView.setOnImageSelectedListener((newImageUri, removeSelectedImage) -> {
            newGroupImageUri = newImageUri;
            removeImage = removeSelectedImage;

            madeChanges();
        });

        // Assigned after the toolbar listeners are set up, which is fine because those handlers
        // only read it when a button is clicked.
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results straight to MediaPickerHelper, which receives this fragment
        // so it can continue the pick.
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored; of several results only the first Uri is passed to the edit
        // view.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, data, (results) -> {
                if (!results.isEmpty()) {
                    editGroupImageView.setNewImageUri(results.get(0));
                }
            });
        }
    }

    /**
     * Precedence is new image, then removal, then nothing changed; the last case closes the sheet
     * and shows the saved toast without any network call.
     */
    private void saveImage() {
        if (newGroupImageUri != null) {
            uploadImage();

        } else if (removeImage) {
            // The removal case patches the group with an empty image id instead of uploading
            // anything.
            saveImage("");

        } else {
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
        }
    }

    private void uploadImage() {
        // onBytes starts the upload with the converted bytes; onFail shows an error toast and
        // hides the overlay so the user can try again.
        FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
            @Override
            public void onBytes(byte... bytes) {
                // The extension is taken from the picked Uri and sent with the bytes to the upload
                // call.
                String fileExt = FileHelper.getFileExtension(getContext(), newGroupImageUri);
                new VolleyFeedLoader(new OnImageUploadedListener(), getContext()).uploadPhoto(bytes, "groups", fileExt);
            }

            @Override
            public void onFail() {
                ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                loadingAnimationViewGroup.setVisibility(View.GONE);
            }
        };

        // Converting the image to bytes runs on a new plain Thread, not on the caller's thread.
        new Thread(
                new FileHelper.BitmapUriToBytesRunnable(getContext(), newGroupImageUri, bytesListener)
        ).start();
    }

    /**
     * Shared last step of both the upload path and the removal path: sends a patch that only sets
     * image_id.
     */
    private void saveImage(String imageId) {
        GroupPatchInput input = new GroupPatchInput();
        input.image_id = imageId;

        new VolleyFeedLoader(new OnImageSavedListener(), getContext()).patchGroup(group._id, input);
    }

    private class OnImageUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {

        @Override
        public void onResponse(String responseObject) {
            // The upload response is parsed as a JSON object, and its "_id" string becomes the
            // image id for the patch.
            String mediaId = JsonParser.parseString(responseObject).getAsJsonObject().get("_id").getAsString();

            saveImage(mediaId);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The base listener handles the error first; the overlay is then hidden so the sheet
            // is usable again.
            super.onRequestFailed(statusCode, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }

    private class OnImageSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void responseObject) {
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);

            // After a successful save, DataController is told which object and module type to
            // refresh.
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
