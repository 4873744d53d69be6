/*
 * Callback handed a BottomSheetToolbar so the implementer can set it up.
 */
package nl.alvinor.socie.fragment.base.interfaces;

import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public interface BottomSheetToolbarInitializer {
    void initToolbar(BottomSheetToolbar toolbar);
}
