/*
 * Styles the shared avatar widget as a charge icon: the R.string.fa_arrow_up placeholder glyph in
 * blue on a light blue circle drawable, with no border.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class ChargeAvatar extends WidgetAvatar {
    public ChargeAvatar(Context context) {
        super(context);
        initAvatar();
    }

    public ChargeAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAvatar();
    }

    private void initAvatar(){
        setPlaceholderText(R.string.fa_arrow_up, true);
        setPlaceholderTextColor(getResources().getColor(R.color.txtBlue));
        // The transparent colour and zero-width border let the circle drawable set next show
        // through.
        setBackgroundColor(getResources().getColor(R.color.transparent));
        setBorderColor(R.color.transparent, 0);
        setBackground(getResources().getDrawable(R.drawable.circle_light_blue));
    }
}
