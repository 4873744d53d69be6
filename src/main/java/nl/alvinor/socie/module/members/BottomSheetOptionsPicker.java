/*
 * Presents the options of an AllUnitedFieldRow as a single-choice list in a bottom sheet that
 * cannot be cancelled by back or outside touch. Each option becomes a WidgetValueLabel whose click
 * calls setSelectedOption, which stores the choice and re-checks every widget by value. Done
 * reports the stored option to the listener and dismisses. Cancel just dismisses.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.model.nested.ValueLabel;

public class BottomSheetOptionsPicker extends BottomSheetDialog {

    /**
     * Stays null until an option is tapped or set from outside, so Done can report null.
     */
    private ValueLabel selectedOption;
    private final ArrayList<WidgetValueLabel> widgets = new ArrayList<>();
    private OnSelectOptionListener onSelectOptionListener;

    public BottomSheetOptionsPicker(final Context context, AllUnitedFieldRow fieldRow) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        // Only the Done and Cancel buttons close the sheet.
        setCancelable(false);
        setContentView(R.layout.bottom_sheet_options_picker);

        TextView labelTextView = findViewById(R.id.label_text);
        labelTextView.setText(fieldRow.getLabel());

        LinearLayout container = findViewById(R.id.options_container);
        // A row with null options shows just the label and buttons.
        if (fieldRow.getOptions() != null) {
            for (final ValueLabel option : fieldRow.getOptions()) {
                WidgetValueLabel widgetValueLabel = new WidgetValueLabel(getContext());
                widgetValueLabel.setValueLabel(option);
                container.addView(widgetValueLabel);
                widgets.add(widgetValueLabel);
                widgetValueLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        setSelectedOption(option);
                    }
                });
            }
        }

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener is optional. Without one, Done only dismisses.
                if (onSelectOptionListener != null) {
                    onSelectOptionListener.onSelectOption(selectedOption);
                }
                BottomSheetOptionsPicker.this.dismiss();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BottomSheetOptionsPicker.this.dismiss();
            }
        });

    }

    /**
     * The argument must be non-null, since its value is read for the comparison. Widgets match by
     * value ignoring case, so options whose values differ only in case are all checked together.
     */
    public void setSelectedOption(final ValueLabel selectedOption) {
        this.selectedOption = selectedOption;
        for (WidgetValueLabel widgetValueLabel : widgets) {
            widgetValueLabel.setChecked(widgetValueLabel.getValueLabel().getValue().equalsIgnoreCase(this.selectedOption.getValue()));
        }
    }

    public void setOnSelectOptionListener(final OnSelectOptionListener onSelectOptionListener) {
        this.onSelectOptionListener = onSelectOptionListener;
    }

    public interface OnSelectOptionListener {
        void onSelectOption(final ValueLabel selectedOption);
    }
}
