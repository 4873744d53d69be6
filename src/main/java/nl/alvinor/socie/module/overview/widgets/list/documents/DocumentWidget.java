/*
 * Row view for one document, showing its title, a thumbnail or a file-icon placeholder, and a
 * summary line. The summary line holds the file count plus, when commenting is allowed, the
 * comment and like counts, and a tap opens the document screen. setDocument fills every part at
 * once from the stored document. setWidget and setCanComment only change the comment flag, so they
 * must come before setDocument to affect the summary line.
 */
package nl.alvinor.socie.module.overview.widgets.list.documents;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.model.modules.overview.DocumentsWidgetResponse;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class DocumentWidget extends FrameLayout {
    private final WidgetAvatar imageView;

    private final TextView titleTextView;

    private final TextView fileCountCommentLikeTextView;

    private Document document;

    /**
     * Read only when the summary line is built, so changing it does not redraw anything by itself.
     */
    private boolean canComment;

    public DocumentWidget(Context context) {
        this(context, null);
    }

    public DocumentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.document_widget, this);

        imageView = findViewById(R.id.image_view);
        titleTextView = findViewById(R.id.title_text_view);
        fileCountCommentLikeTextView = findViewById(R.id.file_count_comment_like_text_view);

        setupImagePlaceholder();
        setupOnClickListener();
    }

    /**
     * The placeholder is an icon string from resources drawn in the primary icon color, on a
     * background of that color passed through ColorHelper.applyAlpha.
     */
    private void setupImagePlaceholder() {
        String documentLines = getResources().getString(R.string.fa_file_alt);

        imageView.setPlaceholderText(documentLines, true);

        @ColorInt int placeholderColor = ColorHelper.getPrimaryIconColor(getContext());
        imageView.setPlaceholderTextColor(placeholderColor);
        imageView.setBackgroundColor(ColorHelper.applyAlpha(placeholderColor, 31));
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three ids come from the document set last, so a tap before setDocument has
                // nothing to read.
                Bundle bundle = new Bundle();
                bundle.putString("module_id", document.module_id);
                bundle.putString("page_id", document.getPage_id());
                bundle.putString("document_id", document.get_id());
                NavigationHelper.navigate(getContext(), R.id.document_fragment, bundle);
            }
        });
    }

    public void setWidget(DocumentsWidgetResponse widget) {
        this.canComment = widget.canComment;
    }

    public void setDocument(Document document) {
        this.document = document;

        updateContents();
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    private void updateContents() {
        updateTitle();
        updateImage();
        updateFileCountCommentCountAndLikeCount();
    }

    private void updateTitle() {
        String title = document.getTitle();
        titleTextView.setText(title);
    }

    private void updateImage() {
        String remoteImageUrl = document.imageUrl;
        // If the document has images, the thumbnail of the first one replaces imageUrl. With a
        // null or empty image list, imageUrl is shown as it is.
        String localImageUrl = document.getImages() != null && !document.getImages().isEmpty() ? ImageHelper.getThumbImageById(getContext(), document.getImages().get(0).get_id()) : remoteImageUrl;
        imageView.setImageURI(localImageUrl);
    }

    private void updateFileCountCommentCountAndLikeCount() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Files
        int fileCount = document.getFiles() != null ? document.getFiles().size() : 0;
        String fileCountString;
        // For example, 1 file gives the single-file string, 0 gives no text, and 4 gives the
        // many-files string filled with "4".
        if (fileCount == 1) {
            fileCountString = getContext().getString(R.string.documents_files_single);
        } else if (fileCount == 0) {
            fileCountString = "";
        } else {
            fileCountString = getContext().getString(R.string.documents_files_many, String.valueOf(fileCount));
        }
        spannableStringBuilder.append(fileCountString);

        // Comments and likes
        if (canComment && !SocieAuthHandler.isMeMembershipGuest()) {
            // The " ·" separator is added only when file text came first, so with no files the
            // line starts straight with the comment part.
            if (spannableStringBuilder.length() > 0) {
                spannableStringBuilder.append(" \u00b7");
            }

            // TypefaceSpan(Typeface) needs API 28 (P), so only there are the comment and smile
            // icons drawn in the regular icon font with their counts. Older versions show a text
            // comment count and no likes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface typefaceRegular = getContext().getResources().getFont(R.font.fontawesome_regular);

                // Comment
                spannableStringBuilder.append(" " + getResources().getString(R.string.fa_comment), new TypefaceSpan(typefaceRegular), 0);
                // For example, 3 comments and 5 likes append the comment icon and " 3", then the
                // smile icon and " 5".
                spannableStringBuilder.append(" ").append(String.valueOf(document.commentCount));

                // Like
                spannableStringBuilder.append(" " + getResources().getString(R.string.fa_smile_o), new TypefaceSpan(typefaceRegular), 0);
                spannableStringBuilder.append(" ").append(String.valueOf(document.likeCount));
            } else {
                String commentCount;
                // Exactly 1 uses the single string; any other count, 0 included, fills the
                // many-comments string with the number.
                if (document.commentCount == 1) {
                    commentCount = getResources().getString(R.string.common_comment_single);
                } else {
                    commentCount = getResources().getString(R.string.common_comments_many, String.valueOf(document.commentCount));
                }
                spannableStringBuilder.append(" ").append(commentCount);
            }
        }

        // For example, 0 files and no commenting leave the builder empty, so the line is hidden
        // with GONE instead of showing blank space.
        if (spannableStringBuilder.length() > 0) {
            fileCountCommentLikeTextView.setVisibility(VISIBLE);
            fileCountCommentLikeTextView.setText(spannableStringBuilder);
        } else {
            fileCountCommentLikeTextView.setVisibility(GONE);
        }
    }
}
