/*
 * Selectable row for choosing a group while creating an album. It wraps a WidgetGroup beside a
 * check icon. The child group view is made non-clickable and all touches are intercepted, so a tap
 * anywhere toggles this row. The checked state lives only in the icon's text, with a check glyph
 * when on and empty when off.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.members.WidgetGroup;

public final class NewAlbumGroupWidget extends FrameLayout {

    /**
     * Stays null when built through the context-only or attribute constructors; only the group
     * constructor sets it and attaches the toggle listener.
     */
    private AppendedGroup group;
    private final WidgetGroup groupWidget;
    private final TextView checkIcon;

    public NewAlbumGroupWidget(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public NewAlbumGroupWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.select_group_view, this);

        groupWidget = this.findViewById(R.id.group_view);
        // Clearing the child's listener and clickability keeps the group view from consuming taps
        // meant for this row.
        groupWidget.setOnClickListener(null);
        groupWidget.setClickable(false);

        checkIcon = this.findViewById(R.id.check_icon_text_view);

        // Every instance starts unchecked, which also sets the unchecked border background.
        setChecked(false);
    }

    public NewAlbumGroupWidget(@NonNull Context context, @NonNull AppendedGroup group) {
        this(context);

        this.group = group;

        groupWidget.setGroup(group);

        setOnClickListener(new ThisClickListener());
    }

    public AppendedGroup getGroup() {
        return group;
    }

    public boolean isChecked() {
        // No boolean field exists; the icon text is the state. setChecked(false) sets null text,
        // whose length reads as zero here.
        return checkIcon.getText().length() > 0;
    }

    /**
     * The background drawable and the text change together, so isChecked stays consistent with
     * what is drawn.
     */
    public void setChecked(final boolean on) {
        if (on) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_blue_radius12);
            checkIcon.setBackground(drawable);

            String checkString = getContext().getString(R.string.fa_check);
            checkIcon.setText(checkString);
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_border_image_view_radius12);
            checkIcon.setBackground(drawable);

            checkIcon.setText(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keep touches away from the child views so this widget handles the click.
        return true;
    }

    private class ThisClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Flips the state by reading the current icon text, so each tap alternates between
            // checked and unchecked.
            setChecked(!isChecked());
        }
    }
}
