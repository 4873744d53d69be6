/*
 * Generic callback that receives an object after one of its properties has changed.
 */
package nl.alvinor.socie.module.donations.interfaces;

public interface OnPropertyChangeListener<E> {
    void onChange(E value);
}
