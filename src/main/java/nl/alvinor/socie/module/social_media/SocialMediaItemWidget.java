/*
 * Renders one social media post: platform badge, avatar, author, profile name with publish date,
 * message, first image, and retweet and favourite counts. setSocialMediaItem stores the post and
 * runs each updater in turn, each reading the stored item and showing or hiding its own view.
 * Tapping the card or the message opens a Twitter post in the installed Twitter app when present,
 * otherwise on the web; posts from other platforms ignore taps.
 */
package nl.alvinor.socie.module.social_media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.modules.media.Social;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.DateTime;

public final class SocialMediaItemWidget extends FrameLayout implements View.OnTouchListener {
    private final TextView platformIcon;
    private final TextView platformTextView;
    private final WidgetAvatar avatar;
    private final TextView userNameTextView;
    private final TextView profileNamePublishDateTextView;
    private final TextView messageTextView;
    private final SimpleDraweeView imageView;
    private final TextView retweetCountTextView;
    private final TextView favoriteCountTextView;

    /**
     * Null until setSocialMediaItem; the updaters and the click listener all dereference it.
     */
    private Social socialMediaItem;

    public SocialMediaItemWidget(Context context) {
        this(context, null);
    }

    public SocialMediaItemWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.social_media_item_widget, this);

        platformIcon = findViewById(R.id.platform_icon);
        platformTextView = findViewById(R.id.platform_text_view);
        avatar = findViewById(R.id.avatar);
        userNameTextView = findViewById(R.id.user_name_text_view);
        profileNamePublishDateTextView = findViewById(R.id.profile_name_publish_date_text_view);
        messageTextView = findViewById(R.id.message_text_view);
        imageView = findViewById(R.id.image_view);
        retweetCountTextView = findViewById(R.id.retweet_count_text_view);
        favoriteCountTextView = findViewById(R.id.favorite_count_text_view);

        setOnClickListener(new OnSocialMediaItemClickListener());
        // The message view gets its own listener instance, so a tap on the text opens the post
        // just as a tap on the rest of the card does.
        messageTextView.setOnClickListener(new OnSocialMediaItemClickListener());

        messageTextView.setOnTouchListener(this);

        avatar.setBorderRadiusRounded();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a press the touched view asks for focus; returning false lets the same event go on to
        // normal click and link handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.requestFocus();
        }
        return false;
    }

    public void setSocialMediaItem(Social socialMediaItem) {
        this.socialMediaItem = socialMediaItem;

        updateContents();
    }

    private void updateContents() {
        updatePlatform();
        updateAvatar();
        updateUserName();
        updateProfileNameAndPublishDate();
        updateMessage();
        updateImage();
        updateRetweetCount();
        updateFavoriteCount();
    }

    private void updatePlatform() {
        // Only the TWITTER platform, compared case-insensitively, shows the badge and label; any
        // other value, null included, hides both.
        if ("TWITTER".equalsIgnoreCase(socialMediaItem.getPlatform())) {
            platformIcon.setVisibility(VISIBLE);
            platformIcon.setText(getContext().getString(R.string.fa_twitter));

            platformTextView.setVisibility(VISIBLE);
            platformTextView.setText(getContext().getString(R.string.common_twitter));
        } else {
            platformIcon.setVisibility(GONE);
            platformTextView.setVisibility(GONE);
        }
    }

    private void updateAvatar() {
        String profileImageUrl = socialMediaItem.getAvatarUrl();
        avatar.setImageURI(profileImageUrl);
    }

    private void updateUserName() {
        String userName = socialMediaItem.getUserName();
        userNameTextView.setText(userName);
    }

    private void updateProfileNameAndPublishDate() {
        String profileName = socialMediaItem.getProfileName();
        String formattedPublishDate = null;

        if (socialMediaItem.getPublishDate() != null) {
            DateTime publishDate = new DateTime(socialMediaItem.getPublishDate());

            formattedPublishDate = DateHelper.formatDate(getContext(), publishDate);
        }

        // Four cases: name and date joined by the separator string, name alone, date alone, or
        // neither, which hides the view. An empty profile name still counts as present because
        // only null is checked; in the neither case the old text stays but is hidden.
        if (profileName == null && formattedPublishDate == null) {
            profileNamePublishDateTextView.setVisibility(GONE);
        } else {
            profileNamePublishDateTextView.setVisibility(VISIBLE);
        }

        if (profileName != null && formattedPublishDate != null) {
            // common_separate_dot is a format string that receives the name and the formatted date
            // as its two arguments.
            String profileNamePublishDate = getContext().getString(R.string.common_separate_dot, profileName, formattedPublishDate);
            profileNamePublishDateTextView.setText(profileNamePublishDate);
        } else if (profileName != null) {
            profileNamePublishDateTextView.setText(profileName);
        } else if (formattedPublishDate != null) {
            profileNamePublishDateTextView.setText(formattedPublishDate);
        }
    }

    private void updateMessage() {
        String message = socialMediaItem.getMessage();

        // Null and empty messages both hide the view.
        if (TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(VISIBLE);
            TextViewHelper.setLinkifiedText(messageTextView, message);
        }
    }

    private void updateImage() {
        List<String> images = socialMediaItem.getImages();
        if (images == null || images.isEmpty()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            // Only the first image is shown, however many the post has.
            String imageUrl = images.get(0);
            imageView.setImageURI(imageUrl);
        }
    }

    private void updateRetweetCount() {
        int retweetCount = socialMediaItem.getRetweetCount();
        // Counts are shown as plain digits, so zero shows as "0" rather than hiding.
        retweetCountTextView.setText(String.valueOf(retweetCount));
    }

    private void updateFavoriteCount() {
        int favoriteCount = socialMediaItem.getFavoriteCount();
        favoriteCountTextView.setText(String.valueOf(favoriteCount));
    }

    private class OnSocialMediaItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if ("TWITTER".equalsIgnoreCase(socialMediaItem.getPlatform())) {
                try {
                    // getPackageInfo throws NameNotFoundException when the Twitter app is missing,
                    // which sends control to the web fallback below.
                    getContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    // Deep link into the app's status screen, built from the author's user id and
                    // the post id.
                    Uri twitterUri = Uri.parse("twitter://status?user_id=" + socialMediaItem.getUserId() + "&status_id=" + socialMediaItem.getPostId());
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, twitterUri);
                    // The context belongs to a view and may not be an activity; starting an
                    // activity from a non-activity context requires a new task.
                    twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(twitterIntent);
                } catch (PackageManager.NameNotFoundException ex) {
                    // The web address uses the profile name rather than the user id: profile
                    // "news" with post id "123" gives the path news/status/123.
                    ActionHelper.openUrlExternal(getContext(), "https://twitter.com/" + socialMediaItem.getProfileName() + "/status/" + socialMediaItem.getPostId(), "SOCIAL_ITEM_OPENED");
                }
            }
        }
    }
}
