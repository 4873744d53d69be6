/*
 * Lays out the same overlapping row as its parent, but adds avatars from last to first, so the
 * first avatar is drawn above the rest. The limit and the "+" badge are ignored here: every queued
 * avatar is shown.
 */
package nl.alvinor.socie.widget.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class HorizontalAvatarsWidgetReversed extends HorizontalAvatarsWidget {

    public HorizontalAvatarsWidgetReversed(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createAndPlaceWidgets(final RelativeLayout container, final ArrayList<WidgetAvatar> widgets) {
        container.removeAllViewsInLayout();

        // Adding in reverse makes index 0 the topmost child, while each margin still follows the
        // avatar's own index, so the row order on screen is unchanged.
        for(int i = widgets.size() - 1; i >= 0; --i) {
            final WidgetAvatar widgetAvatar = widgets.get(i);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    this.getAvatarWidth(),
                    this.getAvatarWidth()
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.setMarginStart(this.getAvatarMargin(i));
            widgetAvatar.setLayoutParams(params);

            container.addView(widgetAvatar);
            // Runs only when the list is not empty, so an empty row keeps its current visibility.
            this.setVisibility(VISIBLE);
        }
    }
}
