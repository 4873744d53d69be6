/*
 * Renders one comment as a row: an avatar and name for its author, a body with mention tags and
 * links, and the comment's images. Tapping the row or its show-more link opens the comments screen
 * for the comment's moment, passing along the group set through setGroup. setAreImagesHidden and
 * setIsShowMoreDisabled only store flags, and those flags are read by updateView and
 * updateMediaView, which run only from setComment. They must therefore be set before setComment to
 * affect what is drawn. With show-more disabled, the body is cut to three lines with an ellipsis
 * and taps do nothing.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class CommentView extends FrameLayout implements View.OnClickListener {

    /**
     * Line limit for the body in both modes: the hard ellipsis cut-off and the threshold for the
     * show-more link.
     */
    private static final int MAX_VISIBLE_LINES = 3;

    private final WidgetAvatar membershipAvatarView;
    private final TextView membershipNameTextView;
    private final TextView bodyTextView;
    private final ViewGroup mediaViewGroup;

    private Comment comment;
    private AppendedGroup group;

    /**
     * Besides choosing ellipsis over show-more, this flag makes openComment return early, so the
     * row cannot be opened.
     */
    private boolean isShowMoreDisabled;
    /**
     * When true, updateMediaView leaves mediaViewGroup untouched.
     */
    private boolean areImagesHidden;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.comment_view, this);

        setOnClickListener(this);

        membershipAvatarView = findViewById(R.id.membership_avatar_view);
        membershipAvatarView.setBorderRadiusRounded();

        membershipNameTextView = findViewById(R.id.membership_name_text_view);
        bodyTextView = findViewById(R.id.body_text_view);

        mediaViewGroup = findViewById(R.id.media_view_group);
    }

    @Override
    public void onClick(View v) {
        openComment();
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        updateView();
        updateMediaView();
    }

    /**
     * Takes effect only on the next setComment call.
     */
    public void setAreImagesHidden(boolean areImagesHidden) {
        this.areImagesHidden = areImagesHidden;
    }

    /**
     * Takes effect on the next setComment for layout, and at once for click handling.
     */
    public void setIsShowMoreDisabled(boolean isShowMoreDisabled) {
        this.isShowMoreDisabled = isShowMoreDisabled;
    }

    /**
     * Read only when the comment is opened, so it can be set at any time before a tap.
     */
    public void setGroup(AppendedGroup group) {
        this.group = group;
    }

    private void updateView() {
        // Guards against redraws before any comment is set.
        if (comment == null) {
            return;
        }

        // A comment with an appendedGroup is shown as posted by that group; only otherwise is the
        // membership used for avatar and name.
        if (comment.appendedGroup != null) {
            membershipAvatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), comment.appendedGroup));
            membershipAvatarView.setPlaceholderText(GroupHelper.getAvatarLetters(comment.appendedGroup));
        } else {
            membershipAvatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), comment.appendedMembership));
            membershipAvatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(comment.appendedMembership));
        }

        String name = comment.appendedGroup != null ? GroupHelper.getName(getContext(), comment.appendedGroup) : MembershipHelper.getFullName(getContext(), comment.appendedMembership);
        membershipNameTextView.setText(name);

        // Mention spans are built first and links added afterwards, so linkified text still
        // carries the tag spans.
        CharSequence bodyText = TagHelper.getTextWithTagSpans(getContext(), comment.body, comment.mentionedMemberships);
        CharSequence linkifiedBodyText = StringHelper.getLinkifiedText(bodyText);

        // The emptiness check runs on the tagged text, before linkifying; an empty body hides the
        // TextView entirely.
        if (TextUtils.isEmpty(bodyText)) {
            bodyTextView.setVisibility(GONE);
        } else {
            bodyTextView.setVisibility(VISIBLE);
            if (isShowMoreDisabled) {
                bodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                bodyTextView.setMaxLines(MAX_VISIBLE_LINES);
                bodyTextView.setText(linkifiedBodyText);
            } else {
                // The ellipsis is cleared because a recycled view may still carry the END setting
                // from show-more-disabled mode.
                bodyTextView.setEllipsize(null);
                // Text longer than three lines gets a show-more link whose click calls
                // openComment.
                TextViewHelper.setShowMoreText(bodyTextView, linkifiedBodyText, MAX_VISIBLE_LINES, view -> openComment(), true);
            }
        }
    }

    private void openComment() {
        if (isShowMoreDisabled) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("module_id", comment.module_id);
        bundle.putString("idKey", "moments");
        bundle.putString("idValue", comment.moment_id);
        // Serialized into the bundle as is; it is null if setGroup was never called.
        bundle.putSerializable("group", group);
        bundle.putString("comment_id", comment.get_id());
        NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
    }

    private void updateMediaView() {
        // Images are refreshed only when a comment is set and images are not hidden; CommentHelper
        // receives null as its third argument.
        if (comment != null && !areImagesHidden) {
            CommentHelper.updateImageViews(mediaViewGroup, comment.images, null);
        }
    }
}
