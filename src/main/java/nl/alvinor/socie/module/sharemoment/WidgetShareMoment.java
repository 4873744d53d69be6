/*
 * Renders one moment post as a card: the author header, the body text, the media, documents, the
 * link preview, the event, the comment bar and inline comments. A caller binds data through
 * updateContents, which stores the module, moment, notification and group in fields. It then works
 * out whether commenting is allowed and runs each update step in a fixed order. Those steps, the
 * click listeners and the bottom-sheet actions all read the same fields, so a click handles
 * whatever was bound last. The hide and expand setters only take effect at the next updateContents
 * call.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.widget.LinkPreviewView;
import nl.alvinor.socie.widget.YouTubePreviewView;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * Also acts as the delegate for any YouTube preview it creates, supplying the hosting fragment
 * through getFragment.
 */
public class WidgetShareMoment extends LinearLayout implements YouTubePreviewView.YouTubePreviewViewDelegate {

    /**
     * Bodies shorter than this many characters, with no files or images, get the large text size
     * in updateBody.
     */
    private static final int MOMENT_LARGE_TEXT_SIZE_MAXIMUM_LENGTH = 74;
    /**
     * Line limit for the body before TextViewHelper adds its show-more action.
     */
    private static final int COLLAPSED_MAX_LINES = 10;
    private final WidgetAvatar avatarView;
    private final View pinnedIconView;
    private final WidgetShareMomentEvent widgetEvent;
    private final WidgetShareMomentMedia widgetMedia;
    private final RecyclerView momentFilesRecyclerView;
    /**
     * Created once and reused across bindings; updateMedia only swaps in a new document list.
     */
    private final MomentFilesAdapter momentFilesAdapter = new MomentFilesAdapter();
    private final TextView textBody;

    private final ViewGroup linkPreviewViewGroup;
    private final View commentsParentViewGroup;
    private final ViewGroup commentsViewGroup;
    private final WidgetAvatar writeCommentAvatarView;
    private final View writeCommentTextView;

    /**
     * Bound state from the last updateContents call; every update step and click handler reads
     * these, so moment must be non-null before any of them run.
     */
    private nl.alvinor.socie.model.modules.Module module;
    private Moment moment;
    private Notification notification;
    private GroupResponse group;

    /**
     * Result of the permission logic in updateContents; read later by updateBottomBar and
     * updateComments, so it must be set before they run.
     */
    private boolean userCanComment;
    /**
     * Display flags set by the public setters; none of them redraws anything by itself, they are
     * read during the next updateContents.
     */
    private boolean isTextExpanded;
    private boolean isPinnedHidden;
    private boolean isWriteCommentHidden;
    private boolean isCommentsViewHidden;

