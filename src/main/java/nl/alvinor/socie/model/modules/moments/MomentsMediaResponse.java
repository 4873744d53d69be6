/*
 * Extends MomentFile with the poster's membership, the moment and image ids, a Joda creation time
 * and a duration.
 */
package nl.alvinor.socie.model.modules.moments;

import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

import org.joda.time.DateTime;

public class MomentsMediaResponse extends MomentFile {

    /**
     * Fixes the serialization version id so Java does not derive one from the class shape.
     */
    private static final long serialVersionUID = 4981354653725500524L;
    public AppendedMembership appendedMembership;
    public String moment_id;
    public String image_id;
    public DateTime created;
    public int duration;

}
