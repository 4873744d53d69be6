package nl.alvinor.socie.module.media.mediaviewer;

/**
 * A media viewer page that offers a menu; the viewer's menu button calls it for the current page.
 */
public interface OnMenuClickListener {

    /**
     * Called once per menu button tap, for the page shown at that moment.
     */
    void onMenuClick();
}
