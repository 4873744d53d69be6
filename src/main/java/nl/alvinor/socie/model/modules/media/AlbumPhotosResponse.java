/*
 * Serializable photo entry of a media album, with like and comment counts and the membership that
 * posted it.
 */
package nl.alvinor.socie.model.modules.media;

import java.io.Serializable;
import java.util.Date;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

import org.joda.time.DateTime;

public class AlbumPhotosResponse implements Serializable {
    public String _id;
    public String membership_id;
    public String album_id;
    public Date created;
    public AppendedMembership appendedMembership;
    public int likeCount;
    public int commentCount;

    /**
     * Wraps the raw Date in a new Joda DateTime on each call, or returns null when no creation
     * date was set.
     */
    public DateTime getCreated() {
        if (created != null)
            return new DateTime(created);
        return null;
    }
}
