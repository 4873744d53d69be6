/*
 * Admin option row that opens a bottom sheet with its current title, value and field type when
 * tapped.
 */
package nl.alvinor.socie.widget.button.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import nl.alvinor.socie.dialog.GenericInfoBottomSheet;
import nl.alvinor.socie.model.modules.memberships.ExtraField;

public class GenericInfoOptionWidget extends AdminOptionWidget {

    private ExtraField.Type type;

    public GenericInfoOptionWidget(Context context) {
        this(context, null);
    }

    public GenericInfoOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this::onClick);
    }

    public void onClick(View v) {
        // Taps do nothing until setType has supplied a type; the title and value are read at tap
        // time.
        if (getTitleText() != null && getValueText() != null && type != null) {
            new GenericInfoBottomSheet(getContext(), getTitleText(), getValueText(), type).show();
        }
    }

    public void setType(ExtraField.Type type) {
        this.type = type;
    }
}
