/*
 * A read-only variant of the edit-text bottom sheet, used to show text that can still be focused.
 * The keyboard does not open on focus, the cursor stays hidden and the confirm button is removed,
 * so the close button is the only way out of the sheet. These hooks run once, through the parent's
 * init, when the sheet first starts.
 */
package nl.alvinor.socie.dialog.base;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.base.edit.BottomSheetEditText;

public class BottomSheetTextSelect extends BottomSheetEditText {
    public BottomSheetTextSelect(@NonNull Context context) {
        super(context);
    }

    public BottomSheetTextSelect(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void initHeader(TextView tv) {
        tv.setText(R.string.common_text_select);
    }

    @Override
    public void initTextContainer(final EditText et) {
        et.setShowSoftInputOnFocus(false);
        et.setOnFocusChangeListener(this::onTextContainerFocusChange);
        et.setCursorVisible(false);
    }

    private void onTextContainerFocusChange(View v, boolean hasFocus) {
        // Hides the cursor again on every focus change, in either direction.
        getTextContainer().setCursorVisible(false);
    }

    @Override
    public void initConfirmBtn(TextView btn) {
        // With the button gone, the parent's confirm click, and so the save listener, cannot be
        // reached from this sheet.
        btn.setVisibility(View.GONE);
    }

    @Override
    public void initCloseBtn(TextView btn) {
        // Keeps the parent's dismiss click handler and only changes the label.
        super.initCloseBtn(btn);
        btn.setText(R.string.common_close);
    }
}
