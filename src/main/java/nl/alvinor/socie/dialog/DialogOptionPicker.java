/*
 * Shows a list of options in an expanded bottom sheet and reports which one the user picks. The
 * constructor builds one GroupOptionView row per PickerOption, in list order, and keeps the rows
 * in optionViews so the check mark can be redrawn. selectedIndex is shared by row clicks,
 * setSelectedIndex and the submit button. With no submit listener, a row click closes the sheet
 * and fires the select listener; once setOnSubmitListener has been called, a row click only moves
 * the check mark and the submit button reports the choice.
 */
package nl.alvinor.socie.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.groups.create_group.GroupOptionView;

public class DialogOptionPicker extends BottomSheetDialog {

    /**
     * Kept as given: row i and the index passed to both listeners refer to position i in this
     * list.
     */
    private final List<PickerOption> options;
    /**
     * Rows in the same order as options, used by setSelectedIndex to move the check mark.
     */
    private final List<GroupOptionView> optionViews = new ArrayList<>();
    private TextView titleTextView;
    private TextView subtitleTextView;
    private LinearLayout optionsContainer;
    private Button submitButton;
    private Button cancelButton;
    private OnSelectListener onSelectListener;
    private OnSubmitListener onSubmitListener;
    /**
     * Starts at 0, so the first row is checked when the sheet opens unless setSelectedIndex is
     * called.
     */
    private int selectedIndex = 0;

    public DialogOptionPicker(@NonNull Context context, List<PickerOption> options) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        this.setContentView(R.layout.dialog_option_picker);

        titleTextView = findViewById(R.id.title_text_view);
        subtitleTextView = findViewById(R.id.subtitle_text_view);
        optionsContainer = findViewById(R.id.options_container);

        this.options = options;

        // Skipping the collapsed state opens the sheet fully expanded, and dragging it down closes
        // it instead of stopping halfway.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        // Must run after optionsContainer has been looked up, since every row is added to it.
        setupOptions();

        submitButton = findViewById(R.id.submit_button);
        if (submitButton != null) {
            submitButton.setOnClickListener(view -> {
                // Reports the current selectedIndex, which may have been set by a row click or by
                // setSelectedIndex.
                this.onSubmitListener.onSubmit(selectedIndex);
                this.dismiss();
            });
        }
        cancelButton = findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> this.dismiss());
        }
    }

    private void setupOptions() {
        // Each row gets its own listener holding its index, so with three options the rows report
        // 0, 1 and 2.
        for (int index = 0; index < options.size(); index++) {
            PickerOption option = options.get(index);
            GroupOptionView groupOptionView = new GroupOptionView(getContext());
            groupOptionView.setIconVisibility(View.GONE);
            groupOptionView.setTitleTypeface(Typeface.DEFAULT);
            groupOptionView.setTitleText(option.getTitle());
            groupOptionView.setDescriptionText(option.getSubtitle());
            groupOptionView.setOnClickListener(new OnOptionClickListener(index));
            groupOptionView.setChecked(index == selectedIndex);

            // A null page color hides the color swatch; any other string is passed to the row
            // unchanged.
            if (option.getPageColor() != null) {
                groupOptionView.showPageColor(option.getPageColor());
            } else {
                groupOptionView.hidePageColor();
            }

            optionViews.add(groupOptionView);
            optionsContainer.addView(groupOptionView);
        }
    }

    /**
     * Writes the title into the layout's own text view rather than the window title.
     */
    @Override
    public void setTitle(int resId) {
        titleTextView.setText(resId);
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    public void setTitleGravity(int gravity) {
        titleTextView.setGravity(gravity);
    }

    /**
     * Unlike the String overload, this leaves the subtitle's visibility unchanged.
     */
    public void setSubtitle(int resId) {
        subtitleTextView.setText(resId);
    }

    /**
     * Null hides the subtitle view; any non-null string, including an empty one, shows it.
     */
    public void setSubtitle(String subtitle) {
        if (subtitle != null) {
            subtitleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setText(subtitle);
        } else {
            subtitleTextView.setVisibility(View.GONE);
        }
    }

    public void setSubtitleTextColor(@ColorInt int color) {
        subtitleTextView.setTextColor(color);
    }

    public void setSubtitleGravity(int gravity) {
        subtitleTextView.setGravity(gravity);
    }

    /**
     * Clears every row first, so at most one stays checked. An index at or beyond the row count,
     * such as 5 with three options, leaves no row checked but is still stored and later reported
     * on submit.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        for (GroupOptionView groupOptionView : optionViews) {
            groupOptionView.setChecked(false);
        }
        if (selectedIndex < optionViews.size()) {
            optionViews.get(selectedIndex).setChecked(true);
        }
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Setting a submit listener puts row clicks into select-only mode, because
     * OnOptionClickListener dismisses only while this field is null. The danger flag picks the red
     * remove styling, otherwise the blue save styling, and the button is made visible in both
     * cases.
     */
    public void setOnSubmitListener(boolean danger, OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;

        if (danger) {
            submitButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_red));
            submitButton.setText(R.string.common_remove);
        } else {
            submitButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_blue));
            submitButton.setText(R.string.common_save);
        }
        submitButton.setVisibility(View.VISIBLE);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public static class PickerOption {
        private final String title;
        private final String subtitle;
        private final String pageColor;

        public PickerOption(String title, String subtitle, String pageColor) {
            this.title = title;
            this.subtitle = subtitle;
            this.pageColor = pageColor;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getPageColor() {
            return pageColor;
        }
    }

    private final class OnOptionClickListener implements View.OnClickListener {
        private final int index;

        private OnOptionClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // The selection is updated first, so the checked row moves even when the sheet stays
            // open.
            DialogOptionPicker.this.setSelectedIndex(index);
            if (DialogOptionPicker.this.onSubmitListener == null) {
                // The sheet is dismissed before the select listener runs, so the listener is
                // called after the dialog has closed.
                DialogOptionPicker.this.dismiss();

                if (DialogOptionPicker.this.onSelectListener != null) {
                    DialogOptionPicker.this.onSelectListener.onSelect(index);
                }
            }
        }

    }

    @FunctionalInterface
    public interface OnSubmitListener {
        void onSubmit(int index);
    }

    @FunctionalInterface
    public interface OnSelectListener {
        void onSelect(int index);
    }


}
