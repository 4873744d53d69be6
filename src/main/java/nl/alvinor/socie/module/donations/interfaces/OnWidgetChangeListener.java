/*
 * Generic callback that receives a widget whose state has changed.
 */
package nl.alvinor.socie.module.donations.interfaces;

public interface OnWidgetChangeListener<W> {

    void onChange(W widget);
}
