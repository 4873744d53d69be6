/*
 * Plain holder describing an icon cell: an icon string, an optional WidgetAvatar, and an optional
 * background drawable.
 */
package nl.alvinor.socie.model.base;

import android.graphics.drawable.Drawable;

import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class IconViewGroupItem {
    public String icon;
    public boolean hasBackground;
    public WidgetAvatar widgetAvatar;
    public Drawable background;

    public IconViewGroupItem(String icon, WidgetAvatar widgetAvatar, boolean hasBackground, Drawable background) {
        this.icon = icon;
        this.widgetAvatar = widgetAvatar;
        this.hasBackground = hasBackground;
        this.background = background;
    }

    /**
     * Leaves widgetAvatar and background null and hasBackground false.
     */
    public IconViewGroupItem(String icon) {
        this.icon = icon;
    }

    public IconViewGroupItem() {
    }
}
