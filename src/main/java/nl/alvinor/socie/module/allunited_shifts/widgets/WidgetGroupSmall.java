/*
 * Wraps a group avatar in a compact frame. The constructor inflates the layout, finds the avatar
 * and shrinks its placeholder text, and every later content update is handed straight to that
 * avatar.
 */
package nl.alvinor.socie.module.allunited_shifts.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.donations.interfaces.Updatable;
import nl.alvinor.socie.widget.avatar.GroupAvatarWidget;

public class WidgetGroupSmall extends FrameLayout implements Updatable<AppendedGroup> {

    private final GroupAvatarWidget groupAvatarWidget;

    public WidgetGroupSmall(@NonNull Context context) {
        this(context, null);
    }

    public WidgetGroupSmall(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_group_small, this);

        groupAvatarWidget = findViewById(R.id.widget_avatar);

        // The placeholder size is set in pixels from the txt_sub_xs dimension once, at
        // construction; updateContent does not reset it.
        groupAvatarWidget.setPlaceholderTextSize(getResources().getDimensionPixelSize(R.dimen.txt_sub_xs));
    }

    @Override
    public void updateContent(AppendedGroup appendedGroup) {
        groupAvatarWidget.updateContent(appendedGroup);
    }
}
