/*
 * Wraps an EditText in a form row with an optional icon, title and info button, forwarding setters
 * to the inflated children. Setting a title also moves the input text to the end edge of the row.
 * The info button opens a DialogOptionPicker that has no options. The dialog shows infoText under
 * a title taken from the field's hint.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.helper.TextViewHelper;

public class AdminEditTextWidget extends FrameLayout {
    private final TextView iconTextView;
    private final TextView titleTextView;
    private final EditText editText;
    private final TextView infoIconTextView;
    private String infoText;

    public AdminEditTextWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.widget_admin_edit_text, this);

        this.iconTextView = findViewById(R.id.icon_text_view);
        this.titleTextView = findViewById(R.id.title_text_view);
        this.editText = findViewById(R.id.edit_text);
        this.infoIconTextView = findViewById(R.id.info_icon_text_view);
    }

    public void setIconText(@StringRes int iconRes) {
        this.iconTextView.setText(iconRes);
        this.iconTextView.setVisibility(View.VISIBLE);
    }

    public void setIconTextColor(@ColorInt int color) {
        this.iconTextView.setTextColor(color);
    }

    public void hideIcon() {
        this.iconTextView.setVisibility(View.GONE);
    }

    /**
     * Showing a title also sets end gravity on the input, so typed text aligns to the opposite
     * side from the title.
     */
    public void setTitle(@StringRes int titleRes) {
        this.titleTextView.setVisibility(View.VISIBLE);
        this.editText.setGravity(Gravity.END);
        this.titleTextView.setText(titleRes);
    }

    public void setTitle(CharSequence titleText) {
        this.titleTextView.setVisibility(View.VISIBLE);
        this.editText.setGravity(Gravity.END);
        this.titleTextView.setText(titleText);
    }

    public void setHint(@StringRes int hintRes) {
        this.editText.setHint(hintRes);
    }

    public void setHint(String hintText) {
        this.editText.setHint(hintText);
    }

    /**
     * Both line modes keep sentence capitalization; the two differ only in the multi-line flag.
     */
    public void setMultiLine() {
        this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    public void setSingleLine() {
        this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    /**
     * Fixes the field at the given number of lines and lets its content scroll inside it.
     */
    public void showLines(int lines) {
        this.editText.setMinLines(lines);
        this.editText.setLines(lines);
        this.editText.setScrollContainer(true);
        this.editText.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // While the field is focused, it asks its parent not to intercept touches, so drags scroll
        // the text instead of the surrounding container. A scroll action gives interception back
        // to the parent and is consumed. Returning false in every other case leaves normal
        // EditText touch handling in place.
        this.editText.setOnTouchListener((v, event) -> {
            if (editText.hasFocus() && editText.getMinLines() > 0) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_SCROLL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                }
            }
            return false;
        });
    }

    public void setInputType(int inputType) {
        this.editText.setInputType(inputType);
    }

    /**
     * Stores the text for the dialog and shows the icon; hideInfoIcon removes both the icon and
     * its click handler.
     */
    public void setInfoText(String infoText) {
        this.infoText = infoText;
        this.infoIconTextView.setVisibility(View.VISIBLE);
        this.infoIconTextView.setOnClickListener(view -> showInfoDialog());
    }

    public void hideInfoIcon() {
        this.infoIconTextView.setVisibility(View.GONE);
        this.infoIconTextView.setOnClickListener(null);
    }

    private void showInfoDialog() {
        DialogOptionPicker dialogOptionPicker = new DialogOptionPicker(getContext(), new ArrayList<>()); // No options: the picker only shows the info text
        // Takes the title from the hint, so a hint has to be set before the info icon is tapped.
        dialogOptionPicker.setTitleText(this.editText.getHint().toString());
        dialogOptionPicker.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        dialogOptionPicker.setSubtitle(infoText);
        dialogOptionPicker.setSubtitleTextColor(getResources().getColor(R.color.txtPrimary));
        dialogOptionPicker.setSubtitleGravity(Gravity.CENTER_HORIZONTAL);
        dialogOptionPicker.setCancelText(R.string.common_close);
        dialogOptionPicker.show();
    }

    public void setText(String text) {
        this.editText.setText(text);
    }

    /**
     * Returns the field's live Editable, so changes made to it edit the field directly.
     */
    public Editable getText() {
        return this.editText.getText();
    }

    public void showKeyboard() {
        // Posts the keyboard request on the field's message queue to run 100 ms later, instead of
        // calling it immediately.
        this.editText.postDelayed(() -> TextViewHelper.showKeyboard(this.editText), 100);
    }

    public void setSelectionEnd() {
        this.editText.setSelection(editText.getText().length());
    }

    /**
     * Takes a color resource id and resolves it here, unlike setIconTextColor, which takes a
     * resolved color int.
     */
    public void setTextColor(int colorRes) {
        this.editText.setTextColor(getResources().getColor(colorRes));
    }
}
