/*
 * Request body holding only the pin flag, a primitive that is false when unset.
 */
package nl.alvinor.socie.model.modules.moments;

public class MomentPatchPinInput {

    public boolean isPinned;
}
