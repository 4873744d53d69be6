/*
 * Inflates an item layout holding an icon text view and two buttons, keeps references to them, and
 * exposes text setters and an icon getter. init passes each view to its own public initializer so
 * a subclass can override any one of them; the base versions only make the view visible.
 */
package nl.alvinor.socie.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.base.SocieBaseFrameLayout;
import nl.alvinor.socie.widget.text.IconTextView;

public class GenericItemSettingsWidget extends SocieBaseFrameLayout {
    private IconTextView iconTextView;
    private TextView primaryButton;
    private TextView secondaryButton;

    public GenericItemSettingsWidget(Context context) {
        this(context, null);
    }

    public GenericItemSettingsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.generic_overview_item_widget, this);
        iconTextView = findViewById(R.id.icon_text_view);
        primaryButton = findViewById(R.id.primary_button);
        // The field named secondaryButton is bound to the view with id ignore_button, and it is
        // the view that initIgnoreButton and setIgnoreButtonText act on.
        secondaryButton = findViewById(R.id.ignore_button);
    }

    /**
     * override these methods to customize the functions of this view
     */

    @Override
    public void init () {
        // Each view goes to its matching initializer, so overriding one of them changes that view
        // alone and leaves the other two at their defaults.
        initIconTextView(iconTextView);
        initPrimaryButton(primaryButton);
        initIgnoreButton(secondaryButton);
    }

    // icon text view
    public void initIconTextView(IconTextView iconTextView) {
        iconTextView.setVisibility(View.VISIBLE);
    }

    // primary button
    public void initPrimaryButton(TextView primaryButton) {
        primaryButton.setVisibility(View.VISIBLE);
    }

    // ignore button
    public void initIgnoreButton(TextView ignoreButton) {
        ignoreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Helper methods
     */

    /* button text setters */
    public void setPrimaryButtonText(String text) {
        primaryButton.setText(text);
    }
    public void setIgnoreButtonText(String text) {
        // Writes to secondaryButton, which is the view found by the ignore_button id in the
        // constructor.
        secondaryButton.setText(text);
    }


    /* --- getters --- */
    public IconTextView getIconTextView() {
        return iconTextView;
    }
}
