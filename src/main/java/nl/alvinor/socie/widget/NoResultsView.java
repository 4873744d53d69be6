package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.modules.Module;

/**
 * Empty state: an icon glyph or an illustration, a text, an optional secondary text and up to two
 * buttons. It starts with the "No results" text and no icon, image or buttons.
 */
public class NoResultsView extends FrameLayout {

    private final TextView iconTextView;
    private final ImageView imageView;
    private final TextView textView;
    private final TextView secondaryTextView;
    private final Button primaryButton;
    private final Button secondaryButton;

    public NoResultsView(@NonNull Context context) {
        this(context, null);
    }

    public NoResultsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.no_results_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        imageView = findViewById(R.id.image_view);
        textView = findViewById(R.id.text_view);
        secondaryTextView = findViewById(R.id.secondary_text_view);
        primaryButton = findViewById(R.id.primary_button);
        secondaryButton = findViewById(R.id.secondary_button);

        iconTextView.setTextColor(ColorHelper.getPrimaryIconColor(context));
        // Goes through the String overload, so the default text also follows its empty-hides rule.
        setText(R.string.common_status_no_results);
    }

    /**
     * A null or empty text hides the text line.
     */
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setText(@StringRes int resId) {
        // An empty string resource therefore hides the text line too.
        setText(getResources().getString(resId));
    }

    /**
     * Once shown, the secondary text stays visible; no method here hides it again.
     */
    public void setSecondaryText(@StringRes int resId) {
        secondaryTextView.setText(resId);
        secondaryTextView.setVisibility(VISIBLE);
    }

    /**
     * An illustration replaces the icon glyph.
     */
    public void setImageResource(@DrawableRes int resId) {
        // Icon glyph and illustration are exclusive: whichever of setImageResource or setIcon ran
        // last is shown.
        imageView.setImageResource(resId);
        imageView.setVisibility(VISIBLE);
        iconTextView.setVisibility(GONE);
    }

    /**
     * An icon id such as "FAS_f0c0"; the glyph replaces the illustration.
     */
    public void setIcon(String icon) {
        // The helper resolves the icon id onto the text view; showIcon then hides any
        // illustration.
        FontAwesomeHelper.getInstance(getContext()).setIconFa(iconTextView, icon);
        showIcon();
    }

    /**
     * A string resource holding the glyph, drawn in the typeface set with setIconTypeface (solid
     * by default).
     */
    public void setIcon(@StringRes int resId) {
        // The current typeface is kept, so call setIconTypeface first when the glyph comes from
        // another font set.
        iconTextView.setText(resId);
        showIcon();
    }

    public void setIconTypeface(Typeface typeface) {
        iconTextView.setTypeface(typeface);
    }

    /**
     * Shows the module's own icon, or an information icon for a module without one.
     */
    public void setModule(Module module) {
        String icon = module != null && module.getIconFa() != null ? module.getIconFa() : FontAwesomeHelper.FAS_INFO_CIRCLE;
        setIcon(icon);
    }

    public void setPrimaryButton(@StringRes int textRes, View.OnClickListener onClickListener) {
        primaryButton.setText(textRes);
        primaryButton.setOnClickListener(onClickListener);
        primaryButton.setVisibility(VISIBLE);
    }

    /**
     * Only visibility changes; the text and listener from setPrimaryButton are kept for when it
     * shows again.
     */
    public void setPrimaryButtonVisible(boolean visible) {
        primaryButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSecondaryButton(@StringRes int textRes, View.OnClickListener onClickListener) {
        secondaryButton.setText(textRes);
        secondaryButton.setOnClickListener(onClickListener);
        secondaryButton.setVisibility(VISIBLE);
    }

    /**
     * Keeps the rule that glyph and illustration never show together.
     */
    private void showIcon() {
        iconTextView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }
}
