/*
 * Rounded avatar for a donation that shows a placeholder glyph on a tint of the primary icon
 * colour, replaced by the donation's first image when it has one.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class DonationAvatarWidget extends WidgetAvatar {
    public DonationAvatarWidget(Context context) {
        this(context, null);
    }

    public DonationAvatarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        setPlaceholderText(R.string.fa_heart, true);
        setRoundedCornerRadius(getResources().getDimension(R.dimen.radius_large));
        setBackgroundColor(ColorHelper.applyAlpha(ColorHelper.getPrimaryIconColor(getContext()), 31));
        setPlaceholderTextColor(ColorHelper.getPrimaryIconColor(getContext()));
    }

    public void setWidgetAvatar(Donation donation) {
        // Clearing the image and restoring full opacity first stops a reused avatar from keeping a
        // previous donation's picture or dimming.
        setImageURI("");
        setAlpha(1f);

        if (donation.getImages() != null && donation.getImages().size() > 0) {
            setImageURI(ImageHelper.getLargeImageById(getContext(), donation.getImages().get(0).get_id()));
            // Only donations with an image are dimmed when closed, so a closed donation without
            // images keeps full opacity.
            if (donation.isClosed())
                setAlpha(0.2f);
        }
    }
}
