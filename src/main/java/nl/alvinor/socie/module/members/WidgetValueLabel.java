/*
 * A row for one selectable option. setValueLabel shows the option's label and keeps the option for
 * getValueLabel. setChecked toggles the check mark independently of the stored option.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.model.nested.ValueLabel;

/**
 * Choice row showing an option's label, with a check mark while it is the chosen one.
 */
public class WidgetValueLabel extends FrameLayout {

    private final TextView labelTextView;
    private final TextView checkIconTextView;

    private ValueLabel valueLabel;

    public WidgetValueLabel(Context context) {
        this(context, null);
    }

    public WidgetValueLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_value_label, this);

        labelTextView = findViewById(R.id.label_text_view);
        checkIconTextView = findViewById(R.id.check_icon_text_view);

        checkIconTextView.setTextColor(ColorHelper.getPrimaryIconColor(context));
        // Rows start unchecked, and the owner marks the chosen one.
        setChecked(false);
    }

    public void setValueLabel(ValueLabel valueLabel) {
        this.valueLabel = valueLabel;
        // valueLabel must not be null here, since its label is read straight away.
        labelTextView.setText(valueLabel.getLabel());
    }

    public ValueLabel getValueLabel() {
        return valueLabel;
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the icon's space, so the label does not shift when the
        // check mark toggles.
        checkIconTextView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }
}