    public WidgetShareMoment(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this LinearLayout itself, so the findViewById calls below
        // resolve against the inflated children.
        inflate(context, R.layout.widget_share_moment, this);

        avatarView = findViewById(R.id.avatar_view);
        pinnedIconView = findViewById(R.id.pinned_icon_view);
        widgetEvent = findViewById(R.id.widget_event);
        widgetMedia = findViewById(R.id.widget_media);
        momentFilesRecyclerView = findViewById(R.id.moment_files_recycler_view);

        // The menu button, a long-press on the body and a long-press on the whole card all open
        // the same action sheet.
        findViewById(R.id.context_menu_button).setOnClickListener(view -> showBottomSheet());
        textBody = findViewById(R.id.text_body);
        textBody.setOnLongClickListener(view -> {
            showBottomSheet();
            return true;
        });

        linkPreviewViewGroup = findViewById(R.id.link_preview_view_group);
        commentsParentViewGroup = findViewById(R.id.comments_parent_view_group);
        commentsViewGroup = findViewById(R.id.comments_view_group);
        writeCommentAvatarView = findViewById(R.id.write_comment_avatar_view);
        writeCommentTextView = findViewById(R.id.write_comment_text_view);

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBottomSheet();
                return true;
            }
        });

        // Both helpers run once here, before any data is bound; the write-comment click handler
        // reads moment and group only when it is tapped.
        initMomentFilesRecyclerView();
        initWriteComment();
    }

    public WidgetShareMoment(Context context) {
        this(context, null);
    }

    /**
     * Lays documents out as a horizontal strip, with dividers drawn between items by
     * MomentFileDividerDecoration.
     */
    private void initMomentFilesRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        MomentFileDividerDecoration decoration = new MomentFileDividerDecoration(getContext());

        momentFilesRecyclerView.setLayoutManager(layoutManager);
        momentFilesRecyclerView.setAdapter(momentFilesAdapter);
        momentFilesRecyclerView.addItemDecoration(decoration);
    }

    /**
     * Convenience binding for callers with no notification and no explicit group context.
     */
    public void updateContents(nl.alvinor.socie.model.modules.Module module, Moment moment) {
        updateContents(module, moment, null, null);
    }

    public void updateContents(nl.alvinor.socie.model.modules.Module module, Moment moment, Notification notification, GroupResponse group) {
        this.module = module;
        this.moment = moment;
        this.notification = notification;
        this.group = group;

        // The base permission is no archived group plus the module-level rule. If a moments module
        // with preferences is found below, its canComment value replaces this result entirely, and
        // a null value counts as allowed.
        userCanComment = !isGroupArchived() && CommentHelper.canCommentOnMoment(module);
        // Only the first available source is checked: the explicit group, then the notification's
        // posted-in group, then the moment's posted-in group. If the chosen source has no moments
        // module, the base value stays.
        if (group != null) {
            GroupModuleResponse momentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
            if (momentsModule != null && momentsModule.preferences != null) {
                userCanComment = momentsModule.preferences.canComment == null || momentsModule.preferences.canComment;
            }
        } else if (notification != null && notification.objectReference != null) {
            GroupModuleResponse momentsModule = GroupHelper.getModule(notification.objectReference.postedInAppendedGroup, ModuleType.MOMENTS);
            if (momentsModule != null && momentsModule.preferences != null) {
                userCanComment = momentsModule.preferences.canComment == null || momentsModule.preferences.canComment;
            }
        } else if (moment != null && moment.postedInAppendedGroup != null) {
            GroupModuleResponse momentsModule = GroupHelper.getModule(moment.postedInAppendedGroup, ModuleType.MOMENTS);
            if (momentsModule != null && momentsModule.preferences != null) {
                userCanComment = momentsModule.preferences.canComment == null || momentsModule.preferences.canComment;
            }
        }

        // Runs after userCanComment is final, because the bottom bar and comment steps read it.
        updateHeader();
        updateBody();
        updateBottomBar();
        updateEvent();
        updateMedia();
        updateNewBullet();
        updatePostedInGroup();
        updateLinkPreview();
        updateComments();
    }

    /**
     * Forces the full body regardless of the moment's own flag; it applies on the next binding.
     */
    public void setTextExpanded(boolean isExpanded) {
        isTextExpanded = isExpanded;
    }

    private void updateHeader() {
        TextView textMembershipNameView = findViewById(R.id.text_membership_name);
        // Resolved at click time. A group author opens the group page, otherwise the membership
        // page opens.
        View.OnClickListener onNameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moment.appendedGroup != null) {
                    GroupHelper.openGroup(getContext(), moment.appendedGroup);
                } else {
                    MembershipHelper.openMembership(getContext(), moment.appendedMembership);
                }
            }
        };

        // A group author takes priority over the member. An empty group name leaves whatever text
        // the view already had.
        if (moment.appendedGroup != null) {
            updateAvatar(moment.appendedGroup);
            String groupName = GroupHelper.getName(getContext(), moment.appendedGroup);
            if (!TextUtils.isEmpty(groupName)) {
                textMembershipNameView.setText(groupName);
            }
        } else {
            updateAvatar(moment.appendedMembership);
            textMembershipNameView.setText(MembershipHelper.getFullName(getContext(), moment.appendedMembership));
        }

        textMembershipNameView.setOnClickListener(onNameClickListener);
        avatarView.setOnClickListener(onNameClickListener);

        Date publicationDate = moment.getCreated();
        String publicationDateString = DateHelper.getSimpleDateFormat(getContext(), publicationDate);
        TextView createdView = findViewById(R.id.text_created);
        SpannableStringBuilder editedBuilder = new SpannableStringBuilder();

        Date currentDate = new Date();
        // Posts older than 24 hours (86,400,000 ms) show only the date. For example, a post from
        // 30 hours ago is 108,000,000 ms old, so the time is dropped. A null date falls through to
        // the helper's simple format.
        if (publicationDate != null && (currentDate.getTime() - publicationDate.getTime()) > 24 * 60 * 60 * 1000L) {
            String noneTimeString = DateHelper.getDateNoTime(getContext(), publicationDate);
            editedBuilder.append(noneTimeString);
        } else {
            editedBuilder.append(publicationDateString);
        }

        // Builds a suffix such as "<date> · <pen icon> by <name>"; the separator before "by"
        // depends on whether an edited marker was already added.
        if (moment.getModified() != null) {
            editedBuilder.append(" · ");
            // TypefaceSpan with a Typeface object needs API 28, so older devices get the plain
            // "edited" text instead of the icon glyph.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String editedIconString = getContext().getString(R.string.fa_pen);
                TypefaceSpan typefaceSpan = new TypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small));

                editedBuilder.append(editedIconString, typefaceSpan, 0);
                // Sizes only the glyph that was just appended, by spanning the last
                // editedIconString.length() characters.
                editedBuilder.setSpan(absoluteSizeSpan, editedBuilder.length() - editedIconString.length(), editedBuilder.length(), 0);
            } else {
                editedBuilder.append(getContext().getString(R.string.common_edited));
            }
        }

        // A moment carrying a group_id also credits the member who posted it, even when the header
        // shows the group.
        if (!TextUtils.isEmpty(moment.group_id)) {
            if (moment.getModified() == null) {
                editedBuilder.append(" · ");
            } else {
                editedBuilder.append(" ");
            }
            editedBuilder.append(getResources().getString(R.string.common_by));
            editedBuilder.append(" ").append(MembershipHelper.getFullName(getContext(), moment.appendedMembership));
        }

        createdView.setText(editedBuilder);

        View adminIconView = findViewById(R.id.admin_icon_view);
        // The flag on the moment or an admin check against the explicit group is enough;
        // GroupHelper.isUserAdmin receives group even when it is null.
        if (moment.isPostedByGroupAdmin || GroupHelper.isUserAdmin(group, moment.membership_id)) {
            adminIconView.setVisibility(View.VISIBLE);
        } else {
            adminIconView.setVisibility(View.GONE);
        }

        // A pinned moment hides its pin icon when the host has set isPinnedHidden.
        if (moment.isPinned && !isPinnedHidden) {
            pinnedIconView.setVisibility(View.VISIBLE);
        } else {
            pinnedIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Members get a fully rounded avatar, while groups get corners rounded at one sixth of the
     * size.
     */
    private void updateAvatar(AppendedMembership membership) {
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership, true));
    }

    private void updateAvatar(AppendedGroup group) {
        avatarView.setBorderRadiusPercentage((float) 1 / 6);
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), group, true));
    }

    private void updateBody() {
        // Both null and empty bodies hide the text view and skip the sizing logic below.
        if (moment.body == null || TextUtils.isEmpty(moment.body)) {
            textBody.setVisibility(View.GONE);
            return;
        }

        textBody.setVisibility(View.VISIBLE);

        // Trims the body and adds the mention spans before any length check, so the size threshold
        // measures this processed text.
        CharSequence text = TagHelper.getTextWithTagSpans(getContext(), moment.body.trim(), moment.mentionedMemberships);

        // Either the widget-wide flag or the moment's own flag shows the full text. The show-more
        // callback sets the moment flag, so the moment stays expanded when it is bound again.
        if (isTextExpanded || moment.isTextExpanded) {
            textBody.setMaxLines(Integer.MAX_VALUE);
            textBody.setText(text);
        } else {
            TextViewHelper.setShowMoreText(
                    textBody,
                    text,
                    COLLAPSED_MAX_LINES,
                    v -> {
                        textBody.setMaxLines(Integer.MAX_VALUE);
                        textBody.setText(text);
                        moment.isTextExpanded = true;
                    });
        }
        // Needed so that link and tag spans in the body respond to taps.
        textBody.setMovementMethod(LinkMovementMethod.getInstance());

        // Below API 23 neither size is set, so the view keeps whatever size it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int attachmentCount = 0;
            if (moment.files != null) {
                attachmentCount += moment.files.size();
            }
            if (moment.images != null) {
                attachmentCount += moment.images.size();
            }

            // Example: a 50-character body with no files or images uses text_size_large. The same
            // body with one image uses the normal size.
            if (text.length() < MOMENT_LARGE_TEXT_SIZE_MAXIMUM_LENGTH && attachmentCount == 0) {
                textBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
            } else {
                textBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
            }
        }
    }

    private void updateBottomBar() {
        ViewGroup llBottomBarComments = findViewById(R.id.llBottomBarComments);
        if (userCanComment) {
            llBottomBarComments.setVisibility(VISIBLE);
        } else {
            llBottomBarComments.setVisibility(GONE);
        }
        EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
        LinearLayout llEmojis = findViewById(R.id.llEmojiWidget);

        Context context = getContext();
        // Walks up the ContextWrapper chain until it finds a FragmentActivity. It stops if a
        // wrapper returns itself as its base, which prevents an endless loop.
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            Context parentContext = ((ContextWrapper) context).getBaseContext();
            if (parentContext == context) {
                break;
            }
            context = parentContext;
        }
        // Emoji reactions are wired up only when an activity was found, a moment is bound and the
        // user may comment.
        if (context instanceof FragmentActivity && moment != null && userCanComment) {
            emojiViewHelper.init((FragmentActivity) context,
                    llEmojis,
                    moment.module_id,
                    "moments",
                    moment.get_id()
            );
        }

        TextView tvComments = findViewById(R.id.tvComments);
        if (moment != null) {
            // Exactly one comment uses the singular string, while any other count, zero included,
            // uses the plural format with the number.
            if (moment.commentCount == 1) {
                tvComments.setText(R.string.common_comment_single);
            } else {
                tvComments.setText(context.getString(R.string.common_comments_many, moment.commentCount + ""));
            }
        }
        tvComments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentsButtonClick();
            }
        });
    }

    /**
     * Passes the module id, the "moments" key and the moment id to the comments screen. It adds a
     * group for context, preferring the explicit group over the moment's posted-in group.
     */
    private void onCommentsButtonClick() {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moment.module_id);
        bundle.putString("idKey", "moments");
        bundle.putString("idValue", moment.get_id());

        if (group != null) {
            bundle.putSerializable("group", group.appendedGroup);
        } else if (moment.postedInAppendedGroup != null) {
            bundle.putSerializable("group", moment.postedInAppendedGroup);
        }

        NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
    }

    private void updateEvent() {
        // Either an attached event or a content reference is enough to show the event widget; both
        // are resolved inside widgetEvent.
        if (moment.appendedEvent != null || moment.contentReference != null) {
            widgetEvent.updateEvent(moment, getPostedInGroup());
            widgetEvent.setVisibility(VISIBLE);
        } else {
            widgetEvent.setVisibility(GONE);
        }
    }

    /**
     * Splits moment.files by type. Entries whose type equals "DOCUMENT", ignoring case, go to the
     * horizontal list, and every other type joins the moment's images in the media widget.
     */
    private void updateMedia() {
        List<MomentFile> images = new ArrayList<>();
        List<MomentFile> documents = new ArrayList<>();
        if (moment.files != null) {
            for (MomentFile momentFile : moment.files) {
                if ("DOCUMENT".equalsIgnoreCase(momentFile.type)) {
                    documents.add(momentFile);
                } else {
                    images.add(momentFile);
                }
            }
        }

        // The media widget shows only when moment.images is non-null and the combined count of
        // moment images and non-document files is above zero.
        if (moment.images != null && (moment.images.size() + images.size()) > 0) {
            widgetMedia.updateMedia(moment.images, images);
            widgetMedia.setVisibility(VISIBLE);
        } else {
            widgetMedia.setVisibility(GONE);
        }

        if (documents.isEmpty()) {
            momentFilesRecyclerView.setVisibility(GONE);
        } else {
            momentFilesRecyclerView.setVisibility(VISIBLE);
            momentFilesAdapter.setDocuments(documents);
        }
    }

    /**
     * Pin permission starts from the module preferences. When an explicit group context exists and
     * its moments module has preferences, that value replaces it.
     */
    private void showBottomSheet() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        boolean canUserPin = module != null && module.getPreferences() != null
                && module.getPreferences().canUserPin;
        if (group != null) {
            GroupModuleResponse momentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
            if (momentsModule != null && momentsModule.preferences != null) {
                canUserPin = momentsModule.preferences.canUserPin;
            }
        }

        WidgetShareMomentBottomSheet widgetShareMomentBottomSheet;
        if (group != null) {
            widgetShareMomentBottomSheet = new WidgetShareMomentBottomSheet(getContext(), moment, group.appendedGroup);
        } else {
            widgetShareMomentBottomSheet = new WidgetShareMomentBottomSheet(getContext(), moment);
        }
        widgetShareMomentBottomSheet.setCanUserPin(canUserPin);
        WidgetShareMomentBottomSheet.OnCloseListener onCloseListener = new WidgetShareMomentBottomSheet.OnCloseListener() {
            @Override
            public void onClose() {
                setBackgroundColor(Color.TRANSPARENT);
            }
        };
        widgetShareMomentBottomSheet.show();
        // Tints the card while the sheet is open; the close listener resets the background to
        // transparent.
        setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
        widgetShareMomentBottomSheet.setOnCloseListener(onCloseListener);
    }

    private void updateNewBullet() {
        TextView textNewBulletView = findViewById(R.id.text_new_bullet);

        Date publicationDate = moment.getCreated();
        String momentId = moment.get_id();
        // The visibility check runs before the id is recorded below, so it sees the viewed state
        // from before this binding. INVISIBLE keeps the bullet's space so the header layout does
        // not shift.
        if (DataController.getInstance().isViewedContent(publicationDate, momentId)) {
            textNewBulletView.setVisibility(VISIBLE);
        } else {
            textNewBulletView.setVisibility(INVISIBLE);
        }
        DataController.getInstance().addToViewedContent(momentId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Rebuilds the bottom bar whenever the window regains focus, which refreshes the emoji
        // widget and the comment count.
        if (hasWindowFocus) {
            updateBottomBar();
        }
    }

    private void updatePostedInGroup() {
        AppendedGroup postedInGroup = getPostedInGroup();

        TextView postedInTextView = findViewById(R.id.posted_in_text_view);
        // The "posted in" line appears only outside a group context. With an explicit group,
        // getPostedInGroup would just return that same group.
        if (postedInGroup != null && group == null) {
            int txtSecondaryColor = getResources().getColor(R.color.txtSecondary);
            String postedInString = getContext().getString(R.string.common_posted_in);
            ForegroundColorSpan txtSecondaryColorSpan = new ForegroundColorSpan(txtSecondaryColor);
            SpannableString postedInSpannable = new SpannableString(postedInString);
            postedInSpannable.setSpan(txtSecondaryColorSpan, 0, postedInSpannable.length(), 0);

            TypefaceSpan fontsFamilyMedium = new TypefaceSpan("sans-serif-medium");
            SpannableString groupSpannable = new SpannableString(GroupHelper.getName(getContext(), postedInGroup));
            groupSpannable.setSpan(fontsFamilyMedium, 0, groupSpannable.length(), 0);

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(postedInSpannable);
            stringBuilder.append(" ").append(groupSpannable);

            postedInTextView.setOnClickListener(new OnPostedInClickListener());
            postedInTextView.setText(stringBuilder);
            postedInTextView.setVisibility(View.VISIBLE);
        } else {
            postedInTextView.setVisibility(View.GONE);
        }
    }

    /**
     * An explicit group always wins. Otherwise the moment's posted-in group is used, with the
     * notification's reference as a fallback when the moment has none.
     */
    private AppendedGroup getPostedInGroup() {
        AppendedGroup appendedGroup = moment != null ? moment.postedInAppendedGroup : null;
        if (appendedGroup == null && notification != null && notification.objectReference != null) {
            appendedGroup = notification.objectReference.postedInAppendedGroup;
        }
        if (group != null) {
            appendedGroup = group.appendedGroup;
        }
        return appendedGroup;
    }

    /**
     * Looks up the group again at click time, so it follows the current binding rather than the
     * one present when the listener was set.
     */
    private class OnPostedInClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            AppendedGroup group = getPostedInGroup();
            if (group != null) {
                GroupHelper.openGroup(getContext(), group);
            }
        }
    }

    private void updateLinkPreview() {
        // Clears any earlier preview first so a rebinding never stacks previews, then re-shows the
        // container only if a URL is found.
        linkPreviewViewGroup.removeAllViews();
        linkPreviewViewGroup.setVisibility(View.GONE);
        // A preview is built only for a non-null body with no images. The loop below also returns
        // early if any non-null file is not a document.
        if (moment != null && moment.body != null && (moment.images == null || moment.images.isEmpty())) {

            if (moment.files != null) {
                for (MomentFile file : moment.files) {
                    if (file != null) {
                        if (!"DOCUMENT".equalsIgnoreCase(file.type)) {
                            // It has a file, of which it is not a document
                            return;
                        }
                    }
                }
            }

            int spacingPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
            Spannable spannable = new SpannableString(moment.body);
            // Linkify finds web URLs in the raw body. The loop then keeps the one that starts
            // earliest; for example, in "see a.com and b.com" the a.com span wins.
            Linkify.addLinks(spannable, Linkify.WEB_URLS);

            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            String url = null;
            int urlStartIndex = Integer.MAX_VALUE;
            for (URLSpan span : spans) {
                if (span != null) {
                    int startIndex = spannable.getSpanStart(span);
                    if (startIndex < urlStartIndex) {
                        urlStartIndex = startIndex;
                        url = span.getURL();
                    }
                }
            }

            if (url != null) {
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                MarginLayoutParamsCompat.setMarginStart(layoutParams, spacingPixels);
                MarginLayoutParamsCompat.setMarginEnd(layoutParams, spacingPixels);
                layoutParams.topMargin = spacingPixels;

                // YouTube links get their own preview with this widget as delegate; any other URL
                // gets a generic link preview.
                if (StringHelper.isYouTubeUrl(url)) {
                    YouTubePreviewView youTubePreviewView = new YouTubePreviewView(getContext());
                    youTubePreviewView.setLayoutParams(layoutParams);
                    youTubePreviewView.setLink(url, this);

                    linkPreviewViewGroup.setVisibility(View.VISIBLE);
                    linkPreviewViewGroup.addView(youTubePreviewView);
                } else {
                    LinkPreviewView linkPreviewView = new LinkPreviewView(getContext());
                    linkPreviewView.setLayoutParams(layoutParams);
                    linkPreviewView.setLink(url);
                    linkPreviewViewGroup.setVisibility(View.VISIBLE);
                    linkPreviewViewGroup.addView(linkPreviewView);
                }
            }
        }
    }

    private void updateComments() {
        // Comments count as showable only when the array is non-empty and the host has not hidden
        // them. The write-comment row needs the host flag unset and a group that is not archived.
        boolean hasCommentsToShow = moment.comments != null && moment.comments.length > 0 && !isCommentsViewHidden;
        boolean canShowWriteComment = !isWriteCommentHidden && !isGroupArchived();

        // The whole comments section also requires userCanComment, so when commenting is off,
        // existing comments are hidden too.
        if ((hasCommentsToShow || canShowWriteComment) && userCanComment) {
            commentsParentViewGroup.setVisibility(VISIBLE);
        } else {
            commentsParentViewGroup.setVisibility(GONE);
        }

        // Comment views are rebuilt from scratch on each binding.
        commentsViewGroup.removeAllViews();
        if (hasCommentsToShow) {
            commentsViewGroup.setVisibility(VISIBLE);
            // Each comment gets the explicit group, or else the moment's posted-in group, or else
            // null.
            AppendedGroup commentGroup = null;
            if (group != null) {
                commentGroup = group.appendedGroup;
            } else if (moment.postedInAppendedGroup != null) {
                commentGroup = moment.postedInAppendedGroup;
            }

            for (Comment comment : moment.comments) {
                CommentView commentView = new CommentView(getContext());
                commentView.setComment(comment);
                commentView.setGroup(commentGroup);
                commentsViewGroup.addView(commentView);
            }
        } else {
            commentsViewGroup.setVisibility(GONE);
        }

        writeCommentAvatarView.setVisibility(canShowWriteComment ? VISIBLE : GONE);
        writeCommentTextView.setVisibility(canShowWriteComment ? VISIBLE : GONE);
    }

    /**
     * Shows the current user's avatar when a membership is available; otherwise only the rounded
     * border is set.
     */
    private void initWriteComment() {
        Membership membership = DataController.getInstance().getMeMembership();
        writeCommentAvatarView.setBorderRadiusRounded();
        if (membership != null) {
            writeCommentAvatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership.appendedMembership));
            writeCommentAvatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership.appendedMembership));
        }

        writeCommentTextView.setOnClickListener(v -> {
            // FragmentManager.findFragment throws IllegalStateException if this view is not inside
            // a fragment. The sheet is shown as a child of that fragment under the tag
            // "ADD_COMMENT".
            Fragment mainFragment = FragmentManager.findFragment(this);
            AppendedGroup appendedGroup = group != null ? group.appendedGroup : null;
            AddCommentBottomSheet
                    .newInstanceGroupsModule(moment.module_id, "moments", moment.get_id(), appendedGroup)
                    .show(mainFragment.getChildFragmentManager(), "ADD_COMMENT");
        });
    }

    public void setIsPinnedHidden(boolean hidden) {
        isPinnedHidden = hidden;
    }

    public void setIsWriteCommentHidden(boolean hidden) {
        isWriteCommentHidden = hidden;
    }

    public void setIsCommentsViewHidden(boolean hidden) {
        isCommentsViewHidden = hidden;
    }

    /**
     * Archived if either the moment's posted-in group or the explicit group is in the ARCHIVED
     * state.
     */
    private boolean isGroupArchived() {
        return (moment != null && moment.postedInAppendedGroup != null && moment.postedInAppendedGroup.state == DocumentState.ARCHIVED)
                || (group != null && group.appendedGroup != null && group.appendedGroup.state == DocumentState.ARCHIVED)
                ;
    }

    /**
     * Returns the fragment hosting this view, or null after logging when the view is not inside
     * one.
     */
    @Override
    public Fragment getFragment() {
        try {
            return FragmentManager.findFragment(this);
        } catch (IllegalStateException e) {
            Log.e("getFragment", Objects.requireNonNull(e.getMessage()));
            return null;
        }
    }
}
