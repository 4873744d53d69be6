/*
 * Configures a SocieRefreshContainerWidget when handed one, and returns the one it uses through
 * the getter.
 */
package nl.alvinor.socie.fragment.base.interfaces;

import nl.alvinor.socie.widget.base.SocieRefreshContainerWidget;

public interface SocieRefreshContainerInitializer {
    void initSocieRefreshContainer(SocieRefreshContainerWidget socieRefreshContainer);
    SocieRefreshContainerWidget getSocieRefreshContainer();
}
