/*
 * Inflates a layout into this frame and passes strings set on the widget through to the single
 * text view it contains.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class SimpleTextContainerWidget extends FrameLayout {

	private TextView textView;

	public SimpleTextContainerWidget(Context context) {
		this(context, null);
	}

	public SimpleTextContainerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.simple_text_container_widget, this);

		textView = findViewById(R.id.text_view);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
