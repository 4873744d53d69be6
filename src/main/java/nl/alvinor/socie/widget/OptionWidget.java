package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

/**
 * Selectable row with a text and a check mark that shows while the row is checked. Taps do not
 * change the checked state; the owner sets it.
 */
public class OptionWidget extends FrameLayout {

    private final TextView textView;
    private final TextView checkIconTextView;

    private boolean checked;

    public OptionWidget(@NonNull Context context) {
        this(context, null);
    }

    public OptionWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.option_widget, this);

        textView = findViewById(R.id.text_view);
        checkIconTextView = findViewById(R.id.check_icon_text_view);

        checkIconTextView.setTextColor(ColorHelper.getPrimaryIconColor(context));
        // Puts the field and the check icon in step from the start, whatever visibility the layout
        // gives the icon.
        setChecked(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when the
        // row is checked.
        checkIconTextView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public boolean getChecked() {
        return checked;
    }
}
