/*
 * Provides the shared shell of a full-screen profile editor. It inflates the layout, wires the
 * toolbar's cancel and save buttons, finds the section views that subclasses fill, and connects
 * the photo picker. Subclasses supply the avatar URL, the about text and the save, and call
 * updateContents once their data is loaded. The view fields are set only in onViewCreated, so they
 * must not be used before that. Activity and permission results are passed on to the photo widget.
 */
package nl.alvinor.socie.module.members;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

/**
 * Full-screen sheet to edit a member's profile: photo and about text, and the personal, contact,
 * address and extra fields sections that the variants fill or hide. The variant loads the member,
 * then calls updateContents; the save button calls saveMembership. The loading animation shows
 * until the variant hides it.
 */
public abstract class BottomSheetEditMembership extends AbstractBottomSheetFullScreen {

    /**
     * Only permission results with this request code are passed to the photo widget; all others go
     * to the default handling.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 737;

    protected BottomSheetToolbar toolbar;
    protected View loadingAnimationContainer;
    protected WidgetChoosePhoto choosePhotoWidget;
    protected EditText aboutEditText;
    protected View personalInformationContainer;
    protected View contactInformationContainer;
    protected View addressContainer;
    protected ViewGroup extraFieldsContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call still runs, but its return value is ignored and this layout is returned in
        // its place.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.bottom_sheet_edit_membership, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.members_edit_profile);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> saveMembership());

        loadingAnimationContainer = view.findViewById(R.id.loading_animation_container);
        aboutEditText = view.findViewById(R.id.about_edit_text);
        personalInformationContainer = view.findViewById(R.id.personal_information_container);
        contactInformationContainer = view.findViewById(R.id.contact_information_container);
        addressContainer = view.findViewById(R.id.address_container);
        extraFieldsContainer = view.findViewById(R.id.extra_fields_container);

        choosePhotoWidget = view.findViewById(R.id.choose_photo_widget);
        choosePhotoWidget.setFragment(this);
        // Picking a photo only marks the form as changed; the picked URI is not used here.
        choosePhotoWidget.setOnPhotoSelectListener(imageUri -> madeChanges());
        // Letters are given to the photo widget only when the caller passed them under
        // avatarLetters; otherwise the widget keeps its own default.
        if (getArguments() != null && getArguments().getString("avatarLetters") != null) {
            choosePhotoWidget.setAvatarLetters(getArguments().getString("avatarLetters"));
        }
    }

    /**
     * Shows the loaded member's photo and about text; variants add their own fields.
     */
    protected void updateContents() {
        // Uses the photo widget found in onViewCreated, so a subclass must call this only after
        // the view has been created.
        choosePhotoWidget.setImageURI(getAvatarUrl());
        updateAboutText();
    }

    protected abstract String getAvatarUrl();

    protected abstract void updateAboutText();

    protected abstract void saveMembership();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on, whatever its request code, so the widget receives
        // the result of its own photo pick.
        choosePhotoWidget.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            choosePhotoWidget.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
