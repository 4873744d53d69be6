/*
 * Renders one comment row: avatar, name and body with tag spans, a date line, images, emoji
 * reactions, a reply button, an optional highlight fade and an indent by depth. The constructor
 * inflates the layout and wires click handlers that read the comment field at click time, so a
 * recycled view can be rebound to other comments. setComment stores the comment and then refreshes
 * every part. The avatar opens the group when the comment has one, otherwise the author's
 * membership through the fragment. Reply opens a bottom sheet in the fragment's child fragment
 * manager. A long-click listener set on the view is also forwarded to the context menu button.
 */
package nl.alvinor.socie.module.sharemoment.comments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.DialogEmojiSelect;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.module.sharemoment.AddCommentBottomSheet;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class DetailedCommentView extends FrameLayout {

    private static final int DEFAULT_AVATAR_SIZE_DP = 32;
    private static final int CHILD_COMMENT_AVATAR_SIZE_DP = 24;
    private static final float AVATAR_VIEW_TEXT_SIZE_RATIO = 0.5f;
    /**
     * Indent per depth level: depth 1 gets 44 dp and depth 2 gets 88 dp.
     */
    private static final int CHILD_COMMENT_INDENT_SPACING_DP = 44;
    /**
     * Duration of the highlight fade, in milliseconds.
     */
    private static final int HIGHLIGHT_SHOW_MILLIS = 3000;

    /**
     * One helper per view. It is the listener for the emoji dialog and is re-initialised on each
     * setComment.
     */
    private final EmojiViewHelper emojiViewHelper = new EmojiViewHelper();

    private final View newBulletView;
    private final WidgetAvatar avatarView;
    private final TextView nameBodyTextView;
    private final TextView createdTextView;
    private final View contextMenuButton;
    private final ViewGroup mediaViewGroup;
    private final LinearLayout emojiViewGroup;
    private final View replyButton;

    /**
     * Null until setComment is called. The avatar and image handlers check for null before using
     * it.
     */
    private Comment comment;
    /**
     * Null when the view is built through the XML-style constructors, in which case avatar and
     * image clicks do nothing.
     */
    private final FragmentComments fragmentComments;

    public DetailedCommentView(Context context) {
        this(context, null);
    }

    public DetailedCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, null, null, null);
    }

    public DetailedCommentView(Context context, @Nullable FragmentComments fragmentComments,
                               String idKey, String idValue) {
        this(context, null, fragmentComments, idKey, idValue);
    }

    public DetailedCommentView(Context context, AttributeSet attrs,
                               @Nullable FragmentComments fragmentComments,
                               String idKey, String idValue) {
        super(context, attrs);
        // Inflates the layout directly into this FrameLayout, so the findViewById calls below
        // search that layout.
        inflate(context, R.layout.detailed_comment_view, this);

        newBulletView = findViewById(R.id.new_bullet_view);
        avatarView = findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(v -> {
            if (comment != null) {
                if (comment.appendedGroup != null) {
                    // Open group info.
                    GroupHelper.openGroup(context, comment.appendedGroup);
                } else {
                    if (fragmentComments != null) {
                        // Open membership info.
                        fragmentComments.openMembership(comment.appendedMembership);
                    }
                }
            }
        });
        nameBodyTextView = findViewById(R.id.name_body_text_view);
        createdTextView = findViewById(R.id.created_text_view);
        contextMenuButton = findViewById(R.id.context_menu_button);
        mediaViewGroup = findViewById(R.id.media_view_group);
        emojiViewGroup = findViewById(R.id.emoji_view_group);

        // The dialog is shown only when the context resolves to a FragmentActivity; otherwise the
        // click does nothing.
        findViewById(R.id.add_emoji_button).setOnClickListener(v -> {
            Context viewContext = getContext();
            Activity activity = Util.getActivityByContext(viewContext);

            if (activity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                DialogEmojiSelect dialogEmojiSelect = new DialogEmojiSelect();

                dialogEmojiSelect.setListener(emojiViewHelper);
                dialogEmojiSelect.show(fragmentActivity.getSupportFragmentManager(), "");
            }
        });

        replyButton = findViewById(R.id.reply_button);
        replyButton.setOnClickListener(v -> {
            // A reply to a top-level comment attaches to that comment. A reply to a deeper comment
            // attaches to that comment's parent, so replying to a depth-1 comment under P still
            // lands under P.
            String parentCommentId = comment.depth == 0 ? comment.get_id() : comment.parentComment_id;

            Membership meMembership = DataController.getInstance().getMeMembership();
            AppendedMembership mentionedMembership = comment.appendedMembership;

            // Membership ids are compared case-insensitively. When the author is the current user,
            // no mention is passed.
            if (meMembership != null && mentionedMembership != null &&
                    mentionedMembership._id != null &&
                    mentionedMembership._id.equalsIgnoreCase(meMembership.get_id())) {
                // Set mentioned membership to null as the user is replying to himself.
                mentionedMembership = null;
            }

            AddCommentBottomSheet bottomSheet = AddCommentBottomSheet
                    .newInstance(comment.module_id, idKey, idValue, comment.appendedGroup,
                            parentCommentId, mentionedMembership, comment);
            bottomSheet.show(fragmentComments.getChildFragmentManager(), "ADD_COMMENT");
        });

        this.fragmentComments = fragmentComments;
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        // The listener is also forwarded to the context menu button, so a tap there behaves like a
        // long press. The button view is passed as the view argument.
        super.setOnLongClickListener(l);

        // Also apply a click listener to the context menu button, forward it.
        contextMenuButton.setOnClickListener(v -> {
            if (l != null) {
                l.onLongClick(v);
            }
        });
    }

    public void setComment(Comment comment, boolean highlight) {
        // Stored first because every update method below reads this field.
        this.comment = comment;
        updateNewBullet();
        updateAvatar();
        updateNameBodyText();
        updateCreatedText();
        updateMediaView();
        updateEmojis();
        updateReplyButton();
        updateHighlight(highlight);
        updateStartMargin();
    }

    private void updateNewBullet() {
        // The bullet is shown when DataController.isViewedContent returns true for the comment's
        // creation time and id. A null comment hides it.
        boolean newComment = comment != null &&
                DataController.getInstance().isViewedContent(comment.getCreated(), comment.get_id());

        newBulletView.setVisibility(newComment ? View.VISIBLE : View.GONE);
    }

    private void updateAvatar() {
        if (comment == null) {
            return;
        }

        String avatarUrl;
        String avatarLetters;

        if (comment.appendedGroup != null) {
            avatarView.setBorderRadiusPercentage(WidgetAvatar.GROUP_BORDER_RADIUS_PERCENTAGE);
            avatarLetters = GroupHelper.getAvatarLetters(comment.appendedGroup);
            avatarUrl = GroupHelper.getAvatarUrl(getContext(), comment.appendedGroup, true);
        } else {
            avatarView.setBorderRadiusRounded();
            AppendedMembership appendedMembership = comment.appendedMembership;
            avatarLetters = MembershipHelper.getAvatarLetters(appendedMembership);
            avatarUrl = MembershipHelper.getAvatarUrl(getContext(), appendedMembership, true);
        }

        avatarView.setPlaceholderText(avatarLetters);
        avatarView.setImageURI(avatarUrl);

        // Child comments of any depth get the smaller 24 dp avatar. The placeholder text is set to
        // half the computed pixel size.
        int avatarSizeDp = DEFAULT_AVATAR_SIZE_DP;

        // If the comment is a child comment, make the avatar image smaller.
        if (comment.depth > 0) {
            avatarSizeDp = CHILD_COMMENT_AVATAR_SIZE_DP;
        }

        int size = ContextHelper.getDimensionPixelSize(getContext(), avatarSizeDp);
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;

        avatarView.setLayoutParams(layoutParams);
        avatarView.setPlaceholderTextSize(size * AVATAR_VIEW_TEXT_SIZE_RATIO);
    }

    private void updateNameBodyText() {
        if (comment == null) {
            return;
        }

        String name;

        if (comment.appendedGroup != null) {
            name = GroupHelper.getName(getContext(), comment.appendedGroup);
        } else {
            name = MembershipHelper.getFullName(getContext(), comment.appendedMembership);
        }

        String textString = getContext().getString(R.string.common_separate_dash, name, comment.body);
        Spannable spannable = new SpannableString(textString);

        // The TypefaceSpan(Typeface) constructor needs API 28, so older devices show the name
        // without the medium weight. The span covers characters 0 to name.length(), so the
        // formatted string must begin with the name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            spannable.setSpan(new TypefaceSpan(Typeface.create("sans-serif-medium", Typeface.NORMAL)),
                    0, name.length(), 0);
        }

        CharSequence textWithTagSpans = TagHelper.getTextWithTagSpans(getContext(), spannable,
                comment.mentionedMemberships);

        nameBodyTextView.setText(textWithTagSpans);
        // Without LinkMovementMethod, clickable tag spans would not react to taps.
        nameBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateCreatedText() {
        if (comment == null) {
            return;
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
                DateHelper.getSimpleDateFormat(getContext(), comment.getCreated()));

        // Edited comments get a separator and a marker: a pen glyph in the icon font on API 28 and
        // up, and a text label on older versions.
        if (comment.getModified() != null) {
            stringBuilder.append(" · ");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String penIcon = getContext().getString(R.string.fa_pen);
                Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid);
                TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getContext().getResources()
                        .getDimensionPixelSize(R.dimen.text_size_small));

                stringBuilder.append(penIcon, typefaceSpan, 0);
                // The size span covers only the last penIcon.length() characters, which is the
                // glyph just appended.
                stringBuilder.setSpan(sizeSpan, stringBuilder.length() - penIcon.length(),
                        stringBuilder.length(), 0);
            } else {
                stringBuilder.append(getContext().getString(R.string.common_edited));
            }
        }

        // Group comments show the group name above, so the author name goes here. A separator is
        // added only if the edited branch has not already added one. The result looks like "date ·
        // ✎ by Name" or "date ·  by Name".
        if (comment.appendedGroup != null) {
            // Append creator name as it is not shown above.
            if (comment.getModified() == null) {
                stringBuilder.append(" · ");
            }

            stringBuilder.append(" ").append(getContext().getString(R.string.common_by))
                    .append(" ").append(MembershipHelper.getFullName(getContext(), comment.appendedMembership));
        }

        createdTextView.setText(stringBuilder);
    }

    private void updateMediaView() {
        if (comment == null) {
            return;
        }

        // The click handler reads comment.images at click time, so it uses whichever comment is
        // bound then.
        CommentHelper.updateImageViews(mediaViewGroup, comment.images, index -> {
            if (fragmentComments != null && comment != null) {
                fragmentComments.openImageViewer(comment.images, index);
            }
        });
    }

    private void updateEmojis() {
        Context viewContext = getContext();
        Activity activity = Util.getActivityByContext(viewContext);

        // Without a FragmentActivity or a comment, the emoji group is left as it was.
        if (activity instanceof FragmentActivity && comment != null) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            emojiViewHelper.init(fragmentActivity, emojiViewGroup, comment.module_id, "comments",
                    comment.get_id(), true);
        }
    }

    private void updateReplyButton() {
        if (CommentHelper.canReply(comment)) {
            replyButton.setVisibility(View.VISIBLE);
        } else {
            replyButton.setVisibility(View.GONE);
        }
    }

    private void updateHighlight(boolean highlight) {
        if (highlight) {
            // Set background to secondary button color and fade out to transparent.
            final int startColor = ContextCompat.getColor(getContext(), R.color.btnSecondaryBlue);
            // 0 is fully transparent ARGB, so the row fades from the button colour to no
            // background.
            final int endColor = 0;
            ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    startColor, endColor);

            backgroundColorAnimator.setDuration(HIGHLIGHT_SHOW_MILLIS);
            // Each animation frame sets the interpolated ARGB value as this view's background
            // colour.
            backgroundColorAnimator.addUpdateListener(animator -> setBackgroundColor((int) animator.getAnimatedValue()));
            backgroundColorAnimator.start();
        }
    }

    private void updateStartMargin() {
        // Posted so it runs after the RecyclerView has given this view its layout params. Depth 0
        // resets the margin to 0, which a recycled view needs after showing a child comment.
        post(() -> {
            int startMargin = 0;

            if (comment != null && comment.depth > 0) {
                startMargin = ContextHelper.getDimensionPixelSize(getContext(),
                        comment.depth * CHILD_COMMENT_INDENT_SPACING_DP);
            }

            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                MarginLayoutParamsCompat.setMarginStart(marginLayoutParams, startMargin);
                // The params are set again so the changed margin takes effect.
                setLayoutParams(layoutParams);
            }
        });
    }
}
