/*
 * Builds a settings-style option row with an icon, a title, an optional page-color swatch, an
 * optional info icon, a value area and a trailing icon. Subclass layouts and XML children go into
 * the value area through the addView override. Once setInfoText is called, tapping the title or
 * the info icon opens a dialog that shows infoText, and hideInfoIcon detaches those listeners.
 * Subclasses put their setup in init, which runs each time the view is attached to a window.
 */
package nl.alvinor.socie.widget.button.option;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.helper.ColorHelper;

public class BaseOptionWidget extends LinearLayout {

    // Instance of the layout.
    private ConstraintLayout constraintLayout;

    // Fields of the layout.
    private final TextView iconTextView;
    private final TextView titleTextView;
    private final View pageColorView;
    private final LinearLayout children;
    private final TextView chevronIconTextView;
    private final TextView infoIconTextView;
    /**
     * Shown as the dialog subtitle; it stays null until setInfoText is called.
     */
    private String infoText;

    public BaseOptionWidget(Context context) {
        this(context, null);
    }

    public BaseOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // While this inflate runs, children is still null, so addView falls through to the
        // LinearLayout itself and the base layout becomes its direct child.
        inflate(context, R.layout.base_option_widget, this);

        this.constraintLayout = findViewById(R.id.base_layout_container);

        iconTextView = findViewById(R.id.icon_text_view);
        titleTextView = findViewById(R.id.title_text_view);
        infoIconTextView = findViewById(R.id.info_icon_text_view);
        pageColorView = findViewById(R.id.page_color_view);
        children = findViewById(R.id.value_layout);
        chevronIconTextView = findViewById(R.id.chevron_icon);
    }

    public void init() {}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, so subclass init bodies run again each time the view is
        // reattached.
        init();
    }

    public void setContainerPaddingSides(int left, int right) {
        // Only left and right change; the current top and bottom padding are kept.
        this.constraintLayout.setPadding(left, this.constraintLayout.getPaddingTop(),
                right, this.constraintLayout.getPaddingBottom());
    }

    public void setIconText(int resId) {
        iconTextView.setText(resId);
        iconTextView.setVisibility(VISIBLE);
    }

    public void setIconTextColor(@ColorInt int color) {
        iconTextView.setTextColor(color);
    }

    public void hideIcon() {
        iconTextView.setVisibility(GONE);
    }

    public void setTitleText(int resId) {
        titleTextView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void showPageColor(String pageColor) {
        pageColorView.setVisibility(VISIBLE);

        // mutate gives this view its own drawable state, so the filter does not tint other views
        // that share the background drawable; MULTIPLY blends the parsed color with the drawable's
        // own colors.
        pageColorView.getBackground().mutate().setColorFilter(
                ColorHelper.parseColor(pageColor), PorterDuff.Mode.MULTIPLY);
    }

    public void hidePageColor() {
        pageColorView.setVisibility(GONE);
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
        this.infoIconTextView.setVisibility(VISIBLE);

        // Both the title and the info icon open the dialog, so the whole title is a tap target.
        titleTextView.setOnClickListener(view -> showInfoDialog());
        infoIconTextView.setOnClickListener(view -> showInfoDialog());
    }

    public void hideInfoIcon() {
        this.infoIconTextView.setVisibility(GONE);

        titleTextView.setOnClickListener(null);
        infoIconTextView.setOnClickListener(null);
    }

    private void showInfoDialog() {
        // The picker gets an empty option list; it is used here for its title, subtitle and cancel
        // text.
        DialogOptionPicker dialog = new DialogOptionPicker(this.getContext(), new ArrayList<>());
        // The title is read at tap time, so later title changes show up in the dialog.
        dialog.setTitleText(this.titleTextView.getText().toString());
        dialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setSubtitle(infoText);
        dialog.setSubtitleTextColor(getResources().getColor(R.color.txtPrimary));
        dialog.setSubtitleGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setCancelText(R.string.common_close);
        dialog.show();
    }

    /**
     * setChevronRight, setChevronDown and setLock all set the glyph of one icon view, so the last
     * call decides what is shown.
     */
    public void setChevronRight() {
        chevronIconTextView.setVisibility(VISIBLE);
        chevronIconTextView.setText(R.string.fa_chevron_right);
    }

    public void setChevronDown() {
        chevronIconTextView.setVisibility(VISIBLE);
        chevronIconTextView.setText(R.string.fa_chevron_down);
    }

    public void setLock() {
        chevronIconTextView.setVisibility(VISIBLE);
        chevronIconTextView.setText(R.string.fa_lock);
    }

    /**
     * Show chevron
     */
    public void showChevron(){
        // Restores visibility only; the glyph from the last set call, or from the layout, stays.
        chevronIconTextView.setVisibility(VISIBLE);
    }

    public void hideChevron(){
        chevronIconTextView.setVisibility(GONE);
    }

    /**
     * Add child to base widget
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // children is null only during the base constructor's own inflate, before the field is
        // assigned; after that, every added view, including subclass layouts and XML children,
        // goes into the value layout.
        if (children == null) {
            super.addView(child, index, params);
        } else {
            children.addView(child, index, params);
        }
    }

    public String getTitleText() {
        return titleTextView.getText().toString();
    }

}
