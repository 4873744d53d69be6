/*
 * Savable news article placed in a community, module, page and feed. It carries a publish date,
 * text, media links, images, attachments, extra fields, a pin flag and counters. Most accessors
 * pass fields straight through, with three exceptions. getPublishDateTime wraps the date in a Joda
 * DateTime or returns null. getFiles returns a fresh empty list in place of null. The count
 * accessors widen int fields to long on read and narrow long arguments back to int on write.
 * feedName, audioUrl and both counters are public, so they can also be set without the accessors.
 */
package nl.alvinor.socie.model.modules;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class News extends AbstractSavableObject {

    private Date publishDate;
    private String feed_id;
    private String title;
    private String headline;
    private String body;
    private String editor;
    private String articleUrl;
    private String imageUrl;
    private String videoUrl;

    public String feedName;

    /**
     * A reference to an external source of this news.
     */
    private String externalReference;

    /**
     * A free map of extra fields.
     */
    private HashMap<String, Object> extraFields;

    private List<KeyId> images;
    private List<Attachment> files;
    private boolean isPinned;

    private String community_id;
    private String module_id;
    private String page_id;
    /**
     * Stored as int but exposed as long through getCommentCount and setCommentCount, so both paths
     * reach the same value.
     */
    public int commentCount;
    public int likeCount;
    public String audioUrl;

    public Date getPublishDate() {
        return publishDate;
    }

    //Returns DateTime object
    public DateTime getPublishDateTime() {
        // An unset date gives null, not a DateTime; a set date is converted in the JVM default
        // time zone.
        return (publishDate != null) ? new DateTime(publishDate) : null;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public HashMap<String, Object> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(HashMap<String, Object> extraFields) {
        this.extraFields = extraFields;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public List<Attachment> getFiles() {
        // A null field yields a new empty ArrayList on every call. Adding to that list stores
        // nothing, because the field stays null and no setter for files exists.
        return files == null ? new ArrayList<Attachment>() : files;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        // The cast keeps only the low 32 bits. For example, 2147483648 is stored as -2147483648,
        // and that is also what getCommentCount then returns.
        this.commentCount = (int) commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        // Narrowed to int exactly as in setCommentCount, so values beyond the int range wrap
        // around.
        this.likeCount = (int) likeCount;
    }
}
