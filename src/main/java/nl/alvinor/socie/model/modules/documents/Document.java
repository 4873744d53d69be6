/*
 * Holds one document's title, body, links, page, images and files behind getters without setters;
 * module_id, imageUrl and the comment and like counts are public fields instead.
 */
package nl.alvinor.socie.model.modules.documents;

import java.util.List;

import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A document on a page: text with images, attached files and reaction counts.
 */
public class Document extends AbstractSavableObject {

    private String title;
    private String body;
    private String articleUrl;
    private String videoUrl;
    private String page_id;
    private List<KeyId> images;
    private List<MomentFile> files;

    /**
     * These four have no getters and can be written by any code; the counts start at 0.
     */
    public String module_id;
    public String imageUrl;
    public int commentCount;
    public int likeCount;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPage_id() {
        return page_id;
    }

    /**
     * Hands back the stored list itself, so a caller's changes show in this document.
     */
    public List<KeyId> getImages() {
        return images;
    }

    public List<MomentFile> getFiles() {
        return files;
    }
}
