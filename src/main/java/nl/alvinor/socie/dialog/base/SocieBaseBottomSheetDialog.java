/*
 * Calls the subclass's init hook once per dialog instance, on the first onStart, so later show
 * calls skip setup and keep the views as they are.
 */
package nl.alvinor.socie.dialog.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class SocieBaseBottomSheetDialog extends BottomSheetDialog {
    /**
     * Set after the first init and never reset.
     */
    private boolean initialized = false;


    public SocieBaseBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public SocieBaseBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!initialized) {
            init();
            initialized = true;
        }
    }

    public abstract void init();
}
