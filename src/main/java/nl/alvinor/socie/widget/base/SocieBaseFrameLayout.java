package nl.alvinor.socie.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout with a setup hook: subclasses inflate their layout in the constructor and set up
 * their views in init, which runs once, when the widget is first attached to a window (built in
 * code or inflated from XML).
 */
public abstract class SocieBaseFrameLayout extends FrameLayout {

    private boolean hasInit = false;

    public SocieBaseFrameLayout(Context context) {
        super(context);
    }

    public SocieBaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A detach and re-attach (a recycled or moved widget) does not run init again.
        if (!hasInit) {
            init();
            // Set only after init returns; if init throws, the next attach tries it again.
            hasInit = true;
        }
    }

    public abstract void init();
}
