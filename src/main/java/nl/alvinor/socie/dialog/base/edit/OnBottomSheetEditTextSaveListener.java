package nl.alvinor.socie.dialog.base.edit;

import androidx.annotation.Nullable;

/**
 * Receives the field's text when the confirm button is pressed.
 */
public interface OnBottomSheetEditTextSaveListener {
    void save(@Nullable String newValue);
}
