/*
 * Text view styled as a row header: its padding comes from three dimension resources and its
 * typeface is medium sans-serif, both applied in init, which every constructor calls.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import nl.alvinor.socie.R;

public class TextViewRowWidget extends AppCompatTextView {

	private int spacingBottomInPixels;
	private int spacingSidesInPixels;
	private int spacingTopInPixels;

	public TextViewRowWidget(Context context) {
		super(context);

		init();
	}

	public TextViewRowWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public TextViewRowWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	protected void init() {
		// These run after the super constructor, so any padding given in XML attributes is
		// replaced.
		spacingTopInPixels = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
		spacingBottomInPixels = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_quarter);
		spacingSidesInPixels = getContext().getResources().getDimensionPixelSize(R.dimen.spacing);

		updateSpacing();

		setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
	}

	/**
	 * Replaces both the start and end padding while keeping the top and bottom values from init.
	 */
	public void setSpacingSidesInPixels(int spacingSidesInPixels) {
		this.spacingSidesInPixels = spacingSidesInPixels;
		updateSpacing();
	}

	private void updateSpacing() {
		// Relative padding places the side value at start and end, which swap in right-to-left
		// layouts.
		setPaddingRelative(spacingSidesInPixels, spacingTopInPixels, spacingSidesInPixels, spacingBottomInPixels);
	}
}
