/*
 * Serializable record of public string fields plus a list of KeyId groups, with no methods, so
 * callers read and assign its fields directly.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

public class PostBodyMediaAlbum implements Serializable {
    public String type;
    public String title;
    public String page_id;
    public String editBy;
    public String summary;
    public String image_id;
    public List<KeyId> groups;
    public String community_id;
}
