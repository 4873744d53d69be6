/*
 * Single-method callback; InviteResponse keeps one as a transient, JSON-ignored listener.
 */
package nl.alvinor.socie.model.login;

public interface OnInviteResponseChange {
    void hasChanged();
}
