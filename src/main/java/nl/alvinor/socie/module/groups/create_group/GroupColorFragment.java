/*
 * Final page of group creation: the user picks a group color, the toolbar is recolored to preview
 * it, and the create button submits the group. The color and image come from the shared state on
 * the enclosing CreateGroupFragment. Submitting first turns a picked image into bytes on a worker
 * thread, uploads them, and stores the returned id on the group. It then posts the group, and on
 * success closes the sheet and opens the new group's timeline. The progress view is shown on
 * submit and hidden again on any failure.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class GroupColorFragment extends Fragment {

    private CreateGroupFragment createGroupFragment;

    private ViewGroup groupBeingCreatedViewGroup;

    public GroupColorFragment() {
        super(R.layout.group_color_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The nested NavHost fragment is the direct parent, so the creation sheet is the
        // grandparent. If it is anything else, createGroupFragment stays null and the color and
        // create steps are skipped.
        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof CreateGroupFragment) {
            createGroupFragment = (CreateGroupFragment) getParentFragment().getParentFragment();
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        // true adds the back arrow and the group name subtitle.
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, true);

        groupBeingCreatedViewGroup = view.findViewById(R.id.group_being_created_view_group);

        initGroupColorView();
        initCreateGroupButton();

        updateView();
    }

    /*
    |--------------------------------------------------------------------------
    | init
    |--------------------------------------------------------------------------
    */
    private void initGroupColorView() {
        GroupColorView groupColorView = requireView().findViewById(R.id.group_color_view);

        // A chosen color is written into the shared group and the toolbar is redrawn at once.
        groupColorView.setOnColorSelectedListener((color) -> {
            if (createGroupFragment != null) {
                createGroupFragment.getNewGroup().color = color;
            }

            updateView();
        });

        // On the first visit the flag is false: the view keeps its own starting color and the flag
        // is set. On later visits the color saved in the shared group is pushed back into the
        // view.
        if (createGroupFragment != null) {
            if (createGroupFragment.getNewGroup() != null && createGroupFragment.isRandomColorChosen) {
                groupColorView.setColor(createGroupFragment.getNewGroup().color);
            } else {
                createGroupFragment.isRandomColorChosen = true;
            }
        }
    }

    private void initCreateGroupButton() {
        requireView().findViewById(R.id.create_group_button).setOnClickListener((v) -> {
            createGroup();
        });
    }

    /*
    |--------------------------------------------------------------------------
    | update
    |--------------------------------------------------------------------------
    */
    private void updateView() {
        int selectedColor;
        // The stored color must be a string that Color.parseColor accepts, such as #RRGGBB. With
        // no color set, the app primary color is used.
        if (createGroupFragment != null && createGroupFragment.getNewGroup().color != null) {
            selectedColor = Color.parseColor(createGroupFragment.getNewGroup().color);
        } else {
            selectedColor = ColorHelper.getPrimaryColor(getContext());
        }

        int titleColor;
        // Dark backgrounds get white text and light ones get the primary text color. The resource
        // id is then resolved to a color value in the same variable.
        if (ColorHelper.isDarkColor(selectedColor)) {
            titleColor = R.color.white;
        } else {
            titleColor = R.color.txtPrimary;
        }
        titleColor = getResources().getColor(titleColor);

        BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setBackgrounColor(selectedColor);
        toolbar.setTextColor(titleColor);
    }

    /*
    |--------------------------------------------------------------------------
    | create actions
    |--------------------------------------------------------------------------
    */
    private void createGroup() {
        groupBeingCreatedViewGroup.setVisibility(View.VISIBLE);

        // An image has to be uploaded before the group post, because the post carries the uploaded
        // image's id.
        if (createGroupFragment != null && createGroupFragment.getNewGroupImageUri() != null) {
            FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {

                @Override
                public void onBytes(byte... bytes) {
                    String extension = FileHelper.getFileExtension(getContext(), createGroupFragment.getNewGroupImageUri());

                    VolleyFeedLoader uploadPhotoLoader = new VolleyFeedLoader(new OnImageUploadedListener(), getContext());
                    uploadPhotoLoader.uploadPhoto(bytes, "groups", extension);
                }

                @Override
                public void onFail() {
                    ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                    groupBeingCreatedViewGroup.setVisibility(View.GONE);
                }
            };

            // Decoding the image to bytes runs off the UI thread. bytesListener then uploads, or
            // shows a toast and hides the progress view.
            new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), createGroupFragment.getNewGroupImageUri(), bytesListener)).start();
        } else {
            createGroupAfterImage();
        }
    }

    private void createGroupAfterImage() {
        if (createGroupFragment != null) {
            VolleyFeedLoader postGroupLoader = new VolleyFeedLoader(new OnGroupCreatedListener(), getContext());
            postGroupLoader.postGroup(createGroupFragment.getNewGroup());
        }
    }

    /*
    |--------------------------------------------------------------------------
    | listeners
    |--------------------------------------------------------------------------
    */
    private class OnImageUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {

        @Override
        public void onResponse(String photo) {
            if (createGroupFragment != null) {
                // The upload response is JSON, and its _id field becomes the group's image_id
                // before posting. A response without _id would throw here.
                createGroupFragment.getNewGroup().image_id = JsonParser.parseString(photo).getAsJsonObject().get("_id").getAsString();
            }
            createGroupAfterImage();
        }

        @Override
        public void onRequestFailed(int code, ErrorMessage errorMessageObject) {
            super.onRequestFailed(code, errorMessageObject);

            groupBeingCreatedViewGroup.setVisibility(View.GONE);
        }

    }

    private class OnGroupCreatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        @Override
        public void onResponse(ObjectId idObject) {
            // On success the whole creation sheet closes before navigating. The arguments tell the
            // group timeline which group to open and to show the created message.
            if (createGroupFragment != null) {
                createGroupFragment.dismiss();
            }

            Bundle args = new Bundle();
            args.putString("group_id", idObject._id);
            args.putBoolean("show_group_created_success", true);
            NavigationHelper.navigate(getContext(), R.id.group_timeline_fragment, args);
            UtilAnalytics.logEvent(getContext(), "GROUP_CREATED");

            // Flags the GROUPS module so its data is refreshed after the new group exists.
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        @Override
        public void onRequestFailed(int code, ErrorMessage errorMessageObject) {
            super.onRequestFailed(code, errorMessageObject);

            groupBeingCreatedViewGroup.setVisibility(View.GONE);
        }

    }

}
