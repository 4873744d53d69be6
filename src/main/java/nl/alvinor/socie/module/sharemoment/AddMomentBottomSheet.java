/*
 * Bottom sheet for writing a new moment or editing an existing one, adding document attachments
 * and a pin option to the base message sheet. Static factories put the module id, an optional
 * moment id to edit, an optional group and one-shot flags into the arguments, and onViewCreated
 * and onStart read them. Pressing post runs saveMoment, which starts one upload per new image,
 * video or document and puts existing server ids into the shared imageIds and fileIds lists. Every
 * upload result calls saveMoment(imageIds, fileIds) again. Only the call that makes the two lists
 * hold getTotalUploadCount() entries sends the POST or PATCH.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.modules.moments.MomentPatchInput;
import nl.alvinor.socie.model.modules.moments.MomentPostInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class AddMomentBottomSheet extends AddMessageBottomSheet {

    /**
     * Request code passed to startActivityForResult by the document picker and matched in
     * onActivityResult, so only document picks reach addMomentFiles.
     */
    private static final int PICK_FILE_RESULT_CODE = 5622;

    /**
     * Read from the "edit_moment_id" argument; when present, the sheet loads that moment and works
     * in edit mode.
     */
    private String editMomentId;
    /**
     * Stays null until the edited moment has loaded. Once set, saveMoment takes the PATCH path,
     * and updatePinMessage uses its pinned state for the switch.
     */
    private Moment editableMoment;

    private SwitchMaterial pinMessageSwitch;
    private View documentsTextView;
    private View addDocumentsScrollView;
    private ViewGroup addDocumentsViewGroup;
    private View addDocumentButton;

    /**
     * Document attachments in display order. An entry with a uri was picked on this device and
     * still needs uploading. An entry without one came from the loaded moment and already has a
     * server id.
     */
    private final Collection<MomentFileViewModel> momentFiles = new ArrayList<>();

    public static AddMomentBottomSheet newInstance(String moduleId) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        AddMomentBottomSheet fragment = new AddMomentBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds the keyboard flag to the bundle built by newInstance(moduleId), so it needs that bundle
     * to exist, which requireArguments guarantees.
     */
    public static AddMomentBottomSheet newInstance(String moduleId, boolean hideKeyboard) {
        AddMomentBottomSheet fragment = newInstance(moduleId);
        fragment.requireArguments().putBoolean("hide_keyboard", hideKeyboard);
        return fragment;
    }

    /**
     * Builds its own bundle instead of reusing newInstance(moduleId), because both the module id
     * and the edit id go in before the arguments are attached.
     */
    public static AddMomentBottomSheet newInstance(String moduleId, String editMomentId) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putString("edit_moment_id", editMomentId);
        AddMomentBottomSheet fragment = new AddMomentBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The group is stored as a Serializable and is not read directly here; the inherited group
     * field that the success handlers check comes from the base class.
     */
    public static AddMomentBottomSheet newInstanceGroupsModule(String moduleId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstance(moduleId);
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    public static AddMomentBottomSheet newInstanceGroupsModule(String moduleId, String editMomentId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstance(moduleId, editMomentId);
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    public static AddMomentBottomSheet newInstanceGroupsModule(String moduleId, AppendedGroup group, boolean hideKeyboard) {
        AddMomentBottomSheet fragment = newInstanceGroupsModule(moduleId, group);
        fragment.requireArguments().putBoolean("hide_keyboard", hideKeyboard);
        return fragment;
    }

    /**
     * Also hides the keyboard and sets "open_media", which onStart uses once to open the media
     * picker straight away.
     */
    public static AddMomentBottomSheet newInstanceMediaModule(String moduleId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstanceGroupsModule(moduleId, group, true);
        fragment.requireArguments().putBoolean("open_media", true);
        return fragment;
    }

    public static AddMomentBottomSheet newInstanceMediaModule(String moduleId) {
        AddMomentBottomSheet fragment = newInstance(moduleId, true);
        fragment.requireArguments().putBoolean("open_media", true);
        return fragment;
    }

    /**
     * Same as the media variant, but "open_docu" makes onStart open the document picker instead.
     */
    public static AddMomentBottomSheet newInstanceDocuModule(String moduleId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstanceGroupsModule(moduleId, group, true);
        fragment.requireArguments().putBoolean("open_docu", true);
        return fragment;
    }

    public static AddMomentBottomSheet newInstanceDocuModule(String moduleId) {
        AddMomentBottomSheet fragment = newInstance(moduleId, true);
        fragment.requireArguments().putBoolean("open_docu", true);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts before the views below are looked up. The network response arrives later
        // on the main thread, by which time these fields are set for updateEditableMoment.
        editMomentId = requireArguments().getString("edit_moment_id");
        if (editMomentId != null) {
            loadEditableMoment();
        }

        pinMessageSwitch = view.findViewById(R.id.pin_message_switch);
        documentsTextView = view.findViewById(R.id.documents_text_view);
        addDocumentsScrollView = view.findViewById(R.id.add_documents_scroll_view);
        addDocumentsViewGroup = view.findViewById(R.id.add_documents_view_group);
        addDocumentButton = view.findViewById(R.id.add_document_button);

        // The document section is shown for every moment, with or without attachments, and its add
        // button opens the picker.
        initMomentFiles();
        initTagViews();

        // Runs once here with editableMoment still null, so the switch starts unchecked.
        // updateEditableMoment calls it again after the load to show the saved pinned state.
        updatePinMessage();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getArguments() == null) {
            return;
        }

        // Each flag is removed before its picker opens, so the picker opens only on the first
        // start and not again when the sheet restarts, such as after returning from that picker.
        if (getArguments().getBoolean("open_media", false)) {
            getArguments().remove("open_media");
            dialogMediaPicker();
        }
        if (getArguments().getBoolean("open_docu", false)) {
            getArguments().remove("open_docu");

            OnAddDocumentClickListener onAddDocumentClickListener = new OnAddDocumentClickListener();
            // The listener ignores its View argument, so it can be started here with null rather
            // than from a real click.
            onAddDocumentClickListener.onClick(null);
        }
    }

    @Override
    protected void setupPostButton() {
        toolbar.setRightOnClickListener(view -> {
            // Posting needs at least one of text, an image, a video or a document. Otherwise only
            // an error snackbar appears and nothing is sent.
            if (writePostText.getText().length() != 0 || !images.isEmpty() || !videosSelected.isEmpty() || !momentFiles.isEmpty()) {
                saveMoment();
            } else {
                // Nothing to post
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_post_invalid_input);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request, including a cancelled document pick or one with no data,
        // go to the base class unchanged.
        if (requestCode == PICK_FILE_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            addMomentFiles(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the loading overlay until the moment arrives; updateEditableMoment hides it. The
     * failure path is left to the listener's default handling.
     */
    private void loadEditableMoment() {
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        SocieVolleyFeedListener<Moment> onMomentRequestedListener = new SocieVolleyFeedListener<Moment>(getContext()) {
            @Override
            public void onResponse(Moment response) {
                editableMoment = response;
                updateEditableMoment();
            }
        };

        new VolleyFeedLoader(onMomentRequestedListener, getContext()).getMoment(moduleId, editMomentId);
    }

    /**
     * Fills the sheet from the loaded moment: toolbar in edit mode, group, text with mention
     * spans, images, videos, documents, then one redraw.
     */
    private void updateEditableMoment() {
        toolbar.setTitleText(R.string.moments_edit_post);
        toolbar.setRightText(R.string.common_save);

        postOnBehalfGroup = editableMoment.appendedGroup;
        updatePostOnBehalf();

        // Mentions in the stored body are turned back into tag spans, so editing them keeps them
        // as tags and addMoment/editMoment can pull the membership ids out again.
        writePostText.setText(TagHelper.getEditableTextWithTagSpans(getContext(), editableMoment.body, editableMoment.mentionedMemberships));

        if (editableMoment.images != null) {
            images.addAll(editableMoment.images);
        }

        if (editableMoment.files != null) {
            for (MomentFile file : editableMoment.files) {
                // Server files are sorted by type. "DOCUMENT" (matched ignoring case) goes into
                // momentFiles, and any other type becomes a video holder with only an id. In
                // saveMoment that id means it is reused without uploading again.
                if ("DOCUMENT".equalsIgnoreCase(file.type)) {
                    MomentFileViewModel momentFileViewModel = new MomentFileViewModel();
                    momentFileViewModel.momentFile = file;
                    momentFiles.add(momentFileViewModel);
                } else {
                    MediaHolder mediaHolder = new MediaHolder();
                    mediaHolder.id = file.get_id();
                    videosSelected.add(mediaHolder);
                }
            }
        }

        updateMedia();
        updatePinMessage();

        loadingAnimationContainer.setVisibility(View.GONE);
    }

    private void initMomentFiles() {
        documentsTextView.setVisibility(View.VISIBLE);
        addDocumentsScrollView.setVisibility(View.VISIBLE);
        addDocumentButton.setOnClickListener(new OnAddDocumentClickListener());
    }

    /**
     * A single pick comes back in getData and a multiple pick in ClipData. If getData is set,
     * ClipData is not read at all.
     */
    private void addMomentFiles(Intent intent) {
        if (intent.getData() != null) {
            addMomentFileUri(intent.getData());
        } else if (intent.getClipData() != null) {
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                addMomentFileUri(intent.getClipData().getItemAt(i).getUri());
            }
        }
    }

    private void addMomentFileUri(Uri uri) {
        MomentFileViewModel momentFileViewModel = new MomentFileViewModel();
        // Title and extension come from FileHelper, while the MIME type comes from the content
        // resolver and may be null. A null type skips the whitelist check in saveMoment.
        momentFileViewModel.momentFile.title = FileHelper.getFileName(getContext(), uri);
        momentFileViewModel.momentFile.extension = FileHelper.getFileExtension(getContext(), uri);
        momentFileViewModel.mimeType = getContext().getContentResolver().getType(uri);
        momentFileViewModel.uri = uri;
        momentFiles.add(momentFileViewModel);

        updateMedia();
        // Marks the sheet as changed after adding the document to momentFiles and redrawing the
        // list.
        madeChanges();
    }

    @Override
    protected void updateMedia() {
        super.updateMedia();

        // Rows are rebuilt from momentFiles on every call, so the view group always matches the
        // list after an add, load or remove.
        while (addDocumentsViewGroup.getChildCount() > 1) {
            addDocumentsViewGroup.removeViewAt(1); // Keep the first child view
        }

        for (MomentFileViewModel momentFile : momentFiles) {
            AddMomentFileView addMomentFileView = new AddMomentFileView(getContext());
            addMomentFileView.setMomentFile(momentFile);
            // Each row's remove listener holds its own view model, so removing it takes out
            // exactly that entry and redraws.
            addMomentFileView.onRemoveListener = new OnMomentFileRemoveListener(momentFile);

            addDocumentsViewGroup.addView(addMomentFileView);
        }
    }

    @Override
    protected int getTotalUploadCount() {
        // Documents count toward the number of ids that must come back before saving. For example,
        // if the base count is 3 and two documents are attached, the moment is sent only when
        // imageIds and fileIds together hold 5 entries.
        return super.getTotalUploadCount() + momentFiles.size();
    }

    private void saveMoment() {
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        if (images.isEmpty() && videosSelected.isEmpty() && momentFiles.isEmpty()) {
            // With nothing to upload, both lists are empty and addMoment/editMoment compare 0 with
            // getTotalUploadCount().
            saveMoment(Collections.emptyList(), Collections.emptyList()); // Nothing to upload
        } else {
            // All documents are checked against the whitelist before any upload starts, so a
            // rejected file stops the save before anything is sent.
            for (MomentFileViewModel momentFile : momentFiles) {
                if (momentFile.mimeType != null && !Arrays.asList(Util.WHITE_LIST_FILE_TYPES).contains(momentFile.mimeType)) {
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_unsupported_file);
                    loadingAnimationContainer.setVisibility(View.GONE);
                    return;
                }
            }

            // Shared by every upload callback started below. They only collect ids, and whichever
            // callback brings the total to getTotalUploadCount() sends the moment.
            final List<KeyId> imageIds = new ArrayList<>();
            final List<KeyId> fileIds = new ArrayList<>();

            // Uri entries are new images that must be uploaded, while KeyId entries already exist
            // on the server and are counted at once.
            for (Object imageObject : images) {
                if (imageObject instanceof Uri) {
                    Uri imageUri = (Uri) imageObject;
                    SocieVolleyFeedListener<String> imageListener = new SocieVolleyFeedListener<String>(getContext()) {
                        @Override
                        public void onResponse(String response) {
                            KeyId createKey = new KeyId();
                            JsonObject jsonObject = JsonParser.parseString(response).getAsJsonObject();
                            createKey.set_id(jsonObject.get("_id").getAsString());
                            imageIds.add(createKey);

                            // Only the image count goes to the progress text here, with an empty
                            // file list.
                            updateLoadingText(imageIds, Collections.emptyList());

                            saveMoment(imageIds, fileIds);
                        }

                        @Override
                        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
                            super.onRequestFailed(responseCode, errorMessage);
                            loadingAnimationContainer.setVisibility(View.GONE);
                        }
                    };

                    Context context = getContext();
                    if (context != null) {
                        // The extension is read on the main thread before the background
                        // conversion, and the upload sends it as the photo's file type.
                        String fileType = FileHelper.getFileExtension(getContext(), imageUri);

                        FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
                            @Override
                            public void onBytes(byte... convertedBytes) {
                                VolleyFeedLoader vollowLoader = new VolleyFeedLoader(imageListener, context);
                                vollowLoader.uploadPhoto(convertedBytes, "moments", fileType, null);
                            }

                            @Override
                            public void onFail() {
                                // onFail is called from the conversion thread started below, so
                                // the snackbar and the overlay change are posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.members_photo_processing_failed);
                                        loadingAnimationContainer.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };

                        // Turning the image into bytes runs on its own thread. The upload starts
                        // from onBytes once the bytes are ready.
                        new Thread(new FileHelper.BitmapUriToBytesRunnable(context, imageUri, onBytesListener)).start();
                    }

                } else if (imageObject instanceof KeyId) {
                    imageIds.add((KeyId) imageObject);
                    // Each existing id also calls saveMoment. These calls only send the moment if
                    // no uploads are pending, meaning this id completes the expected count.
                    saveMoment(imageIds, fileIds);
                }
            }

            for (MediaHolder mediaHolder : videosSelected) {
                // A video with an id, such as one loaded in updateEditableMoment, is reused as a
                // "VIDEO" file. Otherwise its bytes are uploaded as "mp4" with the holder's type.
                if (mediaHolder.id != null) {
                    MomentFile momentFile = new MomentFile();
                    momentFile.set_id(mediaHolder.id);
                    momentFile.type = "VIDEO";
                    fileIds.add(momentFile);
                    saveMoment(imageIds, fileIds);
                } else {
                    MomentFile momentFile = new MomentFile();
                    momentFile.type = "VIDEO";
                    OnFileUploadedListener fileUploadedListener = new OnFileUploadedListener(getContext(), imageIds, fileIds, momentFile);

                    VolleyFeedLoader vollowLoader = new VolleyFeedLoader(fileUploadedListener, getContext());
                    vollowLoader.uploadFile(mediaHolder.bytes, "moments", "mp4", mediaHolder.type);
                }
            }

            for (MomentFileViewModel momentFile : momentFiles) {
                if (momentFile.uri != null) {
                    // The type is set before the upload, so the same MomentFile object that later
                    // gets the server id already reads as "DOCUMENT" in fileIds.
                    momentFile.momentFile.type = "DOCUMENT";

                    // The whole document is read into memory on the calling thread before the
                    // upload starts.
                    byte[] fileBytes = FileHelper.getBytes(getContext(), momentFile.uri);

                    OnFileUploadedListener fileUploadedListener = new OnFileUploadedListener(getContext(), imageIds, fileIds, momentFile.momentFile);
                    OnDocumentFileUploadedCallback onDocumentFileUploadedCallback = new OnDocumentFileUploadedCallback(getContext(), imageIds, fileIds, momentFile.momentFile);

                    VolleyFeedLoader vollowLoader = new VolleyFeedLoader(fileUploadedListener, getContext());
                    // The upload gets both the listener and the document callback. Each of them
                    // writes the returned id into this MomentFile and calls saveMoment.
                    vollowLoader.uploadFile(fileBytes, "moments", momentFile.momentFile.title, momentFile.mimeType, onDocumentFileUploadedCallback);
                } else {
                    // An already uploaded document is counted again by its existing MomentFile.
                    fileIds.add(momentFile.momentFile);
                    saveMoment(imageIds, fileIds);
                }
            }

            // Shows progress for the ids already resolved without a network call, before any
            // upload answers.
            updateLoadingText(imageIds, fileIds);
        }
    }

    private void saveMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        if (editableMoment != null) {
            editMoment(imageIds, fileIds);
        } else {
            addMoment(imageIds, fileIds);
        }
    }

    /**
     * Does nothing until every expected id is present. This makes the many early calls from
     * saveMoment and the upload callbacks harmless.
     */
    private void addMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        if (imageIds.size() + fileIds.size() == getTotalUploadCount()) {
            MomentPostInput momentPostInput = new MomentPostInput();
            momentPostInput.body = writePostText.getText().toString();
            momentPostInput.images = imageIds.toArray(new KeyId[0]);
            momentPostInput.files = fileIds.toArray(new KeyId[0]);

            // isPinned is set only when the module lets users pin. Otherwise the field keeps its
            // default in the request.
            if (getCanUserPin()) {
                momentPostInput.isPinned = pinMessageSwitch.isChecked();
            }

            if (postOnBehalfGroup != null) {
                momentPostInput.group_id = postOnBehalfGroup._id;
            }

            List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
            // When there are mentions, the plain body set above is replaced by text with
            // placeholders for the tags, and the mentioned membership ids are sent with it.
            if (!mentionedMembershipIds.isEmpty()) {
                momentPostInput.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                momentPostInput.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
            }

            SocieVolleyFeedListener<ObjectId> newPostListener = new OnMomentPostedListener();

            VolleyFeedLoader vollowLoader = new VolleyFeedLoader(newPostListener, getContext());
            vollowLoader.postMoment(moduleId, momentPostInput);
        }
    }

    private void editMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        if (imageIds.size() + fileIds.size() == getTotalUploadCount()) {
            // The moment's file list is rebuilt from fileIds on each save, so documents or videos
            // removed in the sheet are dropped from the PATCH. Only MomentFile entries are kept.
            if (editableMoment.files == null) {
                editableMoment.files = new ArrayList<>();
            }
            editableMoment.files.clear();
            for (KeyId keyId : fileIds) {
                if (keyId instanceof MomentFile) {
                    MomentFile momentFile = (MomentFile) keyId;
                    editableMoment.files.add(momentFile);
                }
            }

            SocieVolleyFeedListener<Object> listener = new SocieVolleyFeedListener<Object>(getContext()) {
                @Override
                public void onResponse(Object response) {
                    UtilAnalytics.logEvent(getContext(), "MOMENT_UPDATED");
                    // On success the sheet subscribes to the moment, closes, confirms, and marks
                    // the module's overview for a refresh. When a group is attached, a second pair
                    // of calls names the group with "GROUPS".
                    subscribeMoment(editMomentId);

                    dismiss();
                    SnackbarHelper.showSocieSuccessSnackbar(getContext(), R.string.moments_post_changed);
                    DataController.getInstance().setObjectIdToUpdate(moduleId);
                    DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                    if (group != null) {
                        DataController.getInstance().setObjectIdToUpdate(group._id);
                        DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                    }
                }

                @Override
                public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(responseCode, errorMessage);
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            MomentPatchInput momentPatchInput = new MomentPatchInput();
            momentPatchInput.body = writePostText.getText().toString();
            momentPatchInput.images = imageIds.toArray(new KeyId[0]);
            // Files come from the rebuilt editableMoment.files, while images are sent straight
            // from imageIds.
            momentPatchInput.files = editableMoment.files.toArray(new KeyId[0]);
            if (getCanUserPin()) {
                momentPatchInput.isPinned = pinMessageSwitch.isChecked();
            }
            if (postOnBehalfGroup != null) {
                momentPatchInput.group_id = postOnBehalfGroup._id;
            }

            List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
            if (!mentionedMembershipIds.isEmpty()) {
                momentPatchInput.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                momentPatchInput.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
            }

            VolleyFeedLoader vollowLoader = new VolleyFeedLoader(listener, getContext());
            vollowLoader.patchMoment(moduleId, editableMoment.get_id(), momentPatchInput);
        }
    }

    /**
     * Follows comments and likes on the moment only when the current member has push notifications
     * turned on.
     */
    private void subscribeMoment(String momentId) {
        boolean enablePush = DataController
                .getInstance()
                .getMeMembership()
                .getPreferences()
                .isPushEnabled();

        if (enablePush) {
            new VolleyFeedLoader(this, getContext()).setFollower(moduleId, "COMMENT", "moment_id", momentId);
            new VolleyFeedLoader(this, getContext()).setFollower(moduleId, "LIKE", "moment_id", momentId);
            UtilAnalytics.logEvent(getContext(), "COMMENTS_FOLLOW");
        }
    }

    /**
     * Returns early when detached, because it needs resources and a context. The switch is shown
     * only to users who may pin.
     */
    protected void updatePinMessage() {
        if (getContext() == null) {
            return;
        }

        int visibility = getCanUserPin() ? View.VISIBLE : View.GONE;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The thumbtack icon is drawn with the Font Awesome typeface, using the
        // TypefaceSpan(Typeface) constructor that only exists from Android P (API 28). Older
        // versions show just the label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            spannableStringBuilder.append(getString(R.string.fa_thumbtack));
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_small)), 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.btnPrimaryBlue)), 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.setSpan(new TypefaceSpan(FontHelper.getFont(getContext(), R.font.fontawesome_solid)), 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.append(" ");
        }

        spannableStringBuilder.append(getString(R.string.moments_pin_message));

        pinMessageSwitch.setVisibility(visibility);
        // The checked state is true only for a loaded moment that is already pinned, so new posts
        // start unpinned.
        pinMessageSwitch.setChecked(editableMoment != null && editableMoment.isPinned);
        pinMessageSwitch.setText(spannableStringBuilder);
    }

    /**
     * Returns false when the module is not cached in DataController or has no preferences, so
     * pinning stays hidden and is never sent.
     */
    private boolean getCanUserPin() {
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            return module.getPreferences() != null && module.getPreferences().canUserPin;
        }

        return false;
    }

    private final class OnMomentPostedListener extends SocieVolleyFeedListener<ObjectId> {

        private OnMomentPostedListener() {
            super(AddMomentBottomSheet.this.getContext());
        }

        @Override
        public void onResponse(ObjectId response) {
            // A response that arrives after the activity is gone or finishing is ignored, so no
            // analytics, subscription or dismissal runs.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            UtilAnalytics.logEvent(getContext(), "MOMENT_ADDED");
            subscribeMoment(response._id);

            // Closes the sheet via saveWithStateLoss instead of dismiss, unlike the edit path.
            saveWithStateLoss();
            SnackbarHelper.showSocieSuccessSnackbar(getContext(), R.string.moments_post_added);
            DataController.getInstance().setObjectIdToUpdate(moduleId);
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

            if (group != null) {
                DataController.getInstance().setObjectIdToUpdate(group._id);
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            }
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            super.onRequestFailed(responseCode, errorMessage);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the string response of a video or document upload. It reads "_id" from the JSON,
     * stores it on the MomentFile, adds that object to the shared fileIds and tries the save
     * again.
     */
    private final class OnFileUploadedListener extends SocieVolleyFeedListener<String> {
        private final List<KeyId> imageIds;
        private final List<KeyId> fileIds;
        private final MomentFile momentFile;

        private OnFileUploadedListener(Context context, List<KeyId> imageIds, List<KeyId> fileIds, MomentFile momentFile) {
            super(context);
            this.imageIds = imageIds;
            this.fileIds = fileIds;
            this.momentFile = momentFile;
        }

        @Override
        public void onResponse(String response) {
            JsonObject jsonObject = JsonParser.parseString(response).getAsJsonObject();
            String id = jsonObject.get("_id").getAsString();
            momentFile.set_id(id);
            fileIds.add(momentFile);

            // Progress is updated before saveMoment, so the text shows the new count even when
            // this is the final upload.
            updateLoadingText(imageIds, fileIds);

            saveMoment(imageIds, fileIds);
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            // Hides the overlay so the user can try posting again. The ids already collected stay
            // only in that save attempt's lists.
            super.onRequestFailed(responseCode, errorMessage);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Second completion path for document uploads, receiving a ready KeyId instead of raw JSON. It
     * fills the same MomentFile and shared lists as OnFileUploadedListener.
     */
    private final class OnDocumentFileUploadedCallback extends SocieCallback<KeyId> {
        private final List<KeyId> imageIds;
        private final List<KeyId> fileIds;
        private final MomentFile momentFile;

        private OnDocumentFileUploadedCallback(Context context, List<KeyId> imageIds, List<KeyId> fileIds, MomentFile momentFile) {
            super(context);
            this.imageIds = imageIds;
            this.fileIds = fileIds;
            this.momentFile = momentFile;
        }

        @Override
        public void onSuccess(KeyId keyId) {
            momentFile.set_id(keyId.get_id());
            fileIds.add(momentFile);

            updateLoadingText(imageIds, fileIds);

            saveMoment(imageIds, fileIds);
        }

        @Override
        public void onFailure() {
            // Only hides the loading overlay; no error message is shown from here.
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system content picker for any type, narrowed by EXTRA_MIME_TYPES to the whitelist
     * and allowing several files. The result comes back under PICK_FILE_RESULT_CODE.
     */
    private class OnAddDocumentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("*/*");
            chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, Util.WHITE_LIST_FILE_TYPES);
            startActivityForResult(chooseFile, PICK_FILE_RESULT_CODE);
        }
    }

    /**
     * Bound to one view model per row in updateMedia. It removes that entry from momentFiles and
     * rebuilds the rows, which also lowers getTotalUploadCount().
     */
    private final class OnMomentFileRemoveListener implements AddMomentFileView.OnRemoveListener {
        private final MomentFileViewModel momentFile;

        private OnMomentFileRemoveListener(MomentFileViewModel momentFile) {
            this.momentFile = momentFile;
        }

        @Override
        public void remove() {
            momentFiles.remove(momentFile);
            updateMedia();
        }
    }
}
