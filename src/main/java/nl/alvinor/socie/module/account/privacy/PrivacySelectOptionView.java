/*
 * Compound row that shows a title, an optional description and a check icon, inflated from
 * privacy_select_option_view into the row itself. Callers set the text, then set the checked state
 * and the selectable mode separately.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import nl.alvinor.socie.R;

public class PrivacySelectOptionView extends FrameLayout {

    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final View checkIconTextView;

    public PrivacySelectOptionView(Context context) {
        this(context, null);
    }

    /**
     * Constructor used for XML inflation; the one-argument constructor delegates here with null
     * attributes.
     */
    public PrivacySelectOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.privacy_select_option_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        checkIconTextView = findViewById(R.id.check_icon_text_view);
    }

    public void setTitle(int stringId) {
        titleTextView.setText(stringId);
    }

    /**
     * A null or empty description is set to GONE, so it takes no space in the row.
     */
    public void setDescription(CharSequence text) {
        descriptionTextView.setText(text);
        if(TextUtils.isEmpty(text)) {
            descriptionTextView.setVisibility(GONE);
        } else {
            descriptionTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Checked state is shown through the icon's enabled state, not its visibility; setSelectable
     * decides whether the icon is shown at all.
     */
    public void setChecked(boolean checked) {
        checkIconTextView.setEnabled(checked);
    }

    /**
     * A non-selectable row loses its selector background and its icon, so setChecked then has no
     * visible effect.
     */
    public void setSelectable(boolean selectable) {
        if(selectable) {
            setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.white_selector_background));
            checkIconTextView.setVisibility(VISIBLE);
        } else {
            setBackground(null);
            checkIconTextView.setVisibility(GONE);
        }
    }
}
