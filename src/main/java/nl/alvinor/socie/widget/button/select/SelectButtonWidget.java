/*
 * Dropdown-style button with a label and an arrow icon. The text setters that take an expanded
 * flag also rotate the arrow to show whether the list is open.
 */
package nl.alvinor.socie.widget.button.select;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class SelectButtonWidget extends FrameLayout {

    private final TextView categoryText;
    private final TextView categoryDropdownIcon;

    public SelectButtonWidget(Context context) {
        this(context, null);
    }

    public SelectButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.button_select_category, this);

        categoryText = findViewById(R.id.category_text);
        categoryDropdownIcon = findViewById(R.id.category_dropdown_icon);
    }

    /**
     * One color is applied to both the label and the arrow.
     */
    public void setColor(int color) {
        categoryText.setTextColor(color);
        categoryDropdownIcon.setTextColor(color);
    }

    public void setText(int resId, boolean expanded) {
        setText(resId);
        setCategoryDropdownIconState(expanded);
    }

    public void setText(String text, boolean expanded) {
        setText(text);
        setCategoryDropdownIconState(expanded);
    }

    public void setText(String text) {
        categoryText.setText(text);
    }

    public void setText(int textId) {
        categoryText.setText(textId);
    }

    /**
     * Rotation targets are absolute, -180° when expanded and 0° when collapsed, so repeated calls
     * with the same state leave the arrow still. Each turn takes 200 ms.
     */
    public void setCategoryDropdownIconState(boolean expanded) {
        if (expanded) {
            categoryDropdownIcon.animate().rotation(-180f).setDuration(200);
        } else {
            categoryDropdownIcon.animate().rotation(0f).setDuration(200);
        }
    }
}
