/*
 * Public-field like by a membership with an optional emoji. It points at its target through one of
 * several id fields, among them a congratulated membership.
 */
package nl.alvinor.socie.model.modules;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Like extends AbstractSavableObject {

    public String community_id;
    public String membership_id;
    public String congratulatedMembership_id;
    public String emoji;

    public AppendedMembership appendedMembership;

    public String moment_id;
    public String news_id;
    public String document_id;
    public String photo_id;
    public String module_id;
}
