/*
 * Shows a single-choice picker in an expanded, non-draggable bottom sheet dialog and reports the
 * chosen option when Done is pressed. The caller's Option list is kept by reference, and its
 * checked flags decide which row is rendered as checked. Each tap clears every flag, marks the
 * tapped option and rebuilds the rows from the flags. Done passes the current selection to the
 * listener and then dismisses; the selection is null if no option was checked and none was tapped.
 * Cancel dismisses without calling the listener.
 */
package nl.alvinor.socie.widget.sheet;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.OptionWidget;

public class OptionsBottomSheet extends BottomSheetDialog {

    public interface OnDoneListener {
        void onDone(OptionsBottomSheet.Option option);
    }

    /**
     * Mutable row model; value is handed back unchanged through OnDoneListener so the caller can
     * map the choice to its own data.
     */
    public static class Option {
        public String text;
        public boolean checked;
        public Object value;
    }

    private final TextView titleText;
    private final LinearLayout optionsContainer;
    private final TextView doneButton;
    private final TextView cancelButton;

    private final List<Option> options;
    private Option selectedOption;

    private OnDoneListener onDoneListener;

    public OptionsBottomSheet(Context context, List<Option> options) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.options_bottom_sheet);

        this.options = options;
        // The first checked option becomes the initial selection. Later checked options are not
        // selected, but they still render as checked until the first tap clears every flag.
        for (Option option : options) {
            if (option.checked) {
                this.selectedOption = option;
                break;
            }
        }

        this.titleText = findViewById(R.id.title_text);
        this.optionsContainer = findViewById(R.id.options_container);
        this.doneButton = findViewById(R.id.done_button);
        this.cancelButton = findViewById(R.id.cancel_button);

        // Opens fully expanded and blocks dragging, so the user cannot swipe the sheet away.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setDraggable(false);

        updateOptionsContainer();
        setupDoneButton();
        setupCancelButton();
    }

    private void updateOptionsContainer() {
        // Clearing first keeps a rebuild from appending duplicate rows; each pass creates fresh
        // widgets from the current checked flags.
        this.optionsContainer.removeAllViews();
        for (Option option : options) {
            OptionWidget optionWidget = new OptionWidget(getContext());
            optionWidget.setText(option.text);
            optionWidget.setChecked(option.checked);
            optionWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedOption(option);
                }
            });
            optionsContainer.addView(optionWidget);
        }
    }

    private void setupDoneButton() {
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDoneListener != null) {
                    onDoneListener.onDone(OptionsBottomSheet.this.selectedOption);
                }
                dismiss();
            }
        });
    }

    private void setupCancelButton() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitleText(CharSequence title) {
        this.titleText.setText(title);
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    /**
     * Mutates the shared Option objects in place, so the caller sees the new checked state even if
     * the sheet is later cancelled. The argument must be non-null because its checked flag is
     * written.
     */
    public void setSelectedOption(Option selectedOption) {
        for (Option option : options) {
            option.checked = false;
        }
        this.selectedOption = selectedOption;
        selectedOption.checked = true;
        updateOptionsContainer();
    }
}
