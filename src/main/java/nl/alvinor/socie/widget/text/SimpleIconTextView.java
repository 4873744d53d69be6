/*
 * Inflates a layout holding an icon text view and a title text view into this frame, and forwards
 * the text and colour setters to those two views.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import nl.alvinor.socie.R;

public class SimpleIconTextView extends FrameLayout {

	private final TextView iconTextView;
	private final TextView titleTextView;

	public SimpleIconTextView(Context context) {
		this(context, null);
	}

	public SimpleIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.simple_icon_text_view, this);

		iconTextView = findViewById(R.id.icon_text_view);
		titleTextView = findViewById(R.id.title_text_view);
	}

	/**
	 * Moves the background onto the first child, which is the inflated layout root, instead of
	 * this frame; calls made while there are no children are ignored.
	 */
	@Override
	public void setBackgroundResource(int resId) {
		if (getChildCount() > 0) {
			getChildAt(0).setBackgroundResource(resId);
		}
	}

	public void setIconText(int resId) {
		iconTextView.setText(resId);
	}

	public void setIconTextColor(@ColorInt int color) {
		iconTextView.setTextColor(color);
	}

	public void setTitleText(int resId) {
		titleTextView.setText(resId);
	}

	public void setTitleText(CharSequence text) {
		titleTextView.setText(text);
	}

	public void setTitleTextColor(@ColorInt int color) {
		titleTextView.setTextColor(color);
	}
}
