/*
 * Configures an AppCompat Toolbar when handed one and returns a Toolbar through the getter.
 */
package nl.alvinor.socie.fragment.base.interfaces;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarInitializer {
    void initToolbar(Toolbar toolbar);
    Toolbar getToolbar();
}
