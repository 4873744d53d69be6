/*
 * A three-button gender picker that holds at most one selection. Each button toggles its own value
 * on and off. Every change, whether from a click or from setSelectedGender, goes through
 * updateGender, which repaints all three buttons from the single selectedGender field. Only clicks
 * notify the registered listener; setting the value from code updates the look without a callback.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.memberships.MembershipGender;

public class WidgetChooseGender extends FrameLayout {

    private final ImageButton maleButton;
    private final ImageButton femaleButton;
    private final ImageButton otherButton;

    // Selected gender
    private MembershipGender selectedGender;

    // Listener
    private OnGenderClickListener onGenderClickListener;

    public MembershipGender getSelectedGender() {
        return selectedGender;
    }

    /**
     * Repaints the buttons but does not fire onGenderClickListener, so callers can restore a saved
     * value without triggering their own click handling. Passing null clears all highlights.
     */
    public void setSelectedGender(MembershipGender selectedGender) {

        // Set selected gender
        this.selectedGender = selectedGender;

        // Update UI
        WidgetChooseGender.this.updateGender();
    }

    public WidgetChooseGender(Context context) {
        this(context, null);
    }

    /**
     * The buttons exist only after inflating the layout into this frame, so the lookups, listener
     * setup and the first updateGender must follow it. With no selection yet, that first update
     * shows all three buttons in the default style.
     */
    public WidgetChooseGender(Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_choose_gender, this);

        // Layout variables
        maleButton = findViewById(R.id.male_button);
        femaleButton = findViewById(R.id.female_button);
        otherButton = findViewById(R.id.other_button);

        // Setup buttons
        setupGenderButtons();

        // Update UI
        updateGender();
    }

    /**
     * All three handlers share the same toggle rule. Clicking the selected button clears the
     * selection to null, and clicking any other button selects it. For example, MALE selected,
     * then a male click gives null, and a female click instead gives FEMALE. The listener runs
     * after the repaint and may receive null.
     */
    private void setupGenderButtons() {

        // Male button
        maleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle male button
                if (selectedGender == MembershipGender.MALE) {

                    // Set gender to null
                    selectedGender = null;
                } else {

                    // Set gender to MALE
                    selectedGender = MembershipGender.MALE;
                }

                // Update UI
                updateGender();

                // Fire listener
                if (onGenderClickListener != null)
                    onGenderClickListener.onClick(selectedGender);
            }
        });

        // Female button
        femaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle female button
                if (selectedGender == MembershipGender.FEMALE) {

                    // Set gender to null
                    selectedGender = null;
                } else {

                    // Set gender to FEMALE
                    selectedGender = MembershipGender.FEMALE;
                }

                // Update UI
                updateGender();

                // Fire listener
                if (onGenderClickListener != null)
                    onGenderClickListener.onClick(selectedGender);
            }
        });

        // Other button
        otherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle unknown button
                if (selectedGender == MembershipGender.UNKNOWN) {

                    // Set gender to null
                    selectedGender = null;
                } else {

                    // Set gender to UNKNOWN
                    selectedGender = MembershipGender.UNKNOWN;
                }

                // Update UI
                updateGender();

                // Fire listener
                if (onGenderClickListener != null)
                    onGenderClickListener.onClick(selectedGender);
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops click notifications, because each handler checks
     * for null before calling.
     */
    public void setOnGenderClickListener(OnGenderClickListener onGenderClickListener) {

        // Set onGenderClickListener
        this.onGenderClickListener = onGenderClickListener;
    }

    /**
     * Resets every button to the gray background and default tint first, then highlights only the
     * selected one. This order ensures that a previously highlighted button is cleared when the
     * selection moves or becomes null.
     */
    private void updateGender() {

        // Get context
        Context context = getContext();

        // Buttons background
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.btn_secondary_gray_large);
        Drawable backgroundDrawableSelected = ContextCompat.getDrawable(context, R.drawable.btn_primary_blue_large);

        // Set background drawable to buttons
        maleButton.setBackground(backgroundDrawable);
        femaleButton.setBackground(backgroundDrawable);
        otherButton.setBackground(backgroundDrawable);

        // Button colors
        int colorDefault = context.getResources().getColor(R.color.txtSecondary);
        int colorSelected = context.getResources().getColor(android.R.color.white);

        // Set default color
        maleButton.setColorFilter(colorDefault);
        femaleButton.setColorFilter(colorDefault);
        otherButton.setColorFilter(colorDefault);

        // Selected gender
        if (selectedGender != null) {

            // e.g. MALE / FEMALE / UNKNOWN
            switch (selectedGender) {
                // Each case restyles only its own button; the other two keep the defaults set
                // above.
                case MALE:

                    // Set background
                    maleButton.setBackground(backgroundDrawableSelected);
                    // Set selected color
                    maleButton.setColorFilter(colorSelected);
                    break;
                case FEMALE:

                    // Set background
                    femaleButton.setBackground(backgroundDrawableSelected);
                    // Set selected color
                    femaleButton.setColorFilter(colorSelected);
                    break;
                case UNKNOWN:

                    // Set background
                    otherButton.setBackground(backgroundDrawableSelected);
                    // Set selected color
                    otherButton.setColorFilter(colorSelected);
                    break;
            }
        }
    }

    /**
     * Receives the selection after a click, which is null when the click turned off the selected
     * button.
     */
    public interface OnGenderClickListener {

        void onClick(MembershipGender gender);
    }
}
