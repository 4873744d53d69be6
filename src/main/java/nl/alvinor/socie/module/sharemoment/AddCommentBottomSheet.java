/*
 * Bottom sheet for writing a new comment, a reply, or an edit of an existing comment on a news
 * item, moment, birthday, document or photo. onViewCreated reads the fragment arguments into
 * fields, adds a preview of the target, and in edit mode loads the existing comment into the form.
 * On save, any picked Uri images are uploaded one by one and their ids are collected; the comment
 * is sent only once every image has an id, as a POST for a new comment or a PATCH when
 * editableComment is set. After a successful send it checks the followers of the target and may
 * subscribe the user before the sheet closes with a success snackbar.
 */
package nl.alvinor.socie.module.sharemoment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.overview.widgets.list.news.NewsItemWidget;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.module.sharemoment.tags.TagSpan;
import nl.alvinor.socie.util.UtilAnalytics;

public class AddCommentBottomSheet extends AddMessageBottomSheet {
    /**
     * Target type key such as "news" or "moments"; it decides which id field addComment fills and
     * which preview is shown.
     */
    private String idKey;
    private String idValue;
    /**
     * Non-null only in edit mode; it makes onViewCreated load the comment.
     */
    private String editCommentId;
    /**
     * Parent comment id for replies; when set, it also stops the automatic follow after posting.
     */
    private String commentOnCommentId;
    /**
     * Membership that is prefilled as a mention tag at the start of the text.
     */
    private AppendedMembership commentOnMembership;
    /**
     * Comment shown as a read-only preview above the input when replying.
     */
    private Comment replyToComment;

    /**
     * Set once the comment being edited has loaded; while it is non-null, saving sends a PATCH
     * instead of a POST.
     */
    private Comment editableComment;

    /**
     * Arguments go into a Bundle so they survive fragment recreation; in this class they are read
     * back in onViewCreated.
     */
    private static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("id_key", idKey);
        args.putString("id_value", idValue);
        AddCommentBottomSheet fragment = new AddCommentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    private static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue, String editCommentId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("id_key", idKey);
        args.putString("id_value", idValue);
        args.putString("edit_comment_id", editCommentId);
        AddCommentBottomSheet fragment = new AddCommentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments works here because newInstance has already called setArguments; the group
     * is added to the same Bundle.
     */
    public static AddCommentBottomSheet newInstanceGroupsModule(String moduleId, String idKey, String idValue, Serializable group) {
        AddCommentBottomSheet fragment = newInstance(moduleId, idKey, idValue);
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    public static AddCommentBottomSheet newInstanceGroupsModule(String moduleId, String idKey, String idValue, String editCommentId, Serializable group) {
        AddCommentBottomSheet fragment = newInstance(moduleId, idKey, idValue, editCommentId);
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    /**
     * Builds the group variant first, then adds the reply entries; any of them may be null, and a
     * null reply_to_comment simply gives no preview.
     */
    public static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue, Serializable group, String commentOnCommentId, AppendedMembership commentOnMembership, Comment replyToComment) {
        AddCommentBottomSheet fragment = newInstanceGroupsModule(moduleId, idKey, idValue, group);
        fragment.requireArguments().putString("comment_on_comment_id", commentOnCommentId);
        fragment.requireArguments().putSerializable("comment_on_membership", commentOnMembership);
        fragment.requireArguments().putSerializable("reply_to_comment", replyToComment);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fields must be read before the init calls below, because initContentView uses idKey
        // and replyToComment and initWritePostText uses commentOnMembership.
        idKey = requireArguments().getString("id_key");
        idValue = requireArguments().getString("id_value");
        editCommentId = requireArguments().getString("edit_comment_id");
        commentOnCommentId = requireArguments().getString("comment_on_comment_id");
        commentOnMembership = (AppendedMembership) requireArguments().getSerializable("comment_on_membership");
        replyToComment = (Comment) requireArguments().getSerializable("reply_to_comment");

        toolbar.setTitleText(R.string.common_comment);

        initContentView();
        initTagViews();
        initWritePostText();

        // Loading is asynchronous, so in edit mode the form is filled later by
        // updateEditableComment.
        if (editCommentId != null) {
            loadEditableComment();
        }
    }

    @Override
    protected void setupPostButton() {
        toolbar.setRightOnClickListener(v -> {
            // Text length is checked raw, so text made only of spaces passes; images or videos
            // alone are also enough to save.
            if (writePostText.getText().length() == 0 && images.isEmpty() && videosSelected.isEmpty()) {
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_post_invalid_input);
            } else {
                saveComment();
            }
        });
    }

