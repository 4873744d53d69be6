/*
 * Holds the display values and click listener of one option in plain mutable fields with no
 * checks, and each getter returns what was last set. Fields nobody sets keep Java defaults: null
 * for icon, font, label and listener, 0 for the colours and background resource.
 */
package nl.alvinor.socie.model.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

/**
 * One row of a bottom sheet menu: an icon glyph, a label and the click action. A colour or
 * background resource of 0 means the row keeps its layout default.
 */
public class BottomSheetOption {

    private String icon;
    private Typeface iconFont;
    private int iconTextColor;
    private int iconBackgroundResource;
    private String label;
    private int labelTextColor;
    /**
     * Stays null until setOnClickListener is called.
     */
    private View.OnClickListener onClickListener;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Looks the string resource up once with Context.getString, so icon holds the resolved text;
     * both overloads write the same field, and the later call wins.
     */
    public void setIcon(Context context, int stringRes) {
        this.icon = context.getString(stringRes);
    }

    public Typeface getIconFont() {
        return iconFont;
    }

    public void setIconFont(Typeface iconFont) {
        this.iconFont = iconFont;
    }

    public int getIconTextColor() {
        return iconTextColor;
    }

    public void setIconTextColor(int iconTextColor) {
        this.iconTextColor = iconTextColor;
    }

    public int getIconBackgroundResource() {
        return iconBackgroundResource;
    }

    public void setIconBackgroundResource(int iconBackgroundResource) {
        this.iconBackgroundResource = iconBackgroundResource;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Like the icon overload, the label text is resolved now, not when the row is drawn.
     */
    public void setLabel(Context context, int stringRes) {
        this.label = context.getString(stringRes);
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
