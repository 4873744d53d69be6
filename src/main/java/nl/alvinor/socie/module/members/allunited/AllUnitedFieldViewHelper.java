/*
 * Turns each row of an AllUnited form into an input view and reads the entered value back as a
 * string. A caller first calls getView(Context, ...) for the raw input and keeps that view to read
 * later with getValue. It places the result of getView(View, row) in the layout, which wraps
 * text-like inputs in a styled frame. Option and date inputs are plain TextViews whose tag holds
 * the value to save, while their text shows the label or the date. Radio buttons stay mutually
 * exclusive through the caller's map from field name to buttons, shared across all rows of one
 * form.
 */
package nl.alvinor.socie.module.members.allunited;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.nested.AllUnitedFieldRow;
import nl.alvinor.socie.model.nested.ValueLabel;
import nl.alvinor.socie.module.members.BottomSheetOptionsPicker;

/**
 * Builds the input of one cell of an AllUnited profile form from its field type, and reads the
 * entered value back. Types: "options" (a choice made in a picker sheet), "radio" (radio buttons;
 * all buttons of one field name form one choice, also across rows), "checkbox", "date"
 * (yyyy-MM-dd, chosen in a date picker), "email", "phone", "number", "textarea" and plain text
 * for anything else.
 */
public final class AllUnitedFieldViewHelper {

    /**
     * The same pattern parses the stored value and formats the picked date, so what is saved has
     * the same shape as what was loaded.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final int INPUT_PADDING_DP = 12;
    private static final int TEXTAREA_LINES = 3;

    private AllUnitedFieldViewHelper() {
        // not initializable
    }

    /**
     * The input for the row, filled with the member's current value (null for none).
     */
    public static View getView(Context context, AllUnitedFieldRow row, Object value, HashMap<String, List<RadioButton>> radioButtonsByKey) {
        // A missing value becomes the empty string, so every builder below gets a non-null value.
        // That gives empty text, an unchecked checkbox, and no option or radio button chosen.
        String stringValue = value != null ? String.valueOf(value) : "";
        // An absent type falls to the default branch and gives a plain text input.
        String type = row.getType() != null ? row.getType() : "";

        switch (type) {
            case "options":
                return getOptionsView(context, row, stringValue);
            case "radio":
                return getRadioView(context, row, stringValue, radioButtonsByKey);
            case "checkbox":
                CheckBox checkBox = new CheckBox(context);
                // Only "true" in any case, or "1", checks the box; anything else, such as "yes",
                // leaves it unchecked. getValue writes it back as "true" or "false".
                checkBox.setChecked("true".equalsIgnoreCase(stringValue) || "1".equals(stringValue));
                return checkBox;
            case "date":
                return getDateView(context, stringValue);
            default:
                EditText editText = new EditText(context);
                editText.setText(stringValue);
                // email, phone, number and textarea keep the text input but change the keyboard
                // through getInputType.
                editText.setInputType(getInputType(type));
                if ("textarea".equals(type)) {
                    editText.setMinLines(TEXTAREA_LINES);
                }
                return editText;
        }
    }

