/*
 * Callback interface with one no-argument method, save, that returns nothing.
 */
package nl.alvinor.socie.fragment.base.bottomsheet;

public interface OnBottomSheetSaveListener {
    void save();
}
