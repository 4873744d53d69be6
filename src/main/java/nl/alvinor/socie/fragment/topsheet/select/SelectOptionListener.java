/*
 * Callback that receives the selected flag of the option that was clicked.
 */
package nl.alvinor.socie.fragment.topsheet.select;

public interface SelectOptionListener<T> {
    void onClick(boolean item);
}
