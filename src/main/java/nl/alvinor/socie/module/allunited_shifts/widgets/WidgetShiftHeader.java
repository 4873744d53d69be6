/*
 * Fills a shift header with its name, begin-end text and description. updateContents stores the
 * shift and then refreshes the three text views, hiding the name and the description when they are
 * null or empty.
 */
package nl.alvinor.socie.module.allunited_shifts.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;

public class WidgetShiftHeader extends FrameLayout {

    private AllUnitedShift allUnitedShift;

    private TextView textName;
    private TextView textDateTime;
    private TextView textDescription;

    public WidgetShiftHeader(@NonNull Context context) {
        this(context, null);
    }

    public WidgetShiftHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_shift_header, this);

        textName = findViewById(R.id.text_name);
        textDateTime = findViewById(R.id.text_datetime);
        textDescription = findViewById(R.id.text_description);
    }

    public void updateContents(AllUnitedShift allUnitedShift) {
        this.allUnitedShift = allUnitedShift;

        updateName();
        updateDateTime();
        updateDescription();
    }

    private void updateName() {
        textName.setVisibility(View.GONE);

        String name = allUnitedShift.getName();

        if (!TextUtils.isEmpty(name)) {
            textName.setVisibility(View.VISIBLE);
            textName.setText(name);
        }
    }

    private void updateDateTime() {
        // Unlike the name and the description, this line is never hidden; whatever getBeginEndText
        // returns is shown.
        textDateTime.setText(allUnitedShift.getBeginEndText());
    }

    private void updateDescription() {
        // Hidden first so a rebound header drops a previous shift's description.
        textDescription.setVisibility(View.GONE);

        String description = allUnitedShift.getDescription();

        if (!TextUtils.isEmpty(description)) {
            textDescription.setVisibility(View.VISIBLE);

            // Make first letter of the description upper case
            description = description.substring(0, 1).toUpperCase() + description.substring(1);
            // The isEmpty check guarantees at least one character for substring(0, 1); for example
            // "bar shift" is shown as "Bar shift", with the rest unchanged.
            textDescription.setText(description);
        }
    }
}