    @Override
    protected void setupAddMediaButton() {
        addMediaButton.setOnClickListener(v -> {
            MediaPickerHelper.show(this);
            // Changes are marked as soon as the picker opens, whether or not anything is picked.
            madeChanges();
        });
    }

    private void initContentView() {
        // Returns quietly when the fragment has no context or view yet.
        if (getContext() == null || getView() == null) {
            return;
        }

        ViewGroup viewGroup = requireView().findViewById(R.id.content_view_group);
        // News uses the cached article only; when the DataController has none, no preview is shown
        // and the group stays hidden.
        if ("news".equalsIgnoreCase(idKey)) {
            News news = DataController.getInstance().getArticle(idValue);
            if (news != null) {
                NewsItemWidget newsItemWidget = new NewsItemWidget(requireContext());
                newsItemWidget.setArticle(news);
                viewGroup.addView(newsItemWidget);
                viewGroup.setVisibility(View.VISIBLE);
            }
        } else if (replyToComment != null && !TextUtils.isEmpty(replyToComment.body)) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
            CommentView commentView = new CommentView(getContext());
            commentView.setLayoutParams(params);
            commentView.setAreImagesHidden(true);
            commentView.setIsShowMoreDisabled(true);
            commentView.setComment(replyToComment);
            viewGroup.addView(commentView);
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    private void loadEditableComment() {
        // The spinner stays up until updateEditableComment hides it.
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        SocieVolleyFeedListener<Comment> feedListener = new SocieVolleyFeedListener<Comment>(getContext()) {
            @Override
            public void onResponse(Comment response) {
                editableComment = response;
                updateEditableComment();
            }
        };
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(feedListener, getContext());
        volleyFeedLoader.getComment(moduleId, idKey, idValue, editCommentId);
    }

    /**
     * Switches the toolbar to edit wording, selects the original posting group, rebuilds the body
     * with tag spans for the mentioned memberships, and adds the existing images to images so a
     * save keeps them.
     */
    private void updateEditableComment() {
        toolbar.setTitleText(R.string.moments_edit_post);
        toolbar.setRightText(R.string.common_save);

        updatePostOnBehalf();
        writePostText.setText(TagHelper.getEditableTextWithTagSpans(getContext(), editableComment.body, editableComment.mentionedMemberships));

        if (editableComment.images != null) {
            images.addAll(editableComment.images);
        }
        updateMedia();

        loadingAnimationContainer.setVisibility(View.GONE);
    }

    private void saveComment() {
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        // With no images the comment is sent straight away with an empty id list.
        if (images.isEmpty()) {
            saveComment(Collections.emptyList());
        } else {
            // Shared by all upload callbacks; each callback adds its id and retries the save, and
            // addComment or editComment proceeds only when the list is as long as images.
            final List<KeyId> imageIds = new ArrayList<>();
            for (Object image : images) {
                if (image instanceof Uri) {
                    Uri uri = (Uri) image;

                    // One listener per Uri: it parses "_id" from the upload's JSON reply, so ids
                    // are added in the order the uploads finish, not in list order.
                    SocieVolleyFeedListener<String> listener = new SocieVolleyFeedListener<String>(getContext()) {
                        @Override
                        public void onResponse(String response) {
                            KeyId keyId = new KeyId();
                            keyId.set_id(JsonParser.parseString(response).getAsJsonObject().get("_id").getAsString());
                            imageIds.add(keyId);
                            updateLoadingText(imageIds, Collections.emptyList());
                            saveComment(imageIds);
                        }

                        @Override
                        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                            super.onRequestFailed(errorCode, errorMessage);
                            // A failed upload only hides the spinner, so the comment is not sent
                            // and the sheet stays open for another try.
                            loadingAnimationContainer.setVisibility(View.GONE);
                        }
                    };
                    if (getContext() != null) {
                        String fileType = FileHelper.getFileExtension(getContext(), uri);

                        // Receives the image bytes from the conversion below and then starts the
                        // upload to the "moments" photo endpoint with the detected file extension.
                        FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
                            @Override
                            public void onBytes(byte... fileBytes) {
                                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
                                volleyFeedLoader.uploadPhoto(fileBytes, "moments", fileType, null);
                            }

                            @Override
                            public void onFail() {
                                if (getActivity() != null) {
                                    // The conversion runs on the worker thread started below, so
                                    // the snackbar and the view change are posted back to the UI
                                    // thread.
                                    getActivity().runOnUiThread(() -> {
                                        SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.members_photo_processing_failed);
                                        loadingAnimationContainer.setVisibility(View.GONE);
                                    });
                                }
                            }
                        };

                        // The Uri-to-bytes conversion runs on its own thread, keeping the decoding
                        // work off the main thread.
                        Thread bytesThread = new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), uri, bytesListener));

