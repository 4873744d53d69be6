/*
 * Renders one bottom-sheet action row as an icon glyph and a label, filled from a
 * BottomSheetOption model.
 */
package nl.alvinor.socie.widget.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.base.BottomSheetOption;

public class WidgetBottomSheetOption extends FrameLayout {

    private final TextView iconText;
    private final TextView labelText;

    public WidgetBottomSheetOption(@NonNull Context context) {
        this(context, null);
    }

    public WidgetBottomSheetOption(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.widget_bottom_sheet_option, this);

        this.iconText = findViewById(R.id.icon_text);
        this.labelText = findViewById(R.id.label_text);
    }

    /**
     * The icon and label text are always set. Font, colors and background override the layout
     * defaults only when the model supplies them: a null font or a zero color or resource id keeps
     * the default. The model's click listener goes on the whole row, so a tap anywhere on it
     * triggers the listener.
     */
    public void setBottomSheetOption(BottomSheetOption bottomSheetOption) {
        this.iconText.setText(bottomSheetOption.getIcon());
        if (bottomSheetOption.getIconFont() != null)
            this.iconText.setTypeface(bottomSheetOption.getIconFont());

        int iconTextColor = bottomSheetOption.getIconTextColor();
        if (iconTextColor != 0)
            this.iconText.setTextColor(iconTextColor);

        int iconBackgroundResource = bottomSheetOption.getIconBackgroundResource();
        if (iconBackgroundResource != 0)
            this.iconText.setBackgroundResource(iconBackgroundResource);


        this.labelText.setText(bottomSheetOption.getLabel());

        int labelTextColor = bottomSheetOption.getLabelTextColor();
        if (labelTextColor != 0)
            this.labelText.setTextColor(labelTextColor);

        this.setOnClickListener(bottomSheetOption.getOnClickListener());
    }

    /**
     * Only the label turns white; the icon keeps the color set by the model or the layout.
     */
    public void enableDarkTheme() {
        int color = this.getResources().getColor(R.color.white);
        this.labelText.setTextColor(color);
    }
}
