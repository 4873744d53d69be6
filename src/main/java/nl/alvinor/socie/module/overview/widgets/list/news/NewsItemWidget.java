/*
 * Renders one news article as a card: a pin marker, the title, a thumbnail with a newspaper-icon
 * placeholder, and a meta line joining the publish date with comment and like counts. Callers set
 * the display flags through setWidget or the separate setters, may call setPageArticles and
 * setSingleItem, then call setArticle. setArticle stores the article and redraws every part at
 * once, so flags changed afterwards take effect only at the next setArticle. A tap opens the
 * article screen with the module, page and news ids, the single-item flag and the page articles.
 */
package nl.alvinor.socie.module.overview.widgets.list.news;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.Serializable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.overview.NewsWidgetResponse;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class NewsItemWidget extends FrameLayout {

    private final TextView pinnedIcon;
    private final TextView titleTextView;
    private final WidgetAvatar imageView;
    private final TextView publishDateCommentLikeTextView;
    private News article;
    /**
     * Defaults to true, so a card whose caller never calls setSingleItem opens as a single item.
     */
    private boolean isSingleItem = true;
    private boolean isPublishDateHidden;
    private boolean canComment;
    /**
     * Passed on unchanged to the article screen; it stays null unless setPageArticles is called.
     */
    private Serializable pageArticles;

    public NewsItemWidget(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.news_item_widget, this);

        pinnedIcon = findViewById(R.id.pinned_icon);
        titleTextView = findViewById(R.id.title_text_view);
        imageView = findViewById(R.id.image_view);
        publishDateCommentLikeTextView = findViewById(R.id.publish_date_comment_like_text_view);

        setupImagePlaceholder();
        setupOnClickListener();
    }

    public void setSingleItem(boolean singleItem) {
        this.isSingleItem = singleItem;
    }

    private void setupImagePlaceholder() {
        String newspaperIcon = getResources().getString(R.string.fa_newspaper);
        imageView.setPlaceholderText(newspaperIcon, true);
        int iconColor = ColorHelper.getPrimaryIconColor(getContext());
        imageView.setPlaceholderTextColor(iconColor);
        // The background uses the same icon colour with alpha 31 applied, keeping the placeholder
        // text and its background in one hue.
        imageView.setBackgroundColor(ColorHelper.applyAlpha(iconColor, 31));
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Requires setArticle to have been called, since the ids are read from the stored
                // article at tap time.
                args.putString("module_id", article.getModule_id());
                args.putString("page_id", article.getPage_id());
                args.putString("news_id", article.get_id());
                args.putBoolean("singleItem", isSingleItem);
                args.putSerializable("page_articles", pageArticles);

                NavigationHelper.navigate(getContext(), R.id.article_fragment, args);
            }
        });
    }

    public void setWidget(NewsWidgetResponse widget) {
        // Copies only the two flags; the response object itself is not kept.
        this.isPublishDateHidden = widget.isPublishDateHidden;
        this.canComment = widget.canComment;
    }

    public void setPublishDateHidden(boolean publishDateHidden) {
        this.isPublishDateHidden = publishDateHidden;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setArticle(News news) {
        this.article = news;
        updateContents();
    }

    public void setPageArticles(Serializable pageArticles) {
        this.pageArticles = pageArticles;
    }

    private void updateContents() {
        updatePinnedIcon();
        updateTitle();
        updateImage();
        updatePublishDateCommentCountAndLikeCount();
    }

    private void updatePinnedIcon() {
        if (article.isPinned()) {
            pinnedIcon.setVisibility(VISIBLE);
        } else {
            pinnedIcon.setVisibility(GONE);
        }
    }

    private void updateTitle() {
        String title = article.getTitle();
        titleTextView.setText(title);
    }

    private void updateImage() {
        String thumbImage = article.getImageUrl();
        // A first entry in the images list overrides the plain image URL, and its id is used to
        // get a thumbnail. With no images, the URL is used as given.
        if (article.getImages() != null && !article.getImages().isEmpty()) {
            thumbImage = ImageHelper.getThumbImageById(getContext(), article.getImages().get(0).get_id());
        }
        imageView.setImageURI(thumbImage);
    }

    private void updatePublishDateCommentCountAndLikeCount() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        StringBuilder contentDescriptionBuilder = new StringBuilder();

        // Each part is added only when it should show: the date when it is not hidden and is
        // present, then the counts when comments are allowed and the member is not a guest.
        if (!isPublishDateHidden && article.getPublishDateTime() != null) {
            String date = DateHelper.formatDate(getContext(), article.getPublishDateTime());
            spannableStringBuilder.append(date);
            contentDescriptionBuilder.append(date);
        }

        if (canComment && !SocieAuthHandler.isMeMembershipGuest()) {
            // The separator goes in only after a date, so a line with counts alone starts with the
            // comment icon.
            if (spannableStringBuilder.length() > 0) {
                spannableStringBuilder.append(" \u00b7 ");
            }

            // The TypefaceSpan constructor that takes a Typeface needs API 28. Older devices
            // therefore get a plain comment-count phrase, with no like count in the visible text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface typeface = getContext().getResources().getFont(R.font.fontawesome_regular);
                spannableStringBuilder.append(getResources().getString(R.string.fa_comment), new TypefaceSpan(typeface), 0);
                spannableStringBuilder.append(" ").append(String.valueOf(article.commentCount));
                // With 3 comments and 1 like after a date, the line reads: the date, a dot
                // separator, the comment icon, 3, the smile icon, 1. Only the icons use the icon
                // font.
                spannableStringBuilder.append(" " + getResources().getString(R.string.fa_smile_o), new TypefaceSpan(typeface), 0);
                spannableStringBuilder.append(" ").append(String.valueOf(article.likeCount));
            } else {
                spannableStringBuilder.append(article.commentCount == 1 ? getResources().getString(R.string.common_comment_single) : getResources().getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
            }

            // The content description always spells the counts out in words, whatever the API
            // level, and each piece starts with a space. For example, 3 comments and 1 like give
            // the many-comments phrase with 3 followed by the single-emoji phrase.
            if (article.commentCount == 1) {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_comment_single));
            } else {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
            }

            if (article.likeCount == 1) {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_emoji_single));
            } else {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_emoji_many, String.valueOf(article.likeCount)));
            }
        }

        // An empty line hides the view and clears its description, so a reused card does not keep
        // the previous article's text for accessibility.
        if (spannableStringBuilder.length() > 0) {
            publishDateCommentLikeTextView.setVisibility(VISIBLE);
            publishDateCommentLikeTextView.setText(spannableStringBuilder);
            publishDateCommentLikeTextView.setContentDescription(contentDescriptionBuilder);
        } else {
            publishDateCommentLikeTextView.setVisibility(GONE);
            publishDateCommentLikeTextView.setContentDescription(null);
        }
    }
}
