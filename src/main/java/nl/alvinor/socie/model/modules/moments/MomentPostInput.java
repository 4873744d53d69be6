/*
 * Carries the fields of a new moment, shaped like MomentPatchInput, with images, files and
 * mentions sent as KeyId arrays.
 */
package nl.alvinor.socie.model.modules.moments;

import nl.alvinor.socie.model.nested.KeyId;

public class MomentPostInput {

    public String body;
    public String group_id;
    public KeyId[] mentionedMembershipIds;
    public Boolean isPinned;
    public KeyId[] images;
    public KeyId[] files;

}
