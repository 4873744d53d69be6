/*
 * Holds one comment as a plain data object whose id strings link it to a membership, community,
 * module and the item it belongs to. Replies nest through childComments, alongside
 * parentComment_id and a depth value. The one method turns the inherited creation Date into a Joda
 * DateTime.
 */
package nl.alvinor.socie.model.modules.moments;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.modules.Like;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class Comment extends AbstractSavableObject {


    public String membership_id;
    public String community_id;
    public String document_id;
    public String news_id;
    public String module_id;
    public String moment_id;
    public String photo_id;
    public String body;
    public String group_id;
    public String congratulatedMembership_id;
    public String parentComment_id;
    public int depth;
    public AppendedMembership appendedMembership;
    public AppendedGroup appendedGroup;
    public List<KeyId> images;
    public List<Comment> childComments;
    /**
     * Starts as an empty list, while images and childComments stay null until assigned.
     */
    public List<Like> likes = new ArrayList<>();
    public AppendedMembership[] mentionedMemberships;

    /**
     * Wraps getCreated() in a Joda DateTime and returns null when no creation date is set, so
     * callers must check before use.
     */
    public DateTime getCreatedDateTime() {
        Date dateCreated = this.getCreated();
        if(dateCreated != null)
            return new DateTime(dateCreated);
        return null;
    }
}
