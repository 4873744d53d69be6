package nl.alvinor.socie.module.groups.overview_widgets;

import android.view.View;

/**
 * An action tile shown after the groups in the primary groups widget: an icon glyph, a text and
 * its click action.
 */
public class PrimaryGroupsButton {

    /**
     * Plain data holder. The widget reads these three fields when it builds the tile.
     */
    public String icon;
    public String text;
    public View.OnClickListener onClickListener;
}
