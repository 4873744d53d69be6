/*
 * Builds a branded frame for sharing by inflating share_view, showing the current community's logo
 * and name from DataController, and holding a snapshot of another view in an ImageView.
 * setContentView draws the given view into a bitmap once. The caller must therefore measure that
 * view first, and later changes to it do not appear in the frame.
 */
package nl.alvinor.socie.module.allunited.courts.reservation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class ShareView extends FrameLayout {

    private static final float COMMUNITY_AVATAR_VIEW_SIZE_DP = 48f;

    private final ImageView shareImageView;

    public ShareView(@NonNull Context context) {
        this(context, null);
    }

    public ShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.share_view, this);

        final String communityId = DataController.getInstance().getCommunity().get_id();
        final Bitmap communityImageBitmap = new FileHelper(getContext(), communityId)
                .getBitmap("logo_SQR500");

        // Stays 0 when no cached logo bitmap is found.
        int cornerRadius = 0;

        // For example, a logo 200 px wide gets a radius of 50.
        if (communityImageBitmap != null) {
            // Corner radius is a quarter of the bitmap width.
            cornerRadius = Math.round(communityImageBitmap.getWidth() * 0.25f);
        }

        final WidgetAvatar communityAvatarView = findViewById(R.id.community_avatar_view);
        AvatarHelper.setCurrentCommunity(communityAvatarView);
        communityAvatarView.setBorderRadius(12f);
        communityAvatarView.setImageBitmap(ImageHelper.addRoundedCorners(communityImageBitmap, cornerRadius));
        communityAvatarView.setVisibility(View.VISIBLE);

        final TextView communityNameTextView = findViewById(R.id.community_name_text_view);
        communityNameTextView.setText(DataController.getInstance().getCommunity().getName());

        shareImageView = findViewById(R.id.share_image_view);
    }

    public void setContentView(final View view) {
        // The bitmap is sized from the view's measured width and height, so the view must already
        // be measured; a zero size makes createBitmap throw IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas bitmapCanvas = new Canvas(bitmap);
        view.draw(bitmapCanvas);

        shareImageView.setImageBitmap(bitmap);
    }
}
