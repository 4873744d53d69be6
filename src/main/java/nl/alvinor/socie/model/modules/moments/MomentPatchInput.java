/*
 * Carries the fields sent to change a moment; isPinned is a boxed Boolean, so it can be left null,
 * unlike the primitive in Moment.
 */
package nl.alvinor.socie.model.modules.moments;

import nl.alvinor.socie.model.nested.KeyId;

public class MomentPatchInput {

    public String body;
    public String group_id;
    public KeyId[] mentionedMembershipIds;
    public Boolean isPinned;
    public KeyId[] images;
    public KeyId[] files;

}
