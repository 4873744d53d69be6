/*
 * Provides the shared full-screen bottom sheet for writing a post: text with member tagging,
 * attached images and videos, and a choice of posting as yourself or as a group. Subclasses supply
 * the post action through setupPostButton. Picked media flows from onActivityResult into either
 * the images list directly or a background AddVideoRunnable, which may re-encode the video with
 * FFmpeg and then adds a MediaHolder to videosSelected on the UI thread. updateMedia rebuilds the
 * thumbnail row from those two lists and is called again after every add, remove or edit. A
 * loading overlay blocks touches and cancelling while any video is still being processed.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.common.io.ByteStreams;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.images_files.File;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.memberships.MentionableMembershipResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.sharemoment.tags.TagEditTextView;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;
import nl.alvinor.socie.widget.sheet.OptionsBottomSheet;

public abstract class AddMessageBottomSheet extends AbstractBottomSheetFullScreen {

    /**
     * Holds one attached video: id refers to a file already known to DataController, while uri,
     * bytes, bitmap and type are filled by AddVideoRunnable for a newly picked local video.
     */
    public static class MediaHolder {
        protected String id;
        protected String type;
        protected byte[] bytes;
        private Bitmap bitmap;
        private Uri uri;
    }

    /**
     * Compared against FileHelper.getSizeInKb, so the limit is in kilobytes: a 60000 KB video
     * triggers compression, a 40000 KB one only does so when its MIME type is not whitelisted.
     */
    private static final int MAX_FILE_SIZE_KB = 50000; // 50MB

    protected final Collection<AppendedGroup> commentGroups = new ArrayList<>();
    /**
     * Mixes two element types: Uri for newly picked local images and KeyId for images already
     * stored on the server; updateMedia ignores anything else.
     */
    protected final ArrayList<Object> images = new ArrayList<>();
    protected final ArrayList<MediaHolder> videosSelected = new ArrayList<>();

    protected BottomSheetToolbar toolbar;

    private ViewGroup membershipContainer;
    private WidgetAvatar avatarWidget;
    private TextView postOnBehalfNameText;
    private TextView changeButton;
    protected TagEditTextView writePostText;
    private ViewGroup addMediaContainer;

    protected TextView addMediaButton;
    protected View loadingAnimationContainer;
    private TextView loadingText;

    private Membership postOnBehalf;
    protected AppendedGroup postOnBehalfGroup;

    protected AppendedGroup group;
    protected String moduleId;

    /**
     * Static and guarded by the class lock, so it counts running video conversions across every
     * instance of this sheet; the runner that brings it to zero hides the overlay.
     */
    private static int videoConverterRunnerCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.add_moment_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read before the setup calls because updateGroupName and loadCommentGroups
        // both depend on group being set.
        this.moduleId = requireArguments().getString("module_id");
        this.group = (AppendedGroup) requireArguments().getSerializable("group");

        this.toolbar = view.findViewById(R.id.toolbar);
        this.membershipContainer = view.findViewById(R.id.membership_container);
        this.avatarWidget = view.findViewById(R.id.avatar_widget);
        this.postOnBehalfNameText = view.findViewById(R.id.post_on_behalf_name_text);
        this.changeButton = view.findViewById(R.id.change_button);
        this.writePostText = view.findViewById(R.id.write_post_text);
        this.addMediaContainer = view.findViewById(R.id.add_media_container);
        this.addMediaButton = view.findViewById(R.id.add_media_button);
        this.loadingAnimationContainer = view.findViewById(R.id.loading_animation_container);
        this.loadingText = view.findViewById(R.id.loading_text);

        // Posting as the current member is the default until the user picks another option in the
        // change sheet.
        this.postOnBehalf = DataController.getInstance().getMeMembership();

        initToolbar();
        setupPostButton();
        updatePostOnBehalf();
        setupChangeButton();
        setupWritePostText();
        setupAddMediaButton();
        setupLoadingAnimationContainer();
        updateGroupName();

        loadCommentGroups();

        UtilAnalytics.logScreen(getContext(), "MOMENTS_ADD", null, null);
    }

    @Override
    public void cancel() {
        // While the loading overlay is visible a video is still being processed, so closing is
        // ignored to keep background runners from touching a dismissed sheet.
        if (loadingAnimationContainer.getVisibility() != View.VISIBLE) {
            super.cancel();
        }
    }

    private void initToolbar() {
        this.toolbar.setTitleText(R.string.moments_new_post);
        this.toolbar.setRightText(R.string.common_post);
        this.toolbar.setLeftOnClickListener((v) -> cancel());
    }

    protected abstract void setupPostButton();

    protected void updatePostOnBehalf() {

        // Only show the post on behalf selector when there are groups to post as.
        if (commentGroups.isEmpty()) {
            membershipContainer.setVisibility(View.GONE);
        } else {
            membershipContainer.setVisibility(View.VISIBLE);
        }

        // A selected group takes precedence over the membership; when both are null the avatar and
        // name keep whatever they showed before.
        if (postOnBehalfGroup != null) {
            avatarWidget.setPlaceholderText(GroupHelper.getAvatarLetters(postOnBehalfGroup));

            String url = GroupHelper.getAvatarUrl(getContext(), postOnBehalfGroup, false);

            // Groups get a rounded-square avatar with a corner radius of one sixth, members a
            // fully round one, which visually separates the two kinds of poster.
            avatarWidget.setBorderRadiusPercentage(1F / 6F);
            avatarWidget.setImageURI(url);

            postOnBehalfNameText.setText(GroupHelper.getName(getContext(), postOnBehalfGroup));
        } else if (postOnBehalf != null) {
            avatarWidget.setPlaceholderText(postOnBehalf.appendedMembership.avatarLetters);

            String url = MembershipHelper.getAvatarUrl(getContext(), postOnBehalf.appendedMembership);

            avatarWidget.setBorderRadiusRounded();
            avatarWidget.setImageURI(url);

            String name = MembershipHelper.getFullName(getContext(), postOnBehalf.appendedMembership);

            postOnBehalfNameText.setText(name);
        }
    }

    private void setupChangeButton() {
        // Selecting a group clears the membership and selecting a membership clears the group, so
        // at most one of the two is set; any other option value leaves both unchanged but still
        // refreshes the view.
        final OptionsBottomSheet.OnDoneListener onDoneListener = new OptionsBottomSheet.OnDoneListener() {
            @Override
            public void onDone(OptionsBottomSheet.Option option) {
                if (option.value instanceof AppendedGroup) {
                    postOnBehalf = null;
                    postOnBehalfGroup = (AppendedGroup) option.value;
                } else if (option.value instanceof Membership) {
                    postOnBehalf = (Membership) option.value;
                    postOnBehalfGroup = null;
                }

                updatePostOnBehalf();
            }
        };

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list always starts with the current member, followed by each loaded comment
                // group in order.
                ArrayList<OptionsBottomSheet.Option> options = new ArrayList<>();

                OptionsBottomSheet.Option option = new OptionsBottomSheet.Option();
                Membership me = DataController.getInstance().getMeMembership();
                option.text = MembershipHelper.getFullName(getContext(), me.appendedMembership);
                // The member option is matched by reference against the stored membership, whereas
                // groups below are matched by id ignoring case.
                option.checked = postOnBehalfGroup == null && postOnBehalf == me;
                option.value = me;

                options.add(option);

                for (AppendedGroup commentGroup : commentGroups) {
                    OptionsBottomSheet.Option option2 = new OptionsBottomSheet.Option();
                    option2.text = GroupHelper.getName(getContext(), commentGroup);
                    option2.checked = postOnBehalfGroup != null && commentGroup._id.equalsIgnoreCase(postOnBehalfGroup._id);
                    option2.value = commentGroup;

                    options.add(option2);
                }

                OptionsBottomSheet optionsBottomSheet = new OptionsBottomSheet(getContext(), options);
                optionsBottomSheet.setTitleText(getString(R.string.moments_post_on_behalf));
                optionsBottomSheet.setOnDoneListener(onDoneListener);
                optionsBottomSheet.show();
            }
        });
    }

    private void setupWritePostText() {
        this.writePostText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                madeChanges();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus and show keyboard, unless arguments override them
        if (getArguments() == null || (!getArguments().getBoolean("hide_keyboard", false) && getArguments().getString("edit_moment_id") == null && getArguments().getString("edit_comment_id") == null)) {
            TextViewHelper.showKeyboard(writePostText);
        }

        TextViewHelper.disableStyling(writePostText);
        TextViewHelper.enableScrollingInsideScrollView(writePostText);
    }

    protected void setupAddMediaButton() {
        this.addMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMediaPicker();
                // Opening the picker is itself recorded as a change, even if the user then picks
                // nothing.
                madeChanges();
            }
        });
    }

    private void setupLoadingAnimationContainer() {
        this.loadingAnimationContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Block any touches while loading.
                return true;
            }
        });
    }

    protected void updateMedia() {
        // Everything except the first child is removed, so the first child is kept while all media
        // thumbnails are rebuilt from scratch.
        while (addMediaContainer.getChildCount() > 1) {
            addMediaContainer.removeViewAt(1);
        }

        // These lists start empty and are filled as the loops run; the click listeners keep
        // references to the same lists, so by the time a thumbnail is tapped they hold every
        // entry.
        final List<String> moduleImages = new ArrayList<>();
        final List<KeyId> existingImages = new ArrayList<>();
        // index tracks the thumbnail position passed to the viewer as its start item; videos
        // always advance it, images only when they are a Uri or KeyId.
        int index = 0;

        // Add videos to addMediaContainer
        for (final MediaHolder mediaHolder : videosSelected) {
            AddMomentMediaWidget addMomentMediaWidget = new AddMomentMediaWidget(getContext());

            // A locally picked video shows its extracted frame; a server-side video falls back to
            // the first preview image of its stored file, and shows nothing when there is none.
            if (mediaHolder.bitmap != null) {
                addMomentMediaWidget.setImageBitmap(mediaHolder.bitmap);
            } else {

                File file = DataController.getInstance().getFile(mediaHolder.id);

                if (file != null) {
                    List<KeyId> previewImages = file.getImages();
                    if (previewImages != null && !previewImages.isEmpty()) {
                        // Try to display the transcoded video preview image
                        addMomentMediaWidget.setImageURI(Uri.parse(ImageHelper.getLargeImageById(getContext(), previewImages.get(0).get_id())));
                    }
                }
            }

            addMomentMediaWidget.setOnRemoveListener(new AddMomentMediaWidget.OnRemoveListener() {
                @Override
                public void remove() {
                    videosSelected.remove(mediaHolder);
                    updateMedia();
                    madeChanges();
                }
            });

            addMediaContainer.addView(addMomentMediaWidget);

            addMomentMediaWidget.setOnClickListener(openImageViewer(moduleImages, existingImages, index));

            index++;
        }

        // Add images to addMediaContainer
        for (Object image : images) {
            if (image instanceof Uri) {
                final Uri uri = (Uri) image;
                AddMomentMediaWidget addMomentMediaWidget = new AddMomentMediaWidget(getContext());
                addMomentMediaWidget.setImageURI(uri);
                addMomentMediaWidget.setOnClickListener(openImageViewer(moduleImages, existingImages, index));
                addMomentMediaWidget.setOnRemoveListener(new AddMomentMediaWidget.OnRemoveListener() {
                    @Override
                    public void remove() {
                        images.remove(uri);
                        updateMedia();
                        madeChanges();
                    }
                });
                addMediaContainer.addView(addMomentMediaWidget);
                moduleImages.add(uri.toString());
            } else if (image instanceof KeyId) {
                final KeyId keyId = (KeyId) image;
                AddMomentMediaWidget addMomentMediaWidget = new AddMomentMediaWidget(getContext());
                addMomentMediaWidget.setImageURI(Uri.parse(ImageHelper.getLargeImageById(getContext(), keyId.get_id())));
                addMomentMediaWidget.setOnClickListener(openImageViewer(moduleImages, existingImages, index));
                addMomentMediaWidget.setOnRemoveListener(new AddMomentMediaWidget.OnRemoveListener() {
                    @Override
                    public void remove() {
                        images.remove(keyId);
                        updateMedia();
                        madeChanges();
                    }
                });
                addMediaContainer.addView(addMomentMediaWidget);
                existingImages.add(keyId);
            } else {
                // Unknown element types get no thumbnail and do not advance index.
                continue;
            }

            index++;
        }
    }

    private View.OnClickListener openImageViewer(final Collection<String> images, final Collection<KeyId> files, final int start) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The viewer list is ordered as videos first, then all server images (KeyId), then
                // all local images (Uri strings), built fresh on each click.
                final ArrayList<Object> allFiles = new ArrayList<>();

                for (final MediaHolder mediaHolder : videosSelected) {
                    // A video with neither id nor uri is left out of the viewer list.
                    if (mediaHolder.id != null) {
                        MomentFile momentFile = new MomentFile();
                        momentFile.set_id(mediaHolder.id);

                        if (!"DOCUMENT".equalsIgnoreCase(momentFile.type)) {
                            // Documents are not shown in the media viewer
                            allFiles.add(momentFile);
                        }
                    } else if (mediaHolder.uri != null) {
                        allFiles.add(mediaHolder.uri.toString());
                    }
                }

                allFiles.addAll(files);
                allFiles.addAll(images);

                Activity activity = Util.getActivityByContext(getContext());
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    MediaViewerFragment fragment = MediaViewerFragment.newInstance((ArrayList) allFiles, start);
                    fragment.setOnEditImageListener(new nl.alvinor.socie.module.media.mediaviewer.MediaViewerImageFragment.OnEditListener() {
                        @Override
                        public void onEdit(String before, String after) {
                            // An edited image replaces the first entry whose string form matches
                            // the old value ignoring case, turning it into a local Uri, and the
                            // thumbnails are rebuilt; no match leaves images unchanged.
                            for (int j = 0; j < AddMessageBottomSheet.this.images.size(); j++) {
                                if (StringHelper.equalsIgnoreCase(String.valueOf(AddMessageBottomSheet.this.images.get(j)), before)) {
                                    AddMessageBottomSheet.this.images.set(j, (Uri.parse(after)));
                                    AddMessageBottomSheet.this.updateMedia();
                                    break;
                                }
                            }
                        }
                    });
                    fragment.show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
                }
            }
        };
    }

    protected void updateLoadingText(List<KeyId> uploadedImages, List<KeyId> uploadedFiles) {
        // Skipped when the fragment is detached, since getString would need a context. Example: 2
        // uploaded images and 1 uploaded file out of 5 attachments yields a second line reading
        // (3/5).
        if (getContext() != null) {
            String progressText = "\n(" + (uploadedImages.size() + uploadedFiles.size()) + "/" + getTotalUploadCount() + ")";

            loadingText.setText(getString(R.string.common_separate_space, getString(R.string.common_status_loading), progressText));
        }
    }

    protected int getTotalUploadCount() {
        // Counts every image and video attachment, including server-side KeyId images already in
        // the list.
        return images.size() + videosSelected.size();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    protected void dialogMediaPicker() {
        MediaPickerHelper.show(this, true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, data, new MediaPickerHelper.Callback() {
                @Override
                public void onResult(List<Uri> selectedUris) {
                    for (Uri individualUri : selectedUris) {
                        // Only a MIME type starting with video/ goes through the conversion
                        // thread; a null or other type is treated as an image and added at once.
                        String type = requireContext().getContentResolver().getType(individualUri);
                        if (type != null && type.startsWith("video/")) {
                            // Each video gets its own thread, so several can convert in parallel,
                            // all sharing the static counter.
                            new Thread(new AddVideoRunnable(individualUri)).start();
                        } else {
                            AddMessageBottomSheet.this.images.add(individualUri);
                        }
                    }

                    // This shows the images immediately; videos appear later, when the last
                    // conversion runner calls updateMedia.
                    updateMedia();
                }
            });
        }
    }

    private final class OnTagMemberSearchedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MentionableMembershipResponse[]> {

        @Override
        public void onResponse(MentionableMembershipResponse... response) {
            // Replaces the tag suggestions with the search results in response order.
            AddMessageBottomSheet.this.writePostText.setMemberships(Arrays.asList(response));
        }
    }

    /**
     * Loads a list of groups that are available to comment on.
     */
    private void loadCommentGroups() {

        // With a supplied group the comment groups stay empty, which keeps the post-on-behalf
        // selector hidden.
        if (group != null) {
            // A group is already supplied. Request not needed.
            return;
        }

        VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
            @Override
            public void onResponse(AppendedGroup... response) {
                // The response replaces earlier groups rather than appending, and the refresh
                // makes the selector visible when at least one group came back.
                AddMessageBottomSheet.this.commentGroups.clear();
                AddMessageBottomSheet.this.commentGroups.addAll(Arrays.asList(response));

                updatePostOnBehalf();
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getCommentGroups();
    }

    protected void initTagViews() {
        // Each search text triggers a new request scoped to moduleId; results go to writePostText
        // through OnTagMemberSearchedListener.
        this.writePostText.setOnSearchListener((search) -> {
            OnTagMemberSearchedListener memberSearchedListener = new OnTagMemberSearchedListener();
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(memberSearchedListener, getContext());
            feedLoader.getMentionableMembershipsSearch(moduleId, search.toString());
        });
    }

    /**
     * The subtitle is only set when a group was supplied and has a name; otherwise the toolbar
     * keeps its default.
     */
    private void updateGroupName() {
        if (group != null) {
            String groupName = GroupHelper.getName(getContext(), group);
            if (groupName != null) {
                toolbar.setSubtitleText(groupName);
            }
        }
    }

    private final class AddVideoRunnable implements Runnable {

        private Uri uri;

        private AddVideoRunnable(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void run() {
            // runOnUiThread from this background thread posts to the UI queue, so the overlay
            // appears before, and stays ordered with, the later UI updates from this runner.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingText.setText(getString(R.string.moments_processing_video_message));
                    loadingAnimationContainer.setVisibility(View.VISIBLE);
                }
            });

            // Incremented only after the overlay request, under the class lock, so a concurrent
            // runner finishing cannot hide the overlay while this one is counted.
            synchronized (AddMessageBottomSheet.class) {
                videoConverterRunnerCount++;
            }

            // A null MIME type is never in the whitelist, so such videos are always sent to
            // compressVideo.
            int size = FileHelper.getSizeInKb(requireContext(), uri);

            String mimeType = requireContext().getContentResolver().getType(uri);

            if (size >= MAX_FILE_SIZE_KB || !Arrays.asList(Util.WHITE_LIST_FILE_TYPES).contains(mimeType)) {
                compressVideo();
            }

            // Size is measured again because compressVideo may have replaced uri with the smaller
            // re-encoded file; if compression failed uri is unchanged and an oversized video ends
            // in the error snackbar.
            if (FileHelper.getSizeInKb(requireContext(), uri) < MAX_FILE_SIZE_KB) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(requireContext(), uri);
                // The frame comes from the default time position and is cropped to a square
                // thumbnail; bytes and type are read from the possibly replaced uri.
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                MediaHolder mediaHolder = new MediaHolder();
                mediaHolder.uri = uri;
                mediaHolder.bytes = FileHelper.getBytes(requireContext(), uri);
                mediaHolder.bitmap = createSquaredBitmap(bitmap);
                mediaHolder.type = requireContext().getContentResolver().getType(uri);
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adding to videosSelected on the UI thread keeps all list changes on one
                        // thread, and this post is queued before this runner's final updateMedia
                        // call.
                        videosSelected.add(mediaHolder);
                    }
                });
            } else {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_file_to_large);
                    }
                });
            }

            boolean lastRunner;
            synchronized (AddMessageBottomSheet.class) {
                videoConverterRunnerCount--;
                // Using less-or-equal lets the last runner hide the overlay even if the counter
                // was already at or below zero.
                lastRunner = videoConverterRunnerCount <= 0;
            }

            if (lastRunner) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingAnimationContainer.setVisibility(View.GONE);
                        updateMedia();
                    }
                });
            }
        }

        /**
         * Copies the content into a temporary file, re-encodes it with FFmpeg into a second
         * temporary file, and on success points uri at that output through the FileProvider; on
         * any failure uri is left as it was.
         */
        private void compressVideo() {
            if (getContext() == null) {
                return; // Fragment must be alive
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            java.io.File cacheFile = null;
            try {
                inputStream = requireContext().getContentResolver().openInputStream(uri);
                java.io.File file =
                        requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // FFmpeg needs a real file path, so the content stream is first copied into a temp
                // file in the app's external pictures directory.
                cacheFile = java.io.File.createTempFile("video-", ".mp4", file);

                outputStream = new FileOutputStream(cacheFile);
                ByteStreams.copy(inputStream, outputStream);

                java.io.File outputFile =
                        java.io.File.createTempFile("video-", ".mp4", file);

                // Resize
                int rc = FFmpeg.execute(
                        new String[]{"-y", "-i", cacheFile.getAbsolutePath(), "-vcodec", "libx264", "-filter_complex",
                                "[0:v]scale=720:720:force_original_aspect_ratio=decrease[scaled];[scaled]crop=floor(iw/2)*2:floor(ih/2)*2",
                                outputFile.getAbsolutePath()}
                );

                if (rc != Config.RETURN_CODE_SUCCESS) {
                    // A failed encode discards its output and returns without changing uri, so the
                    // size check afterwards still sees the original file.
                    outputFile.delete();
                    return;
                }

                if (getContext() == null) {
                    return; // Fragment must be alive
                }

                // The authority is the package name plus .fileprovider; the output temp file is
                // kept because the new uri points at it.
                String authority = requireContext().getApplicationContext().getPackageName() + ".fileprovider";
                uri = FileProvider.getUriForFile(requireContext(), authority, outputFile);
            } catch (IOException ex) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                }

                // Only the intermediate copy is removed; it is deleted whether the encode
                // succeeded, failed or threw.
                if (cacheFile != null) {
                    cacheFile.delete();
                }
            }
        }
    }

    /**
     * Produces a square bitmap whose side is the smaller source dimension, drawn without scaling.
     * For 1920x1080 the side is 1080 and the image is placed from x=-420 to 1500, keeping the
     * middle 1080 columns; for 1080x1920 the side is 1080 and the image is drawn from the top,
     * keeping its upper 1080 rows.
     */
    private static Bitmap createSquaredBitmap(Bitmap srcBmp) {
        int dim = srcBmp.getHeight();

        if (srcBmp.getWidth() < srcBmp.getHeight()) {
            dim = srcBmp.getWidth();
        }

        Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(
                srcBmp,
                new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()),
                new Rect(
                        (dstBmp.getWidth() - srcBmp.getWidth()) / 2,
                        0,
                        (dstBmp.getWidth() + srcBmp.getWidth()) / 2,
                        srcBmp.getHeight()
                ),
                null
        );

        return dstBmp;
    }
}
