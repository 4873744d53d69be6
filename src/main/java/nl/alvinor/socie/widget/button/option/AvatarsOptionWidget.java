/*
 * Option row whose value area shows a horizontal row of member avatars. The avatar limit is set in
 * init, which the base class calls each time the view is attached to a window. setAvatars rebuilds
 * the row from a membership list.
 */
package nl.alvinor.socie.widget.button.option;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.HorizontalAvatarsWidget;
import nl.alvinor.socie.widget.avatar.MembershipAvatarWidget;

public class AvatarsOptionWidget extends BaseOptionWidget {
    private final HorizontalAvatarsWidget horizontalAvatarsWidget;

    public AvatarsOptionWidget(Context context) {
        this(context, null);
    }

    public AvatarsOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_avatars_option, this);

        horizontalAvatarsWidget = findViewById(R.id.horizontal_avatars_widget);
    }

    public void init() {
        super.init();

        // The limit of 3 is applied on every attach, not at construction.
        initHorizontalAvatarsWidget(horizontalAvatarsWidget);
    }

    /**
     * Takes the avatar widget as a parameter rather than reading the field, and sets its limit to
     * 3.
     */
    public void initHorizontalAvatarsWidget(HorizontalAvatarsWidget horizontalAvatarsWidget){
        horizontalAvatarsWidget.setLimit(3);
    }

    public void setAvatars(List<AppendedMembership> memberships) {
        // Clearing first makes each call replace the previous avatars; an empty list leaves the
        // row empty, and a null list throws.
        horizontalAvatarsWidget.clear();
        for (AppendedMembership membership : memberships) {
            horizontalAvatarsWidget.addWidgetAvatar(MembershipAvatarWidget.getInstance(getContext(), membership));
        }
        // Refreshed once, after all avatars have been added.
        horizontalAvatarsWidget.updateWidgets();
    }

    public HorizontalAvatarsWidget getHorizontalAvatarsWidget() {
        return horizontalAvatarsWidget;
    }
}
