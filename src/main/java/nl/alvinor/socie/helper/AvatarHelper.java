/*
 * Fills a WidgetAvatar either as a community logo or as a member avatar. The community overloads
 * all reduce to setCommunity with an id, an image map and colors. These come from a membership, a
 * search result, a Customization or the current community. setCommunity first resets the avatar to
 * a grey placeholder showing the fa_users text, then applies the primary color and the logo when
 * present. Missing data therefore still leaves a complete placeholder.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.model.customization.Customization;
import nl.alvinor.socie.model.login.CustomizationColors;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public final class AvatarHelper {

    /**
     * Placeholder text takes one third of the avatar's height.
     */
    private static final float COMMUNITY_AVATAR_SIZE_PERCENTAGE = (float) 1 / 3;

    private AvatarHelper() {
    }

    public static void setUserMembership(WidgetAvatar avatarView, UserMemberships userMembership) {
        // The community id comes from the membership, so without a community or customization
        // nothing is drawn.
        if (userMembership == null || userMembership.community == null || userMembership.customization == null) {
            return;
        }

        setCustomization(avatarView, userMembership.community._id, userMembership.customization);
    }

    public static void setCommunity(WidgetAvatar avatar, CommunitySearch community) {
        // Unlike the other overloads this one has no null check, so community must be non-null.
        setCustomization(avatar, community.getCustomization());
    }

    public static void setCustomization(WidgetAvatar avatar, Customization customization) {
        if (customization != null) {
            setCommunity(avatar, customization.getCommunity_id(), customization.getImages(), customization.getColors());
        }
    }

    public static void setCustomization(WidgetAvatar avatar, String community_id, UserMemberships.MembershipsAvailableCustomization customization) {
        if (customization != null) {
            setCommunity(avatar, community_id, customization.images, customization.colors);
        }
    }

    public static void setCurrentCommunity(WidgetAvatar avatar) {
        Customization customization = DataController.getInstance().getCustomization();
        setCustomization(avatar, customization);
    }

    public static void setCommunity(@NonNull WidgetAvatar avatar, String communityId, Map<String, Map<String, String>> images, CustomizationColors colors) {
        Context context = avatar.getContext();

        float textSizeLarge = context.getResources().getDimension(R.dimen.text_size_headline);
        int placeholderColor = ContextCompat.getColor(context, R.color.btnSecondaryGray);
        int placeholderTextColor = ContextCompat.getColor(context, R.color.txtSecondary);

        // Defaults are set before any customization so that values from an earlier binding of the
        // same view do not carry over.
        avatar.setBackgroundColor(placeholderColor);
        avatar.setImageURI((Uri) null);
        avatar.setPlaceholderText(R.string.fa_users, true);
        avatar.setPlaceholderTextColor(placeholderTextColor);
        avatar.setPlaceholderTextSize(textSizeLarge);
        avatar.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        avatar.setBorderRadiusPercentage(WidgetAvatar.COMMUNITY_BORDER_RADIUS_PERCENTAGE);

        // Height is known only after layout, so the size is set in a posted runnable. A 150 px
        // tall avatar gets 50 px text.
        avatar.post(() -> avatar.setPlaceholderTextSize(avatar.getHeight() * COMMUNITY_AVATAR_SIZE_PERCENTAGE));

        if (colors != null && colors.primary != null) {
            String primaryColor = colors.primary;
            if (!TextUtils.isEmpty(primaryColor)) {
                // The string must be a color that Color.parseColor accepts, such as "#1E88E5".
                int color = Color.parseColor(primaryColor);
                avatar.setBackgroundColor(color);

                // Uses white text on dark backgrounds and black on light ones, with alpha 148 of
                // 255 applied.
                @ColorInt int overlayColor = ColorHelper.isDarkColor(color)
                        ? ContextCompat.getColor(context, android.R.color.white)
                        : ContextCompat.getColor(context, android.R.color.black);

                avatar.setPlaceholderTextColor(ColorHelper.applyAlpha(overlayColor, 148));
            }
        }

        String imageId;
        // The logo id is read from the "_id" entry of the "logo_SQR500" image. Without it the
        // placeholder stays.
        if (images != null && images.containsKey("logo_SQR500")) {
            imageId = images.get("logo_SQR500").get("_id");

            if (imageId != null) {
                String avatarUrl = ImageHelper.getCommunityLargeImageById(context, communityId, imageId);

                if (!TextUtils.isEmpty(avatarUrl)) {
                    avatar.setImageURI(avatarUrl);
                }
            }
        }
    }

    public static void setMembership(@NonNull WidgetAvatar avatar, AppendedMembership membership) {
        setMembership(avatar, membership, null);
    }

    public static void setMembership(@NonNull WidgetAvatar avatar, AppendedMembership membership, Runnable onCompleteRunnable) {
        // Member avatars are round and use letters from MembershipHelper as placeholder text.
        // onCompleteRunnable may be null.
        avatar.setBorderRadiusRounded();
        avatar.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatar.setImageURI(MembershipHelper.getAvatarUrl(avatar.getContext(), membership));
        avatar.setOnCompleteRunnable(onCompleteRunnable);
    }
}
