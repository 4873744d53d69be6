/*
 * Shows a message with a title, a linkified selectable body and a Font Awesome icon. The icon
 * colour comes from the response or defaults to blue, and the icon background is filled with that
 * same colour at low alpha. Each call to setWidget sets icon, colours and texts again.
 */
package nl.alvinor.socie.module.overview.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.modules.overview.MessageWidgetResponse;
import nl.alvinor.socie.widget.text.IconTextView;

public class MessageWidget extends FrameLayout {

    private final IconTextView iconTextView;

    public MessageWidget(Context context) {
        this(context, null);
    }

    public MessageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflate(context, R.layout.message_widget, this);
        this.iconTextView = this.findViewById(R.id.icon_text_view);
        // This default background is replaced in updateIconBackgroundColor only when it is a
        // GradientDrawable.
        this.iconTextView.setIconBackgroundResource(R.drawable.btn_primary_red_alpha_12_oval);
        this.iconTextView.setDescriptionTextIsSelectable(true);
    }

    public void setWidget(MessageWidgetResponse widget) {
        // Used when the response gives no icon.
        String icon = "FAS_f05a";
        if (widget.iconFa != null) {
            icon = widget.iconFa;
        }
        TextView iconView = this.iconTextView.findViewById(R.id.icon_view);
        FontAwesomeHelper.getInstance(this.getContext()).setIconFa(iconView, icon);

        int iconTextColor;
        if (widget.color != null) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for anything it cannot parse.
            iconTextColor = Color.parseColor(widget.color);
        } else {
            iconTextColor = this.getResources().getColor(R.color.txtBlue);
        }
        this.iconTextView.setIconTextColor(iconTextColor);
        this.updateIconBackgroundColor(iconTextColor);

        this.iconTextView.setTitleText(widget.title);
        this.iconTextView.setLinkifiedDescriptionText(widget.body);
    }

    private void updateIconBackgroundColor(int iconTextColor) {
        // mutate keeps this recolouring from reaching other views sharing the drawable; the fill
        // is the icon colour with alpha 31 applied through ColorHelper.
        Drawable background = this.iconTextView.getIconBackground().mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(ColorHelper.applyAlpha(iconTextColor, 31));
        }
    }
}
