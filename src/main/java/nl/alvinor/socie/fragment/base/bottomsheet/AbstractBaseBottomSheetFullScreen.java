/*
 * Adds toolbar handling to the full-screen bottom sheet. The left toolbar button cancels, which
 * may ask to discard changes, and the right one saves, passing whether changes were flagged. The
 * toolbar is looked up by R.id.toolbar in onViewCreated and wired in init, which runs on the first
 * onStart.
 */
package nl.alvinor.socie.fragment.base.bottomsheet;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.interfaces.BottomSheetToolbarInitializer;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public abstract class AbstractBaseBottomSheetFullScreen extends AbstractBottomSheetFullScreen implements BottomSheetToolbarInitializer {

    private BottomSheetToolbar bottomSheetToolbar;

    /**
     * Private and never reset, so init runs at most once per fragment instance.
     */
    private boolean isInitialized = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.bottomSheetToolbar = view.findViewById(R.id.toolbar);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isInitialized) {
            init();

            isInitialized = true;
        }
    }

    public void init() {
        // A layout without a view with this id skips the wiring.
        if (bottomSheetToolbar != null) {
            initToolbar(bottomSheetToolbar);
        }
    }

    @Override
    public void initToolbar(BottomSheetToolbar bottomSheetToolbar) {
        bottomSheetToolbar.setLeftOnClickListener(v -> onCancel());
        bottomSheetToolbar.setRightOnClickListener(v -> onSave(isChangesMade()));
    }

    public void onCancel() {
        cancel();
    }

    public void onSave(boolean madeChanges) {
        // By default the flag is ignored and the sheet always saves and dismisses; subclasses can
        // override this.
        saveWithStateLoss();
    }

    public BottomSheetToolbar getBottomSheetToolbar() {
        return bottomSheetToolbar;
    }
}