                        bytesThread.start();
                    }
                } else if (image instanceof KeyId) {
                    // Already-uploaded images, such as those of an edited comment, count at once;
                    // the save attempt after each one succeeds only once the last id is in.
                    imageIds.add((KeyId) image);
                    saveComment(imageIds);
                }
            }

            // Updates the loading text once with the ids collected so far; uploads still running
            // update it again from their callbacks.
            updateLoadingText(imageIds, Collections.emptyList());
        }
    }

    /**
     * Shared entry point for every attempt; edit mode is decided by whether editableComment has
     * loaded, not by editCommentId.
     */
    private void saveComment(List<KeyId> imageIds) {
        if (editableComment != null) {
            editComment(imageIds);
        } else {
            addComment(imageIds);
        }
    }

    private void addComment(List<KeyId> imageIds) {
        // Guard against partial sends: with 3 images and 2 ids collected this returns, and the
        // third upload's callback calls again with 3 of 3.
        if (imageIds.size() != images.size()) {
            return;
        }

        // On success the target, the module, the OVERVIEW and GROUPS types, and the group if there
        // is one are marked for refresh elsewhere, after the follower check has started.
        SocieVolleyFeedListener<ObjectId> volleyFeedListener = new SocieVolleyFeedListener<ObjectId>(getContext()) {
            @Override
            public void onResponse(ObjectId response) {
                UtilAnalytics.logEvent(AddCommentBottomSheet.this.getContext(), "COMMENT_ADDED");
                subscribeComment();
                reloadComment();
                DataController.getInstance().setObjectIdToUpdate(idValue);
                DataController.getInstance().setObjectIdToUpdate(moduleId);
                DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                if (group != null) {
                    DataController.getInstance().setObjectIdToUpdate(group._id);
                    DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                }
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };

        // Without the user's membership nothing is sent.
        if (DataController.getInstance().getMeMembership() == null) {
            return;
        }

        CommentPostInput input = new CommentPostInput();
        input.body = writePostText.getText().toString();
        input.images = imageIds.toArray(new KeyId[0]);
        if (postOnBehalfGroup != null) {
            input.group_id = postOnBehalfGroup._id;
        }
        if (commentOnCommentId != null) {
            input.parentComment_id = commentOnCommentId;
        }

        if (idKey != null) {
            // Exactly one target id field is set from idKey; "photos" and any unknown key fall to
            // photo_id, and a null idKey sets none of them.
            switch (idKey) {
                case "news":
                    input.news_id = idValue;
                    break;

                case "moments":
                    input.moment_id = idValue;
                    break;

                case "birthdays":
                    input.congratulatedMembership_id = idValue;
                    break;

                case "documents":
                    input.document_id = idValue;
                    break;

                case "photos":
                default:
                    input.photo_id = idValue;
                    break;
            }
        }

        // When the text has mention spans, the body is replaced by the text with tag placeholders
        // and the mentioned ids are sent with it; without mentions the plain text goes as-is.
        List<KeyId> mentionIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
        if (!mentionIds.isEmpty()) {
            input.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
            KeyId[] ids = mentionIds.toArray(new KeyId[0]);
            input.mentionedMembershipIds = ids;
        }
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        feedLoader.postComment(moduleId, input);
    }

    /**
     * Tells the hosting activity that its content changed; requireActivity throws if the sheet is
     * no longer attached.
     */
    private void reloadComment() {
        requireActivity().onContentChanged();
    }

    private void editComment(List<KeyId> imageIds) {
        // Same all-images-present guard as addComment. The original posting group and parent
        // comment are not sent, only the body, images and mentions.
        if (imageIds.size() != images.size()) {
            return;
        }

        SocieVolleyFeedListener<Object> volleyFeedListener = new SocieVolleyFeedListener<Object>(getContext()) {
            @Override
            public void onResponse(Object response) {
                // The edit path uses the same follower check, so it also closes with the "comment
                // added" snackbar.
                UtilAnalytics.logEvent(AddCommentBottomSheet.this.getContext(), "COMMENT_UPDATED");
                subscribeComment();
                reloadComment();
                DataController.getInstance().setObjectIdToUpdate(moduleId);
                DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };

        CommentPatchInput input = new CommentPatchInput();
        input.body = writePostText.getText().toString();
        input.images = imageIds.toArray(new KeyId[0]);
        List<KeyId> mentionIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
        if (!mentionIds.isEmpty()) {
            input.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
            KeyId[] ids = mentionIds.toArray(new KeyId[0]);
            input.mentionedMembershipIds = ids;
        }
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        // editableComment.get_id() is used here instead of editCommentId.
        feedLoader.patchComment(moduleId, editableComment.get_id(), input);
    }

    /**
     * Asks for the current user's "COMMENT" follow state on this target; the listener decides
     * whether to follow or just close.
     */
    private void subscribeComment() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnSubscribeCommentFollowersListener(), getContext());
        volleyFeedLoader.getFollowers(idKey, idValue, "COMMENT");
    }

    private class OnSubscribeCommentFollowersListener extends SocieVolleyFeedListener<Follower[]> {
        @Override
        public void onResponse(Follower... response) {
            // An empty result means no follow exists yet. Following is added only when push is on,
            // the key is not "birthdayMembership_id" and this is not a reply; closing then waits
            // for OnFollowerSetListener.
            if (response.length == 0) {
                Membership me = DataController.getInstance().getMeMembership();
                if (me != null && me.getPreferences().isPushEnabled() && !"birthdayMembership_id".equalsIgnoreCase(idKey) && commentOnCommentId == null) {
                    VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnFollowerSetListener(), AddCommentBottomSheet.this.getContext());
                    volleyFeedLoader.setFollower(moduleId, "COMMENT", idKey, idValue);
                    UtilAnalytics.logEvent(AddCommentBottomSheet.this.getContext(), "COMMENTS_FOLLOW");
                    return;
                }
            }
            dismissAllowingStateLoss();
            SnackbarHelper.showSocieSuccessSnackbar(AddCommentBottomSheet.this.getContext(), R.string.moments_comment_added);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // onResponse() is called with empty varargs, so a failed lookup counts as "no
            // followers" and may still lead to a follow attempt.
            onResponse();
        }
    }

    /**
     * Both success and failure close the sheet with the success snackbar, so a failed follow never
     * keeps the sheet open.
     */
    private class OnFollowerSetListener extends SocieVolleyFeedListener<KeyId> {
        @Override
        public void onResponse(KeyId response) {
            dismissAllowingStateLoss();
            SnackbarHelper.showSocieSuccessSnackbar(AddCommentBottomSheet.this.getContext(), R.string.moments_comment_added);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            onResponse(null);
        }
    }

    @Override
    protected void updatePostOnBehalf() {
        // In edit mode, chooses the first group whose id matches the comment's group_id (ignoring
        // case) before the inherited update, so the original posting group shows as selected.
        if (editableComment != null) {
            for (AppendedGroup commentGroup : commentGroups) {
                if (commentGroup != null && commentGroup._id != null && commentGroup._id.equalsIgnoreCase(editableComment.group_id)) {
                    postOnBehalfGroup = commentGroup;
                    break;
                }
            }
        }
        super.updatePostOnBehalf();
    }

    private void initWritePostText() {
        // For replies to a member, the text starts with that member's mention span followed by a
        // space, and the cursor goes to the end so typing continues after the tag.
        if (commentOnMembership != null) {
            Spannable spannable = TagSpan.getSpannable(getContext(), commentOnMembership);
            Editable editable = new SpannableStringBuilder(spannable);
            editable.append(" ");
            writePostText.setText(editable);
            writePostText.setSelection(editable.length());
        }
    }
}
