/*
 * Models a news article: text fields, ids linking it to a community, module, page and feed, media
 * URLs, a publish date, extra fields, images, a pinned flag and like and comment counts. The
 * publish date is stored as java.util.Date and can also be read as a Joda DateTime. The counts are
 * kept as public ints but read and written through long accessors, which narrow on write. Maps and
 * lists are stored and returned as given, without copies.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class News extends AbstractSavableObject {
    private String title;
    private String headline;
    private String body;
    private String community_id;
    private String module_id;
    private String page_id;
    private String editor;
    private String articleUrl;
    private String feed_id;
    private String imageUrl;
    private String videoUrl;
    private String externalReference;
    private Date publishDate;
    /**
     * Declared as HashMap, not Map, so setExtraFields accepts only a HashMap or a subclass.
     */
    private HashMap<String, Object> extraFields;
    private List<KeyId> images;
    private boolean isPinned;
    /**
     * Public ints that can be written directly, bypassing the narrowing setters below.
     */
    public int likeCount;
    public int commentCount;
    public String audioUrl;

    public Date getPublishDate() {
        return publishDate;
    }

    /**
     * Returns a new Joda DateTime built from publishDate on each call, or null when no publish
     * date is set.
     */
    public DateTime getPublishDateTime() {
        if (publishDate != null) {
            return new DateTime(publishDate);
        }
        return null;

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

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    /**
     * Getter and setter use isPinned and setPinned, so JavaBeans introspection reports the
     * property as pinned.
     */
    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    /**
     * Widens the int field to long, so the value never exceeds Integer.MAX_VALUE.
     */
    public long getCommentCount() {
        return commentCount;
    }

    /**
     * Narrows to int by a cast. Values past the int range wrap: 3000000000L is stored as
     * -1294967296. setLikeCount does the same.
     */
    public void setCommentCount(long commentCount) {
        this.commentCount = (int)commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = (int)likeCount;
    }

}
