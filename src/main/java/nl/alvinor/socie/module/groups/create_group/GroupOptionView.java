/*
 * Reusable option row. An inner IconTextView shows an icon, title and description, alongside an
 * optional colour swatch and a check mark. The check mark's enabled state stands for checked.
 * Clicking the row flips it, unless a caller replaces the click listener, as GroupVisibilityDialog
 * does.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.widget.text.IconTextView;

public class GroupOptionView extends FrameLayout implements View.OnClickListener {

    /**
     * Raw value that the constructor passes through ContextHelper.getDimension before setting it
     * as the icon size.
     */
    private static final int ICON_SIZE = 32;

    private final View pageColorView;
    private final IconTextView iconTextView;

    public GroupOptionView(@NonNull Context context) {
        this(context, null);
    }

    public GroupOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_option_view, this);
        // Registers the row itself as click listener, which gives the default toggle. A later
        // setOnClickListener from outside replaces it.
        setOnClickListener(this);

        this.pageColorView = findViewById(R.id.page_color_view);
        this.iconTextView = findViewById(R.id.icon_text_view);

        this.iconTextView.setIconSize(ContextHelper.getDimension(getContext(), ICON_SIZE));
    }

    public void showPageColor(String pageColorHex) {
        pageColorView.setVisibility(View.VISIBLE);
        // mutate() gives this view its own drawable state, so the filter does not tint other views
        // sharing the same background. MULTIPLY blends the parsed colour into the background.
        pageColorView.getBackground().mutate().setColorFilter(ColorHelper.parseColor(pageColorHex), PorterDuff.Mode.MULTIPLY);
    }

    public void hidePageColor() {
        pageColorView.setVisibility(View.GONE);
    }

    public void setIconText(@StringRes int stringResourceId) {
        iconTextView.setIconText(stringResourceId);
    }

    public void setIconVisibility(int visibility) {
        iconTextView.setIconVisibility(visibility);
    }

    public void setTitleText(@StringRes int stringResourceId) {
        iconTextView.setTitleText(stringResourceId);
    }

    public void setTitleText(String title) {
        iconTextView.setTitleText(title);
    }

    public void setTitleTypeface(Typeface typeface) {
        iconTextView.setTitleTypeface(typeface);
    }

    public void setDescriptionText(@StringRes int stringResourceId) {
        iconTextView.setDescriptionText(stringResourceId);
    }

    public void setDescriptionText(CharSequence description) {
        iconTextView.setDescriptionText(description);
    }

    public void setChecked(boolean checked) {
        // Checked is kept as the check icon's enabled state, which onClick reads back.
        findViewById(R.id.check_icon_text_view).setEnabled(checked);
    }

    @Override
    public void onClick(View view) {
        View checkView = findViewById(R.id.check_icon_text_view);
        // Flips the state: checked becomes unchecked and unchecked becomes checked.
        checkView.setEnabled(!checkView.isEnabled());
    }

}
