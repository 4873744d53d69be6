/*
 * Holds one moment as a plain data object. Id strings link it to its community, module, author
 * membership and group. It also carries the body text, pin and text-expanded flags, like and
 * comment counts, appended author, group and event data, and attached images and files.
 */
package nl.alvinor.socie.model.modules.moments;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.events.AppendedEvent;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.notifications.ContentReference;

public class Moment extends AbstractSavableObject {

    public String community_id;
    public String module_id;
    public String membership_id;
    public String group_id;
    public String body;
    public boolean isPinned;
    /**
     * Plain ints, so a moment built without them reports 0 likes and 0 comments.
     */
    public int likeCount;
    public int commentCount;
    public AppendedMembership appendedMembership;
    public AppendedGroup appendedGroup;
    public AppendedEvent appendedEvent;
    public AppendedMembership[] mentionedMemberships;
    public Comment[] comments;
    public ContentReference contentReference;
    public boolean isTextExpanded;
    /**
     * Both lists start empty, while comments and mentionedMemberships are arrays that stay null
     * until assigned.
     */
    public List<KeyId> images = new ArrayList<>();
    public List<MomentFile> files = new ArrayList<>();
    public boolean isPostedByGroupAdmin;
    public AppendedGroup postedInAppendedGroup;
}
