/*
 * Contract for objects whose content can be replaced with a new value.
 */
package nl.alvinor.socie.module.donations.interfaces;

public interface Updatable<E> {
    void updateContent(E content);
}