    /**
     * The view to place in the form: text inputs and option pickers get an input background;
     * other cells are placed as they are.
     */
    public static View getView(View cellView, AllUnitedFieldRow row) {
        // CheckBox is itself a TextView, so it is excluded explicitly. This leaves EditText inputs
        // and the option and date TextViews to be wrapped, while radio containers pass through
        // unchanged.
        if (!(cellView instanceof TextView) || cellView instanceof CheckBox) {
            return cellView;
        }
        Context context = cellView.getContext();
        int padding = ContextHelper.getDimensionPixelSize(context, INPUT_PADDING_DP);

        // Clearing the input's own background leaves the frame's input background as the only one
        // drawn.
        cellView.setBackground(null);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(R.drawable.bg_input_field);
        // Only horizontal padding is set here; the option and date views carry their own vertical
        // padding.
        frameLayout.setPadding(padding, 0, padding, 0);
        frameLayout.addView(cellView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frameLayout;
    }

    /**
     * The value to save for the row from its input (the view getView(Context, ...) made).
     */
    public static String getValue(AllUnitedFieldRow row, View view) {
        // Branch order matters: CheckBox and EditText are both TextViews, so they must be tested
        // before the plain TextView case.
        if (view instanceof CheckBox) {
            return String.valueOf(((CheckBox) view).isChecked());
        } else if (view instanceof EditText) {
            return ((EditText) view).getText().toString();
        } else if (view instanceof TextView) {
            // Option and date pickers keep the chosen value in their tag.
            Object tag = view.getTag();
            return tag != null ? String.valueOf(tag) : "";
        } else if (view instanceof ViewGroup) {
            // A radio container answers with the tag, that is the option value, of its first
            // checked button, or "" when none is checked. A wrapping FrameLayout would also land
            // in this branch and yield "", because its child is not a RadioButton.
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof RadioButton && ((RadioButton) child).isChecked()) {
                    return String.valueOf(child.getTag());
                }
            }
        }
        return "";
    }

    private static int getInputType(String type) {
        switch (type) {
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "textarea":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            default:
                // Plain text capitalises each word.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
    }

    /**
     * Shows the label of the chosen option; a tap opens the picker sheet.
     */
    private static View getOptionsView(Context context, AllUnitedFieldRow row, String value) {
        TextView textView = new TextView(context);
        int padding = ContextHelper.getDimensionPixelSize(context, INPUT_PADDING_DP);
        textView.setPadding(0, padding, 0, padding);
        textView.setHint(R.string.common_choose);
        // An unknown or empty value finds no option, which leaves tag and text null so the hint
        // shows.
        setOption(textView, findOption(row, value));

        textView.setOnClickListener(v -> {
            BottomSheetOptionsPicker picker = new BottomSheetOptionsPicker(context, row);
            // The current choice is read from the tag at tap time. A reopened picker therefore
            // marks the last pick, not the value the view was built with.
            ValueLabel selectedOption = findOption(row, textView.getTag() != null ? String.valueOf(textView.getTag()) : null);
            if (selectedOption != null) {
                picker.setSelectedOption(selectedOption);
            }
            picker.setOnSelectOptionListener(option -> {
                // A null pick is ignored, so the picker can change the choice but not clear it.
                if (option != null) {
                    setOption(textView, option);
                }
            });
            picker.show();
        });
        return textView;
    }

    private static void setOption(TextView textView, ValueLabel option) {
        // The tag holds the value to save, and the text holds the label shown.
        textView.setTag(option != null ? option.getValue() : null);
        textView.setText(option != null ? option.getLabel() : null);
    }

    private static ValueLabel findOption(AllUnitedFieldRow row, String value) {
        if (row.getOptions() != null && value != null) {
            for (ValueLabel option : row.getOptions()) {
                // Matching ignores case: a stored "m" finds an option with value "M", and a later
                // save then sends "M".
                if (option != null && value.equalsIgnoreCase(option.getValue())) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * One radio button per option. Checking a button clears every other button registered under
     * the same field name.
     */
    private static View getRadioView(Context context, AllUnitedFieldRow row, String value, HashMap<String, List<RadioButton>> radioButtonsByKey) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // The list is fetched or created per field name, so a second row with the same name adds
        // its buttons to the same list.
        List<RadioButton> radioButtons = radioButtonsByKey.get(row.getName());
        if (radioButtons == null) {
            radioButtons = new ArrayList<>();
            radioButtonsByKey.put(row.getName(), radioButtons);
        }
        // The listener captures the list itself, so buttons added later by other rows are cleared
        // too.
        final List<RadioButton> group = radioButtons;

        if (row.getOptions() != null) {
            for (ValueLabel option : row.getOptions()) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(option.getLabel());
                radioButton.setTag(option.getValue());
                // The checked state is set before the listener is attached, so the initial state
                // does not clear other buttons.
                radioButton.setChecked(value.equalsIgnoreCase(option.getValue()));
                // The buttons sit in a plain LinearLayout, not a RadioGroup, so this listener is
                // what makes them exclusive. Unchecking the others fires it with false, which does
                // nothing.
                radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        for (RadioButton other : group) {
                            if (other != buttonView) {
                                other.setChecked(false);
                            }
                        }
                    }
                });
                group.add(radioButton);
                container.addView(radioButton);
            }
        }
        return container;
    }

    /**
     * Shows the date as saved (yyyy-MM-dd); a tap opens a date picker.
     */
    private static View getDateView(Context context, String value) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_PATTERN);
        TextView textView = new TextView(context);
        int padding = ContextHelper.getDimensionPixelSize(context, INPUT_PADDING_DP);
        textView.setPadding(0, padding, 0, padding);
        textView.setHint(R.string.common_choose);
        textView.setText(value);
        // The tag keeps the saved string even when it does not parse, so an untouched field is
        // saved back unchanged.
        textView.setTag(value);

        textView.setOnClickListener(v -> {
            LocalDate date;
            try {
                // An empty or malformed value throws, and the picker opens on today instead.
                date = formatter.parseLocalDate(String.valueOf(textView.getTag()));
            } catch (IllegalArgumentException e) {
                date = LocalDate.now();
            }
            // The dialog is seeded with the parsed date, with Joda's 1-based month turned back
            // into the dialog's 0-based one.
            new DatePickerDialog(context, (datePicker, year, month, dayOfMonth) -> {
                // The dialog's month counts from 0: picking March reports month 2, which becomes 3
                // and is formatted as 03.
                String newValue = new LocalDate(year, month + 1, dayOfMonth).toString(formatter);
                textView.setTag(newValue);
                textView.setText(newValue);
            }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
        });
        return textView;
    }
}
