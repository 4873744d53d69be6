/*
 * Dialog whose content is wrapped in a full-window CoordinatorLayout, where a TopSheetBehavior
 * drives a top-aligned frame holding the content and a view underneath catches taps outside it.
 * Each setContentView variant builds a new wrapper and a new behavior.
 */
package nl.alvinor.socie.fragment.topsheet.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Dialog that shows its content in a sheet hanging from the top of the screen; touching outside
 * the sheet cancels it when the dialog is cancelable.
 */
public class TopSheetDialog extends AppCompatDialog {

    private TopSheetBehavior<FrameLayout> behavior;
    private boolean cancelable = true;

    public TopSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        // Requested in the constructor, before any content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // The window fills the screen so that the tap-catching view covers everything around
            // the sheet.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.TOP);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(wrapInTopSheet(getLayoutInflater().inflate(layoutResId, null, false)));
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(wrapInTopSheet(view));
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        // Set on the view before wrapping so that the sheet's frame uses them when the view is
        // added.
        view.setLayoutParams(params);
        super.setContentView(wrapInTopSheet(view));
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Kept in a field so that the outside-tap listener can check it.
        this.cancelable = cancelable;
    }

    /**
     * Null until a content view has been set, and replaced each time one is.
     */
    public TopSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }

    private View wrapInTopSheet(View view) {
        CoordinatorLayout coordinator = new CoordinatorLayout(getContext());

        View touchOutside = new View(getContext());
        touchOutside.setOnClickListener(v -> {
            if (cancelable && isShowing()) {
                cancel();
            }
        });
        // Added before the sheet, so it sits below the sheet in drawing and touch order.
        coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout sheet = new FrameLayout(getContext());
        CoordinatorLayout.LayoutParams sheetParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.gravity = Gravity.TOP;
        behavior = new TopSheetBehavior<>();
        sheetParams.setBehavior(behavior);
        // Touches on the sheet itself must not reach the outside view below it.
        sheet.setClickable(true);
        sheet.addView(view);
        coordinator.addView(sheet, sheetParams);
        return coordinator;
    }
}
