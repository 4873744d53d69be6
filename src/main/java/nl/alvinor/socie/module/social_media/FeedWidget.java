/*
 * Draws one feed link as a platform icon plus the feed name and, on tap, opens the feed's URL
 * outside the app with an analytics action. setFeed stores the feed and redraws; the click
 * listener, registered in the constructor, reads that same field when tapped, so setFeed has to
 * run before the row can be tapped.
 */
package nl.alvinor.socie.module.social_media;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.model.images_files.Feed;

public class FeedWidget extends FrameLayout {
    private final TextView iconTextView;
    private final TextView nameText;
    
    private Feed feed;

    public FeedWidget(Context context) {
        this(context, null);
    }

    public FeedWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.feed_widget, this);

        iconTextView = findViewById(R.id.icon_text_view);
        nameText = findViewById(R.id.name_text);

        setupOnClickListener();
    }

    private void setupOnClickListener(){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = feed.getUrl();
                // A FACEBOOK_MEDIA URL ending in "page" becomes "page/photos", one ending in
                // "page/" just gets "photos" added, and one already ending in "/photos" is left
                // alone.
                if (feed.getType().equalsIgnoreCase("FACEBOOK_MEDIA") && !url.endsWith("/photos")) {
                    if (url.endsWith("/")) {
                        url += "photos";
                    } else {
                        url += "/photos";
                    }
                }

                // Media feeds and all other feed types are logged under different action names,
                // each with the feed id attached.
                String actionName = "FACEBOOK_MEDIA".equalsIgnoreCase(feed.getType()) ? "MEDIA_FEED_OPENED" : "SOCIAL_FEED_OPENED";
                ActionHelper.openUrlExternal(getContext(), url, actionName, "feed_id", feed.get_id());
            }
        });
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
        updateContents();
    }

    private void updateContents(){
        String feedName = feed.getName();
        nameText.setText(feedName);

        String feedPlatformIcon;
        Typeface feedIconTypeFace;

        // Each glyph string must be paired with its font: brand icons use the brands font, the
        // link icon the solid font. Any type not listed, null included, falls through to the
        // Facebook icon.
        if ("INSTAGRAM".equalsIgnoreCase(feed.getType())) {
            feedPlatformIcon = getContext().getString(R.string.fa_instagram);
            feedIconTypeFace = ResourcesCompat.getFont(getContext(), R.font.fontawesome_brands);
        } else if ("URL".equalsIgnoreCase(feed.getType())) {
            feedPlatformIcon = getContext().getString(R.string.fa_link);
            feedIconTypeFace = ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid);
        } else if ("TWITTER".equalsIgnoreCase(feed.getType())){
            feedPlatformIcon = getContext().getString(R.string.fa_square_x_witter);
            feedIconTypeFace = ResourcesCompat.getFont(getContext(), R.font.fontawesome_brands);
        } else {
            feedPlatformIcon = getContext().getString(R.string.fa_facebook);
            feedIconTypeFace = ResourcesCompat.getFont(getContext(), R.font.fontawesome_brands);
        }

        iconTextView.setText(feedPlatformIcon);
        iconTextView.setTypeface(feedIconTypeFace);
    }

}
