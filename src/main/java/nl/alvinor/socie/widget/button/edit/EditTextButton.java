/*
 * Shows a text beside an edit button and lets the user change the text in a bottom-sheet editor.
 * After init registers the click listener, a click opens the sheet prefilled with the current
 * text. Saving in the sheet comes back through onSaveText, which updates the displayed text and
 * then notifies the optional save listener. Background calls are redirected to the inner parent
 * container.
 */
package nl.alvinor.socie.widget.button.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.base.edit.BottomSheetEditText;
import nl.alvinor.socie.dialog.base.edit.OnBottomSheetEditTextSaveListener;
import nl.alvinor.socie.widget.base.SocieBaseFrameLayout;

public class EditTextButton extends SocieBaseFrameLayout {

    /**
     * Package-private; while it is null, a save only updates the displayed text.
     */
    OnBottomSheetEditTextSaveListener saveListener;
    private ConstraintLayout parentContainer;
    private final TextView text;
    private final TextView editButton;

    private BottomSheetEditText bottomSheetEditText;

    public EditTextButton(Context context) {
        this(context, null);
    }

    public EditTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.edit_text_button, this);

        parentContainer = findViewById(R.id.parent_container);
        text = findViewById(R.id.text);
        editButton = findViewById(R.id.edit_button);

        // One sheet is created per button and reused on every click, so a header and placeholder
        // set on it stay in place between openings.
        bottomSheetEditText = new BottomSheetEditText(getContext());
        initBottomSheetEdit(bottomSheetEditText);
    }

    @Override
    public void init() {
        // The click listener is registered here rather than in the constructor, so clicks do
        // nothing until init has run.
        setOnClickListener(this::onClick);
    }

    public void initBottomSheetEdit(BottomSheetEditText bottomSheetEditText) {
        bottomSheetEditText.setSaveListener(this::onSaveText);
    }

    public void setEditButtonVisibility(boolean visible) {
        editButton.setVisibility(visible ? VISIBLE : GONE);
        // When the button is visible, the text gets right padding of the spacing dimension; when
        // it is hidden, the right padding is zero. Either way the other three paddings are reset
        // to zero.
        text.setPadding(0, 0, visible ? getResources().getDimensionPixelSize(R.dimen.spacing) : 0, 0);
    }

    public void setText(String string) {
        text.setText(string);
    }

    public void setText(int resId) {
        setText(getResources().getString(resId));
    }

    public void setTextVisibility(boolean visible) {
        text.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEditButtonText(String string) {
        editButton.setText(string);
    }

    public void setEditButtonText(int resId) {
        editButton.setText(resId);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // The drawable goes to the inner container instead of this frame.
        parentContainer.setBackground(drawable);
    }

    @Override
    public void setBackgroundResource(int resId) {
        parentContainer.setBackgroundResource(resId);
    }

    public void setBottomSheetHeader(String header) {
        bottomSheetEditText.setTextHeader(header);
    }

    public void setBottomSheetHeader(int resId) {
        bottomSheetEditText.setTextHeader(resId);
    }

    public void setBottomSheetPlaceHolder(String placeHolder) {
        bottomSheetEditText.setPlaceHolder(placeHolder);
    }

    public void setBottomSheetPlaceHolder(int resId) {
        bottomSheetEditText.setPlaceHolder(resId);
    }

    public void onClick(View view) {
        // The sheet opens with whatever the text view currently shows, which is an empty string if
        // nothing has been set.
        bottomSheetEditText.show(text.getText().toString());
    }

    public void onSaveText(String string) {
        // setText runs first, so an override such as the one that switches between add and edit
        // states sees the new text before the listener does.
        setText(string);

        if (saveListener != null)
            saveListener.save(string);
    }

    public void setSaveListener(OnBottomSheetEditTextSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public ConstraintLayout getParentContainer() {
        return parentContainer;
    }
}
