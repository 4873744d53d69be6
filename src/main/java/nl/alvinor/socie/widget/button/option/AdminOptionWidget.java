/*
 * Option row that adds a primary and a secondary value text to the base row. The base widget
 * redirects added views into its value area, so the layout inflated here sits there beside the
 * title. The CharSequence setters hide a text view whose text is empty, so it takes no space.
 */
package nl.alvinor.socie.widget.button.option;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

public class AdminOptionWidget extends BaseOptionWidget {
    private final TextView valueTextView;
    private final TextView secondaryValueTextView;

    public AdminOptionWidget(Context context) {
        this(context, null);
    }

    public AdminOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This runs after the base constructor has set up its value container, so this layout is
        // placed inside that container.
        inflate(context, R.layout.widget_admin_option, this);

        valueTextView = findViewById(R.id.value_text_view);
        secondaryValueTextView = findViewById(R.id.secondary_value_text_view);
    }

    public void setValueText(@StringRes int resourceId) {
        // Delegates to the CharSequence overload, so an empty resource string also hides the view.
        setValueText(getResources().getString(resourceId));
    }

    public void setValueText(CharSequence value) {
        valueTextView.setText(value);
        if (TextUtils.isEmpty(value)) {
            valueTextView.setVisibility(GONE);
        } else {
            valueTextView.setVisibility(VISIBLE);
        }
    }

    public void setValueTextColor(int color) {
        valueTextView.setTextColor(color);
    }

    public void setValueTextSize(float size) {
        // Size is in sp, so 14 gives 14 sp scaled by the user's font-size setting.
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setSecondaryValueText(@StringRes int resourceId) {
        // Unlike the CharSequence overload, this always shows the view, even for an empty string.
        secondaryValueTextView.setText(resourceId);
        secondaryValueTextView.setVisibility(VISIBLE);
    }

    public void setSecondaryValueText(CharSequence value) {
        secondaryValueTextView.setText(value);
        if (TextUtils.isEmpty(value)) {
            secondaryValueTextView.setVisibility(GONE);
        } else {
            secondaryValueTextView.setVisibility(VISIBLE);
        }
    }

    public String getValueText() {
        return valueTextView.getText().toString();
    }
}
