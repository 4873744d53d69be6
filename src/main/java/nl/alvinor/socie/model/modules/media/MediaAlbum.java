package nl.alvinor.socie.model.modules.media;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A photo album on a media page. type SOCIE marks an album kept in the app; others come from an
 * external feed (feed_id, albumId, albumUrl). editBy and sortBy hold the names of the
 * MediaAlbumEditBy and MediaAlbumSort constants.
 */
public class MediaAlbum extends AbstractSavableObject {
    private String title;
    private String summary;
    /**
     * Compared as a string; SOCIE marks an album kept in the app.
     */
    private String type;
    private String page_id;
    private String feed_id;
    private String albumId;
    private String albumUrl;
    private String image_id;
    /**
     * Holds a MediaAlbumEditBy constant name; Enum.valueOf throws for any other string.
     */
    private String editBy;
    /**
     * Has no setter here, so the app sends back the value it received.
     */
    private String sortBy;
    private List<KeyId> groups;

    public String module_id;
    /**
     * Primitive, so a missing flag reads as false.
     */
    public boolean canAddPhotos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getType() {
        return type;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getEditBy() {
        return editBy;
    }

    public void setEditBy(String editBy) {
        this.editBy = editBy;
    }

    public String getSortBy() {
        return sortBy;
    }

    public List<KeyId> getGroups() {
        return groups;
    }

    /**
     * Keeps the caller's list; later changes to that list show up here.
     */
    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }
}
