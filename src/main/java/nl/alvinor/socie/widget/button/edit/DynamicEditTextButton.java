/*
 * An edit text button whose label and width follow its text. With text, it shows the text, labels
 * the button as edit and fills the parent's width. Without text, it hides the text, labels the
 * button as add and wraps its content.
 */
package nl.alvinor.socie.widget.button.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;

public class DynamicEditTextButton extends EditTextButton {

    public DynamicEditTextButton(Context context) {
        super(context);
    }

    public DynamicEditTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setText(String text) {
        super.setText(text);
        // Runs on every setText, including the call made after a bottom-sheet save, so the layout
        // and label match the latest text.
        updateState(text);
    }

    protected void updateState(String text) {
        // A null string and an empty string both count as no text.
        if (text != null && !text.isEmpty()) {
            setTextVisibility(true);
            setEditButtonText(R.string.common_edit);
            getParentContainer().setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setTextVisibility(false);
            setEditButtonText(R.string.common_add);
            getParentContainer().setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
