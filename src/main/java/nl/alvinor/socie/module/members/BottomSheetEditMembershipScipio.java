/*
 * Edits a membership's photo and about text in a bottom sheet; every other section is hidden.
 * Creating the view reads the membership id, fetches the editable record and, once it arrives,
 * fills the sheet and starts tracking edits. Saving sends a patch with the image id and about
 * text. When a new picture was chosen, it is first turned into bytes on a worker thread and
 * uploaded, and the returned id goes into the patch. A successful patch is followed by a fetch of
 * the user's own membership; only then does the sheet record the update, close and show a toast.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableScipioMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityEditableScipioMembershipPatchInput;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class BottomSheetEditMembershipScipio extends BottomSheetEditMembership {

    /**
     * Null until the load request succeeds. getAvatarUrl, updateAboutText and saveMembership all
     * read it, so they depend on that response.
     */
    private CommunityEditableScipioMembership membership;
    private String membershipId;

    /**
     * The id goes under "membership_id" and the letters under "avatarLetters"; only the id is read
     * in this class.
     */
    public static BottomSheetEditMembershipScipio newInstance(String membershipId, String avatarLetters) {
        Bundle args = new Bundle();
        args.putString("membership_id", membershipId);
        args.putString("avatarLetters", avatarLetters);

        BottomSheetEditMembershipScipio f = new BottomSheetEditMembershipScipio();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // readBundle must run first because the request uses membershipId; a missing arguments
        // bundle leaves the id null.
        readBundle();
        loadEditableMembership();

        // What stays visible matches what the patch carries: the image id and the about text.
        personalInformationContainer.setVisibility(View.GONE);
        contactInformationContainer.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);
        extraFieldsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onViewCreated, so membershipId is already read from the arguments
        // here.
        UtilAnalytics.logScreen(getContext(), "MEMBER_UPDATE", "membership_id", membershipId);
    }

    private void readBundle() {
        if (getArguments() != null) {
            membershipId = getArguments().getString("membership_id");
        }
    }

    private void loadEditableMembership() {
        Context context = getContext();
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableScipioMembership> listener = new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableScipioMembership>(context) {
            // The membership is stored before updateContents so the sheet is filled from it. The
            // text watcher is attached last, so text set while filling does not call madeChanges.
            @Override
            public void onResponse(CommunityEditableScipioMembership response) {
                membership = response;

                updateContents();
                loadingAnimationContainer.setVisibility(View.GONE);
                setupDiscardOnDismiss();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);

                dismissAllowingStateLoss();
            }
        };
        VolleyFeedLoader loader = new VolleyFeedLoader(listener, context);
        loader.getEditableScipioMembership(membershipId);
    }

    @Override
    protected String getAvatarUrl() {
        // Dereferences membership, so this is valid only after the load succeeded.
        return MembershipHelper.getAvatarUrl(getContext(), membership.image_id, membership.photo);
    }

    @Override
    protected void updateAboutText() {
        String about = membership.about;

        // A null or empty about value leaves the field as it was.
        if (!TextUtils.isEmpty(about)) {
            aboutEditText.setText(about);
        }
    }

    @Override
    protected void saveMembership() {
        toolbar.setLeftEnabled(false);
        toolbar.setRightEnabled(false);

        loadingAnimationContainer.setVisibility(View.VISIBLE);

        CommunityEditableScipioMembershipPatchInput saveMembership = new CommunityEditableScipioMembershipPatchInput();
        // Keeps the current image id unless the user removed the photo, which sends null. A newly
        // chosen Uri replaces it after the upload.
        saveMembership.image_id = choosePhotoWidget.isRemoveImage() ? null : membership.image_id;
        saveMembership.about = aboutEditText.getText().toString();

        // Only a Uri starts an upload; any other value, including null, goes straight to the
        // patch.
        Object image = choosePhotoWidget.getImage();
        if (image instanceof Uri) {
            Uri uri = (Uri) image;

            // Upload new image first and save id afterwards
            VolleyFeedLoader.VolleyFeedListener profilePictureListener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                @Override
                public void onResponse(String string) {
                    // The upload answers with JSON text. Its "_id" becomes the image id before the
                    // patch is sent, so the patch runs only after a successful upload.
                    JsonObject jsonObject = JsonParser.parseString(string).getAsJsonObject();
                    String imageId = jsonObject.get("_id").getAsString();
                    saveMembership.image_id = imageId;

                    saveMembership(membershipId, saveMembership);
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(statusCode, errorMessage);
                    // A failed upload hides the spinner, and no patch is sent.
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            String uriString = uri.toString();
            // Takes the extension from the content's MIME type, or from the URI path when no type
            // is known, with a leading dot as the upload file type. An unknown extension gives an
            // empty file type.
            String mimeType = getContext().getContentResolver().getType(uri);
            String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : MimeTypeMap.getFileExtensionFromUrl(uriString);
            // For example, "image/jpeg" maps to "jpg", giving ".jpg".
            String fileType = TextUtils.isEmpty(extension) ? "" : "." + extension;
            // Called from the worker thread. onBytes starts the upload from there. onFail only
            // shows a toast and sends neither upload nor patch.
            FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
                @Override
                public void onBytes(byte... bytes) {
                    VolleyFeedLoader loader = new VolleyFeedLoader(profilePictureListener, BottomSheetEditMembershipScipio.this.getContext());
                    loader.uploadPhoto(bytes, "memberships", membershipId, fileType, null);

                    UtilAnalytics.logEvent(BottomSheetEditMembershipScipio.this.getContext(), "USER_AVATAR_UPLOADED");
                }

                @Override
                public void onFail() {
                    ToastHelper.showSocieToast(BottomSheetEditMembershipScipio.this.getContext(), R.string.members_photo_processing_failed);
                }
            };

            // The image is converted off the main thread, and this method returns at once; the
            // save then goes on through callbacks.
            Thread thread = new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), uri, bytesListener));
            thread.start();
        } else {
            saveMembership(membershipId, saveMembership);
        }

        // Logged as soon as saving starts, before any request finishes, so it is also logged for
        // saves that fail later.
        UtilAnalytics.logEvent(getContext(), "USER_PROFILE_SAVED");
    }

    /**
     * Chains two requests: the patch, then on success a fetch of the user's own membership, whose
     * response finishes the save.
     */
    private void saveMembership(String membershipId, CommunityEditableScipioMembershipPatchInput saveMembership) {
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
            @Override
            public void onResponse(Void v) {
                VolleyFeedLoader.SocieVolleyFeedListener<Membership> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Membership>(BottomSheetEditMembershipScipio.this.getContext()) {
                    @Override
                    public void onResponse(Membership response) {
                        // Stores this id and the "OVERVIEW" module type in the shared
                        // DataController singleton before the sheet closes.
                        DataController.getInstance().setObjectIdToUpdate(membershipId);
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                        BottomSheetEditMembershipScipio.this.dismissAllowingStateLoss();
                        ToastHelper.showSocieToast(BottomSheetEditMembershipScipio.this.getContext(), BottomSheetEditMembershipScipio.this.getString(R.string.common_saved), BottomSheetEditMembershipScipio.this.getString(R.string.fa_check));
                    }
                };

                VolleyFeedLoader loader = new VolleyFeedLoader(listener, BottomSheetEditMembershipScipio.this.getContext());
                loader.getMeMembership();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // On a failed patch the superclass reports the error and the spinner hides, but
                // the sheet stays open.
                super.onRequestFailed(statusCode, errorMessage);
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.patchEditableScipioMembership(membershipId, saveMembership);
    }

    /**
     * Only edits to the about text are tracked here, and only those made after loading.
     */
    private void setupDiscardOnDismiss() {
        aboutEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, so madeChanges may be called many times.
            @Override
            public void afterTextChanged(Editable s) {
                madeChanges();
            }
        });
    }
}
