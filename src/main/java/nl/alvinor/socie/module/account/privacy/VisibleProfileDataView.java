/*
 * A FrameLayout row that inflates switch_text_view and shows a title, an optional icon, an
 * optional one-line description, an optional info icon and a privacy switch. Callers set it up
 * through setters after construction. The icon stays hidden until setIconText is called, and the
 * title and info icon become tappable only after setInfoText. Tapping either one opens a
 * DialogOptionPicker with no options, showing the current title and the stored info text. Checked
 * state, change listener and enabled state all go to the switch.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogOptionPicker;

public class VisibleProfileDataView extends FrameLayout {

    private final TextView iconTextView;
    private final TextView titleTextView;
    private final TextView infoIconTextView;
    private final TextView descriptionTextView;
    private final SwitchCompat privacySwitch;

    private String infoText;

    public VisibleProfileDataView(Context context) {
        this(context, null);
    }

    public VisibleProfileDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.switch_text_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        // Hidden by default so rows without an icon take no space; setIconText makes it visible
        // again.
        iconTextView.setVisibility(GONE);

        titleTextView = findViewById(R.id.title_text_view);

        infoIconTextView = findViewById(R.id.info_icon_text_view);

        descriptionTextView = findViewById(R.id.description_text_view);
        descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The description starts as a single ellipsized line; setDescriptionMaxLines can allow
        // more lines later.
        descriptionTextView.setMaxLines(1);

        privacySwitch = findViewById(R.id.enabled_switch);
    }

    public void hideTitle(boolean hide) {
        titleTextView.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setIconText(int textResId) {
        iconTextView.setText(textResId);
        iconTextView.setVisibility(VISIBLE);
    }

    public void setIconTextColor(int color) {
        iconTextView.setTextColor(color);
    }

    public void setIconTypeface(Typeface typeface) {
        iconTextView.setTypeface(typeface);
    }

    public void setTitle(int textResId) {
        titleTextView.setText(textResId);
    }

    public void setTitle(CharSequence text) {
        titleTextView.setText(text);
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;

        infoIconTextView.setVisibility(VISIBLE);
        // Both the title and the info icon open the same dialog, so either tap shows the text
        // stored just above.
        titleTextView.setOnClickListener(clickedView -> showInfoDialog());
        infoIconTextView.setOnClickListener(clickedView -> showInfoDialog());
    }

    private void showInfoDialog() {
        DialogOptionPicker dialog = new DialogOptionPicker(getContext(), new ArrayList<>());
        // The title is read when the dialog opens, so a setTitle made after setInfoText still
        // appears in it.
        dialog.setTitleText(titleTextView.getText().toString());
        dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setSubtitle(infoText);
        dialog.setSubtitleTextColor(getResources().getColor(R.color.txtPrimary));
        dialog.setSubtitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setCancelText(R.string.common_close);
        dialog.show();
    }

    public void setDescription(CharSequence text) {
        descriptionTextView.setText(text);
        // Empty or null text hides the view entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(text)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    public void setDescriptionMaxLines(int maxLines) {
        descriptionTextView.setMaxLines(maxLines);
    }

    public void setChecked(boolean checked) {
        privacySwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return privacySwitch.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        privacySwitch.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the switch is enabled or disabled; the frame's own enabled flag is not changed, and
        // the title and info icon stay tappable.
        privacySwitch.setEnabled(enabled);
    }
}
